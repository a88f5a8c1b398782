/*
 * Keeps a set of points in one CoordinateSeq, where a point's position in the sequence serves as
 * its geometry index. Points can be added, moved and removed one by one, but no vertices are added
 * inside a point and no line snapping is offered, so selection relies on vertex snapping alone.
 * Drawing through getPathIterator is not supported; screen positions come from getScrX and getScrY
 * through the ScaleCtrl, which must be set first.
 */
package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class XMultiPoint extends XGeometry {

  private CoordinateSeq points = null;

  public XMultiPoint(CoordinateSeq points) {
    this.points = points;
  }

  public int getNumPoint() {
    return points.size();
  }

  public XPoint getPoint(int n) {
    // Builds a new XPoint from the stored coordinate values, so moving the returned point leaves
    // this sequence unchanged.
    XPoint p = new XPoint(points.getX(n), points.getY(n));
    p.setScaleCtrl(ctrl);
    return p;
  }

  public int getScrX(int i) {
    // The cast truncates toward zero, so a screen x of 12.9 becomes 12.
    return (int)ctrl.toScreenX(points.getX(i));
  }

  public int getScrY(int i) {
    return (int)ctrl.toScreenY(points.getY(i));
  }
  
  @Override
  public int getType() {
    return 4;
  }


  @Override
  public String asText() {
    return "";
  }

  @Override
  public boolean isEmpty() {
    return points.isEmpty();
  }

  @Override
  public String toString() {
    //"MULTIPOINT(0 0,20 20,60 60)" WKT
    StringBuilder sb = new StringBuilder(1024);
    sb.append("MULTIPOINT");
    sb.append(points.toString());
    return sb.toString();
  }


  @Override
  public Envelope getEnvelope() {
    return points.getEnvelope();
  }


  @Override
  public Coordinate getLabelLocate() {
    // The label sits on the first point, so at least one point is needed.
    return new Coordinate(points.getX(0),points.getY(0));
  }


  public CoordinateSeq getCoordinate() {
    return points;
  }

  @Override
  public void add(XGeometry geom) {
    if(geom instanceof XPoint) {
      XPoint p = (XPoint) geom;
      // Only an XPoint is accepted and its coordinates go to the end of the sequence; other
      // geometries are ignored.
      points.append(p.x, p.y);
    }
  }

  @Override
  public void remove(int geomIdx) {
    points.remove(geomIdx);
  }

  @Override
  public void addVertex(double dx, double dy, int geomIdx, int vertexIdx,
      int holeIdx, int holeVertexIdx) {
    
  }

  @Override
  public boolean canRemoveVertex(int geomIdx, int vertexIdx, int holeIdx,
                                 int holeVertexIdx) {
    // Always false, since a point has no inner vertices; whole points are dropped through remove
    // or removeVertex, which both take geomIdx as the point index.
    return false;
  }

  @Override
  public AnyVertex getLineSnap(double px, double py, double snap) {
    return null;
  }

  @Override
  public AnyVertex getVertexSnap(double px, double py, double snap) {
    AnyVertex pt = points.getVertexSnap(px, py, snap);
    // The sequence's vertex index becomes the geometry index and the vertex index is set to 0, so
    // a hit on point 3 reads (3, 0, -1, -1) and can be passed straight to moveVertex or
    // removeVertex.
    if(pt != null) pt.setIndex( pt.getGeomVertexIndex(), 0, -1, -1);
    return pt;
  }

  @Override
  public boolean isLineSnap(double px, double py, double snap) {
    return false;
  }

  @Override
  public void moveVertex(double dx, double dy, int geomIdx, int vertexIdx,
      int holeIdx, int holeVertexIdx) {
    // geomIdx selects the point here; vertexIdx and the hole indices are unused.
    points.move(dx, dy, geomIdx);
  }

  @Override
  public void move(double dx, double dy) {
    points.move(dx, dy);
  }

  @Override
  public void removeVertex(int geomIdx, int vertexIdx, int holeIdx,
                           int holeVertexIdx) {
    points.remove(geomIdx);
  }

  @Override
  public boolean selected(double px, double py, double snap) {
    if(points.getVertexSnap(px, py, snap) != null) {
      return true;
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
    return new Rectangle() ;
  }

  @Override
  public Rectangle2D getBounds2D() {
    return getBounds();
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
