/*
 * Map tool that lets the user drag a rectangle on the map and draws it as a rubber band. On
 * release it fires an "IndexExtentChanged" event carrying the rectangle in world coordinates.
 */
package calnovan.map.tool;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.view.MapEvent;
import calnovan.view.tool.MapTool;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * IndexCustomExtent: 현재 Map extent 변경
 */

public class IndexCustomExtent extends MapTool {

	public IndexCustomExtent() {
	}

	public String getName() {
		return "IndexCustomExent";
	}

	public void mouseClicked(MouseEvent e) {
		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();
	}

	public void mouseReleased(MouseEvent e) {

		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();

		// A drag with zero width or zero height counts as no selection.
		if (start_x == end_x || start_y == end_y) {
			reset();
			return;
		}

		// The event is fired only when checkExtent() returns true.
		if (checkExtent()) {
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			Envelope env = new Envelope(ctrl.toWorldX(start_x),
					ctrl.toWorldY(start_y), ctrl.toWorldX(end_x),
					ctrl.toWorldY(end_y));

			mapView.fireMapEvent(new MapEvent(mapView, env,
					"IndexExtentChanged"));
		}
		reset();
		mapView.repaint();

		return;
	}

	public void drawMapToolEvent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(mapView.getLineStyle().getColor());
		g2.setStroke(mapView.getLineStyle().getStroke());

		int sx = getStartX();
		int sy = getStartY();
		int ex = getEndX();
		int ey = getEndY();

		// neither point has been set yet
		if ((sx == ex && sy == ey) || sx < 0 || sy < 0) {
			g2.dispose();
			return;
		}

		// Normalises to the top-left corner: a start of (50, 40) and an end of (20, 70) give a 30
		// by 30 rectangle at (20, 40).
		int nsx = ex > sx ? sx : ex;
		int nsy = ey > sy ? sy : ey;

		g2.drawRect(nsx, nsy, Math.abs(ex - sx), Math.abs(ey - sy));

		g2.dispose();
		return;
	}

}
