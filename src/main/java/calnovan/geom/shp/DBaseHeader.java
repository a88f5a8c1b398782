/*
 * Keeps a dBASE III table header: version byte, last-update date, record count, header and record
 * byte lengths, and the field descriptor list. read fills it from a channel in two steps, first
 * the 10 fixed leading bytes and then the rest of the header. write rebuilds the whole header in a
 * buffer and sends it to a channel. init derives both lengths from the field list, and the header
 * length also sets how many descriptors read expects.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DBaseHeader {
	private static final int FIELD_DESCRIPTOR_SIZE = 32;
	private static final byte VALID_TYPE = 3;
	private static final byte FIELD_TERMINATOR = 13;

	public static final byte FILE_TERMINATOR = 26;
	public static final byte VALID_FLAG = 32;
	public static final byte DELETE_FLAG = 42;

	private byte type = 3;
	private int year = 2000;
	private int month = 1;
	private int day = 1;

	private int numRecords = 0;
	private int byteHeader = 0;
	private int byteRecord = 0;

	/**
	 * The list is shared with the caller of init and with getFields, so changes made through
	 * either are seen here.
	 */
	private ArrayList<DBaseField> fields = new ArrayList<DBaseField>();

	public DBaseHeader() {
		this(new ArrayList<DBaseField>());
	}

	public DBaseHeader(ArrayList<DBaseField> fdesc) {
		Calendar cal = new GregorianCalendar();
		init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), fdesc);
	}

	public DBaseHeader(int year, int month, int day, ArrayList<DBaseField> fdesc) {
		init(year, month, day, fdesc);
	}

	/**
	 * Header length is 32 fixed bytes, plus 32 per descriptor, plus one terminator byte: 3 fields
	 * give 32 + 96 + 1 = 129. Record length adds each field length to the current byteRecord, plus
	 * one leading flag byte per record, so lengths 10, 8 and 4 give 23 when starting from 0.
	 */
	public void init(int year, int month, int day, ArrayList<DBaseField> fdesc) {
		type = VALID_TYPE;
		this.year = year;
		this.month = month;
		this.day = day;
		fields = fdesc;
		byteHeader = FIELD_DESCRIPTOR_SIZE + fdesc.size() * FIELD_DESCRIPTOR_SIZE + 1;
		for (int i = 0; i < fields.size(); i++) {
			byteRecord = byteRecord + fields.get(i).getLength();
		}
		byteRecord++;
	}


	/**
	 * Reads from the start of the buffer in whatever byte order the caller set; the year byte
	 * counts from 1900.
	 */
	public void read(ReadableByteChannel ch, ByteBuffer buffer) throws IOException {
		buffer.position(0).limit(10);
		ch.read(buffer);
		buffer.flip();
		type = buffer.get();
		if (type != VALID_TYPE) {
			throw new IOException("Invalid dBASE III PLUS table file ");
		}
		year = buffer.get();
		year = year + 1900;
		month = buffer.get();
		day = buffer.get();
		numRecords = buffer.getInt();
		byteHeader = buffer.getShort();
		if (byteHeader < FIELD_DESCRIPTOR_SIZE) {
			throw new IOException("Invalid dBASE header length: " + byteHeader);
		}
		// A buffer that is too small is replaced by a local little-endian direct buffer for the
		// rest of this read only; the caller's buffer is not changed.
		if(buffer.capacity() < (byteHeader-10)){
			buffer = ByteBuffer.allocateDirect(byteHeader-10);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			System.out.println("DBaseHeader allocateDirect:" + buffer);
		}
		buffer.clear();
		buffer.position(0).limit(byteHeader-10);
		ch.read(buffer);
		buffer.flip();
		byteRecord = buffer.getShort();
		// Skips the 20 reserved bytes so the descriptors begin 32 bytes into the header.
		buffer.position(buffer.position() + 20);
		// Leaves out the fixed part and the terminator byte, so a header length of 129 gives (129
		// - 33) / 32 = 3 fields.
		int numFields = (byteHeader - FIELD_DESCRIPTOR_SIZE - 1) / FIELD_DESCRIPTOR_SIZE;

		fields.clear();
		int fieldBytes = 0;
		for (int i = 0; i < numFields; i++) {
			DBaseField field = new DBaseField();
			field.read(buffer);
			fields.add(field);
			fieldBytes += field.getLength();
		}
		fieldBytes++;
		// When the stored record length differs from the field sum plus the flag byte, it is
		// replaced by that sum, so later record reads follow the descriptors.
		if (fieldBytes != byteRecord) {
			System.out.println("byteRecord : " + byteRecord + " fieldBytes: " + fieldBytes);
			System.out.println(" invalid recordLength corrent it");
			byteRecord = fieldBytes;
		}
	}

	/**
	 * Writes the same layout read expects, so the buffer must hold at least the header length. A
	 * zero header length becomes 33, the size with no descriptors.
	 */
	public void write(WritableByteChannel ch, ByteBuffer buffer) throws ShpException, IOException {
		if (byteHeader == 0) byteHeader = 32 + 1;
		buffer.clear();

		buffer.put((byte) VALID_TYPE);
		buffer.put((byte) (year - 1900));
		buffer.put((byte) month);
		buffer.put((byte) day);

		buffer.putInt(numRecords);
		buffer.putShort((short) byteHeader);
		buffer.putShort((short) byteRecord);
		for (int i = 0; i < 20; i++) {
			buffer.put((byte) 0);
		}
		for (int i = 0; i < fields.size(); i++) {
			DBaseField tmp = fields.get(i);
			tmp.write(buffer);
		}
		buffer.put((byte) FIELD_TERMINATOR);

		// Flipping sets the limit to the bytes just written, so only the header goes to the
		// channel.
		buffer.flip();
		ch.write(buffer);
	}

	/**
	 * Formats the date as year/month/day with no zero padding.
	 */
	public String getLastUpdate() {
		return String.valueOf(year) + "/" + month + "/" + day;
	}

	public void updateDate() {
		Calendar cal = new GregorianCalendar();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DATE);
	}

	public int getNumRecords() {
		return numRecords;
	}

	public void setNumRecords(int newNumRecords) {
		numRecords = newNumRecords;
	}

	public int getHeaderLength() {
		return byteHeader;
	}

	public int getRecordLength() {
		return byteRecord;
	}

	public int getNumFields() {
		return fields.size();
	}

	public int getFieldLength(int index) {
		DBaseField field = fields.get(index);
		return field.getLength();
	}

	public int getFieldDecimalCount(int index) {
		DBaseField field = fields.get(index);
		return field.getDecimalCount();
	}

	public String getFieldName(int index) {
		DBaseField field = fields.get(index);
		return field.getName();
	}

	public char getFieldType(int index) {
		DBaseField field = fields.get(index);
		return field.getType();
	}

	public ArrayList<DBaseField> getFields() {
		return fields;
	}

	public DBaseField getField(int index) {
		return fields.get(index);
	}

	/**
	 * The copy gets its own list but shares the DBaseField objects. Each value the constructor
	 * derives, including the current date, is then overwritten with this header's values.
	 */
	@Override
	public DBaseHeader clone() {
		ArrayList<DBaseField> nFlds = new ArrayList<DBaseField>();
		for (DBaseField fld : fields) {
			nFlds.add(fld);
		}
		DBaseHeader header = new DBaseHeader(nFlds);
		header.type = type;
		header.year = year;
		header.month = month;
		header.day = day;
		header.numRecords = numRecords;
		header.byteHeader = byteHeader;
		header.byteRecord = byteRecord;
		return header;
	}


	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" ============ dbf header info ==============").append("\r\n");
		sb.append(" type:").append(type).append("\r\n");
		sb.append(" date:").append(getLastUpdate()).append("\r\n");
		sb.append(" records:").append(numRecords).append("\r\n");
		sb.append(" byteHeader:").append(byteHeader).append("\r\n");
		sb.append(" byterecord:").append(byteRecord).append("\r\n");
		sb.append(" fields:").append(fields.size()).append("\r\n");
		for (int i = 0; i < fields.size(); i++) {
			sb.append(fields.get(i).toString()).append("\r\n");
		}
		sb.append(" =======================================\r\n");
		return sb.toString();
	}

}
