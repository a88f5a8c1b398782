/*
 * Map tool that selects features on the front-most visible layer, either by a click or by a
 * dragged rectangle. It writes their key-column values into the layer's selection, redraws, and
 * fires an "IndexExtentChanged" event with the envelope of what was picked. Each selection clears
 * the view's earlier selection before searching. Every path ends in reset(), and no event is fired
 * when no feature matches or no key value is found.
 */
package calnovan.map.tool;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPolygon;
import calnovan.view.FeatureLayer;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * IndexIndexedExtent: selects features of the front-most visible layer by
 * click or drag and fires the extent of the selection.
 */

public class IndexIndexedExtent extends IndexCustomExtent {

	public IndexIndexedExtent() {
	}

	public String getName() {
		return "IndexIndexedExtent";
	}

	public void mouseClicked(MouseEvent e) {

		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();

		// Only a left click selects; any other button just resets the tool.
		if (!SwingUtilities.isLeftMouseButton(e)) {
			reset();
			return;
		}

		// front-end layer selection
		int frontEndIndex = getFrontEndIndex();
		mapView.clearSelectedValue();

		ScaleCtrl ctrl = mapView.getScaleCtrl();
		double wx = ctrl.toWorldX(cur_x);
		double wy = ctrl.toWorldY(cur_y);

		MapLayer layer = mapView.getLayer(frontEndIndex);
		// Five screen pixels, converted to world units, serve as the hit tolerance.
		double gab = ctrl.toWorldX(5) - ctrl.toWorldX(0);
		XGeometry geom = layer.selected(wx, wy, gab);
		if (geom == null) {
			reset();
			return;
		}

		// selected column value
		Object obj = geom.get(layer.getLayerInfo().getKeyColumn());
		// A feature with no key value gives no selection and no event.
		if (obj != null) {
			String rv = obj.toString();
			layer.setSelectedValue(new String[] { rv });
			mapView.redrawScreen();
			mapView.fireMapEvent(new MapEvent(mapView, geom.getEnvelope(),
					"IndexExtentChanged"));
		}

		reset();

		return;
	}

	public void mouseReleased(MouseEvent e) {

		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();

		if (start_x == end_x || start_y == end_y) {
			reset();
			return;
		}

		checkExtent();

		// front-end layer selection
		int frontEndIndex = getFrontEndIndex();
		mapView.clearSelectedValue();

		ScaleCtrl ctrl = mapView.getScaleCtrl();
		// The origin is the world x of the press point and the world y of the release point, with
		// the absolute world spans as width and height.
		Rectangle2D.Double rec = new Rectangle2D.Double(
				ctrl.toWorldX(start_x), ctrl.toWorldY(end_y),
				Math.abs(ctrl.toWorldX(end_x) - ctrl.toWorldX(start_x)),
				Math.abs(ctrl.toWorldY(start_y) - ctrl.toWorldY(end_y)));

		FeatureLayer layer = (FeatureLayer) mapView.getLayer(frontEndIndex);
		int layerType = layer.getLayerInfo().getLayerType();
		// only polygon (3) and multi-polygon (6) layers are handled
		if (layerType != 3 && layerType != 6) {
			reset();
			return;
		}

		ArrayList<String> keys = new ArrayList<String>();
		// Starts empty and grows to cover the envelope of each intersecting feature.
		Envelope indexExtent = new Envelope();
		if (layerType == 3) {
			for (XGeometry geom : layer.getGeometries()) {
				if (Utility.toArea((XPolygon) geom).intersects(rec)) {
					indexExtent.expandToInclude(geom.getEnvelope());
					// selected column value
					Object obj = geom.get(layer.getLayerInfo().getKeyColumn());
					if (obj != null) {
						String rv = obj.toString();
						keys.add(rv);
					}
				}
			}
		} else if (layerType == 6) {
			for (XGeometry geom : layer.getGeometries()) {
				if (Utility.toArea((XMultiPolygon) geom).intersects(rec)) {
					indexExtent.expandToInclude(geom.getEnvelope());
					// selected column value
					Object obj = geom.get(layer.getLayerInfo().getKeyColumn());
					if (obj != null) {
						String rv = obj.toString();
						keys.add(rv);
					}
				}
			}
		}

		// With no keys collected, the selection stays cleared and no event is fired.
		if (keys.size() == 0) {
			reset();
			return;
		}

		layer.setSelectedValue(keys.toArray(new String[keys.size()]));
		mapView.redrawScreen();
		mapView.fireMapEvent(new MapEvent(mapView, indexExtent,
				"IndexExtentChanged"));

		keys.clear();
		reset();

		return;
	}

	/**
	 * Scans from the highest layer index down and returns the first visible layer. For example,
	 * with layers 0 to 3, layer 3 hidden and layer 2 visible, it returns 2; with none visible it
	 * returns 0.
	 */
	private int getFrontEndIndex() {

		int frontEndIndex = 0;

		for (int i = mapView.getLayerSize() - 1; i >= 0; i--) {
			if (mapView.getLayer(i).getLayerInfo().isLayerVisible()) {
				frontEndIndex = i;
				break;
			}
		}
		return frontEndIndex;
	}

	public void drawMapToolEvent(Graphics g) {

		// Skips drawing when either side is zero, while the parent skips only when both are.
		if (start_x == end_x || start_y == end_y)
			return;

		super.drawMapToolEvent(g);
		return;
	}

}
