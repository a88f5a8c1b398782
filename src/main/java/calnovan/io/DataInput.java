package calnovan.io;

import calnovan.geom.XGeometry;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.sql.Date;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

/**
 * read data from a channel with buffer input
 *
 */
public class DataInput extends DataIO {

    private ReadableByteChannel channel = null;
    private ExByteBuffer storage = null;
    /**
	 * zlib decompresser instance for zip text
	 */
	Inflater decompressor = new Inflater();

	/**
	 * construction method
	 */
	public DataInput() {
		this.decompressor = new Inflater();
	}

	/**
	 * construction method
	 */
	public DataInput(ExByteBuffer buf) {
		this.storage = buf;
		this.decompressor = new Inflater();
	}

	public void setBuffer(ExByteBuffer buf) {
		storage = buf;
		buf.clear();
	}

	/**
	 * register readable channel
	 * 
	 * @param channel
	 */
	public void registerChannel(ReadableByteChannel channel) {
		this.channel = channel;
	}

	/**
	 * get status (STATUS_OK or STATUS_ERROR)
	 * 
	 * @return
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * read Boolean type from server, idx starts from (1-n)
	 * 
	 * @param idx
	 * @return
	 * @throws Exception
	 */
	public boolean getBoolean(int idx) throws Exception {
		checkSequence(idx);

		int ch = storage.get();
		if (ch != 0)
			return true;
		else
			return false;
	}

	/**
	 * read Byte type from server, idx starts from (1-n)
	 * 
	 * @param idx
	 * @return
	 * @throws Exception
	 */
	public byte getByte(int idx) throws Exception {
		checkSequence(idx);
		return storage.get();
	}

	/**
	 * read Short type from server, idx starts from (1-n)
	 * 
	 * @param idx idx
	 * @return
	 * @throws Exception
	 */
	public short getShort(int idx) throws Exception {
		checkSequence(idx);
		return storage.getShort();
	}

	/**
	 * read Integer type from server, idx starts from (1-n)
	 * 
	 * @param idx idx
	 * @return
	 * @throws Exception
	 */
	public int getInt(int idx) throws Exception {
		checkSequence(idx);
		return storage.getInt();
	}

	/**
	 * read Long type from server, idx starts from (1-n)
	 * 
	 * @param idx idx
	 * @return
	 * @throws Exception
	 */
	public long getLong(int idx) throws Exception {
		checkSequence(idx);
		return storage.getLong();
	}

	/**
	 * read Float type from server, idx starts from (1-n)
	 * 
	 * @param idx idx
	 * @return
	 * @throws Exception
	 */
	public float getFloat(int idx) throws Exception {
		checkSequence(idx);
		return storage.getFloat();
	}

	/**
	 * read Double type from server,idx starts from (1-n)
	 * 
	 * @param idx
	 * @return
	 * @throws Exception
	 */
	public double getDouble(int idx) throws Exception {
		checkSequence(idx);
		return storage.getDouble();
	}

	/**
	 * read String type from server, idx starts from (1-n)
	 * 
	 * @param idx
	 * @return
	 * @throws Exception
	 */
	public String getString(int idx) throws Exception {
		checkSequence(idx);
		int len = readLength();
		byte[] data = new byte[len];
		storage.get(data);
		return new String(data, "UTF-8");
	}

	/**
	 * read java.sql.Date type from server, idx starts from (1-n)
	 * 
	 * @param idx
	 * @return
	 * @throws Exception
	 */
	public Date getDate(int idx) throws Exception {
		checkSequence(idx);
		long timeMillis = storage.getLong();
		return new Date(timeMillis);
	}

	/**
	 * read byte[] type from server, idx starts from (1-n)
	 * 
	 * @param idx idx
	 * @return
	 * @throws Exception
	 */
	public byte[] getBytes(int idx) throws Exception {
		checkSequence(idx);
		int len = readLength();
		byte[] data = new byte[len];
		storage.get(data);
		return data;
	}

	/**
	 * read WKB data from server, idx starts from (1-n)
	 * 
	 * @param idx idx
	 * @return
	 * @throws Exception
	 */
	public byte[] getWKB(int idx) throws Exception {
		checkSequence(idx);
		int len = readLength();
		byte[] data = new byte[len];
		storage.get(data);
		return data;
	}

	/**
	 * read java.awt.image.BufferedImage type from server, idx starts from (1-n)
	 * 
	 * @param idx
	 * @return
	 * @throws Exception
	 */
	public BufferedImage getImage(int idx) throws Exception {
		checkSequence(idx);
		int len = readLength();
		int oldLimit = this.storage.limit();
		try {
			this.storage.limit(this.storage.position() + len);
			return ImageIO.read(this.storage.asInputStream());
		} catch (Exception e) {
			throw e;
		} finally {
			this.storage.limit(oldLimit);
		}
	}

