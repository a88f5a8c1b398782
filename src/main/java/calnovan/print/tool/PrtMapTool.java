package calnovan.print.tool;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.print.DocCtrl;
import calnovan.print.DocMapView;
import calnovan.print.PrintMapView;
import calnovan.view.MapView;
import calnovan.view.tool.IntExtent;
import calnovan.view.tool.MapTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * Base MapTool class for all print map tools.
 * Tool states: 10 = zoom in, 11 = zoom out, 12 = panning, 13 = wheel zoom.
 */
public class PrtMapTool extends MapTool {
	
	public String getName(){
		return "PrtMapTool";
	}
	//
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------	
	
	/**
	 * Determine whether x, y are inside the DocMapView bounds
	 * @param x x coordinate 
	 * @param y y coordinate
	 * @return true if the point is inside the DocMapView bounds
	 */
	protected boolean isMapBounds(int x, int y) { 
		// Rectangle.contains excludes the right and bottom edge, so a point at x + width is
		// outside.
		Rectangle bound = getDocMapBound();
		if (bound.contains(x, y)){
			return true;
		}
		return false; 
	}
	
	/**
	 * return bounds for DocMapView
	 * @return
	 */
	protected Rectangle getDocMapBound(){
		// mapView must be a PrintMapView or this cast throws ClassCastException; the same holds
		// for every tool in this package.
		DocCtrl docCtrl = ((PrintMapView)mapView).getDocCtrl();
		DocMapView  docMap = ((PrintMapView)mapView).getDocMapView();
		return docMap.getScrBounds(docCtrl);
	}
	
	/**
	 * return printable bounds for DocMapView
	 * @return
	 */
	protected Rectangle getDocMapPrtBound(){
		DocCtrl docCtrl = ((PrintMapView)mapView).getDocCtrl();
		DocMapView  docMap = ((PrintMapView)mapView).getDocMapView();
		return docMap.getPrtBounds(docCtrl);
	}
	
