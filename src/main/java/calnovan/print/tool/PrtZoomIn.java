/*
 * Zoom-in tool for the print map view. A single or double left click zooms to a box half the map
 * area's size, centred on the click. A left drag draws a box that is ordered, clamped and fitted
 * to the map area's aspect ratio, then zoomed to on release. A middle press switches to panning,
 * which the inherited drag and release handlers carry out.
 */
package calnovan.print.tool;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * MapTool for Print MapView for ZoomIn
 */
public class PrtZoomIn extends PrtMapTool {
	
	public String getName(){
		return "PrtZoomIn";
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e){
	 	// do nothing
	}
	
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
        // left button check
		if (SwingUtilities.isLeftMouseButton(e) == false) {
			reset(); 
			return;
		}
		if (isMapBounds(e.getX(), e.getY()) == false) {
			reset(); 
			return;
		}
		// A third or later click resets instead of zooming again.
		if (e.getClickCount() <= 2) {
			cur_x = end_x = start_x = e.getX();
			cur_y = end_y = start_y = e.getY();
			Rectangle bnd = getDocMapBound();
			int scrWidth = bnd.width;
			int scrHeight = bnd.height;
			// Corners are relative to the map area; for a 400x300 area at (50,20) and a click at
			// (250,200), the box is (100,105)-(300,255), centred on the click at half size.
			int x1 = e.getX() - bnd.x - scrWidth/4;
			int y1 = e.getY() - bnd.y - scrHeight/4;
			int x2 = x1 + scrWidth/2;
			int y2 = y1 + scrHeight/2;
			zoom(x1,y1,x2,y2);
		} else {
			reset();
			return;
		}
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
		if (SwingUtilities.isMiddleMouseButton(e)) {
			// panning
			state = 12;
		} else {
			// zoom in
			state = 10;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		// The superclass runs first so a middle-button pan finishes before the checks below.
		super.mouseReleased(e);
		if (SwingUtilities.isLeftMouseButton(e) == false) {
			reset();
			return;
		}
		if (state != 10) {
			reset();
			return;
		}
	    
		// The extent check rejects boxes of 10 pixels or less in either direction, and the ratio
		// fit stretches the shorter side about its centre; subtracting the bounds then makes the
		// corners map-relative.
		if (checkDocMapExtent()) {
			Rectangle bnd = getDocMapBound();
			checkDocMapRatio();
			int x1 = start_x - bnd.x;
			int y1 = start_y - bnd.y;
			int x2 = end_x - bnd.x;
			int y2 = end_y - bnd.y;
			reset(); 
			zoom(x1,y1,x2,y2);
		} 
		reset();
		mapView.repaint(); 
	}

	/* (non-Javadoc)
	 * @see calnovan.view.tool.MapTool#drawMapToolEvent(java.awt.Graphics)
	 */
	public void drawMapToolEvent(Graphics g) {
		// should paint defaultMapToolEvent
		super.drawMapToolEvent(g);
		// paint toolEvent for PrtZoomIn, if it's not panning or wheelzoom.
		if (state != 12 && state != 13)
			drawPrtZoomEvent(g);
	}
}
