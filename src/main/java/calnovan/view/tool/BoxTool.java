/*
 * Map tool for dragging out a rectangle. A left press records the first corner and a left release
 * records the second, both in world coordinates. Once two marks exist, the doAfterDrawBox hook
 * runs for subclasses. Painting converts the marks back to view pixels, orders the corners, and
 * draws a translucent filled box. When state is 12, presses and releases go to the superclass and
 * the marks are cleared.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class BoxTool extends LineTool {

	public String getName() {
		return "BoxTool";
	}

	public void mouseClicked(MouseEvent e) {
		// A click collapses start, end and current point to one spot, so the box in progress has
		// zero size and drawBox skips it.
		start_x = end_x = cur_x = e.getX();
		start_y = end_y = cur_y = e.getY();

		if (SwingUtilities.isRightMouseButton(e)) {
			showLayerMenu();
		}

		clearMarking();
		mapView.repaint();
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		clearMarking();
		// state is set by super.mousePressed; in state 12 no corner is recorded.
		if (state == 12) return;

		if (SwingUtilities.isLeftMouseButton(e)) {
			// Corners are stored in world coordinates so the box stays on the same map spot after
			// the view pans or zooms.
			addMark(new Point2D.Double(
					mapView.getScaleCtrl().toWorldX(getStartX()),
					mapView.getScaleCtrl().toWorldY(getStartY())
					));
			setMarking(true);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (state == 12) {
			super.mouseReleased(e);
			reset();
			clearMarking();
			return;
		}

		if (SwingUtilities.isLeftMouseButton(e)) {
			cur_x = end_x = e.getX();
			cur_y = end_y = e.getY();

			ScaleCtrl ctrl = mapView.getScaleCtrl();
			addMark(new Point2D.Double(
					ctrl.toWorldX(getEndX()),
					ctrl.toWorldY(getEndY())
					));
			// Only the second mark completes a box; the hook is empty here and exists for
			// overrides.
			if (getMarkSize() == 2) {
				doAfterDrawBox();

			}
			mapView.repaint();
		}
	}

	protected void doAfterDrawBox() {
	}

	public void drawMapToolEvent(Graphics g) {
		drawDefaultMapToolEvent(g);

		if (state == 12) {
			clearMarking();
			return;
		}
		drawBox(g, getMarks());
	}

	protected void drawBox(Graphics g, Point2D.Double[] pts) {
		if (pts == null || pts.length == 0) return;

		int sx = 0;
		int sy = 0;
		int ex = 0;
		int ey = 0;
		double area = 0;

		ScaleCtrl mapCtrl = mapView.getScaleCtrl();

		// With one mark the box is a live preview whose second corner is the pointer; its area is
		// found by converting those pixel corners back to world units.
		if (pts.length == 1) {
			// box still being dragged: second corner is the current end point
			sx = (int) mapCtrl.toViewX(pts[0].getX());
			sy = (int) mapCtrl.toViewY(pts[0].getY());
			ex = getEndX();
			ey = getEndY();
			area = Math.abs(mapCtrl.toWorldX(ex) - mapCtrl.toWorldX(sx))
					* Math.abs(mapCtrl.toWorldY(ey) - mapCtrl.toWorldY(sy));
		}
		else if (pts.length == 2) {
			// With two marks the area comes straight from world coordinates, e.g. corners
			// (100,200) and (150,260) give 50 × 60 = 3000.
			area = Math.abs(pts[1].getX() - pts[0].getX()) * Math.abs(pts[1].getY() - pts[0].getY());
			sx = (int) mapCtrl.toViewX(pts[0].getX());
			sy = (int) mapCtrl.toViewY(pts[0].getY());
			ex = (int) mapCtrl.toViewX(pts[1].getX());
			ey = (int) mapCtrl.toViewY(pts[1].getY());
		}
		else {
			return;
		}

		if (sx == ex && sy == ey) return;

		// The corners are swapped so width and height are never negative. For example, sx 80 and
		// ex 30 become sx 30 and ex 80, a width of 50; drawRect and fillRect draw nothing when the
		// size is negative.
		if (ex < sx) {
			int tmp = sx;
			sx = ex;
			ex = tmp;
		}
		if (ey < sy) {
			int tmp = sy;
			sy = ey;
			ey = tmp;
		}

		drawBox0(g, area, sx, sy, ex, ey);
	}

	protected void drawBox0(Graphics g, double area, int sx, int sy, int ex, int ey) {
		LineStyle line = mapView.getLineStyle();
		FillStyle fill = mapView.getFillStyle();
		// A copy of the Graphics object keeps the colour and stroke changes out of the caller's
		// context, and it is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		Color c = fill.getColor().brighter();
		// The fill is a brightened fill colour at alpha 100 of 255, so the map stays visible under
		// the box.
		g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
		g2.fillRect(sx, sy, ex - sx, ey - sy);

		g2.setColor(line.getColor());
		g2.setStroke(line.getStroke());
		g2.drawRect(sx, sy, ex - sx, ey - sy);
		g2.dispose();
	}

}