	/**
	 * decompress WKB bytes as Geometry object, for Common Geometry application
	 * 
	 * @param idx
	 * @return
	 * @throws Exception
	 */
	public XGeometry getGeomFromWKB(int idx) throws Exception {
		checkSequence(idx);
		ByteOrder order = storage.order();
		// skip the length field
		this.storage.getInt();
		XGeometry x = null;
		try {
			x = WKB2GEOM.convert(storage);
		} catch (Exception e) {
			throw new Exception(IOUtil.getStackTrace(e));
		} finally {
			this.storage.order(order);
		}
		return x;
	}

	/**
	 * get GMX data bytes from server, idx starts from (1-n)
	 * 
	 * @param idx
	 * @return
	 * @throws Exception
	 */
	public byte[] getGMX(int idx) throws Exception {
		checkSequence(idx);
		int len = readLength();
		byte[] data = new byte[len];
		storage.get(data);
		return data;
	}

	/**
	 * decompress GMX bytes as Geometry object, for Common Geometry application
	 * 
	 * @param idx
	 * @return
	 * @throws Exception
	 */
	public XGeometry getGeomFromGMX(int idx) throws Exception {
		checkSequence(idx);
		ByteOrder order = storage.order();
		// skip the length field
		storage.getInt();
		XGeometry x = null;
		try {
			x = GMX2GEOM.get(storage);
		} catch (Exception e) {
			throw new Exception(IOUtil.getStackTrace(e));
		} finally {
			this.storage.order(order);
		}
		return x;
	}

	/**
	 * read next row
	 * 
	 * @return true for having more rows
	 * @throws Exception
	 */
	public boolean readMore() throws Exception {
		resetSequence();

		return readRow();
	}

	/**
	 * read next row contents
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean readRow() throws Exception {
		// start a row
		// read twice:row-byte-length|row-zip-type,row
		// content

		clearBuffer(storage);
		readData(REC_HEADER_LENGTH);
		// get row size
		int recBytes = storage.getInt();
		// get zip type
		int recordZipType = storage.get();
		// END OF ROW LIST ?
		if (recBytes == END_OF_PACKET)
			return false;
		if (recBytes < 0)
			throw new Exception("Invalid row length: " + recBytes);
		// read data contents
		readData(recBytes);
		// uncompress data block
		if (recordZipType == COMPRESS) {
			byte[] zip = new byte[recBytes];
			storage.get(zip);
			clearBuffer(storage);
			unzip(zip, storage);
			storage.flip();
		}
		return true;
	}

	/**
	 * read a field length and check it against the bytes left in the row
	 * 
	 * @return
	 * @throws Exception
	 */
	private int readLength() throws Exception {
		int len = storage.getInt();
		if (len < 0 || len > storage.limit() - storage.position())
			throw new Exception("Invalid field length: " + len);
		return len;
	}

	/**
	 * throw EOFException as soon as meet reaching EOF
	 * 
	 * @param len
	 * @throws Exception
	 */
	private synchronized void readData(int len) throws Exception {
		clearBuffer(storage);

		storage.expand(len);
		storage.limit(len);

		while (storage.hasRemaining()) {
			if (channel.read(storage.buffer()) == -1)
				throw new EOFException("Unexpected end of stream");
		}

		storage.flip();
	}

	/**
	 * read status byte from server stream
	 * 
	 * @throws Exception
	 */
	public void readHeader() throws Exception {
		clearBuffer(storage);
		readData(1);
		byte statusByte = storage.get();
		this.status = statusByte;
		// clean buffer
		clearBuffer(storage);
	}

	/**
	 * destroy cache data
	 */
	public void cleanUp() {
		// clear buffer
		if (storage != null) {
			clearBuffer(storage);
		}
		this.channel = null;
	}

	/**
	 * clear data pointer in buffer
	 * 
	 * @param buf
	 */
	private void clearBuffer(ExByteBuffer buf) {
		buf.clear();
		buf.order(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * zlib decompress
	 * 
	 * @param input
	 * @param output
	 * @throws Exception
	 */
	private void unzip(byte[] input, ExByteBuffer output) throws Exception {
		this.decompressor.reset();
		this.decompressor.setInput(input);
		byte[] buf = new byte[8192];
		while (!this.decompressor.finished()) {
			int count = this.decompressor.inflate(buf);
			if (count == 0 && (this.decompressor.needsInput() || this.decompressor.needsDictionary()))
				throw new EOFException("Unexpected end of compressed data");
			output.put(buf, 0, count);
		}
	}
}
