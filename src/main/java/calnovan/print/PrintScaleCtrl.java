/*
 * Extends ScaleCtrl with one integer map scale factor. Each constructor passes its arguments
 * unchanged to the matching ScaleCtrl constructor.
 */
package calnovan.print;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;

public class PrintScaleCtrl extends ScaleCtrl {
	/**
	 * Starts at 0. Only setMapScaleFactor changes it, and nothing here reads it except the getter.
	 */
	protected int printMapScaleFactor = 0;
	public PrintScaleCtrl() {}
	public PrintScaleCtrl(double dpi) { super(dpi); }
	public PrintScaleCtrl(int scrWidth, int scrHeight, Envelope initExtent,
			Envelope fullExtent, int minScale, int maxScale) {
		super(scrWidth, scrHeight, initExtent, fullExtent, minScale, maxScale);
	}
	public PrintScaleCtrl(int scrWidth, int scrHeight, Envelope initExtent,
			Envelope fullExtent, int minScale, int maxScale, double dpi) {
		super(scrWidth, scrHeight, initExtent, fullExtent, minScale, maxScale, dpi);
	}
	
	public void setMapScaleFactor(int x) {
		this.printMapScaleFactor = x;
	}
	
	public int getMapScaleFactor() {
		return this.printMapScaleFactor;
	}
}
