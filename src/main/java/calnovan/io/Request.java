/*
 * Base of all request kinds: holds the type code, node name, CRS and user, and toXML wraps the
 * subclass's asXML body in a req element carrying these as escaped attributes. Each subclass's
 * public init(node) calls the protected init(node, type) with its own code. Until then type stays
 * -1, which getTypeName renders as "UNKNOWN". reset clears node and CRS but keeps the type and
 * user.
 */
package calnovan.io;

public abstract class Request{
	public static final int EXTENT = 1;
	public static final int SELECT = 2;
	public static final int UPDATE = 3;
	public static final int INSERT = 4;
	public static final int DELETE = 5;
	public static final int EXECUTE = 7;
	public static final int TRANSACTION = 100;

	private int type = -1;
	private String node = null;
	/**
	 * Defaults to "-1"; after reset it is null and toXML writes the text "null".
	 */
	private String CRS = "-1";
	private String user = "calnovan";

	protected void init(String node, int type){
		this.node = node;
		this.type = type;
	}
	public abstract void init(String node);

	public String getCRS(){ return CRS;}
	public void setCRS(String crs){ CRS = crs;}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public int getType(){ return type;}
	/**
	 * Maps a type code to its name; any other code, including the unset -1, gives "UNKNOWN".
	 */
	public static String getTypeName(int code){
		switch(code){
		case EXTENT: return "EXTENT";
		case SELECT: return "SELECT";
		case UPDATE: return "UPDATE";
		case INSERT: return "INSERT";
		case DELETE: return "DELETE";
		case EXECUTE: return "EXECUTE";
		case TRANSACTION: return "TRANSACTION";
		}
		return "UNKNOWN";
	}
	/**
	 * Each attribute value has ampersand replaced first, so the later entities are not escaped
	 * twice; null values become the text "null".
	 */
	public String toXML(){
		return new StringBuilder(4100)
		.append("<?xml version='1.0' encoding='UTF-8'?>").append("<req type='")
		.append(Request.getTypeName(this.getType())).append("'")
		.append(" node='").append(String.valueOf(getNodeName()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;")).append("'")
		.append(" user='").append(String.valueOf(this.getUser()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;")).append("'")
		.append(" crs='").append(String.valueOf(getCRS()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;")).append("'")
		.append(">")
		.append(this.asXML()).append("</req>")
		.toString();
	}
	/**
	 * Case-insensitive inverse of getTypeName: an unmatched name gives -1, and a null name throws
	 * NullPointerException.
	 */
	public static int getType(String name){
		if(name.equalsIgnoreCase("extent") ) return EXTENT;
		if(name.equalsIgnoreCase("insert") ) return INSERT;
		if(name.equalsIgnoreCase("update") )return UPDATE;
		if(name.equalsIgnoreCase("delete") )return DELETE;
		if(name.equalsIgnoreCase("select") )return SELECT;
		if(name.equalsIgnoreCase("execute")) return EXECUTE;
		if(name.equalsIgnoreCase("TRANSACTION"))return TRANSACTION;

		return -1;
	}
	public String getNodeName(){ return node;}

	/**
	 * The default body is empty, so a subclass that does not override this produces a req element
	 * with no content.
	 */
	protected String asXML(){return "";}
	public void reset(){
		node = null;
		CRS = null;
	}
	public void cleanUp(){
		reset();
	}




}
