/*
 * Manual launcher for the print view. It shows a PrintViewPane, loads a map configuration and its
 * images from a local broker service, then downloads and parses four form templates. Finally it
 * fills in sample document variables and initialises the pane with the forms and the
 * configuration's initial extent.
 */
package calnovan.map.test;

import calnovan.io.BrokerConnector;
import calnovan.map.GUIUtil;
import calnovan.print.FormDefine;
import calnovan.print.PrintViewPane;
import calnovan.print.PrintXMLHandler;
import calnovan.utils.IOUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class PrintTest {

	public static void main(String[] args) throws Exception {
		UIManager.put("swing.boldMetal", Boolean.FALSE);

		JFrame f = new JFrame("Swing Paint Demo");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setLayout(new BorderLayout());

		URL iconBase = new URL(
				"http://127.0.0.1:9080/pelbetro-webservice/pelbetro/icons/");
		GUIUtil.setImageBase(iconBase);

		// The pane is shown before any data is loaded; the init call at the end fills it.
		PrintViewPane pf = new PrintViewPane();
		f.add("Center", pf);
		f.pack();
		f.setSize(900, 600);
		f.setVisible(true);

		FileInputStream fn = null;
		MapCfg cfg = null;

		BrokerConnector con = null;
		try {
			con = new BrokerConnector("pelbetro", new URL(
					"http://127.0.0.1:9080/pelbetro-webservice/PELBETRO"), "gmx");
			cfg = MapCfgManager.loadStyle("gmx", con, "admin", "시스템 기본설정");
			System.out.println(cfg.toXML());
			MapCfgManager.loadImages(cfg, "gmx", con);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fn.close();
			} catch (Exception e) {
			}
		}

		// One SAX handler serves all four templates, so its type and document object are read
		// right after each parse.
		PrintXMLHandler parser = new PrintXMLHandler();
		String[] ff = new String[] { "template_a4_ext_land.rxml",
				"template_a4_ext_port.rxml", "template_a4_land.rxml",
				"template_a4_port.rxml" };
		FormDefine[] fd = new FormDefine[4];
		for (int x = 0; x < fd.length; x++) {
			InputStream is = null;
			try {
				is = new URL(
						new StringBuilder(
								"http://127.0.0.1:9080/pelbetro-webservice/pelbetro/forms/")
								.append(ff[x]).toString()).openStream();

				XMLUtil.parseSAX(is, parser);
				// A failed download or parse leaves that slot of fd null, and the array is still
				// passed to init.
				fd[x] = new FormDefine("aaa_" + x, parser.getType(),
						parser.getDocObject());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtil.close(is);
			}
		}

		// Sample values keyed by variable name, set on the pane before init.
		HashMap<String, String> var = new HashMap<String, String>();
		var.put("title", "학교환경위생정화구역");
		var.put("mapName", "지도이름");
		var.put("writer", "홍길동");
		var.put("date", "2010-08-30");
		var.put("scaleValue", "0");
		var.put("note", "본 도면은 참조용으로만 사용하실 수 있습니다.");
		pf.setDocVarValue(var);
		pf.init(fd, cfg, cfg.getInitExtent(), "시군구");
		return;
	}

}
