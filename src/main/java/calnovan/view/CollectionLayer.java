/*
 * A feature layer whose renderShape draws one geometry by its type code with the matching part of
 * the given style: the point symbol for code 1, each point of a multipoint for code 4, the line
 * style path for codes 2 and 5, and a filled, outlined polygon for codes 3 and 6. Any other code
 * draws nothing.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;

public class CollectionLayer extends FeatureLayer
{

  ///////////////////////////////////////////////////////////////////////////
  public CollectionLayer (MapView view, LayerInfo info)
  {
    super(view, info);
  }

  /**
   * Implementation of drawing compositional shape data
   */
  public void renderShape(XGeometry geom, Style style, Graphics2D g2d)
  {
    // The casts below rely on the type code: a code-1 geometry must be an XPoint and a code-4 one
    // an XMultiPoint, or a ClassCastException is thrown.
    int type = geom.getType();

    switch (type) {

      // 점 도형들은 기존 심볼 스타일로 그린다

      case 1:
      {
        SymbolStyle symStyle = style.getSymbolStyle();
        XPoint p = (XPoint) geom;
        PointLayer.drawPoint(p.getScrX(), p.getScrY(), symStyle, g2d);
        break;
      }
      case 2:
      case 5:
      {
        LineStyle lineStyle = style.getLineStyle();
        LineStringLayer.drawPath(geom, lineStyle, g2d);
        break;
      }
      case 3:
      case 6:
      {
        FillStyle fillStyle = style.getFillStyle();
        LineStyle lineStyle = style.getLineStyle();
        PolygonLayer.drawPolygon(geom, lineStyle, fillStyle, g2d);
        break;
      }
      case 4:
      {
        XMultiPoint mPoint = (XMultiPoint) geom;
        SymbolStyle symStyle = style.getSymbolStyle();
        int num = mPoint.getNumPoint();

        // Every point is drawn with the same symbol style at its own screen position, and the
        // symbol color is left unchanged.
        for (int i = 0; i < num; i++) {
          PointLayer.drawPoint(mPoint.getScrX(i), mPoint.getScrY(i), symStyle, g2d);
        }
        break;
      }
    }
  }
}
