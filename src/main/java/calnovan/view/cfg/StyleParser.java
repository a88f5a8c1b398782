/*
 * Builds a Style from an XML string by running a SAX parse with this handler: parse wraps the text
 * in a UTF-8 byte stream and hands it to XMLUtil.parseSAX, which delivers each start tag to
 * startElement. Recognised elements have their attributes converted, through the XMLUtil helpers
 * and the local getLine and getOpacity fallbacks, into text, symbol, line or fill settings on the
 * current Style. getStyle then returns that Style, and any exception reaching parse makes the
 * result null.
 */
package calnovan.view.cfg;

import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelObject;
import calnovan.view.style.LineStyle;
import calnovan.view.style.StrokeManager;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.TextStyle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Style Configuration Parser
 * 
 */
public class StyleParser extends DefaultHandler {
	/**
	 * Gathers character data; startDocument creates it and every start tag empties it, so it holds
	 * only text read since the latest start tag.
	 */
	private StringBuilder buffer = null;
	/**
	 * Null until the first Style element; each later Style element replaces it with a fresh
	 * object, so settings read before it are lost.
	 */
	private Style style = null;
	/**
	 * Parse the XML Style configuration and return the Style Object
	 */
	public static Style parse(String xml) {
		StyleParser p = new StyleParser();
		InputStream is = null;
		Style style = null;
		try {
			is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			XMLUtil.parseSAX(is, p);
			style = p.getStyle();
		} catch (Exception e) {
			Debug.debug(IOUtil.getStackTrace(e));
			// style is assigned only after parsing returns, so this path always yields null.
			return style;
		} finally {
			IOUtil.close(is);
		}
		return style;
	}

	public Style getStyle() {
		return style;
	}

	public void startDocument() throws SAXException {
		buffer = new StringBuilder();
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
		buffer.setLength(0);
		// Element names match case-insensitively. Text, Symbol, Line and Fill write into style, so a Style
		// element must come before them; otherwise the failure is caught in parse, which returns
		// null.
		if (qName.equalsIgnoreCase("Style")) {
			style = new Style(attr.getValue("name"));
		} else if (qName.equalsIgnoreCase("Text")) {
			TextStyle txtStyle = new TextStyle(
					attr.getValue("font"), 
					XMLUtil.getInt(attr.getValue("style")), 
					XMLUtil.getInt(attr.getValue("minSize")), 
					XMLUtil.getInt(attr.getValue("maxSize")),
					XMLUtil.getColor(attr.getValue("color")),
					XMLUtil.getColor(attr.getValue("haloColor")), 
					XMLUtil.getFloat(attr.getValue("haloSize"))
			);
			txtStyle.setAlign(LabelObject.getAlign(attr.getValue("align")));
			txtStyle.setOffset(
					XMLUtil.getInt(attr.getValue("xoffset")), 
					XMLUtil.getInt(attr.getValue("yoffset"))
			);
			style.setTextStyle(txtStyle);
		} else if (qName.equalsIgnoreCase("Symbol")) {
			SymbolStyle symStyle = new SymbolStyle(attr.getValue("name"),
					XMLUtil.getInt(attr.getValue("minSize")), XMLUtil.getInt(attr.getValue("maxSize")),
					XMLUtil.getColor(attr.getValue("color")), getOpacity(attr.getValue("opacity")));
			symStyle.setOffset(XMLUtil.getInt(attr.getValue("xoffset")), XMLUtil.getInt(attr.getValue("yoffset")));
			style.setSymbolStyle(symStyle);
		} else if (qName.equalsIgnoreCase("Line")) {
			style.setLineStyle(new LineStyle(
					getLine(attr.getValue("type")), 
					XMLUtil.getFloat(attr.getValue("width")), 
					XMLUtil.getColor(attr.getValue("color")),
					XMLUtil.getBoolean(attr.getValue("arrow"))					
			));
		} else if (qName.equalsIgnoreCase("Fill")) {
			style.setFillStyle(new FillStyle(
					XMLUtil.getColor(attr.getValue("color")),
					attr.getValue("pattern"),
					getOpacity(attr.getValue("opacity")),
					XMLUtil.getFloat(attr.getValue("hatch"))
			));
		}
	}

	private int getLine(String typeName){
		// An unknown type name (StrokeManager throws IllegalArgumentException) falls back to
		// stroke type 100, the same type FillStyle uses for hatches.
		try {
			return StrokeManager.asString(typeName);
		} catch (IllegalArgumentException e) {
			return 100;
		}
	}
	
	/**
	 * Missing or non-numeric opacity becomes 1; "0.4" gives 0.4f and "abc" gives 1, and values
	 * outside 0 to 1 pass through unchanged.
	 */
	private float getOpacity(String opacity){
		if(opacity == null) return 1;
		try{
			return Float.parseFloat(opacity);
		}catch (Exception e) {
			return 1;
		}
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}

	/**
	 * DefaultHandler.error ignores recoverable errors, so parsing carries on past them.
	 */
	public void error(SAXParseException e) throws SAXException {
		super.error(e);
	}

	/**
	 * DefaultHandler.fatalError rethrows, ending the parse; parse catches it and returns null.
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}

}
