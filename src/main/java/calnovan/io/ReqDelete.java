/*
 * Builds a delete request on one named target and renders it as a delete element, which
 * Request.toXML wraps in the req envelope. Callers set the target, an optional clause and typed
 * setter values, then asXML writes them. reset clears these fields for reuse, while cleanUp also
 * drops the setter list, after which addSetter would fail.
 */
package calnovan.io;

import java.util.ArrayList;

public class ReqDelete extends Request{
	private String target = null;
	private String clause = null;
	private ArrayList<XColumn> setters = new ArrayList<XColumn>();

	public ReqDelete(){}
	public ReqDelete(String node){
		init(node);
	}
	@Override
	public void init(String node){
		super.init(node, Request.DELETE);
	}
	public void setTargetName(String tgt){ target = tgt;}
	public String getTargetName(){ return target;}
	public void setClause(String attr){ clause = attr;}
	public String getClause(){ return clause;}
	public void addSetter(XColumn item){ setters.add(item);}
	public int getNumSetter(){ return setters.size();}
	public XColumn getSetter(int idx){ return setters.get(idx);}

	@Override
	protected String asXML(){
		StringBuilder sb = new StringBuilder(4000);

		sb.append("<delete>");
		sb.append("<target>").append(escapeXml(target)).append("</target>");

		// The conditions block, setters included, is written only when the clause has at least two
		// characters; setters added without such a clause are left out of the output.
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
				sb.append(" type = '").append(escapeXml(item.getType())).append("'");
				sb.append("/>");
			}

			sb.append("</conditions>");
		}

		sb.append("</delete>");

		return sb.toString();
	}
	public void reset(){
		super.reset();

		target = null;
		clause = null;

		if(setters != null) setters.clear();
	}
	public void cleanUp(){
		reset();
		setters = null;
	}
	/**
	 * Ampersand is replaced first so the entities added by the later replacements are not escaped
	 * a second time; a null value becomes the text "null".
	 */
	private static String escapeXml(Object v){
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	private static String cdata(Object v){
		return String.valueOf(v).replace("]]>", "]]]]><![CDATA[>");
	}
}
