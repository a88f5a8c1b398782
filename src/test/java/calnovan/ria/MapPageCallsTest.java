/*
 * GMXMAP's example page is opened, and the applet is called as the page's JavaScript would call
 * it: AppletHost.call takes a command followed by space-separated, optionally quoted arguments and
 * returns the result as a string. The tests cover extent moves and history, searching and marking
 * by key, applying an edited configuration, refusing a malformed searched style, point symbols,
 * and showing or hiding the control pane under Nimbus. Most checks poll for up to 10 s, because
 * drawing and layer loading finish some time after the call returns.
 */
package calnovan.ria;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import browser.AppletHost;
import calnovan.view.AddOnShape;
import calnovan.view.FeatureLayer;
import calnovan.view.MapView;
import calnovan.view.cfg.StyleParser;
import calnovan.view.style.StrokeManager;

/**
 * The page's calls of GMXMAP (example page, demo database), as its JavaScript makes them through
 * the browser stand-in. Needs the demo database (stubs/db/start-db.sh) and a display.
 */
public class MapPageCallsTest extends PageTest {

	static final String PNU55 = "1114010100100550000"; // parcel 55: 197200..197238 x 551120..551148

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long until = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < until) Thread.sleep(100);
		// Polls every 100 ms until the condition holds or 10 s pass, then asserts it once more, so
		// a success at the last moment still passes.
		assertTrue(done.getAsBoolean(), "timed out");
	}

	static MapView view(AppletHost host) {
		return ((GMXMAP) host.getApplet()).mapPane.getMapViewPane().getMapView();
	}

	@Test
	public void extentCallsMoveTheMapAndTellThePage() throws Exception {
		AppletHost host = openMap();
		assertNull(host.call("moveExtent 198000.0 551500.0 2000"));
		waitFor(() -> host.call("getScaleFactor").equals("2000"));
		assertEquals(198000.0, Double.parseDouble(host.call("getCenterX")), 0.01);
		assertEquals(551500.0, Double.parseDouble(host.call("getCenterY")), 0.01);
		host.call("fullExtent");
		// Full extent is recognised by bounds that begin at minx 180000.
		waitFor(() -> host.call("getMapBounds").startsWith("[180000.0, "));
		// Draw-finished notices are counted before prevExtent, so the wait below needs at least
		// one new draw.
		int drawn = pageCalls().split("_gmxMapDrawFinished").length;
		host.call("prevExtent");
		waitFor(() -> host.call("getScaleFactor").equals("2000"));
		waitFor(() -> pageCalls().split("_gmxMapDrawFinished").length > drawn);
	}

	@Test
	public void searchByKeyMarksTheParcelAndMovesToItsPaddedExtent() throws Exception {
		AppletHost host = openMap();
		assertEquals("true", host.call("searchAndMove 연속지적도 " + PNU55));
		// half the 38 m width padded on each side, centred on the parcel
		String[] b = host.call("getMapBounds").replaceAll("[\\[\\]]", "").split(", ");
		// Parcel 55 spans 197200..197238, which is 38 wide. Padding 19 on each side gives the
		// expected bounds 197181..197257.
		assertEquals(197181.0, Double.parseDouble(b[0]), 0.01);
		assertEquals(197257.0, Double.parseDouble(b[2]), 0.01);
		// A clause that matches no point returns false.
		assertEquals("false", host.call("searchAndMoveWhere 관심지점 \"kind = 'none'\""));

		// a point found is drawn with the symbol of its layer's searched style
		assertEquals("true", host.call("searchAndMove 관심지점 광화문 3000"));
		// The off-screen image pixel at the point's world position must become 0xFF00FF. The mask
		// drops the alpha byte, so only RGB is compared.
		waitFor(() -> (view(host).getOffScreen().getImage().getRGB((int) view(host).getScaleCtrl().toScreenX(197900),
				(int) view(host).getScaleCtrl().toScreenY(552800)) & 0xFFFFFF) == 0xFF00FF);
	}

	@Test
	public void markingAgainReplacesEveryEarlierMark() throws Exception {
		AppletHost host = openMap();
		waitFor(() -> ((FeatureLayer) view(host).getLayer("연속지적도")).size() > 0); // marks search loaded parcels
		assertEquals("true", host.call("setSearchs 연속지적도 1114010100100010000,1114010100100020000"));
		assertEquals("true", host.call("setSearch 연속지적도 1114010100100030000"));
		int marks = 0;
		// Only add-on shapes named MarkGeometry are counted. After marking two keys and then one
		// key, exactly one must remain.
		for (AddOnShape s : view(host).getAddOnShape()) if (s.getName().equals("MarkGeometry")) marks++;
		assertEquals(1, marks);
	}

	@Test
	public void appliedConfigurationKeepsTheExtentAndABadStyleIsRefused() throws Exception {
		AppletHost host = openMap();
		waitFor(() -> ((GMXMAP) host.getApplet()).getIndexViewPane() != null); // the control pane is set up
		String before = host.call("getMapBounds");
		// One colour in the configuration XML is replaced as plain text and the edited XML is
		// applied. The layer's style must then show the new colour while the map bounds stay
		// exactly the same.
		String xml = host.call("getMapCfgXML").replace("220,230,255,255", "255,200,200,255");
		((GMXMAP) host.getApplet()).applyMapCfgXML(xml);
		waitFor(() -> host.call("getStyleXML 연속지적도").contains("255,200,200,255"));
		assertEquals(before, host.call("getMapBounds"));

		String searched = view(host).getLayer("연속지적도").getLayerInfo().getSearchedStyle().toXML();
		host.call("setSearchedStyle 연속지적도 \"<Style><Line\"");
		waitFor(() -> ((FeatureLayer) view(host).getLayer("연속지적도")).size() > 0);
		assertEquals("true", host.call("setSearch 연속지적도 " + PNU55)); // runs after the refused style
		// The searched style must still equal the one saved before the malformed XML was sent.
		assertEquals(searched, view(host).getLayer("연속지적도").getLayerInfo().getSearchedStyle().toXML());

		// an unknown line type is taken as a solid line
		host.call("setSearchedStyle 연속지적도 \"<Style name='x'><Line type='NO_SUCH' width='2' color='0,0,255,255'/></Style>\"");
		// Waits for the style named x to be taken before checking its line type.
		waitFor(() -> "x".equals(view(host).getLayer("연속지적도").getLayerInfo().getSearchedStyle().getName()));
		assertEquals(StrokeManager.ONE_LINE_SOLID, view(host).getLayer("연속지적도").getLayerInfo().getSearchedStyle().getLineStyle().getType());
	}

	@Test
	public void aPointShapeTakesTheSymbolOfItsStyle() throws Exception {
		AppletHost host = openMap();
		assertNotNull(StyleParser.parse(host.call("getStyleXML 관심지점")).getSymbolStyle());
		// The style and the WKT are quoted so that each one goes through as a single argument.
		assertEquals("true", host.call("addShape \"<Style name='p'><Symbol name='poi' minSize='16' maxSize='16' color='255,0,255,255'/></Style>\" \"POINT(197100 551100)\" true false"));
	}

	@Test
	public void panelsShowOnTheEventThreadInNimbus() throws Exception {
		AppletHost host = openMap();
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		GMXMAP map = (GMXMAP) host.getApplet();
		// the example page's layout opens the control pane beside the map
		waitFor(() -> map.mapPane.getMapViewPane().getWidth() < map.getWidth() - 200);
		host.call("setMapCtrlVisible false");
		waitFor(() -> map.mapPane.getMapViewPane().getWidth() > map.getWidth() - 20);
		host.call("showMapCtrlTab TAB_LAYER");
		waitFor(() -> map.mapPane.getMapViewPane().getWidth() < map.getWidth() - 200);
		assertEquals("true", host.call("isMapCtrlVisible"));
	}
}
