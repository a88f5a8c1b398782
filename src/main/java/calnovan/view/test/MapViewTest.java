/*
 * Swing harness that puts a MapView in a layered pane, builds its scale control and layers from a
 * MapCfg, and keeps it sized to the panel. The constructor installs a Panning tool. init calls
 * reset and then adds a resize listener that debounces events. reset can be called again later to
 * load another configuration. main loads a configuration through a BrokerConnector and shows it in
 * a frame.
 */
package calnovan.view.test;

import calnovan.geom.ScaleCtrl;
import calnovan.io.BrokerConnector;
import calnovan.view.LayerInfo;
import calnovan.view.MapView;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;
import calnovan.view.tool.Panning;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

public class MapViewTest extends JPanel {
	private JLayeredPane pnlLayer;
	/**
	 * Package-private so that main can call initExtent on it directly.
	 */
	MapView mapView;
	MapCfg mapCfg;

	public MapViewTest(MapView map) {
		super();
		mapView = map;
		mapView.setMapTool(new Panning());
		setLayout(new BorderLayout());
		pnlLayer = new JLayeredPane();
		pnlLayer.add(mapView, JLayeredPane.DEFAULT_LAYER);
		add(pnlLayer, BorderLayout.CENTER);
	}

	public void init(MapCfg cfg) {
		// Uses 72 dpi when no resolution is given.
		this.init(cfg, 72);
	}

	public void init(MapCfg cfg, double dpi) {
		reset(cfg, dpi);
		// Each call to init adds another listener, so call init once and use reset for later
		// configuration changes.
		this.addComponentListener(new ComponentAdapter() {
			// Pending debounce timer for this listener; null means no resize is waiting.
			Timer resizeTimer = null;

			public void componentResized(ComponentEvent ev) {
				// wait until resizing has settled before resizing the map
				if (resizeTimer == null) {
					// Any resize event within 100 ms restarts the timer, so resized runs once, 100
					// ms after the last event. The callback then nulls the timer so the next event
					// creates a new one.
					resizeTimer = new Timer(100, new ActionListener() {
						public void actionPerformed(ActionEvent ea) {
							resized();
							resizeTimer.stop();
							resizeTimer = null;
						}
					});
					resizeTimer.start();
					resizeTimer.setRepeats(false);
				}
				else {
					resizeTimer.restart();
				}
			}
		});
	}

	public void reset(MapCfg cfg) {
		this.reset(cfg, 72);
	}

	public void reset(MapCfg cfg, double dpi) {
		mapCfg = cfg;
		if (mapView != null) mapView.clearLayers();
		mapView.setLabelCollisionMode(cfg.getLabelCollisionLevel());
		// The view takes the pane's current size before the ScaleCtrl is built, because ScaleCtrl
		// is given the view's width and height; a pane that is not yet laid out gives 0.
		mapView.setBounds(0, 0, pnlLayer.getWidth(), pnlLayer.getHeight());
		System.out.println("mapView.size " + mapView.getBounds());
		ScaleCtrl ctrl = new ScaleCtrl(mapView.getWidth(), mapView.getHeight(), cfg.getInitExtent(),
				cfg.getFullExtent(), cfg.getMinScale(), cfg.getMaxScale(), dpi);
		// Layer state is cleared first, then the new scale control and executor are set before any
		// layer is added.
		mapView.setLabelCollisionMode(cfg.getLabelCollisionLevel());
		mapView.init(ctrl);
		mapView.setAutoRefresh(cfg.isDrawWithAutoRefresh());
		mapView.setThreadPoolExecutor(cfg.getThreadPool());

		// Only layers flagged visible are added; sortLayer then orders the added set.
		for (LayerInfo info : cfg.getLayerInfos()) {
			if (info.isLayerVisible()) mapView.addLayer(info);
		}

		mapView.sortLayer();
	}

	public void resized() {
		// A zero or negative size, as can happen while the frame is hidden, leaves the map as it
		// is.
		if (pnlLayer.getWidth() <= 0 || pnlLayer.getHeight() <= 0) return;
		mapView.setBounds(0, 0, pnlLayer.getWidth(), pnlLayer.getHeight());
		mapView.resizeScreen(pnlLayer.getWidth(), pnlLayer.getHeight());
	}

	public static void main(String[] args) {
		UIManager.put("swing.boldMetal", Boolean.FALSE);

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle("MapViewTest");

		MapCfg cfg = null;
		Object obj = new Object();
		URL url = obj.getClass().getResource("/");
		System.out.println(url);

		BrokerConnector con = null;
		try {
			con =
					new BrokerConnector("pelbetro", new URL("http://127.0.0.1:8080/gmx/PELBETRO"),
							"gmx");
			cfg = MapCfgManager.loadStyle("gmx", con, "admin", "test");

			System.out.println(cfg.toXML());

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// init runs only after the frame is sized and shown, because reset reads the pane's size
		// at that moment.
		MapViewTest test = new MapViewTest(new MapView());
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(test, BorderLayout.CENTER);
		((JPanel) frame.getContentPane()).updateUI();
		frame.pack();

		frame.setSize(new Dimension(1200, 800));
		frame.setVisible(true);
		test.init(cfg);
		test.mapView.initExtent();

		double d = 298.257223563;
		// The ROOT locale forces '.' as the decimal separator, so parseDouble accepts the
		// six-decimal text in any default locale.
		System.out.println(Double.parseDouble(String.format(java.util.Locale.ROOT, "%.6f", d)));
	}
}
