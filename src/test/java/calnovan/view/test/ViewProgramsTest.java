/*
 * Runs the view demo programs through their main() and checks what they show by polling. Each test
 * launches a program, finds its component by walking every open frame's component tree with find
 * and all, then uses waitFor to wait up to 20 seconds for a condition on model state or painted
 * pixels. The map tests share the server that broker starts; nothing here stops it, so later calls
 * hit BindException and reuse it. closeWindows disposes all frames after each test, and find skips
 * non-displayable frames, so a later test never finds an earlier test's window.
 */
package calnovan.view.test;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.BindException;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import broker.BrokerServer;
import calnovan.view.FeatureLayer;
import calnovan.view.style.StrokeTest;
import calnovan.view.style.TwoLineStroke;

/**
 * The view programs with main(): MapViewTest and OpenMapServiceTest against the map server on their
 * fixed port 8080 (started here unless one runs), and StrokeTest. Needs the demo database and a display.
 */
public class ViewProgramsTest {

	/** Starts a map server on the port a program names, unless one already listens there. */
	public static void broker(int port) throws Exception {
		// Only a bind failure is swallowed, since it means a server already listens on the port;
		// any other start failure fails the test.
		try {
			BrokerServer.start(port, new File("src/main/webapp"));
		} catch (BindException e) {
		}
	}

	@AfterEach
	void closeWindows() {
		// Frame.getFrames() keeps listing disposed frames, which is why find also checks
		// isDisplayable.
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	@Test
	public void mapViewTestShowsStyleTestAndPans() throws Exception {
		broker(8080);
		MapViewTest.main(new String[0]);
		MapViewTest test = find(Frame.getFrames(), MapViewTest.class);
		// The layer is looked up anew on each poll because it may be absent at first; the cast
		// assumes it is a FeatureLayer.
		waitFor(() -> test.mapView.getLayer("연속지적도") != null && ((FeatureLayer) test.mapView.getLayer("연속지적도")).size() == 100);
		double minx = test.mapView.getScaleCtrl().getWorldExtent().minx;
		// step is the world width of 50 pixels, the whole drag from x 300 to x 350.
		double step = test.mapView.getScaleCtrl().toWorldX(50) - test.mapView.getScaleCtrl().toWorldX(0);
		// Press, two drags and release at y 300, sent in order on the event thread; the button
		// mask is held on every event but the release.
		for (int[] e : new int[][] { { MouseEvent.MOUSE_PRESSED, 300 }, { MouseEvent.MOUSE_DRAGGED, 320 }, { MouseEvent.MOUSE_DRAGGED, 350 }, { MouseEvent.MOUSE_RELEASED, 350 } })
			SwingUtilities.invokeAndWait(() -> test.mapView.dispatchEvent(new MouseEvent(test.mapView, e[0], 0,
					e[0] == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, e[1], 300, 1, false, MouseEvent.BUTTON1)));
		// Dragging 50 pixels right should shift the extent left by step, within a tenth of step
		// (for step 100, plus or minus 10).
		waitFor(() -> Math.abs(test.mapView.getScaleCtrl().getWorldExtent().minx - (minx - step)) < step / 10);
	}

	@Test
	public void openMapServiceTestShowsTilesAndZooms() throws Exception {
		broker(8080);
		// Routes the program's HTTP fetches through the local server as a proxy, which answers any
		// absolute URL with a generated tile; the properties are cleared in finally so other tests
		// don't inherit them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8080");
		try {
			OpenMapServiceTest.main(new String[0]);
			OpenMapServiceTest test = find(Frame.getFrames(), OpenMapServiceTest.class);
			// More than 10 distinct sampled colours means tiles were painted rather than a plain
			// background.
			waitFor(() -> colours(test) > 10);
			double width = test.scaleCtrl.getWorldExtent().width();
			// The search starts at the parent because the buttons sit beside the component, not
			// inside it.
			for (AbstractButton b : all(test.getParent(), AbstractButton.class))
				if (b.getText().equals("확대")) SwingUtilities.invokeAndWait(b::doClick);
			// One click should halve the world width, within 1% of the original width.
			waitFor(() -> Math.abs(test.scaleCtrl.getWorldExtent().width() - width / 2) < width / 100);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void strokeTestDrawsEveryRow() throws Exception {
		StrokeTest panel = new StrokeTest();
		panel.setSize(500, 500);
		BufferedImage img = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
		panel.paint(img.createGraphics());
		// For each row, pixels are counted over x 110 to 389 and from 6 above to 4 below y,
		// counting only those with blue above 128 and red below 128.
		for (int y : new int[] { 20, 40, 100, 115, 130, 150, 170, 190, 210, 230 }) {
			int ink = 0;
			for (int x = 110; x < 390; x++)
				for (int dy = -6; dy <= 4; dy++)
					if ((img.getRGB(x, y + dy) & 0xff) > 128 && (img.getRGB(x, y + dy) >> 16 & 0xff) < 128) ink++;
			assertTrue(ink > 50, "row " + y);
		}
	}

	@Test
	public void shapeStrokeCentresEachShapeOnItsPoint() {
		// dash-dot of width 2: a dash of 8 centred at 0, a dot of 2 centred at 8, the next dash at 16
		Shape s = new TwoLineStroke(2, TwoLineStroke.DASH_DOT).createStrokedShape(new Line2D.Double(0, 0, 100, 0));
		// Worked from the comment above: 3.5 lies in the dash (-4 to 4), 5.5 in the gap, 8 in the
		// dot (7 to 9) and 10.5 in the gap before the dash at 12 to 20.
		assertTrue(s.contains(3.5, 1.5));
		assertFalse(s.contains(5.5, 1.5));
		assertTrue(s.contains(8, 1.5));
		assertFalse(s.contains(10.5, 1.5));
	}

	/**
	 * Samples every 7th pixel in both directions and counts distinct RGB values; a component of
	 * zero width or height makes the BufferedImage constructor throw.
	 */
	static int colours(Component c) {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(img.createGraphics());
		HashSet<Integer> seen = new HashSet<Integer>();
		for (int x = 0; x < img.getWidth(); x += 7)
			for (int y = 0; y < img.getHeight(); y += 7) seen.add(img.getRGB(x, y));
		return seen.size();
	}

	/**
	 * The condition is checked on the test thread before every 100 ms sleep, and the test fails
	 * with "timed out" once 20 seconds have passed.
	 */
	public static void waitFor(BooleanSupplier ok) throws Exception {
		long until = System.currentTimeMillis() + 20000;
		while (!ok.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < until, "timed out");
			Thread.sleep(100);
		}
	}

	/**
	 * Returns the first match in depth-first order from the first displayable frame holding one,
	 * or null when none does.
	 */
	public static <T> T find(Frame[] frames, Class<T> type) {
		for (Frame f : frames)
			if (f.isDisplayable() && !all(f, type).isEmpty()) return all(f, type).get(0);
		return null;
	}

	/**
	 * Depth-first, each parent before its children; the container passed in is never itself
	 * included.
	 */
	public static <T> java.util.List<T> all(Container in, Class<T> type) {
		java.util.ArrayList<T> found = new java.util.ArrayList<T>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}
}
