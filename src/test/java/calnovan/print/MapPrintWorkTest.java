/*
 * Prints a PrintMapView set up the way the print preview sets it up. One test prints it to a
 * PostScript stream service and checks the output holds exactly one page. The other starts a
 * BrokerServer and loads a point layer from it. Once the preview has drawn, it renders page 0
 * through MapPrintWork into an image and checks that the magenta symbol lands where the print
 * scale control maps the point, not where the on-screen control does. Both tests share CFG and the
 * A4 landscape page format, and destroy their MapCfg in finally.
 */
package calnovan.print;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import org.junit.jupiter.api.Test;

import broker.BrokerServer;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.view.LayerInfo;
import calnovan.view.cfg.MapCfg;

import com.sun.net.httpserver.HttpServer;

/**
 * The preview set up as PrintViewPane sets it up, printed with runPrint (MapPrintWork) to a
 * PostScript stream service, gives one page.
 */
public class MapPrintWorkTest {
	/**
	 * A configuration without layers: a 40000 square full extent, a 10000 square initial extent
	 * centred on (200000, 550000), a scale range and a ThreadPool value of 1. The second test
	 * splices a connector, a style and a layer into it by string replacement.
	 */
	static final String CFG = "<MapConfiguration><MapDefinition>"
		+ "<FullExtent minx='180000' miny='530000' maxx='220000' maxy='570000'/>"
		+ "<InitExtent minx='195000' miny='545000' maxx='205000' maxy='555000'/>"
		+ "<Scale min='100' max='2000000'/><ThreadPool value='1'/></MapDefinition></MapConfiguration>";

	/** The page format that PrintViewPane asks the printer for: A4, landscape. */
	static PrintPageFormat a4Landscape() {
		// The attribute set asks the printer job for an A4 landscape PageFormat, and
		// setMediaSizeName stores the A4 name on the PrintPageFormat as well.
		HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(MediaSizeName.ISO_A4);
		aset.add(OrientationRequested.LANDSCAPE);
		PrintPageFormat pf = new PrintPageFormat(PrinterJob.getPrinterJob().getPageFormat(aset));
		pf.setMediaSizeName(MediaSizeName.ISO_A4);
		return pf;
	}

