/*
 * Turns a single left click on the map into an attribute lookup. The click is converted to world
 * coordinates, and the topmost layer that is visible, selectable and in range for the current
 * scale is hit-tested. The first feature found is highlighted with a marker shape. A screen anchor
 * point is then chosen for that feature, its visible attribute columns are copied with their
 * values, and all of it is handed to the map pane as an info-view event.
 */
package calnovan.map.tool;

import calnovan.geom.AnyVertex;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XPoint;
import calnovan.io.XColumn;
import calnovan.map.MapViewPane;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnGeomMarker;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.tool.MapTool;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * 정보조회 도구. 선택한 개별객체에 마커를 추가하고 정보보기 이벤트를 발생시킨다.
 */
public class InfoTool extends MapTool {

	/**
	 * Pane that receives the info-view event; it is set once in the constructor.
	 */
	private MapViewPane mapViewPane;

	public InfoTool(MapViewPane pane) {
		super();
		mapViewPane = pane;
	}

	@Override
	public String getName() {
		return "InfoTool";
		}

	/**
	 * Mouse Clicked Event
	 * @param e MouseEvent
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if (SwingUtilities.isLeftMouseButton(e)) {
			// Only single clicks start a lookup; the second click of a double-click is ignored.
			if (e.getClickCount() > 1) return;
			this.event(getCurX(),getCurY());
		}
	}

	/**
	 * 선택한 개별객체를 다른 스타일로 새롭게 출력하고 정보보기를 위해 Enevt를 던진다.
	 * @param px x 좌표
	 * @param py y 좌표
	 */
	private void event(int px, int py){
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		// The previous selection is cleared on every lookup, even when nothing ends up being hit.
		mapView.clearSelectedValue();

		/// 축척, 레이어개수, 좌표위치 구하기
		int mapScale = ctrl.getMapScaleFactor();
        int size = mapView.getLayerSize();
        double wx = ctrl.toWorldX(px);
        double wy = ctrl.toWorldY(py);

         MapLayer layer = null;
         LayerInfo info = null;
         XGeometry geom = null;

        // Layers are scanned from the highest index down, so the highest-index layer with a hit
        // wins. After the break, layer and info still refer to the layer that produced the hit,
        // which the marker and event code below depend on.
        for (int i = size-1; i >= 0; i--) {
       	 layer = mapView.getLayer(i);
       	 info  = layer.getLayerInfo();
       	 if (!(info.isLayerVisible() &&
       			 info.isLayerSelectable() &&
       			 mapScale >= info.getLayerMinScale() &&
       			 mapScale <= info.getLayerMaxScale())
       	) continue;
       	
       	// The hit tolerance is 5 screen pixels expressed in world units, so the same pixel
       	// distance covers less ground as the map zooms in.
       	double gab = ctrl.toWorldX(5) - ctrl.toWorldX(0);
       	geom = layer.selected(wx, wy, gab);
       	if (geom != null) break;
        }
        if (geom == null) return;

        Point p = new Point();
        // Picks the anchor in screen pixels: type 1 is handled as an XPoint, 2 as an XLineString
        // and 5 as an XMultiLineString; any other type uses the clicked pixel.
        switch (geom.getType()) {
			case 1:
				p.x = (int) Math.round(ctrl.toViewX(((XPoint)geom).x));
				p.y = (int) Math.round(ctrl.toViewY(((XPoint)geom).y));
				break;
			case 2:
				// LineString 의 가장 가까운 한점을 찾는다.
				XLineString line = (XLineString)geom;
				AnyVertex pt = Utility.findShortestPointOnLine(line.getCoordinate(), wx, wy);
				if (pt != null){
					p.x = (int) Math.round(ctrl.toViewX(pt.getX()));
					p.y = (int) Math.round(ctrl.toViewY(pt.getY()));
				}
				break;
			case 5:
				// Each part's nearest point is compared by getLen and the smallest is kept; for
				// example, parts at lengths 3.2 and 1.5 give the point from the 1.5 part.
				XMultiLineString mline = (XMultiLineString)geom;
				Point2D.Double shortestPt = new Point2D.Double();
				double shortest = Double.MAX_VALUE;
				for (int x = 0 ; x < ((XMultiLineString)geom).getNumLineString() ; x++){
					line = mline.getLineString(x);
					pt = Utility.findShortestPointOnLine(line.getCoordinate(), wx, wy);
					if ((pt != null) && (shortest > pt.getLen())){
						shortest = pt.getLen();
						shortestPt.x = pt.getX();
						shortestPt.y = pt.getY();
					}
				}
				
				p.x = (int)Math.round(ctrl.toViewX(shortestPt.x));
				p.y = (int)Math.round(ctrl.toViewY(shortestPt.y));
				break;
			default:
				p.x = px;
				p.y = py;
				break;
		}
        AddOnGeomMarker addOn = new AddOnGeomMarker("GeomInfoMarker");
        // In 2.5D drawing mode, polygon markers are raised by the value read from the layer's
        // height column; any exception while reading or parsing it leaves the height at 0.
        if (LayerInfo.isPolygon(info.getLayerType()) && mapView.getDrawMode() == MapView.DRAW_25D){
        	int h = 0;
        	try{
				String floor = geom.get(info.getHeightColumn()).toString();
				h = floor == null ? 0 : Integer.parseInt(floor);
        	}catch(Exception e){}
        	addOn.setDraw25D(true, h);
        }
        addOn.set(geom, info.getSelectedStyle());
        addOn.setVisible(true);
        mapView.insertAddOnShape(addOn);

        /// Event를 Invoke 하기위한 InfoViewEvent Parameter (1)
        String keyCode = StrUtil.getHashCode(geom.toString());
        ArrayList<XColumn> visible = new ArrayList<XColumn>();
        // Only visible extent columns are sent. Each one is cloned, so the feature's value is
        // written to the copy and not to the layer's column object.
        for (XColumn c : info.getExtentColumns()) {
			if (c.isVisible()) {
				XColumn x = c.clone();
				visible.add(x);
				x.setValue(geom.get(x.getName()).toString());
			}
		}

        XColumn[] items = visible.toArray(new XColumn[visible.size()]);
        mapViewPane.performCreateInfoViewEvent(info.getLayerName(), keyCode, items, p);
    }
}
