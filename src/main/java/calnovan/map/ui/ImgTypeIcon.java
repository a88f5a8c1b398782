/*
 * Draws a symbol style as a Swing icon: the inherited image, color and name decide what is shown,
 * and the width and height fields set the reported size and the area the drawing is centered in.
 * An image is scaled into a box two pixels shorter than the icon; without an image, a set color
 * fills that box and no color gives a red outlined cross.
 */
package calnovan.map.ui;

import calnovan.view.style.StrokeManager;
import calnovan.view.style.SymbolStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class ImgTypeIcon extends SymbolStyle implements Icon {
	
	protected int width = 24;
	protected int height = 24;
	
	public ImgTypeIcon(){
		
	}
	
	public ImgTypeIcon(BufferedImage img) {
		if (img != null) {
			// With a null image nothing is set, so the name stays unset and the size stays 24 by
			// 24.
			init("_undefined", img, null, img.getWidth(), img.getHeight());
		}
	}
	
	public ImgTypeIcon(BufferedImage img, int w, int h) {
		init("_undefined", img, null, w, h);
	}
	
	public ImgTypeIcon(String name, BufferedImage img) {
		if (img != null) {
			init(name, img, null, img.getWidth(), img.getHeight());
		}
	}
	
	public ImgTypeIcon(String name, BufferedImage img, Color c, int w, int h) {
		init(name, img, c, w, h);
	}
	
	private void init (String name, BufferedImage img, Color c, int w, int h) {
		this.setName(name);
		this.setImage(img);
		this.setColor(c);
		this.width = w;
		this.height = h;
	}
	
	/**
	 * Unlike isEmpty, a color alone makes the icon count as non-null.
	 */
	public boolean isNull() {
		if (getImage() == null && getColor() == null) {
			return true;
		}
		
		return false;
	}
	
	public boolean isEmpty() {
		if (getImage() == null) {
			return true;
		}
		return false;
	}
	
	public int getIconHeight() {
		return this.height;
	}

	public int getIconWidth() {
		return this.width;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D)g.create();
		
		BufferedImage img = getImage();
        if (img != null){
        	Rectangle bnd = getSymbolBound(x, y, getImage().getWidth());
            g2.drawImage(img, bnd.x, bnd.y, bnd.width, bnd.height, c);
        } else {
        	if (this.getColor() == null){
            	g2.setColor(Color.RED);
            	g2.setStroke(StrokeManager.getManager().getDefaultLine());
            	Rectangle bnd = getSymbolBound(x, y, width);
            	g2.drawLine(bnd.x, bnd.y, bnd.x + bnd.width, bnd.y + bnd.height);
        		g2.drawLine(bnd.x, bnd.y + bnd.height, bnd.x + bnd.width, bnd.y);
        		g2.draw(bnd);
            } else {
            	g2.setColor(this.getColor());
            	g2.setStroke(StrokeManager.getManager().getDefaultLine());
            	Rectangle bnd = getSymbolBound(x, y, width);
            	g2.fill(bnd);
            }
        }
        
		g2.dispose();
	}
	
	/**
	 * Centers a box on the icon area at (x, y); its height is the icon height minus 2, and its
	 * width works out to about that height because size cancels. For a 24 pixel tall icon at y = 0
	 * the box starts at y = 1 and is 22 tall and about 22 wide.
	 */
	private Rectangle getSymbolBound(int x, int y, int size) {
		int cx = x + width / 2;
		int cy = y + height / 2;
		int newHeight = height - 2;
		int newWidth = (int)(size * 1.0 * (newHeight * 1.0 / size * 1.0));
		return new Rectangle(cx - newWidth / 2, cy  - newHeight / 2, newWidth, newHeight);
	}
}
