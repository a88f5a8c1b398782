package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.geom.XPolygon;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqSelect;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.ExBufferManager;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnSrchBuffer;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.SrchAreaEvent;
import calnovan.view.style.Style;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * <p>버퍼링 지오메트릭을 생성한다.</p>
 * 
 *
 */
public class SrchBuffer extends MapTool {
  private String lyr = null;
  private double radius = 0.1; //meter
  private Style style;
  
  /**
   * 생성자.
   */
  public SrchBuffer(String lyr, double dist) {
    this(lyr, dist, null);
  }
  
  public SrchBuffer(String lyr, double dist, Style drawStyle) {
    this.lyr = lyr;
    radius = dist;
    // A distance of zero or less becomes 0.1.
    if (radius <= 0.0) {
      radius = 0.1;
    }
    style = drawStyle;
    if (style == null) {
      // Without a drawing style, Style's selected style is used.
      style = Style.getSelectedStyle(null);
    }
  }
  
  public String getName() {
    return "SrchBuffer";
  }
  
  /**
   * 왼쪽 단일 클릭 시 해당 지점의 객체로 버퍼 조회를 한다.
   */
  public void mouseClicked(MouseEvent e) {
    // Earlier search add-ons are cleared on every click, whatever the button, before deciding
    // whether to search.
    mapView.removeAddOnTypes("Srch");
    mapView.redrawAddOnScreen();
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
   * 버퍼도형을 표출한다.
   * 
   * @param px 화면 x 좌표값 
   * @param py 화면 y 좌표값 
   */
  private void event(int px, int py) {
    //지도 객체를 검색하고, 선택한 객체의 정보를 가져온다.
    ScaleCtrl ctrl = mapView.getScaleCtrl();
    
    mapView.clearSelectedValue();
    
    int mapScale = ctrl.getMapScaleFactor();    

    double wx = ctrl.toWorldX(px);
    double wy = ctrl.toWorldY(py);
    
    MapLayer layer = mapView.getLayer(lyr);
    if (layer == null) {
      Debug.debug("MapLayer not found: " + lyr);
      return;
    }
    LayerInfo        info = layer.getLayerInfo();
    
    if (info.isLayerVisible() == false) {
      Debug.debug("MapLayer is not available: " + lyr);
      return;
    }
    // A layer that is not selectable is skipped, as is a hidden layer or one outside its scale
    // range. Each case logs a debug line.
    if (info.isLayerSelectable() == false) {
      Debug.debug("MapLayer is not available: " + lyr);
      return;
    }
    if (mapScale < info.getLayerMinScale() 
        || mapScale > info.getLayerMaxScale()) {
      Debug.debug("MapLayer is not available: " + lyr);
      return;
    }
    
    //해당 윈도우 좌표 주변의 객체(도형)를 한개만 찾아 온다.
    double gab = ctrl.toWorldX(5) - ctrl.toWorldX(0);
    XGeometry  geom = layer.selected(wx, wy, gab);
    
    if (geom == null) {
      return;
    }
    //도형 컬럼이 있는 레이어인지 확인한다.
    XColumn       xc = XColumn.getGeom(info.getExtentColumns());
    // The buffer is computed by the server on the geometry column, so a layer without one cannot
    // be buffered.
    if (xc == null) {
      Debug.debug("MapLayer is not FeatureLayer: " + lyr);
      return;
    }
    String      keyValue = geom.get(info.getKeyColumn()).toString();
    
    //서버 도형-테이블로 부터 특정 조건으로 버퍼링한 도형을 얻어온다.
    XPolygon bufferedShape = makeBufferResult(info, keyValue, radius);
    if (bufferedShape == null) {
      // A failed request is reported to listeners as an "ErrorMessage" event rather than thrown.
      mapView.fireMapEvent(new MapEvent(this,
          "Create Buffered Shape Error.", "ErrorMessage"));
      return;
    } else {
      // The polygon gets the current ScaleCtrl before it is drawn as an add-on.
      bufferedShape.setScaleCtrl(ctrl);
    }

    mapView.removeAddOnShape("AddOnGeomMarker");

    //버퍼링 모양을 표출한다.
    AddOnSrchBuffer addOn = 
      new AddOnSrchBuffer("AddOnSrchBuffer" + System.currentTimeMillis());
    addOn.set(bufferedShape, style);
    addOn.setVisible(true);
    mapView.insertAddOnShape(addOn);
    mapView.redrawAddOnScreen();

    //버퍼링 결과 도형을 이벤트를 발생시킨다.
    MapEvent event = new MapEvent(this, 
        new SrchAreaEvent(bufferedShape), "SearchBuffer");
    mapView.fireMapEvent(event);
  }
  
  /**
   * 서버에 버퍼 도형을 요청하여 첫 번째 결과 도형을 돌려준다.
   * 
   * @param info 레이어 정보
   * @param keyValue 대상 객체의 키 값
   * @param meter 버퍼 거리
   * @return 버퍼 도형, 실패하면 null
   */
  private XPolygon makeBufferResult(LayerInfo info, String keyValue, double meter) {
    ReqSelect   reqSelect = makeReqSelect(info, keyValue, meter);
    DataInput resIn = new DataInput();
    Connector connector = info.getConnector();
    
    ExBufferManager pool = ExBufferManager.getManager();
    ExByteBuffer byteBuf = pool.getByteBuffer();
    XPolygon polygon = null;
    try {
      connector.open();
      connector.execute(reqSelect, resIn, byteBuf);
      
      resIn.readHeader();
      // Only status 50 is read as success, and any other status returns null. Rows are read until
      // the first non-null geometry, and later rows are ignored.
      if (resIn.getStatus() == 50) {
        XGeometry geom = null;
        while (resIn.readMore()) {
          geom = resIn.getGeomFromGMX(1);
          if (geom != null) {
            polygon = (XPolygon)geom;
            break;
          }
        }
      }
    } catch (Exception e) {
      // Any exception yields null and is logged with the layer name and stack trace.
      polygon = null;
      StringBuilder esb = new StringBuilder(400);
      esb.append(info.getLayerName()).append(" >> ");
      esb.append(IOUtil.getStackTrace(e));
      Debug.debug(esb.toString());
    } finally {
      // The pooled buffer is returned and the connector, input and request are closed whether the
      // request succeeded or not.
      pool.putByteBuffer(byteBuf);
      IOUtil.close(connector, resIn, reqSelect);
    }
    return polygon;
  }
  
  /**
   * 키 값으로 대상 객체를 찾아 버퍼 도형을 구하는 요청을 만든다.
   * 
   * @param info 레이어 정보
   * @param keyValue 대상 객체의 키 값
   * @param meter 버퍼 거리
   * @return 조회 요청
   */
  private ReqSelect makeReqSelect(LayerInfo info, String keyValue, double meter) {
    ReqSelect reqSelect = new ReqSelect(info.getNodeName());
    XColumn  xc = XColumn.getGeom(info.getExtentColumns());
    String geomColName = xc.getName();
    StringBuilder sb = new StringBuilder(50);
    sb.append("ST_AsBinary").append("(");
    // With column "geom" and distance 10.0 the column expression is
    // ST_AsBinary(ST_Buffer(geom,10.0)).
    sb.append("ST_Buffer").append("(").append(geomColName).append(",").append(meter).append(")");
    sb.append(")");
    reqSelect.addColumn(new XColumn(sb.toString(), 15));
    reqSelect.setTargetName(info.getDataset());
    reqSelect.setCRS(info.getCrsName());  
    reqSelect.setUser(info.getUserName());
    sb.setLength(0);
    sb.append(info.getKeyColumn());
    // Single quotes in the key are doubled inside the literal, so O'K becomes 'O''K'.
    sb.append(" ='").append(keyValue.replace("'", "''")).append("'");
    //extentClause는 항상 키 조건보다 뒤에 연결하는 형식
    String clause = info.getExtentClause();
    if (StrUtil.isEmpty(clause)) {
      reqSelect.setClause(sb.toString());
    } else {
      // The extent clause is joined after the key condition with "and".
      reqSelect.setClause(sb.toString() + " and " + clause);
    }
    return reqSelect;
  }
}
