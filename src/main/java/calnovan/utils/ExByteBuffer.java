/*
 * Wraps a ByteBuffer and swaps it for a larger one when a relative put would run past its
 * capacity. Each put calls expand first with its byte count. expand either raises the limit inside
 * the current capacity or copies into a new buffer. Reads go straight to the current buffer, so
 * they stop at its limit as ByteBuffer does.
 */
package calnovan.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A ByteBuffer that grows: relative puts and expand make room, keeping the content,
 * position and byte order.
 */
public class ExByteBuffer {
	private ByteBuffer buf;
	/**
	 * Makes growth allocate the same kind of buffer, heap or direct, as the one it replaces.
	 */
	private boolean direct;

	private ExByteBuffer( ByteBuffer buf, boolean direct ){
		this.buf = buf;
		this.direct = direct;
	}

	public static ExByteBuffer allocate( int capacity ){
		return new ExByteBuffer( ByteBuffer.allocate( capacity ), false );
	}

	public static ExByteBuffer allocateDirect( int capacity ){
		return new ExByteBuffer( ByteBuffer.allocateDirect( capacity ), true );
	}

	/**
	 * The live buffer: reads into it move this buffer's position.
	 */
	public ByteBuffer buffer(){ return buf;}

	/**
	 * Makes room for n bytes from the position.
	 */
	public void expand( int n ){
		// Example: position 10, n 8 and capacity 16 give need 18, so the buffer grows to max(18,
		// 32) = 32 bytes.
		int need = buf.position() + n;
		if( need <= buf.capacity()){
			if( need > buf.limit()) buf.limit( need );
			return;
		}
		int cap = Math.max( need, buf.capacity() * 2 );
		ByteBuffer nbuf = direct ? ByteBuffer.allocateDirect( cap ) : ByteBuffer.allocate( cap );
		nbuf.order( buf.order());
		int pos = buf.position();
		// flip sets the limit to the old position, so only the bytes before the position are
		// copied; bytes between the position and the old limit are not carried over.
		buf.flip();
		nbuf.put( buf );
		nbuf.position( pos );
		// From here buffer() returns the new buffer; a reference taken earlier still points to the
		// old one.
		buf = nbuf;
	}

	/**
	 * A stream over [position, limit) that consumes those bytes.
	 */
	public InputStream asInputStream(){
		// Copies every remaining byte and leaves the position at the limit.
		byte[] data = new byte[buf.remaining()];
		buf.get( data );
		return new ByteArrayInputStream( data );
	}

	public void clear(){ buf.clear();}
	public void flip(){ buf.flip();}
	public int position(){ return buf.position();}
	public void position( int p ){ buf.position( p );}
	public int limit(){ return buf.limit();}
	public void limit( int l ){ buf.limit( l );}
	public int remaining(){ return buf.remaining();}
	public boolean hasRemaining(){ return buf.hasRemaining();}
	public ByteOrder order(){ return buf.order();}
	public void order( ByteOrder bo ){ buf.order( bo );}

	public byte get(){ return buf.get();}
	public byte get( int index ){ return buf.get( index );}
	public void get( byte[] dst ){ buf.get( dst );}
	public short getShort(){ return buf.getShort();}
	public int getInt(){ return buf.getInt();}
	public int getInt( int index ){ return buf.getInt( index );}
	public long getLong(){ return buf.getLong();}
	public float getFloat(){ return buf.getFloat();}
	public double getDouble(){ return buf.getDouble();}

	public void put( byte b ){ expand(1); buf.put( b );}
	public void put( byte[] src, int offset, int length ){ expand( length ); buf.put( src, offset, length );}
	public void putInt( int v ){ expand(4); buf.putInt( v );}
	public void putFloat( float v ){ expand(4); buf.putFloat( v );}
	public void putDouble( double v ){ expand(8); buf.putDouble( v );}
}
