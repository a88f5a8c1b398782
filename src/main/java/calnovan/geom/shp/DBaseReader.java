/*
 * Reads dBase table records one at a time from a file channel. The constructor parses the header
 * through DBaseHeader using a 4096-byte little-endian direct buffer, then sizes a shared value
 * array to the field count. Each call to next() reads the following record into that buffer, skips
 * records flagged as deleted, and decodes every field into the array as String, Double, Long or
 * Boolean by its type letter. The typed getters check the field index and type against the header
 * and cast the stored value, so they only make sense after next() has returned true.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class DBaseReader {
	private DBaseHeader header = null;
	private FileChannel channel;
	private ByteBuffer buffer;

	/**
	 * Index of the current record; starts at -1 so the first next() moves it to 0.
	 */
	private int cursor = -1;

	/**
	 * One slot per field, allocated once and overwritten in place by each next(), so a caller
	 * holding this array sees it change.
	 */
	private Object[] record = null;

	private static final int BUFFER_SIZE = 4096;

	public DBaseReader(FileChannel fileChannel) throws IOException {
		channel = fileChannel;
		buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		header = new DBaseHeader();
		header.read(channel, buffer);

		record = new Object[header.getNumFields()];

	}

	public DBaseHeader getDBaseFileHeader() {
		return header;
	}

	public Object[] getRecord() {
		return record;
	}

	public DBaseHeader getHeader() {
		return header;
	}

	public boolean next() throws IOException {
		cursor++;
		// Once the cursor reaches the header's record count, no further reads are attempted.
		if (cursor >= header.getNumRecords()) {
			return false;
		}

		int recordLength = header.getRecordLength();
		// Grows the buffer to whole 4096-byte blocks above the record length; e.g. a 5000-byte
		// record gives 5000/4096 = 1, plus one, so 8192 bytes.
		if (buffer.capacity() < recordLength) {
			int resize = recordLength / BUFFER_SIZE;
			resize = (resize == 0) ? resize : resize + 1;
			buffer = ByteBuffer.allocateDirect(BUFFER_SIZE * resize);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		}

		buffer.position(0).limit(recordLength);
		if (channel.read(buffer) == -1) {
			return false;
		}
		buffer.flip();
		byte eof = buffer.get();
		// When the first byte read is zero, the channel is moved back to one byte after where this
		// read began and the record is read again, shifting the window by one byte.
		if (eof == 0) {
			channel.position((channel.position() - recordLength) + 1);
			buffer.position(0).limit(recordLength);
			if (channel.read(buffer) == -1) {
				return false;
			}
			buffer.flip();
			eof = buffer.get();
		}

		// 0x1A marks end of file, 0x2A marks a deleted record
		if (eof == 0x1A) {
			return false;
		}
		// Records flagged 0x2A are passed over by reading the next record-length block into the
		// same buffer, until a live record or the 0x1A marker appears.
		do {
			if (eof != 0x2A) {
				for (int i = 0; i < header.getNumFields(); i++) {
					int len = header.getFieldLength(i);
					byte[] fieldBytes = new byte[len];
					buffer.get(fieldBytes);

					// Field bytes are consumed in header order, so each case must take exactly the
					// field length; a type letter not listed here leaves the slot as it was.
					switch (header.getFieldType(i)) {
					// character field
					case 'C':
						record[i] = new String(fieldBytes).trim();
						continue;
					case 'D':
						record[i] = new String(fieldBytes).trim();
						continue;
					// Blank float text is read as 0.0; unparsable text is logged and stored as 0.0
					// so the rest of the record still decodes.
					case 'F':
						try {
							String strF = new String(fieldBytes);
							if (strF == null || strF.trim().isEmpty()) {
								strF = "0.0";
							}
							record[i] = Double.valueOf(strF.trim());
						} catch (Exception e) {
							System.out
									.println("invalid field data type.."
											+ header.getField(i) + " count= "
											+ cursor);
							record[i] = new Double(0.0);
						}
						continue;
					case 'L':
						// Blank logical fields count as false; only T or Y, in either case, give
						// true.
						String strL = new String(fieldBytes);
						if (strL == null || strL.trim().isEmpty()) {
							strL = "F";
						}
						strL = strL.trim();
						if ((strL.equalsIgnoreCase("T"))
								|| strL.equalsIgnoreCase("Y")) {
							record[i] = new Boolean(true);
						} else {
							record[i] = new Boolean(false);
						}
						continue;
					case 'N':
						String strN = new String(fieldBytes);
						if (strN == null || strN.trim().isEmpty()) {
							strN = "0";
						}
						strN = strN.trim();
						// Numeric fields with no decimals become Long and all others Double;
						// getLong and getDouble rely on this split.
						if (header.getFieldDecimalCount(i) == 0) {
							try {
								record[i] = Long.valueOf(strN);
							} catch (Exception e) {
								System.out.println("invalid field data type.."
										+ header.getField(i) + " count= "
										+ cursor);
								record[i] = new Long(0);
							}
						} else {
							try {
								record[i] = Double.valueOf(strN);
							} catch (Exception e) {
								System.out.println("invalid field data type.."
										+ header.getField(i) + " count= "
										+ cursor);
								record[i] = new Double(0.0);
							}
						}
					}
				}
				return true;
			}

			buffer.rewind();
			if (channel.read(buffer) == -1) {
				return false;
			}

			buffer.rewind();

			eof = buffer.get();
		} while (eof != 0x1A);

		return false;
	}

	/**
	 * Valid indexes run from 0 to the field count minus one.
	 */
	private void checkFieldBounds(int i) throws ShpException {
		if ((i >= header.getNumFields()) || (i < 0)) {
			throw new ShpException("DBF FieldIndexOutOfBoundsException");
		}
	}

	public String getString(int i) throws ShpException {
		checkFieldBounds(i);
		if (record[i] instanceof String) {
			return (String) record[i];
		}
		// Non-string values go through toString, e.g. a Long 42 gives "42".
		return record[i].toString();
	}

	public long getLong(int i) throws ShpException {
		checkFieldBounds(i);
		// Only numeric fields with a zero decimal count hold a Long, so anything else is rejected
		// before the cast.
		if (header.getFieldType(i) != 'N') {
			throw new ShpException("DBF TypeMisMatchedException. type : ["
					+ i + "] " + header.getFieldType(i) + " / "
					+ header.getFieldName(i));
		}

		if (header.getFieldDecimalCount(i) != 0) {
			throw new ShpException(
					"DBF TypeMisMatchedException. decimalcount : "
							+ header.getFieldDecimalCount(i));
		}

		try {
			return ((Long) record[i]).longValue();
		} catch (Exception e) {
			throw new ShpException("DBF TypeMisMatchedException " + e);
		}
	}

	public float getFloat(int i) throws ShpException {
		return (float) getDouble(i);
	}

	public double getDouble(int i) throws ShpException {
		checkFieldBounds(i);
		// An 'N' field with zero decimals holds a Long, so the Double cast below fails and
		// surfaces as ShpException.
		if ((header.getFieldType(i) != 'N') && (header.getFieldType(i) != 'F')) {
			throw new ShpException("DBF TypeMisMatchedException. type : "
					+ header.getFieldType(i) + " / " + header.getFieldName(i));
		}

		try {
			return ((Double) record[i]).doubleValue();
		} catch (Exception e) {
			throw new ShpException("DBF TypeMisMatchedException " + e);
		}
	}

	public boolean getBoolean(int i) throws ShpException {
		checkFieldBounds(i);
		if (header.getFieldType(i) != 'L') {
			throw new ShpException("DBF TypeMisMatchedException. type : "
					+ header.getFieldType(i));
		}
		return (Boolean) record[i];
	}

	/**
	 * Errors closing the channel are ignored; the buffer and header references are then dropped.
	 */
	public void close() {
		try {
			channel.close();
		} catch (Exception e) {
		}
		if (buffer != null) {
			buffer.clear();
			buffer = null;
		}
		header = null;
	}
}
