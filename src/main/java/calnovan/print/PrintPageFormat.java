/*
 * Pairs an AWT PageFormat with the MediaSizeName it was built for, so page geometry and paper size
 * travel together.
 */
package calnovan.print;

import java.awt.print.PageFormat;

import javax.print.attribute.standard.MediaSizeName;

public class PrintPageFormat {
	protected PageFormat format = null;
	protected MediaSizeName mediaSizeName = null;
	public PrintPageFormat() {}
	public PrintPageFormat(PageFormat f) {
		this.format = f;
	}
	public PageFormat getFormat() {
		return format;
	}
	public void setFormat(PageFormat format) {
		this.format = format;
	}
	public MediaSizeName getMediaSizeName() {
		return mediaSizeName;
	}
	public void setMediaSizeName(MediaSizeName mediaSizeName) {
		this.mediaSizeName = mediaSizeName;
	}
	public String toString() {
		// Any orientation other than LANDSCAPE, including REVERSE_LANDSCAPE, prints as "POST".
		// Both fields must be set before this is called.
		String t = (format.getOrientation() == PageFormat.LANDSCAPE) ? "LAND" : "POST";
		return t + " , "  + mediaSizeName.toString();
	}
}
