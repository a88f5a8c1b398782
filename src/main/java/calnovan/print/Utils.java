/*
 * Static helpers for print setup: they fill Swing combo-box models with printers, view scales and
 * ISO paper names, map those choices to javax.print media and orientation values, write colours,
 * fonts and bounds as XML element strings, and fit a font size to a box height. The XML strings
 * use the same element and attribute names that PrintXMLHandler reads back.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.DefaultComboBoxModel;

public class Utils {

	public static final int DIR_LAND = 0;
	public static final int DIR_PORT = 1;
	public static final int DIR_BOTH = 100;

	/**
	 * Lists every print service and selects the default one; if the default is absent,
	 * DefaultComboBoxModel keeps the first added printer selected.
	 */
	public static DefaultComboBoxModel getPrinterModel() {
		final DefaultComboBoxModel model = new DefaultComboBoxModel();
		final PrintService[] ps = PrintServiceLookup.lookupPrintServices(null, null);
		final PrintService df = PrintServiceLookup.lookupDefaultPrintService();
		PrinterNode node = null;
		for (final PrintService s : ps) {
			node = new PrinterNode(s);
			model.addElement(node);
			if (s.equals(df)) {
				model.setSelectedItem(node);
			}
		}

		return model;
	}

	public static DefaultComboBoxModel getViewScaleModel() {
		final DefaultComboBoxModel model = new DefaultComboBoxModel();
		String a = null;
		// Adds 30, 35, …, 100, fifteen entries in all, with "100" selected.
		for (int i = 30; i <= 100; i += 5) {
			a = String.valueOf(i);
			model.addElement(a);
			if (i == 100) {
				model.setSelectedItem(a);
			}
		}

		return model;
	}

	/**
	 * Matching ignores case; when nothing matches, the current selection is left unchanged.
	 */
	public static void setViewScaleSelected(DefaultComboBoxModel model, String s) {
		final int size = model.getSize();
		String str = null;
		for (int i = 0; i < size; i++) {
			str = (String) model.getElementAt(i);
			if (str.equalsIgnoreCase(s)) {
				model.setSelectedItem(str);
				break;
			}
		}
	}

	public static DefaultComboBoxModel getMediaSizeModel() {
		final DefaultComboBoxModel model = new DefaultComboBoxModel();
		String s = new String("ISO-A4");
		model.addElement(s);
		model.addElement(new String("ISO-A3"));
		model.addElement(new String("ISO-A2"));
		model.addElement(new String("ISO-A1"));
		model.addElement(new String("ISO-A0"));

		model.setSelectedItem(s);

		return model;
	}

	/**
	 * Unlike the view-scale helper, this comparison is exact and case-sensitive.
	 */
	public static void setMediaSizeSelected(DefaultComboBoxModel model, String s) {
		final int size = model.getSize();
		for (int i = 0; i < size; i++) {
			final String cell = (String) model.getElementAt(i);
			if (cell.equals(s)) {
				model.setSelectedItem(cell);
				break;
			}
		}
	}

	/**
	 * Any value other than DIR_LAND, including DIR_BOTH, maps to portrait.
	 */
	public static OrientationRequested getMediaOrientation(int direct) {
		if (direct == DIR_LAND) {
			return OrientationRequested.LANDSCAPE;
		}
		return OrientationRequested.PORTRAIT;
	}

	/**
	 * Returns null for any paper name outside ISO-A0 to ISO-A4.
	 */
	public static MediaSizeName getMediaSizeName(String paper) {
		if (paper.equalsIgnoreCase("ISO-A4")) {
			return MediaSizeName.ISO_A4;
		} else if (paper.equalsIgnoreCase("ISO-A3")) {
			return MediaSizeName.ISO_A3;
		} else if (paper.equalsIgnoreCase("ISO-A2")) {
			return MediaSizeName.ISO_A2;
		} else if (paper.equalsIgnoreCase("ISO-A1")) {
			return MediaSizeName.ISO_A1;
		} else if (paper.equalsIgnoreCase("ISO-A0")) {
			return MediaSizeName.ISO_A0;
		}

		return null;
	}

	/**
	 * Millimetre sizes are truncated to int, and landscape swaps the sides: ISO-A4 gives 210×297
	 * portrait and 297×210 landscape.
	 */
	public static Dimension getMediaSize(MediaSizeName sizeName, int orient) {
		final MediaSize size = MediaSize.getMediaSizeForName(sizeName);
		final int width = (int) size.getX(MediaSize.MM);
		final int height = (int) size.getY(MediaSize.MM);

		final Dimension dim = new Dimension(width, height);
		if (orient == DIR_LAND) {
			dim.setSize(height, width);
		}
		return dim;
	}

	/**
	 * A null colour yields the two-character text '' instead of an element.
	 */
	public static String cvt(String tag, Color c) {
		if (c == null) {
			return "''";
		}
		return new StringBuilder("<").append(tag).append(" r=").append(XMLUtil.cvt(c.getRed())).append(" g=")
				.append(XMLUtil.cvt(c.getGreen())).append(" b=").append(XMLUtil.cvt(c.getBlue())).append(" a=")
				.append(XMLUtil.cvt(c.getAlpha())).append("/>").toString();
	}

	public static String cvt(Font f) {
		if (f == null) {
			return "''";
		}
		return new StringBuilder("<Font name=").append(XMLUtil.cvt(f.getName())).append(" style=")
				.append(XMLUtil.cvt(f.getStyle())).append(" size=").append(XMLUtil.cvt(f.getSize())).append("/>")
				.toString();
	}

	public static String cvt(Rectangle r) {
		if (r == null) {
			return "''";
		}
		return new StringBuilder("<Bound x=").append(XMLUtil.cvt(r.x)).append(" y=").append(XMLUtil.cvt(r.y))
				.append(" w=").append(XMLUtil.cvt(r.width)).append(" h=").append(XMLUtil.cvt(r.height)).append("/>")
				.toString();
	}

	/**
	 * Steps the font size by 2 points until the text's bounding height crosses the box height.
	 * When growing, it stops at the first size whose text is at least as tall as the box, so the
	 * result can slightly exceed it. When shrinking, it stops at the first size no taller than the
	 * box. The graphics context keeps the last font that was tried.
	 */
	public static int getFontSize(Graphics g2, Font font, String text, Rectangle box) {
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		Rectangle textBounds = fm.getStringBounds(text, g2).getBounds();
		if (box.height > textBounds.height) {
			while (box.height > textBounds.height) {
				font = font.deriveFont(font.getStyle(), font.getSize() + 2);
				g2.setFont(font);
				fm = g2.getFontMetrics();
				textBounds = fm.getStringBounds(text, g2).getBounds();
			}
		} else if (box.height < textBounds.height) {
			while (box.height < textBounds.height) {
				font = font.deriveFont(font.getStyle(), font.getSize() - 2);
				g2.setFont(font);
				fm = g2.getFontMetrics();
				textBounds = fm.getStringBounds(text, g2).getBounds();
			}
		}

		return font.getSize();
	}
}
