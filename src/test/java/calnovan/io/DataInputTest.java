/*
 * Builds reply streams by hand in the layout DataInput reads: a status byte, then rows framed by a
 * length int and a compression flag byte, ended by END_OF_PACKET and a flag byte. Both streams are
 * fed through a channel into an ExByteBuffer far smaller than a row. One test checks that text,
 * PNG and int fields come back by column index from plain and zipped rows. The other checks that a
 * field length running past its row is refused.
 */
package calnovan.io;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.channels.Channels;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import calnovan.utils.ExByteBuffer;
import calnovan.utils.Zip;

/**
 * A reply stream read by DataInput through a small ExByteBuffer that has to grow.
 */
public class DataInputTest {

	/**
	 * The length written is that of the body as sent, so for a zipped row it is the compressed
	 * size; the flag byte that follows tells DataInput whether to unzip.
	 */
	private static void row( DataOutputStream out, byte[] data, boolean zip ) throws Exception {
		byte[] body = zip ? Zip.zip( data ) : data;
		out.writeInt( body.length );
		out.writeByte( zip ? DataIO.COMPRESS : DataIO.UNCOMPRESS );
		out.write( body );
	}

	/**
	 * Lays out a row body as three fields: a length-prefixed UTF-8 string, length-prefixed PNG
	 * bytes and a bare 4-byte int, read back as columns 1, 2 and 3.
	 */
	private static byte[] fields( String text, byte[] png, int after ) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream( bos );
		byte[] t = text.getBytes("UTF-8");
		out.writeInt( t.length );
		out.write( t );
		out.writeInt( png.length );
		out.write( png );
		out.writeInt( after );
		return bos.toByteArray();
	}

	@Test
	public void readsLargeCompressedAndImageRows() throws Exception {
		StringBuilder sb = new StringBuilder();
		// 3000 repetitions of Korean text plus a counter make a string of tens of kilobytes, far
		// beyond the 16-byte buffer.
		for( int i = 0; i < 3000; i++ ) sb.append("가나다 ").append(i);
		String big = sb.toString();
		BufferedImage img = new BufferedImage( 7, 5, BufferedImage.TYPE_INT_ARGB );
		// A single green pixel at (2, 3) lets the test tell the decoded image apart from a blank
		// one of the same size.
		img.setRGB( 2, 3, 0xff00ff00 );
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write( img, "png", png );

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream( bos );
		out.writeByte( DataIO.STATUS_OK );
		row( out, fields( big, png.toByteArray(), 42 ), false );
		row( out, fields( big, png.toByteArray(), 43 ), true );
		// END_OF_PACKET stands where a row length would be, followed by its flag byte, so the
		// third readMore returns false.
		out.writeInt( DataIO.END_OF_PACKET );
		out.writeByte( DataIO.UNCOMPRESS );

		DataInput in = new DataInput( ExByteBuffer.allocate( 16 ));
		in.registerChannel( Channels.newChannel( new ByteArrayInputStream( bos.toByteArray())));
		in.readHeader();
		assertEquals( DataIO.STATUS_OK, in.getStatus());
		for( int expected = 42; expected <= 43; expected++ ){
			assertTrue( in.readMore());
			assertEquals( big, in.getString(1));
			BufferedImage got = in.getImage(2);
			assertEquals( 7, got.getWidth());
			assertEquals( 0xff00ff00, got.getRGB( 2, 3 ));
			assertEquals( expected, in.getInt(3));
		}
		assertFalse( in.readMore());
	}

	@Test
	public void refusesAFieldLongerThanItsRow() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream( bos );
		out.writeByte( DataIO.STATUS_OK );
		// The row claims 8 bytes: a field whose length prefix says 100, then a 4-byte int. 100
		// bytes cannot fit in 8, so getString must fail rather than read past the row.
		out.writeInt( 8 );
		out.writeByte( DataIO.UNCOMPRESS );
		out.writeInt( 100 );
		out.writeInt( 0 );
		DataInput in = new DataInput( ExByteBuffer.allocateDirect( 4 ));
		in.registerChannel( Channels.newChannel( new ByteArrayInputStream( bos.toByteArray())));
		in.readHeader();
		assertTrue( in.readMore());
		Exception e = assertThrows( Exception.class, () -> in.getString(1));
		assertTrue( e.getMessage().contains("Invalid field length"));
	}
}
