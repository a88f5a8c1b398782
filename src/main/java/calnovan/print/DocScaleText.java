/*
 * Label element that shows a map scale ratio. setText prefixes the value, so setText("5000")
 * displays "1 : 5000". toXML writes a ScaleText element that carries id, alignment, line, colors,
 * font and bounds but not the text itself.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;

public class DocScaleText extends DocLabel {
	public DocScaleText() {
		setID("DocScale_" + System.currentTimeMillis());
		text = "1:xxxx";
	}
	
	public void setID(String id) {
		super.setID(id);
	}
	
	public void setText(String text) {
		this.text = "1 : " + text;
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder(50);
		sb.append("<ScaleText");
		sb.append(" id=").append(XMLUtil.cvt(id));
		sb.append(" align=").append(XMLUtil.cvt(align));
		sb.append(" lineType=").append(XMLUtil.cvt(lineType));
		sb.append(" lineWidth=").append(XMLUtil.cvt(lineWidth));
		sb.append(">");
		sb.append(Utils.cvt("LineColor",lineColor));
		sb.append(Utils.cvt(font));
		sb.append(Utils.cvt("FontColor",fontColor));
		sb.append(Utils.cvt(getBounds()));
		sb.append("</ScaleText>");
		
		return sb.toString();		
	}
}
