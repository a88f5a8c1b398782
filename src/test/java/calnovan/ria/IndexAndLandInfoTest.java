/*
 * The index map applet and the GWS land-information tool are driven with synthetic mouse events on
 * the Swing event thread, and the test reads what they send to the page from the recorded calls.
 * The index tests check that the rectangle on the index map matches a main-map extent to within
 * 1.5 pixels. They also check that each extent tool reports the extent picked as
 * _gmxIndexExtentChanged, and that the zoom, pan and full tools change the world extent. The
 * land-info tests load GWSMAP.html from an edited temporary copy. Helpers find components
 * recursively, turn world coordinates into view pixels, and poll with a 15 s limit.
 */
package calnovan.ria;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import browser.AppletHost;
import calnovan.geom.ScaleCtrl;
import calnovan.io.XColumn;
import calnovan.map.IndexView;
import calnovan.map.IndexViewPane;
import calnovan.map.InfoFrame;
import calnovan.view.FeatureLayer;
import calnovan.view.MapView;
import pelbetro.gws.GWLandInfoTool;

/**
 * The index map applet (GMXIDX) with its toolbar, and GWSMAP's land-information tool, worked with
 * mouse events on the example pages. Needs the demo database and a display.
 */
public class IndexAndLandInfoTest extends PageTest {

	String pages() {
		// Base of the example page URLs on the test's server, built from the port it is bound to.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gmx/pelbetro/";
	}

	@Test
	public void extentSetByThePageWhenTheIndexMapHasLoadedIsShown() throws Exception {
		GMXIDX idx = (GMXIDX) initIndexMap().getApplet();
		PrintStream out = System.out;
		// the page's _gmxIdxMapLoaded handler sets the main map's extent
		System.setOut(new PrintStream(out, true, "UTF-8") {
			public void println(Object call) {
				super.println(call);
				if (String.valueOf(call).startsWith("_gmxIdxMapLoaded(")) idx.setMapExtent(200000, 540000, 203000, 542000);
			}
		});
		try {
			idx.start();
		} finally {
			// The original stream is restored even if start throws.
			System.setOut(out);
		}
		IndexView view = find(idx, IndexViewPane.class).getIndexView();
		// The box counts as settled once its centre lies within 1.5 pixels of the extent's centre;
		// 201500 is the midpoint of 200000 and 203000.
		waitFor(() -> view.getIndexExtent() != null && Math.abs(view.getIndexExtent().getCenterX() - view.getScaleCtrl().toViewX(201500)) < 1.5);
		assertBox(view, 200000, 540000, 203000, 542000);
	}

