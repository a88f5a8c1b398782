/*
 * Draws the polygon being marked by the inherited line tool as a translucent filled shape with a
 * solid outline. drawMapToolEvent first runs the default tool drawing and then passes the stored
 * marks to drawViewPoly. drawViewPoly converts the marks to view pixels through the map's
 * ScaleCtrl and joins them into one Path2D. While marking is on, the path is closed through the
 * current cursor end point; once marking is off, it is drawn only if there are at least three
 * marks.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapView;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * <p>다각형(Polygon) 표시를 롤백그로 그린다.</p>
 *
 */
public class PolyTool extends LineTool {
  
  public PolyTool() {
    super();
  }

  public String getName() {
    return "PolyTool";
  }

  /**
   * @override
   */
  protected void doAfterDrawLine(Point2D.Double pt) {
    //아무일 하지 않음.
  }
  
  /**
   * @override
   */
  public void drawMapToolEvent(Graphics g) {
    //1. default map-tool draw-event
    drawDefaultMapToolEvent(g);
    //2. draw poly
    Point2D.Double[] pts = getMarks();
    drawViewPoly(g, pts);
  }
  
  protected void drawViewPoly(Graphics g, Point2D.Double[] pts) {
    if (pts == null || pts.length == 0) {
      return;
    }
    // The end point is already in view pixels and is used below without conversion, unlike the
    // world-coordinate marks.
    int ex = getEndX();
    int ey = getEndY();
    
    ScaleCtrl mapCtrl = mapView.getScaleCtrl();
    
    //draw view-line
    Path2D.Double path = new Path2D.Double();
    path.moveTo(mapCtrl.toViewX(pts[0].x), mapCtrl.toViewY(pts[0].y));
    for (int cnt=1; cnt < pts.length; cnt++) {
      path.lineTo(mapCtrl.toViewX(pts[cnt].x), mapCtrl.toViewY(pts[cnt].y));
    }
    
    // While marking, the closing edges run from the last mark to the cursor and back to the first
    // mark, so two marks already show a triangle.
    if (isMarking()) {
      path.lineTo(ex, ey);
      path.lineTo(mapCtrl.toViewX(pts[0].x), mapCtrl.toViewY(pts[0].y));
      path.closePath();
    } else {
      if ( (isMarking() == false) && (pts.length >= 3)) {
        path.lineTo(mapCtrl.toViewX(pts[0].x), mapCtrl.toViewY(pts[0].y));
        path.closePath();
      } else {
        // Fewer than three finished marks cannot enclose an area, so nothing is drawn.
        if ( (isMarking() == false) && (pts.length < 3) ) {
          path.reset();
          path = null;
          return;
        }
      }
    }
    //해당 좌표들을 다각형 모양으로 그린다.
    Graphics2D g2 = (Graphics2D)g.create();
    // Drawing on a copy of the Graphics keeps the stroke and colour changes out of the caller's
    // context; the copy is disposed right after.
    drawViewPath(g2, path, mapView);
    g2.dispose();
  }
  
  public static void drawViewPath(Graphics2D g2, Path2D.Double path,
      MapView map) {
    LineStyle line = map.getLineStyle();
    FillStyle fill = map.getFillStyle();
    
    Color c = fill.getColor();
    
    g2.setStroke(line.getStroke());
    // The fill keeps the fill style's RGB but forces alpha to 100 of 255, so the map beneath stays
    // visible under the polygon.
    g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
    g2.fill(path);
    g2.setColor(line.getColor());
    g2.draw(path);
  }
}
