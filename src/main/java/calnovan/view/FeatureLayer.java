/*
 * Loads the features of one map layer on a background thread, draws them either while they arrive
 * or after loading ends, and builds their labels on worker threads. load() works out the request
 * extent, and startLoaderThread passes the current geometries to DataLoader and clears the list.
 * DataLoader keeps reusable geometries, fetches the rest, turns rows into geometries with
 * readGeometry, appends them to elements and wakes the renderer. renderLayer draws each geometry
 * through render(), which picks a style, queues a LabelPlan and calls the subclass's renderShape,
 * while LabelMaker workers turn the queued plans into labels. All these threads share elements,
 * planQueue and the volatile flags, and renderLabel must run after renderLayer because it joins
 * the label workers.
 */
package calnovan.view;

import calnovan.geom.Coordinate;
import calnovan.geom.CoordinateSeq;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqExtent;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.ExBufferManager;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import calnovan.utils.Queue;
import calnovan.utils.StrUtil;
import calnovan.view.style.LabelItem;
import calnovan.view.style.LabelManager;
import calnovan.view.style.LabelObject;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.style.ThemeStyle;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Subclasses supply only renderShape. Loading, styling, labelling and hit testing are shared here,
 * and the constructor builds the request and the label workers through initLayer.
 */
abstract public class FeatureLayer extends MapLayer {
	/**
	 * Initial capacity given to the GeoList that holds the loaded geometries.
	 */
	public static final int ELEMENTS   = 512;
	/**
	 * After every 256 geometries drawn, the map view is repainted if auto refresh is on. After
	 * every 256 loaded, the render lock is woken.
	 */
	public static final int WAKEUP_CNT = 256;
	
	/**
	 * Number of LabelMaker workers. They are created once in initLayer and resubmitted to the
	 * executor on each renderLayer0.
	 */
	private static final int LABEL_MAKER = 3;

	/**
	 * renderLayer0 picks one of these two mode codes from loadDataComplete at the start of each
	 * render.
	 */
	private static final int RENDER_WITH_LOAD = 10;
	private static final int RENDER_AFTER_LOAD = 20;
	
	/**
	 * Monitor that the loader notifies so that renderWithLoad can leave its short timed wait
	 * early.
	 */
	private final Object renderLock = new Object();
	private volatile DataLoader dataLoader = null;
	private LabelMaker[] labelMaker = null;
	private boolean needEnsureStyle = false;
	private boolean doImageLabel = false;
	private boolean doTextLabel = false;
	private int labelMinScale,labelMaxScale;
	private LabelManager labelManager;
	private ExecGroup labelMakerGroup = new ExecGroup("LabelMaker");
	/**
	 * Filled by render() with one plan per drawn geometry. LabelMaker threads drain it during
	 * renderLayer, and printLayer drains it on the calling thread.
	 */
	private Queue<LabelPlan> planQueue = new Queue<LabelPlan>();		
	private GeoList elements = null;
	/**
	 * Names of the theme styles matched during the current render. It is cleared at the start of
	 * each renderLayer0 and read by isExistTheme.
	 */
	private HashSet<String> existThemes = null;
	/**
	 * ANNOX, ANNOY and GID hold the property keys for label position and feature id. initLayer
	 * builds them from the prefix of the first geometry column, so prefix "t" gives "t._annox",
	 * and no prefix gives "_annox".
	 */
	private String ANNOX = null;
	private String ANNOY = null;
	private String GID   = null;
	/**
	 * Set to true when a loader thread finishes and to false when load() skips fetching. It
	 * decides whether 2.5D polygon layers are re-sorted by height.
	 */
	private boolean layerReloaded   = true;
	private volatile boolean loadDataComplete   = false;
	/**
	 * Starts true so that label workers exit at once unless a render is in progress. renderLayer0
	 * sets it to false before starting the workers.
	 */
	private volatile boolean renderLayerComplete   = true;
	private volatile boolean interrupted  = false;
	private Thread loadThread = null;
	
	public FeatureLayer(MapView mapView,LayerInfo layerInfo) {
		super(mapView,layerInfo);
		// initLayer runs at the end of the constructor, so the loader and the label workers exist
		// before load() or renderLayer() can be called.
		this.elements = new GeoList(ELEMENTS);
		this.existThemes = new HashSet<String>();
		this.labelManager = new LabelManager();
		this.initLayer();
	}

	public void setScaleCtrl(ScaleCtrl ctrl) {
		this.elements.setScaleCtrl(ctrl);
	}
	
	/**
	 * Returns the first geometry in list order that is hit at world point x,y. A layer of type 1
	 * casts every element to XPoint and tests a square of the symbol's size centred on the point.
	 * Other types delegate to geom.selected with the snap distance. An empty list or a non-feature
	 * layer gives null.
	 */
	public XGeometry selected(double x, double y, double snap) {
		int type = layerInfo.getLayerType();
		if(this.elements.isEmpty() || !(LayerInfo.isFeature(type)) ) return null;
		Envelope world = this.mapView.getScaleCtrl().getWorldExtent();
		int size = this.elements.size();  
		ScaleCtrl ctrl = this.mapView.getScaleCtrl();
		int i;
		
		if(type == 1) {
			for(i = 0; i < size; i++) {
				XPoint p = (XPoint) this.elements.get(i);
				// makeLabel stores this size when it scales a symbol, so the hit box matches the
				// marker on screen. A point never labelled falls back to 20 pixels.
				Integer symSize = (Integer) p.get("scaled-symbol-size");
				if(symSize == null) {
					symSize = new Integer(20);
				}
				// Converts half the pixel size into a world length. With size 20, this is the
				// world distance of 10 pixels. Math.abs keeps it positive whatever the axis
				// direction.
				double width = Math.abs(ctrl.toWorldX(symSize.intValue() / 2) - ctrl.toWorldX(0));
				Envelope box = new Envelope(p.x - width,
						p.y - width,
						p.x + width,
						p.y + width);

				if(box.contains(x,y)) {
					return p;
				}
				else if(box.intersect(world)) {
				}
			}
			return null;	
		}

		for(i = 0; i < size; i++) {	
			XGeometry geom = this.elements.get(i);
			if(geom.selected(x, y, snap)) {
				return geom;
			}
		}
		return null;
	}

	public boolean isLoadComplete() {
		return this.loadDataComplete;
	}
	
	public int size() { return this.elements.size(); }
	public XGeometry[] getGeometries() {
		return this.elements.toArray();
	}
	
