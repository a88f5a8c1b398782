package calnovan.ria;

import calnovan.io.Connector;
import calnovan.map.ui.LoadingBar;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;

import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

/**
 * RIA - Rich Internet Applicaton
 * 
 */
public abstract class RIA extends JApplet {
	
	private static final long serialVersionUID = -7728751777148375533L;
	
	/** JavaScript Window */
	private JSObject jsWinObject;
	/** Event Queue */
	protected MapActionEventQueue eventQueue = null; 
	/** GMX APPLET object id */
	protected String objectid = "";
	
	/**
	 * fire Map Cmd Event
	 * @param evt
	 */
	protected void fireCmdEvent(MapActionEvent evt) {
		// The event runs later on the queue thread, not on the caller's; eventQueue exists only
		// after init().
		eventQueue.postEvent(evt);
	}
	
	/**
	 * Java Call JavaScript
	 * @param funcName
	 * @param args
	 */
	protected void _callJavaScript(String funcName, String args[]) {
		try {
			// The first JavaScript argument is always objectid, so the page can tell which applet
			// called. Example: objectid "idx" and args {"1","2"} give {"idx","1","2"}.
			String var[] = new String[1];			
			if(args != null) {
				var = new String[args.length + 1];
				var[0] = objectid;
				for(int x=0; x<args.length; x++) {
					var[x+1] = args[x];
				}
			} else {
				var = new String[1];
				var[0] = objectid;
			}
			// Looked up again here if init() could not get the window.
			if(jsWinObject == null) {
				jsWinObject = JSObject.getWindow(this);
			}
			// Any failure, such as an absent JavaScript function, is silently ignored.
			jsWinObject.call(funcName, var);
		} catch(Exception e) { }
	}
	
	/** 
	 * create loading bar
	 * @return bar
	 */
	protected LoadingBar createLoadingBar() {
		return new LoadingBar();
	}
	
	/**
	 * parse url param
	 * @param param
	 * @return url
	 */
	protected String parseURL(String param) {
		String url = "http://" + getCodeBase().getHost();
		if(getCodeBase().getPort() > 0) {
			url += (":" + getCodeBase().getPort());
		}
		url += param;
		return url;
	}
	
	/**
	 * load images
	 * @param cfg
	 * @param mgrNode
	 * @param conn
	 */
	@SuppressWarnings("deprecation")
	protected void loadImages(MapCfg cfg, String mgrNode, Connector conn) {
		try { 
			MapCfgManager.loadImages(cfg, mgrNode, conn);
		} catch(Exception e) {
			this.showError(IOUtil.getStackTrace(e));
		}			
	}			
	
	/**
	 * load mapstyle
	 * @param mgrNode
	 * @param mgrConn
	 * @param owner
	 * @param title
	 * @return cfg
	 */
	@SuppressWarnings("deprecation")
	protected MapCfg loadMapCfg(String mgrNode, Connector mgrConn, 
			String owner, String title) {
		// Returns null when loading fails; the error is only logged.
		MapCfg cfg = null;
		try {
			cfg = MapCfgManager.loadStyle(mgrNode, mgrConn, owner, title);					
		} catch(Exception e) {
			showError(IOUtil.getStackTrace(e));
		}	
		return cfg;
	}
			
	/**
	 * show error message
	 * @param errorMsg
	 */
	public void showError(String errorMsg) {
		Debug.debug(errorMsg);
	}
	
	/**
	 * Set L&F (Look & Feel)
	 * Executing in single thread
	 * 
	 * Swing Look & Feel
	 *  - Metal  : javax.swing.plaf.metal.MetalLookAndFeel
	 *  - Nimbus : javax.swing.plaf.nimbus.NimbusLookAndFeel
	 *  - Windows: com.sun.java.swing.plaf.windows.WindowsLookAndFeel
	 * @param name
	 */
	public void setLookAndFeel(String name) {
		setLookAndFeel0(name);
	}
	
	/**
	 * Set L&F (Look & Feel)
	 * Execute in single thread
	 * 
	 * Swing Look & Feel
	 *  - Metal  : javax.swing.plaf.metal.MetalLookAndFeel
	 *  - Nimbus : javax.swing.plaf.nimbus.NimbusLookAndFeel
	 *  - Windows: com.sun.java.swing.plaf.windows.WindowsLookAndFeel
	 * @param name
	 */
	private synchronized void setLookAndFeel0(String name) {
		try {					
			String lnf = UIManager.getLookAndFeel().getName();
			// Matching is case-insensitive; a name other than the three below leaves the look and
			// feel unchanged.
			if(lnf.equalsIgnoreCase(name)) return;			
			if(name.equalsIgnoreCase("Metal")) {
				UIManager.setLookAndFeel(
						"javax.swing.plaf.metal.MetalLookAndFeel");	
				SwingUtilities.updateComponentTreeUI(this);				
			} else if(name.equalsIgnoreCase("Nimbus")) {
				UIManager.setLookAndFeel(
						"javax.swing.plaf.nimbus.NimbusLookAndFeel");	
				SwingUtilities.updateComponentTreeUI(this);						
			} else if(name.equalsIgnoreCase("Windows")) {
				UIManager.setLookAndFeel(
						"com.sun.java.swing.plaf.windows.WindowsLookAndFeel");	
				SwingUtilities.updateComponentTreeUI(this);						
			}
		} catch(Exception ex){		
			Debug.debug(IOUtil.getStackTrace(ex));
		}		
	}		

	/* (non-Javadoc)
	 * @see javax.swing.JApplet#init()
	 */
	@Override
	public void init() {
		// The queue is created first so that subclasses can fire events from setInitParams.
		eventQueue = new MapActionEventQueue();
		UIManager.put( "swing.boldMetal", Boolean.FALSE );
		this.setLookAndFeel("Nimbus");
		setBackground(Color.WHITE);
		Debug.setDebug(XMLUtil.getBoolean(getParameter("debug")));
		String ids = getParameter("gmxid");
		// objectid stays "" when "gmxid" is missing.
		if(ids != null) objectid = ids.trim();
		try {
			jsWinObject = JSObject.getWindow(this);
		} catch(Exception e) {
			showError(IOUtil.getStackTrace(e));
		}	
		// Runs after the debug flag, objectid and JavaScript window are set, so subclass setup can
		// rely on them.
		setInitParams();
		Debug.debug("GMXMAP init.... : " + this.getWidth() + " / " + this.getHeight());		
    }
	
	/**
	 * Set Parameters
	 */
	protected abstract void setInitParams();
	
	/**
	 * get Loading Bar Max value
	 * @return int 
	 */
	protected abstract int getLoadingBarMaximum();	

	
	@Override
	public void destroy() {
		try {
			// Exceptions are ignored, for example when init() never ran and eventQueue is null.
			eventQueue.destroy();
		} catch(Exception e) { }
	}

}
