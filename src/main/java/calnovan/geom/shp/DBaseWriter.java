/*
 * Appends records to a dBase table through a file channel, keeping the supplied DBaseHeader's
 * record count in step. The constructor allocates one little-endian direct buffer large enough for
 * the header or a record, and writeHeader and append both reuse it. append locates the end of
 * existing records from the header, writes a flag byte, the fixed-width text of every field
 * formatted by its type letter, and an end marker, then bumps the count and, if enabled, rewrites
 * the header at offset 0.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DBaseWriter {

	private DBaseHeader header = null;
	private FileChannel channel;
	private ByteBuffer buffer;

	/**
	 * When true, every append rewrites the header so the file carries the current record count and
	 * date.
	 */
	private boolean autoWriteHeader = true;

	public DBaseWriter(FileChannel fileChannel, DBaseHeader fileHeader, boolean autoUpdateHeader) throws IOException {
		if (fileChannel.isOpen() == false) {
			throw new IOException("WritableByteChannel is Closed..");
		}
		channel = fileChannel;
		header = fileHeader;

		final int c;
		final int headerLength = fileHeader.getHeaderLength();
		final int recordLength = fileHeader.getRecordLength();

		if (headerLength > recordLength) {
			c = headerLength;
		} else {
			c = recordLength;
		}
		// Buffer size is the larger of header and record length rounded up to the next 1024 block,
		// e.g. 1500 gives 1500/1024 = 1, so 2048 bytes; exactly 1024 also gives 2048.
		final int res = c / 1024;

		autoWriteHeader = autoUpdateHeader;

		buffer = ByteBuffer.allocateDirect((res + 1) * 1024);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

	}

	public void writeHeader() throws ShpException, IOException {
		// The date is refreshed first so each header rewrite carries the time of the latest
		// change.
		header.updateDate();

		channel.position(0);
		buffer.clear();
		header.write(channel, buffer);
	}

	public DBaseHeader getHeader() {
		return header;
	}

	public void append(Object[] record) throws ShpException, IOException {

		// Offset just past the last record, e.g. header length 97, record length 30 and 3 records
		// give 97 + 90 = 187; this lands on the end marker from the previous append, which is
		// overwritten.
		long fPointer = header.getHeaderLength()
				+ (header.getRecordLength() * header.getNumRecords());

		channel.position(fPointer);
		buffer.clear();
		// These checks come before any write, so a rejected record leaves the file unchanged.
		if (record == null || record.length < 1) {
			throw new ShpException(" Record data is null or empty");
		}

		int numFields = header.getNumFields();
		if (record.length != numFields) {
			throw new ShpException(" record size is not match field size."
					+ " record size = " + record.length + " field size ="
					+ numFields);
		}

		// Field texts are concatenated in header order; the C, D, N and F formatters return text
		// of exactly the field length or throw.
		StringBuffer dataString = new StringBuffer();
		for (int i = 0; i < record.length; i++) {
			char fieldType = header.getFieldType(i);
			if (fieldType == 'C') {
				// Character type
				dataString.append(formatString((String) record[i], header
						.getFieldLength(i)));

			} else if (fieldType == 'D') {
				// date type
				dataString.append(formatDate((String) record[i], header
						.getFieldLength(i)));
			} else if ((fieldType == 'N') || (fieldType == 'F')) {
				// number type
				dataString.append(formatNumber((Number) record[i], header
						.getFieldLength(i), header.getFieldDecimalCount(i)));
			} else if (fieldType == 'L') {
				// Logical type
				dataString.append(formatBoolean((Boolean) record[i], header
						.getFieldLength(i)));
			} else {
				throw new ShpException("Invalid data type. Record index is "
						+ i);
			}
		}

		// write Control byte;
		buffer.put((byte) 32);
		// A space flag byte marks the record as live; the reader skips records flagged 0x2A.
		buffer.flip();
		channel.write(buffer);

		// getBytes uses the platform default charset, the same one formatString measured lengths
		// with.
		byte[] bbuf = dataString.toString().getBytes();

		int offset = 0;
		int capacity = buffer.capacity();
		// The text is written in chunks no larger than the buffer, so a record longer than the
		// buffer still goes out whole.
		while (true) {
			buffer.clear();
			int len = (bbuf.length - offset) < capacity ? bbuf.length - offset
					: capacity;

			buffer.put(bbuf, offset, len);
			buffer.flip();
			channel.write(buffer);
			offset += len;
			if (offset >= bbuf.length)
				break;

		}

		buffer.clear();
		// 26 is the 0x1A end marker the reader stops on; the next append starts on this byte.
		buffer.put((byte) 26);
		buffer.flip();
		channel.write(buffer);

		// The count grows only after all bytes were written, so a failed write does not advance
		// the header.
		header.setNumRecords(header.getNumRecords() + 1);
		if (autoWriteHeader) {
			writeHeader();
		}
	}

	private String formatString(String text, int fieldLength)
			throws ShpException {

		// Null is written as all spaces; length is measured in bytes, e.g. "ab" in a 5-byte field
		// becomes "ab" plus three spaces.
		if (text == null) {
			text = "";
		}
		int dlen = text.getBytes().length;
		if (dlen > fieldLength) {
			throw new ShpException(
					"String data out of length. valid field data length: "
							+ fieldLength + " str: " + text);
		} else if (dlen == fieldLength) {
			return text;
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(text);
			for (int i = 0; i < (fieldLength - dlen); i++) {
				sb.append(" ");
			}
			return sb.toString();
		}
	}

	private String formatDate(String text, int fieldLength)
			throws ShpException {

		// Date text must match the field length exactly; null becomes eight zeros, which only an
		// 8-byte field accepts.
		if (text == null) {
			text = "00000000";
		}
		int dlen = text.getBytes().length;
		if (dlen != fieldLength) {
			throw new ShpException(
					"Date data out of length. valid field data length: "
							+ fieldLength);
		}
		return text;
	}

	private String formatNumber(Number num, int fieldLength, int decimalLength)
			throws ShpException {

		// Null becomes zero, integer or float according to the decimal count.
		if (num == null) {
			if (decimalLength == 0) {
				num = new Integer(0);
			} else {
				num = new Float(0.0f);
			}
		}
		StringBuffer sb = new StringBuffer();

		// Whole numbers are right-aligned with leading spaces, e.g. 42 in a 6-byte field gives
		// four spaces then "42".
		if ((num instanceof Integer) || (num instanceof Long)) {
			sb.setLength(0);
			String text = String.valueOf(num.longValue());
			int len = text.length();
			for (int i = 0; i < (fieldLength - len); i++) {
				sb.append(" ");
			}
			sb.append(text);
		} else if ((num instanceof Float) || (num instanceof Double)) {
			String text;
			if (num instanceof Float) {
				text = String.valueOf(num.floatValue());
			} else if (num instanceof Double) {
				text = String.valueOf(((Double) num).doubleValue());
			}
			sb.setLength(0);
			// Pattern is "0." plus one zero per decimal, e.g. "0.00" for two decimals, so 3.14159
			// formats as "3.14"; US symbols keep the separator a dot under any default locale.
			sb.append("0.");
			for (int i = 0; i < decimalLength; i++) {
				sb.append("0");
			}
			DecimalFormat format = new DecimalFormat(sb.toString(),
					new DecimalFormatSymbols(Locale.US));
			text = format.format(num);

			sb.setLength(0);
			for (int i = 0; i < (fieldLength - text.length()); i++) {
				sb.append(" ");
			}
			sb.append(format.format(num));
		} else {
			// Other Number types, such as Short or BigDecimal, are rejected.
			throw new ShpException("Invalid field data. type mismatched.");
		}
		// Padding only fills up to the field length, so anything longer means the digits alone
		// overflow the field.
		if (sb.length() > fieldLength) {
			throw new ShpException(
					"Number data out of length. valid field data length: "
							+ fieldLength + " num: " + num);
		}

		return sb.toString();

	}

	private String formatBoolean(Boolean num, int fieldLength)
			throws ShpException {

		String text;
		if (num == null) {
			num = new Boolean(false);
		}

		// Yields a single T or F character; the field length is not used.
		if (num.booleanValue() == false) {
			text = "F";
		} else {
			text = "T";
		}
		return text;
	}

	/**
	 * Errors closing the channel are ignored.
	 */
	public void close() {
		try {
			channel.close();
		} catch (Exception e) {
		}
		header = null;
		buffer.clear();
		buffer = null;
	}

}