	/**
	 * Matches the string form of field fld against each entry of value, ignoring case. A geometry
	 * that matches two entries is added twice, and geometries without the field are skipped. An
	 * empty layer returns null, not an empty array.
	 */
	public XGeometry[] find(String fld, String[] value) {
		if(this.elements.isEmpty()) return null;
		int size = this.elements.size();
		ArrayList<XGeometry> rv = new ArrayList<XGeometry>();
		
		for(int x = 0; x < size; x++) {
			Object obj = this.elements.get(x).get(fld);
			
			if(obj != null) {
				String fieldText = obj.toString();
				
				for(int y = 0; y < value.length; y++) {					
					if(fieldText.equalsIgnoreCase(value[y])) {
						rv.add(this.elements.get(x));
					}
				}
				
			}
		}	
		
		return rv.toArray(new XGeometry[rv.size()]);
	}

	public boolean isExistTheme(String name) {
		return this.existThemes.contains(name);
	}
	
	/**
	 * Wakes at most one waiter. renderWithLoad waits only 10 ms at a time, so a notify that comes
	 * with no waiter costs at most that delay.
	 */
	public void wakeupRenderLock() {
		synchronized(this.renderLock) {try {this.renderLock.notify();} catch(Exception e){}}
	}
	
	/**
	 * Setting all three flags makes the render loops, the label workers and the loader's read
	 * loops stop at their next check. Closing the connector through stopWork also ends a blocking
	 * read.
	 */
	public void interrupt() {
		this.interrupted = true;
		this.loadDataComplete = true;
		this.renderLayerComplete = true;
		this.wakeupRenderLock();
		if(this.dataLoader != null)
			this.dataLoader.stopWork();
	}

	/**
	 * Marking the load as incomplete makes the next renderLayer use the draw-while-loading mode.
	 */
	public void clearGeometries() {
		this.loadDataComplete = false;
		if(this.elements != null) this.elements.clear();
	}
	
	// 객체적재 완료
	public void loadComplete() {
		this.loadDataComplete = true;
		this.wakeupRenderLock();
	}

	/**
	 * Must be the last call on the layer, because the collections and managers are set to null and
	 * later methods would use them.
	 */
	public void destroy() {
		if(this.elements != null) {this.elements.clear(); this.elements = null; }
		if(this.planQueue != null) {this.planQueue.clear(); this.planQueue = null;}
		if(this.existThemes != null) {this.existThemes.clear(); this.existThemes = null;}
		if(this.labelManager != null) {this.labelManager.clear(); this.labelManager = null;}
		if(this.labelMakerGroup != null) {this.labelMakerGroup.clear(); this.labelMakerGroup = null;}
		this.loadThread = null;
		super.destroy();
	}

	public final void initLayer() {			
		// Builds the extent request once with the layer's node, dataset, clause, CRS and user.
		// Only the bound and the cache exclusions change later, through DataLoader.
		ReqExtent reqExtent = new ReqExtent(this.layerInfo.getNodeName());
		reqExtent.setTargetName(layerInfo.getDataset());
		reqExtent.setClause(layerInfo.getExtentClause());
		reqExtent.setCRS(layerInfo.getCrsName());
		reqExtent.setUser(layerInfo.getUserName());
		XColumn[] items = layerInfo.getExtentColumns();
		String p;
		int x;
		for(x = 0 ; x < items.length; x++) {
			// The ANNOX == null check means only the first geometry column sets the label and id
			// property names. Every column is still added to the request.
			if(ANNOX == null && items[x].isGeom()) {
				p = items[x].getPrefix();
				ANNOX = (p == null) ? "_annox"  : p + "._annox";
				ANNOY = (p == null) ? "_annoy"  : p + "._annoy";
				GID   = (p == null) ? "_gid"  : p + "._gid";
			}
			reqExtent.addColumn(items[x]);
		}
		reqExtent.setPkey(layerInfo.getKeyColumn());
		// createNew gives the loader its own connector, which stopWork can close without touching
		// the layer's shared connector.
		this.dataLoader = new DataLoader(reqExtent, layerInfo.getConnector().createNew());

		this.labelMaker = new LabelMaker[LABEL_MAKER];
		// All workers share labelMakerGroup, which is what renderLabel joins on.
		for(x = 0 ; x < LABEL_MAKER; x++) this.labelMaker[x] = new LabelMaker(this.labelMakerGroup);
		Debug.debug(layerInfo.getLayerName() + " initLayerOK");
	}
		
	/**
	 * Draws every slot of the list in order. It stops at once on interrupt and, if auto refresh is
	 * on, repaints and yields every WAKEUP_CNT slots so partial output shows up.
	 */
	private void renderAllElements(Graphics2D g2d){
		int cnt = 0;
		int size = this.elements.size();
		XGeometry g;
		Envelope env = new Envelope();
		
		for(int x = 0; x < size; x++) {
			if(this.interrupted) {
				Debug.debug(layerInfo.getLayerName() + "User Interrupted.... renderAllElements()");
				return;
			}
			g = this.elements.get(x);
			if(g != null) {
				env.expandToInclude(g.getEnvelope());
				render(g2d, g);
			}
		    
			cnt++; 
			if(cnt % WAKEUP_CNT == 0 && this.mapView.isAutoRefresh()) {
				this.mapView.repaint();
				env.setToNull();
				Thread.yield();
			}
		}
	}
	
