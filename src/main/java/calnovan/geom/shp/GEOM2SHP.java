/*
 * Converts geometries from calnovan.geom into shapefile shape objects. convert dispatches on the
 * geometry's type code to one builder per kind, and every builder copies coordinates through
 * doCoord, which rejects null or empty sequences. Lines and multi-lines become polylines with one
 * part per line; polygons are written as rings with the shell first, and multi-polygons are
 * flattened into a single polygon holding all rings of all members.
 */
package calnovan.geom.shp;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;

public class GEOM2SHP {

	public static ShpShape convert(XGeometry g) throws Exception {

		ShpShape shape = null;

		// Codes -1 and 7 are rejected; codes with no case fall to default and return null.
		switch (g.getType()) {
		case -1:
		case 7:
			throw new Exception(" XCollection Type is Not Support");
		case 1:
			shape = doPoint((XPoint) g);
			break;
		case 2:
			shape = doLineString((XLineString) g);
			break;
		case 3:
			shape = doPolygon((XPolygon) g);
			break;
		case 4:
			shape = doMultiPoint((XMultiPoint) g);
			break;
		case 5:
			shape = doMultiLineString((XMultiLineString) g);
			break;
		case 6:
			shape = doMultiPolygon((XMultiPolygon) g);
			break;
		default:
			break;
		}
		return shape;

	}

	public static ShpPoint doPoint(XPoint g) throws Exception {
		ShpPoint shape = new ShpPoint(new ShpCoord(g.x, g.y));
		return shape;
	}

	public static ShpMultiPoint doMultiPoint(XMultiPoint g) throws Exception {
		int points = g.getNumPoint();
		// Point coordinates are gathered into one sequence so they share the doCoord copy.
		CoordinateSeq seq = new CoordinateSeq(points);

		for (int i = 0; i < points; i++) {
			XPoint p = g.getPoint(i);
			seq.append(p.x, p.y);
		}

		ShpCoord[] pts = doCoord(seq);
		final ShpMultiPoint shape = new ShpMultiPoint(pts);
		pts = null;
		return shape;
	}

	public static ShpPolyLine doLineString(XLineString g) throws Exception {
		CoordinateSeq seq = g.getCoordinate();
		int points = seq.size();
		// A single line becomes a polyline with exactly one part.
		int numParts = 1;

		ShpCoord[][] pts = new ShpCoord[numParts][points];
		pts[0] = doCoord(seq);
		ShpPolyLine shape = new ShpPolyLine(pts);

		pts = null;
		return shape;

	}

	public static ShpPolyLine doMultiLineString(XMultiLineString g)
			throws Exception {

		CoordinateSeq[] seq = g.getCoordinate();
		int numParts = seq.length;
		ShpCoord[][] pts = new ShpCoord[numParts][];

		for (int i = 0; i < numParts; i++) {
			pts[i] = doCoord(seq[i]);
		}
		ShpPolyLine shape = new ShpPolyLine(pts);

		pts = null;
		return shape;
	}

	public static ShpPolygon doPolygon(XPolygon g) throws Exception {

		CoordinateSeq[] holes = g.getInterior();
		CoordinateSeq shell = g.getExterior();

		ShpCoord[][] pts = new ShpCoord[holes.length + 1][];

		// The shell is made clockwise and each hole counter-clockwise, reversing where needed,
		// matching the shapefile ring order for outer and inner rings.
		if (Utility.isCCW(shell)) {
			CoordinateSeq.reverse(shell);
		}
		pts[0] = doCoord(shell);

		for (int i = 0; i < holes.length; i++) {
			if (Utility.isCCW(holes[i]) == false) {
				CoordinateSeq.reverse(holes[i]);
			}
			pts[i + 1] = doCoord(holes[i]);
		}
		ShpPolygon shape = new ShpPolygon(pts);
		pts = null;
		return shape;
	}

	public static ShpPolygon doMultiPolygon(XMultiPolygon g) throws Exception {

		int geoms = g.getNumPolygon();
		ShpPolygon[] sPoly = new ShpPolygon[geoms];

		// First pass converts each member and totals its rings so the combined array is sized
		// exactly, e.g. members with 2 and 1 rings give 3 parts.
		int parts = 0;
		for (int i = 0; i < geoms; i++) {
			sPoly[i] = doPolygon(g.getPolygon(i));
			parts += sPoly[i].getNumParts();
		}

		ShpCoord[][] pts = new ShpCoord[parts][];
		int idx = 0;
		// Rings are copied in member order, each member's shell ahead of its holes.
		for (int i = 0; i < sPoly.length; i++) {
			final ShpCoord[][] cd = sPoly[i].getShpPoints();
			for (int j = 0; j < cd.length; j++) {
				pts[idx] = cd[j];
				idx++;
			}

		}

		ShpPolygon shape = new ShpPolygon(pts);
		sPoly = null;
		pts = null;
		return shape;
	}

	private static ShpCoord[] doCoord(CoordinateSeq seq) throws Exception {
		// Null or empty sequences throw rather than producing an empty part.
		if (seq == null || seq.isEmpty()) {
			throw new Exception("parameter CoordinateSeq is null..");
		}
		int size = seq.size();
		ShpCoord[] shp = new ShpCoord[size];

		for (int i = 0; i < size; i++) {
			shp[i] = new ShpCoord(seq.getX(i), seq.getY(i));
		}
		return shp;
	}
}
