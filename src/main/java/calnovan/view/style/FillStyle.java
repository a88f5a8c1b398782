/*
 * Holds a polygon fill's colour, optional texture or hatch name, opacity and hatch pen size, plus
 * a tiled Paint made from a texture image. setPaint stores an ARGB copy of the image, and
 * ensurePaintColor rebuilds the TexturePaint from that copy when setColor or setOpacity change the
 * values, tinting and fading it through Style helpers. createHatch draws named hatch tiles that a
 * caller can hand to setPaint, and toXML writes the Fill attributes that StyleParser reads back.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * Fill Style Definition
 * 
 */
public class FillStyle implements Cloneable {
	private Color color = null;
	private Paint paint = null;
	/**
	 * Untinted copy of the last image given to setPaint; ensurePaintColor always starts from it,
	 * so repeated colour or opacity changes do not stack.
	 */
	private BufferedImage orgImage = null;
	private String txtrName = null;
	private float opacity = 1;
	private float hatchSize = 0.25f;

	/**
	 * Create Hatch by Name
	 */
	public static BufferedImage createHatch(String name, Color color,
			float lineWidth) {
		// Draws on a transparent 6 by 6 tile using stroke type 100; a non-positive lineWidth
		// becomes 0.25, names match case-insensitively, an unknown name leaves the tile empty, and
		// @HATCH_DOT fills a 3 by 3 square regardless of the stroke.
		BufferedImage ptrn = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = ptrn.createGraphics();
		g2.setColor(color);
		if (lineWidth <= 0)
			lineWidth = 0.25f;
		Stroke s = StrokeManager.getManager().createStroke(
				100, lineWidth);
		g2.setStroke(s);
		if (name.equalsIgnoreCase("@HATCH_H_LINE")) {
			g2.drawLine(0, 3, 6, 3);
		} else if (name.equalsIgnoreCase("@HATCH_V_LINE")) {
			g2.drawLine(3, 0, 3, 6);
		} else if (name.equalsIgnoreCase("@HATCH_F_SLASH")) {
			g2.drawLine(0, 6, 6, 0);
		} else if (name.equalsIgnoreCase("@HATCH_B_SLASH")) {
			g2.drawLine(0, 0, 6, 6);
		} else if (name.equalsIgnoreCase("@HATCH_GRID")) {
			g2.drawLine(0, 0, 6, 6);
			g2.drawLine(0, 6, 6, 0);
		} else if (name.equalsIgnoreCase("@HATCH_DOT")) {
			g2.fillRect(0, 0, 3, 3);
		}
		g2.dispose();
		return ptrn;
	}

	public static FillStyle getDefaultStyle() {
		// Opaque white, no texture and full opacity.
		return new FillStyle(new Color(255, 255, 255, 255), null, 1);
	}

	public static FillStyle getDefaultStyle(Color c) {
		return new FillStyle(c, null, 1);
	}

	public static FillStyle check(FillStyle style) {
		if (style == null)
			return getDefaultStyle();
		else
			return style;
	}

	public FillStyle() {
	}

	/**
	 * CALNOVAN Polygon Fill Style configuration.
	 *
	 * @param fillColor the color of fill painter.
	 * @param textureName the texture name of fill pattern.
	 * @param opacity the opacity degree.
	 */
	public FillStyle(Color fillColor, String textureName, float opacity) {
		setStyle(fillColor, textureName, opacity, 0.25f);
	}

	/**
	 * CALNOVAN Polygon Fill Style configuration.
	 *
	 * @param fillColor the color of fill painter.
	 * @param textureName the texture name of fill pattern.
	 * @param opacity the opacity degree.
	 * @param hsize the size of hatch pen.
	 */
	public FillStyle(Color fillColor, String textureName, float opacity, float hsize) {
		setStyle(fillColor, textureName, opacity, hsize);
	}

