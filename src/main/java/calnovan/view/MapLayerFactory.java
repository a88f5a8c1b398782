/*
 * Turns a LayerInfo into a concrete map layer by switching on its layer type. Codes 1 to 7 map
 * directly to the feature layer classes, and 200 builds a tile or open map layer. Any other code
 * returns null, so callers must handle a missing layer.
 */
package calnovan.view;

import calnovan.io.geotrans.GeoParam;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;

import java.util.ArrayList;

public class MapLayerFactory {

    public static MapLayer createLayer(MapView view, LayerInfo info) {
        MapLayer mapLayer = null;
        switch (info.getLayerType()) {
        case 1:
            mapLayer = new PointLayer(view, info);
            break;
        case 2:
            mapLayer = new LineStringLayer(view, info);
            break;
        case 3:
            mapLayer = new PolygonLayer(view, info);
            break;
        case 4:
            mapLayer = new MPointLayer(view, info);
            break;
        case 5:
            mapLayer = new MLineStringLayer(view, info);
            break;
        case 6:
            mapLayer = new MPolygonLayer(view, info);
            break;
        case 7:
            mapLayer = new CollectionLayer(view, info);
            break;
        case 200:
            // Code 200 requires info to be an OpenMapLayerInfo; otherwise this cast throws.
            mapLayer = createOpenMapLayer(view, (OpenMapLayerInfo) info);
            break;
        default:
            break;
        }
        return mapLayer;
    }

    /**
     * The provider class is found by reflection from the dataset name. Any exception from loading,
     * casting or configuring it is logged, and null is returned instead of a layer.
     */
    private static MapLayer createOpenMapLayer(MapView view, OpenMapLayerInfo info) {
        String dataset = info.getDataset();
        try {
            // dataset is a class name in calnovan.view, loaded by reflection; it needs a
            // no-argument constructor and must be an OpenMap.
            OpenMap provider = (OpenMap) Class.forName("calnovan.view." + dataset).newInstance();
            // The application-side parameters carry the configured x/y offsets, while the base
            // parameters always use zero offsets.
            GeoParam app = new GeoParam(info.getAppEllipsoid(), info.getAppBase(), info.getOffsetX(), info.getOffsetY());
            GeoParam base = new GeoParam(info.getBaseEllipsoid(), info.getBaseBase(), 0.0, 0.0);
            provider.initParam(base, app);
            provider.setBaseMapVersion(info.getBaseMapVersion());
            if (provider instanceof WmtsMap) {
                WmtsMap map = (WmtsMap) provider;
            } else if (provider instanceof TmsMap) {
                TmsMap tile = (TmsMap) provider;
                // The configured base URL string may list several URLs.
                tile.setBaseURL(getBaseURL(info.getBaseURL()));
                tile.setMapSize(info.getMinx(), info.getMiny(), info.getMaxx(), info.getMaxy(), info.getTileSize());
                tile.setZoomScale(info.getMaxScale(), info.getScaleLevel());
                tile.setFormat(info.getFormat());
            }
            return new OpenMapLayer(view, info, provider);
        } catch (Exception e) {
            Debug.debug(IOUtil.getStackTrace(e));
        }
        return null;
    }

    private static String[] getBaseURL(String strs) {
        ArrayList<String> arr = new ArrayList<String>();
        // Entries are split on ';' and empty ones are dropped, so "a;;b;" yields ["a", "b"].
        for (String s : strs.split(";")) {
            if (!StrUtil.isEmpty(s)) {
                arr.add(s);
            }
        }
        return arr.toArray(new String[arr.size()]);
    }
}
