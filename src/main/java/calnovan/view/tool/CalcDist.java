/*
 * Distance tool for a polyline. LineTool collects the marks, and finishing with at least two marks
 * turns them into an AddOnDist shape. Single and multi mode behave as in CalcArea: a new
 * measurement clears old shapes, or close buttons remove them one at a time. drawViewPath0 draws
 * each segment and labels its end vertex. drawBorderString draws the boxed label, and CalcArea
 * uses it too.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnDist;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;
import calnovan.view.OffScreen;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.TextStyle;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class CalcDist extends LineTool {

	private boolean multi = false;

	public CalcDist() {
	}

	public CalcDist(boolean multi) {
		this.multi = multi;
	}

	public String getName() {
		return "CalcDist";
	}

	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (!multi && marks.size() == 0) {
				mapView.removeAddOnShape(AddOnDist.class);
				mapView.redrawAddOnScreen();
			}

			// check to close the distance plugin
			if (multi) {
				boolean removed = false;
				if (SwingUtilities.isLeftMouseButton(e)) {
					for (AddOnShape shp : mapView.getAddOnShape()) {
						// The hit test uses the cur_x and cur_y fields, not the position of this
						// event.
						if (shp.isCloseButton(mapView, cur_x, cur_y)) {
							mapView.removeAddOnShape(shp.getName());
							removed = true;
						}
					}
					mapView.redrawAddOnScreen();
				}
				if (removed) return;
			}
		}

		super.mousePressed(e);
	}

	protected void doAfterDrawLine(Point2D.Double pt) {
		// At least two marks are needed to form a segment.
		if (!isMarking() || marks.size() <= 1) return;

		AddOnDist plug = new AddOnDist("DISTANCE" + System.currentTimeMillis(), multi);
		plug.setVisible(true);
		plug.set(getMarks());
		mapView.insertAddOnShape(plug);
		clearMarking();
		mapView.redrawAddOnScreen();
	}

	protected void drawViewPath0(Graphics2D g2, Point2D.Double[] pts, ScaleCtrl ctrl) {
		LineStyle lineStyle = mapView.getLineStyle();
		g2.setColor(lineStyle.getColor());
		g2.setStroke(lineStyle.getStroke());

		StringBuilder sb = new StringBuilder(50);
		double totalLength = 0;
		double unitLength = 0;
		int sx, sy, ex, ey;
		int cx, cy;
		int xlen, ylen;
		int cnt = 0;
		FontMetrics fm = g2.getFontMetrics(mapView.getTextStyle().getMaxFont());
		String f = "######.##";

		for (cnt = 0; cnt < pts.length - 1; cnt++) {
			// The colour is set again on each pass because drawBorderString changes it.
			g2.setColor(lineStyle.getColor());
			sx = (int) ctrl.toViewX(pts[cnt].x);
			sy = (int) (ctrl.toViewY(pts[cnt].y));
			ex = (int) (ctrl.toViewX(pts[cnt + 1].x));
			ey = (int) (ctrl.toViewY(pts[cnt + 1].y));

			g2.drawLine(sx, sy, ex, ey);
			unitLength = Point2D.distance(pts[cnt].x, pts[cnt].y, pts[cnt + 1].x, pts[cnt + 1].y);

			totalLength += unitLength;

			// label: total length followed by segment length in brackets
			if (totalLength >= 1000) {
				float kmLength = (float) (totalLength / 1000);
				sb.append(kmLength <= 0 ? "0" : StrUtil.format(kmLength, f)).append(" km");
			}
			else {
				sb.append(totalLength <= 0 ? "0" : StrUtil.format(totalLength, f)).append(" m");
			}

			if (unitLength >= 1000) {
				unitLength = unitLength / 1000;
				sb.append(" [").append(unitLength <= 0 ? "0" : StrUtil.format(unitLength, f)).append(" km]");
			}
			else {
				sb.append(" [").append(unitLength <= 0 ? "0" : StrUtil.format(unitLength, f)).append(" m]");
			}

			xlen = fm.stringWidth(sb.toString()) / 2;
			ylen = 20;

			// The label is anchored at the segment's end point, so each vertex shows the
			// cumulative length up to that point.
			cx = (int) ctrl.toViewX(pts[cnt + 1].x);
			cy = (int) ctrl.toViewY(pts[cnt + 1].y);

			drawBorderString(g2, sb.toString(), cx, cy, xlen, ylen, mapView);
			// The builder is emptied so the next segment's label starts fresh.
			sb.setLength(0);
		}
	}

	public static void drawBorderString(Graphics2D g, String str, int cx, int cy, int xlen, int ylen,
			MapView map) {
		// The left edge is moved 5 px beyond half the text width and clamped to at least 1 so the
		// box is not cut off at the left; for example, cx 3 with xlen 40 gives −42, clamped to 1.
		int tmp = cx - xlen - 5;
		int sx = (tmp < 1) ? 1 : tmp;
		// The top edge sits ylen + 2 pixels above cy, so the box is drawn above the anchor point.
		int sy = cy - ylen - 2;

		FillStyle fill = map.getFillStyle();
		TextStyle text = map.getTextStyle();
		LineStyle line = map.getLineStyle();

		g.setColor(fill.getColor().brighter());
		// A width of 2·xlen + 10 leaves 5 px of padding on each side of the text.
		g.fillRect(sx, sy, (xlen * 2) + 10, ylen);

		g.setColor(line.getColor());
		g.drawRect(sx, sy, (xlen * 2) + 10, ylen);

		g.setFont(text.getMaxFont());
		g.setColor(text.getFillColor());
		OffScreen.offHighQuality(g);
		g.drawString(str, sx + 5, sy + ylen - 5);
		OffScreen.onHighQuality(g);
	}

}
