/*
 * Keeps several polygons in one flat ring array with an array of per-polygon end indices, and
 * rebuilds an XPolygon from a slice of the rings whenever one polygon is needed. Area, label
 * placement, vertex edits and snapping go through getPolygon, while move, isLineSnap and drawing
 * walk the flat ring array directly. Drawing and hit-testing both go through XPathIterator, so the
 * current ctrl decides whether paths come out in screen or raw coordinates.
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

public class XMultiPolygon extends XGeometry{
	//	多面图：rings 保存所有面的环，outer 保存每个面最后一个环在 rings 中的索引
	private CoordinateSeq rings[];
	/**
	 * Polygon i owns the contiguous rings outer[i-1]+1 through outer[i], starting from 0 for the
	 * first, so remove and add must update rings and outer together.
	 */
	private int[] outer;//面的环索引范围
	
	public XMultiPolygon(CoordinateSeq rings[],int[] outer) 
	{
		this.rings = rings;
		// A null outer becomes {0}, one polygon made of rings[0] alone, so getNumPolygon returns 1
		// however many rings there are.
		this.outer = outer==null? new int[1]:outer;
	}
	
	public int getNumPolygon()
	{
		return this.outer.length;
	}
	
	//获取第几个面
	public XPolygon getPolygon(int n)
	{
		// Example: outer {2,4} and n 1 give sIndex 3 and eIndex 4, a two-ring polygon; an n
		// outside 0..outer.length-1 throws ArrayIndexOutOfBoundsException.
		int sIndex = 0;
		int eIndex = this.outer[n];
		if(n>0)
		{
			sIndex = this.outer[n-1]+1;
		}
		int size = eIndex - sIndex + 1;
		CoordinateSeq[] seq = new CoordinateSeq[size];
		 int idx = 0;
		 for(int x=sIndex;x<=eIndex;x++)
		 {
			 seq[idx++] = this.rings[x];
		 }
		 XPolygon poly = new XPolygon(seq);
		 poly.setScaleCtrl(this.ctrl);
		 return poly;
		
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public String asText() {
		return "";
	}
	
	public Envelope getEnvelope() 
	{
		Envelope env = new Envelope();
		for(int i=0;i<this.outer.length;i++)
		{
			// Only the last ring of each polygon is merged; with no polygons the default Envelope
			// is returned.
			env.expandToInclude(this.rings[outer[i]].getEnvelope());
		}
		return env;
	}

	@Override
	public Coordinate getLabelLocate() {
		return getWidest().getLabelLocate();
	}

	@Override
	public boolean isEmpty() {
		if(this.rings.length==0) return true;
		return false;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder(8*1024);
		sb.append("MULTIPOLYGON(");
		// oldOuter is the first ring of the current polygon; each group is written last ring
		// first, so outer {2,4} gives MULTIPOLYGON((r2,r0,r1),(r4,r3)).
		int oldOuter = 0;
		for(int o=0;o<this.outer.length;o++)
		{
			if(o>0) sb.append(",");
			int shellIndex = this.outer[o];
			sb.append("(").append(this.rings[shellIndex].toString());
			for(int x=oldOuter;x<shellIndex;x++)
			{
				sb.append(",").append(this.rings[x].toString());
			}
			sb.append(")");
			oldOuter = shellIndex+1;
		}
		sb.append(")");
		return sb.toString();
	}
	
	public CoordinateSeq[] getCoordinate()
	{
		return this.rings;
	}
	
	public double area()
	{
		int num = getNumPolygon();
		double area=0;
		for(int i=0;i<num;i++)
		{
			area += getPolygon(i).area();
		}
		return area;
	}
	
	public XPolygon getWidest() 
	{
		int num = getNumPolygon();
		if(num == 1) return this.getPolygon(0);
		// Only a strictly larger area replaces the best, so ties keep the earlier polygon, and if
		// no area exceeds zero, or there are no polygons, null is returned.
		double maxArea = 0;
		XPolygon maxPoly = null;
		for(int x=0;x<num;x++)
		{
			XPolygon p = this.getPolygon(x);
			if(p.area()>maxArea)
			{
				maxArea = p.area();
				maxPoly = p;
			}
		}
		return maxPoly;
	}
	
	@Override
	public void addVertex(double dx, double dy, int geomIdx, int vertexIdx,
			int holeIdx, int holeVertexIdx) {
		int num = getNumPolygon();
		if(geomIdx<0 || geomIdx>num-1) return;
		// The extracted XPolygon holds only this polygon, so it is addressed as geometry 0;
		// out-of-range geomIdx values are ignored.
		getPolygon(geomIdx).addVertex(dx, dy, 0, vertexIdx, holeIdx, holeVertexIdx);
		
	}

	@Override
	public boolean canRemoveVertex(int geomIdx, int vertexIdx, int holeIdx,
			int holeVertexIdx) {
		int num = getNumPolygon();
		if(geomIdx<0 || geomIdx>num-1) return false;
		return getPolygon(geomIdx).canRemoveVertex(geomIdx, vertexIdx, holeIdx, holeVertexIdx);
	}

	@Override
	public AnyVertex getLineSnap(double px, double py, double snap) {
		int num = getNumPolygon();
		for(int x=0;x<num;x++)
		{
			// The first polygon in index order that finds a snap wins, and setIndex puts its
			// position x in place of the geometry index, keeping the vertex and hole indices.
			AnyVertex av = getPolygon(x).getLineSnap(px, py, snap);
			if(av!=null)
			{
				av.setIndex(x, av.getGeomVertexIndex(), av.getHoleIndex(), av.getHoleVertexIndex());
				return av;
			}
		}
		return null;
	}

	@Override
	public AnyVertex getVertexSnap(double px, double py, double snap) {
		int num = getNumPolygon();
		for(int x=0;x<num;x++)
		{
			AnyVertex av = getPolygon(x).getVertexSnap(px, py, snap);
			if(av!=null)
			{
				av.setIndex(x, av.getGeomVertexIndex(), av.getHoleIndex(), av.getHoleVertexIndex());
				return av;
			}
		}
		return null;
	}

	@Override
	public boolean isLineSnap(double px, double py, double snap) {
		for(int i=0;i<this.rings.length;i++)
		{
			if(this.rings[i].isLineSnap(px, py, snap)) return true;
		}
		return false;
	}

	@Override
	public void move(double dx, double dy) {
		 for(int i=0;i<this.rings.length;i++)
		 {
			 this.rings[i].move(dx, dy);
		 }
	}

	@Override
	public void moveVertex(double dx, double dy, int geomIdx, int vertexIdx,int holeIdx, int holeVertexIdx) {
		int num = getNumPolygon();
		if(geomIdx<0 || geomIdx>num-1) return;
		getPolygon(geomIdx).moveVertex(dx, dy, 0, vertexIdx, holeIdx, holeVertexIdx);
	}

	@Override
	public void remove(int geomIdx) {
		int num = getNumPolygon();
		if(geomIdx<0 || geomIdx>num-1) return;
		int sIndex = 0;
		// Example: outer {2,4,7} with geomIdx 1 drops rings 3 and 4 (size 2) and leaves outer
		// {2,5}, because later end indices shift down by size.
		int eIndex = this.outer[geomIdx];
		if(geomIdx>0)
		{
			sIndex = this.outer[geomIdx-1]+1;//当前删除面的起始环索引值
		}
		int size = eIndex - sIndex + 1;//当前删除的面的环数
		CoordinateSeq[] newRings = new CoordinateSeq[this.rings.length-size];
		 int idx = 0;
		 for(int x=0;x<this.rings.length;x++)
		 {
			 if(x<sIndex || x>eIndex)
			 {
				 newRings[idx++] = this.rings[x];
			 }
		 }
		 int[] newOuter = new int[this.outer.length-1];
		 idx = 0;
		 for(int x=0;x<this.outer.length;x++)
		 {
			 if(x!=geomIdx)
			 {
				 newOuter[idx++] = x>geomIdx? this.outer[x]-size : this.outer[x];
			 }
		 }
		 this.rings = newRings;
		 this.outer = newOuter;
	}

	@Override
	public void add(XGeometry geom) {
		// Other geometry types are ignored.
		if(geom instanceof XPolygon)
		{
			XPolygon p = (XPolygon)geom;
			CoordinateSeq seq[] = p.getCoordinate();
			// New rings go after the existing ones: with 5 rings, a 2-ring polygon lands at 5 and
			// 6 and outer gains 6.
			int sIdx = this.rings.length;
			this.rings = Arrays.copyOf(this.rings, this.rings.length+seq.length);
			System.arraycopy(seq, 0, this.rings, sIdx, seq.length);
			this.outer = Arrays.copyOf(this.outer, this.outer.length+1);
			this.outer[this.outer.length-1] = sIdx+seq.length-1;
		}
		
	}

	@Override
	public void removeVertex(int geomIdx, int vertexIdx, int holeIdx,int holeVertexIdx) {
		int num = getNumPolygon();
		if(geomIdx<0 || geomIdx>num-1) return;
		getPolygon(geomIdx).removeVertex(0,vertexIdx, holeIdx, holeVertexIdx);
	}

	@Override
	public boolean selected(double px, double py, double snap) {
		if(getEnvelope().contains(px, py)==false) return false;
		// ctrl is cleared while the Area is built so XPathIterator yields raw coordinates
		// comparable with px and py, then restored; containment then follows the iterator's
		// non-zero winding rule.
		ScaleCtrl tmp = ctrl;
		ctrl = null;
		boolean b = new Area(this).contains(px,py);
		ctrl = tmp;
		return b;
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		return new FlatteningPathIterator(getPathIterator(at),flatness);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at) {
		return new XPathIterator(rings,ctrl,at);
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
	public boolean intersects(double x, double y, double w, double h) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	@Override
	public boolean intersects(Rectangle2D r) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

}
