/*
 * Lets the user drag the frame for an image. drawBox0 previews only the outlined rectangle in the
 * view's line style. When the box is complete, doAfterDrawBox sends the command "EDIT_GrImage" to
 * the registered listener and then clears all tool state, so this tool never inserts a shape
 * itself.
 */
package calnovan.map.draw;

import calnovan.view.style.LineStyle;
import calnovan.view.tool.BoxTool;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DrawImage extends BoxTool {

	private GrImage drawed = null;

	public GrImage getDrawedGrShape() {
		return drawed;
	}

	public void setDrawedGrShape(GrImage gr) {
		drawed = gr;
	}

	protected ActionListener listener = null;

	public void setActionListener(ActionListener l) {
		listener = l;
	}

	public String getName() {
		return "DrawImage";
	}

	protected void doAfterDrawBox() {

		// The listener runs before clearMarking and reset, so the box marks still exist while it
		// handles the event; with no listener the box is dropped.
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED, "EDIT_GrImage"));
		}

		clearMarking();
		reset();
		mapView.redrawAddOnScreen();
	}

	protected void drawBox0(Graphics g, double scale, int ms_x, int ms_y,
			int me_x, int me_y) {

		LineStyle ls = mapView.getLineStyle();
		Graphics2D g2 = (Graphics2D) g.create();

		g2.setColor(ls.getColor());
		g2.setStroke(ls.getStroke());
		g2.drawRect(ms_x, ms_y, me_x - ms_x, me_y - ms_y);

		g2.dispose();
	}

}
