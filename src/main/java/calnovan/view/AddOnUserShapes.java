/*
 * Holds a list of arbitrary geometries, each paired with its own style, and draws them in
 * insertion order over the map. geoms and styles are parallel lists: set replaces everything with
 * one pair, add appends a pair, and draw pairs entry x of one with entry x of the other. draw0
 * picks a drawing routine from the geometry's type code, and a code-7 collection is walked part by
 * part with the same style. After destroy both lists are null and draw only logs and returns.
 */
package calnovan.view;

import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.utils.Debug;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.util.ArrayList;

/**
 * 사용자 임의의 도형들을 지도상에 그리기 위한 AddOnsLayer 클래스
 *
 */

public class AddOnUserShapes extends AddOnShape
{
  /**
   * Parallel to styles; set and add change both lists together so the indexes stay aligned.
   */
  private ArrayList<XGeometry> geoms = null;
  private ArrayList<Style>     styles = null;

  public AddOnUserShapes (String name)
  {
    super(name);
    setTypeName("AddOnUserShapes");
    geoms = new ArrayList<XGeometry>();
    styles = new ArrayList<Style>();
  }

  public void set(XGeometry g, Style s)
  {
    geoms.clear();
    styles.clear();

    geoms.add(g);
    styles.add(s);
  }

  public void add(XGeometry g, Style s)
  {
    geoms.add(g);
    styles.add(s);
  }

  /**
   * @see calnovan.view.AddOnShape#destroy()
   */
  public void destroy()
  {
    super.destroy();
    geoms = null;
    styles = null;
  }

  public void draw(MapView map, Graphics2D g2)
  {
    // Only reached after destroy, since the constructor always creates both lists.
    if (geoms == null) {
      Debug.debug("AddOnUserShapes is Null: ");
      return;
    }

    // 지도(좌표계)상에 그리기
    for (int x = 0; x < geoms.size(); x++) {
      draw0(map, g2, geoms.get(x), styles.get(x));
    }
  }

  /**
   * Implementation of drawing  XGeometry
   */
  private void draw0(MapView map, Graphics2D g2, XGeometry geom, Style style)
  {
    // The scale control is set first so the geometry's screen coordinates reflect the current view
    // before any of them are read below.
    geom.setScaleCtrl(map.getScaleCtrl());

    switch (geom.getType()) {

      // 점 도형은 라벨 경계가 있으면 경계를, 없으면 심볼 스타일로 그린다

      case 1:
      {
        // A "label-bound" Area stored on the point takes precedence: only its outline is drawn
        // with the line stroke and color, and the symbol is skipped.
        Area bounds = (Area) geom.get("label-bound");
        LineStyle line = style.getLineStyle();

        if (bounds != null) {
          g2.setStroke(line.getStroke());
          g2.setColor(line.getColor());
          g2.draw(bounds);
        } else {
          SymbolStyle symStyle = style.getSymbolStyle();
          XPoint p = (XPoint) geom;
          PointLayer.drawPoint(p.getScrX(), p.getScrY(), symStyle, g2);
        }
        break;
      }
      // Codes 2 and 5 share the path routine, and codes 3 and 6 below share the polygon routine
      // with both fill and line style.
      case 2:
      case 5:
      {
        LineStyle lineStyle = style.getLineStyle();
        LineStringLayer.drawPath(geom, lineStyle, g2);
        break;
      }
      case 3:
      case 6:
      {
        FillStyle fillStyle = style.getFillStyle();
        LineStyle lineStyle = style.getLineStyle();
        PolygonLayer.drawPolygon(geom, lineStyle, fillStyle, g2);
        break;
      }
      case 4:
      {
        XMultiPoint mPoint = (XMultiPoint) geom;
        SymbolStyle symStyle = style.getSymbolStyle();
        // The symbol color is set to the line style's color before the points of the multipoint
        // are drawn; the same case inside a collection leaves the symbol color as it is.
        symStyle.setColor(style.getLineStyle().getColor());
        int num = mPoint.getNumPoint();

        for (int i = 0; i < num; i++) {
          PointLayer.drawPoint(mPoint.getScrX(i), mPoint.getScrY(i), symStyle, g2);
        }
        break;
      }
      case 7:
      {
        // Each part of the collection is drawn by its own type code.
        XCollection coll = (XCollection) geom;
        // Parts are drawn like top-level shapes, except that points ignore any label bound and a
        // part whose code matches no inner case, including 7, is skipped.
        for (int n = 0; n < coll.getNumGeometry(); n++) {
        XGeometry part = coll.getGeometryN(n);
        int type = part.getType();

        switch (type) {

          case 1:
          {
            SymbolStyle symStyle = style.getSymbolStyle();
            XPoint p = (XPoint) part;
            PointLayer.drawPoint(p.getScrX(), p.getScrY(), symStyle, g2);
            break;
          }
          case 2:
          case 5:
          {
            LineStyle lineStyle = style.getLineStyle();
            LineStringLayer.drawPath(part, lineStyle, g2);
            break;
          }
          case 3:
          case 6:
          {
            FillStyle fillStyle = style.getFillStyle();
            LineStyle lineStyle = style.getLineStyle();
            PolygonLayer.drawPolygon(part, lineStyle, fillStyle, g2);
            break;
          }
          case 4:
          {
            XMultiPoint mPoint = (XMultiPoint) part;
            SymbolStyle symStyle = style.getSymbolStyle();
            int num = mPoint.getNumPoint();

            for (int i = 0; i < num; i++) {
              PointLayer.drawPoint(mPoint.getScrX(i), mPoint.getScrY(i), symStyle, g2);
            }
            break;
          }
        }
        }

        break;
      }
    }
  }
}
