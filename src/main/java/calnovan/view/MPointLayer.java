package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;

/**
 * Rendering of the multi point layer, drawing each point with a symbol marker.
 */
public class MPointLayer extends FeatureLayer {

    public MPointLayer(MapView view, LayerInfo info) {
        super(view, info);
    }

    /*
     * @see calnovan.view.FeatureLayer#renderShape
     * (calnovan .geom.XGeometry, calnovan.view.style.Style, java.awt.Graphics2D)
     */
    public void renderShape(XGeometry geom, Style style, Graphics2D g2d) {
        // Every member point gets the same symbol, drawn at its screen position by the point layer
        // drawing.
        XMultiPoint mPoint = (XMultiPoint) geom;
        SymbolStyle symStyle = style.getSymbolStyle();
        int num = mPoint.getNumPoint();
        for (int i = 0; i < num; i++) {
            PointLayer.drawPoint(mPoint.getScrX(i), mPoint.getScrY(i), symStyle, g2d);
        }
    }
}
