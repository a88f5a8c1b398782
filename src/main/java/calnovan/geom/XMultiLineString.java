/*
 * Holds several CoordinateSeq lines in an array and applies editing, snapping and drawing to them,
 * using geomIdx to pick a line and vertexIdx for the vertex within it. Snaps scan the lines in
 * order and report the first hit with its line index and no hole indices. The label is placed on
 * the longest line, and drawing feeds the whole array to one XPathIterator with the current
 * ScaleCtrl. add and remove swap in a resized array, so line indices after a removed line drop by
 * one.
 */
package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public class XMultiLineString extends XGeometry {

  /**
   * Array position is the geomIdx used by the vertex methods and snap results; the sequences
   * themselves are shared with any XLineString handed out by getLineString or taken in by add.
   */
  private CoordinateSeq[] lines = null;


  public XMultiLineString(CoordinateSeq path[]) {
    this.lines = path;
  }


  @Override
  public String asText() {
    return "" ;
  }


  @Override
  public int getType() {
    return 5;
  }

  @Override
  public boolean isEmpty() {
    if (lines.length == 0) return true;
    else return false;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(8192);

    sb.append("MULTILINESTRING(");
    // Expects at least one line; each later line follows after a comma inside
    // MULTILINESTRING(...).
    sb.append(lines[0].toString());
    int size = lines.length;
    for (int i = 1; i < size; i++)
      sb.append(",").append(lines[i].toString());
    sb.append(")");
    return sb.toString();
  }


  @Override
  public Envelope getEnvelope() {
    // Grows the first line's envelope by each later one, so at least one line is needed.
    Envelope envelope = lines[0].getEnvelope();
    for (int i = 1; i < lines.length; i++) {
      envelope.expandToInclude(lines[i].getEnvelope());
    }
    return envelope;
  }


  @Override
  public Coordinate getLabelLocate() {
    return getLongest().getLabelLocate();
  }


  public int getNumLineString() {
    return lines.length;
  }

  public XLineString getLineString(int n) {
    // The wrapper shares the stored sequence, so vertex edits through it change this object; it
    // also gets this object's ScaleCtrl.
    XLineString line = new XLineString(lines[n]);
    line.setScaleCtrl(ctrl);
    return line;
  }


  public CoordinateSeq[] getCoordinate() {
    return lines;
  }


  public XLineString getLongest() {
    double length = 0.0;
    int size = lines.length;
    int idx  = 0;
    for (int x=0;x<size;x++) {
      double tmp = Utility.length(lines[x]);
      // Strict comparison keeps the earliest of equally long lines: lengths [3, 5, 5] pick index
      // 1, and if every line has zero length index 0 is used. The returned wrapper gets no
      // ScaleCtrl.
      if (tmp > length) {
        idx    = x;
        length = tmp;
      }
    }
    return new XLineString(lines[idx]);
  }
  
  /**
   * Removes the line string at the given index; an index out of range is ignored.
   */
  @Override
  public void remove(int geomIdx) {
    int num = 0;
    // Out-of-range indices are ignored; otherwise the other lines are copied in order into an
    // array one shorter.
    if (geomIdx < 0 || geomIdx > lines.length-1) return ;
    CoordinateSeq newPath[] = new CoordinateSeq[lines.length-1];
    for (int x=0;x<lines.length;x++) {
      if (x != geomIdx) {
        newPath[num++] = lines[x];
      }
    }
    lines = newPath;
  }

  @Override
  public void addVertex(double dx, double dy, int geomIdx, int vertexIdx,
      int holeIdx, int holeVertexIdx) {
    lines[geomIdx].add(vertexIdx, dx, dy);
  }

  @Override
  public boolean canRemoveVertex(int geomIdx, int vertexIdx, int holeIdx,
                                 int holeVertexIdx) {
    // Judged per line: the line at geomIdx must keep at least two vertices after a removal.
    if (lines[geomIdx].size() > 2) return true;
    else return false;
  }

  @Override
  public AnyVertex getLineSnap(double px, double py, double snap) {
    for (int x = 0; x < lines.length; x++) {
      AnyVertex pt = lines[x].getLineSnap(px, py, snap);
      if (pt != null) {
        pt.setIndex(x, pt.getGeomVertexIndex(), -1, -1);
        return pt;
      }
    }
    return null;
  }


  @Override
  public AnyVertex getVertexSnap(double px, double py, double snap) {
    for (int x = 0; x < lines.length; x++) {
      AnyVertex pt = lines[x].getVertexSnap(px, py, snap);
      if (pt != null) {
        pt.setIndex(x, pt.getGeomVertexIndex(), -1, -1);
        return pt;
      }
    }
    return null;
  }

  @Override
  public boolean isLineSnap(double px, double py, double snap) {
    for (int x = 0; x < lines.length; x++) {
      if (lines[x].isLineSnap(px, py, snap)) return true;
    }
    return false;
  }

  @Override
  public void move(double dx, double dy) {
    for (int x = 0; x < lines.length; x++) {
      lines[x].move(dx, dy);
    }
  }

  @Override
  public void add(XGeometry geom) {
    // Only an XLineString is taken, and its sequence is appended by reference; any other geometry
    // is ignored.
    if(geom instanceof XLineString) {
      XLineString p = (XLineString) geom;
      lines = Arrays.copyOf(lines, lines.length+1);
      lines[lines.length-1] = p.getCoordinate();
    }
  }

  @Override
  public void moveVertex(double dx, double dy, int geomIdx, int vertexIdx,
      int holeIdx, int holeVertexIdx) {
    lines[geomIdx].move(dx, dy, vertexIdx);
  }

  @Override
  public void removeVertex(int geomIdx, int vertexIdx, int holeIdx,
                           int holeVertexIdx) {
    lines[geomIdx].remove(vertexIdx);
  }

  @Override
  public boolean selected(double px, double py, double snap) {
    for (int x = 0; x < lines.length; x++) {
      if (lines[x].isLineSnap(px, py, snap)) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public PathIterator getPathIterator(AffineTransform at, double flatness) {
    // FlatteningPathIterator replaces any curve segments from the inner iterator with line
    // segments that stay within flatness.
    return new FlatteningPathIterator(getPathIterator(at), flatness);
  }


  @Override
  public PathIterator getPathIterator(AffineTransform at) {
    return new XPathIterator(lines, ctrl, at);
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
