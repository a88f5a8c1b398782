/*
 * Builds a closed GrPolygon from a PolyTool gesture. Each call adds the given point. Once three or
 * more points are marked, the first point is repeated and the polygon is inserted.
 */
package calnovan.map.draw;

import calnovan.view.tool.PolyTool;

import java.awt.geom.Point2D;

public class DrawPoly extends PolyTool {
	public String getName() {
		return "DrawPoly";
	}

	protected void doAfterDrawLine(Point2D.Double pt) {

		if (!isMarking())
			return;
		addMark(pt);
		if (marks.size() > 2) {
			// Example: marks A, B, C become A, B, C, A, closing the ring.
			addMark(marks.get(0));
			long startTime = System.currentTimeMillis();
			GrPolygon poly = new GrPolygon(new StringBuilder("GrPolygon")
					.append(startTime).toString());
			poly.setVisible(true);
			poly.setPoints(getMarks());
			mapView.insertAddOnShape(poly);
			clearMarking();
			mapView.redrawAddOnScreen();
		}
	}

}