	private void renderAfterLoad(Graphics2D g2d) {
		// In 2.5D mode polygons are sorted by height before drawing, but only after a fresh load,
		// as flagged by layerReloaded.
		if(this.mapView.getDrawMode() == MapView.DRAW_25D && LayerInfo.isPolygon(layerInfo.getLayerType())) {
			if(this.layerReloaded) Sorter.sortGeomByHeight(this.elements); 
		}
		renderAllElements(g2d);
	}
	/**
	 * Draws geometries as the loader appends them, through the list's hasNext/next cursor. When
	 * the cursor runs dry while loading is still going, it waits up to 10 ms on renderLock and
	 * then resumes. It stops once loading has finished and cnt has reached the list size, or when
	 * interrupted.
	 */
	private synchronized void renderWithLoad(Graphics2D g2d) {
		int cnt = 0;
	   	XGeometry g = null;
	   	Envelope env;
	   	while(true) {
	   		env = new Envelope();
		    while(this.elements.hasNext()) {   			
		    	// interrupt() sets renderLayerComplete as well, so either flag ends the inner
		    	// loop. Setting cnt to the size also meets the completion test.
		    	if(this.renderLayerComplete || this.interrupted) { 
		    		cnt = this.elements.size();
		    		Debug.debug(layerInfo.getLayerName() + "User renderLayerComplete1.... renderWithLoad()");
		    		break;
		    	}
		    	g = this.elements.next();

				env.expandToInclude(g.getEnvelope());
		    	
		    	render(g2d, g);

		    	cnt++; 
				if(cnt % WAKEUP_CNT == 0  && this.mapView.isAutoRefresh()) {
					this.mapView.repaint();
					env.setToNull();
				}
			}

	   		if(this.renderLayerComplete || this.interrupted) {
	    		cnt = this.elements.size();
	    		Debug.debug(layerInfo.getLayerName() + "User Interrupted2.... renderWithLoad().wait()");
	    		break;
	    	}
			// 로딩중인 상태
			if(cnt >= this.elements.size() && this.loadDataComplete) {
				// 시간내 로딩이 끝났음.
				break;
			}

			// 일단 화면에 그리기를 중단하고 로딩이 끝나기를 기다림.
			Thread.yield();
			// The loader wakes this wait every WAKEUP_CNT added geometries and in loadComplete.
			// The 10 ms timeout keeps the loop polling even when no notify arrives.
			synchronized(this.renderLock) {try {this.renderLock.wait(10);} catch(Exception e){}}
		}
		
		// Sorting by height needs the whole list, so it happens after loading. The full list is
		// then drawn again in sorted order over what was drawn during loading.
		if(this.mapView.getDrawMode() == MapView.DRAW_25D &&  LayerInfo.isPolygon(layerInfo.getLayerType()) && this.layerReloaded) {
			Sorter.sortGeomByHeight(this.elements); 
			renderAllElements(g2d);
		}		
	}
			
	/**
	 * The finally block sets renderLayerComplete even when rendering throws, so the LabelMaker
	 * threads can leave once the queue is empty. The return value tells the caller whether labels
	 * should be drawn.
	 */
	public boolean renderLayer(OffScreen offScreen) {
			try {
				return renderLayer0(offScreen);
			}
			catch(Exception e) {
				Debug.debug(layerInfo.getLayerName() + " >> " + IOUtil.getStackTrace(e));
				return false;
			}
			finally {
				this.renderLayerComplete = true;
			}
	}
	
	private boolean renderLayer0(OffScreen offScreen) {
		// Clears the label state of the previous render before any new plans or labels are made.
		this.planQueue.clear();
		this.existThemes.clear();
		this.labelManager.clear();
		// Must be false before the workers start. Otherwise a worker that finds the queue empty
		// would exit at once.
		renderLayerComplete = false;
		long start = System.currentTimeMillis();
		this.resetRenderOption();

		// A hidden or out-of-range layer returns before any worker is started or registered with
		// the group.
		if(!this.drawLayer) {
			renderLayerComplete = true;
			return false;
		}
				
		Graphics2D g2d = offScreen.getGraphic();
		ThreadPoolExecutor executor = this.mapView.getThreadPoolExecutor();
		
		for(int x = 0 ; x < LABEL_MAKER; x++) {
			// Each worker is registered with the group before it is submitted, so renderLabel's
			// join waits for every worker of this render.
			this.labelMaker[x].resetService();
			executor.execute(this.labelMaker[x]);
		}
		
		// The mode is fixed at the start. If loading finished before the render began, the
		// finished list is drawn. Otherwise drawing follows the loader.
		int mode = (this.loadDataComplete) ?  RENDER_AFTER_LOAD : RENDER_WITH_LOAD;
		switch(mode) {
			case RENDER_WITH_LOAD 	: renderWithLoad(g2d); break;
			case RENDER_AFTER_LOAD	: renderAfterLoad(g2d); break;
		}
		
		Debug.debug(layerInfo.getLayerName() + " DRAW Elapse: " +
				(System.currentTimeMillis() - start) + "(ms) COUNT: " + this.elements.size());
		return this.isDrawLabel();
	}
	
	/**
	 * A synchronous version of the render used for printing. It draws every geometry and then
	 * builds the queued labels on the calling thread, without using the LabelMaker workers.
	 */
	public boolean printLayer(Graphics2D g2d) {
		this.labelManager.clear();
   		this.resetRenderOption();

		if(!this.drawLayer) {
			return false;
		}
		
		int size = this.elements.size();
	
		for(int x = 0; x < size; x++) {
			render(g2d, this.elements.get(x));
		}
		
		LabelPlan lbl;
		while(true) {
			lbl = this.planQueue.removeNoWait();
			if(lbl == null) break;
			this.makeLabel(lbl.g2d, lbl.geom, lbl.style);
		}
		return this.isDrawLabel();
	}
	
	/**
	 * Derives the draw, symbol, style and text-label flags from the current scale factor. The
	 * bounds are inclusive. For example, with a layer range of 1000 to 50000, a scale of 60000
	 * sets drawLayer to false.
	 */
	public void resetRenderOption() {
		int mapScaleFactor = this.mapView.getScaleCtrl().getMapScaleFactor();
		if(!this.layerInfo.isLayerVisible() || 
			mapScaleFactor < this.layerInfo.getLayerMinScale() ||
			mapScaleFactor > this.layerInfo.getLayerMaxScale()) {
			this.drawLayer = false;
		}
		else {
			this.drawLayer = true;
		}
		
		if(!this.layerInfo.isSymbolVisible() ||
			mapScaleFactor < this.layerInfo.getSymbolMinScale() ||
			mapScaleFactor > this.layerInfo.getSymbolMaxScale()) {
			this.doImageLabel = false;
		}
		else {
			this.doImageLabel = true;
		}
		
		// When there is no theme, search or selection, render() uses the default style directly
		// and skips the lookup for each geometry.
		if(!this.layerInfo.isThemeStyle() && 
				this.searchedValue == null &&
				this.selectedValue == null) {
			this.needEnsureStyle = false;
		}
		else {
			this.needEnsureStyle = true;
		}
				
		this.doTextLabel = this.layerInfo.isLabelVisible();
		if(this.doTextLabel) {
			// If getVisibleScale returns null, the range from an earlier call is kept. Before any
			// non-null range both bounds are 0, so any positive scale turns text labels off.
			int[] scale = LabelItem.getVisibleScale(this.layerInfo.getLabelItems());
			if(scale != null) {
				this.labelMinScale = scale[0];
				this.labelMaxScale = scale[1];
			}

			if(mapScaleFactor > this.labelMaxScale ||
					mapScaleFactor < this.labelMinScale) {
				this.doTextLabel = false;
			}
		}
	}

