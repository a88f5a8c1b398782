/*
 * Decodes WKB bytes from an ExByteBuffer into geometry objects. convert peeks at the byte order
 * and type code without moving the position, then hands off to the reader for that type. Each
 * reader consumes its own header, counts and coordinates, so the buffer is left just past the
 * geometry. Multi-part readers reuse the single-part ones, and a collection peeks at and
 * dispatches each member the same way convert does. Byte order is set again for every nested
 * geometry, because each part of a WKB geometry carries its own order byte.
 */
package calnovan.io;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;
import java.util.Arrays;

public class WKB2GEOM {

    private WKB2GEOM() {
    }

    /**
     * Order byte 0 means big-endian; any other value is taken as little-endian.
     */
    private static void setOrder(byte order, ExByteBuffer in) {
        if (order == 0x00) {
            in.order(ByteOrder.BIG_ENDIAN);
        } else {
            in.order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    public static XGeometry convert(ExByteBuffer in) throws Exception {
        // Absolute reads leave the position at the header, so the chosen reader can read the
        // header again.
        byte order = in.get(in.position());
        setOrder(order, in);
        // The order must be set before this read so the type code is decoded correctly. Codes 1 to
        // 7 are the WKB Point through GeometryCollection; any other value throws.
        int type = in.getInt(in.position() + 1);
        switch (type) {
            case 1:
                return doPoint(in);
            case 2:
                return doLineString(in);
            case 3:
                return doPolygon(in);
            case 4:
                return doMultiPoint(in);
            case 5:
                return doMultiLineString(in);
            case 6:
                return doMultiPolygon(in);
            case 7:
                return doCollection(in);
            default:
                throw new Exception(" Invalid WKB Type.");
        }
    }

    private static XPoint doPoint(ExByteBuffer in) throws Exception {
        byte order = in.get();
        setOrder(order, in);
        // The type code has already been checked by the caller, so it is read only to skip it.
        in.getInt();
        return new XPoint(in.getDouble(), in.getDouble());
    }

    /**
     * Reads one point of a multipoint into seq; each such point has its own order byte and type
     * header.
     */
    private static void asPoint(ExByteBuffer in, CoordinateSeq seq) throws Exception {
        //1+4+8+8=21
        byte order = in.get();
        setOrder(order, in);
        in.getInt();
        seq.append(in.getDouble(), in.getDouble());
    }

    private static XMultiPoint doMultiPoint(ExByteBuffer in) throws Exception {
        byte order = in.get();
        setOrder(order, in);
        in.getInt();
        int numPoints = in.getInt();
        // The count fixes how many 21-byte point records are read next.
        CoordinateSeq seq = new CoordinateSeq(numPoints);
        for (int i = 0; i < numPoints; i++) {
            asPoint(in, seq);
        }
        return new XMultiPoint(seq);
    }

    /**
     * Reads a line's header and point count, then its coordinates. Multilines use it for each
     * part, so every part needs its own header.
     */
    private static CoordinateSeq asLine(ExByteBuffer in) throws Exception {
        byte order = in.get();
        setOrder(order, in);
        in.getInt();
        int numPoints = in.getInt();
        return doCoord(in, numPoints);
    }

    private static XLineString doLineString(ExByteBuffer in) throws Exception {
        return new XLineString(asLine(in));
    }

    private static XMultiLineString doMultiLineString(ExByteBuffer in) throws Exception {
        byte order = in.get();
        setOrder(order, in);
        in.getInt();
        int numLineStrings = in.getInt();
        CoordinateSeq[] seq = new CoordinateSeq[numLineStrings];
        for (int i = 0; i < numLineStrings; i++) {
            seq[i] = asLine(in);
        }
        return new XMultiLineString(seq);
    }

    /**
     * Returns the rings with the outer ring last. For three rings R0 (outer), R1 and R2, the
     * result is [R1, R2, R0]. No rings gives an empty array; one ring is returned as is.
     */
    private static CoordinateSeq[] asPolygon(ExByteBuffer in) throws Exception {
        byte order = in.get();
        setOrder(order, in);
        in.getInt();
        int numRings = in.getInt();
        if (numRings == 0) {
            return new CoordinateSeq[0];
        }
        if (numRings == 1) {
            return new CoordinateSeq[]{doRing(in)};
        }
        CoordinateSeq[] rings = new CoordinateSeq[numRings];
        //先读取outer_ring
        rings[rings.length - 1] = doRing(in);
        //再读取inner_ring
        for (int i = 0; i < numRings - 1; i++) {
            rings[i] = doRing(in);
        }
        return rings;
    }

    private static XPolygon doPolygon(ExByteBuffer in) throws Exception {
        return new XPolygon(asPolygon(in));
    }

    /**
     * Flattens every polygon's rings into one array. shells holds, for each polygon, the index of
     * its last ring, which is its outer ring.
     */
    private static XMultiPolygon doMultiPolygon(ExByteBuffer in) throws Exception {
        byte order = in.get();
        setOrder(order, in);
        in.getInt();
        int geomCount = in.getInt();
        CoordinateSeq[] rings = new CoordinateSeq[geomCount];//不知道几个 先创建随时扩展
        int[] shells = new int[geomCount];
        int ringIndex = 0;
        int shellIndex = 0;
        for (int i = 0; i < geomCount; i++) {
            CoordinateSeq[] seq = asPolygon(in);
            // Grows rings only by the shortfall. Worked example for two polygons with 3 and 1
            // rings: the array starts with 2 slots. The first polygon needs 3 - (2 - 0) = 1 more,
            // giving 3 slots with ringIndex 3 and shell 2. The second needs 1 - (3 - 3) = 1 more,
            // giving 4 slots with shell 3.
            int need = seq.length - (rings.length - ringIndex);
            if (need > 0) {
                rings = Arrays.copyOf(rings, rings.length + need);
            }
            System.arraycopy(seq, 0, rings, ringIndex, seq.length);
            ringIndex += seq.length;
            // A polygon with no rings adds nothing and repeats the previous shell index, or -1 if
            // it is the first.
            shells[shellIndex++] = ringIndex - 1;
        }
        return new XMultiPolygon(rings, shells);
    }

    private static XCollection doCollection(ExByteBuffer in) throws Exception {
        byte order = in.get();
        setOrder(order, in);
        in.getInt();
        int geomCount = in.getInt();
        XGeometry[] geoms = new XGeometry[geomCount];
        int type;
        for (int i = 0; i < geomCount; i++) {
            // Peeks at each member's order and type without advancing; the member's reader then
            // consumes its own header. Nested collections recurse.
            setOrder(in.get(in.position()), in); //1byte
            type = in.getInt(in.position() + 1);//4byte
            switch (type) {
                case 1:
                    geoms[i] = doPoint(in);
                    break;
                case 2:
                    geoms[i] = doLineString(in);
                    break;
                case 3:
                    geoms[i] = doPolygon(in);
                    break;
                case 4:
                    geoms[i] = doMultiPoint(in);
                    break;
                case 5:
                    geoms[i] = doMultiLineString(in);
                    break;
                case 6:
                    geoms[i] = doMultiPolygon(in);
                    break;
                case 7:
                    geoms[i] = doCollection(in);
                    break;
                default:
                    throw new Exception(" Invalid WKB Type.");
            }
        }
        return new XCollection(geoms);
    }

    /**
     * Rings inside a polygon have no order or type header, only a point count followed by x,y
     * doubles.
     */
    private static CoordinateSeq doRing(ExByteBuffer in) throws Exception {
        int numPoints = in.getInt();
        return doCoord(in, numPoints);
    }

    /**
     * Reads count x,y pairs of doubles in the buffer's current byte order.
     */
    private static CoordinateSeq doCoord(ExByteBuffer in, int count) throws Exception {
        CoordinateSeq coord = new CoordinateSeq(count);
        for (int i = 0; i < count; i++) {
            coord.append(in.getDouble(), in.getDouble());
        }
        return coord;
    }
}
