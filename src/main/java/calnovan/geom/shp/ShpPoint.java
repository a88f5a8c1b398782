/*
 * A single-point shape (type 1) whose envelope is the point itself. Its record is the 4-byte type
 * followed by the x and y doubles, 20 bytes in all.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpPoint extends ShpShape {

    public ShpCoord coord = null;

    public ShpPoint(ShpCoord c) {
        coord = c;
        env = new ShpEnvelope(coord, coord);
        sType = 1;
    }

    public ShpPoint(ByteBuffer buf) {
        // Skips the 4-byte shape type before reading the coordinate.
        buf.position(buf.position() + 4);
        coord = new ShpCoord(buf);
        env = new ShpEnvelope(coord, coord);
        sType = 1;
    }

    public void write(ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(sType);
        coord.write(buf);
    }

    public double getX() {
        return coord.x;
    }

    public double getY() {
        return coord.y;
    }

    public int getNumPoints() {
        return 1;
    }

    public int[] getParts() {
        return null;
    }

    /**
     * Reports one part even though getParts returns null.
     */
    public int getNumParts() {
        return 1;
    }

    public int getSize() {
        return 4 + 16;
    }

    public String toString() {
        return new String("ShpPoint" + "(" + coord + ")");
    }
}
