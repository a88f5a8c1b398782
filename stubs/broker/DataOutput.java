// Stand-in: the map server's reply writer (part of stubs/broker/BrokerServer), the mirror of calnovan.io.DataInput.
package broker;

import calnovan.io.DataIO;
import calnovan.io.WKB2GMX;
import calnovan.utils.ExByteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Stand-in for the map server's reply writer, the mirror of calnovan.io.DataInput: a status byte,
 * then rows (int32 length, zip type, the columns set with setXXX(idx, value) in order 1..n), then
 * the end marker. Rows of MIN_ZIP_BYTE_LEN bytes or more are zlib-compressed when the zip type is
 * COMPRESS. Everything is big-endian.
 */
public class DataOutput extends DataIO {

	private ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
	private ByteArrayOutputStream row = new ByteArrayOutputStream(1024);
	private DataOutputStream data = new DataOutputStream(row);
	private Deflater compressor = new Deflater();

	public DataOutput(byte status) {
		this.status = status;
		out.write(status);
	}

	public void setByte(int idx, byte v) throws Exception {
		checkSequence(idx);
		data.writeByte(v);
	}

	public void setShort(int idx, short v) throws Exception {
		checkSequence(idx);
		data.writeShort(v);
	}

	public void setInt(int idx, int v) throws Exception {
		checkSequence(idx);
		data.writeInt(v);
	}

	public void setLong(int idx, long v) throws Exception {
		checkSequence(idx);
		data.writeLong(v);
	}

	public void setFloat(int idx, float v) throws Exception {
		checkSequence(idx);
		data.writeFloat(v);
	}

	public void setDouble(int idx, double v) throws Exception {
		checkSequence(idx);
		data.writeDouble(v);
	}

	public void setString(int idx, String v) throws Exception {
		setBytes(idx, v.getBytes("UTF-8"));
	}

	/** BINARY, IMAGE and WKB columns: int32 length and the bytes. */
	public void setBytes(int idx, byte[] v) throws Exception {
		checkSequence(idx);
		data.writeInt(v.length);
		data.write(v);
	}

	/** A GMX column from WKB, encoded by WKB2GMX with the writer's GMX scale. */
	public void setGMX(int idx, byte[] wkb) throws Exception {
		ExByteBuffer in = ExByteBuffer.allocate(wkb.length);
		in.put(wkb, 0, wkb.length);
		in.flip();
		ExByteBuffer gmx = ExByteBuffer.allocate(wkb.length);
		WKB2GMX.convert(in, gmx, gmxScale);
		gmx.flip();
		byte[] v = new byte[gmx.remaining()];
		gmx.get(v);
		setBytes(idx, v);
	}

	/** Ends the row being set and appends it with its header. */
	public void endRow() throws IOException {
		byte[] bytes = row.toByteArray();
		byte type = UNCOMPRESS;
		if (zipType == COMPRESS && bytes.length >= MIN_ZIP_BYTE_LEN) {
			compressor.reset();
			compressor.setInput(bytes);
			compressor.finish();
			ByteArrayOutputStream zip = new ByteArrayOutputStream(bytes.length);
			byte[] buf = new byte[8192];
			while (!compressor.finished()) {
				zip.write(buf, 0, compressor.deflate(buf));
			}
			bytes = zip.toByteArray();
			type = COMPRESS;
		}
		writeHeader(bytes.length, type);
		out.write(bytes);
		dropRow();
	}

	/** Forgets the row being set. */
	public void dropRow() {
		row.reset();
		resetSequence();
	}

	/** Appends the end marker and gives the whole reply. */
	public byte[] finish() {
		writeHeader(END_OF_PACKET, UNCOMPRESS);
		return out.toByteArray();
	}

	private void writeHeader(int len, byte type) {
		out.write(len >>> 24);
		out.write(len >>> 16);
		out.write(len >>> 8);
		out.write(len);
		out.write(type);
	}

	/** A whole error reply: status '3' and one row holding the message. */
	public static byte[] error(String message) throws Exception {
		DataOutput o = new DataOutput(STATUS_ERROR);
		o.setString(1, String.valueOf(message));
		o.endRow();
		return o.finish();
	}
}
