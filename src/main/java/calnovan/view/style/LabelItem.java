/*
 * Holds one label source: a column name with the scale range in which it shows, plus a text value
 * and an x/y position set later; getVisibleScale merges the ranges of several items.
 */
package calnovan.view.style;

public class LabelItem {
	private String columnName = "";
	private int minScale = 0;
	private int maxScale = 0;
	private String value = "";
	private int locX = 0, locY = 0;

	public LabelItem(String name, int min, int max) {
		columnName = name;
		minScale = min;
		maxScale = max;
	}

	public int getLocX() {
		return locX;
	}

	public int getLocY() {
		return locY;
	}

	public void setLocXY(int locX, int locY) {
		this.locX = locX;
		this.locY = locY;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String v) {
		this.value = v;
	}

	/**
	 * Reports only the column and the scale range, not the value or the location.
	 */
	public String toString() {
		return new StringBuilder().append("LabelItem[").append(" name=").append(
				columnName).append(",minScale=").append(minScale).append(",maxScale=")
				.append(maxScale).append("]").toString();
	}

	public void setMaxScale(int maxScale) {
		this.maxScale = maxScale;
	}

	public void setMinScale(int minScale) {
		this.minScale = minScale;
	}

	public int getMaxScale() {
		return maxScale;
	}

	public int getMinScale() {
		return minScale;
	}

	public String getColumn() {
		return columnName;
	}

	/**
	 * Copies every field into a new item; the strings are shared, being immutable.
	 */
	public LabelItem clone(){
		LabelItem item = new LabelItem(
				this.columnName, this.minScale, this.maxScale
		);
		item.value = this.value;
		item.locX = this.locX;
		item.locY = this.locY;
		return item;
	}
	
	/**
	 * Returns {lowest minScale, highest maxScale} over all items, or null for a null or empty
	 * array; ranges [100, 500] and [50, 300] give [50, 500], and a null element throws
	 * NullPointerException.
	 */
	public static int[] getVisibleScale(LabelItem[] item){
		if(item == null || item.length == 0) return null;
		int[] rv = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE};
		for(int i = 0; i < item.length; i++){
			int min = item[i].getMinScale();
			int max = item[i].getMaxScale();
			if(rv[0] > min)
				rv[0] = min;
			if(rv[1] < max)
				rv[1] = max;
		}
		return rv;
	}	
}
