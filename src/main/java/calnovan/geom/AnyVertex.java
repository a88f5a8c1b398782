/*
 * A mutable point record holding a location, a length value and four indices that place the vertex
 * inside a geometry and, optionally, one of its holes; the snap lookups in CoordinateSeq build one
 * for the nearest hit and tag it with setIndex(0, i, -1, -1).
 */
package calnovan.geom;

public class AnyVertex 
{
	private double	x;
	private double	y;
	private double 	len = 0;
	private int		geomIndex = 0;
	private int		geomVertexIndex = -1;
	private int		holeIndex = -1;
	private int 	holeVertexIndex = -1;

	/**
	 * The no-argument form leaves geomIndex at 0 while the other three indices stay -1, whereas
	 * the three-argument form sets all four indices to -1.
	 */
	public  AnyVertex ()	{}
	public  AnyVertex (double x, double y, double len) {
		this(x, y, len, -1, -1, -1, -1);
	}
	public  AnyVertex (double x, double y, double len, int geomIndex, int geomVertexIndex, int holeIndex, int holeVertexIndex) {
		this.x = x;
		this.y = y;
		this.len = len;
		this.geomIndex = geomIndex;
		this.geomVertexIndex = geomVertexIndex;
		this.holeIndex = holeIndex;
		this.holeVertexIndex = holeVertexIndex;
	}
	public void setIndex(int geomIndex, int geomVertexIndex, int holeIndex, int holeVertexIndex) {
		this.geomIndex = geomIndex;
		this.geomVertexIndex = geomVertexIndex;
		this.holeIndex = holeIndex;
		this.holeVertexIndex = holeVertexIndex;
	}
	public int getGeomIndex() {
		return geomIndex;
	}
	public int getGeomVertexIndex() {
		return geomVertexIndex;
	}
	public int getHoleIndex() {
		return holeIndex;
	}
	public int getHoleVertexIndex() {
		return holeVertexIndex;
	}
	/**
	 * CoordinateSeq treats this as the distance from the queried point to (x, y); getLineSnap
	 * ignores any result whose length is negative.
	 */
	public double getLen () {
		return this.len;
	}
	public double getX () {
		return x;
	}
	public double getY () {
		return y;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(60);
		sb.append("x=").append(x);
		sb.append(",y=").append(y);
		sb.append(",len=").append(len);
		sb.append(",geomIndex=").append(geomIndex);
		sb.append(",geomVertexIndex=").append(geomVertexIndex);
		sb.append(",holeIndex=").append(holeIndex);
		sb.append(",holeVertexIndex=").append(holeVertexIndex);		
		return sb.toString();
	}
}
