/*
 * Draws one polygon, such as a search buffer, on the map view in a given style, falling back to
 * the selected style when none was given. The polygon and style come from the second constructor
 * or set, and after destroy the draw does nothing.
 */
package calnovan.view;

import calnovan.geom.XPolygon;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.Graphics2D;

/**
 * 검색시 일부 도형 또는 버퍼가 설정된 경우 버퍼(폴리곤) 를 그려주기 위한 클래스
 */
public class AddOnSrchBuffer extends AddOnShape
{
  private XPolygon polygon = null;
  private Style style = null;

  public AddOnSrchBuffer (String name)
  {
    super(name);
    setTypeName("Srch");
  }

  public AddOnSrchBuffer (String name, XPolygon p, Style s)
  {
    super(name);
    setTypeName("Srch");
    this.polygon = p;
    this.style = s;
  }

  public void set(XPolygon p, Style s)
  {
    this.polygon = p;
    this.style = s;
  }

  /**
   * @see calnovan.view.AddOnShape#destroy()
   */
  public void destroy()
  {
    super.destroy();
    polygon = null;
    style = null;
  }

  public void draw(MapView mapView, Graphics2D g2)
  {
    if (polygon == null) return;

    // The polygon's scale control is refreshed on every draw so its screen coordinates follow the
    // view's current zoom and pan.
    polygon.setScaleCtrl(mapView.getScaleCtrl());

    // 스타일이 없으면 선택 스타일로 그린다
    if (style == null) {
      // The fallback is stored in the field, so later draws reuse it and never fetch it again.
      style = Style.getSelectedStyle(null);
    }

    FillStyle fillStyle = style.getFillStyle();
    LineStyle lineStyle = style.getLineStyle();

    PolygonLayer.drawPolygon(polygon, lineStyle, fillStyle, g2);
  }
}
