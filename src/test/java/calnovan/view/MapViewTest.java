/*
 * Checks MapView without a page: newView builds a view over the world square 0..1000, and mapCfg
 * parses three layers of one group written out of zIndex order. One test adds those layers and
 * sorts them. The others insert overlays, redraw the overlay screen and read the alpha of pixel
 * (100, 100) of its off-screen image, where the tests expect world (500, 500) to be drawn.
 */
package calnovan.view;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.io.WKT2GEOM;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.StyleParser;
import calnovan.view.style.Style;

/**
 * MapView's layer order and its overlays, used the way MapViewPane and GMXMAP use them.
 */
public class MapViewTest {

	static MapView newView() {
		MapView view = new MapView();
		Envelope ext = new Envelope(0, 0, 1000, 1000);
		// The full and initial extents are both the 0..1000 square, and scales run from 1 to
		// 100000000.
		view.init(new ScaleCtrl(200, 200, ext, ext, 1, 100000000));
		return view;
	}

	static String layer(String name, int z) {
		// Dataset, id and name all take the given name. Each layer has _gid and geom columns and
		// is visible up to scale 500000.
		return "<Layer dataset='" + name + "' layerId='" + name + "' layerName='" + name + "' groupName='g' zIndex='" + z
			+ "' type='3' nodeName='gmx' connector='pelbetro' visible='true' minScale='0' maxScale='500000'>"
			+ "<Extent pkey='_gid'><ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/>"
			+ "<ExtentItem visible='false' name='geom' alias='geom' type='WKB'/></Extent></Layer>";
	}

	/** Three layers of group g, out of zIndex order. */
	public static MapCfg mapCfg() throws Exception {
		MapCfg cfg = new MapCfg();
		// Listed as L30, L10, L20, so sorting changes the order.
		cfg.loadCfg("<MapConfiguration><MapDefinition>"
			+ "<FullExtent minx='0' miny='0' maxx='1000' maxy='1000'/><InitExtent minx='0' miny='0' maxx='1000' maxy='1000'/>"
			+ "<Scale min='1' max='100000000'/><ThreadPool value='1'/>"
			+ "<Connectors><BrokerConnector name='pelbetro' url='http://127.0.0.1:8080/gmx/PELBETRO' node='gmx'/></Connectors>"
			+ "</MapDefinition><LayerDefinition><LayerGroup><GroupItem name='g' index='1'/></LayerGroup>"
			+ layer("L30", 30) + layer("L10", 10) + layer("L20", 20) + "</LayerDefinition></MapConfiguration>");
		// The caller owns cfg and must destroy it.
		return cfg;
	}

	@Test
	public void layersAreSortedByZIndexForDrawing() throws Exception {
		MapCfg cfg = mapCfg();
		try{
			// as MapViewPane.reset adds them
			MapView view = newView();
			for (LayerInfo info : cfg.getLayerInfos())
				view.addLayer(info);
			// Sorting puts the lowest zIndex at index 0.
			view.sortLayer();
			assertEquals(3, view.getLayerSize());
			assertEquals("L10", view.getLayer(0).getLayerInfo().getLayerName());
			assertEquals("L20", view.getLayer(1).getLayerInfo().getLayerName());
			assertEquals("L30", view.getLayer(2).getLayerInfo().getLayerName());
		}finally{
			// Destroyed in finally even when an assertion fails.
			cfg.destroy();
		}
	}

	@Test
	public void overlayIsDrawnUntilRemoved() {
		MapView view = newView();
		view.resetOffScreen();
		AddOnLocate addOn = new AddOnLocate("AddOnLocate");
		addOn.setVisible(true);
		addOn.set(null, 500, 500);
		view.insertAddOnShape(addOn);
		view.redrawAddOnScreen();
		// The lookup in lower case finds the add-on named AddOnLocate.
		assertSame(addOn, view.getAddOnShape("addonlocate"));
		// A non-zero alpha means the marker at (500, 500) reached the centre pixel.
		assertNotEquals(0, view.addOnScreen.offImage.getRGB(100, 100) >>> 24);

		view.removeAddOnShape(AddOnLocate.class);
		view.redrawAddOnScreen();
		assertNull(view.getAddOnShape("AddOnLocate"));
		// The redraw clears the screen, so the removed marker leaves alpha 0.
		assertEquals(0, view.addOnScreen.offImage.getRGB(100, 100) >>> 24);
	}

	@Test
	public void collectionMarkedOrAddedIsDrawnPartByPart() throws Exception {
		// a geometry collection as GMX2GEOM and WKB2GEOM read it, marked as markGeometry does and added as addShape does
		XGeometry parts = new XCollection(new XGeometry[] { WKT2GEOM.convert("POLYGON((300 300, 700 300, 700 700, 300 700, 300 300))") });
		Style style = StyleParser.parse("<Style name='c'><Line type='ONE_LINE_SOLID' width='1' color='0,0,255,255'/><Fill color='255,0,0,255' opacity='1'/></Style>");
		AddOnGeomMarker marker = new AddOnGeomMarker("MarkGeometry");
		marker.set(parts, style);
		AddOnUserShapes shapes = new AddOnUserShapes("MarkedUserShape");
		shapes.add(parts, style);
		// Each add-on gets a fresh view, so one cannot paint for the other.
		for (AddOnShape addOn : new AddOnShape[] { marker, shapes }) {
			MapView view = newView();
			view.resetOffScreen();
			addOn.setVisible(true);
			view.insertAddOnShape(addOn);
			view.redrawAddOnScreen();
			assertNotEquals(0, view.addOnScreen.offImage.getRGB(100, 100) >>> 24, addOn.getName());
		}
	}
}
