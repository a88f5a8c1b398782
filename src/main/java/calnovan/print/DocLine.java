/*
 * Draws and stores a straight line between the start and end points of a print document, with its
 * own stroke, colour, type and width. setLineStyle rebuilds the stroke from the type and width,
 * and draw, print and toXML then use it. Hit-testing and snapping work in document units with a
 * tolerance of one unit. moveSnap moves whichever end hasSnap reported.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;
import calnovan.view.style.StrokeManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class DocLine extends DocObject
{
   /**
    * Stays in step with lineType and lineWidth only through setLineStyle; assigning those fields
    * directly leaves the stroke unchanged.
    */
   protected Stroke line =
      StrokeManager.getManager().getDefaultLine();
   protected Color lineColor = Color.BLACK;
   protected int lineType = 100;
   protected float lineWidth = 0.25f;

   public DocLine()
   { 
      setID("DocLine_"+System.currentTimeMillis());
   }

   public Color getLineColor()
   {
      return lineColor;
   }

   public int getLineType()
   {
      return lineType;
   }

   public float getLineWidth()
   {
      return lineWidth;
   }

   public void setLineStyle(int type, float width)
   {
      lineType = type;
      lineWidth = width; 
      line = StrokeManager.getManager().getLine(lineType, lineWidth);
   }

   public void setLineColor(Color c)
   {
      lineColor = c;
   }

   public Stroke getLineStroke()
   {
      return line;
   }

   @Override
   public int hasSnap(int x, int y){
      double d = Point2D.distance(getSX(), getSY(), x, y);

      // The start point is tested first, so when both ends lie within one unit the left snap is
      // reported.
      if(d <= 1) return LEFT_SNAP;
      d = Point2D.distance(getEX(), getEY(), x, y);
      if(d <= 1) return RIGHT_SNAP;
      
      return NON_SNAP;

   }
   
   @Override
   public boolean selected(int px, int py){
      // Distance is measured to the finite segment, so points beyond either end are selected only
      // within one unit of that end.
      double d = Line2D.ptSegDist(getSX(), getSY(), getEX(), getEY(), px, py);
      if(d <= 1) return true;
      return false;
   }

   public void move(int dx, int dy){
      setStartPoint(getSX()+dx, getSY()+dy);
      setEndPoint(getEX()+dx, getEY()+dy);
   }

   @Override
   public void moveSnap(int type, int dx, int dy){
      // Snap types other than LEFT_SNAP and RIGHT_SNAP leave the line unchanged.
      switch(type){
         case LEFT_SNAP:
            setStartPoint(getSX()+dx, getSY()+dy);
            break;
         case RIGHT_SNAP:
            setEndPoint(getEX()+dx, getEY()+dy);
            break;
      }
   }
   
   @Override
   public void draw(Graphics2D g, DocCtrl ctrl){
      Graphics2D g2 = (Graphics2D)g.create();
      g2.setStroke(line);
      g2.setColor(lineColor);
      // Handle radius; the 10 by 10 ovals below span 2 * r, so each one centres on its end point.
      int r = 5;
      
      int sx = ctrl.toScrX(getSX());
      int sy = ctrl.toScrY(getSY());
      int ex = ctrl.toScrX(getEX());
      int ey = ctrl.toScrY(getEY());
      
      if(focus){
         g2.drawLine(sx, sy, ex, ey);
         // Handles use the default stroke, so a dashed or thick line style does not change their
         // outlines.
         g2.setStroke(StrokeManager.getManager().getDefaultLine());
   
         g2.setColor(Color.RED);
         g2.fillOval(sx-r, sy-r, 10, 10);
         g2.fillOval(ex-r, ey-r, 10, 10);

         g2.setColor(Color.BLACK);
         g2.drawOval(sx-r, sy-r, 10, 10);
         g2.drawOval(ex-r, ey-r, 10, 10);
      }else{
         g2.drawLine(sx, sy, ex, ey);
      }
      
      g2.dispose();
   }

   @Override
   public void print(Graphics2D g, DocCtrl ctrl)
   {
      Graphics2D g2 = (Graphics2D)g.create();
      g2.setStroke(line);
      g2.setColor(lineColor);

      int sx = ctrl.toPrtX(getSX());
      int sy = ctrl.toPrtY(getSY());
      int ex = ctrl.toPrtX(getEX());
      int ey = ctrl.toPrtY(getEY());
      // Printing never draws the focus handles.
      g2.drawLine(sx, sy, ex, ey);
      g2.dispose();
   }

   public String toXML()
   {
      StringBuilder sb = new StringBuilder(50);
      sb.append("<Line id=").append(XMLUtil.cvt(id));
      sb.append(" type=").append(XMLUtil.cvt(lineType));
      sb.append(" width=").append(XMLUtil.cvt(lineWidth)).append(">");
      sb.append(Utils.cvt("LineColor",lineColor));
      sb.append("<Point x1=").append(XMLUtil.cvt(getSX()));
      sb.append(" y1=").append(XMLUtil.cvt(getSY()));
      sb.append(" x2=").append(XMLUtil.cvt(getEX()));
      sb.append(" y2=").append(XMLUtil.cvt(getEY())).append(" />");
      sb.append("</Line>");
      return sb.toString();
   }
}
