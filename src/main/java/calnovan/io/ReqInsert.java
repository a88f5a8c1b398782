/*
 * Collects rows for a multi-row insert into one target as a column list plus one flat value list.
 * Values are added row after row, one per column in column order; getRecord and asXML both slice
 * the flat list by the column count. asXML writes the column list, then one record element per
 * complete row. reset empties both lists for reuse, and cleanUp drops them.
 */
package calnovan.io;

import java.util.ArrayList;

public class ReqInsert extends Request{
  private String target = null;
  private ArrayList<XColumn> columns = new ArrayList<XColumn>();
  private ArrayList<String> values = new ArrayList<String>();

  public ReqInsert(){}
  public ReqInsert(String node){
    init(node);
  }
  public void init(String node){
    super.init(node, Request.INSERT);
  }
  public void setTargetName(String tgt){ target = tgt;}
  public String getTargetName(){ return target;}
  public void addColumn(XColumn val){ columns.add(val);}
  public XColumn getColumn(int idx){ return columns.get(idx);}
  public ArrayList<XColumn> getColumns(){ return columns;}
  public int getNumColumn(){ return columns.size();}
  public void addValue(String val){ values.add(val);}
  /**
   * Returns complete rows plus one: 6 values over 3 columns gives 6/3+1 = 3. asXML subtracts the
   * one again. At least one column is needed, since the value count is divided by the column
   * count.
   */
  public int getNumRecord(){
    int colNum = getNumColumn();

    return ((values.size() / colNum) + 1);
  }
  public String[] getRecord(int idx){
    int colNum = getNumColumn();
    String[] rv = new String[colNum];
    // Row idx starts at idx times the column count: with 3 columns, row 1 reads values 3, 4 and 5.
    int startValueIndex = idx * colNum;

    for(int i=0; i < rv.length; i++){
      rv[i] = values.get(startValueIndex+i);
    }

    return rv;
  }

  protected String asXML(){
    StringBuilder sb = new StringBuilder(4000);

    sb.append("<insert>");
    sb.append("<target>").append(escapeXml(target)).append("</target>");
    sb.append("<columns>");
    int columnSize = columns.size();

    XColumn val = null;
    for(int i=0; i < columnSize; i++){
      val = columns.get(i);
      sb.append("<item name='").append(escapeXml(val.getName())).append("'");
      sb.append(" type='").append(escapeXml(val.getType())).append("'");
      sb.append("/>");

    }
    sb.append("</columns>");

    sb.append("<values>");
    // With 7 values over 3 columns this writes 7/3 = 2 records; the seventh value does not fill a
    // row and is not written.
    int numRec = getNumRecord() -1;

    for(int i=0; i < numRec; i++){
      sb.append("<record>");

      for(int x=0; x < columnSize; x++){
    	  sb.append("<value><![CDATA["+cdata(values.get((i * columnSize + x)))+"]]></value>");
      }

    	sb.append("</record>");
    }
    sb.append("</values>");

    sb.append("</insert>");

    return sb.toString();
  }
  public void reset(){
    super.reset();
    if(columns != null)columns.clear();
    if(values != null) values.clear();

    target = null;
  }
  public void cleanUp(){
    reset();
    columns = null;
    values = null;
  }
  private static String escapeXml(Object v){
    return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("'", "&apos;").replace("\"", "&quot;");
  }
  private static String cdata(Object v){
    return String.valueOf(v).replace("]]>", "]]]]><![CDATA[>");
  }
}
