/*
 * Bundles the text, symbol, line and fill parts used to draw a feature, with a name, a type code
 * and a visibility flag. Static factories build the shared default style and the selected and
 * searched highlight variants. Each highlight variant starts from a deep clone, so the style
 * passed in is not modified. Two image helpers recolor and fade symbol bitmaps for SymbolStyle,
 * and toXML serialises the parts that are present.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Style implements Cloneable {
	/**
	 * Type codes stored in styleType; the highlight factories set SELECTED_STYLE or
	 * SEARCHED_STYLE, and a new style starts as DEFAULT_STYLE.
	 */
	public static final int DEFAULT_STYLE = 101;
	public static final int SELECTED_STYLE = 102;
	public static final int SEARCHED_STYLE = 103;
	private String name = null;
	/**
	 * Lazily built shared instance returned by getDefaultStyle.
	 */
	private static Style defaultStyle = null;
	private int styleType = DEFAULT_STYLE;
	private boolean visible = true;
	private TextStyle textStyle = null;
	private SymbolStyle symStyle = null;
	private LineStyle lineStyle = null;
	private FillStyle fillStyle = null;

	/**
	 * Returns a new ARGB copy drawn with a SRC_OVER alpha composite, which scales each pixel's
	 * alpha by opacity; for example, a fully opaque pixel at 0.5 ends with alpha about 128. A null
	 * image, or an opacity outside 0 to 1, returns the input itself rather than a copy.
	 */
	public static BufferedImage changeOpacity(BufferedImage img, float opacity) {
		if( img == null )
			return(img);
		else if( opacity < 0.0f || opacity > 1.0f )
			return(img);
        int w = img.getWidth();
        int h = img.getHeight();
        BufferedImage img2 = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d= (Graphics2D)img2.getGraphics();
        Composite oldcomp = g2d.getComposite();
        Composite newcomp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
        g2d.setComposite(newcomp);
        g2d.drawImage(img, 0, 0, null);
        g2d.setComposite(oldcomp);
        g2d.dispose();
        return(img2);
	}

	// Paints every non-transparent pixel with the given color
	public static BufferedImage changeColor(BufferedImage img, Color color) {
		if( img == null || color == null )
			return(img);
		int w = img.getWidth();
		int h = img.getHeight();
		// A fresh ARGB image starts fully transparent, so skipped pixels stay transparent. Painted
		// pixels take the given color's own alpha: a source pixel with alpha 10 and an opaque red
		// color becomes opaque red.
		BufferedImage img2 = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Color c = null;
		for( int x = 0; x < w; x ++)
			for( int y = 0; y < h; y ++) {
				c = new Color(img.getRGB(x,y), true);
				if( c.getAlpha() != 0)
					img2.setRGB(x, y, color.getRGB());
			}
		return(img2);
	}
	
	/**
	 * Builds a new style on each call, with a light blue fill, a blue 1.0 line and 12 point plain
	 * text, and no symbol part.
	 */
	public static Style getDefaultMouseStyle() {
		Style style = new Style("mouse");
		style.setFillStyle(new FillStyle(new Color(172, 212, 250), null, 1.0f));
		style.setLineStyle(new LineStyle(100, 1.0f, new Color(56, 157, 255), false));
		style.setTextStyle(new TextStyle("Dialog", Font.PLAIN, 12, 12, Color.BLACK, null, 0.0f));
		style.setVisible(true);
		return(style);
	}
	
	/**
	 * Created once under the class lock and then shared, so a caller that changes the returned
	 * object changes it for everyone; the highlight factories clone it first for that reason. It
	 * carries no symbol part.
	 */
	public static synchronized Style getDefaultStyle() {
		if( defaultStyle == null ) {
			defaultStyle = new Style("default");
			defaultStyle.setTextStyle(TextStyle.getDefaultStyle());
			defaultStyle.setLineStyle(LineStyle.getDefaultStyle());
			defaultStyle.setFillStyle(FillStyle.getDefaultStyle());
			defaultStyle.setVisible(true);
		}
		return(defaultStyle);
	}
	
	/**
	 * With no source, clones the default style and swaps in bold text, a 2.5 magenta line and a
	 * yellow fill with alpha 100. With a source, the clone keeps its text and symbol parts and
	 * only the line is restyled, or added if absent. The fill is recolored only when one exists.
	 */
	public static Style getSelectedStyle(Style style) {
		Style selectedStyle = null;
		if( style == null ) {
			selectedStyle = getDefaultStyle().clone();
			selectedStyle.setName("selected");
			selectedStyle.setStyleType(SELECTED_STYLE);
			selectedStyle.setTextStyle(new TextStyle("Dialog", Font.BOLD, 12, 12, Color.BLACK, null, 0.0f));
			selectedStyle.setLineStyle(new LineStyle(100, 2.5f, Color.MAGENTA, false));
			selectedStyle.setFillStyle(new FillStyle(new Color(255, 255, 0, 100), null, 1.0f));
		} else {
			selectedStyle = style.clone();
			selectedStyle.setName("selected");
			selectedStyle.setStyleType(SELECTED_STYLE);
			LineStyle lineStyle = selectedStyle.getLineStyle();
			if( lineStyle == null )
				selectedStyle.setLineStyle(new LineStyle(100, 2.5f, Color.MAGENTA, false));
			else {
				lineStyle.setWidth(2.5f);
				lineStyle.setColor(Color.MAGENTA);
			}
			FillStyle fillStyle = selectedStyle.getFillStyle();
			if( fillStyle != null )
				fillStyle.setColor(new Color(255, 255, 0, 100));
		}
		return(selectedStyle);
	}
	
	/**
	 * Built the same way as getSelectedStyle, with red in place of magenta and the type set to
	 * SEARCHED_STYLE.
	 */
	public static Style getSearchedStyle(Style style) {
		Style searchedStyle = null;
		if( style == null ) {
			searchedStyle = getDefaultStyle().clone();
			searchedStyle.setName("searched");
			searchedStyle.setStyleType(SEARCHED_STYLE);
			searchedStyle.setTextStyle(new TextStyle("Dialog", Font.BOLD, 12, 12, Color.BLACK, null, 0.0f));
			searchedStyle.setLineStyle(new LineStyle(100, 2.5f, Color.RED, false));
			searchedStyle.setFillStyle(new FillStyle(new Color(255, 255, 0, 100), null, 1.0f));
		} else {
			searchedStyle = style.clone();
			searchedStyle.setName("searched");
			searchedStyle.setStyleType(SEARCHED_STYLE);
			LineStyle lineStyle = searchedStyle.getLineStyle();
			if( lineStyle == null )
				searchedStyle.setLineStyle(new LineStyle(100, 2.5f, Color.RED, false));
			else {
				lineStyle.setWidth(2.5f);
				lineStyle.setColor(Color.RED);
			}
			FillStyle fillStyle = searchedStyle.getFillStyle();
			if( fillStyle != null )
				fillStyle.setColor(new Color(255, 255, 0, 100));
		}
		return(searchedStyle);
	}

	public Style() {}

	public Style(String n) {
		name = n;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStyleType() {
		return styleType;
	}

	public void setStyleType(int styleType) {
		this.styleType = styleType;
	}
	
	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public void setFillStyle(FillStyle fillStyle) {
		this.fillStyle = fillStyle;
	}

	public TextStyle getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(TextStyle fontStyle) {
		this.textStyle = fontStyle;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public SymbolStyle getSymbolStyle() {
		return symStyle;
	}

	public void setSymbolStyle(SymbolStyle symStyle) {
		this.symStyle = symStyle;
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder(400);
		// Parts are written in a fixed order (text, symbol, line, then fill), and absent parts are
		// left out.
		sb.append("<Style name=").append(XMLUtil.cvt(getName())).append(">");
		if( textStyle != null )
			sb.append(textStyle.toXML());
		if( symStyle != null )
			sb.append(symStyle.toXML());
		if( lineStyle != null )
			sb.append(lineStyle.toXML());
		if( fillStyle != null )
			sb.append(fillStyle.toXML());
		sb.append("</Style>");
		return(sb.toString());
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on the name alone, consistent with hashCode, so two styles with the same
		// name but different parts are equal.
		if( obj instanceof Style ){
			String nm = ((Style)obj).getName();
			return(getName().equals(nm));
		}
		return(false);
	}

	@Override
	public int hashCode() {
		return(name == null ? 0 : name.hashCode());
	}

	@Override
	public Style clone() {
		Style style = new Style(name);
		style.styleType = styleType;
		style.visible = visible;
		if( textStyle != null )
			style.textStyle = textStyle.clone();
		if( symStyle != null )
			style.symStyle = symStyle.clone();
		if( lineStyle != null )
			style.lineStyle = lineStyle.clone();
		if( fillStyle != null )
			style.fillStyle = fillStyle.clone();
		return(style);
	}
}
