/*
 * A map tool that answers a single left click by finding the first selectable feature near the
 * cursor, drawing a highlight marker over it and raising an info-view event on the MapViewPane.
 * event() runs the steps in order: layer hit test, choice of a view anchor point for the popup,
 * marker insertion, then building the attribute columns. Features from the "lp_pa_cbnd" dataset
 * get their columns from a remote XML service keyed by the feature's "pnu" attribute; every other
 * layer uses its own visible columns.
 */
package pelbetro.gws;

import calnovan.geom.AnyVertex;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XPoint;
import calnovan.io.XColumn;
import calnovan.map.MapViewPane;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.AddOnGeomMarker;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.tool.MapTool;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class GWLandInfoTool extends MapTool {
	private MapViewPane mapViewPane;
	private String url  = null;
	public GWLandInfoTool(MapViewPane pane, String url){
		this.mapViewPane = pane;
		this.url = url;
	}
	public String getName(){
		return "GWLandInfoTool";
	}
	public void mouseClicked(MouseEvent e){
		super.mouseClicked(e);
		if(SwingUtilities.isLeftMouseButton(e)){
			// The first click of a double click still has a count of 1 and runs a lookup; only the
			// later clicks are dropped.
			if(e.getClickCount() > 1) return;
			event(getCurX(), getCurY());
		}
	}
	/**
	 * The selection is cleared before the hit test, so a click that hits nothing still clears the
	 * previous selection.
	 */
	private void event(int px, int py){
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		//-- 기존 선택 클리어
		mapView.clearSelectedValue();
		//-- 1.start
		int mapScale = ctrl.getMapScaleFactor();
		int size = mapView.getLayerSize();
		double wx = ctrl.toWorldX(px), wy = ctrl.toWorldY(py);
		MapLayer layer = null;
		LayerInfo info = null;
		XGeometry geom = null;

		// The search runs from the highest layer index down to 0 and stops at the first layer
		// whose selected() returns a geometry.
		for (int i=size-1; i>=0; i--) {	//-- 아래 레이어를 우선한다.
			layer = mapView.getLayer(i);
			info = layer.getLayerInfo();
			if(info.isLayerVisible() && info.isLayerSelectable()) {
				// Both scale bounds are inclusive.
				if (mapScale >= info.getLayerMinScale() && mapScale <= info.getLayerMaxScale()) {
					// The tolerance is the world-space width of 5 view pixels along x: if toWorldX
					// maps pixel 0 to 1000.0 and pixel 5 to 1010.0, gab is 10.0 world units.
					double gab = ctrl.toWorldX(5) - ctrl.toWorldX(0);
					geom = layer.selected(wx, wy, gab);
					if (geom != null) break;
				}
			}
		}		
		if (geom == null) return;

		//-- 2.InfoMarker for info view position
		Point p = new Point();
		// Codes 1, 2 and 5 anchor the popup on the geometry itself; every other type falls back to
		// the clicked pixel.
		switch(geom.getType()) {
		case 1: // point
			p.x = (int)Math.round(ctrl.toViewX(((XPoint)geom).x));
			p.y = (int)Math.round(ctrl.toViewY(((XPoint)geom).y));
			break;
		case 2: // linestring
			XLineString line = (XLineString)geom;
			AnyVertex pt =  Utility.findShortestPointOnLine(line.getCoordinate(), wx, wy);
			if (pt != null) {
				p.x = (int)Math.round(ctrl.toViewX(pt.getX()));
				p.y = (int)Math.round(ctrl.toViewY(pt.getY()));
			}
			break;
		case 5: // multilinestring
			XMultiLineString mline = (XMultiLineString)geom;
			Point2D.Double shortestPt = new Point2D.Double();
			double shortest = Double.MAX_VALUE;
			// For a multi-line, the nearest point over all member lines wins, compared by the
			// length that findShortestPointOnLine returns.
			for (int x=0; x<mline.getNumLineString(); x++) {
				line = mline.getLineString(x);
				pt =  Utility.findShortestPointOnLine(line.getCoordinate(), wx, wy);
				if (pt != null && shortest>pt.getLen()) {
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

		//--3. InfoView
		//   AddOn InfoMarker for the selected feature
		AddOnGeomMarker addOn = new AddOnGeomMarker("GeomInfoMarker");
		//--- if 2.5D and column not null, draw object
		if (LayerInfo.isPolygon(info.getLayerType()) && mapView.getDrawMode() == MapView.DRAW_25D) {
			// Any exception while reading or parsing the height column leaves len at 0, and 2.5D
			// drawing is still switched on.
			int len = 0;
			try {
				String floor = geom.get(info.getHeightColumn()).toString();
				len = (floor == null) ? 0 : Integer.parseInt(floor);
			} catch(Exception ignore) {}
			addOn.setDraw25D(true, len);
		}
		addOn.set(geom, info.getSelectedStyle());
		addOn.setVisible(true);
		mapView.insertAddOnShape(addOn);

		//-- information
		String keyCode = StrUtil.getHashCode(geom.toString());		
		XColumn[] items = null;
		if(info.getDataset().equalsIgnoreCase("lp_pa_cbnd")){
			String pnu = geom.get("pnu").toString(); //필지고유번호
			// The pnu is appended with "&", so the configured URL has to already contain a query
			// string.
			items = makeXColumnFromURL(url + "&pnu=" + pnu);
		}else{
			items = makeXColumn(info, geom);
		}
		//-- info view event
		mapViewPane.performCreateInfoViewEvent(info.getLayerName(), keyCode, items, p);
		
	}
	/**
	 * The columns are added only after every tag has been read, so any failure in the fetch or the
	 * parse yields an empty array. The stream is closed in all cases.
	 */
	private XColumn[] makeXColumnFromURL(String url){
		ArrayList<XColumn> cols = new ArrayList<XColumn>();
		InputStream is = null;
		try{
			Debug.debug("GWLandInfoTool URL > " +url);
			URL u = new URL(url);
			is = u.openStream();
			
			Element root = XMLUtil.parseDOM(is);
			
			String addr = XMLUtil.getTagValue(XMLUtil.getElementByName(root, "소재지"));
			String jiga = XMLUtil.getTagValue(XMLUtil.getElementByName(root, "공시지가"));
			
			// The address and price tags are looked up from the document root, while the remaining
			// fields come from under this base element.
			Element base = XMLUtil.getElementByName(root, "일필지기본");
			
			String jimok = XMLUtil.getTagValue(XMLUtil.getElementByName(base, "지목명"));
			String area = XMLUtil.getTagValue(XMLUtil.getElementByName(base, "면적"));
			area += " m²";
			String owngb = XMLUtil.getTagValue(XMLUtil.getElementByName(base, "소유구분명"));
			String share = XMLUtil.getTagValue(XMLUtil.getElementByName(base, "공유인수"));
			String moveChg = XMLUtil.getTagValue(XMLUtil.getElementByName(base, "최종토지이동일자"));
			moveChg = date(moveChg);
			String ownChg = XMLUtil.getTagValue(XMLUtil.getElementByName(base, "최종소유권변동일자"));
			ownChg = date(ownChg);

			cols.add(new XColumn("기준일", 27, "현재", "기준일", true));
			cols.add(new XColumn("소재지", 27, addr, "소재지", true));
			cols.add(new XColumn("공시지가", 27, jiga, "공시지가", true));
			cols.add(new XColumn("지목", 27, jimok, "지목", true));
			cols.add(new XColumn("면적", 27, area, "면적", true));
			cols.add(new XColumn("소유구분", 27, owngb, "소유구분", true));
			cols.add(new XColumn("공유인", 27, share, "공유인수", true));
			cols.add(new XColumn("토지이동일", 27, moveChg, "토지이동일", true));
			cols.add(new XColumn("소유권변동일", 27, ownChg, "소유권변동일", true));
						
		}catch(Exception e){
			Debug.debug(IOUtil.getStackTrace(e));
		}finally{
			IOUtil.close(is);
		}
		return cols.toArray(new XColumn[cols.size()]);
	}
	/**
	 * Inserts dashes into an eight-character value: "12345678" becomes "1234-56-78". A null value,
	 * or one shorter than 8 characters, is returned unchanged, and longer values put all their
	 * trailing characters in the last part.
	 */
	private String date(String d){
		String r = "-";
		if(d == null || d.length() < 8) return d;
		r = d.substring(0, 4) + "-"; //년
		d  = d.substring(4);
		r += d.substring(0, 2); //월
		r += "-";
		r += d.substring(2); //일자
		return r;
	}
	/**
	 * Copies each visible column from the layer's extent columns, keeping their order. Each copy
	 * gets the feature's attribute of the same name as its string value; the layer's own column
	 * objects are not changed.
	 */
	private XColumn[] makeXColumn (LayerInfo info, XGeometry geom) {
		ArrayList<XColumn> visible = new ArrayList<XColumn>();
		for(XColumn c: info.getExtentColumns()) {
			if(!c.isVisible()) continue;
			XColumn x = c.clone();
			visible.add(x);
			x.setValue(geom.get(x.getName()).toString());
		}
		return visible.toArray(new XColumn[visible.size()]);
	}
}
