/*
 * Polygon area tool. Marks come through PolyTool, but a point is rejected when its edge would
 * cross the polygon drawn so far. Finishing with more than two marks turns them into an AddOnArea
 * shape on the map. In single mode, starting a new polygon removes earlier area shapes. In multi
 * mode, earlier shapes are kept and a left press on a shape's close button removes that shape.
 * drawPolyString computes the shoelace area and labels it at the centroid.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnArea;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class CalcArea extends PolyTool {

	/**
	 * When true, finished area shapes accumulate and each one can be closed separately.
	 */
	private boolean multi = false;

	public CalcArea() {
	}

	public CalcArea(boolean multi) {
		this.multi = multi;
	}

	public String getName() {
		return "CalcArea";
	}

	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (!multi && marks.size() == 0) {
				mapView.removeAddOnShape(AddOnArea.class);
				mapView.redrawAddOnScreen();
			}

			// check whether the close button of an add-on shape was hit
			if (multi) {
				boolean removed = false;
				for (AddOnShape shp : mapView.getAddOnShape()) {
					// The hit test uses the cur_x and cur_y fields, not the position of this
					// event.
					if (shp.isCloseButton(mapView, cur_x, cur_y)) {
						mapView.removeAddOnShape(shp.getName());
						removed = true;
					}
				}
				mapView.redrawAddOnScreen();
				// A press that removed a shape does not also start a polygon.
				if (removed) return;
			}
		}
		super.mousePressed(e);
	}

	protected void addMark(Point2D.Double pt) {
		// Every mark goes through the crossing check; ending is false because the polygon is not
		// being closed.
		addUnCrossedMark(pt, false);
	}

	protected void doAfterDrawLine(Point2D.Double pt) {
		if (!isMarking()) return;

		addUnCrossedMark(pt, true);

		// If the crossing check cleared the marks, the size test fails and no shape is made;
		// otherwise the marks move into the add-on shape and are cleared from the tool.
		if (marks.size() > 2) {
			AddOnArea plug = new AddOnArea("AREA" + System.currentTimeMillis(), multi);
			plug.setVisible(true);
			plug.set(getMarks());
			mapView.insertAddOnShape(plug);
			clearMarking();
			mapView.redrawAddOnScreen();
		}
	}

	public void drawMapToolEvent(Graphics g) {
		drawDefaultMapToolEvent(g);
		drawViewPoly(g, getMarks());
		drawPolyString(g, getMarks(), mapView, true);
	}

	public static void drawPolyString(Graphics g, Point2D.Double[] pts, MapView map, boolean isView) {
		if (pts == null || pts.length == 0) {
			return;
		}

		// Fewer than three points enclose no area.
		if (pts.length < 3) return;

		Graphics2D g2 = (Graphics2D) g.create();

		// polygon area by the shoelace formula
		double area = 0;
		// Shoelace sum including the closing edge. For the square (0,0),(10,0),(10,10),(0,10),
		// only the term (10+10)·(10−0) = 200 is nonzero, and |−200/2| = 100.
		for (int cnt = 1; cnt < pts.length; cnt++) {
			area +=
					(pts[cnt - 1].x + pts[cnt].x)
							* (pts[cnt].y - pts[cnt - 1].y);
		}
		area +=
				(pts[pts.length - 1].x + pts[0].x)
						* (pts[0].y - pts[pts.length - 1].y);

		area = Math.abs(-area / 2);

		String str = StrUtil.format(area, "##########");
		int size = str.length();
		// When the whole-number text is longer than six characters, the area is shown divided by
		// 1,000,000 in ㎢; otherwise it is shown in ㎡ with one decimal.
		if (size > 6) {
			str = StrUtil.format(area / 1000000, "0.0") + " ㎢";
		}
		else {
			str = StrUtil.format(area, "0.0") + " ㎡";
		}

		FontMetrics fm = g2.getFontMetrics(map.getTextStyle().getMaxFont());
		int xlen = fm.stringWidth(str) / 2;
		int ylen = 20;
		Point2D.Double p = centroid(pts);
		ScaleCtrl ctrl = map.getScaleCtrl();

		// isView chooses view or screen coordinates for the label anchor, which is then moved 10
		// px below the centroid.
		int cx1 = (int) (isView ? ctrl.toViewX(p.getX()) : ctrl.toScreenX(p.getX()));
		int cy1 = (int) (isView ? ctrl.toViewY(p.getY()) : ctrl.toScreenY(p.getY()));
		cy1 += 10;

		CalcDist.drawBorderString(g2, str, cx1, cy1, xlen, ylen, map);
		g2.dispose();
	}

	/**
	 * Fewer than three marks are accepted without a check. A point whose edge from the last mark
	 * crosses an existing edge is dropped. When ending, the polygon is discarded if the closing
	 * edge back to the first mark crosses.
	 */
	protected void addUnCrossedMark(Point2D.Double p, boolean ending) {
		if (marks.size() < 3) {
			super.addMark(p);
			return;
		}
		Point2D.Double p3 = marks.get(marks.size() - 1);
		Point2D.Double p4 = p;
		if (isCross(p3, p4)) {
			if (ending && isCross(p3, marks.get(0))) {
				marks.clear();
			}
			return;
		}

		super.addMark(p);

		if (ending) {
			// the closing edge must not cross the polygon either
			p3 = marks.get(marks.size() - 1);
			p4 = marks.get(0);
			if (isCross(p3, p4)) {
				marks.clear();
				return;
			}
		}
	}

	protected boolean isCross(Point2D.Double p3, Point2D.Double p4) {
		boolean flag = false;
		Point2D.Double p1 = null;
		Point2D.Double p2 = null;

		// Tests each existing edge marks[i]–marks[i+1] against the candidate segment and stops at
		// the first crossing.
		int size = marks.size() - 1;
		for (int i = 0; i < size; i++) {
			p1 = marks.get(i);
			p2 = marks.get(i + 1);
			flag = Utility.isCross(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
			if (flag) {
				break;
			}
		}
		return flag;
	}

	/**
	 * Area-weighted centroid over the fan of triangles from points[0], weighting each triangle's
	 * vertex sum by twice its signed area. For the 10×10 square the weighted sums are (3000,3000),
	 * the areasum is 200, and 3000/3/200 = 5. Collinear points give an areasum of 0 and a NaN or
	 * infinite result.
	 */
	public static Point2D.Double centroid(Point2D.Double[] points) {
		Point2D.Double rs = new Point2D.Double(0, 0);
		Point2D.Double frag = new Point2D.Double(0, 0);
		double area = 0;
		double areasum = 0;

		// area-weighted centroid of the triangle fan from points[0]
		for (int i = 0; i < points.length - 1; i++) {
			frag.x = points[0].x + points[i].x + points[i + 1].x;
			frag.y = points[0].y + points[i].y + points[i + 1].y;

			area =
					(points[i].x - points[0].x) * (points[i + 1].y - points[0].y)
							- (points[i + 1].x - points[0].x) * (points[i].y - points[0].y);

			rs.x += area * frag.x;
			rs.y += area * frag.y;

			areasum += area;
		}

		return new Point2D.Double(rs.x / 3 / areasum, rs.y / 3 / areasum);
	}
}
