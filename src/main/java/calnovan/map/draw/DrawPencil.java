/*
 * Records a freehand stroke as a GrPencil. A left press clears earlier marks and stores the press
 * point in world coordinates. Each left drag appends the current cursor point and repaints.
 * Release appends the end point and inserts the shape. A click only resets the coordinates and
 * clears the marks, and shows the layer menu on the right button.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.view.tool.LineTool;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class DrawPencil extends LineTool {
	public String getName() {
		return "DrawPencil";
	}

	public void mouseClicked(MouseEvent e) {
		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();
		if (SwingUtilities.isRightMouseButton(e)) {
			showLayerMenu();
		}
		clearMarking();
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		clearMarking();
		// When state is 12, the press is left to the base tool and no start point is stored.
		if (state == 12)
			return;
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		addMark(new Point2D.Double(mapView.getScaleCtrl().toWorldX(getStartX()),
				mapView.getScaleCtrl().toWorldY(getStartY())));
		setMarking(true);
	}

	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		if (state == 12)
			return;
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		// Points go through the view's ScaleCtrl into world coordinates, so the stroke keeps its
		// place on the map after the view scale changes.
		addMark(new Point2D.Double(mapView.getScaleCtrl().toWorldX(cur_x),
				mapView.getScaleCtrl().toWorldY(cur_y)));
		mapView.repaint();
	}

	/**
	 * Only a stroke started by a left press is stored. Release adds the end point and always
	 * stores it, so a press without a drag still gives two points.
	 */
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		if (!isMarking())
			return;
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		addMark(new Point2D.Double(ctrl.toWorldX(getEndX()), ctrl
				.toWorldY(getEndY())));

		long startTime = System.currentTimeMillis();
		GrPencil pencil = new GrPencil(new StringBuilder("GrPencil_").append(
				startTime).toString());
		pencil.setVisible(true);
		pencil.setPoints(getMarks());
		mapView.insertAddOnShape(pencil);
		clearMarking();
		mapView.redrawAddOnScreen();
	}
}
