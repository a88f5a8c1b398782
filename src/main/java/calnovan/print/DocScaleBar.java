/*
 * Represents a scale bar area in a print document, drawn on screen as a labelled map box, and adds
 * a font and a font colour to the inherited line settings. toXML writes the id, line type, width
 * and colour, then the font, font colour and bounds, inside a ScaleBar element.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Font;

public class DocScaleBar extends DocMap
{
   /**
    * Defaults to 12-point plain Dialog in black; the setters replace these values directly.
    */
   protected Font font = new Font("Dialog", Font.PLAIN, 12);
	protected Color fontColor = Color.BLACK;

   /**
   ScaleBar is scale bar in print document.
   */
   public DocScaleBar()
   {
      setID("DocScaleBar_"+System.currentTimeMillis());
      msg = "ScaleView";
   }

   public void setFont(Font f)
   {
      font = f;
   }

   public void setFontColor(Color c)
   {
      fontColor = c;
   }

   public Color getFontColor()
   {
      return fontColor;
   }

   public Font getFont()
   {
      return font;
   }

   public String toXML()
   {
      StringBuilder sb = new StringBuilder(30);
      sb.append("<ScaleBar id=").append(XMLUtil.cvt(id));
      sb.append(" lineType=").append(XMLUtil.cvt(lineType));
      sb.append(" lineWidth=").append(XMLUtil.cvt(lineWidth)).append(">");
      sb.append(Utils.cvt("LineColor",lineColor));
      sb.append(Utils.cvt(font));
      sb.append(Utils.cvt("FontColor",fontColor));
      sb.append(Utils.cvt(getBounds()));
      sb.append("</ScaleBar>");
      return sb.toString();
   }
}
