/*
 * A map configuration is round-tripped through the print hand-over. A MapViewPane is laid out and
 * reset with a fixed configuration, and a GMXMAP subclass packs it with setPrint, keeping the five
 * JavaScript arguments instead of calling a page. A GMXPRT subclass then feeds those arguments to
 * showPrint. The test compares the unpacked XML and extent with what went in. The configuration
 * holds entity-escaped quotes, ampersand and angle brackets in a layer name and a clause, so
 * escaping is exercised on both sides of the hand-over.
 */
package calnovan.print;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import calnovan.geom.Envelope;
import calnovan.map.IntegratedMapPane;
import calnovan.map.MapViewPane;
import calnovan.ria.GMXMAP;
import calnovan.ria.GMXPRT;
import calnovan.ria.MapActionEvent;
import calnovan.view.MapView;
import calnovan.view.cfg.MapCfg;

/**
 * The configuration that GMXMAP.setPrint packs for _gmxShowPrint, given to GMXPRT.showPrint,
 * unpacks to the same map configuration and extent. Applets need a display.
 */
public class PrintPackTest {
	/**
	 * Attributes are single-quoted. The layer name carries escaped double quotes, an ampersand and
	 * apostrophes, and the last assertion expects them back unescaped.
	 */
	static final String CFG = "<MapConfiguration><StyleDefinition>"
		+ "<Style name='parcel'><Line type='ONE_LINE_DASH' width='1.5' color='80,80,200,255' arrow='false'/><Fill color='180,200,255,90' opacity='0.5'/></Style>"
		+ "</StyleDefinition><MapDefinition>"
		+ "<FullExtent minx='180000' miny='530000' maxx='220000' maxy='570000'/>"
		+ "<InitExtent minx='195000' miny='545000' maxx='205000' maxy='555000'/>"
		+ "<Scale min='100' max='2000000'/><ThreadPool value='1'/>"
		+ "<Connectors><BrokerConnector name='pelbetro' url='http://127.0.0.1:8080/gmx/PELBETRO' node='gmx'/></Connectors>"
		+ "</MapDefinition><LayerDefinition><LayerGroup><GroupItem name='지적' index='1'/></LayerGroup>"
		+ "<Layer dataset='lp_pa_cbnd' layerId='L1' layerName='지적도 &quot;A&quot; &amp; &apos;B&apos;' groupName='지적' zIndex='10' type='3' nodeName='gmx' connector='pelbetro' visible='true' minScale='0' maxScale='500000'>"
		+ "<Extent pkey='_gid'><ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/><ExtentItem visible='false' name='geom' alias='geom' type='WKB'/>"
		+ "<Clause>jibun &lt;&gt; 'x'</Clause></Extent><Style default='parcel'/></Layer></LayerDefinition></MapConfiguration>";

	static class Map extends GMXMAP {
		String[] sent;
		Map(MapViewPane view) {
			// The pane's view is replaced by the test's MapViewPane, so setPrint reads the
			// configuration and extent the test set up.
			mapPane = new IntegratedMapPane(true) {
				public MapViewPane getMapViewPane() { return view; }
			};
		}
		/**
		 * Only the _gmxShowPrint call is kept, and any other page call is dropped.
		 */
		protected void _callJavaScript(String funcName, String[] args) {
			if (funcName.equals("_gmxShowPrint")) sent = args;
		}
	}

	static class Prt extends GMXPRT {
		/**
		 * Commands the print applet fires are ignored, so showPrint runs without anything
		 * listening.
		 */
		protected void fireCmdEvent(MapActionEvent evt) {}
		String xml() { return xml; }
		Envelope env() { return env; }
	}

	@Test
	public void showPrintUnpacksWhatSetPrintPacks() throws Exception {
		MapCfg cfg = new MapCfg();
		cfg.loadCfg(CFG);
		MapCfg back = new MapCfg();
		try {
			MapViewPane view = new MapViewPane(new MapView());
			view.setSize(800, 600);
			view.doLayout();
			view.reset(cfg);
			Map map = new Map(view);
			map.setPrint();
			// Five arguments: the packed configuration first, then four numbers that are parsed as
			// doubles and passed on to showPrint.
			assertEquals(5, map.sent.length);

			Prt prt = new Prt();
			prt.showPrint(map.sent[0], Double.parseDouble(map.sent[1]), Double.parseDouble(map.sent[2]),
					Double.parseDouble(map.sent[3]), Double.parseDouble(map.sent[4]));
			back.loadCfg(prt.xml());
			// The extent showPrint kept must equal the view's world extent exactly, coordinate by
			// coordinate, with no tolerance.
			Envelope world = view.getMapView().getScaleCtrl().getWorldExtent();
			assertArrayEquals(new double[] { world.minx, world.miny, world.maxx, world.maxy },
					new double[] { prt.env().minx, prt.env().miny, prt.env().maxx, prt.env().maxy });
			assertEquals(cfg.toXML(), back.toXML());
			assertEquals("지적도 \"A\" & 'B'", back.getLayerInfos().get(0).getLayerName());
		} finally {
			// Both configurations are destroyed even when an assertion fails.
			cfg.destroy();
			back.destroy();
		}
	}
}