	private boolean isDrawLabel() {
		if(!doImageLabel && !doTextLabel)  return false;
		return true;
	}
		
	/**
	 * Scales a size linearly between the two scale bounds, so that a larger scale factor gives a
	 * smaller size, and clamps the result to the size range. For example, sizes 10 to 30 over
	 * scales 1000 to 5000 at scale 2000 give rate 0.25 and size 30 - round(5) = 25.
	 */
	protected int getScaledSize(int minSize, int maxSize, 
			int minScale, int maxScale, int curScale) {
		if(minSize == maxSize) return minSize;

		double rate = ((curScale - minScale) *  1.0) / ((maxScale - minScale) *  1.0);
		int size = maxSize -  (int) Math.round(rate * (maxSize - minSize));
		size = (size < minSize) ? minSize : size;
		size = (size > maxSize) ? maxSize : size;

		return size;
	}
	
	/**
	 * Picks a range or value theme style, or the default style. A searched key then replaces it,
	 * and a selected key replaces that, so selection wins when both match. If nothing was found,
	 * the default style is used.
	 */
	public Style ensureStyle(XGeometry geom) {
		Style style = null;
		if(this.layerInfo.isThemeStyle()){
			if(this.layerInfo.isRangeTheme()) {
				style = getThemeStyleByRange(geom);
			}
			else {
				style = getThemeStyleByValue(geom);
			}
		}
		else{
			style = this.layerInfo.getDefaultStyle();
		}

		String key = geom.get(layerInfo.getKeyColumn()).toString();
		
		if(!StrUtil.isEmpty(key)) {
			if(this.searchedValue != null && this.searchedValue.length > 0 && StrUtil.contains(this.searchedValue,key)) {
				Style srchedStyle = this.layerInfo.getSearchedStyle(); 
				// Copies the base symbol image into the layer's searched style object itself when
				// that style has none, and only then takes a clone, so the marker image carries
				// over.
				this.checkSymbolStyle(style == null ? null : style.getSymbolStyle(), srchedStyle.getSymbolStyle());
				style = srchedStyle.clone();
			}
			
			if(this.selectedValue != null && this.selectedValue.length > 0  && StrUtil.contains(this.selectedValue,key)) {
				Style selectedStyle = this.layerInfo.getSelectedStyle();
				this.checkSymbolStyle(style == null ? null : style.getSymbolStyle(), selectedStyle.getSymbolStyle());
				style = selectedStyle.clone();
			}
		}	
	
		if(style == null) {
			style = this.layerInfo.getDefaultStyle();
			Debug.debug(layerInfo.getLayerName() + " Null Style. Use Default Style ");
		}
		return style;
	}

	private void checkSymbolStyle(SymbolStyle orgStyle, SymbolStyle otherStyle) {
		if(orgStyle == null || otherStyle == null) return;
		if(orgStyle.getImage() != null && otherStyle.getImage() == null) {
			otherStyle.setImage(orgStyle.getImage());
		}
	}
		
	/*****************************************************************************
     *  Theme Method
     ******************************************************************************/
	protected Style getThemeStyleByValue(XGeometry geom) {
		// Looks up a theme by the trimmed string of the theme column. An unknown value gets the
		// default style, forced visible. A match records its theme name in existThemes. A null
		// column returns null, which ensureStyle replaces with the default style.
		Style style = null;
		Object item = geom.get(this.layerInfo.getThemeColumn());
		if(item == null) return null;
		
		final String itemKey = item.toString().trim();
		final ThemeStyle themeStyle = (ThemeStyle) this.layerInfo.getThemeStyles().get(itemKey);

		if(themeStyle == null) {
			style = this.layerInfo.getDefaultStyle();
			style.setVisible(true);
		}
		else {
			style = themeStyle.getStyle();
			style.setVisible(themeStyle.isVisible());
			this.existThemes.add(themeStyle.getThemeName());
		}
	
		return style;
	}
	

	/**
	 * Theme keys take the form "low~high" and include both ends. The first key in the key set's
	 * iteration order whose range holds the value wins, so with "0~10" and "10~20" the value 10
	 * depends on that order. A value that isn't a number throws NumberFormatException to the
	 * caller.
	 */
	protected Style getThemeStyleByRange(XGeometry geom) {
		Style style = null;
		Object item = geom.get(this.layerInfo.getThemeColumn());
		if(item == null) return null;
		
		// A value that matches no range leaves style null, and ensureStyle then falls back to the
		// default style.
		final Double value = Double.parseDouble(item.toString());
		String[] sep = null;
		ThemeStyle themeStyle = null;
		
		for(String s : this.layerInfo.getThemeStyles().keySet()) {
			if(this.interrupted) {
				Debug.debug("User Interrupted.... getThemeStyleByRange()");
				return null;
			}
			sep = s.split("~");
			if(value >= Double.parseDouble(sep[0].trim()) &&
				value <= Double.parseDouble(sep[1].trim())) {
				themeStyle =	(ThemeStyle) this.layerInfo.getThemeStyles().get(s);
				if(themeStyle == null) {
					style = this.layerInfo.getDefaultStyle();
					style.setVisible(true);
				}
				else {
					style = themeStyle.getStyle();
					style.setVisible(themeStyle.isVisible());
					this.existThemes.add(themeStyle.getThemeName());
				}
				break;
			}
			
    	}
    
		return style;
	}

