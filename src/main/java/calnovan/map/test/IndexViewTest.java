/*
 * Manual launcher that loads a map configuration and its images from a local broker service, then
 * shows them in an IndexViewPane inside a small window.
 */
package calnovan.map.test;

import calnovan.io.BrokerConnector;
import calnovan.map.GUIUtil;
import calnovan.map.IndexViewPane;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class IndexViewTest extends JPanel {
	private static final long serialVersionUID = 6859361946881503368L;

	public static void main(String[] argv) throws Exception {

		// Turns off bold fonts in the Metal look and feel.
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		InputStream fn = null;
		MapCfg cfg = null;

		Object obj = new Object();
		// Prints the classpath root location so the run setup can be checked.
		URL url = obj.getClass().getResource("/");
		System.out.println(url);

		BrokerConnector con = null;
		// If connecting or loading fails, the stack trace is printed and cfg stays null, and the
		// window is still built with it.
		try {
			con = new BrokerConnector("pelbetro", new URL(
					"http://127.0.0.1:8080/gmx/PELBETRO"), "gmx");
			cfg = MapCfgManager.loadStyle("gmx", con, "admin", "test");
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

		UIManager.put("swing.boldMetal", Boolean.FALSE);
		// Create a top-level Frame to contain the Viewer
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle("MapViewTest");

		URL iconBase = new URL("http://127.0.0.1:8080/gmx/pelbetro/icons/");
		GUIUtil.setImageBase(iconBase);

		IndexViewPane test = new IndexViewPane();
		// Lay out the main components in a BorderLayout
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(test, BorderLayout.CENTER);

		frame.pack();
		frame.setSize(new Dimension(250, 300));
		// make the frame so it can be seen
		frame.setVisible(true);

		// init runs after the frame is visible and sized, and resized() follows it.
		test.init(cfg);
		test.resized();

		return;
	}

}
