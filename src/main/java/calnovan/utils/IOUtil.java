/*
 * Turns a throwable into its stack trace text and shuts down streams, connectors and requests
 * without letting any failure escape.
 */
package calnovan.utils;

import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.Request;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;

public class IOUtil {
	public static String getStackTrace( Throwable t ){
		StringWriter sw = new StringWriter();
		t.printStackTrace( new PrintWriter( sw ));
		return sw.toString();
	}

	/**
	 * Null-safe and quiet.
	 */
	public static void close( Closeable c ){
		if( c == null ) return;
		// Any exception from close is dropped, so the caller never learns that it failed.
		try{ c.close(); }catch( Exception e ){}
	}

	/**
	 * Ends one request/response exchange.
	 */
	public static void close( Connector conn, DataInput in, Request req ){
		// The connector is closed first, then the input and the request are cleaned up; each step
		// runs even if an earlier one throws.
		close( conn, in );
		if( req != null ){
			try{ req.cleanUp(); }catch( Exception e ){}
		}
	}

	public static void close( Connector conn, DataInput in ){
		if( conn != null ){
			try{ conn.close(); }catch( Exception e ){}
		}
		if( in != null ){
			try{ in.cleanUp(); }catch( Exception e ){}
		}
	}
}
