package calnovan.print;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * <pre>
 * MediaSizeNode
 * ComboBox Model 생성을 위한 Utility Class
 * </pre>
 */
public class MediaSizeNode {
	private MediaSizeName sizeName = null;
	
	public MediaSizeNode(MediaSizeName sizeName){
		this.sizeName = sizeName;
	}
	
	public MediaSizeName getMediaSizeName(){
		return sizeName;
	}
	
	/**
	 * <pre>
	 * 출력용 ComboBox 에서 사용하기 위해 문자열을 반환한다.
	 * 용지 이름(대문자)과 mm 단위의 가로 X 세로 크기로 구성된다.
	 * </pre>
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append( sizeName.toString().toUpperCase() );
		
		// A name without a defined size makes getMediaSizeForName return null here.
		MediaSize size = MediaSize.getMediaSizeForName(sizeName);
		// Sizes are truncated to whole mm: iso-a4 shows as "ISO-A4 (210mmX297mm)".
		sb.append(" (").append( (int)size.getX(MediaSize.MM) ).append("mm");
		sb.append("X").append( (int)size.getY(MediaSize.MM) ).append("mm");
		sb.append(")");
		return sb.toString();
	}
}
