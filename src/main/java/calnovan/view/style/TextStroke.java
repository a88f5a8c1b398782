package calnovan.view.style;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * Stroke that gives the outlines of a text laid along the path, baseline on the path, each glyph
 * turned to the path's direction under its middle. Glyphs that no longer fit on the path are left
 * out.
 */
public class TextStroke implements Stroke {
	private static final float FLATNESS = 1;

	private String text;
	private Font font;

	public TextStroke( String text, Font font ){
		this.text = text;
		this.font = font;
	}

	public Shape createStrokedShape( Shape shape ){
		FontRenderContext frc = new FontRenderContext( null, true, true );
		GlyphVector glyphs = font.createGlyphVector( frc, text );
		GeneralPath result = new GeneralPath();
		int length = glyphs.getNumGlyphs();
		if( length == 0 ) return result;

		PathIterator it = new FlatteningPathIterator( shape.getPathIterator( null ), FLATNESS );
		float[] points = new float[6];
		float moveX = 0, moveY = 0, lastX = 0, lastY = 0;
		int index = 0;
		float half = glyphs.getGlyphMetrics( 0 ).getAdvance() / 2;
		// distance from the start of the current segment to the middle of the next glyph
		float next = half;
		AffineTransform t = new AffineTransform();

		while( !it.isDone() && index < length ){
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
					double angle = Math.atan2( dy, dx );
					while( index < length && distance > 0 && distance >= next ){
						Point2D p = glyphs.getGlyphPosition( index );
						t.setToTranslation( lastX + next * dx / distance, lastY + next * dy / distance );
						t.rotate( angle );
						t.translate( -p.getX() - half, -p.getY() );
						result.append( t.createTransformedShape( glyphs.getGlyphOutline( index ) ), false );
						index++;
						next += half;
						if( index < length ){
							half = glyphs.getGlyphMetrics( index ).getAdvance() / 2;
							next += half;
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
