/*
 * Holds the 100-byte shapefile main header: file code, file length, version, shape type and
 * bounding box. write emits it and the ByteBuffer constructor parses it. The code and length are
 * big-endian and the rest little-endian. update replaces the length and box once records are
 * known.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpFileHeader {
	public static int FILE_CODE = 9994;
	public static int FILE_VERSION = 1000;
	public static int HEADER_LENGTH = 100;

	private int fileCode = FILE_CODE; // Big
	/**
	 * The length is kept in bytes but stored in the file as 16-bit words, so 100 bytes is written
	 * as 50.
	 */
	private long fileLength; // Big, 16-bit WORD
	private int fileVersion = FILE_VERSION; // Little
	private int shpType; // Little
	private ShpEnvelope env = null; // Little

	public ShpFileHeader(int sType) {
		this(HEADER_LENGTH, sType);
	}

	public ShpFileHeader(long fLength, int sType) {
		fileLength = fLength;
		shpType = sType;
		env = new ShpEnvelope();
	}

	public ShpFileHeader(ByteBuffer buf) {
		// Skips the file code and the five unused ints, 24 bytes in all. fileCode is not read and
		// keeps its default.
		buf.position(buf.position() + 24);
		buf.order(ByteOrder.BIG_ENDIAN);
		fileLength = buf.getInt() * 2;
		buf.order(ByteOrder.LITTLE_ENDIAN);
		fileVersion = buf.getInt();
		shpType = buf.getInt();
		env = new ShpEnvelope(new ShpCoord(buf), new ShpCoord(buf));
		// Jumps to absolute position 100, past the Z and M ranges, so the header must start at
		// position 0 of the buffer.
		buf.position(HEADER_LENGTH);
	}

	public void update(long fLength, ShpEnvelope e) {
		fileLength = fLength;
		env = e;
	}

	public void write(ByteBuffer buf) {
		buf.order(ByteOrder.BIG_ENDIAN);
		buf.putInt(fileCode);
		for (int i = 4; i < 24; i++) {
			buf.put((byte) 0);
		}
		buf.putInt((int) fileLength / 2);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(fileVersion);
		buf.putInt(shpType);
		env.write(buf);
		// The Z and M ranges are written as zeros.
		ShpEnvelope bBox = new ShpEnvelope(0, 0, 0, 0);
		bBox.write(buf);
	}

	public ShpEnvelope getEnvelope() {
		return env;
	}

	public int getShpType() {
		return shpType;
	}

	public long getFileLength() {
		return fileLength;
	}

	public int getFileVersion() {
		return fileVersion;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" [FileHeader] ");
		sb.append(",FileCode: " + fileCode);
		sb.append(",FileLength: " + fileLength);
		sb.append(",FileVersion: " + fileVersion);
		sb.append(",ShpType: " + shpType);
		sb.append("," + env);
		return sb.toString();
	}
}
