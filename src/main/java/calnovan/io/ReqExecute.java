/*
 * Carries one raw SQL statement as an execute request, written into a CDATA section inside an
 * execute element.
 */
package calnovan.io;

public class ReqExecute extends Request{
  private String ddl = null;

  public ReqExecute(){}
  public ReqExecute(String node){
    init(node);
  }

  public void init(String node){
    super.init(node, Request.EXECUTE);
  }
  public void setSQL(String ddl){ this.ddl = ddl;}
  public String getSQL(){ return ddl;}

  protected String asXML(){
    StringBuilder sb = new StringBuilder(1024);

    sb.append("<execute>");
    // Any "]]>" in the SQL is split across two CDATA sections so it cannot end the section early;
    // a null statement is written as "null".
    sb.append("<sql><![CDATA[").append(String.valueOf(ddl).replace("]]>", "]]]]><![CDATA[>")).append("]]></sql>");
    sb.append("</execute>");

    return sb.toString();
  }
  public void cleanUp(){
    super.cleanUp();
    ddl = null;
  }
}
