package calnovan.geom.shp;

import java.nio.ByteBuffer;

public abstract class ShpShape {

	public static final int NULL_SHAPE = 0;
	public static final int POINT = 1;
	public static final int POLYLINE = 3;
	public static final int POLYGON = 5;
	public static final int MULTI_POINT = 8;

	/**
	 * BBOX of Shp Geometry
	 */
	public ShpEnvelope env;
	/**
	 * Shp Geometry Type
	 */
	public int sType;

	public static String asStringType(int stype) {
		if (stype == NULL_SHAPE)
			return ("NULL_SHAPE");
		else if (stype == POINT)
			return ("POINT");
		else if (stype == MULTI_POINT)
			return ("MULTI_POINT");
		else if (stype == POLYLINE)
			return "POLYLINE";
		else if (stype == POLYGON)
			return "POLYGON";
		else
			return ("INVALID_TYPE");
	}

	/**
	 * return BBOX of ShpShape
	 * 
	 * @return
	 */
	public ShpEnvelope getEnvelope() {
		return env;
	}

	/**
	 * @return int constant of ShpShape type
	 */
	public int getShpType() {
		return sType;
	}

	public abstract int getNumPoints();
	public abstract int[] getParts();
	public abstract int getNumParts();

	/**
	 * get shp geometry size (byte)
	 * 
	 * @return
	 */
	public abstract int getSize();

	public abstract void write(ByteBuffer buf);
}
