/*
 * Carries the start and end coordinates picked with the cross search tool; both are fixed at
 * construction and may be null.
 */
package calnovan.view;

import calnovan.geom.Coordinate;

/**
 * 交差検索ツール選択イベント
 * 
 */
public class SrchCrossEvent {
	
	private Coordinate startPt = null;
	private Coordinate endPt = null;
	
	public SrchCrossEvent(Coordinate startPt, Coordinate endPt) {
		this.startPt = startPt;
		this.endPt = endPt;
	}
	
	public Coordinate getStart() {
		return startPt;
	}

	public Coordinate getEnd() {
		return endPt;
	}

}
