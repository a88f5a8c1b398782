/*
 * Holds a polyline in world coordinates and draws it through the view's ScaleCtrl, which maps
 * world coordinates to screen or view pixels. Hit tests work in world space: the clicked pixel is
 * converted to world coordinates and compared against vertices in snapSelected or against segments
 * in selected. snapSelected stores the hit vertex in snapIndex, and the focus drawing reads it to
 * fill that vertex's marker, so it must run before a redraw for the highlight to show. toXML
 * writes the style attributes and a space-separated list of "x,y" pairs, which the XML handler
 * parses back. The font, text and fill setters do nothing, and their getters return null.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.XMLUtil;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;
import calnovan.view.style.StrokeManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 线的绘制对象
 * 
 */
public class GrLine extends AddOnShape implements GrShape {

	public static final Color snapColor = Color.RED;

	// 线的点坐标
	public Point2D.Double[] points;

	/**
	 * Index of the vertex found by the last snapSelected call, or -1 when none was found; both
	 * focus renderers draw this vertex's marker filled instead of outlined.
	 */
	protected int snapIndex = -1;

	protected boolean focus = false;

	// 线型
	protected int lineType = 100;

	// 线宽
	protected float lineWidth = 1.0f;

	// 线色
	protected Color lineColor = Color.RED;

	public GrLine(String name) {
		super(name);

		setTypeName("GrShape");
	}

	@Override
	public void setFont(Font f) {

	}

	@Override
	public Font getFont() {

		return null;
	}

	@Override
	public void setFontColor(Color c) {

	}

	@Override
	public Color getFontColor() {
		return null;
	}

	@Override
	public void setLineType(int type) {

		lineType = type;
	}

	@Override
	public void setLineWidth(float w) {

		lineWidth = w;
	}

	@Override
	public int getLineType() {

		return lineType;
	}

	@Override
	public float getLineWidth() {

		return lineWidth;
	}

	@Override
	public void setLineColor(Color c) {

		lineColor = c;
	}

	@Override
	public Color getLineColor() {

		return lineColor;
	}

	@Override
	public void setFillColor(Color c) {

	}

	@Override
	public Color getFillColor() {

		return null;
	}

	@Override
	public void setText(String text) {

	}

	@Override
	public String getText() {

		return null;
	}

	@Override
	public void setPoints(Point2D.Double[] ps) {

		// A null array is ignored and the previous points are kept. Otherwise the caller's array
		// is stored as is, so later changes to it show up in the shape.
		if (ps == null)
			return;

		points = ps;
	}

	@Override
	public Point2D.Double[] getPoints() {

		return points;
	}

	@Override
	public boolean hasFocus() {

		return focus;
	}

	@Override
	public void setFocus(boolean s) {

		focus = s;
	}

	public int snapSelected(ScaleCtrl ctrl, int px, int py) {

		snapIndex = -1;

		if (points == null || points.length == 0)
			return snapIndex;

		// The snap box is as wide, in world units, as 10 screen pixels. Only the x scale is used,
		// for both axes, and abs keeps the width positive on a flipped axis. For example, at 0.5
		// world units per pixel, snap is 5, giving a 5 by 5 box centred on the click.
		double snap = Math.abs(ctrl.toWorldX(10) - ctrl.toWorldX(0));

		Rectangle2D.Double rec = new Rectangle2D.Double(ctrl.toWorldX(px)
				- snap / 2, ctrl.toWorldY(py) - snap / 2, snap, snap);

		// The lowest-index vertex inside the box wins, so stacked vertices always resolve to the
		// first one.
		for (int i = 0; i < points.length; i++) {

			if (rec.contains(points[i])) {

				snapIndex = i;

				break;
			}
		}

		return snapIndex;
	}

