/*
 * Defines a stroke made of one slanted bar, passed to ShapeStroke with width * 4 and width.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class BrushStroke extends ShapeStroke{
	
	public final static int VERTICAL = 0;
	public final static int SLASH = -1;
	public final static int BACKSLASH = 1;
	
	BrushStroke(float width, int type){
		super(new Shape[]{getShape(width * 1.5f, type)}, width * 4, width
		);
	}
	
	/**
	 * offset acts as a shear factor: the bottom edge shifts by offset * input, so VERTICAL stands
	 * upright, and with y growing downward SLASH leans like / and BACKSLASH like \; width 2 gives
	 * input 3 and a 0.6-wide bar.
	 */
	private static Shape getShape(float input, int offset){
		GeneralPath shape = new GeneralPath();
		float height = (float)input, width = (float)input / 5;
		shape.moveTo(0, -height);
		shape.lineTo(width, -height);
		shape.lineTo(width + offset * input, height);
		shape.lineTo(0 + offset * input, height);
		shape.lineTo(0, -height);
		return shape;
	}
}