	/**
	 * CALNOVAN Polygon Fill Style configuration.
	 *
	 * @param fillColor the color of fill painter.
	 * @param textureName the texture name of fill pattern.
	 * @param opacity the opacity degree.
	 * @param hsize the size of hatch pen.
	 */
	public void setStyle(Color fillColor, String textureName, float opacity, float hsize) {
		// Only stores the values; unlike setColor and setOpacity it does not rebuild paint, so an
		// existing texture keeps its old tint until one of those is called.
		this.color = fillColor;
		this.txtrName = textureName;
		this.opacity = opacity;
		this.hatchSize = hsize;
	}

	public float getHatchSize() {
		return hatchSize;
	}

	public void setHatchSize(float hatchSize) {
		this.hatchSize = hatchSize;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color fillColor) {
		this.color = fillColor;
		ensurePaintColor();
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		// An unchanged opacity returns early and skips rebuilding the texture image.
		if (this.opacity == opacity)
			return;
		this.opacity = opacity;
		ensurePaintColor();
	}

	public BufferedImage getPaintImage() {
		return orgImage;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(BufferedImage img) {
		if (img == null) {
			this.orgImage = null;
			this.paint = null;
			return;
		}
		try {
			// orgImage keeps a separate ARGB copy for later recolouring, while this first
			// TexturePaint uses img itself, anchored to one image-sized tile so the pattern
			// repeats at native pixel size.
			int w = img.getWidth(), h = img.getHeight();
			this.orgImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D ig = orgImage.createGraphics();
			ig.drawImage(img, 0, 0, null);
			ig.dispose();
			Rectangle r = new Rectangle(0, 0, img.getWidth(), img.getHeight());
			paint = new java.awt.TexturePaint(img, r);
		} catch (Exception e) {

		}
		ensurePaintColor();
	}

	public String getPaintName() {
		return txtrName;
	}

	public void setPaintName(String textureName) {
		this.txtrName = textureName;
	}

	private void ensurePaintColor() {
		// paint is set only by setPaint, so plain colour fills leave it null and need no rebuild.
		if (paint == null || !(paint instanceof TexturePaint))
			return;
		if (orgImage == null)
			return;
		int w = orgImage.getWidth();
		int h = orgImage.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D ig = image.createGraphics();
		ig.drawImage(orgImage, 0, 0, null);
		ig.dispose();
		// Alpha 0 counts as no tint and opacity 1 as no fade, so either step can be skipped; red
		// at opacity 0.5 runs the copy through Style.changeColor and then Style.changeOpacity.
		if (color != null && color.getAlpha() != 0)
			image = Style.changeColor(image, color);
		if (opacity != 1)
			image = Style.changeOpacity(image, opacity);
		try {
			Rectangle r = new Rectangle(0, 0, image.getWidth(), image.getHeight());
			paint = new TexturePaint(image, r);
		} catch (Exception e) {
		}
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder(100);
		// Each value is formatted by XMLUtil.cvt; hatch is written only when the pattern name
		// contains @HATCH, a case-sensitive test unlike the matching in createHatch.
		sb.append("<Fill pattern=").append(XMLUtil.cvt(txtrName)).append(" color=")
				.append(XMLUtil.cvt(color)).append(" opacity=").append(XMLUtil.cvt(opacity));
		if (txtrName != null && txtrName.contains("@HATCH")) {
			sb.append(" hatch=").append(XMLUtil.cvt(hatchSize));
		}
		sb.append("/>");
		return sb.toString();
	}

	public void reset(FillStyle s) {
		// Copies references only and keeps this object's own orgImage, which ensurePaintColor will
		// go on using.
		this.color = s.color;
		this.paint = s.paint;
		this.txtrName = s.txtrName;
		this.opacity = s.opacity;
		this.hatchSize = s.hatchSize;
	}

	public FillStyle clone(){
		// Shallow copy sharing colour and paint; orgImage stays null, so setColor or setOpacity on
		// the copy return early in ensurePaintColor and leave the shared paint untouched.
		FillStyle style = new FillStyle();
		style.color = color;
		style.paint = paint;
		style.txtrName = txtrName;
		style.opacity = opacity;
		style.hatchSize = hatchSize;
		return style;
	}
}
