/*
 * Draws a red line from an info frame's world position to a stored target point, with a small dot
 * at the target. Both points are converted through the view's scale control on every draw.
 */
package calnovan.map.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.map.InfoFrame;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;
import calnovan.view.style.StrokeManager;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Line linking an info frame's world position to a target point,
 * with a dot marking the target.
 */

public class FrameLinkLine extends AddOnShape {

	private InfoFrame frame;
	private double tgt_x = 0, tgt_y = 0;

	public FrameLinkLine(String name) {
		super(name);
		setTypeName("InfoFrameLinkLine");
	}

	/**
	 * The target coordinates are in world units. Nothing is drawn until a non-null frame is set,
	 * and destroy() clears it again.
	 */
	public void set(InfoFrame f, double x, double y) {
		this.frame = f;
		this.tgt_x = x;
		this.tgt_y = y;
		return;
	}

	public void destroy() {
		super.destroy();
		this.frame = null;
	}

	public void draw(MapView map, Graphics2D g2) {

		if (this.frame == null)
			return;

		ScaleCtrl ctrl = map.getScaleCtrl();
		double sx = this.frame.getWorldXY().x;
		double sy = this.frame.getWorldXY().y;

		g2.setColor(Color.RED);
		g2.setStroke(StrokeManager.getManager().getLine(100, 1.0f));

		int ssx = (int) ctrl.toScreenX(sx);
		int ssy = (int) ctrl.toScreenY(sy);

		int sex = (int) ctrl.toScreenX(this.tgt_x);
		int sey = (int) ctrl.toScreenY(this.tgt_y);

		// A 4 px dot centred on the target.
		g2.fillOval(sex - 2, sey - 2, 4, 4);
		g2.drawLine(ssx, ssy, sex, sey);

		return;
	}

}
