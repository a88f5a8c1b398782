/*
 * Converts shapefile shapes back into calnovan.geom geometries. convert dispatches on the
 * shapefile type code: points and multipoints map directly, polylines become multi-line strings
 * and polygons become multi-polygons. Polygon parts are closed when their last point differs from
 * the first; a single part is forced clockwise and used directly, while several parts are merged
 * into a java.awt.geom Area that Utility.toPolygon turns back into polygons.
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

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

public class SHP2GEOM {

	public static XGeometry convert(ShpShape shp) throws Exception {

		// shape type 0 is the null shape
		if (shp == null || shp.getShpType() == 0) {
			throw new Exception("Shp is Null or NullShape");
		}

		XGeometry geom = null;

		// Type codes other than 1, 3, 5 and 8 leave the result null.
		switch (shp.getShpType()) {
		case 1: // point
			geom = doPoint((ShpPoint) shp);
			break;
		case 3: // polyline
			geom = doMultiLineString((ShpPolyLine) shp);
			break;

		case 5: // polygon

			geom = doMultiPolygon((ShpPolygon) shp);
			break;
		case 8: // multipoint
			geom = doMultiPoint((ShpMultiPoint) shp);
			break;

		default:

			break;
		}

		return geom;
	}

	public static XPoint doPoint(ShpPoint shp) throws Exception {

		return new XPoint(shp.getX(), shp.getY());
	}

	public static XMultiPoint doMultiPoint(ShpMultiPoint shp) throws Exception {

		// Only the first part of the shape is read.
		CoordinateSeq seq = doCoord(shp.getShpPoints()[0]);

		return new XMultiPoint(seq);
	}

	public static XLineString doLineString(ShpPolyLine shp) throws Exception {

		// Fails unless the polyline has exactly one part; convert uses doMultiLineString instead
		// of this method.
		if (shp.getNumParts() != 1) {
			throw new Exception(
					"type missmatch..Input Shape is multipolyline type.");
		}

		return new XLineString(doCoord(shp.getShpPoints()[0]));
	}

	public static XMultiLineString doMultiLineString(ShpPolyLine shp)
			throws Exception {

		int parts = shp.getNumParts();

		CoordinateSeq[] lineString = new CoordinateSeq[parts];

		for (int i = 0; i < parts; i++) {
			lineString[i] = doCoord(shp.getShpPoints()[i]);
		}

		return new XMultiLineString(lineString);
	}

	public static XPolygon doPolygon(ShpPolygon shp) throws Exception {

		int parts = shp.getNumParts();
		if (parts == 1) {
			CoordinateSeq seq = doCoord(shp.getShpPoints()[0]);
			int size = seq.size();
			// Appends the first point when the ring is open, e.g. a square given as four corners
			// gains a fifth point equal to the first.
			if (seq.get(0).equals(seq.get(size - 1)) == false) {
				seq.append(seq.getX(0), seq.getY(0));
			}

			// A lone ring is treated as the shell and made clockwise.
			if (Utility.isCCW(seq)) {
				CoordinateSeq.reverse(seq);
			}
			return new XPolygon(seq);
		}

		GeneralPath path = new GeneralPath();

		// Each closed ring is appended as its own subpath, unconnected to the previous one, so the
		// Area receives separate rings.
		for (int i = 0; i < parts; i++) {
			CoordinateSeq seq = doCoord(shp.getShpPoints()[i]);

			int size = seq.size();
			if (seq.get(0).equals(seq.get(size - 1)) == false) {
				seq.append(seq.getX(0), seq.getY(0));
			}

			path.append(seq.toPath(), false);
		}
		XMultiPolygon multi = Utility.toPolygon(new Area(path));

		// More than one resulting polygon means the shape holds several polygons, which this
		// method cannot return.
		if (multi.getNumPolygon() > 1) {
			throw new Exception(
					"type missmatch..Input Shape is multipolygon type.");
		}

		return multi.getPolygon(0);
	}

	public static XMultiPolygon doMultiPolygon(ShpPolygon shp) throws Exception {

		int parts = shp.getNumParts();

		// A single ring skips the Area step entirely.
		if (parts == 1) {
			CoordinateSeq seq = doCoord(shp.getShpPoints()[0]);
			int size = seq.size();
			if (seq.get(0).equals(seq.get(size - 1)) == false) {
				seq.append(seq.getX(0), seq.getY(0));
			}
			if (Utility.isCCW(seq)) {
				CoordinateSeq.reverse(seq);
			}
			return new XMultiPolygon(new CoordinateSeq[] { seq }, new int[1]);
		}

		GeneralPath path = new GeneralPath();

		for (int i = 0; i < parts; i++) {
			CoordinateSeq seq = doCoord(shp.getShpPoints()[i]);

			int size = seq.size();
			if (seq.get(0).equals(seq.get(size - 1)) == false) {
				seq.append(seq.getX(0), seq.getY(0));
			}

			path.append(seq.toPath(), false);
		}

		// Closes the last subpath before the Area is built.
		path.closePath();

		return Utility.toPolygon(new Area(path));
	}

	/**
	 * Copies each coordinate into a new sequence sized to the array; only a null array is rejected
	 * here.
	 */
	private static CoordinateSeq doCoord(ShpCoord[] shp) throws Exception {
		if (isNull(shp)) {
			throw new Exception("parameter ShpCoord[] is null..");
		}
		int count = shp.length;
		CoordinateSeq coord = new CoordinateSeq(count);

		for (int i = 0; i < count; i++) {
			coord.append(shp[i].x, shp[i].y);
		}
		return coord;
	}

	private static boolean isNull(ShpCoord[] shp) {
		if (shp == null) {
			return true;
		}
		return false;
	}
}
