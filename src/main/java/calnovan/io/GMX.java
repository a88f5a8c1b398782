package calnovan.io;

import calnovan.utils.ExByteBuffer;

/**
 * The compact integer form of GMX coordinate deltas: zig-zag, then 7 bits a byte, low bits first,
 * the high bit set on every byte but the last.
 */
public class GMX {

	private GMX() {
	}

	public static void zip( int value, ExByteBuffer out ) {
		int v = ( value << 1 ) ^ ( value >> 31 );
		while( ( v & ~0x7F ) != 0 ) {
			out.put( (byte) ( ( v & 0x7F ) | 0x80 ) );
			v >>>= 7;
		}
		out.put( (byte) v );
	}

	public static int unzip( ExByteBuffer in ) {
		int v = 0;
		int shift = 0;
		byte b;
		do {
			b = in.get();
			v |= ( b & 0x7F ) << shift;
			shift += 7;
		} while( ( b & 0x80 ) != 0 );
		return ( v >>> 1 ) ^ -( v & 1 );
	}
}
