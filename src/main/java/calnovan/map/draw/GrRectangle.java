/*
 * An axis-aligned rectangle defined by two opposite corners and stored as four corner points, so
 * GrPolygon's area selection and the per-vertex focus markers work unchanged. setPoints sorts the
 * corner coordinates, so any pair of opposite corners gives the same layout. Drawing and XML
 * output use only corners 0 and 2. The handler passes those two saved corners back into setPoints,
 * which rebuilds all four.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapView;
import calnovan.view.style.StrokeManager;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Rectangle
 * 
 */
public class GrRectangle extends GrPolygon {

	public GrRectangle(String name) {
		super(name);
	}

	public void setPoints(Point2D.Double[] ps) {

		// Any array without exactly two points is ignored, and the current corners are kept.
		if (ps == null || ps.length != 2)
			return;

		double sx = ps[0].x;
		double sy = ps[0].y;
		double ex = ps[1].x;
		double ey = ps[1].y;

		// x
		if (sx > ex) {
			double tmp = sx;
			sx = ex;
			ex = tmp;
		}

		// y
		if (sy > ey) {
			double tmp = sy;
			sy = ey;
			ey = tmp;
		}

		// Corners run (minx,maxy), (maxx,maxy), (maxx,miny), (minx,miny). For example, (5,1) and
		// (2,4) give sx=2, ex=5, sy=1, ey=4, then (2,4), (5,4), (5,1), (2,1).
		points = new Point2D.Double[4];
		points[0] = new Point2D.Double(sx, ey);
		points[1] = new Point2D.Double(ex, ey);
		points[2] = new Point2D.Double(ex, sy);
		points[3] = new Point2D.Double(sx, sy);
	}

	@Override
	public void draw(MapView view, Graphics2D g) {

		if (points == null || points.length == 0)
			return;

		ScaleCtrl ctrl = view.getScaleCtrl();
		Graphics2D g2 = (Graphics2D) g.create();

		// 构建Rectangle
		Rectangle2D.Double rec = new Rectangle2D.Double();
		// The rectangle's width and height are the screen distances from corner 0 to the opposite
		// corner 2.
		rec.x = ctrl.toScreenX(points[0].x);
		rec.y = ctrl.toScreenY(points[0].y);
		rec.width = ctrl.toScreenX(points[2].x) - rec.x;
		rec.height = ctrl.toScreenY(points[2].y) - rec.y;

		// 填充颜色
		g2.setColor(fillColor);
		g2.fill(rec);

		g2.setStroke(StrokeManager.getManager().getLine(lineType, lineWidth));
		g2.setColor(lineColor);
		g2.draw(rec);

		if (hasFocus())
			drawScreenFocus(view, g2);

		g2.dispose();
	}

	protected String pointToXMLString() {

		StringBuilder sb = new StringBuilder(50);
		// Writes only the diagonal corners 0 and 2; in the example above this is "2.0,4.0
		// 5.0,1.0".
		sb.append(points[0].x).append(",").append(points[0].y).append(" ");
		sb.append(points[2].x).append(",").append(points[2].y);

		return sb.toString();
	}
}
