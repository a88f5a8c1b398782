/*
 * Shows a search radius as a translucent filled circle centred on the base point, whose radius is
 * the screen distance from the base point to the end point; colors and stroke come from the view's
 * fill and line styles.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * 검색을 위해 지정된 반경을 원으로 표시해주기 위한 에드온 레이어
 */
public class AddOnSrchRadius extends AddOnShape
{
  private double basex, basey; // 반경원의 기준점
  private double endx, endy; // 반경원의 종료점

  public AddOnSrchRadius (String name)
  {
    super(name);
    setTypeName("Srch");
  }

  public void set(double bx, double by, double ex, double ey)
  {
    basex = bx;
    basey = by;
    endx = ex;
    endy = ey;
  }

  public void destroy()
  {
    super.destroy();
  }

  public void draw(MapView map, Graphics2D g2)
  {
    ScaleCtrl mapCtrl = map.getScaleCtrl();

    int sx = (int) mapCtrl.toScreenX(basex);
    int sy = (int) mapCtrl.toScreenY(basey);
    int ex = (int) mapCtrl.toScreenX(endx);
    int ey = (int) mapCtrl.toScreenY(endy);

    // Radius in pixels comes from the truncated screen coordinates: base (100,100) and end
    // (103,104) give 5, so the oval box starts at (95,95) and is 10 by 10.
    int dist = (int) Point2D.distance(sx, sy, ex, ey);
    LineStyle line = map.getLineStyle();
    FillStyle fill = map.getFillStyle();

    Color c = fill.getColor();
    // Keeps the fill color's RGB but with alpha 100 of 255, so map content under the circle stays
    // visible.
    g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
    g2.fillOval(sx - dist, sy - dist, dist * 2, dist * 2);
    g2.setColor(line.getColor());
    g2.setStroke(line.getStroke());
    g2.drawOval(sx - dist, sy - dist, dist * 2, dist * 2);

  }
}
