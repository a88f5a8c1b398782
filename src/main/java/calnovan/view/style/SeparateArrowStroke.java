package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Separate arrows repeated along the path, each pointing the way the path runs.
 */
public class SeparateArrowStroke extends ShapeStroke {

	public SeparateArrowStroke( float width ){
		super( new Shape[]{ getArrow( width ) }, width * 6, width );
	}

	/**
	 * A shaft 2.5*width long and width thick, then a head 2*width long and 3*width wide. Width 2
	 * gives an arrow 9 long and 6 high.
	 */
	private static Shape getArrow( float width ){
		GeneralPath path = new GeneralPath();
		path.moveTo( 0, -0.5f * width );
		path.lineTo( 2.5f * width, -0.5f * width );
		path.lineTo( 2.5f * width, -1.5f * width );
		path.lineTo( 4.5f * width, 0 );
		path.lineTo( 2.5f * width, 1.5f * width );
		path.lineTo( 2.5f * width, 0.5f * width );
		path.lineTo( 0, 0.5f * width );
		path.closePath();
		return path;
	}
}
