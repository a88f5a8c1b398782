/*
 * Checks that a map configuration survives being written and read again. The same XML is loaded,
 * written by toXML and loaded into a second MapCfg, and then the same layer, extent, scale, style
 * and connector checks run on both. A second case adds a tile layer whose base URL holds an
 * escaped ampersand and checks it reads back unescaped. Each MapCfg is destroyed in finally.
 */
package calnovan.view.cfg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import calnovan.view.LayerInfo;
import calnovan.view.OpenMapLayerInfo;
import calnovan.view.style.Style;

/**
 * A map configuration parsed by loadCfg, written by toXML and parsed again keeps its layers,
 * styles, colours and values that need escaping.
 */
public class MapCfgXMLTest {
	/**
	 * Holds escaped quotes, ampersands and angle brackets in a layer name and a clause. It also
	 * has a fill colour with alpha 0 beside opacity 0.5, a halo with alpha 128, an arrow line and
	 * an invisible second layer.
	 */
	static final String XML = "<?xml version='1.0' encoding='UTF-8'?><MapConfiguration>"
		+ "<StyleDefinition>"
		+ "<Style name='parcel'><Text font='Dialog' style='1' minSize='10' maxSize='12' color='0,0,0,255' haloColor='255,255,255,128' haloSize='2' align='CENTER' xoffset='3' yoffset='0'/>"
		+ "<Line type='ONE_LINE_DASH' width='1.5' color='80,80,200,255' arrow='false'/><Fill pattern='@HATCH_GRID' color='180,200,255,0' opacity='0.5' hatch='2.0'/></Style>"
		+ "<Style name='road'><Line type='TWO_LINE_SOLID' width='3.0' color='230,120,0,255' arrow='true'/></Style>"
		+ "</StyleDefinition><MapDefinition>"
		+ "<FullExtent minx='180000' miny='530000' maxx='220000' maxy='570000'/>"
		+ "<InitExtent minx='195000.5' miny='545000' maxx='205000' maxy='555000'/>"
		+ "<Scale min='100' max='2000000'/><ThreadPool value='2'/><DrawWithAutoRefresh value='true'/>"
		+ "<Connectors><BrokerConnector name='pelbetro' url='http://127.0.0.1:8080/gmx/PELBETRO' node='gmx'/></Connectors>"
		+ "</MapDefinition><LayerDefinition><LayerGroup><GroupItem name='demo' index='1'/></LayerGroup>"
		+ "<Layer dataset='lp_pa_cbnd' layerId='L1' layerName='parcel &amp; &apos;lot&apos;' groupName='demo' zIndex='10' type='3' nodeName='gmx' connector='pelbetro' visible='true' selectable='true' minScale='0' maxScale='500000' crs='5186'>"
		+ "<Extent pkey='_gid'><ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/><ExtentItem visible='true' name='pnu' alias='PNU' type='STRING'/>"
		+ "<ExtentItem visible='false' name='geom' alias='geom' type='WKB'/><Clause>jibun &lt;&gt; 'x'</Clause></Extent>"
		+ "<Style default='parcel'/></Layer>"
		+ "<Layer dataset='road' layerId='L2' layerName='road' groupName='demo' zIndex='20' type='2' nodeName='gmx' connector='pelbetro' visible='false' minScale='0' maxScale='500000'>"
		+ "<Extent pkey='_gid'><ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/><ExtentItem visible='false' name='geom' alias='geom' type='WKB'/></Extent>"
		+ "<Style default='road'/></Layer></LayerDefinition></MapConfiguration>";

