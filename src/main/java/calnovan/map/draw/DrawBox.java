/*
 * Turns a finished box drag into a visible GrRectangle, adds it to the map view's add-on shapes,
 * then clears the marks and redraws.
 */
package calnovan.map.draw;

import calnovan.view.tool.BoxTool;

public class DrawBox extends BoxTool {
	public String getName() {
		return "DrawBox";
	}

	protected void doAfterDrawBox() {
		long startTime = System.currentTimeMillis();
		GrRectangle rec = new GrRectangle(
				new StringBuilder("GrRectangle").append(startTime).toString());
		rec.setVisible(true);
		rec.setPoints(getMarks());
		mapView.insertAddOnShape(rec);
		clearMarking();
		mapView.redrawAddOnScreen();
	}
}
