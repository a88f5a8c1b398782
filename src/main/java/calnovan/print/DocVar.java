/*
 * Form variable that keeps its value as label text. toXML writes it as a Text element whose value
 * attribute holds that text, followed by line color, font, font color and bounds.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;

/**
 * <pre>
 * Print Form 의 변수 정보를 가진다.
 * 출력시 사용자 토큰 입력값으로 값을 교체해서 출력한다.
 * </pre>
 */
public class DocVar extends DocLabel {
	public DocVar() {
		setID("DocVar_" + System.currentTimeMillis());
		text = "Variable";
	}
	
	public void setID(String id) {
		super.setID(id);
	}
	
	public String getValue() {
		return super.getText();
	}
	
	/**
	 * Called by FormDefine.setDocVarValue to fill the variable before printing. Unlike
	 * DocScaleText, the value is handed to the label's setText without a prefix.
	 */
	public void setValue(String text) {
		super.setText(text);
	}

	public void setValue(String text, int align) {
		super.setText(text, align);
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder(50);
		sb.append("<Text");
		sb.append(" id=").append(XMLUtil.cvt(id));
		sb.append(" value=").append(XMLUtil.cvt(text));
		sb.append(" align=").append(XMLUtil.cvt(align));
		sb.append(" lineType=").append(XMLUtil.cvt(lineType));
		sb.append(" lineWidth=").append(XMLUtil.cvt(lineWidth));
		sb.append(">");
		sb.append(Utils.cvt("LineColor",lineColor));
		sb.append(Utils.cvt(font));
		sb.append(Utils.cvt("FontColor",fontColor));
		sb.append(Utils.cvt(getBounds()));
		sb.append("</Text>");
		
		return sb.toString();		
	}
}
