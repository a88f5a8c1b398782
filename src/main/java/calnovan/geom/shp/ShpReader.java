/*
 * Reads shapefile records one at a time from a shp channel and its shx index channel. The
 * constructor reads the header of each channel into one shared direct buffer and derives the
 * record count from the shx length. Each next() call reads the following index entry from the shx
 * channel, then seeks the shp channel to that entry's offset to decode a record header and a
 * shape. The results stay in fields, readable through the getters until the next call.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class ShpReader {
	private ShpFileHeader shpHeader;
	private ShpFileHeader shxHeader;
	private FileChannel shpChannel;
	private FileChannel shxChannel;
	private ByteBuffer buf;
	/**
	 * Index of the current record; it starts at -1 so the first next() moves to record 0.
	 */
	private int cursor = -1;
	private int numRecords = -1;
	private ShpShape shape = null;
	private ShpIndexRecord idxRecord = null;
	private ShpRecordHeader recordHeader = null;
	private final static int BUFFER_SIZE = 8192;

	public ShpReader(FileChannel shp, FileChannel shx) throws IOException {
		if (shp.isOpen() && shx.isOpen()) {
			this.shpChannel = shp;
			this.shxChannel = shx;

			// 默认为 8K
			buf = ByteBuffer.allocateDirect(BUFFER_SIZE);

			// read the header from shp
			buf.position(0).limit(ShpFileHeader.HEADER_LENGTH);
			shpChannel.read(buf);
			buf.flip();
			shpHeader = new ShpFileHeader(buf);

			// read the header from shx
			buf.position(0).limit(ShpFileHeader.HEADER_LENGTH);
			shxChannel.read(buf);
			buf.flip();

			shxHeader = new ShpFileHeader(buf);
			// The record count is the shx length past the header divided by the 8-byte entry size,
			// so 80 bytes of entries give 10 records.
			buf.clear();
			// compute the num of records
			numRecords = (int) ((shxHeader.getFileLength() - ShpFileHeader.HEADER_LENGTH) / ShpRecordHeader.RECORD_LENGTH);
		} else
			throw new IOException("FileChannel is Closed..");
	}

	/**
	 * 获得下一条记录
	 */
	public boolean next() throws ShpException, IOException {
		cursor++;
		// Past the last record this returns false, and the shape, index entry and record header
		// from the previous call remain readable.
		if (cursor >= numRecords)
			return false;

		this.buf.clear();
		this.buf.position(0).limit(ShpRecordHeader.RECORD_LENGTH);
		// No explicit seek is done here. Entries are read in order because the shx channel's
		// position advances from just after the header that the constructor read.
		if (this.shxChannel.read(this.buf) == -1)
			throw new IOException("FilePointer reached End Of File");

		this.buf.flip();
		idxRecord = new ShpIndexRecord(this.buf);
		shape = readShape(idxRecord.getOffset(), idxRecord.getLength());
		return true;
	}

	private ShpShape readShape(long offset, long length) throws ShpException, IOException {
		if (length > Integer.MAX_VALUE)
			throw new IOException("Shp Record Length too long... required integer value");
		int contentsLength = (int) length;
		buf.clear();
		// Grows the buffer to the next multiple of 8192 above the content length, for example
		// 20000 → 2 → 3 → 24576 bytes. The larger buffer is kept for later records.
		if (buf.capacity() < contentsLength) {
			int resize = contentsLength / BUFFER_SIZE;
			resize = resize == 0 ? resize : resize + 1;
			buf = ByteBuffer.allocateDirect(BUFFER_SIZE * (resize));
			System.out.println("ShpReader allocateDirect:" + buf);

		}
		/***********************************************************************
		 * SHP FILE
		 **********************************************************************/
		buf.position(0).limit(ShpRecordHeader.RECORD_LENGTH);
		shpChannel.position(offset);
		shpChannel.read(buf);
		buf.flip();
		recordHeader = new ShpRecordHeader(buf);

		buf.clear();
		buf.position(0).limit(contentsLength);
		// Content starts right after the 8-byte record header, so the shape decoders never see the
		// record number or length.
		shpChannel.position(offset + ShpRecordHeader.RECORD_LENGTH);
		shpChannel.read(buf);
		buf.flip();
		// Every record is decoded with the type declared in the shp file header, unless its
		// content marks it as a null shape.
		int shpType = shpHeader.getShpType();
		ShpShape geom = null;
		ByteOrder order = buf.order();
		// Peeks at the first four content bytes as a little-endian int without moving the
		// position. The byte order is restored afterwards, so the shape constructors get the
		// buffer exactly as it was read.
		if (buf.remaining() >= 4 && buf.order(ByteOrder.LITTLE_ENDIAN).getInt(buf.position()) == ShpShape.NULL_SHAPE)
			shpType = ShpShape.NULL_SHAPE;
		buf.order(order);

		if (shpType == ShpShape.POINT)
			geom = new ShpPoint(buf);
		else if (shpType == ShpShape.MULTI_POINT)
			geom = new ShpMultiPoint(buf);
		else if (shpType == ShpShape.POLYLINE)
			geom = new ShpPolyLine(buf);
		else if (shpType == ShpShape.POLYGON)
			geom = new ShpPolygon(buf);
		else if (shpType == ShpShape.NULL_SHAPE)
			geom = new ShpNull();
		else
			throw new ShpException("Unsupported ShapeType...");

		return geom;
	}

	public int getNumRecords() {
		return numRecords;
	}

	public ShpFileHeader getShpHeader() {
		return shpHeader;
	}

	public ShpFileHeader getShxHeader() {
		return shxHeader;
	}

	public ShpShape getShape() {
		return shape;
	}

	public ShpIndexRecord getIndexRecord() {
		return idxRecord;
	}

	public ShpRecordHeader getShpRecordHeader() {
		return recordHeader;
	}

	/**
	 * Each step swallows its own exception so the later steps still run. Afterwards the header
	 * getters return null.
	 */
	public void close() {
		try {
			shpChannel.close();
		} catch (Exception e) {
		}
		try {
			shxChannel.close();
		} catch (Exception e) {
		}
		try {
			buf.clear();
		} catch (Exception e) {
		}

		buf = null;

		shpHeader = null;
		shxHeader = null;

	}
}
