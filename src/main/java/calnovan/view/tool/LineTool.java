/*
 * Collects polyline vertices in world coordinates from left-button presses and draws them over the
 * map view. A single press starts or extends the vertex list. A press with click count two or more
 * passes the press point to doAfterDrawLine and ends marking. Mouse moves update the end point, so
 * a rubber-band segment follows the cursor from the last vertex.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.style.LineStyle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * <PRE>
 *
 * ポリライン描画ツール
 *
 * ポリライン描画ツールは、左ボタンのクリックでポリラインの各
 * 頂点を登録し、ダブルクリックで描画を終了する。
 * 同じ座標の点を重複して登録する事は出来ない。
 *
 * </PRE>
 */

public class LineTool extends MapTool {

	/**
	 * Vertices in world coordinates, in click order; they stay after a line is finished until
	 * clearMarking runs.
	 */
	protected ArrayList<Point2D.Double> marks = null;

	/**
	 * True from the first single press of a line until the finishing double press; decides whether
	 * drawViewPath adds the rubber-band segment.
	 */
	protected boolean marking = false;

	public LineTool() {
		super();
		marks = new ArrayList<Point2D.Double>();
	}

	public void deactivate() {
		super.deactivate();
		clearScreen();
		clearMarking();
	}

	public void clearScreen() {
		super.clearScreen();
		clearMarking();
	}

	protected void clearMarking() {
		marks.clear();
		setMarking(false);
	}

	protected int getMarkSize() {
		return marks.size();
	}

	protected boolean isMarking() {
		return marking;
	}

	protected void setMarking(boolean value) {
		this.marking = value;
	}

	public Point2D.Double[] getMarks() {
		return marks.toArray(new Point2D.Double[marks.size()]);
	}

	protected void addMark(Point2D.Double p) {
		// contains compares by Point2D.equals, so a point equal to any earlier vertex, not only
		// the last, is dropped; clicking the first vertex again to close a ring adds nothing.
		if(!marks.contains(p)) marks.add(p);
	}

	public String getName() { return "LineTool";}

	public int getType() { return DRAW_TOOL; }

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if(!SwingUtilities.isLeftMouseButton(e)) return;
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int clickCount = e.getClickCount();
		Point2D.Double pt = new Point2D.Double(ctrl.toWorldX(e.getX()), ctrl.toWorldY(e.getY()));
		// A double-click delivers a press with count 1 and then one with count 2, so the point is
		// already added before the line is finished.
		if(clickCount == 1) {
			// After a finished line, the next single press discards its vertices and starts a new
			// line.
			if(!isMarking()) {
				clearMarking();
				setMarking(true);
			}
			addMark(pt);
		} else if(clickCount >= 2){
			doAfterDrawLine(pt);
			setMarking(false);
		}
		mapView.repaint();
	}

	protected void doAfterDrawLine(Point2D.Double pt) {}

	public void mouseMoved(MouseEvent e) {
		// end_x/end_y follow the pointer without a drag because drawViewPath uses them as the
		// loose end of the rubber band.
		this.cur_x = this.end_x = e.getX();
		this.cur_y = this.end_y = e.getY();
		mapView.repaint();
	}

	public void drawMapToolEvent(Graphics g) {
		drawDefaultMapToolEvent(g);
		drawViewPath(g, getMarks());
	}

	/**
	 * Works on a copy of the Graphics so stroke and colour changes do not leak to the caller. With
	 * exactly one vertex the segment to the cursor is drawn whether or not marking is on.
	 */
	protected void drawViewPath(Graphics g, Point2D.Double[] pts) {
		if(pts == null || pts.length == 0) return;
		int ex = getEndX();
		int ey = getEndY();
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		LineStyle lineStyle = mapView.getLineStyle();
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setStroke(lineStyle.getStroke());
		int sx = 0;
		int sy = 0;
		if(pts.length == 1) {
			g2.setColor(lineStyle.getColor());
			sx = (int)ctrl.toViewX(pts[0].x);
			sy = (int)ctrl.toViewY(pts[0].y);
			g2.drawLine(sx, sy, ex, ey);
		} else {
			drawViewPath0(g2, pts, ctrl);
			if(isMarking()) {
				g2.setColor(lineStyle.getColor());
				sx = (int)ctrl.toViewX(pts[pts.length-1].x);
				sy = (int)ctrl.toViewY(pts[pts.length-1].y);
				g2.drawLine(sx, sy, ex, ey);
			}
			pts = null;
		}
		g2.dispose();
	}

	protected void drawViewPath0(Graphics2D g2, Point2D.Double[] pts, ScaleCtrl ctrl) {
		LineStyle lineStyle = mapView.getLineStyle();
		g2.setColor(lineStyle.getColor());
		g2.setStroke(lineStyle.getStroke());
		int sx = 0;
		int sy = 0;
		int ex = 0;
		int ey = 0;
		// Draws pts.length-1 segments between neighbours; for 3 vertices these are 0-1 and 1-2,
		// with view coordinates truncated to int.
		for(int cnt=0;cnt<pts.length-1;cnt++) {
			g2.setColor(lineStyle.getColor());
			sx = (int)ctrl.toViewX(pts[cnt].x);
			sy = (int)ctrl.toViewY(pts[cnt].y);
			ex = (int)ctrl.toViewX(pts[cnt+1].x);
			ey = (int)ctrl.toViewY(pts[cnt+1].y);
			g2.drawLine(sx, sy, ex, ey);
		}
	}
}
