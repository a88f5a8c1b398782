/*
 * Draws an ellipse filling the box between inherited corners 0 and 2, converted to screen
 * coordinates. It fills first, then outlines with the shape's line type and width, then draws the
 * focus handles on top when the shape has focus.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapView;
import calnovan.view.style.StrokeManager;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class GrEllipse extends GrRectangle {
	
	public GrEllipse(String name) {
		super(name);
	}

	public void draw(MapView view, Graphics2D g) {
		if (points == null || points.length == 0)
			return;
		ScaleCtrl ctrl = view.getScaleCtrl();

		Graphics2D g2 = (Graphics2D) g.create();

		Ellipse2D.Double ellipse = new Ellipse2D.Double();
		// Corner 2 is read, so at least three points are required; only emptiness is checked.
		ellipse.x = ctrl.toScreenX(points[0].x);
		ellipse.y = ctrl.toScreenY(points[0].y);
		ellipse.width = ctrl.toScreenX(points[2].x) - ellipse.x;
		ellipse.height = ctrl.toScreenY(points[2].y) - ellipse.y;

		g2.setColor(fillColor);
		g2.fill(ellipse);
		g2.setStroke(StrokeManager.getManager().getLine(lineType, lineWidth));
		g2.setColor(lineColor);
		g2.draw(ellipse);

		if (hasFocus())
			drawScreenFocus(view, g2);
		g2.dispose();
	}
}