	@Test
	public void indexMapShowsTheMainExtentAndReportsTheExtentPicked() throws Exception {
		AppletHost host = initIndexMap();
		GMXIDX idx = (GMXIDX) host.getApplet();
		// The extent is set before start, so it must survive the applet's loading.
		idx.setMapExtent(196500, 550500, 199000, 552500); // before loading ends
		idx.start();
		assertTrue(pageCalls().contains("_gmxIdxMapLoaded(idx)\n"));
		IndexViewPane pane = find(idx, IndexViewPane.class);
		IndexView view = pane.getIndexView();
		// The 시군구 layer counts as loaded once it holds 16 features.
		waitFor(() -> ((FeatureLayer) view.getLayer("시군구")).size() == 16);
		assertBox(view, 196500, 550500, 199000, 552500);
		assertNull(host.call("setMapExtent 200000 540000 203000 542000"));
		waitFor(() -> Math.abs(view.getIndexExtent().getCenterX() - view.getScaleCtrl().toViewX(201500)) < 1.5);
		assertBox(view, 200000, 540000, 203000, 542000);

		ScaleCtrl ctrl = view.getScaleCtrl();
		tool(pane, "CUSTOM_EXTENT");
		drag(view, 70, 70, 100, 100);
		// A custom drag from (70,70) to (100,100) is reported in world coordinates with y swapped:
		// view y 100, the lower edge, gives the minimum world y, because view y grows downward.
		assertReported(ctrl.toWorldX(70), ctrl.toWorldY(100), ctrl.toWorldX(100), ctrl.toWorldY(70));
		tool(pane, "INDEX_EXTENT");
		// The test expects a click at world (204000, 546000) to report 200000..210000 x
		// 540000..550000. The drag that follows, between (195000, 555000) and (205000, 545000),
		// must report 190000..210000 x 540000..560000.
		click(view, x(view, 204000), y(view, 546000));
		assertReported(200000, 540000, 210000, 550000);
		drag(view, x(view, 195000), y(view, 555000), x(view, 205000), y(view, 545000));
		assertReported(190000, 540000, 210000, 560000);
		tool(pane, "SELECT_EXTENT");
		Rectangle2D box = (Rectangle2D) view.getIndexExtent().clone();
		// Dragging from the box's centre by 40 pixels in x and y moves the box. The expected
		// report is the old box shifted by 40 pixels and converted to world coordinates, again
		// with the view's bottom giving the minimum y.
		drag(view, (int) box.getCenterX(), (int) box.getCenterY(), (int) box.getCenterX() + 40, (int) box.getCenterY() + 40);
		assertReported(ctrl.toWorldX((int) box.getX() + 40), ctrl.toWorldY((int) box.getMaxY() + 40),
				ctrl.toWorldX((int) box.getMaxX() + 40), ctrl.toWorldY((int) box.getY() + 40));

		double width = ctrl.getWorldExtent().width();
		tool(pane, "ZOOM_IN");
		click(view, x(view, 201500), y(view, 541000));
		// Zoom in must halve the world width. Zoom out then multiplies that by 1.25, so the width
		// becomes 0.625 of the original, checked within one percent of the original width.
		waitFor(() -> Math.abs(view.getScaleCtrl().getWorldExtent().width() - width / 2) < 1);
		assertBox(view, 200000, 540000, 203000, 542000);
		tool(pane, "ZOOM_OUT");
		click(view, x(view, 201500), y(view, 541000));
		waitFor(() -> Math.abs(view.getScaleCtrl().getWorldExtent().width() - width / 2 * 1.25) < width / 100);
		tool(pane, "PAINING");
		double minx = view.getScaleCtrl().getWorldExtent().minx;
		// step is the world width of 50 pixels. Dragging right by 50 pixels must pan the extent so
		// that minx falls by step, within a tenth of it.
		double step = view.getScaleCtrl().toWorldX(50) - view.getScaleCtrl().toWorldX(0);
		drag(view, 100, 100, 150, 100);
		waitFor(() -> Math.abs(view.getScaleCtrl().getWorldExtent().minx - (minx - step)) < step / 10);
		// After each zoom and pan, the box must still cover the main extent set last.
		assertBox(view, 200000, 540000, 203000, 542000);
		tool(pane, "FULL");
		waitFor(() -> Math.abs(view.getScaleCtrl().getWorldExtent().width() - width) < 1);

		// the index-layer combo lists the demo's one index layer
		assertEquals("시군구", find(pane, JComboBox.class).getItemAt(0));
	}

	@Test
	public void landInfoToolShowsWhatTheLandServiceAnswersForTheParcel() throws Exception {
		// the page's landinfourl names the server on port 8080; this test's server answers it instead
		AppletHost host = openCopy(html -> html.replace("127.0.0.1:8080", "127.0.0.1:" + server.getAddress().getPort()));
		GMXMAP map = (GMXMAP) host.getApplet();
		MapView view = map.mapPane.getMapViewPane().getMapView();
		settle();
		// from marks the end of the calls recorded so far, so the wait below only accepts a draw
		// notice that comes after this move.
		int from = pageCalls().length();
		assertNull(host.call("moveExtent 197000 551000 197200 551150"));
		FeatureLayer parcels = (FeatureLayer) view.getLayer("연속지적도");
		waitFor(() -> pageCalls().indexOf("_gmxMapDrawFinished(gws", from) >= 0 && parcels.isLoadComplete() && parcels.size() > 20);
		assertNull(host.call("setMapTool GWLandInfoTool"));
		// the view holds the tool before it is activated and listens to the mouse
		waitFor(() -> view.getMapTool() instanceof GWLandInfoTool && Arrays.asList(view.getMouseListeners()).contains(view.getMapTool()));
		// parcel 23 (pnu 1114010100100230000), beside its building
		click(view, x(view, 197084), y(view, 551063));
		waitFor(() -> find(map, InfoFrame.class) != null);
		// InfoFrame's private datas field is read by reflection, and each column is written out as
		// alias=value on its own line.
		Field datas = InfoFrame.class.getDeclaredField("datas");
		datas.setAccessible(true);
		StringBuilder rows = new StringBuilder();
		for (XColumn c : (XColumn[]) datas.get(find(map, InfoFrame.class)))
			rows.append(c.getAlias()).append('=').append(c.getValue()).append('\n');
		assertTrue(rows.toString().contains("소재지=서울특별시 중구 태평로1가 23\n공시지가=3230000 원/㎡\n지목=주차장\n"), rows.toString());
		assertTrue(rows.toString().contains("소유권변동일=2020-07-01\n"), rows.toString());
	}

