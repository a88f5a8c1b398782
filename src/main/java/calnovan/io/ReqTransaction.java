/*
 * Groups several requests into one transaction document. toXML writes a single req envelope with
 * this object's type, node and CRS, then each child's asXML body inside a transaction element, in
 * the order the children were added. The children's own node, CRS and user are not written, and
 * this envelope has no user attribute.
 */
package calnovan.io;

import java.util.ArrayList;

public class ReqTransaction extends Request{
	private ArrayList<Request> reqs = new ArrayList<Request>();

	public ReqTransaction(){}
	public ReqTransaction(String node){
		init(node);
	}
	public void init(String node){
		super.init(node, Request.TRANSACTION);
	}
	public void addRequest(Request req){ reqs.add(req);}
	public Request getRequest(int idx){ return reqs.get(idx);}
	public int getNumRequest(){ return reqs.size();}
	public String toXML(){
		StringBuilder sb = new StringBuilder(4000);

		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("<req type='");
		sb.append(Request.getTypeName(getType())).append("'");
		sb.append(" node='").append(escapeXml(getNodeName())).append("'");
		sb.append(" crs='").append(escapeXml(getCRS())).append("'").append(">");

		sb.append("<transaction>");
		for(int i=0; i < reqs.size(); i++){
			sb.append(reqs.get(i).asXML());
		}
		sb.append("</transaction>");

		sb.append("</req>");

		return sb.toString();
	}
	public void reset(){
		super.reset();

		// Each child is cleaned up before the list is cleared, which nulls the child's own lists,
		// so a child added here should not be used again after reset.
		for(int i=0; reqs != null && i < reqs.size(); i++){
			reqs.get(i).cleanUp();
		}
		if(reqs != null)reqs.clear();
	}
	public void cleanUp(){
		reset();
		reqs = null;
	}
	private static String escapeXml(Object v){
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}


}
