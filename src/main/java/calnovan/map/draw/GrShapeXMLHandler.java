/*
 * A SAX handler that rebuilds GrShape objects from the XML that their toXML methods write. Start
 * tags are acted on only inside a DrawObject element, which isValid tracks. Attribute-based
 * elements (Extent, GrShape, Line, Fill, Font) are read at their start tags. Text-based elements
 * (Coordinates, Image, Opacity, Text) are read at their end tags from buffer. A shape is created
 * at a GrShape start tag, filled in by its child elements, and added to the list at the matching
 * end tag. After parsing, the results are read through getGrShapeSize, getGrShape and getExtent.
 */
package calnovan.map.draw;

import calnovan.geom.Envelope;
import calnovan.utils.Base64Util;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * GrShape解析类
 * 
 */
public class GrShapeXMLHandler extends DefaultHandler {

	private StringBuilder buffer = null;

	// XML是否有效
	private boolean isValid = false;

	// 所有GrShape对象
	private ArrayList<GrShape> shapes = new ArrayList<GrShape>(5);

	// Extent范围
	private Envelope extent = null;

	// 每个GrShape
	private GrShape shape = null;

	public void startDocument() throws SAXException {

		buffer = new StringBuilder();
	}

	public void endDocument() throws SAXException {

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// The buffer is reset at every start tag, so at a leaf element's end tag it holds only
		// that element's text.
		buffer.setLength(0);

		// This check comes before the isValid return, so the DrawObject tag itself turns handling
		// on.
		if (qName.equalsIgnoreCase("DrawObject"))
			isValid = true;

		if (!isValid)
			return;

		if (qName.equalsIgnoreCase("Extent")) {// 范围

			double minx = Double.parseDouble(attributes.getValue("minx"));
			double miny = Double.parseDouble(attributes.getValue("miny"));
			double maxx = Double.parseDouble(attributes.getValue("maxx"));
			double maxy = Double.parseDouble(attributes.getValue("maxy"));

			extent = new Envelope(minx, miny, maxx, maxy);

		} else if (qName.equalsIgnoreCase("GrShape")) {// Shape

			String type = attributes.getValue("type");
			// Each name is the type plus the current time in milliseconds, so shapes parsed within
			// the same millisecond get the same name.
			long millis = System.currentTimeMillis();

			// An unrecognised type creates nothing and leaves shape as it was, which is null after
			// the previous GrShape end tag.
			if (type.equalsIgnoreCase("GrPencil"))
				shape = new GrPencil("GrPencil_" + millis);
			else if (type.equalsIgnoreCase("GrLine"))
				shape = new GrLine("GrLine_" + millis);
			else if (type.equalsIgnoreCase("GrPolygon"))
				shape = new GrPolygon("GrPolygon_" + millis);
			else if (type.equalsIgnoreCase("GrRectangle"))
				shape = new GrRectangle("GrRectangle_" + millis);
			else if (type.equalsIgnoreCase("GrEllipse"))
				shape = new GrEllipse("GrEllipse_" + millis);
			else if (type.equalsIgnoreCase("GrText"))
				shape = new GrText("GrText_" + millis);
			else if (type.equalsIgnoreCase("GrImage"))
				shape = new GrImage("GrImage_" + millis);

		} else if (qName.equalsIgnoreCase("Line")) {// Line

			int type = XMLUtil.getInt(attributes.getValue("type"));
			float width = XMLUtil.getFloat(attributes.getValue("width"));
			Color color = XMLUtil.getColor(attributes.getValue("color"));

			// Style elements apply to the shape currently being built. On a GrLine, the Fill and
			// Font setters do nothing.
			shape.setLineType(type);
			shape.setLineWidth(width);
			shape.setLineColor(color);

		} else if (qName.equalsIgnoreCase("Fill")) {// Fill

			Color color = XMLUtil.getColor(attributes.getValue("color"));
			shape.setFillColor(color);

		} else if (qName.equalsIgnoreCase("Font")) {// Font

			String name = attributes.getValue("font");
			int style = XMLUtil.getInt(attributes.getValue("style"));
			int size = XMLUtil.getInt(attributes.getValue("size"));

			shape.setFont(new Font(name, style, size));
			shape.setFontColor(XMLUtil.getColor(attributes.getValue("color")));

		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The end of DrawObject stops start-tag handling for any later elements.
		if (qName.equalsIgnoreCase("DrawObject"))
			isValid = false;

		if (qName.equalsIgnoreCase("Coordinates")) {// 坐标

			// CDATA content reaches characters like ordinary text, so the buffer holds the raw
			// "x,y x,y" list.
			shape.setPoints(parseCoordinate(buffer.toString().trim()));

		} else if (qName.equalsIgnoreCase("Image")) {// 图片

			((GrImage) shape).setImage(parseImage(buffer.toString().trim()));

		} else if (qName.equalsIgnoreCase("Opacity")) {// 透明度

			((GrImage) shape).setOpacity(XMLUtil.getFloat(buffer.toString()
					.trim()));

		} else if (qName.equalsIgnoreCase("Text")) {// 文字

			((GrText) shape).setText(buffer.toString().trim());

		} else if (qName.equalsIgnoreCase("GrShape")) {// shape

			// shape is cleared after it is stored, so elements that follow outside a GrShape
			// cannot change the stored shape.
			shapes.add(shape);
			shape = null;
		}
	}

	// 解析Points
	private Point2D.Double[] parseCoordinate(String xml) {

		// Tokens are split on spaces and each one is read as "x,y". The array is sized to the
		// token count, so "1.0,2.0 3.0,4.0" gives two points.
		StringTokenizer st = new StringTokenizer(xml, " ");

		int size = st.countTokens();
		Point2D.Double[] points = new Point2D.Double[size];

		int idx = 0;
		String tk = null;
		String pt[] = null;

		while (st.hasMoreTokens()) {

			tk = st.nextToken();

			pt = tk.split(",");

			points[idx] = new Point2D.Double(Double.parseDouble(pt[0]),
					Double.parseDouble(pt[1]));

			idx++;
		}

		return points;
	}

	// 解析图片
	private BufferedImage parseImage(String xml) {

		BufferedImage img = null;
		ByteArrayInputStream bin = null;

		try {

			// The element text is Base64-decoded into bytes and decoded by ImageIO. Any exception
			// is logged, and img stays null.
			bin = new ByteArrayInputStream(Base64Util.base64Decode(xml));
			img = ImageIO.read(bin);

		} catch (Exception e) {

			Debug.debug(IOUtil.getStackTrace(e));

		} finally {

			try {
				bin.close();
			} catch (Exception e2) {
			}

			bin = null;
		}

		return img;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {

		buffer.append(ch, start, length);
	}

	public void error(SAXParseException e) throws SAXException {

		// DefaultHandler ignores recoverable errors, while fatalError rethrows the exception and
		// stops the parse.
		super.error(e);
	}

	public void fatalError(SAXParseException e) throws SAXException {

		super.fatalError(e);
	}

	// GrShape个数
	public int getGrShapeSize() {

		return shapes.size();
	}

	// 获取GrShape
	public GrShape getGrShape(int idx) {

		return shapes.get(idx);
	}

	// 清空
	public void clear() {

		shapes.clear();
		// The list itself is dropped, so the shape getters are not meant to be used after clear.
		shapes = null;
	}

	public Envelope getExtent() {

		return extent;
	}
}
