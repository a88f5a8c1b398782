/*
 * Defines a fence stroke as one shape passed to ShapeStroke with width * 4 and width: a thin base
 * strip plus a mark chosen by type. The constructor scales width by 1.5 before building the shape,
 * so all lengths below are in that scaled unit. getShape selects a box, circle, upright bar,
 * slash, backslash or a pair of diverging legs, and an unknown type falls back to the box.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Fence Stroke
 * 
 */
public class FenceStroke extends ShapeStroke {

	public final static int BOX = 10;
	public final static int CIRCLE = 20;
	public final static int VERTICAL = 30;
	public final static int SLASH = 40;
	public final static int BACKSLASH = 50;
	public final static int ACULEUS = 60;

	FenceStroke(float width, int type) {
		super(new Shape[] { getShape(width * 1.5f, type) }, width * 4,
				width);
	}

	private static Shape getShape(float width, int type){
		switch(type){
			case BOX:
				return fenceWithBox(width);
			case CIRCLE:
				return fenceWithCircle(width);
			case VERTICAL:
				return fenceWithVertical(width);
			case SLASH:
				return fenceWithSlash(width);
			case BACKSLASH:
				return fenceWithBackSlash(width);
			case ACULEUS:
				return fenceWithAculeus(width);
			default:
				return fenceWithBox(width);
		}
	}

	/**
	 * Strip 4 * width long lying between y = -width and y = -width / 2, on the negative-y side of
	 * the centre line.
	 */
	private static GeneralPath getBaseLine(float width){
		GeneralPath path = new GeneralPath();
		path.moveTo(0f, -0.5f * width);
		path.lineTo(width * 4, -0.5f * width);
		path.lineTo(width * 4, -1f * width);
		path.lineTo(0f, -1f * width);
		path.lineTo(0, -0.5f * width);
		return path;
	}
	
	private static Shape fenceWithAculeus(float width){
		GeneralPath shape = getBaseLine(width);
		shape.append(getAculeus(width), false);
		return shape;
	}

	private static Shape fenceWithVertical(float width){
		GeneralPath shape = getBaseLine(width);
		shape.append(getSlash(width, 0), false);
		return shape;		
	}

	private static Shape fenceWithSlash(float width){
		GeneralPath shape = getBaseLine(width);
		shape.append(getSlash(width, -width / 2f), false);
		return shape;
	}

	private static Shape fenceWithBackSlash(float width){
		GeneralPath shape = getBaseLine(width);
		shape.append(getSlash(width, width / 2f), false);
		return shape;
	}
	
	/**
	 * The square here, like the circle in fenceWithCircle, has side width and is anchored at
	 * (-width / 3, -width / 3), so it spans -width / 3 to 2 * width / 3 on each axis rather than
	 * being centred on the origin.
	 */
	private static Shape fenceWithBox(float width){
		GeneralPath shape = getBaseLine(width);
		GeneralPath circle = new GeneralPath(
				new Rectangle2D.Float(-width / 3, -width / 3, width, width)
		);
		shape.append(circle, false);
		return shape;
	}
	
	private static Shape fenceWithCircle(float width){
		GeneralPath shape = getBaseLine(width);
		GeneralPath circle = new GeneralPath(
				new Ellipse2D.Float(-width / 3, -width / 3, width, width)
		);
		shape.append(circle, false);
		return shape;
	}

	/**
	 * Two legs, each width / 5 thick, hang from the strip's end at (4 * width, -width / 2) down to
	 * y = 1.5 * width, with their bottoms spread a fixed 4 units to either side whatever the
	 * width; for width 3 they end near x 16 and x 8 at y 4.5.
	 */
	private static GeneralPath getAculeus(float width) {
		GeneralPath path = new GeneralPath();
		float height = width * 1.5f;
		float w = (float) width / 5;
		path.moveTo(width * 4, -width / 2);
		path.lineTo(w + width * 4, -width / 2);
		path.lineTo(w + width * 4 + 4, height);
		path.lineTo(width * 4 + 4, height);
		path.lineTo(width * 4, -width / 2);

		path.moveTo(width * 4, -width / 2);
		path.lineTo(w + width * 4, -width / 2);
		path.lineTo(w + width * 4 + -4, height);
		path.lineTo(width * 4 + -4, height);
		path.lineTo(width * 4, -width / 2);
		return path;
	}

	/**
	 * Bar input / 5 wide running from the strip's lower edge at y = -input / 2 down to 1.5 *
	 * input, its bottom shifted by offset; callers pass 0, -input / 2 or input / 2, so input 3
	 * gives a 0.6-wide bar ending at y 4.5 and moved 1.5 left for a slash.
	 */
	private static GeneralPath getSlash(float input, float offset) {
		GeneralPath shape = new GeneralPath();
		float height = (float) input * 1.5f;
		float width = (float) input / 5;
		shape.moveTo(0, -input / 2);
		shape.lineTo(width, -input / 2);
		shape.lineTo(width + offset, height);
		shape.lineTo(0 + offset, height);
		shape.lineTo(0, -input / 2);
		return shape;
	}
}
