/*
 * Draws a fill-style swatch as a Swing icon: the inherited color, paint name and paint image
 * decide what is drawn, and the width and height fields only set the size reported to Swing.
 * paintIcon covers the host component with its background, then fills an inset rectangle with the
 * paint, or with the color when no paint is set.
 */
package calnovan.map.ui;

import calnovan.view.style.FillStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class FillTypeIcon extends FillStyle implements Icon {
	
	private int width = 40;
	private int height = 24;
	
	public FillTypeIcon(){}
	
	/**
	 * True when neither a paint image nor a color is set; paintIcon then returns at once and draws
	 * nothing, not even the background.
	 */
	public boolean isNull() {
		if (getPaintImage() == null && getColor() == null) {
			return true;
		}
		
		return false;
	}
	
	public FillTypeIcon(Color c, String imgName, BufferedImage img){
		this.setPaintName(imgName);
		this.setPaint(img);
		this.setColor(c);
	}
	
	public FillTypeIcon(Color c, String imgName, BufferedImage img, int w, int h){
		this.setPaintName(imgName);
		this.setColor(c);
		this.setPaint(img);
		this.width = w;
		this.height = h;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (isNull()) {
			return;
		}
		
		Graphics2D g2 = (Graphics2D)g.create();
		// Covers the whole component with its background first, so anything already drawn there is
		// hidden under the swatch.
		g2.setColor(c.getBackground());
		g2.clearRect(0, 0, c.getWidth(), c.getHeight());
		g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		
		// Corners come from the component's size, not from x, y or the icon size; for a 40 by 24
		// component the fill spans (5,5) to (35,19).
		Point2D.Double pt1  = new Point2D.Double(5, 5);
		Point2D.Double pt2  = new Point2D.Double(c.getWidth() - 5, 5);
		Point2D.Double pt3  = new Point2D.Double(c.getWidth() - 5, c.getHeight() - 5);
		Point2D.Double pt4  = new Point2D.Double(5, c.getHeight() - 5);
		
		Path2D.Double path = new Path2D.Double();
		path.moveTo(pt1.x, pt1.y);
		path.lineTo(pt2.x, pt2.y);
		path.lineTo(pt3.x, pt3.y);
		path.lineTo(pt4.x, pt4.y);
		path.lineTo(pt1.x, pt1.y);
		path.closePath();
		
		// A paint takes precedence; the color is used only when getPaint returns null.
		Paint p = getPaint();
		if (p != null) {
			g2.setPaint(p);
		} else {
			g2.setColor(getColor());
		}
		
		g2.fill(new Area(path));
		
		g2.dispose();
	}
}
