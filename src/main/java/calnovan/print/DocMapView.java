/*
 * Marks a map area in the print document by drawing only its frame, with the object's stroke and
 * colour, on screen and on the printer. It never reports itself as selected.
 */
package calnovan.print;

import calnovan.geom.ScaleCtrl;

import java.awt.Graphics2D;

public class DocMapView extends DocMap
{
   protected ScaleCtrl paperMapCtrl = null;
   protected ScaleCtrl scrMapCtrl = null;

   /** Creates a new instance of DocMapView */
   public DocMapView()
   {
      setID("DocMapView_"+System.currentTimeMillis());
      msg = "DocMapView";
   }

   @Override
    public boolean selected(int px, int py){
      return false;
   }

   @Override
   public void draw(Graphics2D g, DocCtrl ctrl)
   {
      // Draws on the caller's graphics directly, so this stroke and colour stay set afterwards.
      g.setStroke(line);
      g.setColor(lineColor);
      g.draw(getScrBounds(ctrl));
   }

   @Override
	public void print(Graphics2D g, DocCtrl ctrl)
   {
      g.setStroke(line);
      g.setColor(lineColor);
      g.draw(getPrtBounds(ctrl));
   }
}
