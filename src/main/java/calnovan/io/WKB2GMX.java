/*
 * Transcodes WKB from one ExByteBuffer into the compact GMX binary form in another. convert peeks
 * at the byte order and type, then hands off to a writer for that type. Each writer reads its WKB
 * header and emits the type code as a single byte. Multi-part and collection writers emit a member
 * count, then write each member with its own type byte. Points are written as two floats. Lines
 * and rings go through doLinear, which scales coordinates to integers, writes the first point in
 * full and writes each later point as a delta passed to GMX.zip. Output uses whatever byte order
 * out already has; only in's order is ever set here.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;

public final class WKB2GMX {

    private WKB2GMX() {
    }

    /**
     * Reads WKB from in and writes GMX to out.
     */
    public static void convert(ExByteBuffer in, ExByteBuffer out) throws Exception {
        // A scale of 1000 keeps coordinates to thousandths, since scaled values are truncated to
        // integers.
        convert(in, out, 1000);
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

    public static void convert(ExByteBuffer in, ExByteBuffer out, int scale) throws Exception {
        // Absolute reads leave the position at the header, so the chosen writer can consume it.
        // Points ignore scale.
        byte order = in.get(in.position());
        setOrder(order, in);
        int type = in.getInt(in.position() + 1);
        switch (type) {
            case 1:
                doPoint(in, out);
                break;
            case 2:
                doLineString(in, out, scale);
                break;
            case 3:
                doPolygon(in, out, scale);
                break;
            case 4:
                doMultiPoint(in, out);
                break;
            case 5:
                doMultiLineString(in, out, scale);
                break;
            case 6:
                doMultiPolygon(in, out, scale);
                break;
            case 7:
                doCollection(in, out, scale);
                break;
            default:
                throw new Exception(" Invalid WKB Type.");
        }
    }

    /**
     * The cast keeps only the low byte of the type, which holds codes 1 to 7 unchanged.
     * Coordinates are narrowed from double to float and are not scaled.
     */
    private static void doPoint(ExByteBuffer in, ExByteBuffer out) throws Exception {
        //parse
        byte order = in.get();
        setOrder(order, in);
        int type = in.getInt();
        //写出包头
        out.put((byte) type);
        //写出内容
        out.putFloat((float) in.getDouble());
        out.putFloat((float) in.getDouble());
    }

    private static void doMultiPoint(ExByteBuffer in, ExByteBuffer out) throws Exception {
        //parse
        byte order = in.get();
        setOrder(order, in);
        int type = in.getInt();
        //写出包头
        out.put((byte) type);
        int num = in.getInt();
        out.putInt(num);//4bytes
        for (int i = 0; i < num; i++) {
            // Each point in a multipoint is written with its own type byte.
            doPoint(in, out);
        }
    }

    private static void doLineString(ExByteBuffer in, ExByteBuffer out, int scale) throws Exception {
        //parse
        byte order = in.get();
        setOrder(order, in);
        int type = in.getInt();
        //写出包头
        out.put((byte) type);
        //写出内容
        doLinear(in, out, scale);
    }

    private static void doMultiLineString(ExByteBuffer in, ExByteBuffer out, int scale) throws Exception {
        //parse
        byte order = in.get();
        setOrder(order, in);
        int type = in.getInt();
        //写出包头
        out.put((byte) type);
        //内容
        int num = in.getInt();
        out.putInt(num);//4bytes
        for (int i = 0; i < num; i++) {
            doLineString(in, out, scale);
        }
    }

    private static void doPolygon(ExByteBuffer in, ExByteBuffer out, int scale) throws Exception {
        //parse
        byte order = in.get();
        setOrder(order, in);
        int type = in.getInt();
        // numRings is read before anything is written, so the WKB header is fully consumed first.
        int numRings = in.getInt();
        //写出包头
        out.put((byte) type);
        //numRings,4bytes
        out.putInt(numRings);
        for (int i = 0; i < numRings; i++) {
            doLinear(in, out, scale);
        }
    }

    private static void doMultiPolygon(ExByteBuffer in, ExByteBuffer out, int scale) throws Exception {
        //parse
        byte order = in.get();
        setOrder(order, in);
        int type = in.getInt();
        int num = in.getInt();
        //写出包头
        out.put((byte) type);
        //4bytes
        out.putInt(num);
        for (int i = 0; i < num; i++) {
            doPolygon(in, out, scale);
        }
    }

    private static void doCollection(ExByteBuffer in, ExByteBuffer out, int scale) throws Exception {
        //parse
        byte order = in.get();
        setOrder(order, in);
        int type = in.getInt();
        int num = in.getInt();
        //写出包头
        out.put((byte) type);
        //4bytes
        out.putInt(num);

        int gType;
        for (int i = 0; i < num; i++) {
            // Peeks at each member's order and type; the member's writer then consumes the header
            // and writes its own type byte.
            setOrder(in.get(in.position()), in);
            gType = in.getInt(in.position() + 1);
            switch (gType) {
                case 1:
                    doPoint(in, out);
                    break;
                case 2:
                    doLineString(in, out, scale);
                    break;
                case 3:
                    doPolygon(in, out, scale);
                    break;
                case 4:
                    doMultiPoint(in, out);
                    break;
                case 5:
                    doMultiLineString(in, out, scale);
                    break;
                case 6:
                    doMultiPolygon(in, out, scale);
                    break;
                case 7:
                    doCollection(in, out, scale);
                    break;
                default:
                    throw new Exception(" Invalid WKB Type.");
            }
        }
    }

    /**
     * Each line or ring records its own scale, even though the same value is used throughout one
     * conversion. A line with no coordinates is just its count (0) and the scale.
     */
    private static void doLinear(ExByteBuffer in, ExByteBuffer out, int scale) throws Exception {
        //parse
        int numCoords = in.getInt();
        //写出GMX LineString格式
        out.putInt(numCoords);//4bytes
        out.putInt(scale);//4bytes
        if (numCoords == 0) {
            return;
        }

        //first point
        int startx = (int) (in.getDouble() * scale);
        int starty = (int) (in.getDouble() * scale);
        out.putInt(startx);
        out.putInt(starty);

        // remaining points as zipped deltas from the previous point
        int x, y;
        for (int i = 0; i < (numCoords - 1); i++) {
            x = (int) (in.getDouble() * scale);
            y = (int) (in.getDouble() * scale);
            // Deltas are previous minus current. With scale 1000, points (1.0, 2.0) then (1.5,
            // 2.0) give a start of (1000, 2000) and deltas (-500, 0), so a reader gets each point
            // by subtracting the delta from the one before.
            GMX.zip(startx - x, out);
            GMX.zip(starty - y, out);
            startx = x;
            starty = y;
        }
    }
}
