/*
 * A bounding box held as min and max x and y. The no-argument box starts inverted, with min at
 * Double.MAX_VALUE and max at its negation, so the first expandToInclude or update sets all four
 * bounds. write emits 32 little-endian bytes in min x, min y, max x, max y order.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpEnvelope {

	public double minx = Double.MAX_VALUE, miny = Double.MAX_VALUE,
			maxx = -Double.MAX_VALUE, maxy = -Double.MAX_VALUE;

	public ShpEnvelope() {
		minx = Double.MAX_VALUE;
		miny = Double.MAX_VALUE;
		maxx = -Double.MAX_VALUE;
		maxy = -Double.MAX_VALUE;
	}

	/**
	 * The bounds are copied as given, without sorting.
	 */
	public ShpEnvelope(ShpCoord min, ShpCoord max) {
		minx = min.x;
		miny = min.y;
		maxx = max.x;
		maxy = max.y;
	}

	public ShpEnvelope(double x1, double y1, double x2, double y2) {
		// Each axis is sorted, so (5, 1, 2, 7) gives x 2..5 and y 1..7.
		if (x1 < x2) {
			minx = x1;
			maxx = x2;
		} else {
			minx = x2;
			maxx = x1;
		}
		if (y1 < y2) {
			miny = y1;
			maxy = y2;
		} else {
			miny = y2;
			maxy = y1;
		}
	}

	public void update(ShpEnvelope env) {
		// Merges by keeping the outer bound on each side, so merging into an empty box just copies
		// env.
		minx = minx < env.minx ? minx : env.minx;
		miny = miny < env.miny ? miny : env.miny;
		maxx = maxx > env.maxx ? maxx : env.maxx;
		maxy = maxy > env.maxy ? maxy : env.maxy;
	}

	public void expandToInclude(double x, double y) {
		if (x < minx)
			minx = x;
		if (x > maxx)
			maxx = x;
		if (y < miny)
			miny = y;
		if (y > maxy)
			maxy = y;
	}

	public void write(ByteBuffer buf) {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putDouble(minx);
		buf.putDouble(miny);
		buf.putDouble(maxx);
		buf.putDouble(maxy);
	}

	public boolean equals(ShpEnvelope e) {
		if (minx == e.minx && miny == e.miny && maxx == e.maxx && maxy == e.maxy)
			return true;
		return false;
	}

	public String toString() {
		return "Env[" + minx + "," + miny + ":" + maxx + "," + maxy + "]";
	}
}
