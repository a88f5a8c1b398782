/*
 * Draws a text string inside a rectangle given by its vertices, and scales the font so the
 * measured text width follows the box's screen width. The chkBounds flag links the parts: the
 * font, text and geometry setters raise it, and draw() re-fits the font only when it is set or
 * when the box's screen width has moved more than 2 pixels since the last draw. The fitted font,
 * its metrics and the text bounds stay in fields, so later draws reuse them. toXML writes out the
 * font, the text and the vertices.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.XMLUtil;
import calnovan.view.MapView;
import calnovan.view.style.StrokeManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Text A rectangular bounding box, on any
 * orientation, within which text should be drawn.
 */

public class GrText extends GrRectangle {

	protected Font font = new Font("Dialog", Font.BOLD, 20);
	protected Color fontColor = Color.RED;
	protected String text = "Text";
	protected boolean chkBounds = true;
	protected FontMetrics fm = null;
	protected Rectangle textBounds = null;
	protected int oldBoxWidth = 0;

	public GrText(String name) {
		super(name);
	}

	public void setFont(Font f) {
		this.font = f;
		this.chkBounds = true;
	}

	public Font getFont() {
		return this.font;
	}

	public void setFontColor(Color c) {
		this.fontColor = c;
	}

	public Color getFontColor() {
		return this.fontColor;
	}

	/**
	 * Null or blank input is ignored, and the previous text is kept.
	 */
	public void setText(String text) {
		if (text == null || text.trim().length() == 0)
			return;
		this.text = text;
		this.chkBounds = true;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Width is points[1] minus points[0] in x, and height is the gap between points[1] and
	 * points[2] in y. The font is re-fitted only when either value changes, so moving the box
	 * without resizing it keeps the current font.
	 */
	public void setPoints(Point2D.Double[] ps) {

		double ow = 0;
		double oh = 0;
		if (this.points != null) {
			ow = this.points[1].x - this.points[0].x;
			oh = Math.abs(this.points[1].y - this.points[2].y);
		}

		super.setPoints(ps);
		if (this.points == null)
			return;

		double nw = this.points[1].x - this.points[0].x;
		double nh = Math.abs(this.points[1].y - this.points[2].y);

		if (nw != ow || nh != oh) {
			this.chkBounds = true;
		}

		return;
	}

	/**
	 * if snapping occurs, then the implementation must return a valid value of
	 * 0 or more, where returnVal is a vertex number
	 */
	public int snapSelected(ScaleCtrl ctrl, int px, int py) {

		snapIndex = -1;
		if (points == null || points.length == 0)
			return snapIndex;

		// Ten screen pixels, converted to world units, give the side of a square centred on the
		// pointer. Only vertices 1 and 2 are tested, and the first one inside wins.
		double snap = Math.abs(ctrl.toWorldX(10) - ctrl.toWorldX(0));
		Rectangle2D.Double rec = new Rectangle2D.Double(ctrl.toWorldX(px)
				- (snap / 2), ctrl.toWorldY(py) - (snap / 2), snap, snap);

		for (int i = 1; i < 3; i++) {
			if (rec.contains(points[i])) {
				snapIndex = i;
				break;
			}
		}

		return snapIndex;
	}

	public void draw(MapView view, Graphics2D g) {

		if (points == null || points.length == 0)
			return;

		ScaleCtrl ctrl = view.getScaleCtrl();
		// Works on a copy so the font and colour changes do not leak into the caller's Graphics;
		// the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();

		g2.setFont(font);
		fm = g2.getFontMetrics();
		Rectangle box = getBounds(ctrl);
		if (this.oldBoxWidth != 0)
			if (Math.abs(box.width - this.oldBoxWidth) > 2)
				this.chkBounds = true;

		this.oldBoxWidth = box.width;

		if (this.chkBounds) {
			this.textBounds = fm.getStringBounds(text, g2).getBounds();

			// 기본 폰트의 크기가 box보다 작으면
			if (box.width > this.textBounds.width) {

				// The size grows in steps of 2 until the text is at least as wide as the box, so
				// it can end a little wider. For example, a 100 px box with text measuring 80 px
				// at size 20 steps through 22, 24 and on until the width reaches 100.
				while (box.width > this.textBounds.width) {
					font = font.deriveFont(font.getStyle(), font.getSize() + 2);
					g2.setFont(font);
					this.fm = g2.getFontMetrics();
					this.textBounds = fm.getStringBounds(text, g2).getBounds();
				}

			} else if (box.width < this.textBounds.width) {
				// The size shrinks in steps of 2 until the text fits within the box width.
				while (box.width < this.textBounds.width) {
					font = font.deriveFont(font.getStyle(), font.getSize() - 2);
					g2.setFont(font);
					this.fm = g2.getFontMetrics();
					this.textBounds = fm.getStringBounds(text, g2).getBounds();
				}
			}

			this.chkBounds = false;
		}

		g2.setColor(this.fontColor);

		int sx = (int) ctrl.toScreenX(points[0].x);
		int ey = (int) ctrl.toScreenY(points[0].y) + this.textBounds.height
				- fm.getDescent();
		int loc_x = sx;
		// This reduces to the top y plus the ascent, so the top of the text sits on points[0].
		// With the top at y 50 and an ascent of 15, the baseline is 65.
		int loc_y = ey
				- (this.textBounds.height - (fm.getAscent() + fm.getDescent()));
		g2.drawString(text, loc_x, loc_y);

		if (hasFocus())
			drawScreenFocus(view, g2);

		g2.dispose();

		return;
	}

	private Rectangle getBounds(ScaleCtrl ctrl) {

		Rectangle r = new Rectangle();

		r.x = (int) ctrl.toScreenX(points[0].x);
		r.y = (int) ctrl.toScreenY(points[0].y);

		r.width = (int) ctrl.toScreenX(points[2].x) - r.x;
		r.height = (int) ctrl.toScreenY(points[2].y) - r.y;

		return r;
	}

	public void drawScreenFocus(MapView view, Graphics2D g2) {

		g2.setStroke(StrokeManager.getManager().getLine(100, 1.0f));

		ScaleCtrl ctrl = view.getScaleCtrl();

		g2.setColor(snapColor);

		g2.draw(getBounds(ctrl));

		// vertex handles; the snapped one is filled
		int r = 5;
		int x, y;
		for (int i = 1; i < 3; i++) {
			x = (int) ctrl.toScreenX(points[i].x);
			y = (int) ctrl.toScreenY(points[i].y);
			if (i == snapIndex)
				g2.fillRect(x - r, y - r, r * 2, r * 2);
			else
				g2.drawRect(x - r, y - r, r * 2, r * 2);
		}

		return;
	}

	public String toXML() {

		StringBuilder sb = new StringBuilder();

		sb.append("<Font font=").append(XMLUtil.cvt(this.font.getName()));
		sb.append(" style=").append(XMLUtil.cvt(this.font.getStyle()));
		sb.append(" size=").append(XMLUtil.cvt(this.font.getSize()));
		sb.append(" color=").append(XMLUtil.cvt(getFontColor())).append("/>");

		sb.append("<Text><![CDATA[").append(this.text).append("]]></Text>");

		sb.append("<Coordinates><![CDATA[");
		sb.append(pointToXMLString()).append("]]></Coordinates>");

		return sb.toString();
	}
}
