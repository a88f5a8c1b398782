/*
 * Marks the area for the main map in a print document. On screen it shows its frame, two grey
 * diagonals and a red label taken from msg at the centre; printing draws nothing. Subclasses reuse
 * it by changing msg and overriding draw, print or selected. A click anywhere inside the bounds
 * selects it.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class DocMap extends DocBox
{
   /**
    * Label drawn at the centre; each subclass sets its own in its constructor.
    */
   String msg = "MainMap";

   public DocMap()
   {
      setID("DocMap_"+System.currentTimeMillis());
   }

   @Override
    public boolean selected(int px, int py){
      return getBounds().contains(px, py);
   }

   @Override
   public void draw(Graphics2D g, DocCtrl ctrl)
   {
      Graphics2D g2 = (Graphics2D)g.create();

   	int sx = ctrl.toScrX(getSX());
   	int sy = ctrl.toScrY(getSY());
   	int ex = ctrl.toScrX(getEX());
   	int ey = ctrl.toScrY(getEY());

      g2.setStroke( line);
      g2.setColor(lineColor);
      g2.draw(getScrBounds(ctrl));

   // draw diagonal lines
      g2.setColor(Color.GRAY);
      g2.setStroke(new BasicStroke(0.25f));
      g2.drawLine(sx, sy, ex, ey);
      g2.drawLine(sx, ey, ex, sy);

   // draw message
      int cx = sx+(ex-sx)/2;
      int cy = sy+(ey-sy)/2;
   	g2.setFont(new Font("Dialog", Font.BOLD, 16));
      g2.setColor(Color.RED);
      int len = g2.getFontMetrics().stringWidth(msg);
		// The text is centred horizontally, with its baseline on the centre line.
		g2.drawString(msg, cx-len/2, cy);

   // if focus == true
      if(focus) drawFocus(g2, Color.GREEN, sx, sy, ex, ey, ctrl);
		g2.dispose();
   }

   public void print(Graphics2D g, DocCtrl ctrl){
   }

   public String toXML() {
      StringBuilder sb = new StringBuilder(30);
      sb.append("<Map id=").append(XMLUtil.cvt(id));
      sb.append(" lineType=").append(XMLUtil.cvt(lineType));
      sb.append(" lineWidth=").append(XMLUtil.cvt(lineWidth)).append(">");
      sb.append(Utils.cvt("LineColor",lineColor));
      sb.append(Utils.cvt(getBounds()));
      sb.append("</Map>");
      return sb.toString();
   }
}
