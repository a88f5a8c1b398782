/*
 * A map element that only changes what DocMap shows and writes: its placeholder text is
 * "IndexMap", and it is serialised as an Index element carrying the id, line type, line width,
 * line colour and bounds.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;

public class DocIndex extends DocMap {

    public DocIndex() {
        setID("DocIndex_" + System.currentTimeMillis());
        msg = "IndexMap";
    }

    // Override：*******************************************************************************
    public String toXML() {
        StringBuilder sb = new StringBuilder(30);
        // The element name is the only difference from what a plain box writes.
        sb.append("<Index id=").append(XMLUtil.cvt(id));
        sb.append(" lineType=").append(XMLUtil.cvt(lineType));
        sb.append(" lineWidth=").append(XMLUtil.cvt(lineWidth)).append(">");
        sb.append(Utils.cvt("LineColor", lineColor));
        sb.append(Utils.cvt(getBounds()));
        sb.append("</Index>");
        return sb.toString();
    }

}
