/*
 * Builds legend entries from map layers, lays them out as a grid of cells inside the object's
 * bounds, and paints each entry's icon and name on screen or printer. setLegend or setLegendtest
 * fills the entry list and records the longest name. Every draw or print first reruns the layout.
 * The layout sizes cells from the bounds, stacks them top to bottom into columns, and shrinks them
 * until every column fits. Each Legend then converts its cell to device coordinates. Text in every
 * entry is reduced until the longest name fits, so all names share one font size.
 */
package calnovan.print;

import calnovan.map.ui.LegendIcon;
import calnovan.utils.LiteList;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.OffScreen;
import calnovan.view.Sorter;
import calnovan.view.style.Style;
import calnovan.view.style.ThemeStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class DocLegendView extends DocLegend
{
   /** 1mm */
   static final int GAB_MM = 1;

   /** 4mm */
   static final int MIN_HEIGHT_MM = 4;
   /** 8mm */
   static final int MAX_HEIGHT_MM = 8;
   /** 10mm */
   static final int MIN_WIDTH_MM = 10;
   /**
    * Longest entry name by character count. drawText measures this string, not each entry's own
    * name, to pick the font size.
    */
   protected String maxLenString = "";
   LiteList<Legend> legends = new LiteList<Legend>();

   /**
   DocLegend is legend view info in print document.
   */
   public DocLegendView()
   {
      setID("DocLegendView_"+System.currentTimeMillis());
      msg = "DocLegendView";
   }

   @Override
    public boolean selected(int px, int py){
      return false;
   }

   /**
    * Ignores its arguments and fills the list with 45 entries that share one icon type and the
    * default style, each named with a running number. maxLenString is set directly rather than
    * through checkMaxLengthName.
    */
   public void setLegendtest(MapLayer[] allLayer, int scale)
   {
      legends.clear();
      maxLenString = "연습용-10";
      for(int x=0;x<45;x++)
      {
         legends.add(new Legend( LegendIcon.getLegendType(3),
            Style.getDefaultStyle(), "연습용-"+x, false));
      }
   }

   public void setLegend(MapLayer[] allLayer, int scale)
   {
      legends.clear();
      maxLenString = "";

      // A null array leaves the legend empty, because the list and the longest name were already
      // cleared above.
      if(allLayer == null) return;
      int size = allLayer.length;

      for(int x=0;x<size;x++) {
        LayerInfo info = allLayer[x].getLayerInfo();

        // A layer qualifies when it is visible and either has the open-map type or holds at least
        // one feature.
        if((info.getLayerType() == LayerInfo.LAYER_OPENMAP ||
          allLayer[x].size() != 0) && info.isLayerVisible()) {
          // The scale limits are inclusive: a layer with minimum 1000 and maximum 5000 appears at
          // scales 1000 and 5000 but not at 999.
          if(scale<info.getLayerMinScale() || scale>info.getLayerMaxScale()){
            continue;
          }

          // A theme-styled layer adds one entry per theme instead of one entry for the layer.
          if(info.isThemeStyle()) setThemeStyle(allLayer[x]);
          else {
            checkMaxLengthName(info.getLayerName());
            boolean withSymbol = info.isLabelVisible();
            legends.add( new Legend(
              LegendIcon.getLegendType(info.getLayerType()),
              info.getDefaultStyle(), info.getLayerName(), withSymbol));
          }
        }
      }
   }

   private void setThemeStyle(MapLayer lyr)
   {
      LayerInfo info = lyr.getLayerInfo();

      if(info.getThemeStyles() == null) return;
      ArrayList<ThemeStyle> themes = new ArrayList<ThemeStyle>();
      // The theme map's values are copied into a list so they can be sorted into a fixed order
      // before entries are added.
      themes.addAll(info.getThemeStyles().values());
      Sorter.sortThemeStyle(themes);
      boolean withSymbol = info.isLabelVisible();
      for(ThemeStyle style : themes)
      {
         String themeName = style.getThemeName();
         // Themes defined in the layer info but absent from the layer's data are skipped.
         if(lyr.isExistTheme(themeName))
         {
            checkMaxLengthName(themeName);
            legends.add( new Legend(
               LegendIcon.getLegendType(info.getLayerType()),
               style.getStyle(), themeName, withSymbol));
         }
      }
   }

   private void checkMaxLengthName(String name)
   {
      // Only a strictly longer name replaces the current one, so among names of equal length the
      // first one seen is kept.
      if(maxLenString.length() < name.length()) maxLenString = name;
   }

	protected Font getTextFont(int heightmm)
	{
      int pixel = (int) DocCtrl.mm2PrtPixel(heightmm);
		// The font size is 80 percent of the cell height converted to printer pixels, truncated to
		// an integer.
		return new Font("Dialog", Font.PLAIN, (int)(pixel*0.8));
	}

   public void print(Graphics2D g, DocCtrl ctrl)
   {
      // Works on a copy so the quality hints, stroke and colour do not stay set on the caller's
      // graphics.
      Graphics2D g2 = (Graphics2D)g.create();
      OffScreen.onHighQuality(g2);
      // The layout is redone on every call, which also gives each entry a fresh font from
      // getTextFont in place of the converted font stored by the previous paint.
      setUnitBoundsMM(ctrl);

      int size = legends.size();
      for(int x=0;x<size;x++)
      {
         Legend lgd = legends.get(x);
         lgd.print(g2, ctrl);
      }

      // The frame is drawn after the entries so it stays on top of them.
      g2.setStroke( line);
      g2.setColor(lineColor);
      g2.draw(getPrtBounds(ctrl));
		g2.dispose();
   }

   public void draw(Graphics2D g, DocCtrl ctrl)
   {
      Graphics2D g2 = (Graphics2D)g.create();
      OffScreen.onHighQuality(g2);
      setUnitBoundsMM(ctrl);

      int size = legends.size();
      for(int x=0;x<size;x++)
      {
         Legend lgd = legends.get(x);
         lgd.draw(g2, ctrl);
      }

      g2.setStroke( line);
      g2.setColor(lineColor);
      g2.draw(getScrBounds(ctrl));
		g2.dispose();
   }

   /**
	Lays out the legend cells within the current bounds.
	*/
	private void setUnitBoundsMM(DocCtrl ctrl)
   {
      Rectangle bnd = getBounds();
      // Starts from the largest cell the bounds suggest; resizeUnitSizeMM may reduce it.
      Dimension unitSize = getUnitSizeMM(bnd);

      resizeUnitSizeMM(bnd, unitSize);
   }

   private void resizeUnitSizeMM(Rectangle bnd, Dimension unitSize)
   {
		// Cells begin one gap inside the top-left corner of the bounds.
		int px = bnd.x + GAB_MM;
		int py = bnd.y + GAB_MM;
      int cnt = legends.size();
      int x = 0, y = 0;
      int unitWidth = unitSize.width, unitHeight = unitSize.height;

      int sx = px, sy = py;
      while(x<cnt)
      {
         // The row offset includes one gap per earlier row, so with a cell height of 5 the third
         // row (y = 2) starts 12 units below py.
         int ny = unitHeight*y + GAB_MM*y;
			sy = py + ny;

         // When this cell would reach past the bottom margin, it moves to the top of a new column,
         // placed the cell width plus two units to the right.
         if(ny + unitHeight + GAB_MM > bnd.height-GAB_MM)
         {
            sx += unitWidth + 2;
            sy = py;
            y = 0;
         }

         // at minimum cell size, place the cell even if it overflows
         if(unitHeight <= MIN_HEIGHT_MM && unitWidth <= MIN_WIDTH_MM)
         {
         }
         else if( sx + unitWidth > bnd.x + bnd.width )
         {
            // shrink the cell and restart the layout
            if(unitHeight <= MIN_HEIGHT_MM)
            {
               // Height is reduced first, down to MIN_HEIGHT_MM, and then width. Once both reach
               // their minimums, the first branch above accepts every cell, so the loop ends.
               if(unitWidth > MIN_WIDTH_MM) unitWidth--;
            }
            else unitHeight--;

            // The layout restarts from the first entry so all cells keep one size. Example: bounds
            // 100 by 50 at 0,0 with 48 by 5 cells hold 8 rows per column. A third column would
            // start at x 101 and overflow, so the height drops to 4 and the layout begins again.
            sy = py;
         	y = 0;
            sx = px;
            x = 0;
            continue;
         }

         Rectangle r = new Rectangle(sx, sy, unitWidth, unitHeight);
		 	Font f = getTextFont(r.height);
         // Each entry splits its cell into icon and text areas and keeps the font for its next
         // draw or print.
         legends.get(x).reset(r, f);
			x++;
         y++;
      }
   }

   /**
    * Takes the longer side minus 2 as the span to fill and the shorter side minus 2 as the
    * starting cell width. It lowers the width until the span modulo (width + 1) is no more than
    * two thirds of the width. The height is then width / 8 - 1, clamped to 4..8. For bounds 100 by
    * 50: span 98, width 48, 98 % 49 = 0, so cells are 48 by 5.
    */
   private Dimension getUnitSizeMM(Rectangle bnd)
   {
		int chkWidth = bnd.width-2;
		int uw = bnd.height - 2;
		if(bnd.width < bnd.height)
      {
			chkWidth = bnd.height-2;
			uw = bnd.width - 2;
		}
		int remWidth = chkWidth % (uw+1);

      while(remWidth > (uw-uw/3) )
   	{
   		uw--;
   		remWidth = chkWidth % (uw+1);
   	}

		// For a width of 38 this gives 3, which is raised to MIN_HEIGHT_MM, 4.
		int uh = uw/8-1;
		if(uh < MIN_HEIGHT_MM) uh = MIN_HEIGHT_MM;
		if(uh > MAX_HEIGHT_MM) uh = MAX_HEIGHT_MM;

      return new Dimension(uw, uh);
	}

   /**
    * One legend row: an icon built from a layer type and style, plus the name shown beside it.
    * Positions stay in document units until they are converted at paint time.
    */
   class Legend
   {
      LegendIcon icon;
      String name;
      Rectangle iconBound, textBound;
      Font font;

      public Legend(){}

      public Legend(int type, Style s, String n, boolean withSymbol)
      {
         icon = new LegendIcon(n, type, s, withSymbol);
         name = n;
      }

   	public void reset(Rectangle bnd, Font font)
   	{
         this.font = font;
         // The icon takes the left third of the cell and the text starts one unit after it; in a
         // 48-wide cell the icon is 16 wide and the text starts at x + 17.
         int iconWidth = bnd.width/3;
         iconBound = new Rectangle(bnd.x, bnd.y, iconWidth, bnd.height);
         textBound = new Rectangle( bnd.x+iconWidth+1, bnd.y,
               bnd.width-iconWidth, bnd.height);
      }

      private Rectangle getPrtBound(Rectangle bnd, DocCtrl ctrl)
      {
         // Both corners are converted separately, and the size is taken as their difference.
         int sx = ctrl.toPrtX(bnd.x);
         int sy = ctrl.toPrtY(bnd.y);
         int ex = ctrl.toPrtX(bnd.x+bnd.width);
         int ey = ctrl.toPrtY(bnd.y+bnd.height);
         return new Rectangle(sx, sy, ex-sx, ey-sy);
      }

      private Rectangle getScrBound(Rectangle bnd, DocCtrl ctrl)
      {
         int sx = ctrl.toScrX(bnd.x);
         int sy = ctrl.toScrY(bnd.y);
         int ex = ctrl.toScrX(bnd.x+bnd.width);
         int ey = ctrl.toScrY(bnd.y+bnd.height);
         return new Rectangle(sx, sy, ex-sx, ey-sy);
      }

      private void drawIcon(Graphics2D g2, Rectangle bnd)
      {
   		icon.setSize(bnd.width, bnd.height);
   		icon.draw(g2, bnd.x, bnd.y);
      }

      private void drawText(Graphics2D g2, Font fnt, Rectangle bnd)
      {
         g2.setFont(fnt);
         FontMetrics fm = g2.getFontMetrics();
         // Measures the longest name rather than this entry's name, so every entry ends up with
         // the same font size.
         Rectangle fntBnd = fm.getStringBounds(maxLenString, g2).getBounds();

         // Steps the font down one point at a time until the longest name fits the width of the
         // text area.
         while(bnd.width < fntBnd.width)
         {  // rescale by bound size
            fnt = fnt.deriveFont(fnt.getStyle(), fnt.getSize()-1);
            g2.setFont(fnt);
            fm = g2.getFontMetrics();
            fntBnd = fm.getStringBounds(maxLenString, g2).getBounds();
         }

         int sx = bnd.x;
         // The baseline sits a third of the text height below the vertical middle, which roughly
         // centres the text in the cell.
         int sy = bnd.y+bnd.height/2+fntBnd.height/3;
         g2.setColor(Color.BLACK);
         g2.drawString(name, sx, sy);
      }

      void print(Graphics2D g2, DocCtrl ctrl)
      {
         Rectangle iconBnd = getPrtBound(iconBound, ctrl);
         drawIcon(g2, iconBnd);
         Rectangle txtBnd = getPrtBound(textBound, ctrl);
			// Converts the layout font to printer scale before it is measured.
			font = ctrl.toPrtFont(font);
         drawText(g2, font, txtBnd);
      }

      void draw(Graphics2D g2, DocCtrl ctrl)
      {
         Rectangle iconBnd = getScrBound(iconBound, ctrl);
         drawIcon(g2, iconBnd);
         Rectangle txtBnd = getScrBound(textBound, ctrl);
		   // Converts the layout font to the current screen scale before it is measured.
		   font = ctrl.getScaledFont(font);
         drawText(g2, font, txtBnd);
      }

      @Override
       public String toString()
      {
         return "Legend["+name+"]";
      }
   }
}
