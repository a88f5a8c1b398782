/*
 * One .shx entry: a record's offset and content length. Both are held in bytes and stored as two
 * big-endian counts of 16-bit words, 8 bytes in all.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpIndexRecord {

    public static int RECORD_LENGTH = 8;

    private long offset;
    private long length;
    
    public ShpIndexRecord() {
        offset = 0;
        length = 0;
    }

    public ShpIndexRecord(long off, long len) {
        offset = off;
        length = len;
    }

    public ShpIndexRecord(ByteBuffer buf) {
        buf.order(ByteOrder.BIG_ENDIAN);
        // Doubles each word count back to bytes, so a stored 50 becomes offset 100.
        offset = buf.getInt() * 2;
        length = buf.getInt() * 2;
    }

    public void write(ByteBuffer buf) {
        buf.order(ByteOrder.BIG_ENDIAN);
        // Each value is halved, so an offset of 100 bytes is written as 50 and an odd byte count
        // loses its last byte.
        buf.putInt((int) (offset / 2));
        buf.putInt((int) (length / 2));
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" [ShxRec] Offset: " + offset);
        sb.append(",ContentLength: " + length);
        return sb.toString();
    }
}
