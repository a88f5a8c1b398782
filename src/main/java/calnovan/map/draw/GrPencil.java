/*
 * A freehand line that reuses GrLine's storage, drawing, segment selection and XML output. It
 * turns off vertex snapping, and when focused it marks only the first and last points instead of
 * every vertex.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapView;
import calnovan.view.style.StrokeManager;

import java.awt.Graphics2D;

/**
 * 铅笔对象，不支持顶点捕捉，焦点只显示起点和终点
 * 
 */
public class GrPencil extends GrLine {

	public GrPencil(String name) {
		super(name);
	}

	/**
	 * Always returns -1 and never sets snapIndex, so no pencil vertex is ever drawn highlighted.
	 */
	public int snapSelected(ScaleCtrl ctrl, int px, int py) {

		return -1;
	}

	public void drawScreenFocus(MapView view, Graphics2D g2) {

		g2.setStroke(StrokeManager.getManager()
				.getLine(100, 1.0f));
		ScaleCtrl ctrl = view.getScaleCtrl();

		// 开始坐标
		g2.setColor(snapColor);
		int r = SNAP / 2;
		// Start-point marker. For a one-point pencil the start and end squares land on the same
		// spot.
		int x = (int) ctrl.toScreenX(points[0].x);
		int y = (int) ctrl.toScreenY(points[0].y);
		g2.drawRect(x - r, y - r, SNAP, SNAP);

		// 结束坐标
		x = (int) ctrl.toScreenX(points[points.length - 1].x);
		y = (int) ctrl.toScreenY(points[points.length - 1].y);
		g2.drawRect(x - r, y - r, SNAP, SNAP);
	}

	public void drawViewFocus(MapView view, Graphics2D g2) {

		// Unlike drawScreenFocus, this uses the manager's default line rather than the type 100,
		// width 1 stroke.
		g2.setStroke(StrokeManager.getManager().getDefaultLine());
		ScaleCtrl ctrl = view.getScaleCtrl();

		// 开始坐标
		g2.setColor(snapColor);
		int r = SNAP / 2;
		int x = (int) ctrl.toViewX(points[0].x);
		int y = (int) ctrl.toViewY(points[0].y);
		g2.drawRect(x - r, y - r, SNAP, SNAP);

		// 结束坐标
		x = (int) ctrl.toViewX(points[points.length - 1].x);
		y = (int) ctrl.toViewY(points[points.length - 1].y);
		g2.drawRect(x - r, y - r, SNAP, SNAP);
	}
}
