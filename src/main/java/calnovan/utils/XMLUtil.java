/*
 * Converts values to and from XML attribute text, and parses streams with the platform's default
 * SAX and DOM factories. cvt output already carries its quotes, so it can be joined straight into
 * markup.
 */
package calnovan.utils;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * cvt turns a value into a quoted XML attribute value; the get methods read one back,
 * giving 0, false or null for an absent or unreadable value. A colour is written as 'r,g,b,a'.
 */
public class XMLUtil {
	public static String cvt( String s ){
		if( s == null ) return "''";
		// The extra 8 leaves room for the two quotes and a little escaping before the builder has
		// to grow.
		StringBuilder sb = new StringBuilder( s.length() + 8 );
		sb.append('\'');
		for( int i = 0; i < s.length(); i++ ){
			char c = s.charAt(i);
			switch( c ){
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			// The apostrophe has to be escaped because cvt wraps the value in single quotes; the
			// double quote is escaped as well.
			case '\'': sb.append("&apos;"); break;
			case '"': sb.append("&quot;"); break;
			// Tab, newline and carriage return become character references so that attribute-value
			// normalisation keeps them instead of turning them into spaces.
			case '\t': sb.append("&#9;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.append('\'').toString();
	}

	public static String cvt( int v ){ return "'" + v + "'";}

	public static String cvt( float v ){ return "'" + Float.toString( v ) + "'";}

	public static String cvt( double v ){ return "'" + Double.toString( v ) + "'";}

	public static String cvt( boolean v ){ return v ? "'true'" : "'false'";}

	public static String cvt( Color c ){
		if( c == null ) return "''";
		// Example: opaque red is written as '255,0,0,255'.
		return "'" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha() + "'";
	}

	public static int getInt( String s ){
		try{
			return s == null ? 0 : Integer.parseInt( s.trim());
		}catch( NumberFormatException e ){
			// Text such as '3.7' fails parseInt, is read as a double and is truncated toward zero,
			// giving 3; text that is no number gives 0.
			return (int)getDouble( s );
		}
	}

	public static float getFloat( String s ){
		return (float)getDouble( s );
	}

	public static double getDouble( String s ){
		if( s == null ) return 0;
		try{
			return Double.parseDouble( s.trim());
		}catch( NumberFormatException e ){
			return 0;
		}
	}

	public static boolean getBoolean( String s ){
		// Only 'true', trimmed and in any case, counts; '1' or 'yes' give false.
		return s != null && s.trim().equalsIgnoreCase("true");
	}

	/**
	 * Reads r,g,b or r,g,b,a; null when empty or unreadable.
	 */
	public static Color getColor( String s ){
		if( StrUtil.isEmpty( s )) return null;
		// Spaces around the commas are allowed, so ' 10, 20 ,30 ' reads as three values.
		String[] v = s.trim().split("\\s*,\\s*");
		try{
			if( v.length == 3 ) return new Color( Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
			if( v.length == 4 ) return new Color( Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]));
		}catch( IllegalArgumentException e ){}
		return null;
	}

	public static void parseSAX( InputStream in, DefaultHandler handler ) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory.newInstance().newSAXParser().parse( in, handler );
	}

	public static Element parseDOM( InputStream in ) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getDocumentElement();
	}

	/**
	 * The first descendant element with the tag name, or null.
	 */
	public static Element getElementByName( Element parent, String tag ){
		if( parent == null ) return null;
		NodeList list = parent.getElementsByTagName( tag );
		// getElementsByTagName searches at any depth in document order, so a nested match can come
		// before a later direct child.
		return list.getLength() == 0 ? null : (Element)list.item(0);
	}

	public static String getTagValue( Element e ){
		// getTextContent joins the text of all descendants before the trim.
		return e == null ? null : e.getTextContent().trim();
	}
}
