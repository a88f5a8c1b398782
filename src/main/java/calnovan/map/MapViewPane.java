/*
 * Hosts a MapView inside a JLayeredPane that fills the panel's center. A setup frame sits on the
 * palette layer and per-feature info frames sit on the popup layer, both above the map, and an
 * optional draw toolbar docks north. init or reset must run before the map is used: they apply a
 * MapCfg, build the ScaleCtrl from the layered pane's current size and load the configured layers.
 * init also registers a debounced resize listener whose resized callback keeps the map sized to
 * the layered pane. Info frames are kept in a map keyed by code, each paired with a link-line
 * add-on shape under the same code, and the pane can also render itself to images, list layers as
 * XML and shift OpenMap layer offsets.
 */
package calnovan.map;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.io.WKT2GEOM;
import calnovan.io.XColumn;
import calnovan.map.tool.FrameLinkLine;
import calnovan.map.ui.DrawToolBar;
import calnovan.map.ui.SetUpFrame;
import calnovan.utils.Debug;
import calnovan.utils.XMLUtil;
import calnovan.view.AddOnRoadView;
import calnovan.view.AddOnShape;
import calnovan.view.AddOnUserShapes;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.OpenMap;
import calnovan.view.OpenMapLayer;
import calnovan.view.OpenMapLayerInfo;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.StyleParser;
import calnovan.view.style.Style;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class MapViewPane extends JPanel implements ViewResizable{
	private static final long serialVersionUID = 4234521713391941843L;
	
	private MapView mapView;
	private JLayeredPane layeredPane;
	
	private MapCfg mapCfg = null;

	private SetUpFrame setFrame = null;
	private DrawToolBar drawToolBar = null;
	/**
	 * Keyed by the code given to performCreateInfoViewEvent; performRemoveInfoViewEvent uses the
	 * same code to drop both the frame and its link line.
	 */
	protected HashMap<String, InfoFrame> infoFrames = null;

	public MapViewPane(MapView map) {
		super();
		this.setBackground(Color.WHITE);
		mapView = map;
		mapView.setBackground(this.getBackground());
		
		infoFrames = new HashMap<String, InfoFrame>();

		setLayout(new BorderLayout());
		layeredPane = new JLayeredPane();
		layeredPane.setBackground(this.getBackground());
		// The map goes on the default layer so frames added to the palette and popup layers paint
		// over it. JLayeredPane has no layout manager by default, so reset and resized set the
		// map's bounds by hand.
		layeredPane.add(mapView, JLayeredPane.DEFAULT_LAYER);
		this.add(layeredPane, BorderLayout.CENTER);
	}
	
	public DrawToolBar getDrawToolBar(){
		return this.drawToolBar;
	}
	/**
	 * Only the first call builds the toolbar; later calls return at once without replacing the
	 * listener. The toolbar is added hidden, so setDrawToolVisible(true) is needed to show it.
	 */
	public void setDrawToolEnabled(ActionListener l, boolean useImageTool) {
		if (this.drawToolBar != null) {
			return;
		}
		this.drawToolBar = new DrawToolBar(this, useImageTool);
		this.drawToolBar.setBorder(BorderFactory.createEtchedBorder());
		this.drawToolBar.setPreferredSize(new Dimension(200, 31));
		this.add(this.drawToolBar, BorderLayout.NORTH);
		this.doLayout();
		this.drawToolBar.setVisible(false);
		this.drawToolBar.setActionListener(l);
	}

	public void setDrawToolVisible(boolean v) {
		if (this.drawToolBar == null) {
			return;
		}
		// Showing or hiding the toolbar changes the height left for the layered pane, so layout is
		// redone and resized refits the map. A call that would not change visibility does nothing.
		if (v) {
			if (!this.drawToolBar.isVisible()) {
				this.drawToolBar.setVisible(true);
				this.doLayout();
				resized();
			}
		} else {
			if (this.drawToolBar.isVisible()) {
				this.drawToolBar.setVisible(false);
				this.doLayout();
				resized();
			}
		}
	}
	/**
	 * SetUp the MapApp
	 * 
	 * @param l listener for the setup frame's actions
	 */
	public void setSetUpFrameEnabled(ActionListener l) {
		// The setup frame is created once and reused, and each call replaces its listener.
		if (setFrame == null) {
			createSetUpFrame();
		}
		setFrame.setActionListener(l);
		this.updateUI();
	}
	public void hideSetUpFrame() {
		if (this.setFrame != null) {
			this.setFrame.setVisible(false);
			this.updateUI();
		}
	}
	public void showSetUpFrame(LayerInfo lyrInfo) {
		// Does nothing until setSetUpFrameEnabled has created the frame.
		if (setFrame == null) {
			return;
		}
		// Centers the frame in the pane: for a 1000 by 800 pane, sx = 500 - 287 = 213 and sy = 400
		// - 245 = 155.
		int sx = this.getWidth() / 2 - 575 / 2;
		int sy = this.getHeight() / 2 - 490 / 2;
		setFrame.setBounds(sx, sy, 575, 497);
		// The frame is reinitialised on every show from the mapCfg set by the last reset.
		setFrame.init(mapCfg, lyrInfo);
		setFrame.setVisible(true);
		this.updateUI();
	}
	private void createSetUpFrame() {
		setFrame = new SetUpFrame(this);
		getLayeredPane().add(setFrame, JLayeredPane.PALETTE_LAYER);
	}
	public MapCfg getMapCfg(){
		return this.mapCfg;
	}
	
	/**
	 * Get screen image 
	 * @param transparent  transparent
	 * @return BufferedImage
	 */
	public BufferedImage getScreenImage(boolean transparent) {
		// Paints the whole pane through print into an image sized from the map view, ARGB when
		// transparent is set and RGB otherwise.
		int type = transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
	    BufferedImage img = new BufferedImage(mapView.getWidth(), mapView.getHeight(), type);
	    Graphics2D g2 = (Graphics2D) img.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		this.print(g2);
		g2.dispose();
		return img;
	}
	/**
	 * Get screen image with water mark
	 * @param waterMark  waterMark words
	 * @return BufferedImage
	 */
	public BufferedImage getScreenImage(String waterMark) {
	    BufferedImage img = new BufferedImage(mapView.getWidth(), mapView.getHeight(), BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2 = (Graphics2D) img.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		this.print(g2);
        // Everything drawn after this point, the watermark tiles, is blended at half opacity over
        // the captured map.
        AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        g2.setComposite(alpha);
        BufferedImage mark = getWaterMark(g2, waterMark);
        int w = mark.getWidth();
        int h = mark.getHeight();
        int xx = img.getWidth();
        int yy = img.getHeight();
        // Tiles the mark in steps of its own size, shifted 10 pixels: a 300 by 100 mark on an 800
        // by 600 image gives x of 0, 300 and 600 and y from 0 to 500 in steps of 100, which is 18
        // stamps.
        for (int x = 0; x < xx; x += w) {
        	for (int y = 0; y < yy; y += h) {
        		g2.drawImage(mark, x + 10, y + 10, null);
			}
		}
		g2.dispose();
		return img;
	}
    /**
     * Builds one transparent tile holding the text outline. For text 200 pixels wide the tile is
     * 300 by 100, and the outline is shifted 250 / 2 - 100 = 25 across and 40 down to its
     * baseline. The outline is stroked in translucent pale yellow, not filled, and g supplies only
     * the font render context. An empty text makes the TextLayout constructor throw
     * IllegalArgumentException.
     */
    private BufferedImage getWaterMark(Graphics2D g, String text){
        FontRenderContext frc = g.getFontRenderContext();
        Font f = new Font("Dialog", Font.BOLD, 24);
        TextLayout tl = new TextLayout(text, f, frc);
        int sw = (int)tl.getBounds().getWidth();
        BufferedImage mark = new BufferedImage(sw + 100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) mark.getGraphics();
        AffineTransform transform = new AffineTransform();
        transform.setToTranslation((sw + 50) / 2 - sw / 2, 40);
        Shape shape = tl.getOutline(transform);
        g2.setStroke(new BasicStroke(2f));// set stroke size
        g2.setColor(new Color(252, 249, 160, 120));
        g2.draw(shape);
        g2.dispose();
        return mark;
    }	
	/**
	 * Initialize 
	 * @param cfg new MapCfg
	 */
	public void init(MapCfg cfg){
		// Uses 72 dpi as the default screen resolution for scale computation.
		this.init(cfg, 72d);
	}
	/**
	 * Initialize 
	 * @param cfg new MapCfg
	 * @param dpi screen dpi
	 */
	public void init(MapCfg cfg, double dpi) {
		this.reset(cfg, dpi);
		// Each init call adds another resize listener, so init is for one-time setup and reset is
		// for later reconfiguration.
		addComponentListener(new ViewResizedAdapter(this));
	}
	/**
	 * Reset 
	 * @param cfg new MapCfg
	 */
	public void reset(MapCfg cfg) {
		this.reset(cfg, 72d);
	}
	/**
	 * Reset 
	 * @param cfg new MapCfg
	 * @param dpi screen dpi
	 */
	public void reset(MapCfg cfg, double dpi) {
		// Existing layers are cleared before the new configuration's layers are added, so reset
		// replaces rather than merges.
		this.mapCfg = cfg;
		if(mapView!=null){
			mapView.clearLayers();
		}
		this.mapView.setLabelCollisionMode(cfg.getLabelCollisionLevel());
		this.mapView.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
		Debug.debug("MapViewPane reset(MapCfg cfg, double dpi)  " + this.getWidth() + " / " + this.getHeight());
		// The scale control takes the layered pane's current pixel size with the configured
		// extents, scale limits and dpi. Later size changes reach the map through resized.
		ScaleCtrl ctrl = new ScaleCtrl(layeredPane.getWidth(), layeredPane.getHeight(), 
				cfg.getInitExtent(), cfg.getFullExtent(), cfg.getMinScale(), cfg.getMaxScale(), dpi);
		this.mapView.setLabelCollisionMode(cfg.getLabelCollisionLevel());
		this.mapView.init(ctrl);
		this.mapView.setAutoRefresh(cfg.isDrawWithAutoRefresh());
		this.mapView.setThreadPoolExecutor(cfg.getThreadPool());
		
		for(LayerInfo info : cfg.getLayerInfos()){
			this.mapView.addLayer(info);
		}
		// Layers are added in configuration order and then reordered by sortLayer.
		this.mapView.sortLayer();
	}
	public MapView getMapView(){
		return this.mapView;
	}
	/**
	 * Clears the screen, the add-on shapes and the info frames, then redraws. setClearViewPane
	 * alone leaves the redraw to its caller.
	 */
	void doClearViewPane() {
		this.setClearViewPane();
		this.mapView.redrawScreen();
	}
	void setClearViewPane() {
		mapView.clearScreen();
		mapView.clearAddOnShape();
		removeInfoFrames();
	}
	/**
	 * Removes only the frame components; their link lines go away through clearAddOnShape in
	 * setClearViewPane.
	 */
	void removeInfoFrames() {
		if (infoFrames != null) {
			for (InfoFrame f : infoFrames.values()) {
				layeredPane.remove(f);
			}
			this.infoFrames.clear();
		}
	}
	void updateInfoFrames() {
		Debug.debug("updateInfoFrames.");
		if (this.infoFrames.size() > 0) {
			for (InfoFrame f : this.infoFrames.values()) {
				f.reBounds();
			}
		}
	}
	@Override
	public  void resized() {
		Debug.debug("MapViewPane Resized..." + 
		layeredPane.getWidth() + "/" + layeredPane.getHeight() + " / " + layeredPane.getBounds());
		// Events while the pane has zero width or height, such as before first layout, are
		// ignored, so the map is never resized to an empty screen.
		if (layeredPane.getWidth() > 0 && layeredPane.getHeight() > 0) {
			this.mapView.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
			mapView.resizeScreen(mapView.getWidth(), mapView.getHeight());
			if (drawToolBar != null) {
				this.drawToolBar.hidePallette();
			}
		}
	}
	public JLayeredPane getLayeredPane() {
		return layeredPane;
	}
	/**
	 * code must name an open frame. The link line stored under the same code is removed, and the
	 * selection is cleared before only the add-on layer is redrawn.
	 */
	public void performRemoveInfoViewEvent(String code) {
		InfoFrame innerFrame = infoFrames.remove(code);
		innerFrame.clear();
		layeredPane.remove(innerFrame);
		mapView.removeAddOnShape(code);
		this.updateUI();
		mapView.requestFocus();
		mapView.clearSelectedValue();
		mapView.redrawAddOnScreen();
	}
	public void performCreateInfoViewEvent(String lyrName, String keyCode, XColumn[] items, Point p) {
		// A repeated code or null items creates nothing, so each code has at most one open frame.
		if (infoFrames.containsKey(keyCode)) {
			return;
		}
		if (items == null) {
			return;
		}
		InfoFrame innerFrame = new InfoFrame(this, keyCode, p);
		// init measures the content with the pane's Graphics, and the returned size becomes the
		// frame's size at the click point p.
		Dimension d = innerFrame.init(lyrName, items, this.getGraphics());
		innerFrame.setBounds(p.x, p.y, d.width, d.height);
		infoFrames.put(keyCode, innerFrame);
		layeredPane.add(innerFrame, JLayeredPane.POPUP_LAYER);
		// line linking the info frame to its map location
		FrameLinkLine plug = new FrameLinkLine(keyCode);
		// The line's map end is stored as p converted to world coordinates with the current
		// ScaleCtrl, not as screen pixels.
		plug.set(innerFrame, mapView.getScaleCtrl().toWorldX(p.x), mapView.getScaleCtrl().toWorldY(p.y));
		plug.setVisible(true);
		mapView.insertAddOnShape(plug);
		mapView.redrawAddOnScreen();
	}
	/**
	 * Adds xn and ye to each visible OpenMap layer's current provider offset and stores the sum in
	 * both the layer info and the provider, so repeated calls accumulate. The extent is reset only
	 * if at least one layer changed.
	 */
	public void performSatOffsetEvent____(double xn,double ye){
		int cnt = 0;
		final int size = mapView.getLayerSize();
		for(int x = 0;x<size;x++){
			MapLayer lyr = mapView.getLayer(x);
			LayerInfo info = lyr.getLayerInfo();
			if(info.isLayerVisible()){
				if(info.getLayerType()==LayerInfo.LAYER_OPENMAP){
					OpenMapLayer mapLayer = (OpenMapLayer)lyr;
					OpenMap openMap = mapLayer.getOpenMapProvider();
					OpenMapLayerInfo selected = (OpenMapLayerInfo)info;
					double xnOffset = xn + openMap.getXnOffset();
					double yeOffset = ye + openMap.getYeOffset();
					selected.setOffset(xnOffset, yeOffset);
					openMap.setXYOffset(xnOffset, yeOffset);
					cnt++;
				}
			}
		}
		if(cnt>0)mapView.resetExtent();
	}
	/**
	 * Sets an absolute offset on the named layer, in both its info and its provider, only when it
	 * is an OpenMap layer; unknown names and other layer types change nothing.
	 */
	public void setOpenMapOffset(String lyr, double xn,double ye){
		MapLayer mlyr = mapView.getLayer(lyr);
		if(mlyr!=null){
			LayerInfo info = mlyr.getLayerInfo();
			if(info!=null && info.getLayerType()==LayerInfo.LAYER_OPENMAP){
				((OpenMapLayerInfo)info).setOffset(xn, ye);
				OpenMap openMap = ((OpenMapLayer)mlyr).getOpenMapProvider();
				openMap.setXYOffset(xn, ye);
				mapView.resetExtent();
			}
		}
	}
	/**
	 * Unlike the accumulating variant, writes an absolute offset to each provider only and leaves
	 * the offsets stored in the layer infos unchanged.
	 */
	public void setVisibleOpenMapOffset(double xn,double ye){
		int cnt = 0;
		final int size = mapView.getLayerSize();
		for(int x = 0;x<size;x++){
			MapLayer lyr = mapView.getLayer(x);
			LayerInfo info = lyr.getLayerInfo();
			if(info.isLayerVisible()){
				if(info.getLayerType()==LayerInfo.LAYER_OPENMAP){
					OpenMapLayer mapLayer = (OpenMapLayer)lyr;
					OpenMap openMap = mapLayer.getOpenMapProvider();
					openMap.setXYOffset(xn, ye);
					cnt++;
				}
			}
		}
		if(cnt>0)mapView.resetExtent();
	}
	/**
	 * Acts only when the add-on named RoadView is an AddOnRoadView.
	 */
	public void setRoadViewLocate(double x,double y,double deg){
		AddOnShape addOn = mapView.getAddOnShape("RoadView");
		if(addOn!=null && addOn instanceof AddOnRoadView){
			// The inner half of the view is a dead zone. On an 800 by 600 map, wgab is 200 and
			// hgab is 150, so a point at screen x 700 lies past 600 and the extent moves to it,
			// while a point at 400, 300 only redraws the marker.
			int wgab = mapView.getWidth()/4;
			int hgab = mapView.getHeight()/4;
			int scrx = (int)mapView.getScaleCtrl().toScreenX(x);
			int scry = (int)mapView.getScaleCtrl().toScreenY(y);
			if(scrx<wgab || scrx>(mapView.getWidth()-wgab) || scry<hgab || scry>(mapView.getHeight()-hgab)){
				((AddOnRoadView)addOn).setViewpoint(x,y,deg);
				mapView.moveExtent(x,y);
			}else{
				((AddOnRoadView)addOn).setViewpoint(x,y,deg);
				mapView.redrawAddOnScreen();
			}
		}
	}

	/**
	 * Writes one Group element per group, each listing its layers from the end of the array back
	 * to the start. With all false, only visible layers whose min and max scale bound the current
	 * scale factor, inclusive, are listed. Attribute values go through XMLUtil.cvt and layer names
	 * through escapeText.
	 */
	public String getLayerXML(boolean all) {
		int scale = mapView.getScaleCtrl().getMapScaleFactor();
		StringBuilder sb = new StringBuilder(200);
		LayerGroup[] lyrGroup = mapCfg.toLayerGroupArray();
		for (LayerGroup grp : lyrGroup) {
			sb.append("<Group name=").append(XMLUtil.cvt(grp.getName())).append(">");
			LayerInfo[] lyr = mapCfg.toLayerInfoArray(grp.getName());
			for (int x = lyr.length - 1; x >= 0; x--) {
				LayerInfo info = lyr[x];
				if (all || (info.isLayerVisible() && scale >= info.getLayerMinScale() && scale <= info.getLayerMaxScale())) {
					sb.append("<Layer type=")
							.append(XMLUtil.cvt(info.getLayerType())).append(">")
							.append(escapeText(info.getLayerName())).append("</Layer>");
				}
			}
			sb.append("</Group>");
		}
		return sb.toString();
	}
	/**
	 * & is replaced first so the entities added for < and > are not escaped again; null passes
	 * through unchanged.
	 */
	private static String escapeText(String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	/**
	 * Each WKT string gets the style at the same index. When style is shorter, the last parsed
	 * style is reused for the rest, and an empty style array leaves every shape with a null style.
	 */
	public void addMultiStyleShapes(String style[], String[] wkt, boolean clear, boolean move) throws Exception {
		if (clear)
			mapView.clearAddOnShape();
		// Without clear, earlier add-on shapes stay and this one is added beside them under a name
		// built from the current time in milliseconds.
		AddOnUserShapes addOn = new AddOnUserShapes("MarkedUserShape" + System.currentTimeMillis());
		addOn.setVisible(true);
		Envelope extent = new Envelope();
		Style s = null;
		for (int x = 0; x < wkt.length; x++) {
			if (x < style.length) {
				s = StyleParser.parse(style[x]);
			}
			XGeometry geom = WKT2GEOM.convert(wkt[x]);
			addOn.add(geom, s);
			if (move) {
				extent.expandToInclude(geom.getEnvelope());
			}
		}
		mapView.insertAddOnShape(addOn);
		if (move) {
			// Pads the combined envelope by half its larger side on every side: a 100 by 40 extent
			// gives gab 50 and becomes 200 by 140 before the map moves to it.
			double gab = Math.max(Math.abs(extent.maxx - extent.minx), Math.abs(extent.maxy - extent.miny)) * 0.5;
			extent.reset(extent.minx - gab, extent.miny - gab, extent.maxx + gab, extent.maxy + gab);
			mapView.moveExtent(extent);
		}else{
			mapView.redrawAddOnScreen();
		}
	}

}
