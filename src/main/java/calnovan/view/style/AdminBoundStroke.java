/*
 * Defines a boundary stroke from three shapes passed in order to ShapeStroke, along with width * 4
 * and width: a bar with a chevron, a circle, and a bar led by a chevron.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Admin Boundary Stroke
 *
 */
public class AdminBoundStroke extends ShapeStroke{
	
	AdminBoundStroke(float width){
		super(new Shape[]{
			getLeftLine(width), getAccessory(width), getRightLine(width)},
			width * 4, width
		);
	}
	
	/**
	 * Bar 4 * width long and width thick, centred on y = 0, plus a chevron whose tip at x = 4 *
	 * width points back at the bar; for width 2 the bar spans x 0 to 8, the tip is (8, 0), the
	 * arms reach (12, ±4) and the inner notch is (10, 0).
	 */
	private static final Shape getLeftLine(float width){
		GeneralPath path = new GeneralPath();
		path.moveTo(0f, -0.5f * width);
		path.lineTo(width * 4, -0.5f * width);
		path.lineTo(width * 4, 1f * width / 2);
		path.lineTo(0f, 1f * width / 2);
		path.lineTo(0, -0.5f * width);
		
		float offset = width * 4 + width + width;
		float height = width;
		path.moveTo(offset + 0, -height - width);
		path.lineTo(offset + -width - width, 0);
		path.lineTo(offset + 0, height + width);
		path.lineTo(offset + 0, height);
		path.lineTo(offset + -width, 0);
		path.lineTo(offset + 0, -height);
		path.lineTo(offset + 0, -height - width);
		return path;
	}
	
	/**
	 * Same bar, with a chevron tipped at (1, 0) pointing along +x whose arms reach back to x = -2
	 * * width, behind the bar's start.
	 */
	private static final Shape getRightLine(float width){
		GeneralPath path = new GeneralPath();
		path.moveTo(0f, -0.5f * width);
		path.lineTo(width * 4, -0.5f * width);
		path.lineTo(width * 4, 1f * width / 2);
		path.lineTo(0f, 1f * width / 2);
		path.lineTo(0, -0.5f * width);
		
		float height = width;
		path.moveTo(1, 0);
		path.lineTo(- width - width, height + width);
		path.lineTo(- width - width, height);
		path.lineTo(- width, 0);		
		path.lineTo(- width - width, -height);
		path.lineTo(- width - width, -height - width);
		path.lineTo(1, 0);
		return path;
	}
	
	/**
	 * Circle of radius width centred on the origin.
	 */
	private static final Shape getAccessory(float width){
		GeneralPath circle = new GeneralPath(
				new Ellipse2D.Float(-width,-width, width * 2, width * 2)
		);
		return circle;
	}
}
