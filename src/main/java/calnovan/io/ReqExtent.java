/*
 * Builds an extent request on one target: listed columns, a bounding box, an optional clause,
 * optional excepted keys and an optional disjoint envelope, all written by asXML into an extent
 * element. Callers fill the fields through setters, then call toXML on the base class, which wraps
 * this output in the req envelope. reset clears only the target, the column list and the base node
 * and CRS; the bound, clause, pkey, excepted key and disjoint envelope keep their values until set
 * again.
 */
package calnovan.io;

import calnovan.geom.Envelope;

import java.util.ArrayList;

public class ReqExtent extends Request{
  private String target = null;
  private ArrayList<XColumn> columns = new ArrayList<XColumn>();
  /**
   * The bound defaults to all zeros and asXML always writes it, so a request with no setBound call
   * sends a zero box.
   */
  private double min_x = 0, max_x = 0;
  private double min_y = 0, max_y = 0;
  private String clause = null;
  /**
   * Stored and returned with a default of "_gid", but asXML does not write it into the request.
   */
  private String pkey = "_gid";
  private String excepted = null;
  private Envelope disjoint = null;

  public ReqExtent(){}
  public ReqExtent(String node){
    init(node);
  }
  @Override
  public void init(String node){
    super.init(node, Request.EXTENT);
  }
  public String getClause(){ return clause;}
  public void setClause(String clause){ this.clause = clause;};
  public void setTargetName(String tgt){ target = tgt;}
  public String getTargetName(){ return target;}
  public void addColumn(XColumn val){ columns.add(val);}
  public XColumn getColumn(int idx){ return columns.get(idx);}
  public int getNumColumn(){ return columns.size();}
  public ArrayList<XColumn> getColumns(){ return columns;}
  public void setBound(double minx, double miny, double maxx, double maxy){
    this.min_x = minx;
    this.min_y = miny;
    this.max_x = maxx;
    this.max_y = maxy;
  }
  public double getMinX(){ return min_x;}
  public double getMinY(){ return min_y;}
  public double getMaxX(){ return max_x;}
  public double getMaxY(){ return max_y;}
  public void setExceptedKey(String key) {this.excepted = key;}
  public Envelope getDisjoint(){return disjoint;}
  public void setDisjoint(Envelope disjoint){this.disjoint = disjoint;}
  public String getExceptedKey(){return excepted;}

  public String getPkey() {
    return pkey;
  }
  public void setPkey(String pkey) {
    this.pkey = pkey;
  }

  protected String asXML(){
    StringBuilder sb = new StringBuilder(4000);
    sb.append("<extent>");

    sb.append("<target>").append(escapeXml(target)).append("</target>");
    sb.append("<columns>");
    XColumn val = null;
    for(int i=0; i < columns.size(); i++){
      val = columns.get(i);
      sb.append("<item name='").append(escapeXml(val.getName())).append("'");
      sb.append(" type='").append(escapeXml(val.getType())).append("'");
      sb.append("/>");
    }
    sb.append("</columns>");

    //bound
    sb.append("<bound");
    // Doubles use Java's default text form: 127.5 becomes "127.5", while 1.0E7 and larger
    // magnitudes are written in exponent form.
    sb.append(" minx=").append("'").append(min_x).append("'");
    sb.append(" miny=").append("'").append(min_y).append("'");
    sb.append(" maxx=").append("'").append(max_x).append("'");
    sb.append(" maxy=").append("'").append(max_y).append("'");
    sb.append("/>");
    //clause
    if(clause != null){
      sb.append("<clause>");
      sb.append("<![CDATA[").append(cdata(clause)).append("]]>");
      sb.append("</clause>");
    }
    //excepted keys
    if(excepted != null && excepted.length() > 0){
      sb.append("<excepted>");
      sb.append("<![CDATA[");
      sb.append(cdata(excepted));
      sb.append("]]>");
      sb.append("</excepted>");
    }

    //disjoint
    if(disjoint != null && !disjoint.isNull()){
      sb.append("<disjoint");
      sb.append(" minx=").append("'").append(disjoint.minx).append("'");
      sb.append(" miny=").append("'").append(disjoint.miny).append("'");
      sb.append(" maxx=").append("'").append(disjoint.maxx).append("'");
      sb.append(" maxy=").append("'").append(disjoint.maxy).append("'");

      sb.append("/>");
    }
    sb.append("</extent>");

    return sb.toString();
  }
  public void reset(){
    super.reset();

    // Clears the list in place, so a list obtained earlier from getColumns also becomes empty.
    if(columns != null)columns.clear();

    target = null;
  }
  public void cleanUp(){
    reset();

    columns = null;
  }
  private static String escapeXml(Object v){
    return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("'", "&apos;").replace("\"", "&quot;");
  }
  /**
   * Splits any "]]>" across two CDATA sections: "a]]>b" becomes "a]]]]><![CDATA[>b", read back as
   * "a]]" followed by ">b".
   */
  private static String cdata(Object v){
    return String.valueOf(v).replace("]]>", "]]]]><![CDATA[>");
  }
}
