/*
 * Line layer for multi-line data; linear labels always go on the longest member line, and the
 * geometry is cast without a type check.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;

public class MLineStringLayer extends LineStringLayer {

    public MLineStringLayer(MapView view, LayerInfo info) {
        super(view, info);
    }

    protected XLineString getLineForLinearLabel(XGeometry geom) {
        return ((XMultiLineString) geom).getLongest();
    }
}
