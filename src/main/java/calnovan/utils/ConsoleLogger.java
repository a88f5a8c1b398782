/*
 * Writes messages to standard output; each severity prints only when the inherited logLevel is at
 * or below its threshold.
 */
package calnovan.utils;

public class ConsoleLogger extends Logger{	
	public void debug( String msg ){
		// Only a level of exactly 10 shows debug, so a level below 10 hides it.
		if( logLevel == 10 )
			System.out.print( format("DEBUG",msg));			
	}

	public void info( String msg ){
		if( logLevel <= 20 )
			System.out.print( format("INFO",msg));
	}
	
	public void warn( String msg ){
		if( logLevel <= 30 )
			System.out.print( format("WARN",msg));
	}
	
	public void error( String msg ){
		if( logLevel <= 40 )
			System.out.print( format("ERROR",msg));
	}

	
	public void close(){
		
	}
}
