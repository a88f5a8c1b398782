/*
 * Builds printable page objects from a page-layout XML document, acting as a SAX handler. A
 * DocDefine element yields the PageDefine page settings. Each Line, Label, Text, ScaleText, Box,
 * Image, Map, Index, Legend or ScaleBar element creates one object in startElement, and nested
 * Point, Bound, Font, FontColor, LineColor and ImgData elements then fill in that current object.
 * endElement appends the object to the result list. Results are meant to be read through
 * getDocObject and getType once parsing ends, and startDocument resets all state so one handler
 * can serve successive parses.
 */
package calnovan.print;

import calnovan.utils.Base64Util;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PrintXMLHandler extends DefaultHandler {

	/**
	 * Character data of the element being read; cleared at every start tag, so at an end tag it
	 * holds only text seen since the most recent start tag.
	 */
	private StringBuilder buffer = null;
	/**
	 * Finished page objects in the order their closing tags were met.
	 */
	protected ArrayList<DocObject> elements = new ArrayList<DocObject>();
	/**
	 * Set only by a DocDefine element, so it stays null when the document has none.
	 */
	private PageDefine define = null;
	/**
	 * Object under construction between its own start and end tags; nested elements modify it, and
	 * it is reset to null once stored.
	 */
	private DocObject docObject = null;

	public DocObject[] getDocObject() {
		// Returns a new array each call, in document order, so callers cannot change the handler's
		// list through it.
		return this.elements.toArray(new DocObject[this.elements.size()]);
	}

	public PageDefine getType() {
		return this.define;
	}

	@Override
	public void startDocument() throws SAXException {
		// Clearing everything here lets the same handler be reused without objects from an earlier
		// parse leaking into the next one.
		this.buffer = new StringBuilder();
		this.elements.clear();
		this.define = null;
		this.docObject = null;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// For ImgData this leaves exactly its base64 text in the buffer, as long as ImgData has no
		// child elements that would clear it again.
		buffer.setLength(0);
		// Element names are matched case-insensitively, so "label" and "LABEL" behave the same.
		if (qName.equalsIgnoreCase("DocDefine")) {
			define = new PageDefine();
			define.setDirection(attributes.getValue("direction"));
			define.setPaperName(attributes.getValue("paper"));
		} else if (qName.equalsIgnoreCase("Line")) {
			DocLine line = new DocLine();
			line.setID(attributes.getValue("id"));
			line.setLineStyle(
					XMLUtil.getInt(attributes.getValue("type")),
					XMLUtil.getFloat(attributes.getValue("width")));

			docObject = line;
		} else if (qName.equalsIgnoreCase("Label")) {
			DocLabel label = new DocLabel();
			label.setID(attributes.getValue("id"));
			label.setText(attributes.getValue("text"),
					XMLUtil.getInt(attributes.getValue("align")));
			label.setLineStyle(
					XMLUtil.getInt(attributes.getValue("lineType")),
					XMLUtil.getFloat(attributes.getValue("lineWidth")));

			docObject = label;
		} else if (qName.equalsIgnoreCase("Text")) {
			DocVar text = new DocVar();
			text.setID(attributes.getValue("id"));
			text.setText(attributes.getValue("value"),
					XMLUtil.getInt(attributes.getValue("align")));
			text.setLineStyle(
					XMLUtil.getInt(attributes.getValue("lineType")),
					XMLUtil.getFloat(attributes.getValue("lineWidth")));

			docObject = text;
		} else if (qName.equalsIgnoreCase("ScaleText")) {
			DocScaleText text = new DocScaleText();
			text.setID(attributes.getValue("id"));
			// ScaleText gets the fixed text "1:xxxx" rather than a value read from the element's
			// attributes.
			text.setText("1:xxxx",
					XMLUtil.getInt(attributes.getValue("align")));
			text.setLineStyle(
					XMLUtil.getInt(attributes.getValue("lineType")),
					XMLUtil.getFloat(attributes.getValue("lineWidth")));

			docObject = text;
		} else if (qName.equalsIgnoreCase("Box")) {
			DocBox box = new DocBox();
			box.setID(attributes.getValue("id"));
			box.setLineStyle(
					XMLUtil.getInt(attributes.getValue("lineType")),
					XMLUtil.getFloat(attributes.getValue("lineWidth")));

			docObject = box;
		} else if (qName.equalsIgnoreCase("Image")) {
			DocImage image = new DocImage();
			image.setID(attributes.getValue("id"));
			image.setLineStyle(
					XMLUtil.getInt(attributes.getValue("lineType")),
					XMLUtil.getFloat(attributes.getValue("lineWidth")));

			docObject = image;
		} else if (qName.equalsIgnoreCase("Map")) {
			DocMapView map = new DocMapView();
			map.setID(attributes.getValue("id"));
			map.setLineStyle(
					XMLUtil.getInt(attributes.getValue("lineType")),
					XMLUtil.getFloat(attributes.getValue("lineWidth")));

			docObject = map;
		} else if (qName.equalsIgnoreCase("Index")) {
			DocIndexView idx = new DocIndexView();
			idx.setID(attributes.getValue("id"));
			idx.setLineStyle(
					XMLUtil.getInt(attributes.getValue("lineType")),
					XMLUtil.getFloat(attributes.getValue("lineWidth")));

			docObject = idx;
		} else if (qName.equalsIgnoreCase("Legend")) {
			DocLegendView legend = new DocLegendView();
			legend.setID(attributes.getValue("id"));
			legend.setLineStyle(
					XMLUtil.getInt(attributes.getValue("lineType")),
					XMLUtil.getFloat(attributes.getValue("lineWidth")));

			docObject = legend;
		} else if (qName.equalsIgnoreCase("ScaleBar")) {
			DocScaleBarView sbar = new DocScaleBarView();
			sbar.setID(attributes.getValue("id"));
			sbar.setLineStyle(
					XMLUtil.getInt(attributes.getValue("lineType")),
					XMLUtil.getFloat(attributes.getValue("lineWidth")));

			docObject = sbar;
		} else if (qName.equalsIgnoreCase("FontColor")) {
			// Applied only when the current object is a DocLabel instance; for any other object
			// the element is ignored.
			if (docObject instanceof DocLabel) {
				DocLabel label = (DocLabel) docObject;
				label.setFontColor(getColor(attributes.getValue("r"),
						attributes.getValue("g"), attributes.getValue("b"),
						attributes.getValue("a")));
			}
		} else if (qName.equalsIgnoreCase("Point")) {
			// Point and Bound expect an enclosing page-object element, since they call straight
			// into the current object.
			docObject.setStartPoint(
					XMLUtil.getInt(attributes.getValue("x1")),
					XMLUtil.getInt(attributes.getValue("y1")));
			docObject.setEndPoint(
					XMLUtil.getInt(attributes.getValue("x2")),
					XMLUtil.getInt(attributes.getValue("y2")));
		} else if (qName.equalsIgnoreCase("Bound")) {
			// getBounds uses Integer.parseInt, so a missing or non-numeric x, y, w or h throws
			// NumberFormatException, which ends the parse.
			docObject.setBounds(getBounds(attributes.getValue("x"),
					attributes.getValue("y"), attributes.getValue("w"),
					attributes.getValue("h")));
		} else if (qName.equalsIgnoreCase("Font")) {
			if (docObject instanceof DocLabel) {
				DocLabel label = (DocLabel) docObject;
				label.setFont(getFont(attributes.getValue("name"),
						attributes.getValue("style"),
						attributes.getValue("size")));
			}
		} else if (qName.equalsIgnoreCase("LineColor")) {
			// Line colour is set only when the current object is a DocLine instance; otherwise the
			// element has no effect.
			if (docObject instanceof DocLine) {
				DocLine box = (DocLine) docObject;
				box.setLineColor(getColor(attributes.getValue("r"),
						attributes.getValue("g"), attributes.getValue("b"),
						attributes.getValue("a")));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// A parser may deliver one text run in several chunks, so chunks are appended rather than
		// replacing the buffer.
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("DocDefine")) {
			// the page define is kept apart, not added to the elements
		} else if (qName.equalsIgnoreCase("ImgData")) {
			// The image is decoded at the ImgData end tag, when the buffer is complete; a decode
			// failure leaves the image null.
			if(docObject instanceof DocImage) {
				DocImage image = (DocImage)docObject;
				image.setImage(getImage(buffer.toString()));
			}
		} else if (qName.equalsIgnoreCase("Line")
				|| qName.equalsIgnoreCase("Box")
				|| qName.equalsIgnoreCase("Label")
				|| qName.equalsIgnoreCase("Text")
				|| qName.equalsIgnoreCase("ScaleText")
				|| qName.equalsIgnoreCase("Image")
				|| qName.equalsIgnoreCase("Map")
				|| qName.equalsIgnoreCase("Index")
				|| qName.equalsIgnoreCase("Legend")
				|| qName.equalsIgnoreCase("ScaleBar")) {
			// The names tested here are the same ones that create objects in startElement, so each
			// created object is stored exactly once, when its element closes.
			this.elements.add(docObject);
			docObject = null;
		}
	}

	private Font getFont(String name, String style, String size) {
		// Style is the numeric java.awt.Font style, e.g. style "1" and size "12" give a bold
		// 12-point font.
		return new Font(name, Integer.parseInt(style), Integer.parseInt(size));
	}

	private Color getColor(String r, String g, String b, String a) {
		// Each component must be 0–255, or the Color constructor throws IllegalArgumentException.
		return new Color(Integer.parseInt(r), Integer.parseInt(g),
				Integer.parseInt(b), Integer.parseInt(a));
	}

	private Rectangle getBounds(String x, String y, String w, String h) {
		return new Rectangle(Integer.parseInt(x), Integer.parseInt(y),
				Integer.parseInt(w), Integer.parseInt(h));
	}

	/**
	 * Decodes base64 text to bytes and lets ImageIO pick a reader; failures are logged through
	 * Debug and yield null, as does data no ImageIO reader recognises.
	 */
	private BufferedImage getImage(String xml) {
		BufferedImage img = null;
		ByteArrayInputStream bin = null;
		try {
			bin = new ByteArrayInputStream(Base64Util.base64Decode(xml));
			img = ImageIO.read(bin);
		} catch (final Exception e) {
			Debug.debug(IOUtil.getStackTrace(e));
		} finally {
			try {
				bin.close();
			} catch (final Exception err) {
			}
		}
		bin = null;

		return img;
	}

}
