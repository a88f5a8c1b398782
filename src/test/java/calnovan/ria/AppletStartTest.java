package calnovan.ria;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import broker.BrokerServer;
import browser.AppletHost;
import calnovan.view.FeatureLayer;
import pelbetro.gws.GWLandInfoTool;

/**
 * Each applet, created by the browser stand-in on its example page (src/main/webapp/pelbetro/),
 * loads its map configuration from the map server stand-in and calls the page. Needs the demo
 * database (stubs/db/start-db.sh) and a display.
 */
public class AppletStartTest {

	static HttpServer server;
	static PrintStream stdout;
	static ByteArrayOutputStream page = new ByteArrayOutputStream();
	ArrayList<AppletHost> hosts = new ArrayList<AppletHost>();
	ArrayList<JFrame> frames = new ArrayList<JFrame>();

	@BeforeAll
	static void startServer() throws Exception {
		server = BrokerServer.start(0, new File("src/main/webapp"));
		stdout = System.out;
		// The JSObject stand-in prints the calls into the page on standard output.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				synchronized (page) {
					page.write(b);
				}
				stdout.write(b);
			}
		}, true, "UTF-8"));
	}

	@AfterAll
	static void stopServer() {
		System.setOut(stdout);
		server.stop(0);
	}

	@BeforeEach
	void clearPage() {
		synchronized (page) {
			page.reset();
		}
	}

	@AfterEach
	void closePages() {
		for (AppletHost host : hosts) host.stop();
		for (JFrame frame : frames) frame.dispose();
	}

	AppletHost open(String file) throws Exception {
		AppletHost host = new AppletHost("http://127.0.0.1:" + server.getAddress().getPort()
				+ "/gmx/pelbetro/" + file, null);
		hosts.add(host);
		frames.add(host.show());
		host.start();
		return host;
	}

	static String pageCalls() {
		synchronized (page) {
			return new String(page.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void mapLoadsItsStyleAndTellsThePage() throws Exception {
		AppletHost host = open("GMXMAP.html");
		assertTrue(pageCalls().contains("_gmxMapLoaded(map)\n"));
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
		String packed = calls.substring(at + 19, calls.indexOf(")\n", at)).replace(", ", " ");

		AppletHost prt = open("GMXPRT.html");
		assertNull(prt.call("addPrintForm 세로기본 template_a4_port.rxml"));
		assertNull(prt.call("showPrint " + packed));
		GMXPRT applet = (GMXPRT) prt.getApplet();
		long until = System.currentTimeMillis() + 20000;
		FeatureLayer parcels = null;
		while ((parcels == null || parcels.size() == 0) && System.currentTimeMillis() < until) {
			Thread.sleep(200);
			try {
				parcels = (FeatureLayer) applet.printPane.getPrintView().getLayer("연속지적도");
			} catch (NullPointerException e) {
			}
		}
		assertTrue(parcels != null && parcels.size() > 0, "parcels not loaded");
		assertEquals("세로기본", applet.printPane.getSelectedFormDefine().getTypeName());
	}
}
