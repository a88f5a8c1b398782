/*
 * Drives GMXMAP's map tools with made-up mouse events on its map view, and checks what each tool
 * leaves in the view and which calls reach the page. start opens the map and caches host and view,
 * which every other helper reads, so each test calls it first. The mouse helpers build AWT events
 * and dispatch them on the event thread through send, and tool switches tools and waits until the
 * new one listens. Page results are read from the recorded call text: mark takes its length before
 * an action, and called polls past that position, so calls made earlier are never matched.
 */
package calnovan.ria;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import browser.AppletHost;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.map.InfoFrame;
import calnovan.view.AddOnArea;
import calnovan.view.AddOnDist;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;
import calnovan.view.tool.RoadView;

/**
 * The map tools that the page chooses with setMapTool, driven by mouse events sent to the map
 * view of GMXMAP on its example page, as a user drives them: what each leaves on the map and what
 * it calls in the page. Needs the demo database (stubs/db/start-db.sh) and a display.
 */
public class MapToolsTest extends PageTest {

	/**
	 * Set by start; tool calls go through it, and so do the page's own calls such as
	 * setLayerVisible and getOpenMapOffset.
	 */
	private AppletHost host;
	private MapView view;

	/** Opens the map and returns its extent once it is drawn and laid out. */
	private double[] start() throws Exception {
		host = openMap();
		// Reaches the view by casting the applet to GMXMAP and walking mapPane and its view pane.
		view = ((GMXMAP) host.getApplet()).mapPane.getMapViewPane().getMapView();
		// The array keeps the order minx, miny, maxx, maxy, so width is e[2] - e[0], the same
		// indexing drawn's results use.
		Envelope e = view.getScaleCtrl().getWorldExtent();
		return new double[] { e.minx, e.miny, e.maxx, e.maxy };
	}

