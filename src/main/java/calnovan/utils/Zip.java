/*
 * Compresses and expands whole byte arrays in memory, and ends the Deflater or Inflater in a
 * finally block so its native memory is released even on failure.
 */
package calnovan.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950), the format DataInput inflates.
 */
public class Zip {
	public static byte[] zip( byte[] data ){
		Deflater deflater = new Deflater();
		try{
			deflater.setInput( data );
			deflater.finish();
			// The initial sizes only set the first allocation; ByteArrayOutputStream grows as
			// needed.
			ByteArrayOutputStream out = new ByteArrayOutputStream( data.length/2 + 64 );
			byte[] buf = new byte[8192];
			while( !deflater.finished() ){
				int count = deflater.deflate( buf );
				out.write( buf, 0, count );
			}
			return out.toByteArray();
		}finally{
			deflater.end();
		}
	}

	public static byte[] unzip( byte[] data ){
		Inflater inflater = new Inflater();
		try{
			inflater.setInput( data );
			ByteArrayOutputStream out = new ByteArrayOutputStream( data.length*4 + 64 );
			byte[] buf = new byte[8192];
			while( !inflater.finished() ){
				int count = inflater.inflate( buf );
				// No output while the inflater wants more input or a preset dictionary means the
				// data ended early; without this check the loop would never finish.
				if( count == 0 && ( inflater.needsInput() || inflater.needsDictionary()))
					throw new IllegalArgumentException("Unexpected end of compressed data");
				out.write( buf, 0, count );
			}
			return out.toByteArray();
		}catch( DataFormatException e ){
			// Corrupt data becomes an unchecked exception, the same as truncated data.
			throw new IllegalArgumentException( e.getMessage(), e );
		}finally{
			inflater.end();
		}
	}
}
