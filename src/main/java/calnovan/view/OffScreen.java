/*
 * Holds one ARGB off-screen image and a drawing context on it, which callers draw into and then
 * read back. resetScreen must run before getGraphic: it reallocates the image only when the size
 * changes, replaces the context, turns on antialiasing and quality rendering, and paints the whole
 * image with bgColor. The clip setters act on that shared context and do nothing before the first
 * reset; copy returns a separate snapshot, while getImage returns the live image.
 */
package calnovan.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class OffScreen {
	
	BufferedImage offImage = null;
	
	private static RenderingHints.Key ANTIALIAS_KEY = RenderingHints.KEY_ANTIALIASING;
    private static Object ANTIALIAS_ON = RenderingHints.VALUE_ANTIALIAS_ON;
    private static Object ANTIALIAS_OFF = RenderingHints.VALUE_ANTIALIAS_OFF;
	
	/**
	 * Fully transparent by default; a new color takes effect at the next resetScreen.
	 */
	private Color bgColor = new Color(0xFF, 0xFF, 0xFF, 0x00);

	private Graphics2D gr = null;

	public void resetClip() {
		if (gr != null) {
			gr.setClip(0, 0, offImage.getWidth(), offImage.getHeight());
		}
	}

	public void setClip(Shape s) {
		if (gr != null) {
			gr.setClip(s);
		}
	}

	public synchronized void resetScreen(int width, int height) {
		// The same size keeps the existing image, so its old pixels are removed only by the
		// clearing below.
		if (offImage == null || offImage.getWidth() != width || offImage.getHeight() != height) {
			offImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		
		if (gr != null) {
			// The old context is released before it is replaced, since each getGraphics call makes
			// a new one.
			gr.dispose();
		}
		gr = (Graphics2D)offImage.getGraphics();
		// Drops any clip left by setClip so the clearing covers the whole image.
		gr.setClip(null);
		onHighQuality(gr);
		gr.setBackground(bgColor);
		gr.clearRect(0, 0, offImage.getWidth(), offImage.getHeight());
		gr.setColor(bgColor);
		gr.fillRect(0, 0, offImage.getWidth(), offImage.getHeight());
	}

	/**
	 * Creates a copy of the off-screen graphics context.
	 * @return a new graphics context drawing into the off-screen image
	 */
	public Graphics2D getGraphic() {
		// gr is null until resetScreen has run; clips and hints changed on the returned context do
		// not affect gr.
		return (Graphics2D) gr.create();
	}

	public static void onHighQuality(Graphics2D g2d) {
		g2d.setRenderingHint(ANTIALIAS_KEY, ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}

	/**
	 * Only antialiasing is switched off; the render-quality hint set by onHighQuality stays.
	 */
	public static void offHighQuality(Graphics2D g2d) {
		g2d.setRenderingHint(ANTIALIAS_KEY, ANTIALIAS_OFF);
	}

	public void setBgColor(Color c) {
		this.bgColor = c;
	}

	public BufferedImage getImage() {
		return offImage;
	}

	/**
	 * Returns null while there is no image or either side is zero.
	 */
	public BufferedImage copy() {
		int w = width(), h = height();
		if ( w > 0 && h > 0 ) {
			BufferedImage buf = new BufferedImage(width(), height(), BufferedImage.TYPE_INT_ARGB);
			// Raw pixel arrays hold w ints per row here, because this class only creates
			// TYPE_INT_ARGB images; h rows are copied with both offsets advancing by w.
			int[] srcbuf = ((DataBufferInt)offImage.getRaster().getDataBuffer()).getData();
			int[] dstbuf = ((DataBufferInt)buf.getRaster().getDataBuffer()).getData();
			int dstoffs = 0, srcoffs = 0;
			for (int y=0; y<h; y++) {
				System.arraycopy(srcbuf, srcoffs, dstbuf, dstoffs, w);
				dstoffs += w;
				srcoffs += w;
			}
			return buf;
		}
		return null;
	}
	
	public int width() {
		return offImage == null ? 0 : offImage.getWidth();	
	}
	
	public int height() {
		return offImage == null ? 0 : offImage.getHeight();	
	}
	
}
