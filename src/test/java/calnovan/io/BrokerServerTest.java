package calnovan.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.Envelope;
import calnovan.geom.XGeometry;
import calnovan.utils.ExByteBuffer;
import calnovan.view.LayerInfo;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client's connector and reader against the map server stand-in (stubs/broker) on the demo
 * database (stubs/db/start-db.sh must have run).
 */
class BrokerServerTest {

	private static HttpServer server;
	private static BrokerConnector con;

	@BeforeAll
	static void start() throws Exception {
		server = broker.BrokerServer.start(0, new File("src/main/webapp"));
		con = new BrokerConnector("pelbetro",
				new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/gmx/PELBETRO"), "gmx");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/** Sends the request; gives the status, then each row's columns read by the given types. */
	private static List<Object[]> run(Request req, int... types) throws Exception {
		DataInput in = new DataInput();
		Connector c = con.createNew();
		try {
			c.execute(req, in, ExByteBuffer.allocate(256));
			in.readHeader();
			List<Object[]> rows = new ArrayList<Object[]>();
			rows.add(new Object[] { in.getStatus() });
			while (in.readMore()) {
				Object[] row = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					switch (types[i]) {
					case 13: row[i] = in.getGeomFromWKB(i + 1); break;
					case 15: row[i] = in.getGeomFromGMX(i + 1); break;
					case 24: row[i] = in.getLong(i + 1); break;
					case 26: row[i] = in.getDouble(i + 1); break;
					default: row[i] = in.getString(i + 1);
					}
				}
				rows.add(row);
			}
			return rows;
		} finally {
			c.close();
		}
	}

	private static ReqSelect favorites(String owner) {
		ReqSelect sel = new ReqSelect("gmx");
		sel.addColumn(new XColumn("_title", 27));
		sel.addColumn(new XColumn("_minx", 26));
		sel.addColumn(new XColumn("_home", 27));
		sel.setTargetName("_gmx_favorite");
		sel.setClause("_owner=? order by _title");
		sel.addSetter(new XColumn("", 27, owner));
		return sel;
	}

	@Test
	void selectBindsSetter() throws Exception {
		ReqSelect sel = new ReqSelect("gmx");
		sel.addColumn(new XColumn("_title", 27));
		sel.addColumn(new XColumn("_applied", 27));
		sel.setTargetName("_gmx_style");
		sel.setClause("_owner=? order by _title");
		sel.addSetter(new XColumn("", 27, "admin"));
		List<Object[]> rows = run(sel, 27, 27);
		assertEquals(50, rows.get(0)[0]);
		List<String> titles = new ArrayList<String>();
		for (Object[] row : rows.subList(1, rows.size())) {
			titles.add(row[0] + ":" + row[1]);
		}
		assertTrue(titles.contains("시스템 기본설정:T"), titles.toString());
		assertTrue(titles.contains("test:F"), titles.toString());
	}

	@Test
	void extentGivesFeaturesInsideTheBoundOnly() throws Exception {
		ReqExtent ext = new ReqExtent("gmx");
		ext.setTargetName("demo_poi");
		ext.addColumn(new XColumn("_gid", 24));
		ext.addColumn(new XColumn("name", 27));
		ext.addColumn(new XColumn("geom", 13));
		ext.setBound(197900, 551400, 198100, 551600);
		List<Object[]> rows = run(ext, 24, 27, 13);
		assertEquals(2, rows.size());
		assertEquals("시청", rows.get(1)[1]);
		Envelope e = ((XGeometry) rows.get(1)[2]).getEnvelope();
		assertEquals(198000, e.minx, 1e-6);
		assertEquals(551500, e.miny, 1e-6);

		ext.setBound(210000, 560000, 211000, 561000);
		assertEquals(1, run(ext, 24, 27, 13).size());
	}

	@Test
	void insertUpdateDeleteAreSeen() throws Exception {
		String owner = "test-" + System.nanoTime();
		ReqInsert ins = new ReqInsert("gmx");
		ins.setTargetName("_gmx_favorite");
		for (String[] c : new String[][] { { "_owner", "27" }, { "_title", "27" }, { "_minx", "26" }, { "_home", "27" } }) {
			ins.addColumn(new XColumn(c[0], Integer.parseInt(c[1])));
		}
		for (String v : new String[] { owner, "a", "126.5", "F", owner, "b", "1.0E7", "F" }) {
			ins.addValue(v);
		}
		assertEquals(50, run(ins).get(0)[0]);
		List<Object[]> rows = run(favorites(owner), 27, 26, 27);
		assertEquals(3, rows.size());
		assertEquals(126.5, rows.get(1)[1]);
		assertEquals(1.0E7, rows.get(2)[1]);

		ReqUpdate up = new ReqUpdate("gmx");
		up.setTargetName("_gmx_favorite");
		up.addValue(new XColumn("_title", 27, "c"));
		up.setClause("_owner=? and _title=?");
		up.addSetter(new XColumn("", 27, owner));
		up.addSetter(new XColumn("", 27, "a"));
		assertEquals(50, run(up).get(0)[0]);
		rows = run(favorites(owner), 27, 26, 27);
		assertEquals("b", rows.get(1)[0]);
		assertEquals("c", rows.get(2)[0]);

		ReqDelete del = new ReqDelete("gmx");
		del.setTargetName("_gmx_favorite");
		del.setClause("_owner=?");
		del.addSetter(new XColumn("", 27, owner));
		assertEquals(50, run(del).get(0)[0]);
		assertEquals(1, run(favorites(owner), 27, 26, 27).size());
	}

	@Test
	void transactionRunsAllOrNothing() throws Exception {
		String owner = "tx-" + System.nanoTime();
		ReqInsert ins = new ReqInsert("gmx");
		ins.setTargetName("_gmx_favorite");
		ins.addColumn(new XColumn("_owner", 27));
		ins.addColumn(new XColumn("_title", 27));
		ins.addColumn(new XColumn("_home", 27));
		for (String v : new String[] { owner, "a", "T", owner, "b", "F" }) {
			ins.addValue(v);
		}
		run(ins);

		ReqTransaction tr = new ReqTransaction("gmx");
		tr.addRequest(home(owner, "_owner=?", "F"));
		tr.addRequest(home(owner, "_owner=? and _title='b'", "T"));
		assertEquals(50, run(tr).get(0)[0]);
		List<Object[]> rows = run(favorites(owner), 27, 26, 27);
		assertEquals("F", rows.get(1)[2]);
		assertEquals("T", rows.get(2)[2]);

		// the second update fails, so the first is rolled back
		tr = new ReqTransaction("gmx");
		tr.addRequest(home(owner, "_owner=?", "F"));
		tr.addRequest(home(owner, "_owner=? and no_such_column=1", "T"));
		assertEquals(51, run(tr).get(0)[0]);
		assertEquals("T", run(favorites(owner), 27, 26, 27).get(2)[2]);

		ReqDelete del = new ReqDelete("gmx");
		del.setTargetName("_gmx_favorite");
		del.setClause("_owner=?");
		del.addSetter(new XColumn("", 27, owner));
		run(del);
	}

	private static ReqUpdate home(String owner, String clause, String home) {
		ReqUpdate up = new ReqUpdate("gmx");
		up.setTargetName("_gmx_favorite");
		up.addValue(new XColumn("_home", 27, home));
		up.setClause(clause);
		up.addSetter(new XColumn("", 27, owner));
		return up;
	}

	@Test
	void gmxColumnIsDecoded() throws Exception {
		ReqSelect sel = new ReqSelect("gmx");
		sel.addColumn(new XColumn("name", 27));
		sel.addColumn(new XColumn("ST_AsBinary(ST_Buffer(geom,10.0))", 15));
		sel.setTargetName("demo_poi");
		sel.setClause("name =?");
		sel.addSetter(new XColumn("", 27, "시청"));
		List<Object[]> rows = run(sel, 27, 15);
		assertEquals(2, rows.size());
		Envelope e = ((XGeometry) rows.get(1)[1]).getEnvelope();
		assertEquals(197990, e.minx, 0.2);
		assertEquals(551510, e.maxy, 0.2);
	}

	@Test
	void errorsAnswerInBand() throws Exception {
		ReqSelect sel = new ReqSelect("gmx");
		sel.addColumn(new XColumn("_title", 27));
		sel.setTargetName("_gmx_style");
		sel.setClause("no_such_column = 1");
		List<Object[]> rows = run(sel, 27);
		assertEquals(51, rows.get(0)[0]);
		assertTrue(((String) rows.get(1)[0]).contains("no_such_column"), (String) rows.get(1)[0]);

		ReqExecute exe = new ReqExecute("gmx");
		exe.setSQL("DROP TABLE _gmx_style");
		assertEquals(51, run(exe, 27).get(0)[0]);
	}

	@Test
	void demoStyleLoadsWithItsImages() throws Exception {
		MapCfg cfg = MapCfgManager.loadStyle("gmx", con.createNew(), "admin", "시스템 기본설정");
		MapCfgManager.loadImages(cfg, "gmx", con.createNew());
		assertEquals(6, cfg.getLayerInfos().size());
		LayerInfo index = cfg.getIndexInfos().get(0);
		assertEquals("시군구", index.getLayerName());
		assertNotNull(cfg.getStyle("poi").getSymbolStyle().getImage());
		assertNotNull(cfg.getStyle("uzone").getFillStyle().getPaint());
	}
}
