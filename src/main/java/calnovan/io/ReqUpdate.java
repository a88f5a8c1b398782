/*
 * Builds an update request on one target: a list of name, type and value columns to write, and an
 * optional clause with typed setter values, rendered by asXML into an update element. Callers add
 * values and setters, set target and clause, then call toXML on the base class. reset clears both
 * lists and the text fields for reuse; cleanUp also drops the lists.
 */
package calnovan.io;

import java.util.ArrayList;

public class ReqUpdate extends Request{
	private ArrayList<XColumn> values = new ArrayList<XColumn>();//DB_Column, Value
	private String target = null;
	private String clause = null;
	private ArrayList<XColumn> setters = new ArrayList<XColumn>();//Column, Value

	public ReqUpdate(){}
	public ReqUpdate(String node){
		init(node);
	}
	public void init(String node){
		super.init(node, Request.UPDATE);
	}
	public void addValue(XColumn val){ values.add(val);}
	public XColumn getValue(int idx){ return values.get(idx);}
	public void addSetter(XColumn item){ setters.add(item);}
	public int getNumValue(){ return values.size();}
	public ArrayList<XColumn> getValues(){ return values;}
	public void setTargetName(String tgt){ target = tgt;}
	public String getTargetName(){ return target;}
	public void setClause(String attr){ clause = attr;}
	public String getClause(){ return clause;}
	public int getNumSetter(){ return setters.size();}
	public XColumn getSetter(int idx){ return setters.get(idx);}

	protected String asXML(){
		StringBuilder sb = new StringBuilder();
		sb.append("<update>");
		sb.append("<target>");
		// The target goes into CDATA rather than escaped text; a null target is written as "null".
		sb.append("<![CDATA[").append(cdata(target)).append("]]>");
		sb.append("</target>");

		sb.append("<values>");
		XColumn val = null;
		for(int i=0; i < values.size(); i++){
			val = values.get(i);

			// Each value item carries its name and type as escaped attributes and its value as
			// CDATA text, so values may contain markup characters.
			sb.append("<item name='").append(escapeXml(val.getName())).append("'");
			sb.append(" type='").append(escapeXml(val.getType())).append("'").append(">");
			sb.append("<![CDATA[").append(cdata(val.getValue())).append("]]>");

			sb.append("</item>");
		}

		sb.append("</values>");

		// The conditions block, setters included, is written only when the clause has at least two
		// characters; with a shorter or null clause, setters are not sent.
		if(clause != null && clause.length() > 1){
			sb.append("<conditions>");
			sb.append("<clause>");
			sb.append("<![CDATA[").append(cdata(clause)).append("]]>");
			sb.append("</clause>");

			XColumn item = null;
			for(int i=0; i < setters.size(); i++){
				item = setters.get(i);

				sb.append("<setter value='");
				sb.append(escapeXml(item.getValue())).append("'");
				sb.append(" type = '").append(escapeXml(item.getType()));
				sb.append("'").append("/>");
			}

			sb.append("</conditions>");
		}

		sb.append("</update>");

		return sb.toString();
	}
	public void reset(){
		super.reset();

		// Clears in place, so a list obtained earlier from getValues also becomes empty.
		if(values != null) values.clear();
		if(setters != null) setters.clear();

		target = null;
		clause = null;
	}
	public void cleanUp(){
		reset();

		values = null;
		setters = null;
	}
	private static String escapeXml(Object v){
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	private static String cdata(Object v){
		return String.valueOf(v).replace("]]>", "]]]]><![CDATA[>");
	}
}
