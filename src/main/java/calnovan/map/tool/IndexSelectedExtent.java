/*
 * Map tool that moves the index view's extent rectangle by dragging. On release it fires an
 * "IndexExtentChanged" event with that rectangle converted from screen to world coordinates.
 */
package calnovan.map.tool;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.map.IndexView;
import calnovan.view.MapEvent;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public class IndexSelectedExtent extends IndexCustomExtent {

	public IndexSelectedExtent() {
	}

	public String getName() {
		return "IndexSelectedExtent";
	}

	public void mouseDragged(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();

		int sx = getStartX();
		int sy = getStartY();
		int ex = getEndX();
		int ey = getEndY();

		// Applies only the movement since the previous drag event, because start is reset to the
		// pointer below. A drag from (100, 100) to (105, 98) shifts the rectangle by +5, -2.
		Rectangle2D.Double extent = ((IndexView) mapView).getIndexExtent();
		extent.setRect(extent.x + (ex - sx), extent.y + (ey - sy), extent.width,
				extent.height);

		mapView.repaint();

		start_x = e.getX();
		start_y = e.getY();

		return;
	}

	public void mouseReleased(MouseEvent e) {

		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();

		ScaleCtrl ctrl = mapView.getScaleCtrl();
		Rectangle2D.Double extent = ((IndexView) mapView).getIndexExtent();
		Envelope env = new Envelope((ctrl.toWorldX((int) extent.x)),
				(ctrl.toWorldY((int) extent.y)), (ctrl
						.toWorldX((int) (extent.x + extent.width))),
				(ctrl.toWorldY((int) (extent.y + extent.height))));

		mapView.fireMapEvent(new MapEvent(mapView, env,
				"IndexExtentChanged"));

		return;
	}

	/**
	 * No rubber band is drawn for this tool.
	 */
	public void drawMapToolEvent(Graphics g) {
		return;
	}

}
