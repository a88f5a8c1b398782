/*
 * A polygon shape (type 5), stored as an array of rings that each hold coordinates, plus parts,
 * the start index of each ring in the flat point sequence. The array constructor derives the
 * counts, offsets and box, while the explicit constructor takes its arguments as given. The
 * ByteBuffer constructor parses and checks a record body, and write emits the same layout.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpPolygon extends ShpShape {

    public int numParts = 0;
    public int numPoints = 0;
    /**
     * The start index of each ring in the flattened points: rings of 4 and 5 points give {0, 4}.
     */
    public int[] parts = null;
    public ShpCoord[][] points = null;

    public ShpPolygon(ShpCoord[][] pts) {
        sType = 5;
        env = new ShpEnvelope();
        points = pts;

        numParts = pts.length;
        parts = new int[pts.length];
        // At least one ring is needed, since an empty array throws ArrayIndexOutOfBoundsException
        // here.
        parts[0] = 0;
        for (int i = 0; i < points.length; i++) {
            ShpCoord cd[] = points[i];
            if (i > 0) {
                // Each start is the previous start plus the previous ring's length.
                parts[i] = parts[i - 1] + points[i - 1].length;
            }
            for (int j = 0; j < cd.length; j++) {
                env.expandToInclude(cd[j].x, cd[j].y);
                numPoints++;
            }
        }
    }

    public ShpPolygon(ShpEnvelope mbr, int numParts, int numPoints,
            int parts[], ShpCoord points[][]) {
        env = mbr;
        sType = 5;
        this.numParts = numParts;
        this.numPoints = numPoints;
        this.parts = parts;
        this.points = points;
    }

    public ShpPolygon(ByteBuffer buf) {
        buf.position(buf.position() + 4);
        env = new ShpEnvelope(new ShpCoord(buf), new ShpCoord(buf));
        sType = 5;
        buf.order(ByteOrder.LITTLE_ENDIAN);
        numParts = buf.getInt();
        numPoints = buf.getInt();
        // Rejects negative counts, or counts whose offsets and points would run past the buffer,
        // before any array is sized from them.
        if (numParts < 0 || numPoints < 0
                || (long) numParts * 4 + (long) numPoints * 16 > buf.remaining())
            throw new IllegalArgumentException("Invalid part or point count: "
                    + numParts + ", " + numPoints);
        parts = new int[numParts];
        for (int i = 0; i < numParts; i++) {
            parts[i] = buf.getInt();
            // Offsets must lie within 0..numPoints and never decrease, so each ring gets a length
            // of zero or more; an offset equal to numPoints gives an empty ring.
            if (parts[i] < 0 || parts[i] > numPoints
                    || (i > 0 && parts[i] < parts[i - 1]))
                throw new IllegalArgumentException("Invalid part offset: " + parts[i]);
        }
        points = new ShpCoord[numParts][];
        for (int i = 0; i < numParts; i++) {
        	int startOffset = parts[i];
        	int endOffset = -1;
            // The last ring runs to the final point, and each other ring stops just before the
            // next offset: numPoints 9 with parts {0, 4} gives rings of 4 and 5 points.
            if (i == numParts - 1)
                endOffset = numPoints - 1;
            else
                endOffset = parts[i + 1] - 1;
            points[i] = new ShpCoord[endOffset - startOffset + 1];
            for (int j = 0; j < (endOffset - startOffset + 1); j++) {
                points[i][j] = new ShpCoord(buf);
            }
        }
    }

    public void write(ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(sType);
        env.write(buf);
        buf.putInt(numParts);
        buf.putInt(numPoints);
        for (int i = 0; i < numParts; i++)
            buf.putInt(parts[i]);
        // Points are written from the arrays, so numPoints and parts must match them for the
        // record to be consistent.
        for (int i = 0; i < points.length; i++)
            for (int j = 0; j < points[i].length; j++) {
                points[i][j].write(buf);
            }
    }

    public ShpCoord[][] getShpPoints() {
        return points;
    }

    public int getNumPoints() {
        return numPoints;
    }

    public int[] getParts() {
        return parts;
    }

    public int getNumParts() {
        return numParts;
    }

    public int getSize() {
        // The 44 bytes cover the type, the box and both counts; 2 rings and 9 points give 44 + 8 +
        // 144 = 196.
        return 44 + numParts * 4 + numPoints * 16;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ShpPolygon(");

        for (int i = 0; i < points.length; i++) {
            sb.append("(");
            sb.append("(");
            // An empty ring gives an empty list.
            if (points[i].length > 0)
                sb.append(points[i][0]);
            sb.append(")");
            for (int j = 1; j < points[i].length; j++) {
                sb.append("(");
                sb.append(points[i][j]);
                sb.append(")");
            }
            sb.append(")");
        }
        sb.append(")");

        return sb.toString();
    }

}