	@Test
	public void printGivesOnePage() throws Exception {
		// Loads the A4 landscape template and sets its title document variable.
		FormDefine form = PrintFormTest.load(new PrintXMLHandler(), "a4", "template_a4_land.rxml");
		form.setDocVarValue("title", "Print test");
		MapCfg cfg = new MapCfg();
		cfg.loadCfg(CFG);
		try {
			PrintPageFormat pf = a4Landscape();
			// Confirms the landscape request was honoured before anything is printed.
			assertEquals(PageFormat.LANDSCAPE, pf.getFormat().getOrientation());

			PrintMapView view = new PrintMapView();
			view.setSize(900, 600);
			// Painted before it is set up, as on screen, so that its guide message has its place.
			view.paint(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
			// The scale control spans the 900 by 600 view and starts on the initial extent, within
			// the full extent and the configured scale range.
			view.init(new ScaleCtrl(900, 600, cfg.getInitExtent(), cfg.getFullExtent(),
					cfg.getMinScale(), cfg.getMaxScale()));
			view.initPrintView(pf, form, cfg, cfg.getInitExtent());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Takes the first registered factory that renders a Printable as PostScript, writing
			// into out.
			StreamPrintService ps = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
					DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(out);
			view.runPrint(ps);
			// ISO-8859-1 maps each byte to one char, so the PostScript page comments can be
			// searched as text.
			String post = out.toString("ISO-8859-1");
			assertTrue(post.contains("%%Page: 1 1"), "a first page");
			// A second page would bring a %%Page: 2 comment, so its absence means one page.
			assertFalse(post.contains("%%Page: 2"), "one page only");
		} finally {
			cfg.destroy();
		}
	}

	/**
	 * A point drawn for the preview, in the pixels of the on-screen map frame, is not drawn again on
	 * the page: the page shows the point only where the print's own control puts it. Needs the DB.
	 */
	@Test
	public void printDrawsOnlyItsOwnLabels() throws Exception {
		// Port 0 picks a free port, and the server is stopped in finally after the cfg is
		// destroyed.
		HttpServer server = BrokerServer.start(0, new File("src/main/webapp"));
		MapCfg cfg = new MapCfg();
		// The three replacements add a BrokerConnector pointing at the started server, a dot style
		// with a magenta symbol of size 16, and the demo_poi layer drawn with that style up to
		// scale 500000.
		cfg.loadCfg(CFG.replace("</MapDefinition>", "<Connectors><BrokerConnector name='pelbetro' url='http://127.0.0.1:"
				+ server.getAddress().getPort() + "/gmx/PELBETRO' node='gmx'/></Connectors></MapDefinition>")
				.replace("<MapDefinition>", "<StyleDefinition><Style name='dot'><Symbol name='dot' minSize='16' maxSize='16'"
				+ " color='255,0,255,255' opacity='1.0' xoffset='0' yoffset='0'/></Style></StyleDefinition><MapDefinition>")
				.replace("</MapConfiguration>", "<LayerDefinition><Layer dataset='demo_poi' layerId='L5' layerName='poi'"
				+ " zIndex='40' type='1' nodeName='gmx' connector='pelbetro' visible='true' minScale='0' maxScale='500000'>"
				+ "<Extent pkey='_gid'><ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/>"
				+ "<ExtentItem visible='false' name='geom' alias='geom' type='WKB'/></Extent><Style default='dot'/>"
				+ "<Symbol visible='true' angled='false' minScale='0' maxScale='500000'/></Layer></LayerDefinition></MapConfiguration>"));
		try {
			PrintPageFormat pf = a4Landscape();
			PrintMapView view = new PrintMapView();
			view.setSize(600, 400);
			view.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics());
			view.init(new ScaleCtrl(600, 400, cfg.getInitExtent(), cfg.getFullExtent(),
					cfg.getMinScale(), cfg.getMaxScale()));
			// The layer loads on the configuration's thread pool, and the listener below releases
			// the latch on the first map event the view reports.
			view.setThreadPoolExecutor(cfg.getThreadPool());
			for (LayerInfo info : cfg.getLayerInfos()) view.addLayer(info);
			CountDownLatch drawn = new CountDownLatch(1);
			view.setMapEventListener(e -> drawn.countDown());
			// 시청 (198000, 551500) of the demo data, off the centre of the map box.
			view.initPrintView(pf, PrintFormTest.load(new PrintXMLHandler(), "a4", "template_a4_land.rxml"), cfg, new Envelope(197900, 551450, 198050, 551550));
			// Waits up to 20 seconds for the preview to report drawing, and the page is rendered
			// only after that.
			assertTrue(drawn.await(20, TimeUnit.SECONDS), "the preview is drawn");

			PageFormat format = pf.getFormat();
			// The image is the whole page at one pixel per page unit, so page coordinates index
			// pixels directly.
			BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = page.createGraphics();
			// Page index 0 is the only page of the form.
			new MapPrintWork(view).print(g, format, 0);
			g.dispose();
			Rectangle box = view.getDocMapView().getPrtBounds(view.getDocCtrl());
			// The map box's origin on the page is its bounds within the form plus the page's
			// imageable origin; adding a control's screen position of the point gives the pixel to
			// test.
			int dx = (int) format.getImageableX() + box.x, dy = (int) format.getImageableY() + box.y;
			ScaleCtrl prt = view.getDocMapPrintScaleCtrl(), scr = view.getDocMapViewScaleCtrl();
			// Under the print control the point must be magenta; the alpha byte is masked off so
			// only RGB is compared.
			assertEquals(0xFF00FF, page.getRGB(dx + (int) prt.toScreenX(198000), dy + (int) prt.toScreenY(551500)) & 0xFFFFFF);
			// The off-centre envelope makes the two controls place the point at different pixels,
			// so this check can tell them apart.
			assertNotEquals(0xFF00FF, page.getRGB(dx + (int) scr.toScreenX(198000), dy + (int) scr.toScreenY(551500)) & 0xFFFFFF,
					"no symbol where the preview's frame put it");
		} finally {
			cfg.destroy();
			server.stop(0);
		}
	}
}