	private void makeLabel(Graphics2D g2d, XGeometry geom, Style style) {		
		ScaleCtrl ctrl = this.mapView.getScaleCtrl();
		int curScale = ctrl.getMapScaleFactor();
		// The anchor is in screen pixels and the angle is in radians. For point layers with a
		// non-default style, the label also takes the style's line style.
		int[] anno = getAnnoLoc(geom, ctrl , this.mapView.getSize());
		double angle = getAnnoAngle(geom);
		int type = layerInfo.getLayerType();
		LabelObject label = new LabelObject(anno[0], anno[1], angle, type);
		
		if(LayerInfo.isPoint(type) &&
				style.getStyleType() != Style.DEFAULT_STYLE) {
			label.setLineStyle(style.getLineStyle());
		}
		
		SymbolStyle symStyle = style.getSymbolStyle();
		if(this.doImageLabel) {
			// Scales the symbol for the current scale, then moves the anchor by the symbol offset.
			// setTextLabel later subtracts that offset again for the text.
			scaledSymbolStyle(symStyle, 
					layerInfo.getSymbolMinScale() , layerInfo.getSymbolMaxScale() , curScale);
			if(symStyle != null) {
				// Read back by selected() to size the point hit box.
				geom.set("scaled-symbol-size", symStyle.getScaledSize());
				label.setAnnoX(label.getAnnoX() + symStyle.getXOffset());
				label.setAnnoY(label.getAnnoY() + symStyle.getYOffset());
				setImageLabel(label, symStyle);
				style.setSymbolStyle(symStyle);
			}
		}
		
		TextStyle fntStyle = style.getTextStyle();
		LabelItem[] lbls = this.layerInfo.getLabelItems();
		// Text is added only if text labels are on and TextStyle.isNull does not report the style
		// and items as empty. The font is scaled over the label scale range.
		if(this.doTextLabel && !(TextStyle.isNull(fntStyle,lbls)) ) {
			scaledFontStyle(fntStyle, this.labelMinScale, this.labelMaxScale, curScale);
			setTextLabel(label, fntStyle,lbls, geom, curScale, g2d);
			style.setTextStyle(fntStyle);
		}
		
		//마커나 레이블중 한가지라도 존재하면 등록
		if(((!this.doImageLabel || SymbolStyle.isNull(symStyle)) && 
				(!this.doTextLabel  || TextStyle.isNull(fntStyle,lbls)) )) return;
		// Nothing is registered when neither a symbol nor text applies, or when
		// LabelObject.isValid rejects the result.
		if(!LabelObject.isValid(label)) return;
		
		if(LayerInfo.isPoint(type)) {
			// Stores the label's bounds on point geometries.
			geom.set("label-bound", label.getBounds());
		}
		
		if(style.getStyleType() != Style.DEFAULT_STYLE) {
			// 심볼은 무조건 고정레이블로
			label.setFixed(true);
			// Labels with a non-default style, such as themed, searched or selected ones, are
			// fixed and added with no collision test. Other labels follow the map's collision
			// mode.
			this.labelManager.add(label, LabelManager.NONE_COLLISION);
		}
		else {
			this.labelManager.add(label, this.mapView.getLabelCollisionMode());
		}
	}
	
	/**
	 * Each visible geometry gets its shape drawn and, if labels are on, a label plan queued. The
	 * plan holds its own clone of the style because makeLabel sets the scaled symbol and text
	 * styles on it. A style that is not visible skips both.
	 */
	public void render(Graphics2D g2d, XGeometry geom) {
		if(geom == null) return;
		
		Style style = (this.needEnsureStyle) ?
				ensureStyle(geom) : this.layerInfo.getDefaultStyle();
				
		if(!style.isVisible()) return;
		
		if(isDrawLabel()) {
			this.planQueue.add(new LabelPlan(g2d,geom,style.clone()));
		}

		this.renderShape(geom, style, g2d);
	}

	abstract public void renderShape(XGeometry geom, Style style, Graphics2D g2d);
	
	/**
	 * Joins the label workers first so that labelManager holds every label of this render. With
	 * drawn null every label is drawn. Otherwise fixed labels are always drawn, other labels only
	 * when they don't collide with an area already in drawn, and every drawn bound is appended.
	 */
	public void renderLabel(Graphics2D g2d, LiteList<java.awt.geom.Area> drawn) {
		this.labelMakerGroup.join();
		
		if(labelManager.isEmpty()) return;
		int size = labelManager.size();
		LabelObject obj;
		
		if(drawn == null) {
			for(int x = 0; x < size; x++) {
				if(this.interrupted) {
					Debug.debug("User Interrupted.... renderLabel()");
					return;
				}
				obj = labelManager.get(x);
				if(obj != null) obj.draw(g2d);
			}	
			return;
		}
		
		for(int x = 0; x < size; x++) {
			if(this.interrupted) {
				Debug.debug("User Interrupted.... renderLabel2()");
				break;
			}
			LabelObject lbl = labelManager.get(x);
			Area bound = lbl.getBounds();

			if(lbl.isFixed()) {
				lbl.draw(g2d);
				drawn.add(bound);
			}
			else if(!LabelManager.collision(drawn, bound)){
				lbl.draw(g2d);
				drawn.add(bound);
			}
		}	
	}
	
	
	/**
	 * Takes the symbol bounds as a square of the scaled size centred on the anchor, using integer
	 * halves. Size 16 at (100,50) gives the square 92,42,16,16. The square is rotated by -angle
	 * around the anchor when angled.
	 */
	protected void setImageLabel(LabelObject label, SymbolStyle style) {
		int size  = style.getScaledSize();
		int x = label.getAnnoX();
		int y = label.getAnnoY();
		double angle = label.getAngle();
		Area bounds  = new Area(new Rectangle2D.Double(x - size / 2,
													   y - size / 2,
													   size, size));
		if(angle != 0.0) {
			bounds = bounds.createTransformedArea( AffineTransform.getRotateInstance(-angle, x, y) );
		}
		label.setSymStyle(style);
		label.expandBounds(bounds);
	}
	
