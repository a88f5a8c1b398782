package calnovan.view.style;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * Stroke that repeats its shapes along the path: shapes[0], shapes[1], ... in turn, one every
 * advance units of length, each centred on its point with its x axis turned along the path there.
 * The spacing carries over from one segment to the next.
 */
public abstract class ShapeStroke implements Stroke {
	private static final float FLATNESS = 1;

	private Shape[] shapes;
	private float advance;

	/**
	 * width is the line width the shapes were built for; the shapes already hold it.
	 */
	protected ShapeStroke( Shape[] shapes, float advance, float width ){
		this.shapes = new Shape[shapes.length];
		this.advance = advance;
		// Centred on their bounds, so that e.g. the dots of a dash-dot line sit between the dashes.
		for( int i = 0; i < shapes.length; i++ ){
			Rectangle2D b = shapes[i].getBounds2D();
			this.shapes[i] = AffineTransform.getTranslateInstance( -b.getCenterX(), -b.getCenterY() ).createTransformedShape( shapes[i] );
		}
	}

	public Shape createStrokedShape( Shape shape ){
		GeneralPath result = new GeneralPath();
		// A spacing of 0 would never move on along the path.
		if( advance <= 0 || shapes.length == 0 ) return result;

		PathIterator it = new FlatteningPathIterator( shape.getPathIterator( null ), FLATNESS );
		float[] points = new float[6];
		float moveX = 0, moveY = 0, lastX = 0, lastY = 0;
		float next = 0;
		int index = 0;
		AffineTransform t = new AffineTransform();

		while( !it.isDone() ){
			int type = it.currentSegment( points );
			switch( type ){
				case PathIterator.SEG_MOVETO:
					moveX = lastX = points[0];
					moveY = lastY = points[1];
					break;
				case PathIterator.SEG_CLOSE:
					points[0] = moveX;
					points[1] = moveY;
					// fall through
				case PathIterator.SEG_LINETO:
					float dx = points[0] - lastX;
					float dy = points[1] - lastY;
					float distance = (float) Math.sqrt( dx * dx + dy * dy );
					if( distance > 0 && distance >= next ){
						double angle = Math.atan2( dy, dx );
						while( distance >= next ){
							t.setToTranslation( lastX + next * dx / distance, lastY + next * dy / distance );
							t.rotate( angle );
							result.append( t.createTransformedShape( shapes[index] ), false );
							next += advance;
							index = ( index + 1 ) % shapes.length;
						}
					}
					next -= distance;
					lastX = points[0];
					lastY = points[1];
					break;
			}
			it.next();
		}
		return result;
	}
}
