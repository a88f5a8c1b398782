/*
 * Shows an index map in an applet and keeps the page's JavaScript in step with its extent.
 * RIA.init calls setInitParams, which reads the applet parameters and builds the broker connector.
 * start() then uses that connector to load the map style and images, builds the IndexViewPane,
 * applies any stored extent, sets the loaded flag and calls the page's _gmxIdxMapLoaded. After
 * that, setMapExtent posts extent changes to the event queue, which applies them on its own
 * thread. IdxMapEventListener reports extent changes back to the page as four coordinate strings.
 */
package calnovan.ria;

import calnovan.geom.Envelope;
import calnovan.io.BrokerConnector;
import calnovan.map.GUIUtil;
import calnovan.map.IndexViewPane;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.view.MapEvent;
import calnovan.view.MapEventListener;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

/**
 * GMXIDX
 * 
 * CalnoVan Map RIA Applet
 * 
 */
public class GMXIDX extends RIA {
	
	private static final long serialVersionUID = 7438633936230133120L;
	
	private BrokerConnector mgrConn = null;
	private String dbNode = "";
	private String owner = "_pelbetro";
	private String style = ""; 
	private IndexViewPane indexPane;
	private boolean appletLoaded = false;
	private Envelope env = null;
	
	/**
	 * set applet loaded state
	 * @param v
	 */
	private synchronized void setLoaded(boolean v) {
		appletLoaded = v;
	}
	
	/**
	 * check applet loaded state
	 * @return loaded?
	 */	
	private synchronized boolean isLoaded() {
		return appletLoaded;
	}
	
	/**
	 * set map extent
	 * @param minx
	 * @param miny
	 * @param maxx
	 * @param maxy
	 */
	public synchronized void setMapExtent(double minx, double miny, 
			double maxx, double maxy) {
		// The extent is stored before the loaded check, so an extent given before start() finishes
		// is applied by start() once the pane exists. start() applies it and sets the loaded flag
		// under the same lock, so a call in between can't be lost.
		this.env = new Envelope(minx, miny, maxx, maxy);
		if(!isLoaded()) return;
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				// Reads the env field when the queue runs this, not when it is posted, so if two
				// calls come before the queue runs, both commands apply the newest extent.
				indexPane.getIndexView().setIndexedExtent(env);
			}
		};
		fireCmdEvent(new MapActionEvent(cmd, "IdxExtent", "IdxExtent"));
	}
	
	/* (non-Javadoc)
	 * @see calnovan.ria.RIA#setInitParams()
	 */
	@Override
	protected void setInitParams() {
		setLoaded(false);
		env = null;
		try { 			
			String path[] = this.getParameter("path").split(":");
			String url = parseURL(path[0]);			
			dbNode = path[2];
			if(getParameter("owner") != null) owner = getParameter("owner");
			mgrConn = new BrokerConnector("pelbetro", new URL(url), path[1]);
			// Stays null when the "style" parameter is absent. It is passed to loadMapCfg as the
			// style title.
			style = getParameter("style");
		} catch(Exception e) {
			showError(IOUtil.getStackTrace(e));
		}	
	}

	@Override
	protected int getLoadingBarMaximum() {
		return 1;
	}

	@Override
	public void start() {
		Debug.debug("GMXIDX start..");	
		try { 			
			URL imageBase = new URL (getCodeBase(), "icons/");				
			GUIUtil.setImageBase(imageBase);		
			// loadMapCfg returns null when loading fails. The calls on cfg below then throw into
			// the catch, so the pane is not built and the loaded flag stays false.
			MapCfg cfg = this.loadMapCfg(dbNode, mgrConn, owner, style);				
			loadImages(cfg, this.dbNode, mgrConn);							
			MapCfgManager.ensureConnector(cfg, mgrConn);				
			cfg.setUserName(owner);
			cfg.setMgrConnector(dbNode, mgrConn);
			indexPane = new IndexViewPane();	
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(indexPane, BorderLayout.CENTER);
			GUIUtil.setBackground(this, Color.WHITE);
			setVisible(true);
			indexPane.updateUI();
			validate();
			invalidate();
			indexPane.init(cfg);
			indexPane.getIndexView().fullExtent();
			this.requestFocus();
			indexPane.getIndexView().setMapEventListener(
					new GMXIDX.IdxMapEventListener());
			indexPane.getIndexView().setBackground(new Color(255,255,255,255));
			synchronized(this) {
				if(this.env != null) {
					indexPane.getIndexView().setIndexedExtent(env);
				}
				setLoaded(true);
			}
			// Called only after the loaded flag is set, so a setMapExtent made by the page in
			// response goes through the queue.
			_callJavaScript("_gmxIdxMapLoaded", null);
		} catch(Exception e) {
			showError(IOUtil.getStackTrace(e));
		}	
	}
	
	@Override
	public void destroy() {
		if(indexPane == null) return;
		try { 
			// Each cleanup step has its own try, so a failure while clearing layers still lets the
			// map config be destroyed.
			indexPane.getIndexView().clearLayers();
		} catch(Exception e) { }
		try { 
			indexPane.getMapCfg().destroy();
		} catch(Exception e) { }
	}
	
	class IdxMapEventListener implements MapEventListener	{
		public void performMapEvent(MapEvent evt) {
			String cmd = evt.getEventString();
			// Matched without regard to case. All other map events are ignored.
			if(cmd.equalsIgnoreCase("IndexExtentChanged")) {
				Envelope env = (Envelope)(evt.getEventObject());
				String[] args = {
						String.valueOf(env.minx), 
						String.valueOf(env.miny),
						String.valueOf(env.maxx),
						String.valueOf(env.maxy)};
				// RIA._callJavaScript puts objectid in front, so the page gets id, minx, miny,
				// maxx, maxy.
				_callJavaScript("_gmxIndexExtentChanged", args);
			}
		}
	}

}
