/*
 * Draws the closed outline of the point array given to set, converting each map point to screen
 * coordinates with the view's scale control and handing the path to PolyTool.drawViewPath; a null
 * or empty array draws nothing.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.view.tool.PolyTool;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * 입력한 좌표들로 닫힌 다각형을 그리기 위한 클래스
 */

public class AddOnSrchPoly extends AddOnShape
{
  public Point2D.Double pts[] = null;

  public AddOnSrchPoly (String name)
  {
    super(name);
    setTypeName("Srch");
  }

  public void set(Point2D.Double ps[])
  {
    this.pts = ps;
  }

  public void destroy()
  {
    super.destroy();
    pts = null;
  }

  public void draw(MapView map, Graphics2D g2)
  {
    if (pts == null || pts.length == 0) return;

    // 모든 좌표를 선(모서리)으로 연결한다
    ScaleCtrl mapCtrl = map.getScaleCtrl();
    Path2D.Double path = new Path2D.Double();

    path.moveTo(mapCtrl.toScreenX(pts[0].x), mapCtrl.toScreenY(pts[0].y));

    for( int cnt = 1; cnt < pts.length; cnt++ ){
      path.lineTo(mapCtrl.toScreenX(pts[cnt].x), mapCtrl.toScreenY(pts[cnt].y));
    }

    // The path always returns to the first point, so callers need not repeat it; a single point
    // gives a zero-length path.
    path.lineTo(mapCtrl.toScreenX(pts[0].x), mapCtrl.toScreenY(pts[0].y)); // 닫힌 다각형만 허용
    PolyTool.drawViewPath(g2, path, map);
  }
}
