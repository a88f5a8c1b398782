/*
 * Carries the center coordinate and the length picked with the radius search tool, both fixed when
 * the event is created.
 */
package calnovan.view;

import calnovan.geom.Coordinate;

/**
 * 円形検索ツール選択イベント
 * 
 */
public class SrchRadiusEvent {
	
	private Coordinate center = null;
	private double length = 0;
	
	public SrchRadiusEvent(Coordinate center, double length) {
		this.center = center;
		this.length = length;
	}
	
	public Coordinate getCenter() {
		return center;
	}

	public double getLength() {
		return length;
	}

}
