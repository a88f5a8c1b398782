/*
 * Groups any XGeometry members in one array and answers editing, snapping and text requests by
 * delegating to them. Whole-shape calls (move, selected, isLineSnap) visit every member in array
 * order, while vertex edits go only to the member named by geomIdx. Snap results from a member are
 * re-stamped with that member's position in the array, so an AnyVertex returned here can be handed
 * back to the vertex methods of this collection. remove and add swap in a resized copy of the
 * array, so indices taken from earlier snaps shift after a removal.
 */
package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public class XCollection extends XGeometry {

  /**
   * Members in insertion order; a member's position here is the geomIdx that the vertex methods
   * and snap results use. Never null after construction, since the constructor turns null into an
   * empty array.
   */
  protected XGeometry geometries[]=null;


  public XCollection(XGeometry geometries[]) {
    if (geometries==null) geometries = new XGeometry[0];
    this.geometries = geometries;
  }


  public XGeometry getGeometryN(int n) {
    XGeometry geom = geometries[n];
    // Hands the collection's ScaleCtrl to the member before returning it, so it converts
    // coordinates with the same scale; this changes the stored member itself, not a copy.
    geom.setScaleCtrl(ctrl);
    return geom;
  }

  
  public int getNumGeometry() {
    return geometries.length;
  }

  @Override
  public String asText() {
    return "";
  }

  @Override
  public Envelope getEnvelope() {
    // Starts from the first member's envelope and grows it by each later one, so the collection
    // must hold at least one member.
    Envelope env = geometries[0].getEnvelope();
    for (int x=1;x<geometries.length;x++) env.expandToInclude(geometries[x].getEnvelope());
    return env;
  }

  @Override
  public Coordinate getLabelLocate() {
    throw new java.lang.UnsupportedOperationException("Unsupported Method");
  }

  @Override
  public int getType() {
    return 7;
  }

  @Override
  public boolean isEmpty() {
    if (geometries==null || geometries.length==0) return true;
    else return false;
  }

  @Override
  public String toString() {
    //"GEOMETRYCOLLECTION(" WKT
    StringBuilder sb = new StringBuilder(8192);
    
    sb.append("GEOMETRYCOLLECTION(");
    // The first member is written without a leading comma and every later one after a comma; like
    // getEnvelope, this expects at least one member.
    sb.append(geometries[0].toString());
    for (int i=1;i<geometries.length;i++) sb.append(",").append(geometries[i].toString());
    sb.append(")");
    return sb.toString();
  }


  @Override
  public void addVertex(double dx, double dy, int geomIdx, int vertexIdx,
      int holeIdx, int holeVertexIdx) {
    // The same geomIdx that picked the member is passed on to it; an XLineString member ignores it
    // and uses only vertexIdx.
    geometries[geomIdx].addVertex(dx, dy, geomIdx, vertexIdx, holeIdx, holeVertexIdx);
  }

  @Override
  public boolean canRemoveVertex(int geomIdx, int vertexIdx, int holeIdx,
      int holeVertexIdx) {
    return geometries[geomIdx].canRemoveVertex(geomIdx, vertexIdx, holeIdx, holeVertexIdx);
  }

  @Override
  public AnyVertex getLineSnap(double px, double py, double snap) {
    int size = geometries.length;
    AnyVertex av ;
    for (int x=0;x<size;x++) {
      av = geometries[x].getLineSnap(px, py, snap);
      if (av != null) {
        // Returns the first member in array order that snaps and replaces its geometry index with
        // this collection's position x, keeping the vertex and hole indices. Example: a hit on
        // vertex 4 of the XLineString at x=2 comes back as (2, 4, -1, -1).
        av.setIndex(x, av.getGeomVertexIndex(), av.getHoleIndex(), av.getHoleVertexIndex());
        return av;
      }
    }
    return null;
  }

  @Override
  public AnyVertex getVertexSnap(double px, double py, double snap) {
    int size = geometries.length;
    AnyVertex av ;
    for (int x=0;x<size;x++) {
      av = geometries[x].getVertexSnap(px, py, snap);
      if (av != null) {
        av.setIndex(x, av.getGeomVertexIndex(), av.getHoleIndex(), av.getHoleVertexIndex());
        return av;
      }
    }
    return null;
  }

  @Override
  public boolean isLineSnap(double px, double py, double snap) {
    int size = geometries.length;
    for (int x=0;x<size;x++) {
      if (geometries[x].isLineSnap(px, py, snap)) return true;
    }
    return false;
  }

  @Override
  public void move(double dx, double dy) {
    int size = geometries.length;
    for (int x=0;x<size;x++) geometries[x].move(dx, dy);
  }

  @Override
  public void moveVertex(double dx, double dy, int geomIdx, int vertexIdx,
      int holeIdx, int holeVertexIdx) {
    geometries[geomIdx].moveVertex(dx, dy, geomIdx, vertexIdx, holeIdx, holeVertexIdx);
  }

  @Override
  public void remove(int geomIdx) {
    int num = 0;
    int size = geometries.length;
    // An index outside 0..size-1 leaves the array unchanged.
    if (geomIdx < 0 || geomIdx > size-1) return ;
    int easySize = size-1;
    XGeometry after[] = new XGeometry[easySize];
    // Copies every member except geomIdx in order, so later members move down by one: removing 1
    // from [a, b, c, d] gives [a, c, d].
    for (int x=0;x<size;x++) {
      if (x != geomIdx) after[num++] = geometries[x];
    }
    geometries = after;
  }

  @Override
  public void add(XGeometry geom) {
    // Grows the array by one and puts the new member last, so existing indices keep their meaning.
    geometries = Arrays.copyOf(geometries, (geometries.length+1));
    geometries[geometries.length-1] = geom;
  }

  @Override
  public void removeVertex(int geomIdx, int vertexIdx, int holeIdx,
      int holeVertexIdx) {
    geometries[geomIdx].removeVertex(geomIdx, vertexIdx, holeIdx, holeVertexIdx);
  }

  @Override
  public boolean selected(double px, double py, double snap) {
    int size = geometries.length;
    for (int x=0;x<size;x++) {
      if (geometries[x].selected(px, py, snap)) return true;
    }
    return false;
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
    return null;
  }

  @Override
  public Rectangle2D getBounds2D() {
    return null;
  }

  @Override
  public PathIterator getPathIterator(AffineTransform at, double flatness) {
    throw new UnsupportedOperationException("Unsupported Method");
  }

  @Override
  public PathIterator getPathIterator(AffineTransform at) {
    throw new UnsupportedOperationException("Unsupported Method");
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
