package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.utils.LiteList;

import java.awt.Graphics2D;
import java.awt.geom.Area;

/**
 * Base for map layers: holds the layer definition, the owning view, and the current search and
 * selection keys.
 */
public abstract class MapLayer {

    protected LayerInfo layerInfo = null;

    protected boolean drawLayer = true;

    protected MapView mapView = null;

    // currently searched object's key
    protected String[] searchedValue = null;

    // currently selected object's key
    protected String[] selectedValue = null;

    /**
     * Constructor<BR>
     * 
     * @param map
     * @param info
     */
    public MapLayer(MapView map, LayerInfo info) {
        mapView = map;
        layerInfo = info;
    }

    public abstract boolean isLoadComplete();

    /**
     * exist theme for level2 layer
     * 
     * @param name
     * @return boolean
     */
    public boolean isExistTheme(String name) {
        // Defaults: no themes, nothing selectable, size zero.
        return false;
    }

    public abstract void setScaleCtrl(ScaleCtrl scaleCtrl);

    /**
     * choose selected object.
     * 
     * @param x
     * @param y
     * @param snap
     * @return XGeometry
     */
    public XGeometry selected(double x, double y, double snap) {
        return null;
    }

    /**
     * get total number of the layers
     * 
     * @return int
     */
    public int size() {
        return 0;
    }

    /**
     * choose searched objects.
     * 
     * @param fld
     * @param value
     * 
     * @return XGeometry
     */
    public XGeometry[] find(String fld, String[] value) {
        // Returns null, not an empty array, so callers must check for null.
        return null;
    }

    // management system
    /**
     * whether the layer can be drawn
     * 
     * @return
     */
    public boolean canDrawLayer() {
        return drawLayer;
    }

    public LayerInfo getLayerInfo() {
        return layerInfo;
    }

    /**
     * initLayer runs after the new definition is stored so it reads that definition.
     */
    public void setLayerInfo(LayerInfo def) {
        layerInfo = def;
        initLayer();
    }
    
    protected abstract void initLayer();

    public abstract void resetRenderOption();

    /**
     * @param g2d
     * @return boolean
     */
    public abstract boolean printLayer(Graphics2D g2d);

    /**
     * レイヤをソートする
     */
    public int compareTo(Object obj) {
        if (layerInfo.getZIndex() > ((LayerInfo) obj).getZIndex())
            return -1;
        if (layerInfo.getZIndex() < ((LayerInfo) obj).getZIndex())
            return 1;
        return 0;
    }

    /**
     * Safe to call twice; afterwards layerInfo is null, so calls that read it, like compareTo,
     * will fail.
     */
    public void destroy() {
        if (layerInfo != null) {
            layerInfo.clear();
            layerInfo = null;
        }
        searchedValue = null;
        selectedValue = null;
    }

    public abstract void load();

    public abstract void interrupt();

    public abstract void renderLabel(Graphics2D g2d, LiteList<Area> labels);

    public abstract boolean renderLayer(OffScreen offScreen);

    public abstract void render(Graphics2D g2d, XGeometry geom);

    /*
     * set value of searched.
     * 
     * @param value
     */
    public void setSearchedValue(String[] value) {
        // The array is kept as passed, not copied here.
        searchedValue = value;
    }

    /*
     * clear searched value
     */
    public void clearSearchedValue() {
        searchedValue = null;
    }

    /**
     * set value of selected
     * 
     * @param value
     */
    public void setSelectedValue(String[] value) {
        selectedValue = value;
    }

    public void clearSelectedValue() {
        selectedValue = null;
    }

}
