/*
 * Wraps one CoordinateSeq as an editable line string and passes vertex edits, snapping and drawing
 * through to it. Being a single line, it reports geometry index 0 and no hole indices in snap
 * results, ignores geomIdx in edits, and treats remove and add as no-ops. Drawing builds an
 * XPathIterator over the sequence with the current ScaleCtrl, optionally flattened.
 */
package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class XLineString extends XGeometry {

  /**
   * Held by reference, not copied: XMultiLineString wraps its own sequences this way, so edits
   * made here change that multi line string too.
   */
  private CoordinateSeq line = null;

  public XLineString(CoordinateSeq seq) {
    this.line = seq;
  }

  @Override
  public String asText() {
    return line.toString();
  }

  @Override
  public int getType() {
    return 2;
  }

  @Override
  public boolean isEmpty() {
    return line.isEmpty();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(8192);
    sb.append("LINESTRING");
    sb.append(asText());
    return sb.toString();
  }

  @Override
  public Envelope getEnvelope() {
    return line.getEnvelope();
  }


  @Override
  public Coordinate getLabelLocate() {
    // A one-vertex line has zero length, so its only vertex is used directly; otherwise
    // Utility.getAwayPoint is asked for the point at half of length() along the line.
    if (line.size() == 1) return new Coordinate(line.getX(0), line.getY(0));
    
    AnyVertex start = Utility.getAwayPoint(line, (length()/2));
    return new Coordinate(start.getX(),start.getY());
  }


  public CoordinateSeq getCoordinate() {
    return line;
  }


  public double length() {
    return Utility.length(line);
  }


  public int getLongest() {
    return Utility.getLongest(line);
  }


  @Override
  public void addVertex(double dx, double dy, int geomIdx, int vertexIdx,
      int holeIdx, int holeVertexIdx) {
    line.add(vertexIdx, dx, dy);
  }


  @Override
  public boolean canRemoveVertex(int geomIdx, int vertexIdx, int holeIdx,
                                 int holeVertexIdx) {
    // Allows a removal only while more than two vertices remain, so a line keeps at least two:
    // size 3 gives true, size 2 gives false.
    if (line.size() > 2) return true;
    else return false;
  }


  @Override
  public AnyVertex getLineSnap(double px, double py, double snap) {
    AnyVertex pt = line.getLineSnap(px, py, snap);
    // Geometry index 0 because this is the only line, and -1 for both hole indices since a line
    // has no rings.
    if(pt != null) pt.setIndex(0, pt.getGeomVertexIndex(), -1, -1);
    return pt;
  }


  @Override
  public AnyVertex getVertexSnap(double px, double py, double snap) {
    AnyVertex pt = line.getVertexSnap(px, py, snap);
    if(pt != null) pt.setIndex(0, pt.getGeomVertexIndex(), -1, -1);
    return pt;
  }


  @Override
  public boolean isLineSnap(double px, double py, double snap) {
    return selected(px, py, snap);
  }


  @Override
  public void moveVertex(double dx, double dy, int geomIdx, int vertexIdx,
                         int holeIdx, int holeVertexIdx) {
    line.move(dx,dy,vertexIdx);
  }


  @Override
  public void remove(int geomIdx) {
    return ;
  }


  @Override
  public void add(XGeometry geom) {
    return ;
  }


  @Override
  public void move(double dx, double dy) {
    line.move(dx, dy);
  }


  @Override
  public void removeVertex(int geomIdx, int vertexIdx, int holeIdx,
                           int holeVertexIdx) {
    line.remove(vertexIdx);
  }


  @Override
  public boolean selected(double px, double py, double snap) {
    return line.isLineSnap(px, py, snap);
  }


  @Override
  public PathIterator getPathIterator(AffineTransform at, double flatness) {
    // FlatteningPathIterator replaces any curve segments from the one-argument iterator with line
    // segments that stay within flatness.
    return new FlatteningPathIterator(getPathIterator(at), flatness);
  }


  @Override
  public PathIterator getPathIterator(AffineTransform at) {
    // Uses whatever ctrl was last given through setScaleCtrl, so that call should come before
    // drawing.
    return new XPathIterator(line, ctrl, at);
  }
  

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
  

  @Override
  public Rectangle getBounds() {
    // Returns a new empty rectangle; getBounds2D returns this same result.
    return new Rectangle() ;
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
