package calnovan.print;

import java.awt.print.PageFormat;

/**
 * <pre>
 * XML Form 파일의 설정 정보를 보관한다.
 * </pre>
 */
public class PageDefine implements Comparable<PageDefine> {
	/**
	 * -1 means no direction. setDirection also falls back to -1 for any unrecognised string.
	 */
	protected int direction = -1;
	protected String 	paper 	= "ISO-A4";

	public PageDefine() {}
	
	public PageDefine(String paper, int dir) {
		this.paper = paper;
		this.direction = dir;
	}
	
	public int getDirection() {
		return direction;
	}
	
	public String getPaper() {
		return paper;
	}
	
	/**
	 *  방향은 landscape or portrait 로 설정할수 있다.
	 */
	public void setDirection(String dir) {
		// A null dir throws NullPointerException.
		if ( dir.equalsIgnoreCase("landscape")){
			direction = PageFormat.LANDSCAPE;
		} else if ( dir.equalsIgnoreCase("portrait")){
			direction = PageFormat.PORTRAIT;
		} else {
			direction = -1;
		}
	}
	
	/**
	 * <pre>
	 * 용지 이름 설정
	 * </pre>
	 */
	public void setPaperName(String name) {
		this.paper = name;
	}
	
	// 용지 이름을 기준으로 내림차 순 정렬을 위해 사용한다.
	public int compareTo(PageDefine o) {
		// Reverses String order, so sorting gives descending, case-sensitive paper names.
		// Direction is not compared.
		int cmp = paper.compareTo(o.getPaper());
		if ( cmp < 0 ) {
			return 1;
		} else if ( cmp > 0 ) {
			return -1;
		}
		return 0;
	}

}
