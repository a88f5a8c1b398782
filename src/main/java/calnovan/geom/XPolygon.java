/*
 * Stores a polygon as an array of coordinate rings and answers area, text, label placement,
 * hit-testing, snapping and vertex editing on it. With one ring, that ring is the shell. With
 * more, the last ring is the shell and each earlier ring is a hole, so hole k is rings[k] and
 * shellIndex equals numHole. Editing and snapping share one index convention: a vertexIdx of -1
 * selects a hole, addressed by holeIdx and holeVertexIdx. Point containment is answered by a
 * java.awt.geom.Area built from this shape's own path, with ctrl cleared while it is built.
 */
package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public class XPolygon extends XGeometry {
	private CoordinateSeq[] rings;

	private int numHole = 0;
	private int shellIndex = 0;

	public XPolygon(CoordinateSeq shell) {
		this(new CoordinateSeq[] { shell });
	}

	/**
	 * Keeps the given array itself, so later changes to that array reach this polygon; for
	 * example, 3 rings give numHole 2 and shellIndex 2.
	 */
	public XPolygon(CoordinateSeq[] rings) {
		super();
		this.rings = rings;
		if (rings.length > 1) {
			numHole = rings.length - 1;
			shellIndex = numHole;
		}
	}

	public int getNumHoles() {
		return numHole;
	}

	public CoordinateSeq getExterior() {
		return rings[shellIndex];
	}

	/**
	 * Returns a new array of the hole rings, rings[0] to rings[numHole-1], in stored order; the
	 * ring objects themselves are shared.
	 */
	public CoordinateSeq[] getInterior() {
		if (numHole == 0) {
			return new CoordinateSeq[0];
		}
		CoordinateSeq[] holes = new CoordinateSeq[numHole];
		System.arraycopy(rings, 0, holes, 0, numHole);
		return holes;
	}

	/**
	 * Returns the internal array in stored order, holes first and shell last.
	 */
	public CoordinateSeq[] getCoordinate() {
		return rings;
	}

	/**
	 * Taking absolute values makes the result independent of ring orientation: a 10 by 10 shell
	 * with one 2 by 2 hole gives 100 - 4 = 96.
	 */
	public double area() {
		double area = 0;
		area += Math.abs(Utility.signedArea(rings[shellIndex]));
		for (int i = 0; i < numHole; i++) {
			area -= Math.abs(Utility.signedArea(rings[i]));
		}
		return area;
	}

	/**
	 * Writes the shell first and then the holes, as in "(S,H0,H1)", which differs from the storage
	 * order where the shell is last.
	 */
	@Override
	public String asText() {
		StringBuilder sb = new StringBuilder(8192);
		sb.append("(").append(rings[shellIndex].toString());
		if (numHole > 0) {
			for (int i = 0; i < numHole; i++) {
				sb.append(",").append(rings[i].toString());
			}
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public boolean isEmpty() {
		return rings[shellIndex].isEmpty();
	}

	@Override
	public String toString() {
		return new StringBuilder(8192).append("POLYGON").append(asText()).toString();
	}

	@Override
	public Envelope getEnvelope() {
		return rings[shellIndex].getEnvelope();
	}

	/**
	 * Collects the x of each point where segment p1-p2 crosses an edge of any ring, then trims the
	 * array and sorts it ascending. Once the first five slots are used, the array grows one slot
	 * at a time. Each ring is walked as consecutive point pairs, so the closing edge counts only
	 * if the ring repeats its first point.
	 */
	private double[] getIntersectX(double p1x, double p1y, double p2x, double p2y, CoordinateSeq[] seq) {
		int dataSize = 0;
		double[] xData = new double[5];
		int numRing = seq.length;
		for (int n = 0; n < numRing; n++) {
			CoordinateSeq ring = seq[n];
			int size = ring.size();
			for (int i = 0; i < size - 1; i++) {
				Point2D.Double ip = Utility.intersect(p1x, p1y, p2x, p2y, ring.getX(i), ring.getY(i), ring.getX(i + 1), ring.getY(i + 1));
				if (ip != null) {
					int needIndex = dataSize;
					if (needIndex > (xData.length - 1)) {
						xData = Arrays.copyOf(xData, xData.length + 1);
					}
					xData[dataSize++] = ip.x;
				}
			}
		}
		// keep only the intersections actually found
		xData = Arrays.copyOf(xData, dataSize);
		Arrays.sort(xData);
		return xData;
	}

	/**
	 * Places a label on the horizontal line through the middle of the envelope. The sorted
	 * crossings split that line into spans, and the widest span whose midpoint lies inside the
	 * polygon wins. For crossings 0, 2, 5 and 9 the spans are 2, 3 and 4 wide; if midpoint 7 falls
	 * in a hole, x is 3.5. When no span qualifies, x stays 0.
	 */
	@Override
	public Coordinate getLabelLocate() {
		Envelope env = getEnvelope();
		double avgY = (env.miny + env.maxy) / 2;

		// getPathIterator hands ctrl to its iterator, so ctrl is cleared while the Area is built
		// from this shape and restored before returning.
		ScaleCtrl tmpCtrl = this.ctrl;
		this.ctrl = null;
		Area area = new Area(this);
		{
			double maxLength = 0;
			double annoX = 0;
			double[] xData = getIntersectX(env.minx, avgY, env.maxx, avgY, rings);
			for (int x = 0; x < xData.length - 1; x++) {
				double tmp = Point2D.distance(xData[x], avgY, xData[x + 1], avgY);
				if (tmp > maxLength) {
					double tmpX = (xData[x] + xData[x + 1]) / 2;
					if (area.contains(tmpX, avgY)) {
						annoX = tmpX;
						maxLength = tmp;
					}
				}
			}
			ctrl = tmpCtrl;
			return new Coordinate(annoX, avgY);
		}
	}

	/**
	 * A non-negative vertexIdx inserts into the shell; otherwise holeIdx picks the hole ring, and
	 * a polygon without holes is left unchanged.
	 */
	@Override
	public void addVertex(double dx, double dy, int geomIdx, int vertexIdx, int holeIdx, int holeVertexIdx) {
		if (vertexIdx >= 0) {
			rings[shellIndex].add(vertexIdx, dx, dy);
		} else {
			if (numHole == 0) {
			} else {
				rings[holeIdx].add(holeVertexIdx, dx, dy);
			}
		}
	}

	/**
	 * Allows removal only while the addressed ring has more than 4 points, so at least 4 remain
	 * afterwards.
	 */
	@Override
	public boolean canRemoveVertex(int geomIdx, int vertexIdx, int holeIdx, int holeVertexIdx) {
		if (vertexIdx >= 0) {
			if (rings[shellIndex].size() > 4) {
				return true;
			}
		} else {
			if (numHole == 0) {
			} else {
				if (rings[holeIdx].size() > 4) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tries the shell first, then each hole in order. A hit on a hole is re-indexed with vertexIdx
	 * -1 and the hole number, so addVertex, removeVertex and moveVertex address that hole.
	 */
	@Override
	public AnyVertex getLineSnap(double px, double py, double snap) {
		AnyVertex pt = rings[shellIndex].getLineSnap(px, py, snap);
		if (pt != null) {
			return pt;
		}
		if (numHole == 0) {
			return null;
		} else {
			for (int x = 0; x < numHole; x++) {
				pt = rings[x].getLineSnap(px, py, snap);
				if (pt != null) {
					pt.setIndex(0, -1, x, pt.getGeomVertexIndex());
					return pt;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same search order and hole re-indexing as getLineSnap, matching vertices instead of
	 * edges.
	 */
	@Override
	public AnyVertex getVertexSnap(double px, double py, double snap) {
		AnyVertex pt = rings[shellIndex].getVertexSnap(px, py, snap);
		if (pt != null) {
			return pt;
		}
		if (numHole == 0) {
			return null;
		} else {
			for (int x = 0; x < numHole; x++) {
				pt = rings[x].getVertexSnap(px, py, snap);
				if (pt != null) {
					pt.setIndex(0, -1, x, pt.getGeomVertexIndex());
					return pt;
				}
			}
		}
		return null;
	}

	@Override
	public boolean isLineSnap(double px, double py, double snap) {
		for (int i = 0; i < rings.length; i++) {
			if (rings[i].isLineSnap(px, py, snap)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The shell call always runs with vertexIdx; a hole is moved only when holeIdx names an
	 * existing hole.
	 */
	@Override
	public void moveVertex(double dx, double dy, int geomIdx, int vertexIdx, int holeIdx, int holeVertexIdx) {
		rings[shellIndex].moveAtRing(dx, dy, vertexIdx);
		if (numHole > 0) {
			if (holeIdx >= 0 && holeIdx < numHole) {
				rings[holeIdx].moveAtRing(dx, dy, holeVertexIdx);
			}
		}
	}

	@Override
	public void add(XGeometry geom) {
	}

	@Override
	public void remove(int geomIdx) {
	}

	@Override
	public void move(double dx, double dy) {
		for (int i = 0; i < rings.length; i++) {
			rings[i].move(dx, dy);
		}
	}

	@Override
	public void removeVertex(int geomIdx, int vertexIdx, int holeIdx, int holeVertexIdx) {
		if (vertexIdx >= 0) {
			rings[shellIndex].removeAtRing(vertexIdx);
		} else {
			if (numHole == 0) {
			} else {
				rings[holeIdx].removeAtRing(holeVertexIdx);
			}
		}
	}
	
	/**
	 * The envelope test rejects distant points before the costlier Area is built.
	 */
	@Override
	public boolean selected(double px, double py,double snap){
		if(!getEnvelope().contains(px, py)) return false;
		
		ScaleCtrl tmp = this.ctrl;
		this.ctrl = null;
		boolean b = new Area(this).contains(px, py);
		this.ctrl = tmp;
		return b;
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		return new FlatteningPathIterator(getPathIterator(at), flatness);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at) {
		return new XPathIterator(rings, ctrl, at);
	}

	/**
	 * Containment and intersection queries through the Shape interface throw; hit-testing goes
	 * through selected instead.
	 */
	@Override
	public boolean contains(double x, double y, double w, double h) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	@Override
	public boolean contains(double x, double y) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	@Override
	public boolean contains(Point2D p) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	@Override
	public boolean contains(Rectangle2D r) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/**
	 * Returns an empty rectangle at the origin, and getBounds2D returns the same empty result.
	 */
	@Override
	public Rectangle getBounds() {
		return new Rectangle();
	}

	@Override
	public Rectangle2D getBounds2D() {
		return getBounds();
	}

	@Override
	public boolean intersects(double x, double y, double w, double h) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	@Override
	public boolean intersects(Rectangle2D r) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

}
