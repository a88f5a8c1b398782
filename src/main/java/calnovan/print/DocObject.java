/*
 * Base for items placed on a print document. It holds two corner points in document units, a focus
 * flag and a string id. Subclasses implement hit-testing, snapping, moving, drawing to screen or
 * printer, and XML output. The base converts its bounds to screen or printer coordinates through
 * DocCtrl. Calling getBounds normalises the stored points, so afterwards the start point is the
 * top-left corner.
 */
package calnovan.print;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public abstract class DocObject
{
  public static final int LEFT_ALIGN = 10;
  public static final int MIDDLE_ALIGN = 11;
  public static final int RIGHT_ALIGN = 12;
	public static final int SNAP = 10;
	public static final int SNAP_MM = 1;

	public static final int LEFT_SNAP = 101;
  public static final int TOP_SNAP = 102;
  public static final int RIGHT_SNAP = 103;
  public static final int BOTTOM_SNAP = 104;
	public static final int NON_SNAP = 200;

   /**
    * Corners in document units; the start may lie right of or below the end until getBounds
    * reorders them.
    */
   protected int x1 = 0, y1 = 0;
   protected int x2 = 0, y2 = 0;
	protected boolean focus = false;
	protected String id = "DocObject";

   public void setID(String id){
      this.id = id;
   }

   public String getID(){
      return id;
   }

   public void setStartPoint(int x, int y)
   {
      x1 = x; y1 = y;
   }

   public void setEndPoint(int x, int y)
   {
      x2 = x; y2 = y;
   }

   public int getSX()
   {
      return x1;
   }

   public int getSY()
   {
      return y1;
   }

   public int getEX()
   {
      return x2;
   }

   public int getEY()
   {
      return y2;
   }

   public void setBounds(Rectangle r)
   {
      x1 = r.x; y1 = r.y;
      // The rectangle's opposite corner becomes the end point, so the start is top-left.
      x2 = r.x + r.width; y2 = r.y + r.height;
   }

   public Rectangle getScrBounds(DocCtrl ctrl)
   {
      Rectangle r = getBounds();

   	int nx1 = ctrl.toScrX(r.x);
   	int ny1 = ctrl.toScrY(r.y);
   	// Corners are converted separately, and width and height are taken as their difference.
   	int nx2 = ctrl.toScrX(r.x+r.width);
   	int ny2 = ctrl.toScrY(r.y+r.height);

      return new Rectangle(nx1, ny1, nx2-nx1, ny2-ny1);
   }

   public Rectangle getPrtBounds(DocCtrl ctrl)
   {
      Rectangle r = getBounds();

   	int nx1 = ctrl.toPrtX(r.x);
   	int ny1 = ctrl.toPrtY(r.y);
   	int nx2 = ctrl.toPrtX(r.x+r.width);
   	int ny2 = ctrl.toPrtY(r.y+r.height);

      return new Rectangle(nx1, ny1, nx2-nx1, ny2-ny1);
   }

   public Rectangle getBounds()
   {
      // Puts each axis into ascending order and writes the result back to the fields. For example,
      // start 10,20 and end 4,5 become 4,5 and 10,20, and the result is a rectangle at 4,5 of size
      // 6 by 15.
      int xx1 = x1, yy1 = y1, xx2 = x2, yy2 = y2;
      if(x1 > x2){
         xx1 = x2;
         xx2 = x1;
      }

      if(y1 > y2){
         yy1 = y2;
         yy2 = y1;
      }

      x1 = xx1;
      y1 = yy1;
      x2 = xx2;
      y2 = yy2;

      return new Rectangle(x1,y1,(x2-x1),(y2-y1));
   }

   /**<br><b>설명</b><br>
      현재 객체의 스냅 object가 있는 지 확인
   */
   public abstract int hasSnap(int x, int y);

   /**
      선택되었는지 확인
   */
   public abstract boolean selected(int px, int py);

   /**
   화면에 그리기
   */
   public abstract void draw(Graphics2D g, DocCtrl ctrl);

   /**
   현재 객체 이동
   */
   public abstract void move(int dx, int dy);

   /**
   현재 객체의 스냅 지점 이동
   */
   public abstract void moveSnap(int type, int dx, int dy);

   /**
   프린터에 보냄
   */
   public abstract void print(Graphics2D g, DocCtrl ctrl);

   public abstract String toXML();

   public boolean hasFocus() {
      return focus;
   }

   public void setFocus(boolean s) {
      focus = s;
   }

   @Override
    public String toString()
   {
      return id;
   }

   @Override
    public int hashCode() {
      // Hashes only the id, so objects with the same id share a hash code.
      return id.hashCode();
   }
}
