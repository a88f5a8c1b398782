/*
 * An image placed in the rectangle between corners 0 and 2. Two ARGB copies are kept: the
 * untouched original and a displayed one, which setOpacity recomputes from the original, so
 * repeated changes never compound. draw stretches the displayed copy into the box, or draws a
 * crossed placeholder when there is no image. toXML saves the original as Base64 PNG with the
 * opacity beside it.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.Base64Util;
import calnovan.view.MapView;
import calnovan.view.style.StrokeManager;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class GrImage extends GrRectangle {

	/**
	 * One RescaleOp factor per ARGB band. Index 3 scales alpha, and the offsets stay zero.
	 */
	private float[] scales = { 1.0f, 1.0f, 1.0f, 1.0f };
	private float[] offsets = new float[4];

	public GrImage(String name) {
		super(name);
	}

	private BufferedImage originalImage = null;
	private BufferedImage image = null;

	public void setImage(BufferedImage img) {
		try {
			// A null image throws here, and the catch leaves both earlier copies in place.
			int w = img.getWidth();
			int h = img.getHeight();
			originalImage = new BufferedImage(w, h,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D ig = originalImage.createGraphics();
			ig.drawImage(img, 0, 0, null);
			ig.dispose();

			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			ig = image.createGraphics();
			ig.drawImage(img, 0, 0, null);
			ig.dispose();
			scales[3] = 1.0f;

		} catch (Exception e) {
		}
	}

	public void setOpacity(float opacity) {
		if (originalImage == null)
			return;
		// Example: opacity 0.5 turns a fully opaque alpha of 255 into about 127, while the colour
		// bands keep factor 1. Without an image the value is not stored.
		scales[3] = opacity;
		RescaleOp rop = new RescaleOp(scales, offsets, null);
		rop.filter(originalImage, image);
	}

	public float getOpacity() {
		return this.scales[3];
	}

	public void draw(MapView view, Graphics2D g) {
		if (points == null || points.length == 0)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		ScaleCtrl ctrl = view.getScaleCtrl();
		int x = (int) ctrl.toScreenX(points[0].x);
		int y = (int) ctrl.toScreenY(points[0].y);
		int width = (int) ctrl.toScreenX(points[2].x) - x;
		int height = (int) ctrl.toScreenY(points[2].y) - y;

		if (image != null) {
			g.drawImage(image, x, y, width, height, null);
		} else {
			Rectangle r = new Rectangle(x, y, width, height);
			g2.setColor(lineColor);
			g2.draw(r);
			g2.setStroke(StrokeManager.getManager().getLine(100, 2.0f));
			g2.drawLine(x, y, x + width, y + height);
			g2.drawLine(x + width, y, x, y + height);
		}

		if (hasFocus())
			drawScreenFocus(view, g2);
		g2.dispose();
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder(8192);
		ByteArrayOutputStream bytes = null;

		try {
			if (originalImage != null) {
				// The pixel count only sets the starting capacity of the buffers.
				int size = originalImage.getWidth() * originalImage.getHeight();
				sb = new StringBuilder(size);
				bytes = new ByteArrayOutputStream(size);
				ImageIO.write(originalImage, "png", bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bytes.close();
			} catch (Exception ea) {
				ea.printStackTrace();
			}
		}

		// With no image, only the Opacity and Coordinates elements are written.
		if (bytes != null && bytes.size() > 0) {
			sb.append("<Image><![CDATA[");
			sb.append(Base64Util.base64Encode(bytes.toByteArray()));
			sb.append("]]></Image>");
		}

		sb.append("<Opacity>").append(scales[3]).append("</Opacity>");
		sb.append("<Coordinates><![CDATA[");
		sb.append(pointToXMLString()).append("]]></Coordinates>");
		bytes = null;
		return sb.toString();
	}
}
