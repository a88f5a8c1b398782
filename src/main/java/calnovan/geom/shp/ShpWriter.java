/*
 * Appends shapes to the ends of a shp channel and its shx index channel, and keeps both file
 * headers in memory. Each append writes a record header plus the shape content at the shp header's
 * current length, and an index entry at the shx header's current length. It then grows both
 * lengths and merges the shape's bounding box into the shared envelope. The headers are written
 * back at position 0, either after every append or only when writeHeader is called explicitly.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A Tail Appender of Shp FileChannel
 * 
 */
public class ShpWriter {
	private final static int BUFFER_SIZE = 8192;
	private ShpFileHeader shpHeader = null;
	private ShpFileHeader shxHeader = null;
	private FileChannel shpChannel;
	private FileChannel shxChannel;
	private ByteBuffer buf;

	/**
	 * When true, append rewrites both headers after each record; when false, the caller must call
	 * writeHeader before closing.
	 */
	private boolean autoWriteHeader = true;

	public ShpWriter(FileChannel shp, FileChannel shx, int type, boolean autoUpdate) throws IOException {
		if (shp.isOpen() && shx.isOpen()) {
			this.shpChannel = shp;
			this.shxChannel = shx;
			this.shpHeader = new ShpFileHeader(type);
			this.shxHeader = new ShpFileHeader(type);
			this.autoWriteHeader = autoUpdate;
			buf = ByteBuffer.allocateDirect(BUFFER_SIZE);
		} else
			throw new IOException("FileChannel is Closed..");
	}

	/**
	 * call explicit update if autoWriteHeader option is disabled
	 * 
	 * @throws ShpException
	 * @throws IOException
	 */
	public void writeHeader() throws ShpException, IOException {
		// shp header
		shpChannel.position(0);
		// Overwrites the first header-length bytes of each channel and leaves that channel's
		// position just after the header.
		buf.clear();
		buf.position(0).limit(ShpFileHeader.HEADER_LENGTH);
		shpHeader.write(buf);
		buf.flip();
		shpChannel.write(buf);

		// shx header
		shxChannel.position(0);
		buf.clear();
		buf.position(0).limit(ShpFileHeader.HEADER_LENGTH);
		shxHeader.write(buf);
		buf.flip();
		shxChannel.write(buf);

	}

	/**
	 * append a Geometry to this ShpWriter
	 * 
	 * @param shape
	 *            append record
	 * @throws IOException
	 * @throws ShpException
	 */
	public void append(ShpShape shape) throws IOException, ShpException {

		int shapeSize = shape.getSize();

		// SHP FILE
		int numRecords = (int) ((shxHeader.getFileLength() - ShpFileHeader.HEADER_LENGTH) / ShpIndexRecord.RECORD_LENGTH);
		// The record number is one more than the count of index entries already implied by the
		// in-memory shx length.
		ShpRecordHeader recordHeader = new ShpRecordHeader(numRecords + 1, shapeSize);

		int reqBufSize = shapeSize + ShpRecordHeader.RECORD_LENGTH;
		buf.clear();
		// Space is needed for the content plus the 8-byte record header. For example, 10000 bytes
		// → 1 → 2 gives a 16384-byte buffer.
		if (buf.capacity() < reqBufSize) {
			int resize = reqBufSize / BUFFER_SIZE;
			resize = (resize == 0) ? resize : resize + 1;
			buf = ByteBuffer.allocateDirect(BUFFER_SIZE * (resize));
			System.out.println("ShpWriter allocateDirect:" + buf);
		}

		// Writes go at the length held in the in-memory header, not at the channel's size. That
		// header is what keeps records from overlapping.
		long shpPos = shpHeader.getFileLength();
		shpChannel.position(shpPos);
		recordHeader.write(buf);
		shape.write(buf);
		buf.flip();
		shpChannel.write(buf);

		// SHX FILE
		buf.clear();
		// The index entry holds the record's start offset in the shp channel and its content size.
		ShpIndexRecord indexRecordHeader = new ShpIndexRecord(shpPos, shapeSize);
		indexRecordHeader.write(buf);
		buf.flip();
		long idxPos = shxHeader.getFileLength();
		shxChannel.position(idxPos);
		shxChannel.write(buf);

		// UPDATE HEADER
		ShpEnvelope envelope = shpHeader.getEnvelope();
		envelope.update(shape.getEnvelope());

		// The shp length grows by the content plus its record header, and the shx length by one
		// index entry. Both headers share the merged envelope.
		shpHeader.update(shpHeader.getFileLength() + shape.getSize() + ShpRecordHeader.RECORD_LENGTH, envelope);
		shxHeader.update(shxHeader.getFileLength() + ShpIndexRecord.RECORD_LENGTH, envelope);

		// update
		if (autoWriteHeader)
			writeHeader();

	}

	public ShpFileHeader getShpHeader() {
		return shpHeader;
	}

	public ShpFileHeader getShxHeader() {
		return shxHeader;
	}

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
		shpHeader = null;
		shxHeader = null;
		buf = null;
	}

}