	/**
	 * Stacks the visible label items downward from the anchor. Each item's text bounds, widened by
	 * the halo size, are joined into one area. Items outside their own scale range, or whose value
	 * is missing or empty, are skipped.
	 */
	protected void setTextLabel(LabelObject label, TextStyle fntStyle, 
			LabelItem[] labels, XGeometry geom, int mapScale,Graphics2D g2){
		int align = fntStyle.getAlign();
		int symHalfSize = label.getSymbolSize() / 2;
		int haloSize  = (int) fntStyle.getHaloSize();
		int annoX = label.getAnnoX() +  fntStyle.getXOffset();
		int annoY = label.getAnnoY() +  fntStyle.getYOffset();
		SymbolStyle symStyle = label.getSymStyle();
		// makeLabel already added the symbol offset to the anchor, so removing it here leaves the
		// text placed by its own offset from the base point.
		if(label.isSymbolic()) {		
			annoX -= symStyle.getXOffset();
			annoY -= symStyle.getYOffset();
		}
		
		double angle = label.getAngle();	
	
		Font font = fntStyle.getScaledFont();
		FontRenderContext frContext = g2.getFontRenderContext();
		String value = null;
		TextLayout textLayout;
		Rectangle strBounds;
		int strHalfWidth,strHalfHeight;
		int gabY = 0;
		int size = labels.length;
		
		ArrayList<LabelItem> visible = new ArrayList<LabelItem>(size);
		LabelItem lbl;
		Area bounds = new Area();
		
		for(int i = 0; i < size; i++) {
			// Cloned because setValue and setLocXY would otherwise change the layer's shared label
			// items.
			lbl = labels[i].clone();
			if(!(mapScale < lbl.getMinScale() || mapScale > lbl.getMaxScale())) {
				value = null;
				try {
					value = geom.get(lbl.getColumn()).toString();
					lbl.setValue(value);
				}
				catch(Exception e) { }
				
				if(StrUtil.isEmpty(value)) continue;
				textLayout = new TextLayout(value, font, frContext);
				strBounds = textLayout.getBounds().getBounds();
				strHalfWidth = strBounds.width / 2;
				strHalfHeight = strBounds.height / 2;
				// cx starts where the centred text would begin, and cy at the anchor line.
				int cx = annoX - strHalfWidth;
				int cy = annoY;

				strBounds.width  += haloSize;
				strBounds.height  += haloSize;
				
				// Align 10 moves the text left by half the text, half the symbol and half the
				// halo, 11 keeps it centred, 12 moves it right by the same amounts, and 13 puts it
				// under the symbol. For example, width 40, symbol 16 and halo 2 under align 10
				// give cx = annoX - 20 - 28 - 1.
				switch(align) {
					case 10 :
						cx = cx -  (strHalfWidth + symHalfSize) - (haloSize / 2);
						cy = cy + gabY + strHalfHeight;	

						strBounds.x = cx - (haloSize / 2);
						strBounds.y = annoY + gabY - strHalfHeight - (haloSize / 2);
						break;
					case 11 :
						cy = cy + gabY + strHalfHeight;	
		
						strBounds.x = cx - (haloSize / 2);
						strBounds.y = annoY + gabY - strHalfHeight - (haloSize / 2);
						break;
					case 12 :
						cx  = cx + strHalfWidth + symHalfSize + (haloSize / 2);
						cy = cy + gabY + strHalfHeight;
		
						strBounds.x = cx - (haloSize / 2);
						strBounds.y = annoY + gabY - strHalfHeight - (haloSize / 2);
						break;
					case 13 :
						cy = cy + gabY + strBounds.height + symHalfSize - (haloSize / 2);
						
						strBounds.x = cx - (haloSize / 2);
						strBounds.y = annoY + gabY + symHalfSize;
						break;
				}
				bounds.add(new Area(strBounds));
				// The next item goes below this one by its height without the halo, so stacked
				// lines don't count the halo twice.
				gabY += strBounds.height - haloSize;

				lbl.setLocXY(cx,cy);
				visible.add(lbl);
			}
		}
		size = visible.size();
		if(size == 0) return;
		
		if(angle != 0.0) {
			// Text bounds are rotated around the text anchor, which differs from the symbol anchor
			// when offsets apply.
			bounds = bounds.createTransformedArea( AffineTransform.getRotateInstance(-angle, annoX, annoY));
		}
		
		label.setTextStyle(fntStyle);
		label.setText(visible.toArray(new LabelItem[size]));
		label.expandBounds(bounds);
	}
	
	
	/**
	 * Uses getScaledSize with the symbol's min and max sizes. A null symbol style is ignored.
	 */
	protected void scaledSymbolStyle(SymbolStyle symStyle, int minScale, int maxScale,	int curScale) {
		if(symStyle != null) {
			int size  = getScaledSize(symStyle.getMinSize(), symStyle.getMaxSize() ,
					minScale, maxScale,	curScale);
			symStyle.setScaledSize(size);
		}
	}
	
	
	/**
	 * Same interpolation using the point sizes of the min and max fonts.
	 */
	protected void scaledFontStyle(TextStyle fntStyle, int minScale, int maxScale,	int curScale) {
		if(fntStyle != null) {
			int size  = getScaledSize(fntStyle.getMinFont().getSize(), fntStyle.getMaxFont().getSize(),
					minScale, maxScale, curScale);
			fntStyle.setScaledSize(size);
		}
	}

	/**
	 * Takes the stored label position, in world coordinates, from the ANNOX and ANNOY properties.
	 * If these are missing or not Double, it uses geom.getLabelLocate. The result is converted to
	 * screen pixels.
	 */
	protected int[] getAnnoLoc(XGeometry geom, ScaleCtrl ctrl, Dimension size){
		int annoX = 0;
		int annoY = 0;
		try {
			annoX = (int) Math.round(ctrl.toScreenX(((Double) geom.get(ANNOX)).doubleValue()));
			annoY = (int) Math.round(ctrl.toScreenY(((Double) geom.get(ANNOY)).doubleValue()));
		}
		catch(Exception e) {
			Debug.debug(layerInfo.getLayerName() +
					" 라벨위치 재계산");	
			Coordinate c = geom.getLabelLocate();
			annoX = (int) Math.round(ctrl.toScreenX(c.x));
			annoY = (int) Math.round(ctrl.toScreenY(c.y));
		}

		int x1 = 0, y1 = 0;
		// The screen rectangle runs from 0,0 to width,height, including both ends.
		int x2 =  size.width + x1,  y2 =  size.height + y1; 
		

		int type = geom.getType();
		// If the anchor is off screen, it is moved to the label spot of the visible part. Types 6
		// and 3 are intersected as areas, and types 2 and 5 have their lines clipped after
		// conversion to screen coordinates. If clipping gives nothing or throws, the off-screen
		// anchor is kept.
		if(annoX < x1 || annoY < y1 || annoX > x2 || annoY > y2) {
			Area visible;
			XMultiPolygon poly;
			if(type == 6 || type == 3) {
				visible = new Area(geom);
				visible.intersect(new Area(new Rectangle(x1,y1, size.width, size.height)));
				if(!visible.isEmpty())	{
					try {
						poly = Utility.toPolygon(visible);
						Coordinate c = poly.getLabelLocate();
						annoX = (int) c.x;
						annoY = (int) c.y;
					}
					catch(Exception e) { }
				}
			}
			else if(type == 2){
				CoordinateSeq seq = ScaleCtrl.toScreen(((XLineString) geom).getCoordinate(),ctrl);
				CoordinateSeq[] lines =	Utility.intersects(seq,new Envelope(x1, y1, x2, y2));
				if(lines != null && lines.length > 0) {
					try {
						XMultiLineString line = new XMultiLineString(lines);
						Coordinate c = line.getLabelLocate();
						annoX = (int) c.x;
						annoY = (int) c.y;
					}
					catch(Exception e) { }
				}
			}
			else if(type == 5){
				CoordinateSeq[] seq = null;  CoordinateSeq[] lines = ((XMultiLineString) geom).getCoordinate();
				seq = new CoordinateSeq[lines.length];
				
				for(int x = 0; x < lines.length; x++) 
					seq[x] = ScaleCtrl.toScreen(lines[x],ctrl);
				
				seq = Utility.intersects(seq,new Envelope(x1, y1, x2, y2));
				
				if(seq != null && seq.length > 0) {
						try {
							XMultiLineString line = new XMultiLineString(seq);
							Coordinate c = line.getLabelLocate();
							annoX = (int) c.x;
							annoY = (int) c.y;
						}
						catch(Exception e) { }
				}	
			}	
		}
		return new int[] { annoX, annoY };
	}
	

