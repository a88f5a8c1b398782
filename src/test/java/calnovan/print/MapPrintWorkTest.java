package calnovan.print;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import org.junit.jupiter.api.Test;

import calnovan.geom.ScaleCtrl;
import calnovan.view.cfg.MapCfg;

/**
 * The preview set up as PrintViewPane sets it up, printed with runPrint (MapPrintWork) to a
 * PostScript stream service, gives one page.
 */
public class MapPrintWorkTest {
	static final String CFG = "<MapConfiguration><MapDefinition>"
		+ "<FullExtent minx='180000' miny='530000' maxx='220000' maxy='570000'/>"
		+ "<InitExtent minx='195000' miny='545000' maxx='205000' maxy='555000'/>"
		+ "<Scale min='100' max='2000000'/><ThreadPool value='1'/></MapDefinition></MapConfiguration>";

	@Test
	public void printGivesOnePage() throws Exception {
		FormDefine form = PrintFormTest.load(new PrintXMLHandler(), "a4", "template_a4_land.rxml");
		form.setDocVarValue("title", "Print test");
		MapCfg cfg = new MapCfg();
		cfg.loadCfg(CFG);
		try {
			HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			aset.add(MediaSizeName.ISO_A4);
			aset.add(OrientationRequested.LANDSCAPE);
			PrintPageFormat pf = new PrintPageFormat(PrinterJob.getPrinterJob().getPageFormat(aset));
			pf.setMediaSizeName(MediaSizeName.ISO_A4);
			assertEquals(PageFormat.LANDSCAPE, pf.getFormat().getOrientation());

			PrintMapView view = new PrintMapView();
			view.setSize(900, 600);
			// Painted before it is set up, as on screen, so that its guide message has its place.
			view.paint(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
			view.init(new ScaleCtrl(900, 600, cfg.getInitExtent(), cfg.getFullExtent(),
					cfg.getMinScale(), cfg.getMaxScale()));
			view.initPrintView(pf, form, cfg, cfg.getInitExtent());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamPrintService ps = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
					DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(out);
			view.runPrint(ps);
			String post = out.toString("ISO-8859-1");
			assertTrue(post.contains("%%Page: 1 1"), "a first page");
			assertFalse(post.contains("%%Page: 2"), "one page only");
		} finally {
			cfg.destroy();
		}
	}
}
