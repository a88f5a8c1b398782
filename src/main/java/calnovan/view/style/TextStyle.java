/*
 * Holds label text settings: one font family and style at a minimum and maximum size, fill and
 * halo colors, offsets, an alignment code and a scaled font derived on demand. setStyle builds
 * both fonts from the same family and style. setScaledSize then derives the drawing font from
 * minFont, and toXML writes the family and style from minFont along with both sizes.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Font;

public class TextStyle implements Cloneable {
	private Font minFont = null;
	private Font maxFont = null;
	private Color fillColor = null;
	private Color haloColor = null;
	private float haloSize = 0.0f;
	private int xOffset = 0;
	private int yOffset = 0;
	private int align = 11;
	private Font scaledFont;
	
	public static TextStyle getDefaultStyle() {
		return(new TextStyle("Dialog", Font.PLAIN, 12, 12, Color.BLACK, null, 0.0f));
	}
	
	public static TextStyle check(TextStyle style) {
		if( style == null )
			return(getDefaultStyle());
		return(style);
	}
	
	/**
	 * Returns false only when a style exists and at least one label is given; a null or empty
	 * label array counts as null.
	 */
	public static boolean isNull(TextStyle style, LabelItem[] lbls) {
		if( style != null && lbls != null && lbls.length > 0)
			return(false);
		return(true);
	}
	
	public TextStyle () {}

	public TextStyle(String font, int style, int minSize, int maxSize,
			Color fillColor, Color haloColor, float haloSize) {
		setStyle(font, style, minSize, maxSize, fillColor, haloColor, haloSize);
	}

	public void setStyle(String font, int style, int minSize, int maxSize,
			Color fillColor, Color haloColor, float haloSize) {
		Font f1 = null;
		Font f2 = null;
		// If font creation throws, both fonts stay null; setScaledSize and toXML read minFont, so
		// they need it set.
		try {
			f1 = new Font(font, style, minSize);
			f2 = new Font(font, style, maxSize);
		} catch(Exception e) {}
		this.minFont = f1;
		this.maxFont = f2;
		this.fillColor = fillColor;
		this.haloColor = haloColor;
		this.haloSize = haloSize;
	}

	public Font getMinFont() {
		return(minFont);
	}
	
	public void setMinFont(Font font) {
		minFont = font;
	}
	
	public Font getMaxFont() {
		return(maxFont);
	}
	
	public void setMaxFont(Font font) {
		maxFont = font;
	}
	
	public Font getScaledFont() {
		return scaledFont;
	}

	public void setScaledSize(int size) {
		// Needs minFont; the new font keeps its family and style, so a 12 point bold minFont
		// scaled to 18 gives 18 point bold.
		scaledFont = minFont.deriveFont(minFont.getStyle(), size);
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

	public int getAlign() {
		return(align);
	}
	
	public void setAlign(int align) {
		this.align = align;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fontFillColor) {
		this.fillColor = fontFillColor;
	}

	public Color getHaloColor() {
		// Falls back to a darker fill color when no halo color is set, so fillColor must then be
		// non-null. isHalo still reports false in that case because it tests the stored halo
		// color.
		return haloColor == null? fillColor.darker() : haloColor;
	}

	public void setHaloColor(Color fontHaloColor) {
		this.haloColor = fontHaloColor;
	}

	public float getHaloSize() {
		return haloSize;
	}

	public void setHaloSize(float fontHaloSize) {
		this.haloSize = fontHaloSize;
	}

	public boolean isHalo() {
		if( haloSize > 0 && haloColor != null )
			return(true);
		return(false);
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder(180);
		// Family and style come from minFont only; both fonts must be set.
		sb.append("<Text font=").append(XMLUtil.cvt(minFont.getName()));
		sb.append(" style=").append(XMLUtil.cvt(minFont.getStyle()));
		sb.append(" minSize=").append(XMLUtil.cvt(minFont.getSize()));
		sb.append(" maxSize=").append(XMLUtil.cvt(maxFont.getSize()));
		sb.append(" color=").append(XMLUtil.cvt(fillColor));
		// Halo attributes are written under the same test that isHalo uses.
		if( haloSize > 0 && haloColor != null ) {
			sb.append(" haloColor=").append(XMLUtil.cvt(haloColor));
			sb.append(" haloSize=").append(XMLUtil.cvt(haloSize));
		}
		if( xOffset != 0 )
			sb.append(" xoffset=").append(XMLUtil.cvt(xOffset));
		if( yOffset != 0 )
			sb.append(" yoffset=").append(XMLUtil.cvt(yOffset));
		// the default alignment is not written out
		if( align != 11 )
			sb.append(" align=").append(XMLUtil.cvt(LabelObject.getAlign(align)));
		sb.append("/>");
		return(sb.toString());
	}

	public static boolean equalsFontSize(TextStyle oldStyle, TextStyle newStyle) {
		// A missing font on either side gives false, even when both styles lack the same font.
		// Otherwise only point sizes are compared, not family or style.
		if( oldStyle.getMinFont() == null || oldStyle.getMaxFont() == null
				|| newStyle.getMinFont() == null || newStyle.getMaxFont() == null )
			return(false);
		if( oldStyle.getMinFont().getSize() == newStyle.getMinFont().getSize()
				&& oldStyle.getMaxFont().getSize() == newStyle.getMaxFont().getSize())
			return(true);
		return(false);
	}
	
	public void reset(TextStyle s) {
		minFont = s.minFont;
		maxFont = s.maxFont;
		scaledFont = s.scaledFont;
		fillColor = s.fillColor;
		haloColor = s.haloColor;
		haloSize = s.haloSize;
		xOffset = s.xOffset;
		yOffset = s.yOffset;
		align = s.align;
	}

	@Override
	public TextStyle clone() {
		// Copies share the Font and Color objects; the setters here replace references rather than
		// changing those objects.
		TextStyle style = new TextStyle();
		style.minFont = minFont;
		style.maxFont = maxFont;
		style.scaledFont = scaledFont;
		style.fillColor = fillColor;
		style.haloColor = haloColor;
		style.haloSize = haloSize;
		style.xOffset = xOffset;
		style.yOffset = yOffset;
		style.align = align;
		return(style);
	}

}
