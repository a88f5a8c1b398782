/*
 * A map view used as an index. It accepts only feature layers and draws over them a translucent
 * rectangle with a crosshair for the world envelope held in extent. setIndexedExtent stores that
 * envelope. Each later change of this view's own extent (full, reset, move) and resetIndexedExtent
 * convert that same envelope again through the current scale control into the pixel rectangle
 * indexExtent, then repaint. paint draws the layers and the view screen first and the rectangle
 * last, so the rectangle stays on top.
 */
package calnovan.map;

import calnovan.geom.Envelope;
import calnovan.view.FeatureLayer;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.OffScreen;
import calnovan.view.Sorter;
import calnovan.view.style.StrokeManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class IndexView extends MapView{

	private static final long serialVersionUID = -8972859677439890964L;
	
	
	/**
	 * Pixel rectangle for extent in this view, rebuilt in place by makeIndexExtent, so the object
	 * returned by getIndexExtent reflects later updates.
	 */
	private Rectangle2D.Double indexExtent = new Rectangle2D.Double();
	private Envelope extent=null;
	
	/**
	 * False until the first fullExtent; resetExtent uses it to perform a full extent on its first
	 * call.
	 */
	private boolean isLoaded=false;
	
	public IndexView(){
		super();
		offScreen = new OffScreen();
		backMapService=null;
	}
	
	public void addLayer(MapLayer layer){			
		if(layer instanceof FeatureLayer)
			super.addLayer(layer); 
	}	
	
	public void loadAndDraw() {
		super.loadAndDrawScreen();
	}
	
	protected void resetOffScreen() {		
		int w=scaleCtrl.getScreenWidth();
		int h=scaleCtrl.getScreenHeight();
		offScreen.resetScreen(w, h);		
	}
	
	protected void drawAddOnScreen() {
	}
	
	public void sortLayer(){
		Sorter.sortLayerByOrder(mapLayers);
	}
	
	public void fullExtent() {
		super.fullExtent();		
		setIndexedExtent(extent);
		isLoaded=true;
	}
	
	public void resetExtent() {
		if (!isLoaded) fullExtent();
		else {
			super.resetExtent();
			setIndexedExtent(extent);
		}
	}
	
	public void moveExtent(Envelope env) {
		super.moveExtent(env);
		setIndexedExtent(extent);		
	}
	
	public void setIndexedExtent(Envelope e){
		extent=e;
		makeIndexExtent(extent);
		repaint();
	}
	
	public void resetIndexedExtent(){
		makeIndexExtent(extent);
		repaint();
	}
	
	private void makeIndexExtent(Envelope mapExtent){
		if(mapExtent==null)return;
		// Corners are floored separately and reordered below, because the view Y axis can run
		// opposite to world Y. Example: sx=10, ex=110, sy=200, ey=50 gives x=10, y=50, w=100,
		// h=150.
		int sx= (int) Math.floor(getScaleCtrl().toViewX(mapExtent.minx));
		int sy= (int) Math.floor(getScaleCtrl().toViewY(mapExtent.miny));
		int ex= (int) Math.floor(getScaleCtrl().toViewX(mapExtent.maxx));
		int ey= (int) Math.floor(getScaleCtrl().toViewY(mapExtent.maxy));
		
		int nsx=(ex > sx)? sx : ex;
		int nsy=(ey > sy)? sy : ey;
		int w=Math.abs(ex - sx);
		int h=Math.abs(ey - sy);
		
		indexExtent.setRect(nsx, nsy, w, h);
	}
	
	public Rectangle2D.Double getIndexExtent() {
		return indexExtent;
	}
	
	public void update(Graphics g) {
		paint(g);
	}
	
	public final Object idxLock=new Object();
	
	public void paint(Graphics g) {
		super.paint(g);
		if (getWidth()==0 || getHeight()==0) return;
		if (g==null) return;
		if (offScreen==null || offScreen.getImage()==null) return;
		Graphics2D lg = (Graphics2D)g.create();
		paintLayer(lg);
		lg.dispose();
		paintViewScreen(g);
		drawIndexExtent(g);
	}
	
	private void drawIndexExtent(Graphics g) {
		if (indexExtent==null) return;
		Graphics2D g2=(Graphics2D) g.create();
		g2.setColor(new Color(255,102,102,80));
		g2.fill(indexExtent);
		g2.setColor(new Color(147,11,11,255));
		g2.setStroke(StrokeManager.getManager().getLine(100, 2));
		g2.draw(indexExtent);
		g2.setStroke(StrokeManager.getManager().getLine(100, 0.25f));
		// The crosshair spans the whole view through the rectangle's centre, so the spot stays
		// visible even when the rectangle is only a few pixels wide.
		Line2D.Double wLine=new Line2D.Double(0, indexExtent.y+indexExtent.height/2,getWidth(),indexExtent.y+indexExtent.height/2);
		Line2D.Double hLine=new Line2D.Double(indexExtent.x+indexExtent.width/2,0,indexExtent.x+indexExtent.width/2,getHeight());
		g2.draw(wLine);
		g2.draw(hLine);
		g2.dispose();
	}
	
}
