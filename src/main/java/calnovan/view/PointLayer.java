package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * 点レイヤー
 * 
 */
public class PointLayer extends FeatureLayer {

	public PointLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
	}

	/**
	 * Draws nothing for a geometry. Points are drawn through the static drawPoint.
	 */
	@Override
	public void renderShape(XGeometry geom, Style style, Graphics2D g2d) {
	}
	
	/**
	 * 点を描画する
	 * @param x スクリーンX位置
	 * @param y スクリーンY位置
	 * @param s シンボルスタイル
	 * @param g2d Graphics2D
	 */
	public static void drawPoint(int x, int y, SymbolStyle s, Graphics2D g2d) {
		g2d.setColor(s.getColor());
		// With size 14, size/2 is 7, so the filled circle spans x-7..x+7 and y-7..y+7 and is
		// centred on (x, y).
		int size = 14;
		g2d.fill(new Ellipse2D.Double(x-size/2,y-size/2,size,size));
	}
}
