/*
 * Carries the polygon area chosen with the area search tool, fixed at construction.
 */
package calnovan.view;

import calnovan.geom.XPolygon;

/**
 * 範囲検索ツール選択イベント
 * 
 */
public class SrchAreaEvent {

	/** 矩形エリア */
	private XPolygon area = null;
	
	public SrchAreaEvent(XPolygon area) {
		this.area = area;
	}
	
	public XPolygon getArea() {
		return area;
	}
}
