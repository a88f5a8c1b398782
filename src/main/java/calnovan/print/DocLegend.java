/*
 * Describes a legend area of a print document. On screen it appears as a map-style box labelled
 * "Legend". It is saved as a Legend element that holds its id, line type, line width, line colour
 * and bounds.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;

public class DocLegend extends DocMap
{
   /**
   DocLegend is legend view info in print document.
   */
   public DocLegend() {
      setID("DocLegend_"+System.currentTimeMillis());
      msg = "Legend";
   }

   public String toXML()
   {
      StringBuilder sb = new StringBuilder(30);
      sb.append("<Legend id=").append(XMLUtil.cvt(id));
      sb.append(" lineType=").append(XMLUtil.cvt(lineType));
      sb.append(" lineWidth=").append(XMLUtil.cvt(lineWidth)).append(">");
      sb.append(Utils.cvt("LineColor",lineColor));
      sb.append(Utils.cvt(getBounds()));
      sb.append("</Legend>");
      return sb.toString();
   }
}