	@Test
	public void landInfoToolIsRefusedWithoutItsUrl() throws Exception {
		// The pattern removes the whole landinfourl param tag, whatever attributes it has.
		AppletHost host = openCopy(html -> html.replaceAll("<param name=\"landinfourl\"[^>]*>", ""));
		assertNull(host.call("setMapTool GWLandInfoTool"));
		// The refusal shows up as a message among the page calls, and the tool must not be
		// installed.
		waitFor(() -> pageCalls().contains("GWLandInfo URL is null."));
		assertFalse(((GMXMAP) host.getApplet()).mapPane.getMapViewPane().getMapView().getMapTool() instanceof GWLandInfoTool);
	}

	/** Opens GMXIDX.html and calls the applet's init(); the test starts it. */
	AppletHost initIndexMap() throws Exception {
		AppletHost host = new AppletHost(pages() + "GMXIDX.html", null);
		hosts.add(host);
		frames.add(host.show());
		// Only init runs here, so a test can act between loading the page and start.
		host.getApplet().init();
		return host;
	}

	/** Opens a changed copy of GWSMAP.html. */
	AppletHost openCopy(UnaryOperator<String> edit) throws Exception {
		// The edited page is written to a temporary file that is removed when the JVM exits.
		File page = File.createTempFile("GWSMAP", ".html");
		page.deleteOnExit();
		String html = new String(Files.readAllBytes(new File("src/main/webapp/pelbetro/GWSMAP.html").toPath()), StandardCharsets.UTF_8);
		Files.write(page.toPath(), edit.apply(html).getBytes(StandardCharsets.UTF_8));
		AppletHost host = new AppletHost(page.getPath(), pages());
		hosts.add(host);
		frames.add(host.show());
		host.start();
		return host;
	}

	static int x(MapView view, double wx) {
		// Rounds the view coordinate to the nearest whole pixel for mouse events.
		return (int) Math.round(view.getScaleCtrl().toViewX(wx));
	}

	static int y(MapView view, double wy) {
		return (int) Math.round(view.getScaleCtrl().toViewY(wy));
	}

	/** The rectangle drawn on the index map covers the main map's extent, to the pixel. */
	static void assertBox(IndexView view, double minx, double miny, double maxx, double maxy) {
		Rectangle2D r = view.getIndexExtent();
		ScaleCtrl c = view.getScaleCtrl();
		// Each edge may be off by 1.5 pixels. The rectangle's top, its smaller view y, must match
		// maxy because view y runs opposite to world y.
		assertEquals(c.toViewX(minx), r.getMinX(), 1.5);
		assertEquals(c.toViewX(maxx), r.getMaxX(), 1.5);
		assertEquals(c.toViewY(maxy), r.getMinY(), 1.5);
		assertEquals(c.toViewY(miny), r.getMaxY(), 1.5);
	}

	static void assertReported(double minx, double miny, double maxx, double maxy) throws Exception {
		// The numbers are joined with Double's default text, such as 200000.0, so the page call
		// must print them the same way to match.
		String expected = "_gmxIndexExtentChanged(idx, " + minx + ", " + miny + ", " + maxx + ", " + maxy + ")\n";
		waitFor(() -> pageCalls().contains(expected));
		// The recorded calls are cleared under the lock on page, so the next report can't be
		// matched by an older one.
		synchronized (page) {
			page.reset();
		}
	}

	static void tool(IndexViewPane pane, String command) throws Exception {
		for (AbstractButton b : all(pane, AbstractButton.class))
			if (command.equals(b.getActionCommand())) {
				// Clicks the first button with this command on the event thread, and fails if no
				// button has it.
				onEdt(b::doClick);
				return;
			}
		fail("no button " + command);
	}

	static void click(Component c, int x, int y) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y);
	}

	static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1);
		// One drag event at the midpoint comes before the end point, so the tool sees motion
		// before the release.
		mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	static void mouse(Component c, int id, int x, int y) throws Exception {
		// Press and drag carry the button-1 down mask; release and click carry none, because the
		// button is no longer held.
		int mask = id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		// invokeAndWait makes each event finish being handled before the next one is sent.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier ok) throws Exception {
		long until = System.currentTimeMillis() + 15000;
		while (!ok.getAsBoolean()) {
			// Fails once 15 s have passed, and polls every 100 ms until then.
			assertTrue(System.currentTimeMillis() < until, "timed out");
			Thread.sleep(100);
		}
	}

	static <T> T find(Container in, Class<T> type) {
		java.util.List<T> found = all(in, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Walks every child depth-first, visible or not, and also searches inside a matching
	 * component. find returns the first match in that order, or null.
	 */
	static <T> java.util.List<T> all(Container in, Class<T> type) {
		java.util.ArrayList<T> found = new java.util.ArrayList<T>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}
}
