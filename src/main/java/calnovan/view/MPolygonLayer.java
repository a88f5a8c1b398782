/*
 * Built by the factory for type 6; it behaves exactly like PolygonLayer.
 */
package calnovan.view;

public class MPolygonLayer extends PolygonLayer {

    public MPolygonLayer(MapView view, LayerInfo info) {
        super(view, info);
    }
}