	public boolean selected(ScaleCtrl ctrl, int px, int py) {

		if (points == null || points.length == 0)
			return false;

		// The tolerance here is 5 pixels measured against segments, not vertices. A line with a
		// single point has no segment, so it is never selected.
		double snap = Math.abs(ctrl.toWorldX(5) - ctrl.toWorldX(0));

		double wpx = ctrl.toWorldX(px);
		double wpy = ctrl.toWorldY(py);

		double dist = 0;

		for (int i = 0; i < points.length - 1; i++) {

			dist = Line2D.ptSegDist(points[i].x, points[i].y,
					points[i + 1].x, points[i + 1].y, wpx, wpy);

			if (dist <= snap)
				return true;
		}

		return false;
	}

	public void draw(MapView view, Graphics2D g) {

		if (points == null || points.length == 0)
			return;

		// The work is done on a copy of the context, so stroke and colour changes do not leak back
		// to the caller. dispose releases the copy at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setStroke(StrokeManager.getManager().getLine(lineType, lineWidth));
		g2.setColor(lineColor);
		ScaleCtrl ctrl = view.getScaleCtrl();
		for (int i = 0; i < points.length - 1; i++) {

			// Screen coordinates are truncated to whole pixels.
			g2.drawLine((int) ctrl.toScreenX(points[i].x),
					(int) ctrl.toScreenY(points[i].y),
					(int) ctrl.toScreenX(points[i + 1].x),
					(int) ctrl.toScreenY(points[i + 1].y));
		}

		// Focus markers are drawn last, on the same copy, so they sit on top of the line.
		if (hasFocus())
			drawScreenFocus(view, g2);

		g2.dispose();
	}

	public void drawScreenFocus(MapView view, Graphics2D g2) {

		// A fixed stroke of type 100 and width 1 is used, so the markers do not take on the
		// shape's own line style.
		g2.setStroke(StrokeManager.getManager()
				.getLine(100, 1.0f));
		g2.setColor(snapColor);

		ScaleCtrl ctrl = view.getScaleCtrl();

		// r is half of SNAP (5 pixels), so each SNAP-sized square is centred on its vertex.
		int r = SNAP / 2;

		for (int i = 0; i < points.length; i++) {

			int x = (int) ctrl.toScreenX(points[i].x);
			int y = (int) ctrl.toScreenY(points[i].y);

			if (i == snapIndex)
				g2.fillRect(x - r, y - r, SNAP, SNAP);
			else
				g2.drawRect(x - r, y - r, SNAP, SNAP);
		}
	}

	/**
	 * Same markers as drawScreenFocus, but positions are mapped with toViewX and toViewY instead
	 * of the screen mapping.
	 */
	public void drawViewFocus(MapView view, Graphics2D g2) {

		g2.setStroke(StrokeManager.getManager()
				.getLine(100, 1.0f));
		g2.setColor(snapColor);

		ScaleCtrl ctrl = view.getScaleCtrl();

		int r = SNAP / 2;

		for (int i = 0; i < points.length; i++) {

			int x = (int) ctrl.toViewX(points[i].x);
			int y = (int) ctrl.toViewY(points[i].y);

			if (i == snapIndex)
				g2.fillRect(x - r, y - r, SNAP, SNAP);
			else
				g2.drawRect(x - r, y - r, SNAP, SNAP);
		}
	}

	@Override
	public String toXML() {

		StringBuilder sb = new StringBuilder(100);
		// style
		sb.append("<Line type=").append(XMLUtil.cvt(getLineType()));
		sb.append(" width=").append(XMLUtil.cvt(getLineWidth()));
		sb.append(" color=").append(XMLUtil.cvt(getLineColor()));
		sb.append("/>");

		// coordinates
		sb.append("<Coordinates><![CDATA[");
		sb.append(pointToXMLString()).append("]]></Coordinates>");

		return sb.toString();
	}

	protected String pointToXMLString() {

		StringBuilder sb = new StringBuilder();
		// Every point except the last is followed by a space, so there is no trailing separator.
		// For example, (1,2),(3,4) gives "1.0,2.0 3.0,4.0".
		for (int i = 0; i < points.length - 1; i++)
			sb.append(points[i].x).append(",").append(points[i].y).append(" ");

		sb.append(points[points.length - 1].x).append(",")
				.append(points[points.length - 1].y);

		return sb.toString();
	}
}
