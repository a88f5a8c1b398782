/*
 * Draws polygon features either flat or as stacked 2.5D blocks. resetRenderOption chooses the mode
 * once per render pass. renderShape reads each feature's height attribute and passes it to the
 * matching static drawPolygon. Both drawPolygon overloads are static, so other layers can use them
 * without an instance.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * ポリゴンレイヤー
 * 
 */
public class PolygonLayer extends FeatureLayer {
	
	/**
	 * Serves both as the pixel shift between stacked layers and as the number of layers drawn per
	 * floor.
	 */
	private static final int FLOOR_SIZE = 2;
	protected boolean is25dDraw = false;
	
	public PolygonLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
	}

	@Override
	public void resetRenderOption() {
		super.resetRenderOption();
		// 2.5D needs the DRAW_25D mode and a height column name longer than one character.
		if(mapView.getDrawMode() == MapView.DRAW_25D && layerInfo.getHeightColumn().length() > 1) {
			is25dDraw = true;
		}else {
			is25dDraw = false;
		}
	}

	@Override
	public void renderShape(XGeometry geom, Style style, Graphics2D g2d) {
		FillStyle fillStyle = style.getFillStyle();
		LineStyle lineStyle = style.getLineStyle();
		if(is25dDraw) {
			int h = 0;
			// A missing attribute, a non-numeric value or any other exception leaves h at 0, which
			// is drawn as one floor.
			try {
				String floor = geom.get(layerInfo.getHeightColumn()).toString();
				h = floor == null ? 0 : Integer.parseInt(floor);
			}catch (Exception e) {
			}
			drawPolygon(geom, lineStyle, fillStyle, g2d, h);
		}else {
			drawPolygon(geom, lineStyle, fillStyle, g2d);
		}
	}
	
	/**
	 * ポリゴンを描画
	 * @param shape 描画するシェイプ
	 * @param lineStyle ラインスタイル
	 * @param fillStyle フィルスタイル
	 * @param g2d Graphics2D
	 * @param h 建物の高さ
	 */
	public static void drawPolygon(Shape shape, LineStyle lineStyle, FillStyle fillStyle, Graphics2D g2d, int h) {
		int floor = h <= 0 ? 1 : h;
		
		AffineTransform org = g2d.getTransform();
		// The shifts build on a fresh identity transform, not on the transform g2d had on entry;
		// the entry transform is restored at the end. For h=3 the loop runs 3*2-1=5 times,
		// shifting 2 pixels up each time, and the top face lands at -10.
		AffineTransform at = new AffineTransform();

		for(int k=0; k<(floor*FLOOR_SIZE)-1; k++) {
			at.translate(0, -FLOOR_SIZE);
			g2d.setTransform(at);
			g2d.setColor(fillStyle.getColor());
			g2d.fill(shape);
			LineStringLayer.drawPath(shape, lineStyle, g2d);
		}
		//色を戻す
		Paint p = fillStyle.getPaint();
		if (p != null) {
			g2d.setPaint(p);
		} else {
			g2d.setColor(fillStyle.getColor());
		}
		// The top face uses the style's Paint if it has one, while the side layers above always
		// use the plain fill color.
		g2d.fill(shape);
		LineStringLayer.drawPath(shape, lineStyle, g2d);
		g2d.setTransform(org);
	}
	
	/**
	 * ポリゴンを描画
	 * @param shape 描画するシェイプ
	 * @param lineStyle ラインスタイル
	 * @param fillStyle フィルスタイル
	 * @param g2d Graphics2D
	 */
	public static void drawPolygon(Shape shape, LineStyle lineStyle, FillStyle fillStyle, Graphics2D g2d) {
		// A Paint, such as a gradient or texture, takes precedence over the plain fill color.
		Paint p = fillStyle.getPaint();
		if (p != null) {
			g2d.setPaint(p);
		} else {
			g2d.setColor(fillStyle.getColor());
		}
		g2d.fill(shape);
		LineStringLayer.drawPath(shape, lineStyle, g2d);
	}
}
