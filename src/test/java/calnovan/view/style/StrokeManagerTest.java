package calnovan.view.style;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The strokes that StrokeManager hands out follow the path they draw, and a label along a line
 * is laid along it.
 */
public class StrokeManagerTest {

	static GeneralPath path(float... xy) {
		GeneralPath p = new GeneralPath();
		p.moveTo(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			p.lineTo(xy[i], xy[i + 1]);
		return p;
	}

	@Test
	public void everyLineTypeFollowsStraightAndBentPaths() {
		for (int type : StrokeManager.getAllLineTypes()) {
			String name = StrokeManager.toString(type);
			Stroke stroke = StrokeManager.getManager().createStroke(type, 2f);
			Shape s = stroke.createStrokedShape(path(10, 50, 210, 50));
			assertFalse(new Area(s).isEmpty(), name);
			Rectangle2D h = s.getBounds2D();
			// covered from end to end, not only near the start
			assertTrue(h.getMinX() <= 15 && h.getMaxX() >= 200, name + " " + h);
			// the same path turned upright gives the same outline turned upright
			Rectangle2D v = stroke.createStrokedShape(path(50, 10, 50, 210)).getBounds2D();
			assertEquals(h.getWidth(), v.getHeight(), 0.5, name);
			assertEquals(h.getHeight(), v.getWidth(), 0.5, name);

			Rectangle2D r = stroke.createStrokedShape(path(10, 10, 110, 10, 110, 110)).getBounds2D();
			assertTrue(r.getMinX() <= 15 && r.getMinY() <= 15 && r.getMaxY() >= 100, name + " " + r);
			// the second leg is drawn down the path, not on along the first leg's direction
			assertTrue(r.getMaxX() < 130, name + " " + r);
		}
	}

	static BufferedImage drawOnPath(float haloSize) {
		BufferedImage img = new BufferedImage(100, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		TextStyle style = new TextStyle("Dialog", Font.BOLD, 16, 16, Color.BLACK, Color.WHITE, haloSize);
		style.setScaledSize(16);
		LabelItem item = new LabelItem("name", 0, 0);
		item.setValue("ABCDEFGH");
		LabelObject label = new LabelObject(50, 100, 0, 2);
		label.setTextStyle(style);
		label.setText(new LabelItem[] { item });
		label.setTextPath(path(50, 10, 50, 190));
		label.draw(g2);
		return img;
	}

	@Test
	public void linearLabelRunsAlongItsPath() {
		BufferedImage img = drawOnPath(0);

		int minX = 100, maxX = -1, minY = 200, maxY = -1;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 100; x++)
				if ((img.getRGB(x, y) >>> 24) > 128) {
					minX = Math.min(minX, x); maxX = Math.max(maxX, x);
					minY = Math.min(minY, y); maxY = Math.max(maxY, y);
				}
		assertTrue(maxY - minY > 60, "text runs down the path " + minY + ".." + maxY);
		// turned along the path: the letters stand on it, their tops to its right
		assertTrue(minX >= 48 && maxX < 75, "text stands on the path " + minX + ".." + maxX);
	}

	@Test
	public void negativeHaloDrawsTheTextAlongItsPathPlain() {
		BufferedImage img = drawOnPath(-1);
		int drawn = 0;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 100; x++)
				if (img.getRGB(x, y) == Color.BLACK.getRGB()) drawn++;
		assertTrue(drawn > 100, "text drawn " + drawn);
	}
}
