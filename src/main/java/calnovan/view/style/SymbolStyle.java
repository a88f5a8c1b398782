/*
 * Describes a point symbol: a size range, tint color, opacity, offsets and a bitmap. The bitmap is
 * held twice: the image as given and a display copy returned by getImage. ensureSymbolColor
 * rebuilds the display copy from the original when the image, color or opacity changes through
 * setImage, setColor or setOpacity, using the recolor and fade helpers in Style.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class SymbolStyle implements Cloneable {
	private String name = null;
	/**
	 * Image as supplied; the source for every rebuild of symImage.
	 */
	private BufferedImage orgImage = null;
	/**
	 * Display image derived from orgImage and returned by getImage.
	 */
	private BufferedImage symImage = null;
	private int minSize = 0;
	private int maxSize = 0;
	private Color color = null;
	private float opacity = 1.0f;
	private int xOffset = 0;
	private int yOffset = 0;
	private int scaledSize;

	public static SymbolStyle getDefaultStyle() {
		return(new SymbolStyle(null, 10, 10, Color.GREEN, 1.0f));
	}
	
	public static SymbolStyle check(SymbolStyle style) {
		if( style == null )
			return(getDefaultStyle());
		return(style);
	}
	
	public static boolean isNull(SymbolStyle style) {
		if( style != null )
			return(false);
		return(true);
	}
	
	public SymbolStyle () {}
	
	public SymbolStyle(String name, int min, int max, Color color, float opacity) {
		setStyle(name, min, max, color, opacity);
	}

	/**
	 * Sets the fields directly and does not rebuild the display image, unlike setColor and
	 * setOpacity.
	 */
	public void setStyle(String name, int min, int max, Color color, float opacity) {
		this.name = name;
		this.minSize = min;
		this.maxSize = max;
		this.color = color;
		this.opacity = opacity;
	}

	public Color getColor() {
		return(color);
	}
	
	public void setColor(Color c) {
		this.color = c;
		ensureSymbolColor();
	}
	
	public float getOpacity() {
		return(opacity);
	}

	/**
	 * An unchanged opacity returns early and skips the rebuild; setColor has no such check and
	 * always rebuilds.
	 */
	public void setOpacity(float opacity) {
		if( this.opacity == opacity )
			return;
		this.opacity = opacity;
		ensureSymbolColor();
	}
	
	public BufferedImage getImage() {
		return(symImage);
	}

	public BufferedImage getPureImage() {
		return(orgImage);
	}
	
	public void setImage(BufferedImage img) {
		if( img == null ) {
			orgImage = null;
			symImage = null;
			return;
		}
		// Any exception while copying is swallowed; the rebuild below still runs from orgImage,
		// which is already set.
		try {
			orgImage = img;
			int w = img.getWidth();
			int h = img.getHeight();
			symImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D ig = symImage.createGraphics();
			ig.drawImage(img, 0, 0, null);
			ig.dispose();
		} catch(Exception e) {}
		ensureSymbolColor();
	}
	
	// Rebuilds the displayed image from the original using the current color and opacity
	private void ensureSymbolColor() {
		// Each step works on a fresh ARGB copy. A null color, or one with alpha 0, skips
		// recoloring, and opacity 1.0 skips fading. For example, red at opacity 0.5 makes every
		// visible pixel red at about half alpha.
		if( orgImage == null )
			return;
		int w = orgImage.getWidth();
		int h = orgImage.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D ig = image.createGraphics();
		ig.drawImage(orgImage, 0, 0, null);
		ig.dispose();
		if( color != null && color.getAlpha() != 0)
			image = Style.changeColor(image, color);
		if( opacity != 1.0f )
			image = Style.changeOpacity(image, opacity);
		symImage = image;
	}

	public int getXOffset() {
		return xOffset;
	}
	
	public void setOffset(int x, int y) {
		xOffset = x;
		yOffset = y;
	}

	public int getYOffset() {
		return yOffset;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		this.name = n;
	}

	public int getMinSize() {
		return minSize;
	}
	
	public int getMaxSize() {
		return maxSize;
	}

	public int getScaledSize() {
		return scaledSize;
	}

	public void setScaledSize(int size) {
		scaledSize = size;
	}

	public void setSize(int min, int max) {
		minSize = min;
		maxSize = max;
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder(150);
		sb.append("<Symbol name=").append(XMLUtil.cvt(name));
		sb.append(" minSize=").append(XMLUtil.cvt(minSize));
		sb.append(" maxSize=").append(XMLUtil.cvt(maxSize));
		if( color != null )
			sb.append(" color=").append(XMLUtil.cvt(color));
		if( opacity != 1.0f )
			sb.append(" opacity=").append(XMLUtil.cvt(opacity));
		if( xOffset != 0 )
			sb.append(" xoffset=").append(XMLUtil.cvt(xOffset));
		if( yOffset != 0 )
			sb.append(" yoffset=").append(XMLUtil.cvt(yOffset));
		sb.append("/>");
		return(sb.toString());
	}
	
	/**
	 * Copies each value from s by reference, including the display image; s must not be null.
	 */
	public void reset(SymbolStyle s) {
		name = s.name;
		symImage = s.symImage;
		minSize = s.minSize;
		maxSize = s.maxSize;
		color = s.color;
		opacity = s.opacity;
		xOffset = s.xOffset;
		yOffset = s.yOffset;
		scaledSize = s.scaledSize;
	}
	
	@Override
	public SymbolStyle clone() {
		SymbolStyle style = new SymbolStyle();
		style.name = name;
		style.orgImage = orgImage;
		style.symImage = symImage;
		style.minSize = minSize;
		style.maxSize = maxSize;
		style.color = color;
		style.opacity = opacity;
		style.xOffset = xOffset;
		style.yOffset = yOffset;
		style.scaledSize = scaledSize;
		return(style);
	}

}
