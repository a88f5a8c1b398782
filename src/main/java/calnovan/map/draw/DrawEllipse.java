/*
 * Lets the user drag a box and turns it into an ellipse shape. While the drag is in progress,
 * drawBox0 previews a translucent oval inside its outlined bounding box. When the box is done,
 * doAfterDrawBox stores the box marks as a new GrEllipse in the map view.
 */
package calnovan.map.draw;

import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.tool.BoxTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class DrawEllipse extends BoxTool {
	public String getName() {
		return "DrawEllipse";
	}

	protected void doAfterDrawBox() {
		long startTime = System.currentTimeMillis();
		GrEllipse rec = new GrEllipse(
				new StringBuilder("GrEllipse").append(startTime).toString());
		rec.setVisible(true);
		rec.setPoints(getMarks());
		mapView.insertAddOnShape(rec);
		clearMarking();
		mapView.redrawAddOnScreen();
	}

	protected void drawBox0(Graphics g, double scale, int ms_x, int ms_y,
			int me_x, int me_y) {

		LineStyle ls = mapView.getLineStyle();
		FillStyle fs = mapView.getFillStyle();
		Graphics2D g2 = (Graphics2D) g.create();

		Color csrc = fs.getColor().brighter();
		// The fill colour is brightened and given alpha 100 of 255, about 39 percent opaque, so
		// the map stays visible under the preview.
		Color ctrg = new Color(csrc.getRed(), csrc.getGreen(), csrc.getBlue(),
				100);
		g2.setColor(ctrg);
		g2.fillOval(ms_x, ms_y, me_x - ms_x, me_y - ms_y);

		g2.setColor(ls.getColor());
		g2.setStroke(ls.getStroke());
		g2.drawRect(ms_x, ms_y, me_x - ms_x, me_y - ms_y);
		g2.dispose();
	}

}
