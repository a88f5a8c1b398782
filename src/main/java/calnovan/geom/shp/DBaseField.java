/*
 * Holds one dBASE field descriptor and converts it to and from its 32-byte form in a ByteBuffer.
 * The layout is 11 name bytes, a type byte, 4 skipped bytes, the length, the decimal count and 14
 * reserved bytes. read and write use the same layout, and equality and hashing compare names
 * without regard to case.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;

public class DBaseField {
	public static final int C_TYPE_MAX_LENGTH = 254;
	public static final int D_TYPE_MAX_LENGTH = 8;
	public static final int F_TYPE_MAX_LENGTH = 20;
	public static final int N_TYPE_MAX_LENGTH = 18;
	public static final int L_TYPE_MAX_LENGTH = 1;

	public static final char C_TYPE = 'C';
	public static final char D_TYPE = 'D';
	public static final char F_TYPE = 'F';

	public static final char N_TYPE = 'N';
	public static final char L_TYPE = 'L';

	private String name = "";
	private char type = 0;
	private int length = 0;
	private int decimalCount = 0;
	private byte[] reserved = new byte[14];

	public DBaseField() {
	}

	/**
	 * The type is stored upper-cased, so 'n' becomes 'N'; length and decimal count are stored as
	 * given.
	 */
	public DBaseField(String fieldName, char fieldType, int fieldLength, int decimalCount) throws ShpException {
		char fType = Character.toUpperCase(fieldType);
		name = fieldName;
		type = fType;
		length = fieldLength;
		this.decimalCount = decimalCount;
		for (int i = 0; i < reserved.length; i++) {
			reserved[i] = 0;
		}
	}

	/**
	 * Consumes exactly 32 bytes from the buffer's position. The name is trimmed and its dots
	 * become underscores before the run check below.
	 */
	public void read(ByteBuffer buffer) {
		byte[] tmp = new byte[11];
		buffer.get(tmp);
		name = new String(tmp).trim();
		name = name.replace('.', '_');

		// Keeps the leading run of digits, ASCII letters, Hangul syllables or compatibility jamo,
		// '_' and '-'. charIndex ends at the last index of that run, and at -1 the name is left
		// whole.
		int charIndex = -1;
		for (int i = 0; i < name.toCharArray().length; i++) {
			char c = name.charAt(i);
			if ((('0' <= c && c <= '9') || ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')) ||
					('\uAC00' <= c && c <= '\uD7A3') ||
					('\u3131' <= c && c <= '\u318e') ||
					(c == '_') || (c == '-')) {
				charIndex = i;
			} else {
				break;
			}
		}
		if (charIndex >= 0) {
			name = name.substring(0, charIndex + 1);
		}

		type = (char) buffer.get();
		buffer.position(buffer.position() + 4);
		// The length byte is read as unsigned: a stored 200 comes back as -56, and 256 - 56 gives
		// 200 again.
		int mByte = buffer.get();
		length = (mByte < 0) ? (256 + mByte) : mByte;

		decimalCount = buffer.get();
		buffer.position(buffer.position() + reserved.length);
		for (int i = 0; i < reserved.length; i++) {
			reserved[i] = 0;
		}
	}

	/**
	 * Pads the name's default-charset bytes with zeros to 11, or cuts them at 11, so each
	 * descriptor is 32 bytes. A length of 200 cast to byte writes -56, which read turns back into
	 * 200.
	 */
	public void write(ByteBuffer buffer) {
		int nameBytes = name.getBytes().length;
		if (nameBytes <= 0xB) {
			buffer.put(name.getBytes());
			for (int j = 0; j < 0xB - nameBytes; j++) {
				buffer.put((byte) 0);
			}
		} else {
			buffer.put(name.getBytes(), 0, 0xB);
		}
		buffer.put((byte) this.type);
		for (int i = 0; i < 4; i++) {
			buffer.put((byte) 0x00);
		}
		buffer.put((byte) this.length);
		buffer.put((byte) this.decimalCount);
		for (int i = 0; i < 14; i++) {
			buffer.put((byte) 0x00);
		}
	}

	public char getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public int getDecimalCount() {
		return decimalCount;
	}

	/**
	 * Uses caseInsensitiveHash so that names equal under equalsIgnoreCase also hash the same, as
	 * equals requires.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + decimalCount;
		result = prime * result + length;
		result = prime * result + ((name == null) ? 0 : caseInsensitiveHash(name));
		result = prime * result + type;
		return result;
	}

	/**
	 * Passing each char through upper then lower case follows the two comparisons equalsIgnoreCase
	 * makes, so "Name" and "NAME" give one hash.
	 */
	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DBaseField other = (DBaseField) obj;
		if (decimalCount != other.decimalCount)
			return false;
		if (length != other.length)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equalsIgnoreCase(other.name))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" Field[ name=").append(name);
		sb.append(" ,type=").append(type);
		sb.append(" ,length=").append(length);
		sb.append(" ,decimalCount=").append(decimalCount);
		sb.append(" ] ");
		return sb.toString();
	}
}
