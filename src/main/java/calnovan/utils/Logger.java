/*
 * Base for loggers: subclasses write each level, and all share one timestamped line format.
 */
package calnovan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Levels: DEBUG 10, INFO 20, WARN 30, ERROR 40.
 */
public abstract class Logger {
	/**
	 * Starts at the INFO level.
	 */
	protected int logLevel = 20;

	/**
	 * The finished line, line separator included.
	 */
	protected String format( String level, String msg ){
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( new Date());
		// Gives the time, the level in brackets, then the message; the date pattern is built again
		// on each call.
		return time + " [" + level + "] " + msg + System.lineSeparator();
	}

	public abstract void debug( String msg );
	public abstract void info( String msg );
	public abstract void warn( String msg );
	public abstract void error( String msg );
	public abstract void close();
}
