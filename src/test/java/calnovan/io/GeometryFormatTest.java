/*
 * Hand-builds little-endian WKB for the seven standard geometry types, point through geometry
 * collection, in one reused ByteBuffer. Each sample goes through WKB2GMX into a reply row next to
 * an INTEGER holding its index. DataInput then reads the reply through a small buffer. Every
 * geometry from getGeomFromGMX must match, by type and text, what WKB2GEOM makes of the same WKB,
 * and the column after it must hold the row index.
 */
package calnovan.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import calnovan.geom.XGeometry;
import calnovan.utils.ExByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * WKB of every geometry type goes through the server's WKB2GMX into a reply row, and the client's
 * DataInput reads it back as the geometry WKB2GEOM makes of the same WKB.
 */
class GeometryFormatTest {

	/**
	 * Shared build buffer: the helpers append to it, and take() copies out what was written and
	 * clears it for the next sample.
	 */
	private final ByteBuffer wkb = ByteBuffer.allocate( 4096 ).order( ByteOrder.LITTLE_ENDIAN );

	private void head( int type ) {
		// Byte order marker 1 means little-endian, matching the buffer's order, followed by the
		// WKB type code.
		wkb.put( (byte) 1 ).putInt( type );
	}

	private void point( double x, double y ) {
		head( 1 );
		wkb.putDouble( x ).putDouble( y );
	}

	private void coords( double... xy ) {
		// Each coordinate pair is one point, so the point count is half the number of doubles.
		wkb.putInt( xy.length / 2 );
		for( double d : xy ) wkb.putDouble( d );
	}

	/**
	 * Writes a polygon of two closed triangular rings, the second inside the first; dx shifts both
	 * along x, and 500 is wider than the 100.5 shell, so the two polygons of the multipolygon do
	 * not overlap.
	 */
	private void polygon( double dx ) {
		head( 3 );
		wkb.putInt( 2 );
		coords( 200000 + dx, 450000, 200100.5 + dx, 450000, 200100.5 + dx, 450080.25, 200000 + dx, 450000 );
		coords( 200010 + dx, 450010, 200020 + dx, 450010, 200020 + dx, 450020, 200010 + dx, 450010 );
	}

	private byte[] take() {
		// The byte count is the write position, read before flip resets the position to zero.
		byte[] b = new byte[wkb.position()];
		wkb.flip();
		wkb.get( b );
		wkb.clear();
		return b;
	}

	private List<byte[]> samples() {
		List<byte[]> list = new ArrayList<byte[]>();
		point( 200123.5, 450321.25 );
		list.add( take() );
		head( 2 );
		coords( 200000, 450000, 199999.5, 453000.125, 230000, 450000.75 );
		list.add( take() );
		polygon( 0 );
		list.add( take() );
		// A multi geometry is a header and a part count followed by each part as full WKB with its
		// own header, which is why point() and polygon() write their own heads.
		head( 4 );
		wkb.putInt( 2 );
		point( 1.5, 2.5 );
		point( -3, 4 );
		list.add( take() );
		head( 5 );
		wkb.putInt( 2 );
		head( 2 );
		coords( 0, 0, 10, 10 );
		head( 2 );
		coords( -5, -5, -6, 7, 8, -9 );
		list.add( take() );
		head( 6 );
		wkb.putInt( 2 );
		polygon( 0 );
		polygon( 500 );
		list.add( take() );
		head( 7 );
		wkb.putInt( 3 );
		point( 7, 8 );
		polygon( 0 );
		head( 2 );
		coords( 1, 1, 2, 2 );
		list.add( take() );
		return list;
	}

	/**
	 * Copies the bytes into a buffer of exactly their size and flips it, so reading starts at byte
	 * 0 and each converter gets its own copy.
	 */
	private static ExByteBuffer wrap( byte[] b ) {
		ExByteBuffer buf = ExByteBuffer.allocate( b.length );
		buf.put( b, 0, b.length );
		buf.flip();
		return buf;
	}

	@Test
	void everyTypeComesBackThroughDataInput() throws Exception {
		List<byte[]> samples = samples();
		// the reply the server writes: status, one row per geometry (GMX column, INTEGER column), end
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream( reply );
		// This status byte must read back as DataIO.STATUS_OK, which is asserted after readHeader.
		out.write( '2' );
		for( int i = 0; i < samples.size(); i++ ) {
			ExByteBuffer gmx = ExByteBuffer.allocate( 16 );
			WKB2GMX.convert( wrap( samples.get( i ) ), gmx );
			gmx.flip();
			byte[] b = new byte[gmx.limit()];
			gmx.get( b );
			// Row length covers the GMX length prefix, the GMX bytes and the trailing INTEGER: 4 +
			// b.length + 4.
			out.writeInt( 4 + b.length + 4 );
			out.write( 20 );
			out.writeInt( b.length );
			out.write( b );
			out.writeInt( i );
		}
		// The end marker takes the place of a row length and, like a row length, is followed by a
		// byte.
		out.writeInt( -9999 );
		out.write( 20 );

		DataInput in = new DataInput();
		in.setBuffer( ExByteBuffer.allocate( 64 ) );
		in.registerChannel( Channels.newChannel( new ByteArrayInputStream( reply.toByteArray() ) ) );
		in.readHeader();
		assertEquals( DataIO.STATUS_OK, in.getStatus() );
		int row = 0;
		while( in.readMore() ) {
			XGeometry geom = in.getGeomFromGMX( 1 );
			// the next column starts right after the geometry
			assertEquals( row, in.getInt( 2 ) );
			XGeometry expected = WKB2GEOM.convert( wrap( samples.get( row ) ) );
			assertEquals( expected.getType(), geom.getType() );
			assertEquals( expected.toString(), geom.toString() );
			row++;
		}
		// Seven samples were written, so seven rows must be read before readMore returns false.
		assertEquals( 7, row );
	}
}