	/**
	 * Reads the angle column in degrees and returns radians. It returns 0 when neither angled
	 * labels nor angled symbols are on, or when the value is missing or not a number.
	 */
	protected double getAnnoAngle(XGeometry geom){
		double annoA = 0.0;	

		if(this.layerInfo.isAngledLabel()   ||
				this.layerInfo.isAngledSymbol()) {
			try {
				String angle = geom.get(this.layerInfo.getAngleColumn()).toString();
				annoA = Math.toRadians( Double.parseDouble(angle) );
			}
			catch(Exception e) { }
		}

		return annoA;
	}

	public void load() {
		this.interrupted = false;
		ScaleCtrl mapCtrl = this.mapView.getScaleCtrl();
		int mapScaleFactor = mapCtrl.getMapScaleFactor();

		if(!this.layerInfo.isLayerVisible() ||
			mapScaleFactor < this.layerInfo.getLayerMinScale() ||
			mapScaleFactor > this.layerInfo.getLayerMaxScale()) {
			// Out of range, the list is emptied and marked complete at once, so a render does not
			// wait for data that will never come.
			this.clearGeometries();
			this.loadComplete();        	
			this.layerReloaded = false;
			Debug.debug(this.layerInfo.getLayerName() + " 스케일범위 벗어남 : " + mapScaleFactor);
			return;
		}
	
		// Full loading fetches the full extent only while the list is empty. Later calls just mark
		// the existing list as complete.
		if(this.layerInfo.isFullLoading()) {
			if(this.elements.isEmpty())  {
				this.dataLoader.setBound(mapCtrl.getFullExtent());
				Debug.debug(this.layerInfo.getLayerName() + " 전체로드 읽기");
				this.startLoaderThread();
			}
			else {
				this.loadComplete(); 
				this.layerReloaded = false;
			}
		}
		else {
			// bufWidth and bufHeight are the world lengths of 50 screen pixels along each axis.
			// They offset the visible world extent on each side to form the request bound.
			double bufWidth = mapCtrl.toWorldX(50) - mapCtrl.toWorldX(0);
			double bufHeight = mapCtrl.toWorldY(50) - mapCtrl.toWorldY(0);
			Envelope world = mapCtrl.getWorldExtent();
			
			Envelope revise = new Envelope(
					world.minx - bufWidth ,
					world.miny + bufHeight,
					world.maxx + bufWidth,
					world.maxy - bufHeight);
			this.dataLoader.setBound(revise);
			this.startLoaderThread();
		}
	}

	/**
	 * Hands the current geometries to the loader before clearing them, so prepare can reuse them.
	 * Clearing also marks the load as incomplete. Each load starts a new thread.
	 */
	private void startLoaderThread() {
		this.dataLoader.setLoaded(this.elements.toArray());
		this.clearGeometries();
		this.loadThread = new Thread(this.dataLoader, "LoaderThread " + System.currentTimeMillis());
		this.loadThread.start();
	}
	
	/**
	 * Runs one fetch for the layer. Apart from its own connector and buffers, it writes into the
	 * enclosing layer's elements and flags.
	 */
	class DataLoader implements Runnable { 
		private ReqExtent reqExtent = null;
		private DataInput resIn = null;
		private Connector connector = null;
		private XGeometry[] loaded = null;
		private Envelope bounds = null;
		private Envelope prevEnvelope = null;
		
		public DataLoader(ReqExtent req, Connector con) {
			this.reqExtent = req;
			this.connector = con;
		}
		
		/**
		 * The clone is kept for prepare, and its coordinates are passed to the request.
		 */
		private void setBound(Envelope env) {
			this.bounds = env.clone();
			this.reqExtent.setBound(env.minx, env.miny, env.maxx, env.maxy);
		}
		
		private void setLoaded(XGeometry[] g) {
			this.loaded = g;
		}
		
		/**
		 * Closing the connector makes a blocked read fail, so run ends through its IOException
		 * path.
		 */
		synchronized private void stopWork() {
			if(connector != null)
				connector.close();
			try {this.notifyAll();} catch(Exception e){}
		}
		
		/**
		 * Reuses cached geometries when the layer is cachable and earlier geometries exist.
		 * Geometries inside the overlap of the old and new bounds are kept directly. Those inside
		 * only the new bounds are kept and their GIDs are joined with commas as keys to exclude
		 * from the request. Every other geometry is dropped.
		 */
		private void prepare() throws Exception {
			if(this.loaded == null) return;
			if(!layerInfo.isCachable()) return;
			Envelope intersect = Envelope.intersection(this.prevEnvelope, this.bounds);
			
			StringBuilder sb = new StringBuilder(512);
			Envelope tmp;

			for(int x = 0; x < loaded.length; x++) {
				if(interrupted) {
					throw new IOException("User Interrupted.... prepare()");
				}
				tmp = loaded[x].getEnvelope();
			
				if(intersect.contains(tmp)) {
					elements.add(loaded[x]);
					continue;
				}
				if(this.bounds.contains(tmp)) {
					elements.add(loaded[x]);
					if(sb.length() > 0) sb.append(",");
					sb.append(loaded[x].get(GID));
				}
			}
			// The exclusion keys and the overlap go into the request, and the new bounds become
			// the previous envelope for the next load.
			reqExtent.setExceptedKey(sb.toString());
			reqExtent.setDisjoint(intersect);
			this.prevEnvelope = this.bounds.clone();
		}
		
		/**
		 * Joins column 1 of every remaining row into one message after the layer name and fires it
		 * as an ErrorMessage map event.
		 */
		private void error(DataInput res)
		throws Exception {
			StringBuilder error = new StringBuilder(128);
			
			error.append(layerInfo.getLayerName()).append(" >> ");
			while(res.readMore()) {
				error.append(res.getString(1));
				if(interrupted) {
					throw new IOException("User Interrupted.... error(DataInput res)");
				}
			}
			mapView.fireMapEvent(new MapEvent(this, error.toString(), "ErrorMessage"));
		}
		