	@Test
	public void savedConfigurationReadsBackTheSame() throws Exception {
		MapCfg first = new MapCfg();
		first.loadCfg( XML );
		MapCfg again = new MapCfg();
		// The second configuration is parsed from the first one's output, not from XML.
		again.loadCfg( first.toXML());
		try{
			// The checks run on both, so a value lost in writing fails on again alone.
			for( MapCfg cfg : new MapCfg[]{ first, again }){
				assertEquals( 2, cfg.getLayerInfoSize());
				// Layers keep their file order: the parcel first, the road second.
				LayerInfo parcel = cfg.getLayerInfos().get(0);
				assertEquals( "parcel & 'lot'", parcel.getLayerName());
				// Compared after trim, so whitespace around the clause does not matter.
				assertEquals( "jibun <> 'x'", parcel.getExtentClause().trim());
				// The three ExtentItem columns, the geometry column included.
				assertEquals( 3, parcel.getExtentColumns().length);
				assertTrue( parcel.isLayerVisible());
				assertFalse( cfg.getLayerInfos().get(1).isLayerVisible());
				assertEquals( 195000.5, cfg.getInitExtent().minx );
				assertEquals( 2000000, cfg.getMaxScale());

				Style s = cfg.getStyle("parcel");
				// The fill keeps alpha 0 apart from its opacity of 0.5.
				assertEquals( new Color( 180, 200, 255, 0 ), s.getFillStyle().getColor());
				assertEquals( new Color( 255, 255, 255, 128 ), s.getTextStyle().getHaloColor());
				assertEquals( 3, s.getTextStyle().getXOffset());
				assertEquals( 1.5f, s.getLineStyle().getWidth());
				assertTrue( cfg.getStyle("road").getLineStyle().isArrow());
				// Color(230, 120, 0) has alpha 255, the alpha given in the XML.
				assertEquals( new Color( 230, 120, 0 ), cfg.getStyle("road").getLineStyle().getColor());
			}
			// Line types are compared across both configurations.
			assertEquals( first.getStyle("parcel").getLineStyle().getType(), again.getStyle("parcel").getLineStyle().getType());
			// the same style handed over by the page, as setSearchedStyle takes it
			for( Style s : new Style[]{ again.getStyle("parcel"), StyleParser.parse( again.getStyle("parcel").toXML())}){
				assertEquals( "@HATCH_GRID", s.getFillStyle().getPaintName());
				assertEquals( 2f, s.getFillStyle().getHatchSize());
			}
			assertEquals( "http://127.0.0.1:8080/gmx/PELBETRO", ((calnovan.io.BrokerConnector)again.getConnector("pelbetro")).getURL());
		}finally{
			first.destroy();
			again.destroy();
		}
	}

	@Test
	public void tileURLWithAQueryReadsBack() throws Exception {
		MapCfg first = new MapCfg();
		// Adds the tile layer as a third layer, so it sits at index 2.
		first.loadCfg( XML.replace( "</LayerDefinition>", "<Layer dataset='TmsMap' layerName='bg' groupName='demo' zIndex='1' type='200' connector='pelbetro' visible='true' minScale='0' maxScale='2000000'>"
			+ "<AppParam xOffset='0' yOffset='0' ver=''><Ellipsoid name='GRS80' a='6378137' f='298.257222101'/><Base name='5186' xn='600000' ye='200000' lat='38' lon='127' sf='1'/></AppParam>"
			+ "<TileBaseParam tileSize='256' minx='180000' miny='530000' maxx='220000' maxy='570000' format='png'>"
			+ "<Ellipsoid name='GRS80' a='6378137' f='298.257222101'/><Base name='5186' xn='600000' ye='200000' lat='38' lon='127' sf='1'/>"
			+ "<BaseURL>http://127.0.0.1:8080/gmx/tiles/?key=a&amp;v=2</BaseURL><ZoomScale level='12' scale='64'/></TileBaseParam></Layer></LayerDefinition>" ));
		MapCfg again = new MapCfg();
		try{
			again.loadCfg( first.toXML());
			// The &amp; in BaseURL comes back as a plain ampersand after the round trip.
			assertEquals( "http://127.0.0.1:8080/gmx/tiles/?key=a&v=2", ( (OpenMapLayerInfo) again.getLayerInfos().get(2) ).getBaseURL());
		}finally{
			first.destroy();
			again.destroy();
		}
	}
}
