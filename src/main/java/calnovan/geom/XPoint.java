/*
 * A single mutable point: x and y are public and are changed in place by set, move and moveVertex.
 * Hit-testing and vertex snapping use a plain distance check against the snap radius, the
 * line-snap and edit operations return null or false or do nothing, and the containment,
 * intersection and path methods throw UnsupportedOperationException.
 */
package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class XPoint extends XGeometry{
	public double x,y;
	
	public XPoint(double x,double y) 
	{
		this.x = x;
		this.y = y;
	}
	
	@Override
	public String asText() 
	{
		// Writes x and y separated by one space; toString wraps this as POINT(x y).
		return new StringBuilder(String.valueOf(this.x)).append(" ").append(this.y).toString();
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder(44);
		sb.append("POINT(");
		sb.append(asText()).append(")");
		return sb.toString();
	}
	
	//获得几何图形对象的类型
	public int getType()
	{
		return 1;
	}
	//判断对象是否为空
	public boolean isEmpty()
	{
		return false;
	}
 
	public double getX() 
	{
		return x;
	}

	public double getY() 
	{
		return y;
	}
	
	//计算在屏的x,y值
	public int getScrX()
	{
		// Needs ctrl set, since it is dereferenced directly; the cast truncates toward zero, so
		// 12.9 becomes 12 and -0.5 becomes 0, and the other screen and view getters do the same.
		return (int) (ctrl.toScreenX(this.x));
	}
	
	public int getViewX()
	{
		return (int) (ctrl.toViewX(this.x));
	}
	
	public int getViewY()
	{
		return (int) (ctrl.toViewY(this.y));
	}
	
	public int getScrY()
	{
		return (int) (ctrl.toScreenY(this.y)); 
	}
	
	public void set(double x, double y) 
	{
		this.x = x;
		this.y = y;

	}
	
	@Override
	public Envelope getEnvelope() 
	{
		// A zero-size envelope at the point itself.
		return new Envelope(x,y,x,y);
	}

	@Override
	public Coordinate getLabelLocate() 
	{
		return new Coordinate(x,y);
	}

	@Override
	public void addVertex(double dx, double dy, int geomIdx, int vertexIdx,int holeIdx, int holeVertexIdx)
	{

	}

	@Override
	public boolean canRemoveVertex(int geomIdx, int vertexIdx, int holeIdx,int holeVertexIdx) 
	{
		return false;
	}

	@Override
	public AnyVertex getLineSnap(double px, double py, double snap) {
		return null;
	}

	@Override
	public AnyVertex getVertexSnap(double px, double py, double snap) 
	{
		// Returns a vertex only when the point lies within snap of (px,py), as judged by selected.
		if(selected(px,py,snap)) 
		{
			return new AnyVertex(x,y,snap,0,0,-1,-1);
		}
		return null;
	}

	@Override
	public boolean isLineSnap(double x, double y, double snap) 
	{
		return false;
	}

	@Override
	public void moveVertex(double dx, double dy, int geomIdx, int vertexIdx,int holeIdx, int holeVertexIdx) 
	{
		// The vertex indices are ignored: moving the only vertex moves the whole point, exactly as
		// move does.
		x += dx;
		y += dy;
	}

	@Override
	public void move(double dx, double dy) 
	{
		x += dx;
		y += dy;
	}

	@Override
	public void remove(int geomIdx)
	{

	}

	@Override
	public void add(XGeometry geom) 
	{

	}

	@Override
	public void removeVertex(int geomIdx, int vertexIdx, int holeIdx,int holeVertexIdx)
	{

	}

	@Override
	public boolean selected(double px, double py, double snap) 
	{
		// Inclusive Euclidean test: point (3,4) against (0,0) has distance 5, so snap 5 selects it
		// and snap 4.9 does not.
		double dx = x - px, dy = y - py;
		if(snap >= Math.sqrt(dx*dx+dy*dy)) return true;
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
		return new Rectangle();
	}

	@Override
	public Rectangle2D getBounds2D() {
		return getBounds();
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness) 
	{
		throw new UnsupportedOperationException("Unsupported Method");
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at) 
	{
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
