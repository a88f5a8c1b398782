/*
 * Selects, moves and reshapes the GrShape add-on shapes of a map view. A left click focuses the
 * first shape hit and tells the listener. Mouse moves record either a hover shape or, while a
 * shape is edited, the vertex under the cursor. A left drag then moves that vertex, or the whole
 * shape when no vertex is snapped. A left press that hits neither a vertex nor the shape ends
 * editing through reset.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.view.AddOnShape;
import calnovan.view.tool.MapTool;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class EditGrShape extends MapTool {
	public String getName() {
		return "EditGrShape";
	}

	protected GrShape editedGrShape = null;;
	/**
	 * Set by mouseMoved and read by mouseDragged; -1 means a drag moves the whole shape.
	 */
	protected int snapIndex = -1;
	/**
	 * Shape under the cursor while nothing is edited; drawMapToolEvent draws its focus as hover
	 * feedback.
	 */
	protected GrShape tempGrShape = null;
	protected ActionListener listener = null;

	public void reset() {
		end_y = -1;
		end_x = -1;
		start_y = -1;
		start_x = -1;
		editedGrShape = null;
		tempGrShape = null;
		snapIndex = -1;
	}

	public GrShape getEditedGrShape() {
		return editedGrShape;
	}

	public int getType() {
		return 100;
	}

	public void setActionListener(ActionListener l) {
		listener = l;
	}

	/**
	 * Returns the first GrShape, in the view's order, whose own hit test accepts the screen point,
	 * or null when none does.
	 */
	private GrShape selected(ScaleCtrl ctrl, int x, int y) {

		AddOnShape[] shps = mapView.getAddOnShape();
		for (int i = 0; i < shps.length; i++) {
			if (shps[i] instanceof GrShape) {
				if (((GrShape) shps[i]).selected(ctrl, x, y))
					return (GrShape) shps[i];
			}
		}
		return null;
	}

	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if (!SwingUtilities.isLeftMouseButton(e))
			return;

		// The previous selection loses focus first, so a click on empty map leaves nothing
		// focused.
		if (editedGrShape != null) {
			editedGrShape.setFocus(false);
			editedGrShape = null;
		}

		GrShape selected = selected(mapView.getScaleCtrl(), e.getX(), e.getY());

		if (selected != null) {

			editedGrShape = (GrShape) mapView.getAddOnShape(((AddOnShape) selected)
					.getName());
			editedGrShape.setFocus(true);

			String cmd = "";
			// A double click on a GrText or GrImage requests its editor, and a double click on any
			// other shape sends an empty command; a single click sends "EDIT_GrSHAPE".
			if (e.getClickCount() > 1) {
				String name = editedGrShape.getClass().getSimpleName();
				if (name.equalsIgnoreCase("GrText"))
					cmd = "EDIT_GrText";
				else if (name.equalsIgnoreCase("GrImage"))
					cmd = "EDIT_GrImage";
			} else {
				cmd = "EDIT_GrSHAPE";
			}
			if (listener != null)
				listener.actionPerformed(new ActionEvent(editedGrShape,
						ActionEvent.ACTION_PERFORMED, cmd));
		}
		mapView.redrawAddOnScreen();
	}

	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		tempGrShape = null;
		// snapIndex is not refreshed while nothing is edited; reset sets it back to -1.
		if (editedGrShape == null)
			tempGrShape = selected(mapView.getScaleCtrl(), e.getX(), e.getY());
		else
			snapIndex = editedGrShape.snapSelected(ctrl, e.getX(), e.getY());

		mapView.redrawAddOnScreen();
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (state == 12)
			return;
		if (SwingUtilities.isLeftMouseButton(e)) {

			if (editedGrShape == null)
				return;
			int snapped = editedGrShape.snapSelected(mapView.getScaleCtrl(),
					e.getX(), e.getY());
			// A press on the body but off every vertex keeps the selection, so the following drag
			// can move the shape.
			if (snapped == -1) {

				boolean chk = editedGrShape.selected(mapView.getScaleCtrl(),
						cur_x, cur_y);

				if (!chk) {
					editedGrShape.setFocus(false);
					reset();
					mapView.redrawAddOnScreen();
				}
			}
		}
	}

	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		if (state == 12)
			return;
		if (editedGrShape == null)
			return;
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (snapIndex == -1) {
				moveGrShape(editedGrShape, cur_x, cur_y);
			} else {
				movePoint(editedGrShape, snapIndex, cur_x, cur_y);
			}
			mapView.redrawAddOnScreen();
		}
	}

	private void movePoint(GrShape shape, int idx, int px, int py) {

		Point2D.Double[] points = shape.getPoints();
		if (points == null)
			return;

		ScaleCtrl ctrl = mapView.getScaleCtrl();
		// Both ends are converted to world units before subtracting, so the delta is in map
		// coordinates at any scale.
		double dx = ctrl.toWorldX(getEndX()) - ctrl.toWorldX(getStartX());
		double dy = ctrl.toWorldY(getEndY()) - ctrl.toWorldY(getStartY());

		if (shape instanceof GrRectangle) {
			// rectangles are rebuilt from the two opposite corners 0 and 2
			switch (idx) {
			case 0: {
				Point2D.Double pt0 = points[0];
				pt0.setLocation(pt0.x + dx, pt0.y + dy);
				Point2D.Double pt2 = points[2];
				shape.setPoints(new Point2D.Double[] { pt0, pt2 });
				break;
			}
			// Corner 1 takes its y from corner 0 and its x from corner 2. Example: dragging by dx
			// 5, dy -3 changes pt0.y by -3 and pt2.x by +5, leaving pt0.x and pt2.y alone.
			case 1: {
				Point2D.Double pt0 = points[0];
				Point2D.Double pt2 = points[2];
				pt0.setLocation(pt0.x, pt0.y + dy);
				pt2.setLocation(pt2.x + dx, pt2.y);
				shape.setPoints(new Point2D.Double[] { pt0, pt2 });
				break;
			}
			case 2: {
				Point2D.Double pt2 = points[2];
				pt2.setLocation(pt2.x + dx, pt2.y + dy);
				shape.setPoints(new Point2D.Double[] { points[0], pt2 });
				break;
			}
			case 3: {
				Point2D.Double pt0 = points[0];
				Point2D.Double pt2 = points[2];
				pt0.setLocation(pt0.x + dx, pt0.y);
				pt2.setLocation(pt2.x, pt2.y + dy);
				shape.setPoints(new Point2D.Double[] { pt0, pt2 });
				break;
			}
			}
		} else {
			// Other shapes move only the vertex at idx by the delta.
			Point2D.Double pt = points[idx];
			pt.setLocation(pt.x + dx, pt.y + dy);
		}
		// Moving the start to the current point makes the next drag measure its delta from here,
		// so the movement is applied step by step.
		start_x = px;
		start_y = py;
	}

	private void moveGrShape(GrShape shape, int px, int py) {
		Point2D.Double[] points = shape.getPoints();
		if (points == null)
			return;

		ScaleCtrl ctrl = mapView.getScaleCtrl();
		double dx = ctrl.toWorldX(getEndX()) - ctrl.toWorldX(getStartX());
		double dy = ctrl.toWorldY(getEndY()) - ctrl.toWorldY(getStartY());

		for (int i = 0; i < points.length; i++) {
			Point2D.Double pt = points[i];
			pt.setLocation(pt.x + dx, pt.y + dy);
		}

		start_x = px;
		start_y = py;
	}

	public void mouseReleased(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		// Does not call the base handler. Only when state is 12 does it zoom to the box from the
		// press point to here and then set state to -1.
		if (state == 12) {
			zoom(start_x, start_y, end_x, end_y);
			mapView.repaint();
			super.reset();
			state = -1;
		}
	}

	public void drawMapToolEvent(Graphics g) {
		drawDefaultMapToolEvent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		if (tempGrShape != null)
			tempGrShape.drawViewFocus(mapView, g2);

		g2.dispose();
	}
}
