/*
 * A closed, filled version of GrLine with a semi-transparent fill colour. Selection becomes a
 * point-in-area test, so a click anywhere inside the shape selects it, not only a click near an
 * edge. Drawing builds one path in screen space, fills it, then strokes its outline with the line
 * style. toXML adds a Fill element after the Line element; the handler applies it through
 * setFillColor.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.XMLUtil;
import calnovan.view.MapView;
import calnovan.view.style.StrokeManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

public class GrPolygon extends GrLine {

	// 填充色（半透明）
	protected Color fillColor = new Color(255, 255, 51, 100);

	public GrPolygon(String name) {
		super(name);
	}

	// 填充色
	@Override
	public void setFillColor(Color c) {

		fillColor = c;
	}

	@Override
	public Color getFillColor() {

		return fillColor;
	}

	@Override
	public boolean selected(ScaleCtrl ctrl, int px, int py) {

		if (points == null || points.length == 0)
			return false;

		// 构建Path
		Path2D.Double poly = new Path2D.Double();
		// The path is built from the world coordinates, and the click is converted to world
		// coordinates to match.
		poly.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < points.length; i++)
			poly.lineTo(points[i].x, points[i].y);
		poly.closePath();

		// Area.Contains
		Area area = new Area(poly);

		return area.contains(ctrl.toWorldX(px), ctrl.toWorldY(py));
	}

	@Override
	public void draw(MapView view, Graphics2D g) {

		if (points == null || points.length == 0)
			return;

		ScaleCtrl ctrl = view.getScaleCtrl();

		Graphics2D g2 = (Graphics2D) g.create();

		// 构建Path
		Path2D.Double poly = new Path2D.Double();
		poly.moveTo(ctrl.toScreenX(points[0].x), ctrl.toScreenY(points[0].y));

		for (int i = 1; i < points.length; i++)
			poly.lineTo(ctrl.toScreenX(points[i].x), ctrl.toScreenY(points[i].y));

		// An explicit edge back to the first point is added before closePath.
		poly.lineTo(ctrl.toScreenX(points[0].x), ctrl.toScreenY(points[0].y));

		poly.closePath();

		// 填充颜色
		g2.setColor(fillColor);
		// The fill is painted before the outline, so the outline is not covered by the fill.
		g2.fill(poly);

		g2.setStroke(StrokeManager.getManager().getLine(lineType, lineWidth));
		g2.setColor(lineColor);
		g2.draw(poly);

		if (hasFocus())
			drawScreenFocus(view, g2);

		g2.dispose();
	}

	public String toXML() {

		StringBuilder sb = new StringBuilder();
		// style
		sb.append("<Line type=").append(XMLUtil.cvt(getLineType()));
		sb.append(" width=").append(XMLUtil.cvt(getLineWidth()));
		sb.append(" color=").append(XMLUtil.cvt(getLineColor())).append("/>");

		sb.append("<Fill color=").append(XMLUtil.cvt(getFillColor()));
		sb.append("/>");

		// coordinates
		sb.append("<Coordinates><![CDATA[");
		sb.append(pointToXMLString()).append("]]></Coordinates>");

		return sb.toString();
	}
}
