/*
 * Combines a map view and a collapsible control pane in one Swing panel, split left and right by a
 * JSplitPane. The control pane holds an index map above a card-switched set of tool lists:
 * legends, layers, styles, bookmarks and user drawings. init() loads styles and bookmarks through
 * the connector, builds a MapCfg from the applied style and sets up the map view, then builds the
 * control pane later on the event dispatch thread. The mapCfg field is shared by the map view,
 * index view, legend tree and layer list, and the four style methods replace it and reset all of
 * them together. Inner adaptor classes turn events from the map view and the lists into view
 * updates, and pass selected commands on to one ActionListener.
 */
package calnovan.map;

import calnovan.geom.Envelope;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.map.draw.GrShapeXMLHandler;
import calnovan.map.ui.FavoriteListPane;
import calnovan.map.ui.FavoriteManager;
import calnovan.map.ui.FavoriteNode;
import calnovan.map.ui.LayerList;
import calnovan.map.ui.LegendTree;
import calnovan.map.ui.LegendViewTree;
import calnovan.map.ui.StyleListManager;
import calnovan.map.ui.StyleListPane;
import calnovan.map.ui.StyleNode;
import calnovan.map.ui.UserDrawListPane;
import calnovan.map.ui.UserDrawManager;
import calnovan.map.ui.UserDrawNode;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.AddOnShape;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapEventListener;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class IntegratedMapPane extends JPanel {

	private static final long serialVersionUID = 8668866893366618444L;
	
	/**
	 * Created in init() before the deferred step, so it exists as soon as init() returns, unlike
	 * the control-pane fields below.
	 */
	private MapViewPane mapViewPane         = null;
	/**
	 * Stays null until initMapCtrlPane() runs on the event dispatch thread, so the style methods
	 * and destroy() need the control pane to have been built.
	 */
	private IndexViewPane idxViewPane       = null;
	private LegendViewTree scaledLegendTree = null;
	private LegendTree legendTree           = null;
	private LayerList layerList             = null;
	private FavoriteListPane bookmarkPane   = null;
	private StyleListPane styleListPane     = null;
	private UserDrawListPane drawToolPane   = null;
	/**
	 * Loaded once by loadStyles() in init(); StyleNode.getApplied picks the starting style from
	 * this array, and the style list pane is filled from it.
	 */
	private StyleNode[] mapStyles           = null;
	/**
	 * Loaded once in init(); used to find the home extent and to fill the bookmark pane.
	 */
	private FavoriteNode[] favorites        = null;
	/**
	 * The style whose XML is kept in step with the map cfg; renderFinished() and
	 * notifyStyleChanged() write the current cfg XML into it, so they need it to be non-null.
	 */
	private StyleNode selectedStyle;
	/**
	 * The current configuration; each style method destroys the old one before assigning the new
	 * one, so only one cfg is alive at a time.
	 */
	private MapCfg mapCfg       = null;
	/**
	 * These three values are set in init() and passed unchanged to every manager call, so they
	 * must be set before any style, bookmark or drawing is loaded.
	 */
	private String mgrNode      = null;
	private Connector mgrConn   = null;
	private String mgrOwner     = null;
	/**
	 * A single listener; setActionListener replaces any earlier one, and a null listener makes
	 * fireActionEvent drop events silently.
	 */
	private ActionListener actionListener = null;
	/**
	 * Only when true and the connector is a BrokerConnector is ensureConnector applied to each new
	 * cfg.
	 */
	private boolean isApplet = false;
	/**
	 * Width in pixels of the control pane. It is used both as the pane's preferred width and as
	 * the divider's offset from the right edge in the East layout.
	 */
	private static int MAP_CTRL_SIZE = 250;
	private JSplitPane splitPane = null;
	/**
	 * Divider position from the left. For "West" it is 250. For other layouts init() sets it to
	 * getWidth() minus 250, which is -250 when the panel has not been laid out yet (width 0);
	 * setMapCtrlPaneVisible0 sets it back to 250.
	 */
	private int  dividerLocation = MAP_CTRL_SIZE;
	/**
	 * Distance from the right edge to the divider; the divider listener keeps it updated and the
	 * resize listener uses it to keep the pane's width in the East layout.
	 */
	private int  dividerLocationFromEast = 0;
	/**
	 * Compared with "West" and "East". init() places the control pane on the right for any value
	 * other than "West", but the divider is measured from the right edge only for "East".
	 */
	private String layout = null;
	/**
	 * Both flags are read once, in the deferred step of init().
	 */
	private boolean ctrlVisible;
	private boolean idxVisible;
	/**
	 * Names are compared ignoring case in createMapCtrlComponents. Their order sets the button
	 * order, and names that match nothing are ignored. init() replaces this array only when its
	 * tabs argument is non-null.
	 */
	protected String[] toolTabs = {"view","legend","layer","style","bookmark","drawing","index","config"};

	/**
	 * Constructor
	 */
	public IntegratedMapPane(boolean applet) { isApplet = applet; }
	
	/**
	 * Add action listener for master-detail
	 * @param l
	 */
	public void setActionListener(ActionListener l) {
		actionListener = l;
	}
	
	/**
	 * Fire action event for master-detail
	 * @param e
	 */
	protected void fireActionEvent(ActionEvent e) {
		// With no listener set, events, including "Error" reports, are discarded.
		if (actionListener != null) {
			actionListener.actionPerformed(e);
		} 
	}

	/**
	 * Clears the layers and destroys the map configurations.
	 */
	public void destroy() {
		
		// Each cleanup step has its own try block, so one failure does not skip the rest. A
		// NullPointerException from idxViewPane before the control pane exists is swallowed in the
		// same way.
		try {
			mapViewPane.getMapView().clearLayers();
		} catch(Exception e) {}
		
		try {
			idxViewPane.getIndexView().clearLayers();
		} catch(Exception e) {}
		
		try {
			mapViewPane.getMapCfg().destroy();
		} catch(Exception e) {}
		
		try {
			idxViewPane.getMapCfg().destroy();
		} catch(Exception e) {}
	}

	/**
	 * Returns a title of current map style(cfg).
	 * @return
	 */
	public String getStyleTitle() { 
		// The placeholder title covers calls made before init() has chosen a style.
		if (selectedStyle != null) {
			return selectedStyle.getTitle(); 
		}
		return "_undefined";
	}
	
	/**
	 * Returns a MapViewPane
	 * @return
	 */
	public MapViewPane getMapViewPane() { return mapViewPane; }
	
	/**
	 * Returns a IndexViewPane
	 * @return
	 */
	public IndexViewPane getIndexViewPane() { return idxViewPane; }
	
	/**
	 * Set map control pane state
	 * @param tabName
	 */
	public void showTabPane(String tabName) {
		
		// Opens the control pane when it is hidden. The tab names are compared ignoring case. A
		// name that matches no branch only opens the pane. A listed tab whose button was not
		// created (it is missing from toolTabs) has no button to select; its pane is still shown.
		if (!panSubView.isVisible()) {
			// In the East layout the divider is placed MAP_CTRL_SIZE pixels from the right edge; a
			// panel 1000 wide gives 750. Other layouts use the stored dividerLocation.
			splitPane.setDividerLocation(layout.equals("East") ? getWidth() - MAP_CTRL_SIZE : dividerLocation);
			panSubView.setVisible(true);
			// A divider size of 5 makes the divider visible and draggable; hiding the pane sets it
			// back to 0.
			splitPane.setDividerSize(5);
		}
		
		if (tabName.equalsIgnoreCase("TAB_LEGEND")) {
			if (btnAllLegend != null) { btnAllLegend.setSelected(true); }
			showLegendPane();
		} else if (tabName.equalsIgnoreCase("TAB_ACTIVE")) {
			if (btnViewLegend != null) { btnViewLegend.setSelected(true); }
			showScaledLegendPane();
		} else if (tabName.equalsIgnoreCase("TAB_LAYER")) {
			if (btnLayer != null) { btnLayer.setSelected(true); }
			showLayerListPane();
		} else if (tabName.equalsIgnoreCase("TAB_STYLE")) {
			if (btnStyle != null) { btnStyle.setSelected(true); }
			showStyleListPane();
		} else if (tabName.equalsIgnoreCase("TAB_BOOKMARK")) {
			if (btnFavorite != null) { btnFavorite.setSelected(true); }
			showFavoriteListPane();
		} else if (tabName.equalsIgnoreCase("TAB_DRAW")) {
			if (btnDraw != null) { btnDraw.setSelected(true); }
			showDrawListPane();
		}
	}

	/**
	 * DrawTool visible
	 */
	public void setDrawToolVisible(final boolean v) {
		// Runs later on the event dispatch thread, so it can be called from any thread, but the
		// change has not happened yet when this method returns.
		SwingUtilities.invokeLater( new Runnable() { 
			public void run() { 
				setDrawToolVisible0(v); 
			} 
		}); 
	}
	
	private void setDrawToolVisible0(boolean v) {
		if (v) {
			if (!panSubView.isVisible()) {
				splitPane.setDividerLocation(layout.equals("East") ? getWidth() - MAP_CTRL_SIZE : dividerLocation);
				panSubView.setVisible(true);
				splitPane.setDividerSize(5);
			}
			showDrawListPane();
			if (btnDraw != null) { btnDraw.setSelected(true); }
			// Strict paint is on while the draw tool is shown and is switched off only when the
			// control pane is hidden as well.
			mapViewPane.getMapView().setStrictPaint(true);
			mapViewPane.setDrawToolVisible(true);
			resetDrawToolBar();
		} else {
			// Acts only when the draw toolbar is showing; strict paint stays on if the control
			// pane is still open.
			if (isDrawToolVisible()) {
				mapViewPane.setDrawToolVisible(false);
				if (!isMapCtrlPaneVisible()) {
					mapViewPane.getMapView().setStrictPaint(false);
				}
			}
		}
	} 
	
	/**
	 * DrawTool visible test
	 * @return
	 */
	public boolean isDrawToolVisible() {
		// Reads the draw toolbar's visibility, so mapViewPane must already exist, which holds once
		// init() has returned.
		return mapViewPane.getDrawToolBar().isVisible();
	}
	

	/**
	 * Set controlleapanel visible
	 */
	public void setMapCtrlPaneVisible(final boolean v) { 
		SwingUtilities.invokeLater( new Runnable() { 
			public void run() { setMapCtrlPaneVisible0(v); } 
		}); 
	}
	
	private void setMapCtrlPaneVisible0(boolean v) {

		if (v) {
			
			// Any stored position, such as the value init() computed for the East layout, is
			// replaced by 250 before the pane is opened.
			if (dividerLocation != MAP_CTRL_SIZE) {
				dividerLocation = MAP_CTRL_SIZE;
			}
			if (!panSubView.isVisible()) {
				if (layout.equals("East")) {
					// For the East layout the divider is measured from the right edge; a width of
					// 1000 puts it at 750.
					splitPane.setDividerLocation(getWidth() -dividerLocation);
				} else {
					splitPane.setDividerLocation(dividerLocation);
				}
				panSubView.setVisible(true);
				splitPane.setDividerSize(5);
			}
			
			mapViewPane.getMapView().setStrictPaint(true);
			
		} else {
			
			// Hiding collapses the divider to 0, hides the pane, and hides the draw tool as well,
			// so strict paint can be switched off without any further check.
			splitPane.setDividerSize(0);
			panSubView.setVisible(false);
			
			mapViewPane.setDrawToolVisible(false);
			mapViewPane.getMapView().setStrictPaint(false);
			
			updateUI();
		}
	} 
	
	/**
	 * Returns ControllPane visible true/false
	 * @return;
	 */
	public boolean isMapCtrlPaneVisible() {
		// Requires panSubView, which exists only after the deferred part of init() has run.
		return panSubView.isVisible();
	} 
	
	
	/**
	 * Set indexMap view visible
	 */
	public void setIndexMapVisible(final boolean v) {
		SwingUtilities.invokeLater( new Runnable() { 
			public void run() { 
				setIndexMapVisible0(v);
			} 
		}); 
	}
	
	private void setIndexMapVisible0(boolean v) {
		if (v) {
			
			// The index panel sits inside the control pane, so the control pane is opened first
			// when it is hidden.
			if (!panSubView.isVisible()) {
				splitPane.setDividerLocation(layout.equals("East") ? getWidth() - MAP_CTRL_SIZE : dividerLocation);
				panSubView.setVisible(true);
				splitPane.setDividerSize(5);
			}
			
			// initMapCtrlPane hid both the holder panel and the index pane, so both are made
			// visible here.
			panIndexView.setVisible(true);
			idxViewPane.setVisible(true);
			
			// validate() lays out the panel now, so the index view has its real pixel size when
			// the next lines read its width and height.
			validate();
			
			IndexView idxView = idxViewPane.getIndexView();
			// The scale control gets the view's actual size before resetExtent, so the full extent
			// fits the visible area instead of the 200 by 200 set at build time.
			idxView.getScaleCtrl().setScreenSize(idxView.getWidth(), idxView.getHeight());
			idxView.resetExtent();
			
			// The index map marks the area the main view currently shows.
			Envelope env = mapViewPane.getMapView().getScaleCtrl().getWorldExtent().clone();
			idxView.setIndexedExtent(env);
		
		} else {
			
			// Only the holder panel is hidden and idxViewPane itself stays visible, so the render
			// handler keeps updating its indexed extent.
			panIndexView.setVisible(false);
		} 
	}
	
	/**
	 * Returns IndexMapView visible true/false
	 * @return;
	 */
	public boolean isIndexMapVisible() {
		return panIndexView.isVisible();
	} 
	
	/**
	 * Remove all addon shapes
	 */
	public void clearAddOnScreen() {
		// Removes the info frames, then the add-on shapes, then redraws the add-on layer. The draw
		// list's button state is cleared only when that pane has been built.
		getMapViewPane().removeInfoFrames();
		getMapViewPane().getMapView().clearAddOnShape();
		getMapViewPane().getMapView().redrawAddOnScreen();
		if (drawToolPane != null) { 
			drawToolPane.clearButtonState(); 
		}
	}

	/**
	 * Reset DrawToolBar
	 */
	public void resetDrawToolBar() { 
		mapViewPane.getDrawToolBar().resetPallette();
		mapViewPane.getDrawToolBar().clearButtonSelection();
	}

	/**
	 * Clear Map Screen 
	 */
	public void setClearMapScreen() {
		// Differs from doClearMapScreen only in calling setClearViewPane instead of
		// doClearViewPane; both then reset the draw list buttons and the palette.
		getMapViewPane().setClearViewPane();
		if (drawToolPane != null) { 
			drawToolPane.clearButtonState(); 
			mapViewPane.getDrawToolBar().resetPallette();
		}
	}

	/**
	 * Clear Map Screen 
	 */
	public void doClearMapScreen() {
		getMapViewPane().doClearViewPane();
		if (drawToolPane != null) { 
			drawToolPane.clearButtonState(); 
			mapViewPane.getDrawToolBar().resetPallette();
		}
	}
	
	
	/**
	 * Create MapView
	 * @return
	 */
	protected MapView createMapView() {
		// Called once by init(); a subclass can override it to supply its own MapView.
		return new MapView();
	}
	
	/**
	 * Init
	 * @param nodeName
	 * @param con
	 * @param owner
	 * @param layoutName
	 * @param ctrlView 
	 * @param idxView 
	 * @throws Exception
	 */
	public void init(String nodeName, 
			  				Connector con, 
			  				String owner, 
			  				String layoutName, 
			  				boolean ctrlView,
			  				boolean idxView, 
			  				String[] tabs) throws Exception{
		
		// These values must be stored first, because loadStyles and loadFavorites read them from
		// the fields.
		mgrNode  = nodeName;
		mgrConn  = con;
		mgrOwner = owner;
		layout   = layoutName;
		ctrlVisible = ctrlView;
		idxVisible  = idxView;
		
		if (tabs != null) {
			toolTabs = tabs;
		}
		
		//load resources
		loadStyles();
		// Bookmarks are loaded here, while the drawing list is loaded later in initUserDrawList.
		loadFavorites();
		
		//initialize
		selectedStyle = StyleNode.getApplied(mapStyles);
		// If no style is marked applied and getApplied returns null, createMapCfg fails on
		// style.getTitle() and init() throws.
		mapCfg = createMapCfg(selectedStyle);
		
		//set conn
		if (mgrConn instanceof BrokerConnector && isApplet) {
			// Repeated in each style method, so every cfg built in applet mode uses the broker
			// connector.
			MapCfgManager.ensureConnector(mapCfg, (BrokerConnector)mgrConn);
		}
		
		// Both sides start as placeholder panels. One is replaced by the map panel below, and the
		// other stays hidden until initMapCtrlPane puts panSubView in its place.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), new JPanel());
		panMapView = new JPanel();
		setLayout(new BorderLayout());
		panMapView.setLayout(new BorderLayout());
		// With "West" the map is on the right and the control pane will go on the left; any other
		// layout does the reverse.
		if (layout.equals("West")) {
			splitPane.setRightComponent(panMapView);
			splitPane.getLeftComponent().setVisible(false);
			splitPane.setDividerSize(0);
			dividerLocation = MAP_CTRL_SIZE;
		} else {
			splitPane.setLeftComponent(panMapView);
			splitPane.getRightComponent().setVisible(false);
			splitPane.setDividerSize(0);
			// Before the first layout getWidth() is 0, so this gives -250; the East code paths
			// work from getWidth() directly instead.
			dividerLocation =  getWidth() - MAP_CTRL_SIZE;
		}
		add(splitPane, "Center");

		mapViewPane = new MapViewPane(createMapView());
		// The north sign image is read from the jar, and the north sign and scale bar are switched
		// on before the pane is initialised.
		mapViewPane.getMapView().setNorthSignImage(new GUIUtil().loadImageJar("calnovan/ria/news.png"));
		mapViewPane.getMapView().setDrawNorthSign(true);
		mapViewPane.getMapView().setDrawScaleBar(true);
		panMapView.add(mapViewPane, "Center");
		
		// validate() gives panMapView a laid-out size before mapViewPane.init reads it; the debug
		// lines print the sizes before and after.
		validate();
		Debug.debug("IntegratedMapPane1  " + getWidth() + " / " + getHeight());
		Debug.debug("panMapView  " + panMapView.getWidth() + " / " + panMapView.getHeight());
		mapViewPane.init(mapCfg);
		Debug.debug("IntegratedMapPane2  " + getWidth() + " / " + getHeight());

		// If no bookmark is marked home, the map starts at its initial extent; otherwise it moves
		// to a clone of the home bookmark's extent.
		FavoriteNode home = FavoriteNode.getHome(favorites);
		
		if (home == null) {
			mapViewPane.getMapView().initExtent();
			Debug.debug(">>>>>>>>>>>>>>>>>>  IntegratedMapPane initExtent()");
		} else {
			mapViewPane.getMapView().moveExtent(home.getExtent().clone());
			Debug.debug(">>>>>>>>>>>>>>>>>>  IntegratedMapPane moveExtent(home.getExtent().clone())");
		}
		
		// Everything after this runs later on the event dispatch thread, so init() returns before
		// the control pane exists. panSubView, the tab buttons, idxViewPane and the list panes stay
		// null until initMapCtrlPane() finishes, and methods that use them must not be called before
		// then. Failures here are not thrown; they reach the action listener as an "Error" event
		// whose source is the stack trace text.
		SwingUtilities.invokeLater(new Runnable() {
			public void run(){
				try {
					
					initMapCtrlPane();
					
					// The set-up frame, draw tool and map event handlers are attached only after
					// the control pane exists, because their handlers update its lists.
					mapViewPane.setSetUpFrameEnabled(new SetUpEventAdaptor());
					// The draw tool is enabled here but not shown (false); showing it is left to
					// showDrawListPane and setDrawToolVisible.
					mapViewPane.setDrawToolEnabled(new DrawToolEventListener(), false);
					mapViewPane.getMapView().setMapEventListener(new MapViewEventAdaptor());
					
					// The index map takes precedence: it opens the control pane too, so
					// ctrlVisible is not applied as well. Both run on the event dispatch thread.
					if (idxVisible) {
						setIndexMapVisible(true);
					} else if (ctrlVisible) {
						setMapCtrlPaneVisible(true);
					}
					
					// Records the divider's distance from the right edge each time it moves; width
					// 1000 with the divider at 720 stores 280.
					splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
					    public void propertyChange(PropertyChangeEvent arg0) {
					    	dividerLocationFromEast = getWidth()-splitPane.getDividerLocation();
					    	Debug.debug("DividerLocation >> " + dividerLocationFromEast);
					    }
					});
					
					// In the East layout with the pane open, a resize keeps the control pane's
					// width fixed and moves the divider. A stored distance of 200 is raised to
					// 250, so on a width of 1200 the divider goes to 950.
					addComponentListener(new ComponentAdapter() {
						public void componentResized(ComponentEvent e) {
							if (layout.equals("East") && panSubView.isVisible()) {
								Debug.debug("IntegratedMapPaneResized>> " + getSize());
								if (dividerLocationFromEast < MAP_CTRL_SIZE) {
									dividerLocationFromEast = MAP_CTRL_SIZE;
								}
								splitPane.setDividerLocation(getWidth() - dividerLocationFromEast);
							}	
						}
					});

				} catch(Exception ea) {
					ea.printStackTrace();
					// The source of the event is the stack trace text, not the exception.
					ActionEvent action = new ActionEvent(IOUtil.getStackTrace(ea), ActionEvent.ACTION_PERFORMED,"Error");
					fireActionEvent(action);
				}
			}
		});
	}
	
	/**
	 * Initialize 
	 * @throws Exception
	 */
	private void initMapCtrlPane() throws Exception {
		
		// Components must exist before the init calls below, which fill the lists and panels this
		// creates.
		createMapCtrlComponents();
		
		// The control pane starts hidden; it is shown by setMapCtrlPaneVisible,
		// setIndexMapVisible, setDrawToolVisible or showTabPane.
		panSubView.setVisible(false);

		//init favorite, drawTool and style
		initFavoriteList();
		// The drawing list is fetched from the manager at this point, not in init().
		initUserDrawList();
		initStyleList();
		
		//init legend and layer
		legendTree.init(mapCfg);
		// The legend tree and layer list both start from the same mapCfg that the map view was
		// given in init().
		legendTree.setActionListener(new LegendTreeEventAdaptor());
		layerList.init(mapCfg.toLayerInfoArray());
		layerList.setActionListener(new LayerListEventApaptor());
		
		//init indexmap
		idxViewPane = new IndexViewPane();
		// validate() runs before init, so the index pane is laid out before it is set up.
		panIndexMapView.add(idxViewPane, "Center");
		validate();
		idxViewPane.init(mapCfg);
		// A fixed 200 by 200 screen size is used until setIndexMapVisible0 replaces it with the
		// view's real size.
		idxViewPane.getIndexView().getScaleCtrl().setScreenSize(200,200);
		idxViewPane.getIndexView().setMapEventListener(new IndexViewEventAdaptor());
		// Both the index pane and its holder stay hidden until setIndexMapVisible(true).
		idxViewPane.setVisible(false);
		panIndexView.setVisible(false);

		// panSubView takes the side opposite the map, replacing the hidden placeholder panel.
		if (layout.equals("West")) {
			splitPane.setLeftComponent(panSubView);
		} else {
			splitPane.setRightComponent(panSubView);
		}
	}
	
	
	/**
	 * Load favorites
	 * @throws Exception
	 */
	private void loadFavorites() throws Exception {
		FavoriteManager fMgr = new FavoriteManager();
		// Bookmarks for the current node and owner; init() reads the home entry from this array.
		favorites = fMgr.list(mgrNode, mgrConn, mgrOwner);
	}
	
	/**
	 * Load styles
	 * @throws Exception
	 */
	private void loadStyles() throws Exception {
		StyleListManager sMgr = new StyleListManager();
		// Styles for the current node and owner; init() picks the applied one from this array.
		mapStyles = sMgr.list(mgrNode, mgrConn, mgrOwner);
	}

	/**
	 * Create a mapcfg using a style instance.
	 * @param style
	 * @return
	 * @throws Exception
	 */
	private MapCfg createMapCfg(StyleNode style) throws Exception {
		String xml = null; 
		StyleListManager sMgr = new StyleListManager();
		// The style's XML is fetched by its title. A failure here or in loadCfg is thrown to the
		// caller, while image failures are only reported.
		xml = sMgr.load(mgrNode, mgrConn, mgrOwner, style.getTitle());
		
		MapCfg cfg = new MapCfg();
		cfg.loadCfg(xml);
		// Image errors do not stop the build, so the cfg is returned even if some images failed to
		// load.
		loadImages(cfg);
		return cfg;
	}
	
	/**
	 * Load the images of a mapcfg; failures are reported as an "Error" event.
	 * @param cfg
	 */
	private void loadImages(MapCfg cfg) {
		// Called only from createMapCfg; the style methods call MapCfgManager.loadImages directly,
		// so there a failure is thrown.
		try {
			MapCfgManager.loadImages(cfg, mgrNode, mgrConn);
		} catch (Exception e) {
			e.printStackTrace();
			ActionEvent action = new ActionEvent(IOUtil.getStackTrace(e), ActionEvent.ACTION_PERFORMED,"Error");
			fireActionEvent(action);
		}
	}
	
	/**
	 * Init favoritelist and an adaptor
	 * @throws Exception 
	 */
	private void initFavoriteList() throws Exception {
		// bookmarkPane is created in createMapCtrlComponents, which initMapCtrlPane calls before
		// this method.
		bookmarkPane.init(favorites, mgrNode, mgrConn, mgrOwner);
		bookmarkPane.setActionListener(new FavoriteEventAdaptor());
	}
	
	/**
	 * Init UserDrawList and an adaptor
	 * @throws Exception 
	 */
	private void initUserDrawList() throws Exception {
		// Drawings are listed at this point from the manager, not passed in from init().
		UserDrawManager dMgr = new UserDrawManager();
		UserDrawNode[] dNodes = dMgr.list(mgrNode, mgrConn, mgrOwner);
		drawToolPane.init(dNodes, mgrNode, mgrConn, mgrOwner);
		drawToolPane.setActionListener(new UserDrawEventAdaptor());
	}
	
	/**
	 * Init StyleList and an adaptor
	 * @throws Exception
	 */
	private void initStyleList() throws Exception {
		styleListPane.init(mapStyles, mgrNode, mgrConn, mgrOwner);
		styleListPane.setActionListener(new StyleListEventAdaptor());
	}
	
	/**
	 * update legend
	 */
	private void updateLegendTree() {
		MapCfg cfg = mapViewPane.getMapCfg();
		// update() runs after renders and style edits, while resetLegendTree's reset() runs after
		// theme changes.
		legendTree.update(cfg);
		legendTree.updateUI();
	}
	
	/**
	 * reset legend
	 */
	private void resetLegendTree() {
		MapCfg cfg = mapViewPane.getMapCfg();
		// Used only for "themeStyleChanged", where the whole legend is rebuilt instead of updated.
		legendTree.reset(cfg);
		legendTree.updateUI();
	}
	
	
	/**
	 * reset the legend of the current view
	 */
	private void resetScaledLegendTree() {
		// The null check allows a render to finish before the control pane has been built.
		if (scaledLegendTree != null) {
			MapCfg cfg = mapViewPane.getMapCfg();
			LayerGroup[] grp = cfg.toLayerGroupArray();
			scaledLegendTree.init(mapViewPane.getMapView(), grp);
		}
	}

	
	/**
	 * reset layer list
	 */
	private void resetLayerList() {
		if (layerList != null) {
			MapCfg cfg = mapViewPane.getMapCfg();
			// Rebuilt from the current cfg's layer infos after any visibility or style change made
			// outside the list.
			layerList.init(cfg.toLayerInfoArray());
		}
	}
	
	/**
	 * Stores the current mapcfg in the selected style and marks it as changed.
	 */
	private void notifyStyleChanged() {
		// Unlike renderFinished, this also calls updateChangedStyle, so the style list records the
		// edit.
		selectedStyle.setStyle(mapViewPane.getMapCfg().toXML());
		styleListPane.setSelectedStyle(selectedStyle);
		styleListPane.updateChangedStyle(selectedStyle);
	}
	
	/**
	 * Rendering finished
	 */
	private void renderFinished() {
		// Runs after every render: it copies the cfg XML into the selected style without marking
		// the style as changed.
		selectedStyle.setStyle(mapViewPane.getMapCfg().toXML());
		styleListPane.setSelectedStyle(selectedStyle);
	}
	
	/**
	 * Add Style
	 * @throws Exception
	 */
	public void addMapStyle(String title, String xml) throws Exception {
		
		//create and set mapcfg object
		MapCfg cfg = new MapCfg();
		// addMapStyle, applyMapStyle, replaceMapStyle and resetMapStyle share these steps: parse,
		// load images, remember the extent, destroy the old cfg, swap, attach the connector, reset
		// the views, restore the extent.
		cfg.loadCfg(xml);
		// Image failures are thrown here, before the old cfg is destroyed, so the current map
		// stays as it was when this step fails.
		MapCfgManager.loadImages(cfg, mgrNode, mgrConn);
		
		// The extent is captured before the views are reset, so the map returns to the same area
		// once it is rebuilt.
		Envelope prev = mapViewPane.getMapView().getScaleCtrl().getWorldExtent().clone();
		if (mapCfg != null) {
			mapCfg.destroy();
		}
		mapCfg = cfg;
		
		//set conn
		if (mgrConn instanceof BrokerConnector && isApplet) {
			MapCfgManager.ensureConnector(mapCfg, (BrokerConnector)mgrConn);
		}
		
		//reset some ui objects with mapcfg
		idxViewPane.reset(mapCfg);
		// The index view, map view, legend tree and layer list all switch to the new cfg;
		// idxViewPane must already exist.
		mapViewPane.reset(mapCfg);
		legendTree.init(mapCfg);
		layerList.init(mapCfg.toLayerInfoArray());
		// Restores the area captured before the reset.
		mapViewPane.getMapView().moveExtent(prev);
		requestFocus();

		//unapply and add stylenode
		selectedStyle.setApplied(false);
		// The new node is copied from the current style, which has just been marked not applied;
		// it is then made editable and applied and given the new title.
		StyleNode newNode = selectedStyle.copy();
		newNode.setEditable(true);
		newNode.setApplied(true);
		newNode.setTitle(title);	
		styleListPane.addStyleNode(newNode);
	
		// From here on the new node is the selected style, and it is saved through the manager and
		// then marked applied.
		selectedStyle = null;
		selectedStyle = newNode;
		styleListPane.setSelectedStyle(selectedStyle);
		StyleListManager mgr = new StyleListManager();
		mgr.insert(mgrNode, mgrConn, mgrOwner, selectedStyle.getTitle(), xml);
		mgr.setApplied(mgrNode, mgrConn, mgrOwner, selectedStyle.getTitle());
	}
	
	/**
	 * Apply a setting to a current style.
	 * @param xml
	 */
	public void applyMapStyle(String xml) throws Exception {
		
		//create and set mapcfg object
		MapCfg cfg = new MapCfg();
		// Changes only the cfg and the selected style's XML in memory; no manager call is made
		// here, unlike replaceMapStyle.
		cfg.loadCfg(xml);
		MapCfgManager.loadImages(cfg, mgrNode, mgrConn);

		Envelope prev = mapViewPane.getMapView().getScaleCtrl().getWorldExtent().clone();
		if (mapCfg != null) {
			mapCfg.destroy();
		}
		mapCfg = cfg;
		
		//set conn
		if (mgrConn instanceof BrokerConnector && isApplet) {
			MapCfgManager.ensureConnector(mapCfg, (BrokerConnector)mgrConn);
		}
		
		//reset some ui objects with mapcfg
		idxViewPane.reset(mapCfg);
		mapViewPane.reset(mapCfg);
		legendTree.init(mapCfg);
		layerList.init(mapCfg.toLayerInfoArray());
		mapViewPane.getMapView().moveExtent(prev);

		//apply stylenode
		selectedStyle.setStyle(xml);
		styleListPane.setSelectedStyle(selectedStyle);
		requestFocus();
	}
	
	/**
	 * Replace and apply a setting to a current style.
	 * COVERED TO THE PREVIOUS STYLE !!!
	 * @param xml
	 */
	public void replaceMapStyle(String xml) throws Exception {
		
		//create and set mapcfg object
		MapCfg cfg = new MapCfg();
		cfg.loadCfg(xml);
		MapCfgManager.loadImages(cfg, mgrNode, mgrConn);
		
		Envelope prev = mapViewPane.getMapView().getScaleCtrl().getWorldExtent().clone();
		if (mapCfg != null) {
			mapCfg.destroy();
		}
		mapCfg = cfg;
		
		//set conn
		if (mgrConn instanceof BrokerConnector && isApplet) {
			MapCfgManager.ensureConnector(mapCfg, (BrokerConnector)mgrConn);
		}
		
		//reset some ui objects with mapcfg
		idxViewPane.reset(mapCfg);
		mapViewPane.reset(mapCfg);
		legendTree.init(mapCfg);
		layerList.init(mapCfg.toLayerInfoArray());
		mapViewPane.getMapView().moveExtent(prev);

		//apply stylenode
		selectedStyle.setStyle(xml);
		styleListPane.setSelectedStyle(selectedStyle);
		requestFocus();
		// Writes the new XML to storage under the current style's title.
		StyleListManager mgr = new StyleListManager();
		mgr.update(mgrNode, mgrConn, mgrOwner, selectedStyle.getTitle(), xml);
	}
	
	/**
	 * Reset and apply a new style 
	 * @param style
	 * @throws Exception
	 */
	public void resetMapStyle(StyleNode style) throws Exception {
		
		// The cfg is built before selectedStyle changes, so a failure here leaves the current
		// style selected and the map unchanged.
		MapCfg cfg = createMapCfg(style);
		
		//set style to selected
		selectedStyle = style;
		// The list highlights the new style before the views are rebuilt.
		styleListPane.setSelectedStyle(selectedStyle);
		
		//create and set mapcfg object
		Envelope prev = mapViewPane.getMapView().getScaleCtrl().getWorldExtent().clone();
		if (mapCfg != null) {
			mapCfg.destroy();
		}
		mapCfg = cfg;
		
		//set Connector
		if (mgrConn instanceof BrokerConnector && isApplet) {
			MapCfgManager.ensureConnector(mapCfg, (BrokerConnector)mgrConn);
		}
		
		//reset indexView, mapView, tree, list and extent.
		idxViewPane.reset(mapCfg);
		mapViewPane.reset(mapCfg);
		legendTree.init(mapCfg);
		layerList.init(mapCfg.toLayerInfoArray());
		mapViewPane.getMapView().moveExtent(prev);
		requestFocus();
	}

	/**
	 * Composite map control panel 
	 */
	static Insets zeroInsets = new Insets(0,0,0,0);
	/**
	 * Groups the tab toggle buttons, so only one is selected at a time.
	 */
	private ButtonGroup buttonGroup1;
    private JToggleButton btnAllLegend;
    private JToggleButton btnDraw;
    private JToggleButton btnFavorite;
    private JToggleButton btnLayer;
    private JToggleButton btnStyle;
    private JToggleButton btnViewLegend;
    private JToolBar btnToolBar;
    private JLabel jLabel1;
    private JButton btnIdxClose;
    private JLabel jLabel2;
    private JButton btnMgrClose;
    private JPanel jPanel2;
    private JToolBar jToolBar1;
    private JToolBar jToolBar2;
    private JPanel panCard;
    private JPanel panIndexMapView;
    private JPanel panIndexView;
    private JPanel panSubView;
    private JPanel panToolView;
    private JPanel panMapView;
    
    /**
     * initMapCtrlPane calls this before anything that uses the control components; it creates them
     * all and adds only the tabs named in toolTabs.
     */
    public void createMapCtrlComponents() {
    	buttonGroup1 = new ButtonGroup();
    	panSubView = new JPanel();
        panIndexView = new JPanel();
        jToolBar1 = new JToolBar();
        jLabel1 = new JLabel();
        btnIdxClose = new JButton();
        panIndexMapView = new JPanel();
        panToolView = new JPanel();
        jToolBar2 = new JToolBar();
        jLabel2 = new JLabel();
        btnMgrClose = new JButton();
        jPanel2 = new JPanel();
        btnToolBar = new JToolBar();
        panCard = new JPanel();

        
        panSubView.setLayout(new BorderLayout());

        // The index area asks for 240 by 260 pixels above the tool area.
        panIndexView.setPreferredSize(new Dimension(240, 260));
        panIndexView.setLayout(new BorderLayout());

        jToolBar1.setBorder(BorderFactory.createEtchedBorder());
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setOpaque(false);
        jToolBar1.setPreferredSize(new Dimension(240, 24));

        jLabel1.setText("  인덱스 맵");
        jToolBar1.add(jLabel1);
        jToolBar1.add(Box.createHorizontalGlue());

        btnIdxClose.setFocusPainted(false);
        btnIdxClose.setContentAreaFilled(false);
        
        ImageIcon clossIcon = null;
        ImageIcon clossIcon2 = null;
        
        GUIUtil gui = new GUIUtil();
        // Both close buttons share these two icons, one normal and one for rollover.
        clossIcon = new ImageIcon(gui.loadImageJar("calnovan/map/close.png"));
        clossIcon2 = new ImageIcon(gui.loadImageJar("calnovan/map/close2.png"));
        btnIdxClose.setIcon(clossIcon);
        btnIdxClose.setRolloverSelectedIcon(clossIcon2);
        btnIdxClose.setRolloverIcon(clossIcon2);
        btnIdxClose.setIconTextGap(0);
        btnIdxClose.setMargin(new Insets(0, 0, 0, 0));
        jToolBar1.add(btnIdxClose);
        jToolBar1.add(new JLabel(""));
        // Closing the index toolbar hides only the index panel and leaves the tool area open.
        btnIdxClose.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                	setIndexMapVisible(false);
                }
            });
        
        panIndexView.add(jToolBar1, BorderLayout.NORTH);

        panIndexMapView.setBorder(BorderFactory.createEtchedBorder());
        panIndexMapView.setLayout(new BorderLayout());

        panIndexView.add(panIndexMapView, BorderLayout.CENTER);
        panSubView.add(panIndexView, BorderLayout.NORTH);

        panToolView.setLayout(new BorderLayout());

        jToolBar2.setBorder(BorderFactory.createEtchedBorder());
        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);
        jToolBar2.setOpaque(false);
        jToolBar2.setPreferredSize(new Dimension(240, 24));

        jLabel2.setText("  관리 도구");
        jToolBar2.add(jLabel2);
        jToolBar2.add(Box.createHorizontalGlue());

        btnMgrClose.setFocusPainted(false);
        btnMgrClose.setContentAreaFilled(false);
        btnMgrClose.setIcon(clossIcon);
        btnMgrClose.setRolloverSelectedIcon(clossIcon2);
        btnMgrClose.setRolloverIcon(clossIcon2);
        btnMgrClose.setIconTextGap(0);
        btnMgrClose.setMargin(new Insets(0, 0, 0, 0));
        jToolBar2.add(btnMgrClose);
        jToolBar2.add(new JLabel(""));
        // This close button hides the whole control pane, and with it the draw tool.
        btnMgrClose.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                     setMapCtrlPaneVisible(false);
                }
            });
            
        panToolView.add(jToolBar2, BorderLayout.NORTH);

        jPanel2.setLayout(new BorderLayout());
        jPanel2.setBackground(Color.WHITE);

        btnToolBar.setBorder(BorderFactory.createEtchedBorder());
        btnToolBar.setFloatable(false);
        btnToolBar.setOpaque(false);
        btnToolBar.setBackground(Color.WHITE);
        btnToolBar.setPreferredSize(new Dimension(240, 31));
        
        panCard.setBackground(new Color(255, 255, 255));
        // Cards are added by name in the loop below; the show*Pane methods switch to them by the
        // same names, so the strings must match.
        panCard.setLayout(new CardLayout());
        panCard.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.add(panCard, BorderLayout.CENTER);

        panToolView.add(jPanel2, BorderLayout.CENTER);

        panIndexView.setVisible(false);
        panSubView.add(panToolView, BorderLayout.CENTER);
        // The control pane's preferred width is MAP_CTRL_SIZE.
        panSubView.setPreferredSize(new Dimension(MAP_CTRL_SIZE, 26));
        
        //map control components
        scaledLegendTree = new LegendViewTree();
        // Every list component is created whatever toolTabs holds; only the listed ones get a
        // button and a card.
        legendTree = new LegendTree();
        layerList = new LayerList();
        styleListPane = new StyleListPane();
      
        //user defined components
        
        bookmarkPane = new FavoriteListPane();
        drawToolPane = new UserDrawListPane();
        
		// "index" and "config" add no card; they only add command buttons after the tab buttons.
		boolean indexVisible = false;
		boolean cfgVisible   = false;
		
        // Buttons are added in toolTabs order. A repeated name builds a second button, and the
        // button field then refers to the later one.
        for(String txt : toolTabs) {
        	
        	if (txt.equalsIgnoreCase("view")) {
        		
        		createViewLegendButton();
        		JScrollPane scroll = new JScrollPane(scaledLegendTree);
        		scroll.setBorder(null);
        		panCard.add(scroll, "ScaledLegendTree");
        		
        	} else if (txt.equalsIgnoreCase("legend")) {
        		
        		createAllLegendButton();
        		JScrollPane scroll = new JScrollPane(legendTree);
        		scroll.setBorder(null);
        		panCard.add(scroll, "LegendTree");
        		
        	} else if (txt.equalsIgnoreCase("layer")) {
        		
        		createLayerButton();
        		JScrollPane scroll = new JScrollPane(layerList);
        		scroll.setBorder(null);
        		panCard.add(scroll, "LayerList");
        		
        	} else if (txt.equalsIgnoreCase("style")) {
        		
        		createStyleButton();
        		
        		panCard.add(styleListPane, "StyleList");
        		
        	} else if (txt.equalsIgnoreCase("bookmark")) {
        		
        		createBookmarkButton();
        		panCard.add(bookmarkPane, "FavoriteList");
        		
        	} else if (txt.equalsIgnoreCase("drawing")) {
        		
        		createDrawingButton();
        		panCard.add(drawToolPane, "UserDrawList");
        		
        	} else if (txt.equalsIgnoreCase("index")) {
        		
        		// Setting the flag here defers the index button until after the separator.
        		indexVisible = true;
        		
        	} else if (txt.equalsIgnoreCase("config")) {
        		
        		// The config button is likewise added after the separator.
        		cfgVisible = true;
        	}
        }
		//add command button
		if (indexVisible || cfgVisible) { btnToolBar.addSeparator(); }
		// Index comes before config, whatever their order in toolTabs.
		if (indexVisible) { createIndexButton(); }
		if (cfgVisible)   { createLayrSetButton(); }
        jPanel2.add(btnToolBar, BorderLayout.NORTH);
        
        // CardLayout shows the first card added, so selecting the first toggle keeps the button
        // and the visible card in step. If toolTabs holds only "index" or "config", component 0 is
        // a separator and nothing is selected.
        if (btnToolBar.getComponentCount() > 0 && btnToolBar.getComponent(0) instanceof JToggleButton) {
        	((JToggleButton)btnToolBar.getComponent(0)).setSelected(true);
        }
    }
    
    /**
     * Create Component
     */
    private void createViewLegendButton() {
    	
    	// Each tab button joins the group, uses the "t-m-N" icon when selected or under the mouse
    	// and "f-m-N" otherwise, is about 26 by 26 with no border or margin, and switches the card
    	// when clicked.
    	btnViewLegend = new JToggleButton();
        buttonGroup1.add(btnViewLegend);
        ImageIcon img1 = GUIUtil.loadIcon("m/t-m-1");
        btnViewLegend.setSelectedIcon(img1);
        btnViewLegend.setRolloverIcon(img1);
        btnViewLegend.setIcon(GUIUtil.loadIcon("m/f-m-1"));
        btnViewLegend.setToolTipText("현재화면범례보기");
        btnViewLegend.setBorderPainted(false);
        btnViewLegend.setContentAreaFilled(false);
        btnViewLegend.setMinimumSize(new Dimension(24, 26));
        btnViewLegend.setMaximumSize(new Dimension(26, 26));
        btnViewLegend.setPreferredSize(new Dimension(26, 26));
        btnViewLegend.setMargin(zeroInsets);
        btnViewLegend.setIconTextGap(0);
        btnViewLegend.addActionListener(new  ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		showScaledLegendPane();
        	}
        });
        btnToolBar.add(btnViewLegend);
    }

    private void createAllLegendButton() {
    	btnAllLegend = new JToggleButton();
        buttonGroup1.add(btnAllLegend);
        ImageIcon img2 =GUIUtil.loadIcon("m/t-m-2");
        btnAllLegend.setSelectedIcon(img2);
        btnAllLegend.setRolloverIcon(img2);
        btnAllLegend.setIcon(GUIUtil.loadIcon("m/f-m-2"));
        btnAllLegend.setToolTipText("전체레이어범례보기");
        btnAllLegend.setBorderPainted(false);
        btnAllLegend.setContentAreaFilled(false);
        btnAllLegend.setMinimumSize(new Dimension(26, 26));
        btnAllLegend.setMaximumSize(new Dimension(26, 26));
        btnAllLegend.setPreferredSize(new Dimension(26, 26));
        btnAllLegend.setMargin(zeroInsets);
        btnAllLegend.setIconTextGap(0);
        btnAllLegend.addActionListener(new  ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		showLegendPane();
            }
        });
        btnToolBar.add(btnAllLegend);
    }

   	private void createLayerButton() {
   		
   		btnLayer = new JToggleButton();
        buttonGroup1.add(btnLayer);
        ImageIcon img3 =GUIUtil.loadIcon("m/t-m-3");
        btnLayer.setSelectedIcon(img3);
        btnLayer.setRolloverIcon(img3);
        btnLayer.setIcon(GUIUtil.loadIcon("m/f-m-3"));
        btnLayer.setToolTipText("레이어목록및설정");
        btnLayer.setBorderPainted(false);
        btnLayer.setContentAreaFilled(false);
        btnLayer.setMinimumSize(new Dimension(26, 26));
        btnLayer.setMaximumSize(new Dimension(26, 26));
        btnLayer.setPreferredSize(new Dimension(26, 26));
        btnLayer.setMargin(zeroInsets);
        btnLayer.setIconTextGap(0);
        btnLayer.addActionListener(new  ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		showLayerListPane();
        	}
        });
        btnToolBar.add(btnLayer);
    }
    
   	private void createStyleButton() {
        btnStyle = new JToggleButton();
        buttonGroup1.add(btnStyle);
        ImageIcon img4 = GUIUtil.loadIcon("m/t-m-4");
        btnStyle.setSelectedIcon(img4);
        btnStyle.setRolloverIcon(img4);
        btnStyle.setIcon(GUIUtil.loadIcon("m/f-m-4"));
        btnStyle.setToolTipText("지도스타일관리");
        btnStyle.setBorderPainted(false);
        btnStyle.setContentAreaFilled(false);
        btnStyle.setMinimumSize(new Dimension(26, 26));
        btnStyle.setMaximumSize(new Dimension(26, 26));
        btnStyle.setPreferredSize(new Dimension(26, 26));
        btnStyle.setMargin(zeroInsets);
        btnStyle.setIconTextGap(0);
        btnStyle.addActionListener(new  ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		showStyleListPane();
        	}
        });
        btnToolBar.add(btnStyle);
    }
    
   	private void createBookmarkButton() {
        btnFavorite = new JToggleButton();
        buttonGroup1.add(btnFavorite);
        ImageIcon img5 = GUIUtil.loadIcon("m/t-m-5");
        btnFavorite.setSelectedIcon(img5);
        btnFavorite.setRolloverIcon(img5);
        btnFavorite.setIcon(GUIUtil.loadIcon("m/f-m-5"));
        btnFavorite.setToolTipText("즐겨찾기관리");
        btnFavorite.setBorderPainted(false);
        btnFavorite.setContentAreaFilled(false);
        btnFavorite.setMinimumSize(new Dimension(26, 26));
        btnFavorite.setMaximumSize(new Dimension(26, 26));
        btnFavorite.setPreferredSize(new Dimension(26, 26));
        btnFavorite.setMargin(zeroInsets);
        btnFavorite.setIconTextGap(0);
        btnFavorite.addActionListener(new  ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		showFavoriteListPane();
        	}
        });
        btnToolBar.add(btnFavorite);
    }
    
   	private void createDrawingButton() {
        btnDraw = new JToggleButton();
        buttonGroup1.add(btnDraw);
        ImageIcon img6 = GUIUtil.loadIcon("m/t-m-6");
        btnDraw.setSelectedIcon(img6);
        btnDraw.setRolloverIcon(img6);
        btnDraw.setIcon(GUIUtil.loadIcon("m/f-m-6"));
        btnDraw.setToolTipText("사용자그리기관리");
        btnDraw.setBorderPainted(false);
        btnDraw.setContentAreaFilled(false);
        btnDraw.setMinimumSize(new Dimension(26, 26));
        btnDraw.setMaximumSize(new Dimension(26, 26));
        btnDraw.setPreferredSize(new Dimension(26, 26));
        btnDraw.setMargin(zeroInsets);
        btnDraw.setIconTextGap(0);
        btnDraw.addActionListener(new  ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		showDrawListPane();
        	}
        });
        btnToolBar.add(btnDraw);
    }
    
    private void createIndexButton() {
    	// A plain JButton outside the group, so clicking it does not change the selected tab.
    	JButton btnIndex = new JButton();
        ImageIcon img7 = GUIUtil.loadIcon("m/t-m-7");
        btnIndex.setSelectedIcon(img7);
        btnIndex.setRolloverIcon(img7);
        btnIndex.setIcon(GUIUtil.loadIcon("m/f-m-7"));
        btnIndex.setToolTipText("인덱스맵");
        btnIndex.setBorderPainted(false);
        btnIndex.setContentAreaFilled(false);
        btnIndex.setMinimumSize(new Dimension(26, 26));
        btnIndex.setMaximumSize(new Dimension(26, 26));
        btnIndex.setPreferredSize(new Dimension(26, 26));
        btnIndex.setMargin(zeroInsets);
        btnIndex.setIconTextGap(0);
        btnIndex.addActionListener(new  ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		// Toggles the index panel according to its current visibility.
        		if (isIndexMapVisible())
					setIndexMapVisible(false);
				else
					setIndexMapVisible(true);
        	}
        });
        btnToolBar.add(btnIndex);
    }
    
    private void createLayrSetButton() {
    	JButton btnCfg = new JButton();
        ImageIcon img8 = GUIUtil.loadIcon("m/t-m-8");
        btnCfg.setSelectedIcon(img8);
        btnCfg.setRolloverIcon(img8);
        btnCfg.setIcon(GUIUtil.loadIcon("m/f-m-8"));
        btnCfg.setToolTipText("레이어등록");
        btnCfg.setBorderPainted(false);
        btnCfg.setContentAreaFilled(false);
        btnCfg.setMinimumSize(new Dimension(26, 26));
        btnCfg.setMaximumSize(new Dimension(26, 26));
        btnCfg.setPreferredSize(new Dimension(26, 26));
        btnCfg.setMargin(zeroInsets);
        btnCfg.setIconTextGap(0);
        btnCfg.addActionListener(new  ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		// Nothing is done locally; the outer listener receives a "LayerConfig" command
        		// whose source is a label string.
        		ActionEvent action = new ActionEvent("레이어설정",ActionEvent.ACTION_PERFORMED,"LayerConfig");
    			fireActionEvent(action);
        	}
        });
        btnToolBar.add(btnCfg);
    }
   
    private void showLegendPane() {
    	((CardLayout) panCard.getLayout()).show(panCard, "LegendTree");
    }
    
    private void showScaledLegendPane() {
     	((CardLayout) panCard.getLayout()).show(panCard, "ScaledLegendTree");
    }
    
    private void showLayerListPane() {
    	((CardLayout) panCard.getLayout()).show(panCard, "LayerList");
    }
    
    /**
     * The current style is pushed to the list first, so it is highlighted when the card appears.
     */
    private void showStyleListPane() {
    	styleListPane.setSelectedStyle(selectedStyle);
    	((CardLayout) panCard.getLayout()).show(panCard, "StyleList");
    }
    
    private void showFavoriteListPane() {
    	((CardLayout) panCard.getLayout()).show(panCard, "FavoriteList");
    }
    
    /**
     * Shows the drawing list together with the draw toolbar.
     */
    private void showDrawListPane() {
    	// Showing this card also shows the draw toolbar and resets it. Switching to another card
    	// does not hide the toolbar again.
    	mapViewPane.setDrawToolVisible(true);
    	resetDrawToolBar();
    	((CardLayout) panCard.getLayout()).show(panCard, "UserDrawList");
    }
    
    /**
     * Master-Detail pattern for Map GUI
     *
     */
    class DrawToolEventListener implements ActionListener {
		/**
		 * The source's type depends on the command: a String title for the title check, and a
		 * String array whose first element is the title for update and insert.
		 */
		public void actionPerformed(ActionEvent e) {
			
			// The request is passed on to the outer listener with its source unchanged.
			if (e.getActionCommand().equals("reguestGrImage")) {
				ActionEvent action = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,"reguestGrImage");
				fireActionEvent(action);
			} else if (e.getActionCommand().equals("checkGrShapeTitle")) {
				// The title is matched ignoring case against the draw list, so "Road" matches
				// "road". The toolbar is told whether it exists, and an empty list reports false.
				String title = (String)e.getSource();
				DefaultListModel<?> model = drawToolPane.getModel();
				for(int i = 0 ; i < model.size() ; i++ ) {
					UserDrawNode node = (UserDrawNode) model.get(i);
					if (node.getTitle().equalsIgnoreCase(title)) {
						getMapViewPane().getDrawToolBar().setIsExist(title, true);
						return;
					}
				}
				getMapViewPane().getDrawToolBar().setIsExist(title, false);
			} else if (e.getActionCommand().equals("updateGrShape")) {
				String[] cmd = (String[])e.getSource();
				UserDrawManager manager = new UserDrawManager();
				// A failed update is reported as an "Error" event carrying a message string;
				// success sends nothing.
				boolean result = manager.update(mgrNode, mgrConn, mgrOwner, cmd[0], cmd[1]);
				if (!result) {
					ActionEvent action = new ActionEvent("그리기 객체 저장중 오류가 발생했습니다.",ActionEvent.ACTION_PERFORMED,"Error");
	    			fireActionEvent(action);
				}
			} else if (e.getActionCommand().equals("insertGrShape")) {
				String[] cmd = (String[])e.getSource();
				UserDrawManager manager = new UserDrawManager();
				// A node titled with the first element is added to the list only when the insert
				// succeeds.
				boolean result = manager.insert(mgrNode, mgrConn, mgrOwner, cmd[0], cmd[1]);
				if (result) {
					drawToolPane.addNode(new UserDrawNode(cmd[0]));
				} else {
					ActionEvent action = new ActionEvent("그리기 객체 저장중 오류가 발생했습니다.",ActionEvent.ACTION_PERFORMED,"Error");
	    			fireActionEvent(action);
				}
			}
		}
    }
    class MapViewEventAdaptor implements MapEventListener {
		/**
		 * Most events are passed on under the same command name. "SelectObject" is renamed
		 * "SelectLayerObject", and names not listed are ignored.
		 */
		public void performMapEvent(MapEvent evt) {
			
			String str = evt.getEventString();
			
			if (str.equals("ExecLayerMenu")) {
				
				ActionEvent action = new ActionEvent(evt.getEventObject(), ActionEvent.ACTION_PERFORMED,"ExecLayerMenu");
				fireActionEvent(action);
				
			} else if (str.equals("RenderMapFinished")) {
				
				// The event object is cast to an Envelope of the rendered area. The info frames,
				// index map, bookmark pane, legends, layer list and style XML are updated before
				// the event is passed on.
				mapViewPane.updateInfoFrames();
				
				// Renders can finish before the control pane exists, so the index view is touched
				// only once it is built and visible.
				if (idxViewPane != null && idxViewPane.isVisible()) {
					idxViewPane.getIndexView().setIndexedExtent((Envelope)evt.getEventObject());
				}
				
				if (bookmarkPane != null) {
					bookmarkPane.setCurrentExtent((Envelope)evt.getEventObject());
				}
				
				resetScaledLegendTree();
				updateLegendTree();
				resetLayerList();
				renderFinished();
				
				ActionEvent action = new ActionEvent(evt.getEventObject(), ActionEvent.ACTION_PERFORMED,"RenderMapFinished");
				fireActionEvent(action);
				
			} else if (str.equals("SearchRectangle")) {
				
				ActionEvent action = new ActionEvent(evt.getEventObject(), ActionEvent.ACTION_PERFORMED,"SearchRectangle");
				fireActionEvent(action);
				
			}  else if (str.equals("SearchPolygon")) {
				
				ActionEvent action = new ActionEvent(evt.getEventObject(), ActionEvent.ACTION_PERFORMED,"SearchPolygon");
				fireActionEvent(action);
				
			} else if (str.equals("SearchCross")) {
				
				ActionEvent action = new ActionEvent(evt.getEventObject(), ActionEvent.ACTION_PERFORMED,"SearchCross");
				fireActionEvent(action);
				
			} else if (str.equals("SearchRadius")) {
				
				ActionEvent action = new ActionEvent(evt.getEventObject(), ActionEvent.ACTION_PERFORMED,"SearchRadius");
				fireActionEvent(action);
				
			} else if (str.equals("SearchBuffer")) {
				
				ActionEvent action = new ActionEvent(evt.getEventObject(), ActionEvent.ACTION_PERFORMED,"SearchBuffer");
				fireActionEvent(action);
				
			} else if (str.equals("SelectObject")) {
				
				ActionEvent action = new ActionEvent(evt.getEventObject(), ActionEvent.ACTION_PERFORMED,"SelectLayerObject");
				fireActionEvent(action);
				
			} else if (str.equals("RoadViewSelected")) {
				
				ActionEvent action = new ActionEvent(evt.getEventObject(), ActionEvent.ACTION_PERFORMED,"RoadViewSelected");
				fireActionEvent(action);
			}
		}
    }
    class IndexViewEventAdaptor implements MapEventListener {
    	
    	/**
    	 * Moving the extent on the index map moves the main view there; the main view's next
    	 * render then sends its extent back to the index map.
    	 */
    	public void performMapEvent(MapEvent evt) {
    		String cmd = evt.getEventString();
    		if (cmd.equalsIgnoreCase("IndexExtentChanged")) {
    			mapViewPane.getMapView().moveExtent((Envelope)evt.getEventObject());
    		}
    	}
    }

    /**
     * Close and cancel commands only hide the set-up frame. Style changes refresh the legend and
     * layer list, mark the style changed, then redraw or reset the extent.
     */
    class SetUpEventAdaptor implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			
			if (e.getActionCommand().equals("setUpFrameClosed")) {
				
				mapViewPane.hideSetUpFrame();
				
			} else if (e.getActionCommand().equals("setUpLayerCanceled")) {
				
				mapViewPane.hideSetUpFrame();
				
			} else if (e.getActionCommand().equals("setUpLabelCanceled")) {
				
				mapViewPane.hideSetUpFrame();
				
			} else if (e.getActionCommand().equals("setUpThemeCanceled")) {
				
				mapViewPane.hideSetUpFrame();
				
			} else if (e.getActionCommand().equals("layerStyleChanged")) {
				
				updateLegendTree();
				resetLayerList();
				notifyStyleChanged();
				mapViewPane.getMapView().redrawScreen();
				
			} else if (e.getActionCommand().equals("layerStyleChanged2")) {
				
				updateLegendTree();
				resetLayerList();
				notifyStyleChanged();
				// This variant resets the extent instead of redrawing the current screen.
				mapViewPane.getMapView().resetExtent();
				
			} else if (e.getActionCommand().equals("labelStyleChanged")) {
				
				updateLegendTree();
				resetLayerList();
				notifyStyleChanged();
				MapCfg cfg = mapViewPane.getMapCfg();
				// The map view reads its label collision setting again from the cfg the set-up
				// frame changed.
				mapViewPane.getMapView().setLabelCollisionMode(cfg.getLabelCollisionLevel());
				mapViewPane.getMapView().redrawScreen();
				
			} else if (e.getActionCommand().equals("themeStyleChanged")) {
				
				// A theme change rebuilds the legend with reset rather than update.
				resetLegendTree();
				resetLayerList();
				notifyStyleChanged();
				mapViewPane.getMapView().redrawScreen();
			}
		}
	}
	
	/**
	 * Showing layers resets the extent while hiding a group or one layer only redraws;
	 * "allLayerInvisible" also resets the extent.
	 */
	class LegendTreeEventAdaptor implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			
			if (e.getActionCommand().equals("allLayerVisible")) {
				
				// Every layer in the map view is changed by index, then the layer list is rebuilt
				// to match.
				int size = mapViewPane.getMapView().getLayerSize();
				for(int x = 0 ; x < size ; x++) {
					mapViewPane.getMapView().getLayer(x).getLayerInfo().setLayerVisible(true);
				}
				resetLayerList();
				notifyStyleChanged();
				mapViewPane.getMapView().resetExtent();
				
			} else if (e.getActionCommand().equals("allLayerInvisible")) {
				
				int size = mapViewPane.getMapView().getLayerSize();
				for(int x = 0 ; x < size ; x++) {
					mapViewPane.getMapView().getLayer(x).getLayerInfo().setLayerVisible(false);
				}
				resetLayerList();
				notifyStyleChanged();
				mapViewPane.getMapView().resetExtent();
				
			} else if (e.getActionCommand().equals("layerGroupChanged")) {
	
				notifyStyleChanged();
				updateLegendTree();
				mapViewPane.getMapView().redrawScreen();
				
			} else if (e.getActionCommand().equals("layerGroupVisible")) {	
				
				// The source is the group name, and every layer in that group is changed.
				MapLayer[] lyrs = mapViewPane.getMapView().getLayersByGroup((String)e.getSource());
				for(MapLayer lyr : lyrs) {  lyr.getLayerInfo().setLayerVisible(true); }
				resetLayerList();
				notifyStyleChanged();
				mapViewPane.getMapView().resetExtent();
				
				
			} else if (e.getActionCommand().equals("layerGroupInvisible")) {
				
				MapLayer[] lyrs = mapViewPane.getMapView().getLayersByGroup((String)e.getSource());
				for(MapLayer lyr : lyrs) {  lyr.getLayerInfo().setLayerVisible(false); }
				resetLayerList();
				notifyStyleChanged();
				mapViewPane.getMapView().redrawScreen();
				
			} else if (e.getActionCommand().equals("layerVisibleChanged")) {
				
				LayerInfo lyrInfo = (LayerInfo) e.getSource();
				// The branch depends on the layer's visibility as read here: visible resets the
				// extent, hidden redraws the screen.
				if (lyrInfo.isLayerVisible()) {
					mapViewPane.getMapView().resetExtent();
				} else {
					mapViewPane.getMapView().redrawScreen();
				}
				resetLayerList();
				notifyStyleChanged();
				
			} else if (e.getActionCommand().equals("themeVisibleChanged")) {
				
				notifyStyleChanged();
				mapViewPane.getMapView().redrawScreen();
			}
		}
	}
	
	/**
	 * Follows the same redraw rules as the legend adaptor, but refreshes the legend tree instead
	 * of the layer list, since the list sent the event.
	 */
	class LayerListEventApaptor implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			
			if (e.getActionCommand().equals("layerSetUpClicked")) {
				
				LayerInfo lyrInfo = (LayerInfo)e.getSource();
				mapViewPane.showSetUpFrame(lyrInfo);
				
			} else if (e.getActionCommand().equals("layerVisibleChanged")) {
				
				LayerInfo lyrInfo = (LayerInfo)e.getSource();
				if (lyrInfo.isLayerVisible()) {
					mapViewPane.getMapView().resetExtent();
				} else {
					mapViewPane.getMapView().redrawScreen();
				}
				updateLegendTree();
				notifyStyleChanged();
				
			} else if (e.getActionCommand().equals("labelVisibleChanged")) {
				
				mapViewPane.getMapView().redrawScreen();
				updateLegendTree();
				notifyStyleChanged();
				
			} else if (e.getActionCommand().equals("symbolVisibleChanged")) {
				
				mapViewPane.getMapView().redrawScreen();
				updateLegendTree();
				notifyStyleChanged();
				
			} else if (e.getActionCommand().equals("layerOrderChanged")) {
				
				// The layers are sorted before the redraw, so the new order is painted.
				mapViewPane.getMapView().sortLayer();
				mapViewPane.getMapView().redrawScreen();
				updateLegendTree();
				notifyStyleChanged();
			}
		}
	}

	class FavoriteEventAdaptor implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("executeClicked")) {
				FavoriteNode selected = (FavoriteNode)e.getSource();
				// The source is the chosen bookmark, and the map moves to its stored extent.
				mapViewPane.getMapView().moveExtent(selected.getExtent());
			}
		}
	}
	
	/**
	 * Replaces the drawn shapes on the map with the saved drawing chosen in the list.
	 */
	class UserDrawEventAdaptor implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			
			if (e.getActionCommand().equals("executeClicked")) {
				
				UserDrawNode selected = (UserDrawNode)e.getSource();
				UserDrawManager manager = new UserDrawManager();
				MapView mapView = mapViewPane.getMapView();
				
				String _xml = null;
				try {
					// Loads the drawing's XML by title and parses it as UTF-8 with SAX into
					// shapes; an error here leaves the existing shapes in place.
					_xml = manager.load(mgrNode, mgrConn, mgrOwner, selected.getTitle());
					GrShapeXMLHandler handler = new GrShapeXMLHandler();
					XMLUtil.parseSAX(new ByteArrayInputStream(_xml.getBytes("UTF-8")), handler);
					
					int size = handler.getGrShapeSize();
					// Existing "GrShape" add-ons are removed only after parsing has succeeded,
					// then each parsed shape is inserted as visible.
					mapView.removeAddOnTypes("GrShape");
					
					for(int i = 0 ; i < size ; i++ ) {
						AddOnShape addOn = (AddOnShape) handler.getGrShape(i);
						addOn.setVisible(true);
						mapView.insertAddOnShape(addOn);
					}
					
					getMapViewPane().getDrawToolBar().setGrShapeTitle(selected.getTitle());
					mapView.getMapTool().reset();
					// The map moves to the extent computed by the handler, after the toolbar title
					// is set and the map tool is reset.
					mapView.moveExtent(handler.getExtent());
					
					mapViewPane.setDrawToolVisible(true);
					
				} catch(Exception ea) {
					// Load, parse and display errors are reported as an "Error" event with the
					// stack trace text as source.
					ActionEvent action = new ActionEvent(IOUtil.getStackTrace(ea), ActionEvent.ACTION_PERFORMED,"Error");
					fireActionEvent(action);
				}
			}
		}
	}
	
	class StyleListEventAdaptor implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			
			if (e.getActionCommand().equals("executeClicked")) {
				
				StyleNode selected = (StyleNode)e.getSource();
				
				try {
					
					// resetMapStyle changes selectedStyle only after the new cfg has been built,
					// so a failure reported here leaves the old style in use.
					resetMapStyle(selected);
					
				} catch(Exception ea) {
					ea.printStackTrace();
					ActionEvent action = new ActionEvent(IOUtil.getStackTrace(ea), ActionEvent.ACTION_PERFORMED,"Error");
	    			fireActionEvent(action);
				}
			}
		}
	}
}