	private void send(MouseEvent e) throws Exception {
		// invokeAndWait returns only after the view's listeners have handled the event, so a check
		// right after it sees the tool's reaction.
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(e));
	}

	private void mouse(int id, int x, int y, int count, int button) throws Exception {
		// Button 1 and 2 get their own down masks, and any other value counts as button 3.
		int mask = button == 1 ? InputEvent.BUTTON1_DOWN_MASK : button == 2 ? InputEvent.BUTTON2_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		// A moved event carries no modifiers, and moved or dragged events carry button 0, as AWT
		// reports them. Pressed, released and clicked events carry both the mask and the button.
		send(new MouseEvent(view, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : mask, x, y, count,
				false, id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? 0 : button));
	}

	private void click(int x, int y, int count, int button) throws Exception {
		// One full click in AWT's order (move, press, release, click), with count as the click
		// count.
		mouse(MouseEvent.MOUSE_MOVED, x, y, 0, button);
		mouse(MouseEvent.MOUSE_PRESSED, x, y, count, button);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, count, button);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, count, button);
	}

	/** Clicks each point, then clicks the last one again as a double click. */
	private void clicks(int... xy) throws Exception {
		// Expects x, y pairs. For example, clicks(100, 100, 300, 400) sends single clicks at both
		// points and then a double click at (300, 400).
		for (int i = 0; i < xy.length; i += 2) click(xy[i], xy[i + 1], 1, 1);
		click(xy[xy.length - 2], xy[xy.length - 1], 2, 1);
	}

	private void drag(int button, int x1, int y1, int x2, int y2) throws Exception {
		mouse(MouseEvent.MOUSE_MOVED, x1, y1, 0, button);
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 1, button);
		// One drag step at the midpoint. For example, drag(1, 100, 100, 300, 120) passes (200,
		// 110). No click event follows the release.
		mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 1, button);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 1, button);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 1, button);
	}

	private void wheel(int x, int y, int notches) throws Exception {
		// Unit scroll by one unit per notch. The sign of notches gives the direction, and the test
		// reads -1 as up.
		send(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, x, y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, notches));
	}

	private static int mark() {
		// A character position in the recorded text, used as the from argument of called.
		return pageCalls().length();
	}

	/** Waits for the first call of the page whose text starts with call after position from, and returns its arguments after the id. */
	private static String called(String call, int from) throws Exception {
		// Polls every 100 ms for up to 20 seconds.
		long until = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < until) {
			String calls = pageCalls();
			// Each call is recorded as name(map, args) followed by a newline, and only matches
			// starting at from count.
			int at = calls.indexOf(call + "(map, ", from);
			// The closing ")\n" must be present as well, because the output arrives byte by byte.
			// The substring skips the name and the six characters of "(map, ", so
			// "_gmxRadiusSelected(map, 1.0, 2.0, 3.0)\n" yields "1.0, 2.0, 3.0".
			if (at >= 0 && calls.indexOf(")\n", at) > 0) return calls.substring(at + call.length() + 6, calls.indexOf(")\n", at));
			Thread.sleep(100);
		}
		// fail throws, so nothing is returned here. Its generic return type lets the line compile
		// as a String.
		return fail("no " + call + " in " + pageCalls().substring(from));
	}

	private static double[] numbers(String args) {
		// Any part that is not a number makes parseDouble throw.
		String[] s = args.split(", ");
		double[] d = new double[s.length];
		for (int i = 0; i < s.length; i++) d[i] = Double.parseDouble(s[i]);
		return d;
	}

	private static double[] drawn(int from) throws Exception {
		// Arguments of the next draw-finished call, which the tests read as minx, miny, maxx,
		// maxy.
		return numbers(called("_gmxMapDrawFinished", from));
	}

	private int count(Class<? extends AddOnShape> type) {
		int n = 0;
		// isInstance counts subclasses of type too.
		for (AddOnShape s : view.getAddOnShape()) if (type.isInstance(s)) n++;
		return n;
	}

	/** The showing menu item of that name in any window, or null. */
	private static JMenuItem menuItem(String name) {
		// Every window is searched, including the pop-up windows that hold menus.
		for (Window w : Window.getWindows()) {
			JMenuItem m = menuItem(w, name);
			if (m != null) return m;
		}
		return null;
	}

	private static JMenuItem menuItem(Container c, String name) {
		for (Component k : c.getComponents()) {
			// Only a showing item counts, so a hidden menu gives null.
			if (k instanceof JMenuItem && k.isShowing() && name.equals(((JMenuItem) k).getText())) return (JMenuItem) k;
			// Depth-first through nested containers; the first match wins.
			JMenuItem m = k instanceof Container ? menuItem((Container) k, name) : null;
			if (m != null) return m;
		}
		return null;
	}

	private BufferedImage paint() throws Exception {
		BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints on the event thread into an RGB image the size of the view.
		SwingUtilities.invokeAndWait(() -> view.paint(img.createGraphics()));
		return img;
	}

	/** Chooses a map tool and waits until the view holds it activated and listening to the mouse. */
	private void tool(String call) throws Exception {
		// The new tool is recognised by identity against this one.
		Object before = view.getMapTool();
		// The test expects the page call to return null.
		assertNull(host.call(call));
		long until = System.currentTimeMillis() + 10000;
		// Waits up to 10 seconds, then returns without failing; a later check fails instead.
		while ((view.getMapTool() == before || !Arrays.asList(view.getMouseListeners()).contains(view.getMapTool()))
				&& System.currentTimeMillis() < until) Thread.sleep(50);
	}

	@Test
	public void zoomAndPanToolsMoveTheMap() throws Exception {
		double[] e = start();
		int w = view.getWidth(), h = view.getHeight();
		double width = e[2] - e[0];

		tool("setMapTool ZoomIn");
		int at = mark();
		click(w / 2, h / 2, 1, 1);
		double[] z = drawn(at);
		// One click halves the width, within 1 percent.
		assertEquals(width / 2, z[2] - z[0], width / 100);
		// a dragged box becomes the extent
		ScaleCtrl c = view.getScaleCtrl();
		// The box's world width, taken from pixel columns 100 and 300 before the zoom changes the
		// scale.
		double boxWidth = c.toWorldX(300) - c.toWorldX(100);
		at = mark();
		drag(1, 100, 100, 300, 120);
		z = drawn(at);
		assertEquals(boxWidth, z[2] - z[0], boxWidth / 50);

		tool("setMapTool ZoomOut");
		width = z[2] - z[0];
		at = mark();
		click(w / 2, h / 2, 1, 1);
		z = drawn(at);
		// A ZoomOut click widens the extent by 1.25.
		assertEquals(width * 1.25, z[2] - z[0], width / 100);

		// the map follows a left drag in Panning and a middle drag in any tool
		c = view.getScaleCtrl();
		// World distance of a drag 100 pixels right and 50 down.
		double dx = c.toWorldX(600) - c.toWorldX(500), dy = c.toWorldY(350) - c.toWorldY(300);
		double cx = c.getMapCenterX(), cy = c.getMapCenterY();
		at = mark();
		// A middle drag while ZoomOut is still the tool.
		drag(2, 500, 300, 600, 350);
		z = drawn(at);
		// The centre moves against the drag, so it ends at cx - dx.
		assertEquals(cx - dx, (z[0] + z[2]) / 2, Math.abs(dx) / 20);
		// The y check also uses the x distance for its tolerance.
		assertEquals(cy - dy, (z[1] + z[3]) / 2, Math.abs(dx) / 20);
		tool("setMapTool Panning");
		at = mark();
		// The reverse drag brings the centre back to cx, cy.
		drag(1, 600, 350, 500, 300);
		z = drawn(at);
		assertEquals(cx, (z[0] + z[2]) / 2, Math.abs(dx) / 20);
		assertEquals(cy, (z[1] + z[3]) / 2, Math.abs(dx) / 20);

		// two notches up zoom in once, 1.5 times each
		width = z[2] - z[0];
		at = mark();
		wheel(w / 2, h / 2, -1);
		wheel(w / 2, h / 2, -1);
		z = drawn(at);
		// Both notches fold into one drawing, and 1.5 squared is 2.25; a width of 900 becomes 400.
		assertEquals(width / 2.25, z[2] - z[0], width / 100);
	}

	@Test
	public void measureToolsLeaveTheirResultUntilClosed() throws Exception {
		start();
		tool("setMapTool CalcDist");
		// Three points, then two, each ended by a double click.
		clicks(100, 100, 300, 150, 400, 300);
		clicks(100, 400, 300, 400);
		assertEquals(1, count(AddOnDist.class), "a new single distance replaces the last");

		tool("setMapTool MultiCalcArea");
		clicks(600, 400, 800, 400, 700, 600);
		Thread.sleep(5);
		clicks(500, 100, 900, 100, 900, 300);
		assertEquals(2, count(AddOnArea.class));
		// A click at (600, 400), the first area's first point, is expected to remove that area.
		click(600, 400, 1, 1);
		assertEquals(1, count(AddOnArea.class), "the close button removes one area");
		// Removing an area leaves the distance alone.
		assertEquals(1, count(AddOnDist.class));
	}

	@Test
	public void searchToolsSendTheirShapeToThePage() throws Exception {
		start();
		ScaleCtrl c = view.getScaleCtrl();
		// World coordinates of the pixel corners that the searches below use.
		double x1 = c.toWorldX(100), y1 = c.toWorldY(100), x2 = c.toWorldX(300), y2 = c.toWorldY(200);

		tool("setMapTool SrchBox");
		int at = mark();
		click(100, 100, 1, 1);
		// The plain click before the drag must not report a box.
		drag(1, 100, 100, 300, 200);
		// The ring starts at (x1, y2) and closes there, and the numbers must match Java's default
		// double formatting.
		assertEquals("POLYGON((" + x1 + " " + y2 + "," + x2 + " " + y2 + "," + x2 + " " + y1 + "," + x1 + " " + y1 + ","
				+ x1 + " " + y2 + "))", called("_gmxPolygonSelected", at));
		// split gives one more part than there are calls, because text always follows the call.
		assertEquals(1, pageCalls().substring(at).split("_gmxPolygonSelected").length - 1, "a click is no box");

		tool("setMapTool SrchPoly");
		at = mark();
		clicks(100, 100, 300, 100, 300, 200);
		// The double click ends the polygon, and the ring closes back on its first point.
		assertEquals("POLYGON((" + x1 + " " + y1 + "," + x2 + " " + y1 + "," + x2 + " " + y2 + "," + x1 + " " + y1 + "))",
				called("_gmxPolygonSelected", at));

		tool("setMapTool SrchRadius");
		at = mark();
		drag(1, 100, 100, 300, 200);
		double[] r = numbers(called("_gmxRadiusSelected", at));
		// Centre at the drag's start, radius the world distance to the release point.
		assertArrayEquals(new double[] { x1, y1, Math.hypot(x2 - x1, y2 - y1) }, r, 1e-6);

		tool("setMapTool SrchCross");
		at = mark();
		click(100, 100, 1, 1);
		click(300, 200, 1, 1);
		// Two single clicks give the two ends of the line.
		assertArrayEquals(new double[] { x1, y1, x2, y2 }, numbers(called("_gmxCrossLineSelected", at)), 1e-6);
	}

	@Test
	public void buildingIsShownSelectedAndOffersItsMenu() throws Exception {
		start();
		// building 63 of the demo data: column 6, row 2 of the block
		ScaleCtrl c = view.getScaleCtrl();
		int x = (int) c.toViewX(197259), y = (int) c.toViewY(551074);

		tool("setMapTool InfoView");
		click(x, y, 1, 1);
		// Counts the InfoFrame pop-ups directly on the layered pane.
		int frames = 0;
		for (Component k : ((GMXMAP) host.getApplet()).mapPane.getMapViewPane().getLayeredPane().getComponents())
			if (k instanceof InfoFrame) frames++;
		assertEquals(1, frames, "info pop-up");

		tool("selectLayerObject 건물");
		int at = mark();
		click(x, y, 1, 1);
		// The layer name arrives percent-encoded, followed by the key column and the building's
		// id.
		assertEquals("%EA%B1%B4%EB%AC%BC, _gid, 63", called("_gmxLayerObjectSelected", at));

		at = mark();
		// Button 3 opens the layer menu.
		click(x, y, 1, 3);
		JMenuItem edit = menuItem("건물 편집");
		assertNotNull(edit, "layer menu");
		SwingUtilities.invokeAndWait(edit::doClick);
		// Besides the name and key, the menu call carries the dataset and the action.
		assertEquals("%EA%B1%B4%EB%AC%BC, demo_building, edit, _gid, 63", called("_gmxLayerMenuClicked", at));

		assertNull(host.call("setLayerMenuVisible false"));
		Thread.sleep(500);
		click(x, y, 1, 3);
		assertNull(menuItem("건물 편집"), "menu hidden by the page");
	}

	@Test
	public void roadViewMarkerDroppedTellsThePage() throws Exception {
		start();
		tool("setMapTool RoadView");
		int w = view.getWidth() / 2, h = view.getHeight() / 2;
		ScaleCtrl c = view.getScaleCtrl();
		// The world width of one pixel serves as the tolerance.
		double x = c.toWorldX(w + 100), y = c.toWorldY(h + 50), pixel = c.toWorldX(1) - c.toWorldX(0);
		int at = mark();
		drag(1, w, h, w + 100, h + 50);
		// The marker's world position at the release point is reported.
		assertArrayEquals(new double[] { x, y }, numbers(called("_gmxRoadViewSelected", at)), pixel);
	}

	@Test
	public void satOffsetMovesTheTileLayerByTheTwoClicks() throws Exception {
		start();
		ScaleCtrl c = view.getScaleCtrl();
		// World shifts of 40 pixels to the right and 20 pixels up.
		double ye = c.toWorldX(340) - c.toWorldX(300), xn = c.toWorldY(280) - c.toWorldY(300);
		tool("setMapTool SatOffset");
		int at = mark();
		click(300, 300, 1, 1);
		click(340, 280, 1, 1);
		drawn(at);
		// The offset of 배경지도 is read after drawn confirms the redraw, and is compared in Java's
		// double formatting.
		assertEquals("[" + ye + ", " + xn + "]", host.call("getOpenMapOffset 배경지도"));
	}

	@Test
	public void view25DRaisesTheBuildingsAndPrintHandsTheMapOver() throws Exception {
		start();
		// 10 pixels above building 20 (11 floors), the top of the block's second column, on the
		// vector layers alone: the tiles come later than the drawing ends
		ScaleCtrl c = view.getScaleCtrl();
		int x = (int) c.toViewX(197059), y = (int) c.toViewY(551292) - 10;
		// Hidden so that only vector layers are drawn.
		assertNull(host.call("setLayerVisible 배경지도 false"));
		int at = mark();
		assertNull(host.call("redrawScreen"));
		drawn(at);
		// Pixel colour in the flat drawing.
		int flat = paint().getRGB(x, y);

		assertNull(host.call("setMapTool 25DView"));
		at = mark();
		assertNull(host.call("redrawScreen"));
		drawn(at);
		// In 2.5D the raised building covers the pixel.
		assertNotEquals(flat, paint().getRGB(x, y));

		assertNull(host.call("setMapTool 2DView"));
		at = mark();
		assertNull(host.call("redrawScreen"));
		drawn(at);
		// 2DView restores the flat drawing.
		assertEquals(flat, paint().getRGB(x, y));

		at = mark();
		assertNull(host.call("setMapTool Print"));
		// Only the leading characters of the print argument are checked.
		assertTrue(called("_gmxShowPrint", at).startsWith("eJ"));
	}
}
