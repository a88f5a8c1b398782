/*
 * A multipoint shape (type 8) holding a bounding box and a point array. The array constructor
 * derives the box from the points, the explicit one takes box and count as given, and the
 * ByteBuffer constructor parses a record body. write emits the same layout: type, box, count, then
 * 16 bytes per point.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpMultiPoint extends ShpShape {

    public int numPoints = 0;
    public ShpCoord points[] = null;

    public ShpMultiPoint(ShpCoord cd[]) {
        sType = 8;
        numPoints = cd.length;
        points = cd;
        env = new ShpEnvelope();
        for (int j = 0; j < cd.length; j++)
            env.expandToInclude(cd[j].x, cd[j].y);
    }

    public ShpMultiPoint(ShpEnvelope env, int numPoints, ShpCoord points[]) {
        this.env = env;
        sType = 8;
        this.numPoints = numPoints;
        this.points = points;
    }

    public ShpMultiPoint(ByteBuffer buf) {
        // Skips the 4-byte shape type before reading the box.
        buf.position(buf.position() + 4);
        env = new ShpEnvelope(new ShpCoord(buf), new ShpCoord(buf));
        sType = 8;
        buf.order(ByteOrder.LITTLE_ENDIAN);
        numPoints = buf.getInt();
        // Rejects a negative count, or one whose 16-byte points would run past the buffer, before
        // any array is allocated.
        if (numPoints < 0 || (long) numPoints * 16 > buf.remaining())
            throw new IllegalArgumentException("Invalid number of points: " + numPoints);
        points = new ShpCoord[numPoints];
        for (int i = 0; i < numPoints; i++) {
            points[i] = new ShpCoord(buf);
        }
    }
    
	public void write(ByteBuffer buf) {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(8);
		env.write(buf);
		buf.putInt(numPoints);
		// The loop writes points.length entries, so numPoints must match the array for the stored
		// count to agree.
		for (int i = 0; i < points.length; i++){
			points[i].write(buf);
		}
	}

    public ShpCoord[] getPoints() {
    	return points;
    }

    /**
     * Returns all points as a single part.
     */
    public ShpCoord[][] getShpPoints() {
        ShpCoord[][] result = new ShpCoord[1][];
        result[0] = points;
        return result;
    }

    public int getNumPoints() {
        return numPoints;
    }

    public int[] getParts() {
        return null;
    }

    public int getNumParts() {
        return 0;
    }

    public int getSize() {
        // The size is 4 bytes of type, 32 of box, 4 of count and 16 per point, so three points
        // give 88 bytes.
        return 4 + 32 + 4 + points.length * 16;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ShpMultiPoint(");
        // An empty array gives an empty list.
        if (points.length > 0)
            sb.append(points[0]);
        for (int i = 1; i < points.length; i++) {
            sb.append(",");
            sb.append(points[i]);
        }
        sb.append(")");

        return sb.toString();
    }
}
