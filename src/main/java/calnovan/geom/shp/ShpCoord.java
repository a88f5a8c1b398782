/*
 * An x,y pair that reads and writes itself as two little-endian doubles, 16 bytes, the unit the
 * shapes use for their points.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A Point.
 */
public class ShpCoord{

    /**
     * X Ordinate.  
     */
    public double x;

    /**
     * Y Ordinate.
     */
    public double y;

    public ShpCoord(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public ShpCoord(ByteBuffer buf) {
        // This sets the buffer's byte order as a side effect, and later reads on the same buffer
        // keep it.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        x = buf.getDouble();
        y = buf.getDouble();
    }

    public void write(ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putDouble(x);
        buf.putDouble(y);
    }

    public boolean equals(ShpCoord other) {
        // The comparison is exact: NaN never matches, and 0.0 equals -0.0.
        if (!(x == other.x))
            return false;
        if (!(y == other.y))
            return false;
        return true;
    }

    public String toString() {
        return x+" "+y;
    }
}
