package calnovan.geom;

import java.awt.geom.Point2D;

/**
 * A 2-D point with public x and y and value equality.
 */
public class Coordinate extends Point2D.Double {

	public Coordinate( double x, double y ) {
		super( x, y );
	}
}