        /**
         * Reads rows until exhausted, and skips rows that give no geometry. The GID property,
         * which must be a Long, becomes the feature id. Ids already in the list, for example those
         * kept by prepare, are skipped, so each feature appears once.
         */
        private void load(DataInput res) throws Exception {
        	ScaleCtrl ctrl = mapView.getScaleCtrl();
        	XColumn[]items = layerInfo.getExtentColumns();
        	XGeometry geom = null;
        	int loadCount = 0;

        	while(res.readMore()) {
        		if(interrupted) {
					throw new IOException("User Interrupted.... load(DataInput res)");
				}
                if((geom = readGeometry(items, res)) == null) continue;
                
                Long fid = (Long) geom.get(GID);
                geom.setFID(fid);
                if(!elements.contains(fid)) {
					geom.setScaleCtrl(ctrl);
					elements.add(geom);
					loadCount++;
                }

				// Waking the render lock every WAKEUP_CNT additions lets renderWithLoad draw new
				// data without waiting out its timeout.
				if(loadCount % WAKEUP_CNT == 0) {
					wakeupRenderLock();
					Thread.yield();
				}
        	}
        }	
        
        /**
         * Order is prepare, open, execute, read header, then either the error rows or the geometry
         * rows. An IOException, including every interrupt, is only logged. Any other exception is
         * reported as an ErrorMessage event.
         */
        public void run() {
        	if(this.resIn == null)	{
				this.resIn = new DataInput();
			}
			long startTime = System.currentTimeMillis();
						
			ExBufferManager pool = ExBufferManager.getManager();
            ExByteBuffer byteBuf = pool.getByteBuffer();
        	try {
        		prepare();
				this.connector.open();
				this.connector.execute(this.reqExtent, this.resIn, byteBuf);
				this.resIn.readHeader();
				
				// Status 51 sends the response to error() instead of load().
				if(this.resIn.getStatus() == 51) {
				   error(this.resIn);
				}
				else {
					load(this.resIn);	
				}
			}
        	catch(IOException e){
        		Debug.debug(layerInfo.getLayerName() + " >> " + e);
        	}
			catch(Exception e) {
				StringBuilder sb = new StringBuilder(256);
				sb.append(layerInfo.getLayerName()).append(" >> ");
				sb.append(IOUtil.getStackTrace(e));
				mapView.fireMapEvent(new MapEvent(this, sb.toString(), "ErrorMessage"));
			}
			finally {
				// The finally block always closes the connection, returns the pooled buffer and
				// calls loadComplete, so a waiting render is released even after a failure.
				IOUtil.close(this.connector, this.resIn);
				if(this.resIn != null)  this.resIn = null;
				layerReloaded = true;
				pool.putByteBuffer(byteBuf);
				loadComplete();
				Debug.debug(layerInfo.getLayerName() + " LOAD Elapse: " +
						(System.currentTimeMillis() - startTime) + "(ms) COUNT: " + elements.size());
				loadThread = null;
			}
        }
	}

	/**
	 * One queued label job: the graphics context, the geometry and the style clone made by
	 * render().
	 */
	class LabelPlan {
		Style style;
		XGeometry geom;
		Graphics2D g2d;
		public LabelPlan(Graphics2D g2, XGeometry g,  Style s) {
			this.style = s; this.geom = g; this.g2d = g2;
		}
	}

	/**
	 * Polls planQueue, sleeping 1 ms when it is empty. It exits only when the render has finished
	 * and the queue is empty, or on interrupt, which drops the queued plans. grp.finish then
	 * releases renderLabel's join.
	 */
	class LabelMaker implements Runnable, ExecGroupService {
			ExecGroup grp = null;
			public LabelMaker(ExecGroup g) {
				this.grp = g;
			}
			/**
			 * Must be called before each submit so the group counts this worker for the next join.
			 */
			public void resetService() {
				this.grp.regist();
			}
			public void run() {
				LabelPlan lbl;

				while(true) {
					if(interrupted) {
						planQueue.clear();
						Debug.debug(layerInfo.getLayerName() + "User Interrupted.... LabbelMaker");
						break;
					}

					lbl = planQueue.removeNoWait();
					if(renderLayerComplete && lbl == null) break;

					if(lbl != null) {
						makeLabel(lbl.g2d, lbl.geom, lbl.style);
					}
					else {
						try { Thread.sleep(1);}  catch(InterruptedException e) { }
					}
				}
				
				this.grp.finish();
				try {this.notifyAll();} catch(Exception e){}
			}
	}
	
	/**
	 * Column i of items is read from result column i+1. Types 13 and 15 give the geometry, and the
	 * other listed types are stored as properties under the column name. Unknown types are
	 * ignored, and with several geometry columns the last one wins. A row without geometry returns
	 * null and its properties are dropped.
	 */
	public static XGeometry readGeometry(XColumn[] items, DataInput resIn)
	throws Exception {
		    XGeometry geom = null; 
		    HashMap<String,Object> props = new HashMap<String,Object>(items.length);
			XColumn item = null;
			
			for(int i = 0 ; i < items.length; i++) {
				item = items[i];
				switch(item.getType()) {
				case 13 :
					geom = resIn.getGeomFromWKB(i+1);
					break;
				case 15 :
					geom = resIn.getGeomFromGMX(i+1);
					break;
				case 21 :
					props.put(item.getName(), resIn.getByte(i+1));
					break;
				case 22 :		
					props.put(item.getName(), resIn.getShort(i+1));
					break;	
				case 23 :
					props.put(item.getName(), resIn.getInt(i+1));
					break;
				case 24 : 
					props.put(item.getName(), resIn.getLong(i+1)); 
					break;
				case 25 :
					props.put(item.getName(), resIn.getFloat(i+1));
					break;
				case 26 :	
					props.put(item.getName(), resIn.getDouble(i+1));
					break;
				case 27 :
					props.put(item.getName(), resIn.getString(i+1));
					break;
				case 28 :
					props.put(item.getName(), resIn.getBytes(i+1));
				   break;
				case 40 : 
					props.put(item.getName(), resIn.getImage(i+1));
					break;
				}
			}
			
			if(geom != null) {
				geom.setProperties(props);
			}
			
			props = null;
			return geom;
	}
}
