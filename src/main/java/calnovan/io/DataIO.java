/*
 * Holds the protocol constants and state shared by row readers: a status byte, a compression flag,
 * a scale, and a 1-based field cursor that fields must follow in order.
 */
package calnovan.io;

public abstract class DataIO {

    public static final byte STATUS_OK = (byte) '2';
	public static final byte STATUS_ERROR = (byte) '3';

	public static final int END_OF_PACKET = -9999;
	public static final byte UNCOMPRESS = (byte) 20;
	public static final byte COMPRESS = (byte) 21;
	public static final int MIN_ZIP_BYTE_LEN = 500;

	protected static final int REC_HEADER_LENGTH = 5;

	protected byte status = STATUS_OK;
	protected byte zipType = UNCOMPRESS;
	protected int gmxScale = 10;
	/**
	 * indicate the index of cursor(start with 1) next field to setXXX(idx,Object
	 * obj)
	 */
	protected int offset = 1;

	public byte getZipType() {
		return this.zipType;
	}

	public int getGMXScale() {
		return this.gmxScale;
	}

	public String getZipTypeStr() {
		return (this.zipType == COMPRESS) ? "COMPRESS" : "UNCOMPRESS";
	}

	public void setZipType(byte type) {
		this.zipType = type;
	}

	public void setGMXScale(int scale) {
		this.gmxScale = scale;
	}

	/**
	 * The comparison ignores case. Any other string selects UNCOMPRESS.
	 */
	public void setZipType(String type) {
		if (type.equalsIgnoreCase("COMPRESS"))
			this.zipType = COMPRESS;
		else
			this.zipType = UNCOMPRESS;
	}

	/**
	 * Fields must be requested as 1, 2, 3 and so on after resetSequence. Asking for 3 while offset
	 * is 2 throws, and a failed check leaves offset unchanged.
	 */
	protected void checkSequence(int idx) throws Exception {
		if (this.offset != idx)
			throw new Exception("Invalid Offset Sequence .[1-n]");

		this.offset++;
	}

	protected void resetSequence() {
		this.offset = 1;
	}
}
