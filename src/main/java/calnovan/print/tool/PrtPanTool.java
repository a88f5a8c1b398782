/*
 * Panning tool for the print map view: a left or middle press inside the map area enters the
 * panning state (12), and the inherited drag and release handlers then move the map.
 */
package calnovan.print.tool;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Tool class for print map panning
 */
public class PrtPanTool extends PrtMapTool {
	
	public String getName(){
		return "PrtPanTool";
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// Bounds are checked before the button, so a press outside the map resets.
		if (isMapBounds(e.getX(), e.getY()) == false) {
			reset(); 
			return;
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			reset();
			return;
		}
		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();
		if (SwingUtilities.isMiddleMouseButton(e) || SwingUtilities.isLeftMouseButton(e)) {
			// panning
			state = 12;
		}
	}
}
