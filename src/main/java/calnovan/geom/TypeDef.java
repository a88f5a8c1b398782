/*
 * Defines string constants naming spatial functions, integer codes for geometry kinds, encodings
 * and field data types, and byte widths for the numeric types. It also provides lookups between
 * codes and names: asInteger maps a name to a code ignoring case, asString maps a code back to its
 * upper-case name, and isGeomType tests whether a code is a geometry kind. Names and codes that
 * are not listed fall back to UNKNOWN (-1) or "UNKNOWN".
 */
package calnovan.geom;

public class TypeDef {
	// ISO 13249-3 standard Spatial Object functions
	public static final String ST_Envelope="ST_Envelope";
	public static final String ST_AsText="ST_AsText";
	public static final String ST_AsBinary="ST_AsBinary";
	public static final String ST_IsEmpty="ST_IsEmpty";
	public static final String ST_IsSimple="ST_IsSimple";
	public static final String ST_Boundary="ST_Boundary";

	// ISO 13249-3 standard Spatial Object Predicate functions
	public static final String ST_Equals="ST_Equals";	
    public static final String ST_Disjoint="ST_Disjoint";	
    public static final String ST_Intersects="ST_Intersects";	
    public static final String ST_Touches="ST_Touches";	
    public static final String ST_Crosses="ST_Crosses";	
    public static final String ST_Within="ST_Within";	
    public static final String ST_Contains="ST_Contains";	
    public static final String ST_Overlaps="ST_Overlaps";
    public static final String ST_Relate="ST_Relate";
    
    // ISO 13249-3 standard Spatial Object Geo Operations	
    public static final String ST_Distance="ST_Distance";	
	public static final String ST_Buffer="ST_Buffer";		
	public static final String ST_ConvexHull="ST_ConvexHull";		
	public static final String ST_Intersection="ST_Intersection";
	public static final String ST_Union="ST_Union";	
	public static final String ST_Difference="ST_Difference";	
	public static final String ST_SymDifference="ST_SymDifference";	

	// ISO 13249-3 standard Spatial Object Geo-Measure Functions	
	public static final String ST_Length="ST_Length";	
	public static final String ST_Area="ST_Area";		

	// ISO 13249-3 standard Geo-Creation from the WKT/WKB encoding.
    public static final String ST_GeomFromText="ST_GeomFromText";
    public static final String ST_GeomFromWKB="ST_GeomFromWKB";
    
    /**
     * Carriage return followed by line feed, used as a two-character line separator.
     */
    public static final String CRLF="\r\n";
    
    /**
     * asInteger returns this for any name it does not list, and asString returns "UNKNOWN" for it
     * and for every other unlisted code.
     */
    public final static int UNKNOWN=-1;
    
    /**
     * Geometry codes run from 1 to 7 and are exactly the values isGeomType accepts. They do not
     * overlap the encoding codes (13 to 15) or the data-type codes (21 to 29), so one int can hold
     * any of these kinds unambiguously.
     */
    public final static int POINT=1;
    public final static int LINESTRING=2;
    public final static int POLYGON=3;
    public final static int MULTIPOINT=4;
    public final static int MULTILINESTRING=5;
    public final static int MULTIPOLYGON=6;
    public final static int COLLECTION=7;
    
    // Image Flag
    public final static int IMAGE=100;
    
    /**
     * asInteger reaches these codes through the short names "WKB", "WKT" and "GMX", not through
     * the ST_ function strings above.
     */
    public final static int WKB_TYPE=13;    
    public final static int WKT_TYPE=14;
    public final static int GMX_TYPE=15;
    
    public final static int BYTE_TYPE=21;
    public final static int SHORT_TYPE=22;    
    public final static int INTEGER_TYPE=23;
    public final static int LONG_TYPE=24;
    public final static int FLOAT_TYPE=25;    
    public final static int DOUBLE_TYPE=26;
    public final static int STRING_TYPE=27;
    public final static int BINARY_TYPE=28;
    public final static int SERIAL_TYPE=29;
    
    /**
     * asInteger returns this code (40) for the name "IMAGE", and asString turns 40 back into
     * "IMAGE". The separate IMAGE flag (100) has no name in either lookup, so asString(IMAGE)
     * returns "UNKNOWN".
     */
    public final static int IMAGE_TYPE=40;      // Fixed-length, Plot(Draw) Image Type
    
