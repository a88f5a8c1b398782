package calnovan.utils;

import java.util.Base64;

/**
 * Standard alphabet with padding; the encoder writes no line breaks, the decoder skips them.
 */
public class Base64Util {
	public static String base64Encode( byte[] data ){
		return Base64.getEncoder().encodeToString( data );
	}

	public static byte[] base64Decode( String text ){
		return Base64.getMimeDecoder().decode( text );
	}
}
