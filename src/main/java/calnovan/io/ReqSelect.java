/*
 * Builds a select request: columns to read, a target, and an optional clause with typed setter
 * values, rendered by asXML into a select element. Column items carry escaped name and type
 * attributes, while the target goes into CDATA rather than escaped text. clearSetters replaces the
 * clause parameters while keeping columns and target, and reset clears everything for reuse.
 * cleanUp also drops both lists, after which any add call would fail.
 */
package calnovan.io;

import java.util.ArrayList;

public class ReqSelect extends Request{
  private ArrayList<XColumn> columns = new ArrayList<XColumn>();
  private String target = null;
  private String clause = null;
  private ArrayList<XColumn> setters = new ArrayList<XColumn>();

  public ReqSelect(){}
  public ReqSelect(String node){
    init(node);
  }
  @Override
  public void init(String node){
    super.init(node, Request.SELECT);
  }
  public void addColumn(XColumn val){ columns.add(val);}
  /**
   * Appends the array items in order after any existing columns; a null array throws.
   */
  public void addAll(XColumn[] col){
    for(int x=0; x < col.length; x++)columns.add(col[x]);
  }
  public XColumn getColumn(int idx){ return columns.get(idx);}
  public int getNumColumn(){ return columns.size();}
  public ArrayList<XColumn> getColumns(){ return columns;}
  public void addSetter(XColumn item){ setters.add(item);}
  public void clearSetters(){ setters.clear();}

  public void setTargetName(String tgt){target = tgt;}
  public String getTargetName(){ return target;}
  public void setClause(String attr){ clause = attr;}
  public String getClause(){ return clause;}

  public int getNumSetter(){ return setters.size();}
  public XColumn getSetter(int idx){ return setters.get(idx);}

  protected String asXML(){
    StringBuilder sb = new StringBuilder();
    sb.append("<select>");
    sb.append("<columns>");

    XColumn val = null;
    for(int i=0; i < columns.size(); i++){
      val = columns.get(i);

      sb.append("<item name='").append(escapeXml(val.getName())).append("'");
      sb.append(" type='").append(escapeXml(val.getType())).append("'");

      sb.append("/>");
    }
    sb.append("</columns>");
    sb.append("<target>");
    sb.append("<![CDATA[").append(cdata(target)).append("]]>");
    sb.append("</target>");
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

        // Setter values go into a quoted attribute, so they are escaped; a null value is written
        // as "null".
        sb.append("<setter value='");
        sb.append(escapeXml(item.getValue())).append("'");
        sb.append(" type = '").append(escapeXml(item.getType())).append("'");
        sb.append("/>");
      }

      sb.append("</conditions>");
    }
    sb.append("</select>");

    return sb.toString();
  }
  public void reset(){
    super.reset();

    // Clears in place, so a list obtained earlier from getColumns also becomes empty.
    if(columns != null)columns.clear();
    if(setters != null) setters.clear();

    target = null;
    clause = null;
  }
  public void cleanUp(){
    reset();
    columns = null;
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
