package calnovan.utils;

/**
 * Global debug switch, off until setDebug(true); set from the applet parameter debug.
 */
public class Debug {
	private static volatile boolean debug = false;

	public static void setDebug( boolean b ){
		debug = b;
	}

	public static void debug( String msg ){
		if( debug ) System.out.println( msg );
	}
}
