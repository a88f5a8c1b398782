/*
 * Zoom-out tool for the print map view. A single or double left click zooms to a box 1.25 times
 * the map area's size, centred on the click. A left drag zooms out by an amount set by the dragged
 * box: a smaller box zooms out further. A middle press switches to panning, which the inherited
 * handlers carry out.
 */
package calnovan.print.tool;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * MapTool for Print MapView for ZoomOut
 */
public class PrtZoomOut extends PrtMapTool {
	
	public String getName(){
		return "PrtZoomOut";
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e){
		// do Nothing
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
		if (e.getClickCount() <= 2) {
			cur_x = end_x = start_x = e.getX();
			cur_y = end_y = start_y = e.getY();
			Rectangle bnd = getDocMapBound();
			int width = bnd.width;
			int height = bnd.height;
			// For a 400x300 area these become 500 and 375; a click at map-relative (200,150) gives
			// the box (-50,-37)-(450,338).
			width += width / 4;
			height += height / 4;
			int x1 = e.getX() - bnd.x - width/2;
			int y1 = e.getY() - bnd.y - height/2;
			int x2 = x1 + width;
			int y2 = y1 + height;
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
			// zoom out
			state = 11;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		// The superclass handles a finished middle-button pan before the left-button checks.
		super.mouseReleased(e);
		// A release outside the map area or with another button only resets.
		if (SwingUtilities.isLeftMouseButton(e) && isMapBounds(e.getX(), e.getY())) {	
			if (state != 11) {
				reset();
				return;
			}
			if (checkDocMapExtent()) {
				Rectangle bnd = getDocMapBound();
				checkDocMapRatio();
				// The box width is twice the area width minus the drag width, centred on the drag;
				// for a 400-wide area at x 0 and a drag from 100 to 300, x runs from -100 to 500.
				int x1 = -(bnd.width - (end_x - bnd.x));
				int y1 = -(bnd.height - (end_y - bnd.y));
				int x2 = bnd.width + start_x - bnd.x;
				int y2 = bnd.height + start_y - bnd.y;
				reset(); 
				zoom(x1, y1, x2, y2);
			} 
			reset();
			mapView.repaint();
			return;
		}
		reset();
	}

	/* (non-Javadoc)
	 * @see calnovan.view.tool.MapTool#drawMapToolEvent(java.awt.Graphics)
	 */
	public void drawMapToolEvent(Graphics g) {
		super.drawMapToolEvent(g);
		// paint toolEvent for PrtZoomOut, if it's not panning or wheelzoom.
		if (state != 12 && state != 13)
			drawPrtZoomEvent(g);
	}
}
