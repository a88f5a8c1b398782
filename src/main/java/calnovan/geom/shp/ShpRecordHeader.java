package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * this class represents
 * 
 * <pre>
 *            Record Header
 * Byte Position   Field       Value       Type    Order
 * Byte 0         Record Number Record     Integer Big
 * Number 
 * Byte 4         Content       Length(in  Integer Big
 * Length         16-bit words)
 * </pre>
 * 
 */
public class ShpRecordHeader {

	public static int RECORD_LENGTH = 8;

	/**
	 * num is Record Number
	 */
	private long num;

	/**
	 * content length in bytes
	 */
	private long length;

	/**
	 * default constructor ..
	 */
	public ShpRecordHeader() {
		this.num = 0;
		this.length = 0;
	}

	/**
	 * custom constructor..
	 * 
	 * @param num
	 *            Record Number of Shp Record
	 * @param len
	 *            Content Length of Shp Record
	 */
	public ShpRecordHeader(long num, long len) {
		this.num = num;
		this.length = len;
	}

	/**
	 * constructor deserialize ByteBuffer to shpRecordHeader
	 * 
	 * @param buf
	 */
	public ShpRecordHeader(ByteBuffer buf) {
		// recorder header is big-endian
		buf.order(ByteOrder.BIG_ENDIAN);
		// read specific values from buf
		num = buf.getInt();
		length = buf.getInt() * 2;
	}

	/**
	 * length is in bytes. convert it to 16-bit words unit
	 * 
	 * @param buf
	 */
	public void write(ByteBuffer buf) {
		buf.order(ByteOrder.BIG_ENDIAN);
		buf.putInt((int) num);
		buf.putInt((int) (length / 2));
	}

	public long getNum() {
		return num;
	}

	/**
	 * 
	 * @return 8 bit of bytes length
	 */
	public long getLength() {
		return length;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" [ShpRec] num: " + num);
		sb.append(",ContentLength: " + length);
		return sb.toString();
	}
}
