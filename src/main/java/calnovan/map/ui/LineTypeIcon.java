/*
 * Icon that draws one horizontal line with the colour and stroke of the LineStyle it extends, as a
 * sample of that line style. Its size is 100 by 30 unless the five-argument constructor sets it.
 */
package calnovan.map.ui;

import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class LineTypeIcon extends LineStyle implements Icon {

	protected int width = 100;
	protected int height = 30;

	public LineTypeIcon() {

	}

	public boolean isNull() {
		// A null stroke means there is nothing to draw, and paintIcon returns early.
		if (getStroke() == null)
			return true;
		return false;
	}

	public LineTypeIcon(int type, Color c, float lineWidth) {
		setType(type);
		setColor(c);
		setWidth(lineWidth);
	}

	public LineTypeIcon(int type, Color c, float lineWidth, int w, int h) {
		setType(type);
		setColor(c);
		setWidth(lineWidth);
		width = w;
		height = h;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {

		if (this.isNull())
			return;

		// draw on a copy so the caller's Graphics stays usable
		Graphics2D g2 = (Graphics2D) g.create();

		g2.setColor(getColor());
		g2.setStroke(getStroke());

		// The line is centred vertically and inset one pixel at each end; at 100 by 30 it runs
		// from (x+1, y+15) to (x+99, y+15).
		g2.drawLine(x + 1, y + height / 2, x + width - 1, y + height / 2);

		g2.dispose();
	}

}
