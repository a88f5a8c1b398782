package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.view.AddOnGeomMarker;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.SelectObjectEvent;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * <p>지도레이어 객체를 선택하여 속성값을 표시한다.</p>
 * 
 *
 */
public class SelectObject extends MapTool {
  private String lyr = null;
  /**
   * 생성자.
   */
  public SelectObject(String lyr) {
    this.lyr = lyr;
  }
  
  public String getName() {
    return "SelectObject";
  }
  
  /**
   * 왼쪽 단일 클릭 시 해당 지점의 객체를 선택한다.
   */
  public void mouseClicked(MouseEvent e) {    
    super.mouseClicked(e);
    if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.getClickCount() <= 1) {
        event(getCurX(), getCurY());
      }
    }
  }
  
  /**
   * 마우스로 선택한 지점 주변의 객체를 조회한다.
   * 현재 1-레코드만 가져오며, 표출을 도형을 색인화한다.
   * 
   * @param px 화면 x 좌표값 
   * @param py 화면 y 좌표값 
   */
  private void event(int px, int py) {
    ScaleCtrl ctrl = mapView.getScaleCtrl();
    
    // The previous selection is cleared before any early return, so a click that finds nothing
    // leaves nothing selected.
    mapView.clearSelectedValue();
    
    int mapScale = ctrl.getMapScaleFactor();    

    double wx = ctrl.toWorldX(px);
    double wy = ctrl.toWorldY(py);
    
    MapLayer layer = mapView.getLayer(lyr);
    if (layer == null) {
      return;
    }
    LayerInfo info = layer.getLayerInfo();
    
    if (info.isLayerVisible() == false) {
      return;
    }
    // Outside the layer's min/max scale the click selects nothing.
    if (mapScale < info.getLayerMinScale()
        || mapScale > info.getLayerMaxScale()) {
      return;
    }
    
    //해당 조회객체(도형)를 한개만 찾아 온다.
    double gab = ctrl.toWorldX(5) - ctrl.toWorldX(0);
    
    XGeometry    geom = layer.selected(wx, wy, gab);

    if (geom == null) {
      return;
    }
    //값을 넘겨주기 위한 간단한 객체
    String keyColumn = info.getKeyColumn();
    String keyValue = geom.get(info.getKeyColumn()).toString();
    
    // Only one "SelectObject" marker is kept, so the previous one is removed first.
    mapView.removeAddOnShape("SelectObject");
    
    AddOnGeomMarker addOn = new AddOnGeomMarker("SelectObject");
    
    //폴리곤이며, 2.5D 지도일때에만 3D 박스 효과를 적용한다.
    if (LayerInfo.isPolygon(info.getLayerType())) {
      if (mapView.getDrawMode() == MapView.DRAW_25D) {
        int h = 0;
        // A missing or non-numeric height leaves h at 0, and the 2.5D box is then drawn with zero
        // height.
        try {
          String floor = geom.get(info.getHeightColumn()).toString(); 
          h = (floor == null) ? 0 : Integer.parseInt(floor);
        } catch (Exception e) {
        }
        addOn.setDraw25D(true, h); //3d-polygon
      }
    }
    
    addOn.set(geom, info.getSelectedStyle());
    addOn.setVisible(true);
    mapView.insertAddOnShape(addOn);
    mapView.redrawAddOnScreen();

    //발생-이벤트 얻어온 형태의 객체를 기본 데이터로 가지고 있으며,
    //해당 정보가 무슨 형태인지 구분하기 위한 구분-문자열로 구성된다.
    MapEvent event = new MapEvent(this, 
        new SelectObjectEvent(lyr, keyColumn, keyValue), "SelectObject");
    //직접 발생시키는 대신 MapEvent에 의해 발생되었다고 MapView에 알린다.
    //이벤트 발생시키면 MapView가 모든 Listener들에게 알린다.
    mapView.fireMapEvent(event);
  }
}