    /**
     * Widths in bytes match Java's primitive sizes. STRING, BINARY, SERIAL and IMAGE have no fixed
     * length constant here.
     */
    public final static int BYTE_TYPE_LEN=1;
    public final static int SHORT_TYPE_LEN=2;    
    public final static int INTEGER_TYPE_LEN=4;
    public final static int LONG_TYPE_LEN=8;
    public final static int FLOAT_TYPE_LEN=4;    
    public final static int DOUBLE_TYPE_LEN=8;
    
    /**
     * The tests run in order and stop at the first case-insensitive match, so "point" and "Point"
     * both return 1. A null name throws NullPointerException because equalsIgnoreCase is called on
     * it.
     */
    public static int asInteger(String name)
    {
    	if(name.equalsIgnoreCase("BYTE")) 
		    return BYTE_TYPE;
		else if(name.equalsIgnoreCase("SHORT")) 
		    return SHORT_TYPE;
		else if(name.equalsIgnoreCase("INTEGER")) 
		    return INTEGER_TYPE;
		else if(name.equalsIgnoreCase("LONG")) 
		    return LONG_TYPE;
		else if(name.equalsIgnoreCase("FLOAT")) 
		    return FLOAT_TYPE;
		else if(name.equalsIgnoreCase("DOUBLE")) 
		    return DOUBLE_TYPE;
		else if(name.equalsIgnoreCase("STRING")) 
		    return STRING_TYPE;
		else if(name.equalsIgnoreCase("BINARY")) 
		    return BINARY_TYPE;    	
		else if(name.equalsIgnoreCase("POINT")) 
		    return POINT;
		else if(name.equalsIgnoreCase("LINESTRING")) 
		    return LINESTRING;
		else if(name.equalsIgnoreCase("POLYGON")) 
		    return POLYGON;
		else if(name.equalsIgnoreCase("MULTIPOINT")) 
		    return MULTIPOINT;
		else if(name.equalsIgnoreCase("MULTILINESTRING")) 
		    return MULTILINESTRING;
		else if(name.equalsIgnoreCase("MULTIPOLYGON")) 
		    return MULTIPOLYGON;
		else if(name.equalsIgnoreCase("COLLECTION")) 
		    return COLLECTION;
		else if(name.equalsIgnoreCase("WKB")) 
		    return WKB_TYPE;		
		else if(name.equalsIgnoreCase("WKT")) 
		    return WKT_TYPE;		
		else if(name.equalsIgnoreCase("GMX")) 
		    return GMX_TYPE;
		else if(name.equalsIgnoreCase("IMAGE")) 
		    return IMAGE_TYPE;
		else if(name.equalsIgnoreCase("SERIAL")) 
		    return SERIAL_TYPE;
		else
    	  return UNKNOWN;    	
    }
    
	/**
	 * Acts as the inverse of asInteger for every name that asInteger lists; for example,
	 * asString(asInteger("double")) returns "DOUBLE", always in upper case whatever the input case
	 * was.
	 */
	public static String asString(int value)
	{
    	switch (value)
    	{
	     case POINT: return "POINT";
	     case LINESTRING: return "LINESTRING";
	     case POLYGON: return "POLYGON";
	     case MULTIPOINT: return "MULTIPOINT";
	     case MULTILINESTRING: return "MULTILINESTRING";
	     case MULTIPOLYGON: return "MULTIPOLYGON";
	     case COLLECTION: return "COLLECTION";
	     
	     case WKB_TYPE: return "WKB";
	     case WKT_TYPE: return "WKT";
	     case GMX_TYPE: return "GMX";
	     
	     case BYTE_TYPE: return "BYTE";
	     case SHORT_TYPE: return "SHORT";
	     case INTEGER_TYPE: return "INTEGER";
	     case LONG_TYPE: return "LONG";
	     case FLOAT_TYPE: return "FLOAT";
	     case DOUBLE_TYPE: return "DOUBLE";
	     case STRING_TYPE: return "STRING";
	     case BINARY_TYPE: return "BINARY";
	     
	     case IMAGE_TYPE: return "IMAGE";
	     case SERIAL_TYPE: return "SERIAL";
	 
	     default: return "UNKNOWN";  	       		
    	}    
	}
		
    /**
     * Returns true only for codes 1 to 7. Encodings, data types, IMAGE and UNKNOWN all give false;
     * for example, isGeomType(asInteger("polygon")) is true and isGeomType(WKB_TYPE) is false.
     */
    public static boolean isGeomType(int type)
    {
    	if(type == POINT || type ==  MULTIPOINT ||
    			            type ==  LINESTRING || 
    			            type == MULTILINESTRING ||
    			            type == POLYGON ||
    			            type == MULTIPOLYGON ||
    			            type == COLLECTION)
    		return true;
    	else 
    		return false;
    }
}