	//
	//----------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
       // right button check
		if (SwingUtilities.isRightMouseButton(e)){
			reset();
			return;
		}
		if (isMapBounds(e.getX(), e.getY()) == false) {
			reset(); 
			return;
		}
		// All three positions start at the click point, so the gesture begins with zero length.
		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e){
		if (SwingUtilities.isRightMouseButton(e)) {
			reset();
			return;
		}
		// End and current positions are taken even when the release lies outside the doc map.
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		// Only a pan is committed here. move() reads start and end, so it must run before reset().
		if (state == 12){
			move();
			clearTmpImage();
			reset();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e){
		// Points outside the doc map are ignored, so cur_x/cur_y keep the last inside point, which
		// eventWheel uses as its zoom anchor.
		if (isMapBounds(e.getX(), e.getY()) == false ) return;
		cur_x = e.getX();
		cur_y = e.getY();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			reset();
			return;
		}
		if (isMapBounds(e.getX(), e.getY()) == false) {
			reset(); 
			return;
		}
		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();
		// The middle button pans in every tool. The temporary image is created at the start of the
		// drag.
		if (SwingUtilities.isMiddleMouseButton(e)) {
			state = 12;
			createTmpImage();
		}
	}
	
	/**
	 * Do ZOOM action
	 * @param x1 ...start x
	 * @param y1 ...start y
	 * @param x2 ...end x
	 * @param y2 ...end y
	 */
	protected void zoom(int x1,int y1,int x2,int y2){ 
		// Coordinates are relative to the doc map's top-left corner; callers subtract bnd.x and
		// bnd.y.
		resetIntExtent();
		ScaleCtrl ctrl = ((PrintMapView)mapView).getDocMapViewScaleCtrl();
		Envelope extent = ScaleCtrl.toWorld(x1,y1,x2,y2,ctrl);
		// A request that covers the whole full extent is dropped, so zooming out stops at the full
		// extent.
		if (extent.contains(ctrl.getFullExtent())) return;
		mapView.mouseZoomTo(extent);
	}
	
	/**
	 * Do a MAP MOVE action
	 */
	protected void move(){   
		// A drag of zero length only repaints to drop the drag image.
		if (start_x == end_x && start_y == end_y){
			mapView.repaint();
			return;
		}
		ScaleCtrl ctrl = ((PrintMapView)mapView).getDocMapViewScaleCtrl();
		Envelope world = ctrl.getWorldExtent();
		// Panning is refused while the full extent is already in view.
		if (world.contains(ctrl.getFullExtent())) {
			mapView.repaint();
			return;
		}
		// The centre moves against the drag so the content follows the cursor: centre 100, start
		// 10, end 30 in world units gives 80.
		double mcx = ctrl.getMapCenterX() - (ctrl.toWorldX(end_x) - ctrl.toWorldX(start_x));
		double mcy = ctrl.getMapCenterY() - (ctrl.toWorldY(end_y) - ctrl.toWorldY(start_y));
		mapView.mouseMoveTo(mcx,mcy);
	}
	
	/**
	 * update the drag position and repaint, panning when in panning state.
	 * @param e MouseEvent
	 */
	public void mouseDragged(MouseEvent e){
		if (SwingUtilities.isRightMouseButton(e)) return;
		// Drags leaving the doc map keep the last inside end point.
		if (isMapBounds(e.getX(), e.getY()) == false) return;
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		if (state == 12) { 
			panning();
		}
		mapView.repaint();			
	}

	/**
	 * mouse wheel event fire for print map tools
	 */
	protected void eventWheel(){		
		Rectangle bnd = getDocMapBound();
		double width = bnd.width;
		double height = bnd.height;		
		double px = cur_x - bnd.x;
		double py = cur_y - bnd.y;
	    
		// The new window is width/wheelScale wide and shifted so the point under the cursor stays
		// put. Width 400, scale 2, px 300 gives dx 50 and a window of 150..350, where 300 still
		// maps to 300.
		double dx = (px - width/2) / wheelScale;
		double dy = (py - height/2) / wheelScale;
	    		
		double x1 = px - 0.5 * (width/wheelScale) - dx;
		double x2 = px + 0.5 * (width/wheelScale) - dx;
	    double y1 = py - 0.5 * (height/wheelScale) - dy;
		double y2 = py + 0.5 * (height/wheelScale) - dy;
			    
		// floor rounds negatives down, whereas an int cast would move -0.5 to 0.
		zoom((int)Math.floor(x1),(int)Math.floor(y1),(int)Math.floor(x2),(int)Math.floor(y2));
		// The scale goes back to 1.0 so the next wheel gesture starts fresh.
		wheelScale = 1.0;
	}

	
	/**
	 * draw moving image for panning tool
	 * @param g
	 */
	void drawDocMapPanningEvent(Graphics g) {
		int sx = getStartX();
		int sy = getStartY();
		int ex = getEndX();
		int ey = getEndY();
		
		Rectangle bnd = getDocMapBound();
		int w = bnd.width;
		int h = bnd.height;
		
		Point target = new Point(ex - sx, ey - sy);
		
		BufferedImage img = mapView.getOffScreen().getImage();
		int cx = img.getWidth() / 2;
		int cy = img.getHeight() / 2;
		 
		// The source window is centred in the off-screen image and shifted against the drag. A
		// drag of +20 in x reads 20 px further left, so the map appears moved 20 px right.
		src = new IntExtent(cx - w/2 - target.x, cy - h/2 - target.y,
							cx + w/2 - target.x, cy + h/2 - target.y);
		tgt = new IntExtent(bnd.x, bnd.y, bnd.x+w, bnd.y+h);
		drawDocMapOffImage(img, mapView.getAddOnScreen().getImage(), mapView, src, tgt, g);
	}
	
	/**
	 * created moving image for mouse wheel
	 */
	protected void wheelAnimation(int px, int py, double zoomFactor) {
		Rectangle bnd = getDocMapBound();
		double w = bnd.width;
		double h = bnd.height;
		// The target is the bounds scaled by zoomFactor about the cursor. Its left offset works
		// out to cursorOffset*(1-f): width 400, f 2, cursor at 300 gives -300..500, and 300 stays
		// at 300.
		double dx = (w - w*zoomFactor)/2;
		double dy = (h - h*zoomFactor)/2;
		double cx = w/2;
		double cy = h/2;
		double x1 = (px - bnd.x) * 1.0 - cx;
		double y1 = (py - bnd.y) * 1.0 - cy;
		double x2 = x1 - x1 * zoomFactor;
		double y2 = y1 - y1 * zoomFactor;
		dx += x2;
		dy += y2;
		double w2 = w * zoomFactor;
		double h2 = h * zoomFactor;
		
		BufferedImage img = mapView.getOffScreen().getImage();
		int icx = img.getWidth() / 2;
		int icy = img.getHeight() / 2;
		src = new IntExtent(icx - bnd.width/2, icy - bnd.height/2,
				            icx + bnd.width/2, icy + bnd.height/2);
		tgt = new IntExtent(bnd.x + (int)dx, bnd.y + (int)dy, 
				            bnd.x + (int)(dx + w2), bnd.y + (int)(dy + h2));
		// This only stores src and tgt. The drawing is done by drawDocMapWheelEvent.
		mapView.repaint();
	}
	
	/**
	 * draw moving image for mouse wheel
	 * @param g
	 */
	void drawDocMapWheelEvent(Graphics g) {
		// Nothing is drawn until src and tgt have been set.
		if (src == null || tgt == null) return;
		BufferedImage img = mapView.getOffScreen().getImage();
		drawDocMapOffImage(img, mapView.getAddOnScreen().getImage(), mapView, src, tgt, g);
	}
	
	/**
	 * draw moving image for panning and mouse wheel
	 * @param map offscreen image
	 * @param addon addon for offscreen image	 
	 * @param view MapView
	 * @param src moving source extent
	 * @param tgt moving target extent
	 * @param g Graphics
	 */
	private void drawDocMapOffImage(BufferedImage map, BufferedImage addon, MapView view, IntExtent src, IntExtent tgt, Graphics g) {
		Rectangle bnd = getDocMapBound();
		// The clip starts one pixel inside the bounds at the top and left, so that row and column
		// are not painted over.
		bnd.x += 1;
		bnd.y += 1;
		bnd.width -=1;
		bnd.height -= 1;
		
		// The caller's clip is restored afterwards; a null clip there means none, and
		// setClip(null) restores that.
		Rectangle orgClip = g.getClipBounds();
		g.setClip(bnd);
		
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.WHITE);
		g2.clearRect(bnd.x, bnd.y, bnd.width, bnd.height);
		g2.drawImage(map, tgt.x1, tgt.y1, tgt.x2, tgt.y2, src.x1, src.y1, src.x2, src.y2, view);
		// The add-on layer uses the same source and target so it stays aligned with the map.
		g2.drawImage(addon, tgt.x1, tgt.y1, tgt.x2, tgt.y2, src.x1, src.y1, src.x2, src.y2, view);
		g2.dispose();
		
		g.setClip(orgClip);
	}
	
	/**
	 * draw moving image
	 */
	protected void drawDefaultMapToolEvent(Graphics g){
		// 12 draws the pan image and 13 the wheel image; any other state draws nothing here.
		switch (state) {
		default: 
			break;
		case 12 : { drawDocMapPanningEvent(g); break;}
		case 13 : { drawDocMapWheelEvent(g);  break;}
		}	
	}
	
	
	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	
	/*
	 * check aspect between selected rectangle and DocMapView ratio
	 */
	void checkDocMapRatio() {
		// This expects start <= end, as checkDocMapExtent leaves them. The shorter side is reset
		// to the doc map's aspect around the selection centre: bounds 400x200 and a 100x80 drag
		// become 100x50.
		Rectangle bnd = getDocMapBound();
		int width = bnd.width;
		int height = bnd.height;
		if (end_x - start_x >= end_y - start_y) {
			double ratio = height*1.0 / (width*1.0);
			int dy = (int)(ratio * (end_x - start_x) * 0.5);
			int cy = start_y + (end_y - start_y)/2;
			start_y = cy - dy; end_y = cy + dy;
		} else {
			double ratio = width*1.0 / (height*1.0);
			int dx = (int)(ratio * (end_y - start_y) * 0.5);
			int cx = start_x + (end_x - start_x)/2;
			start_x = cx - dx; end_x = cx + dx;
		}
	} 
	
	/**
	 * check selected rectangle
	 */
	boolean checkDocMapExtent() {
		// check x rect
		if (end_x < start_x) {
			// Normalise so start <= end whatever the drag direction.
			int tmp = start_x;
			start_x = end_x;
			end_x = tmp;
		}
		// check y rect
		if (end_y < start_y) {
			int tmp = start_y;
			start_y = end_y;
			end_y = tmp;
		}
		if (start_x < 0) start_x = 0;
		if (start_y < 0) start_y = 0;
		// Clamping is to the whole component, not to the doc map bounds.
		if (end_x > mapView.getWidth()) end_x = mapView.getWidth();
		if (end_y > mapView.getHeight()) end_y = mapView.getHeight();
		// A selection of 10 px or less on either axis is treated as a click. The tool is reset and
		// false is returned.
		if (Math.abs(end_x - start_x) <= 10 || Math.abs(end_y - start_y) <= 10) {
			reset();
			return false;
		}
		return true;
	} 
	
	// ------------------------------------------------------------------------
	// paint
	// ------------------------------------------------------------------------
	
	void drawPrtZoomEvent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		
		g2.setColor(mapView.getLineStyle().getColor());
		g2.setStroke(mapView.getLineStyle().getStroke());
		int sx = getStartX();
		int sy = getStartY();
		int ex = getEndX();
		int ey = getEndY(); 
		// Nothing is drawn for a zero-length drag or while a start coordinate is negative.
		if ((sx == ex && sy == ey) || (sx < 0 || sy < 0)){
			g2.dispose();
			return;
		}
		// drawRect needs the top-left corner and a positive size, whichever way the drag went.
		int nsx = (ex > sx)? sx: ex;
		int nsy = (ey > sy)? sy: ey;
		g2.drawRect(nsx, nsy, Math.abs(ex - sx),Math.abs(ey - sy));
		g2.dispose();
	}	
	
}
