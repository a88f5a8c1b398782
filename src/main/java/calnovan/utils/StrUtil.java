package calnovan.utils;

import java.text.DecimalFormat;

public class StrUtil {
	/**
	 * True for null, empty or blank text.
	 */
	public static boolean isEmpty( String s ){
		return s == null || s.trim().length() == 0;
	}

	public static String format( double v, String pattern ){
		return new DecimalFormat( pattern ).format( v );
	}

	public static boolean contains( String[] arr, String s ){
		if( arr == null ) return false;
		for( String a : arr ){
			if( a == null ? s == null : a.equals( s )) return true;
		}
		return false;
	}

	/**
	 * Stable key of a text: the hex of its hash code.
	 */
	public static String getHashCode( String s ){
		return Integer.toHexString( s == null ? 0 : s.hashCode());
	}
}
