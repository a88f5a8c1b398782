/*
 * Builds a GrLine from the points LineTool has marked once more than one exists, adds it to the
 * map view and clears the marks.
 */
package calnovan.map.draw;

import calnovan.view.tool.LineTool;

import java.awt.geom.Point2D;

public class DrawLine extends LineTool {
	public String getName() {
		return "DrawLine";
	}

	protected void doAfterDrawLine(Point2D.Double pt) {

		if (!isMarking())
			return;
		// pt itself is not added; the line uses only the points already marked.
		if (marks.size() > 1) {
			long startTime = System.currentTimeMillis();
			GrLine grLine = new GrLine(new StringBuilder("GrLine_").append(
					startTime).toString());
			grLine.setVisible(true);
			grLine.setPoints(getMarks());
			mapView.insertAddOnShape(grLine);
			clearMarking();
			mapView.redrawAddOnScreen();
		}
	}

}
