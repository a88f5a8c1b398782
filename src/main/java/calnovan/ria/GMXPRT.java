package calnovan.ria;

import calnovan.geom.Envelope;
import calnovan.io.BrokerConnector;
import calnovan.map.GUIUtil;
import calnovan.print.FormDefine;
import calnovan.print.PrintViewPane;
import calnovan.print.PrintXMLHandler;
import calnovan.utils.Base64Util;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.XMLUtil;
import calnovan.utils.Zip;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;

import java.awt.BorderLayout;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * GMXPRT
 * 
 * CalnoVan Map RIA Applet
 * 
 */
public class GMXPRT extends RIA {
	
	private static final long serialVersionUID = -8856516594302561603L;
	
	/**
	 * tempalte inner class
	 */
	class Form {
		String name;
		String file;
		public Form(String name, String f) {
			this.name = name;
			this.file = f;
		}		
	}		
	
	/** printViewPane */
	protected PrintViewPane printPane = null;
	/** Index Layer Name */
	protected String idxLayer = "";
	/** Dynamic Value List */
	protected HashMap<String, String> varValues = new HashMap<String, String>();
	/** Template */
	protected ArrayList<Form> prtForms = new ArrayList<Form>();
	/** print.xml parser */
	protected PrintXMLHandler parser = new PrintXMLHandler();	
	/** Envelope */
	protected Envelope env = null;
	/** printView xml */
	protected String xml = null;
	/** Broker Connector */
	protected BrokerConnector mgrConn = null;
	/** map app db node */
	protected String dbNode = "";
	/** map app db node owner */
	protected String owner = "_pelbetro";	
	
	/**
	 * add dynamic text value for template
	 * @param var
	 * @param value
	 */
	public void addTextValues(String var, String value) {
		// A repeated var key replaces the earlier value.
		varValues.put(var, value);
	}
	
	/**
	 * add print template
	 * @param name
	 * @param file
	 */
	public void addPrintForm(String name, String file) {		
		// Forms are kept in call order, duplicates included, and launchPrint loads them in that
		// order.
		prtForms.add(new Form(name, file));
	}
	
	/**
	 * show print view window
	 * @param xml
	 * @param minx
	 * @param miny
	 * @param maxx
	 * @param maxy
	 */
	public void showPrint(String xml, double minx, double miny, 
			double maxx, double maxy) {
		final Envelope printEnv = new Envelope(minx, miny, maxx, maxy);
		this.env = printEnv;
		try {
			// The argument is unpacked in the reverse order of its packing: URL-decoded, then
			// Base64-decoded, then unzipped, then read as UTF-8 text.
			this.xml = new String(Zip.unzip(
					Base64Util.base64Decode(URLDecoder.decode(xml, "UTF-8"))), 
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// On this error xml keeps its previous value and the print still launches.
			Debug.debug(IOUtil.getStackTrace(e));
		}
		// launchPrint runs later on the queue thread; each command restores its own env and xml
		// there just before launching.
		final String launchXml = this.xml;
		MapActionListener cmd = new MapActionListener() {
			public void actionPerformed(MapActionEvent event) {
				GMXPRT.this.env = printEnv;
				GMXPRT.this.xml = launchXml;
				launchPrint();
			}
		};
		fireCmdEvent(new MapActionEvent(cmd, "LaunchPrint", "LaunchPrint"));
	}
	
	/**
	 * load form
	 * @param f
	 * @return form define
	 */
	private FormDefine loadForm(Form f) {		
		InputStream is = null;
		FormDefine fd = null;
		try {	
			is = new URL(getCodeBase(), 
					"forms/" + f.file).openStream();				
			// One parser is reused for every form; its type and document are read right after each
			// parse, so every FormDefine gets its own form's result.
			XMLUtil.parseSAX(is, parser);				
			fd = new FormDefine(f.name, parser.getType(), parser.getDocObject());
		} catch(Exception e) {
			showError(IOUtil.getStackTrace(e));
		} finally {
			IOUtil.close(is);
		}
		// Null when the form failed to load, and the null stays in the array given to initPrint.
		return fd;
	}
	
	/**
	 * launch print
	 * 
	 * printPane init
	 * 
	 */
	protected void launchPrint() {
		try {			
			// Every launch builds a new pane and adds it to the content pane.
			printPane = new PrintViewPane();			
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(printPane, BorderLayout.CENTER);
			setVisible(true);				
			MapCfg cfg = new MapCfg();
			cfg.loadCfg(xml);			
			loadImages(cfg, dbNode, mgrConn);							
			MapCfgManager.ensureConnector(cfg, mgrConn);				
			cfg.setUserName(owner);
			cfg.setMgrConnector(dbNode, mgrConn);						
			validate();
			if(this.varValues != null) {
				this.printPane.setDocVarValue(varValues);
			}
			FormDefine fd[] = new FormDefine[this.prtForms.size()];
			for(int x=0; x<fd.length; x++) {
				fd[x] = loadForm(prtForms.get(x));
			}
			initPrint(fd, cfg, env);
			validate();
		} catch(Exception e) {
			showError(IOUtil.getStackTrace(e));
		} finally {
			// Cleared whether or not the launch succeeded, so an extent serves one launch only.
			this.env = null;
			this.requestFocus();
		}
	}
	
	/**
	 * Init Print Form
	 * @param f
	 * @param cfg
	 * @param env
	 */
	protected void initPrint(FormDefine[] f, MapCfg cfg, Envelope env) {
		try {
			printPane.init(f, cfg, env, idxLayer);
		} catch(Exception e) {
			showError(IOUtil.getStackTrace(e));
		}		
	}

	@Override
	protected void setInitParams() {
		try { 			
			String path[] = this.getParameter("path").split(":");
			String url = parseURL(path[0]);			
			dbNode = path[2];
			if(this.getParameter("owner") != null) this.owner = this.getParameter("owner");
			// Passed on to printPane.init as the index layer name.
			idxLayer = this.getParameter("idxLayer");
			mgrConn = new BrokerConnector("pelbetro", new URL(url), path[1]);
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
		Debug.debug("GMXPRT start..");	
		try { 
			// Only sets the icon base; the print view is built later by showPrint.
			URL imageBase = new URL (getCodeBase(), "icons/");				
			GUIUtil.setImageBase(imageBase);		
		} catch(Exception e) {
			showError(IOUtil.getStackTrace(e));
		}
	}	
	
	@Override
	public void destroy() {
		// Stops the event queue before the print view is cleaned up.
		super.destroy();
		Debug.debug("GMXPRT destory..");	
		if(this.printPane != null) {
			try { 
				printPane.getPrintView().clearLayers();
			} catch(Exception e) { }
			try { 
				printPane.getPrintView().getMapCfg().destroy();
			} catch(Exception e) { }
		}
	}

}
