/*
 * Each example page is opened in an AppletHost, which builds the applet and records the JavaScript
 * calls it makes. The test checks that the main map, the GWS map and the index map each announce
 * their load to the page. The print test chains two pages: it takes the arguments GMXMAP gave to
 * _gmxShowPrint from the recorded calls and passes them to showPrint on the GMXPRT page. It then
 * waits for the parcel layer to load, and checks that the Full button raises the print view's
 * scale factor and that the scale field follows.
 */
package calnovan.ria;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import browser.AppletHost;
import calnovan.print.PrintMapView;
import calnovan.view.FeatureLayer;
import calnovan.view.test.ViewProgramsTest;
import pelbetro.gws.GWLandInfoTool;

/**
 * Each applet, created by the browser stand-in on its example page (src/main/webapp/pelbetro/),
 * loads its map configuration from the map server stand-in and calls the page. Needs the demo
 * database (stubs/db/start-db.sh) and a display.
 */
public class AppletStartTest extends PageTest {

	@Test
	public void mapLoadsItsStyleAndTellsThePage() throws Exception {
		AppletHost host = open("GMXMAP.html");
		assertTrue(pageCalls().contains("_gmxMapLoaded(map)\n"));
		// The layer XML must contain the applied style's title and the parcel layer's name.
		String layers = host.call("getLayerXML true");
		assertTrue(layers.contains("<Title>시스템 기본설정</Title>"), layers);
		assertTrue(layers.contains("연속지적도"), layers);
	}

	@Test
	public void gwsMapLoadsAndTakesItsLandInfoUrl() throws Exception {
		AppletHost host = open("GWSMAP.html");
		assertTrue(pageCalls().contains("_gmxMapLoaded(gws)\n"));
		assertNull(host.call("setMapTool GWLandInfoTool"));
		GMXMAP map = (GMXMAP) host.getApplet();
		assertTrue(map.mapPane.getMapViewPane().getMapView().getMapTool() instanceof GWLandInfoTool);
	}

	@Test
	public void indexMapLoadsItsStyleAndTellsThePage() throws Exception {
		open("GMXIDX.html");
		assertTrue(pageCalls().contains("_gmxIdxMapLoaded(idx)\n"));
	}

	@Test
	public void printShowsWhatTheMapHandsOver() throws Exception {
		AppletHost map = open("GMXMAP.html");
		assertNull(map.call("setPrint"));
		String calls = pageCalls();
		int at = calls.lastIndexOf("_gmxShowPrint(map, ");
		assertTrue(at >= 0, "no _gmxShowPrint");
		// 19 is the length of "_gmxShowPrint(map, ", so the substring starts at the first argument
		// and stops before the closing ")\n". The commas become spaces so the arguments can follow
		// the command in a host.call line.
		String packed = calls.substring(at + 19, calls.indexOf(")\n", at)).replace(", ", " ");

		AppletHost prt = open("GMXPRT.html");
		assertNull(prt.call("addPrintForm 세로기본 template_a4_port.rxml"));
		assertNull(prt.call("showPrint " + packed));
		GMXPRT applet = (GMXPRT) prt.getApplet();
		long until = System.currentTimeMillis() + 20000;
		FeatureLayer parcels = null;
		// Polls every 200 ms for up to 20 s. The print view or its layer may not exist yet, so a
		// NullPointerException from the lookup just means another try.
		while ((parcels == null || parcels.size() == 0) && System.currentTimeMillis() < until) {
			Thread.sleep(200);
			try {
				parcels = (FeatureLayer) applet.printPane.getPrintView().getLayer("연속지적도");
			} catch (NullPointerException e) {
			}
		}
		assertTrue(parcels != null && parcels.size() > 0, "parcels not loaded");
		assertEquals("세로기본", applet.printPane.getSelectedFormDefine().getTypeName());

		// the side bar's Full draws the whole map, whose box reaches past the tile grid, and shows its scale
		PrintMapView view = applet.printPane.getPrintView();
		JTextField scale = ViewProgramsTest.all(applet.printPane, JTextField.class).get(0);
		// Waits until the scale field shows the view's current factor, so the factor recorded next
		// is the settled one.
		ViewProgramsTest.waitFor(() -> scale.getText().equals(String.valueOf(view.getScaleCtrl().getMapScaleFactor())));
		int before = view.getScaleCtrl().getMapScaleFactor();
		SwingUtilities.invokeAndWait(MapPanelTest.button(applet.printPane, "FULL")::doClick);
		// Full must raise the factor above the one recorded before, and the field must show the
		// new factor.
		ViewProgramsTest.waitFor(() -> view.getScaleCtrl().getMapScaleFactor() > before
				&& scale.getText().equals(String.valueOf(view.getScaleCtrl().getMapScaleFactor())));
	}
}
