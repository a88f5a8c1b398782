/*
 * Marks a search start point and end point on the map: draw converts both map coordinates to
 * screen pixels with the view's scale control, joins them with a line, and puts a small boxed "S"
 * or "E" label at each point using the view's fill, line and text styles. The points come only
 * from set; before it is called all four fields hold 0.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.tool.PolyTool;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * 검색시 시작점과 종료점을 표시하기 위한 AddOnLayer
 */
public class AddOnSrchCross extends AddOnShape
{
  private double minx, miny; // 시작점
  private double maxx, maxy; // 종료점

  public AddOnSrchCross (String name)
  {
    super(name);
    setTypeName("Srch");
  }

  public void set(double minx, double miny, double maxx, double maxy)
  {
    this.minx = minx;
    this.miny = miny;
    this.maxx = maxx;
    this.maxy = maxy;
  }

  public void draw(MapView map, Graphics2D g2)
  {
    ScaleCtrl ctrl = map.getScaleCtrl();
    // Screen coordinates are truncated to int because the boxes and labels below use integer pixel
    // calls.
    int sx = (int) ctrl.toScreenX(minx);
    int sy = (int) ctrl.toScreenY(miny);
    int ex = (int) ctrl.toScreenX(maxx);
    int ey = (int) ctrl.toScreenY(maxy);

    // 시작점 -> 끝점 선(line)을 그린다
    Path2D.Double path = new Path2D.Double();
    path.moveTo(sx, sy);
    path.lineTo(ex, ey);
    PolyTool.drawViewPath(g2, path, map);

    // 시작/종료점을 표시한다
    FontMetrics fm = g2.getFontMetrics();
    // Each box is the half glyph width doubled plus 10 pixels of padding; if "S" is 9 pixels wide,
    // xlen is 4 by integer division and the box is 18 by 20 pixels, with its top-left corner on
    // the point.
    int xlen = fm.stringWidth("S") / 2; // 글자 폭의 절반
    int ylen = 20; // 높이

    FillStyle fill = map.getFillStyle();
    TextStyle text = map.getTextStyle();
    LineStyle line = map.getLineStyle();

    g2.setColor(fill.getColor().brighter()); // 시작점
    g2.fillRect(sx, sy, xlen * 2 + 10, ylen);

    g2.fillRect(ex, ey, xlen * 2 + 10, ylen); // 종료점

    g2.setColor(line.getColor());
    g2.drawRect(sx, sy, xlen * 2 + 10, ylen); // 시작점
    g2.drawRect(ex, ey, xlen * 2 + 10, ylen); // 종료점

    g2.setFont(text.getMaxFont());
    g2.setColor(text.getFillColor());

    // OffScreen.offHighQuality is applied only around the two letters and undone right after by
    // onHighQuality.
    OffScreen.offHighQuality(g2);

    // The text baseline sits 5 pixels above the box bottom and 5 pixels in from its left edge.
    g2.drawString("S", sx + 5, sy + ylen - 5);
    g2.drawString("E", ex + 5, ey + ylen - 5);

    OffScreen.onHighQuality(g2);
  }
}
