/*
 * Starts broker.BrokerServer on a free port serving src/main/webapp and points a BrokerConnector
 * at it. The test has MapCfgManager load a named demo style and then its images, each through its
 * own connection from that connector, and checks the layers, the index layer and two style
 * resources.
 */
package calnovan.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import calnovan.view.LayerInfo;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The demo style and its images, loaded by MapCfgManager through the connector from the map server
 * stand-in (stubs/broker) on the demo database (stubs/db/start-db.sh must have run).
 */
class BrokerServerTest {

	private static HttpServer server;
	private static BrokerConnector con;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose a free port; the connector URL reads the chosen port back
		// from the server address.
		server = broker.BrokerServer.start(0, new File("src/main/webapp"));
		con = new BrokerConnector("pelbetro",
				new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/gmx/PELBETRO"), "gmx");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void demoStyleLoadsWithItsImages() throws Exception {
		// loadImages works on the cfg that loadStyle returned, so it has to run second; each call
		// takes a fresh connection from createNew.
		MapCfg cfg = MapCfgManager.loadStyle("gmx", con.createNew(), "admin", "시스템 기본설정");
		MapCfgManager.loadImages(cfg, "gmx", con.createNew());
		assertEquals(6, cfg.getLayerInfos().size());
		LayerInfo index = cfg.getIndexInfos().get(0);
		assertEquals("시군구", index.getLayerName());
		assertNotNull(cfg.getStyle("poi").getSymbolStyle().getImage());
		assertNotNull(cfg.getStyle("uzone").getFillStyle().getPaint());
	}
}
