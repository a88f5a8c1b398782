/*
 * On a left click, sends "EDIT_GrText" to the registered listener with this tool as the source,
 * then clears marks and tool state and redraws. Line drags add nothing, since doAfterDrawLine is
 * empty, and only the default tool feedback is drawn.
 */
package calnovan.map.draw;

import calnovan.view.tool.LineTool;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class DrawText extends LineTool {
	protected ActionListener listener = null;

	public void setActionListener(ActionListener l) {
		listener = l;
	}

	public String getName() {
		return "DrawText";
	}

	public void mouseClicked(MouseEvent e) {

		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();
		if (SwingUtilities.isRightMouseButton(e)) {
			showLayerMenu();
		}
		// A right click shows the layer menu and stops here, as does any other non-left button,
		// without notifying the listener.
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}

		if (listener != null) {
			listener.actionPerformed(new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED, "EDIT_GrText"));
		}

		clearMarking();
		reset();
		mapView.redrawAddOnScreen();

	}

	protected void doAfterDrawLine(Point2D.Double pt) {
	}

	public void drawMapToolEvent(Graphics g) {
		drawDefaultMapToolEvent(g);
	}

}
