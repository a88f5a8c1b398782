/*
 * Keeps a list of geometries in screen-pixel coordinates and draws them as markers, paths or
 * polygons in one style. addGeometry grows the layer envelope with each geometry. drawLayer first
 * asks isValid whether the current map scale and the draw mode allow drawing. A ScaleCtrl and a
 * style must be supplied through a constructor, setScaleCtrl or init before drawing. clear drops
 * the style along with the geometries, so init must run again before new geometries are drawn.
 */
package calnovan.view;

import calnovan.geom.Coordinate;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.utils.LiteList;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * 一時地図レイヤーを表現するクラス。
 * シェイプファイルをベクトル形式で一時的に描画等で使用する場合に使用します。<br>
 * マップロケーションを検索結果だけ示す場合、マップボード上での説明など、本クラスを使用します。<br>
 * 当クラスが管理する座標系は、ディスプレイ左上を原点とするピクセル単位の座標系とします。
 * 
 */
public class TempMapLayer {

	/** ポリゴン描画しきい値(画面上の面積が50以下は中心点に描画する) */
	private static final int MIN_AREA = 50;
	
	/**
	 * Draw modes: INSIDE_SCALE shows the layer only within the scale range, OUTSIDE_SCALE only
	 * outside it, and ALL_SCALE at every scale.
	 */
	public static final int INSIDE_SCALE = 100;
	public static final int OUTSIDE_SCALE = 101;
	public static final int ALL_SCALE = 102;
	
	/**
	 * Stays null with the TempMapLayer(int) constructor until setScaleCtrl or init supplies one;
	 * the scale checks and polygon drawing dereference it.
	 */
	private ScaleCtrl mapCtrl = null;
	private LiteList<XGeometry> features = new LiteList<XGeometry>();
	/**
	 * Only grows as geometries are added; it is reset only by clear.
	 */
	private Envelope layerEnvelope = new Envelope();
	private Style style = null;
	
	private int layerMinScale = 0;
	private int layerMaxScale = 0;
	private int drawMode = OUTSIDE_SCALE;
	
	public TempMapLayer(ScaleCtrl ctrl) {
		this(ctrl, OUTSIDE_SCALE);
	}

	public TempMapLayer(ScaleCtrl ctrl, int drawMode) {
		this.mapCtrl = ctrl;
		this.drawMode = drawMode;
	}

	/**
	 * Leaves mapCtrl null, so setScaleCtrl or init must follow before drawing.
	 */
	public TempMapLayer(int drawMode) {
		this.drawMode = drawMode;
	}
	
	public void setScaleCtrl(ScaleCtrl ctrl) {
		this.mapCtrl = ctrl;
	}
	
	public int getDrawMode() {
		return drawMode;
	}

	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
	}

	/**
	 * Style初期化を行う
	 * @param style レイヤーに設定するシンボリックスタイル
	 * @param minScale レイヤーを表示する最大スケール
	 * @param maxScale レイヤーを表示する最小スケール
	 */
	public void init(Style style, int minScale, int maxScale) {
		this.style = style;
		this.layerMinScale = minScale;
		this.layerMaxScale = maxScale;
	}
	
	/**
	 * 初期化処理
	 * @param mapCtrl 地図座標管理オブジェクト
	 * @param style レイヤーに設定するシンボリックスタイル
	 * @param minScale レイヤーを表示する最大スケール
	 * @param maxScale レイヤーを表示する最小スケール
	 */
	public void init(ScaleCtrl mapCtrl, Style style, int minScale, int maxScale) {
		this.mapCtrl = mapCtrl;
		this.style = style;
		this.layerMinScale = minScale;
		this.layerMaxScale = maxScale;
	}
	
	/**
	 * レイヤーのEnvelopeを返します。
	 * @return レイヤーのEnvelope
	 */
	public Envelope getEnvelope() {
		return layerEnvelope;
	}
	
	/**
	 * レイヤーに配置されたグラフィックのリストが空かどうか
	 * @return true:合同オブジェクトが存在しない false:存在する
	 */
	public boolean isEmpty() {
		return features.isEmpty();
	}
	
	/**
	 * 登録されているFeatureシェイプのサイズ
	 * @return シェイプサイズ
	 */
	public int size() {
		return features.size();
	}
	
	/**
	 * 指定インデックスのジオメトリを返す
	 * @param idx インデックス
	 * @return 指定したインデックスのジオメトリ
	 */
	public XGeometry getGeometry(int idx) {
		return features.get(idx);
	}
	
	/**
	 * リソースを解放し初期化する。
	 */
	public void clear() {
		if (features!=null) {
			features.clear();
		}
		layerEnvelope.setToNull();
		
		style = null;
	}
	
	/**
	 * 地図グラフィクスを追加することを目的としたメソッドです。
	 * @param g 表示するシェイプ
	 */
	public void addGeometry(XGeometry g) {
		features.add(g);
		layerEnvelope.expandToInclude(g.getEnvelope());
	}

	/**
	 * レイヤーを地図に対し描画します。
	 * @param g2 スクリーンDevise Graphics
	 */
	public void drawLayer(Graphics2D g2) {
		if (isValid()==false) {
			return;
		}
	
		//テーマ図を作成する
		int size = features.size();
	    XGeometry geom = null;
	    for (int g = 0; g < size; g++) {
	    	geom = features.get(g);
	        int type = geom.getType();
	        switch (type) {
	        	// Type 1 is cast to XPoint and marked at its screen position. Types 2 and 5 are
	        	// stroked as paths, 3 and 6 are filled polygons, and 4 is cast to XMultiPoint with
	        	// one marker per point. Any other type is skipped.
	        	case 1: {
	        		LineStyle s = style.getLineStyle();
	        		XPoint p = (XPoint)geom;
	        		drawLocation(p.getScrX(), p.getScrY(), s, g2);
	        		break;
	        	}
	        	case 2:
	        	case 5: {
	        		LineStyle lineStyle = style.getLineStyle();
	        		LineStringLayer.drawPath(geom, lineStyle, g2);
	        		break;
	        	}
	        	case 3:
	        	case 6: {
	        		FillStyle fillStyle = style.getFillStyle();
	        		LineStyle lineStyle = style.getLineStyle();

	        		Envelope rec = geom.getEnvelope();
	        		// Polygons that are too small to read are replaced by a marker. For example,
	        		// an envelope 5 by 8 pixels on screen has area 40, which is at most 50, so a
	        		// marker is drawn at its center.
	        		if (getArea(rec, mapCtrl)<=MIN_AREA) {
	        			//指定エリア以下の描画は中心点に点描画
	        			Coordinate c = rec.center();
	        			// The center is converted to screen pixels and rounded, so 12.5 becomes
	        			// 13.
	        			drawLocation((int)Math.round(mapCtrl.toScreenX(c.x)),
	        					(int)Math.round(mapCtrl.toScreenY(c.y)), lineStyle, g2);
	        		} else {
	        			//ポリゴン描画
		        		PolygonLayer.drawPolygon(geom, lineStyle, fillStyle, g2);
	        		}
	        		break;
	        	}
	        	case 4: {
	        		XMultiPoint mp = (XMultiPoint)geom;
		        	LineStyle s = style.getLineStyle();
		        	int num = mp.getNumPoint();
		        	for (int i = 0; i < num; i++) {
		        		drawLocation(mp.getScrX(i), mp.getScrY(i), s, g2);
		        	}
		        	break;
	        	}
	        	default: break;
	        }
		}
	}
	
	/**
	 * 画面上での矩形エリアを取得します。
	 * @param env 地図座標系でのEnvelope
	 * @return 面積
	 */
	private int getArea(Envelope env, ScaleCtrl ctrl) {
		// Converts the envelope corners to screen coordinates with the mapCtrl field and returns
		// the rounded area of the result.
		double minx = mapCtrl.toScreenX(env.minx);
		double miny = mapCtrl.toScreenY(env.miny);
		double maxx = mapCtrl.toScreenX(env.maxx);
		double maxy = mapCtrl.toScreenY(env.maxy);
		Envelope r = new Envelope(minx, miny, maxx, maxy);
		return (int)Math.round(r.area());
	}

	/**
	 * 有効なレイヤーかどうかを簡易チェックします。
	 * @return true false
	 */
	private boolean isValid() {
		// An empty layer never draws. Any drawMode other than OUTSIDE_SCALE or INSIDE_SCALE falls
		// through to true.
		if (features.isEmpty()) {
			return false;
		}
		if (drawMode==ALL_SCALE) {
			return true;
		}
		//MIN_SCALE <= scale <= MAX_SCALEの範囲では表示しない
		if (drawMode==OUTSIDE_SCALE) {
			// Both bounds are inclusive: with a range of 1000 to 5000, a scale of 5000 hides the
			// layer in OUTSIDE_SCALE mode and shows it in INSIDE_SCALE mode.
			if ((layerMinScale<=mapCtrl.getMapScaleFactor()) 
					&&(mapCtrl.getMapScaleFactor()<=layerMaxScale)) {
				return false;
			}
		}
		//MIN_SCALE <= scale <= MAX_SCALE の範囲のみ表示
		if (drawMode==INSIDE_SCALE) {
			if ((layerMinScale>mapCtrl.getMapScaleFactor()) 
					||(mapCtrl.getMapScaleFactor()>layerMaxScale)) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * 位置を描画します。
	 * @param px X表示位置
	 * @param py Y表示位置
	 * @param style ラインスタイル
	 * @param g2 Graphics2D
	 */
	private void drawLocation(int px, int py, LineStyle style, Graphics2D g2) {
		// Draws a green ring 20 pixels across with a 3-pixel stroke and a cross whose arms reach
		// 20 pixels from the center, 10 beyond the ring. The stroke and color remain set on g2
		// afterwards.
		g2.setStroke(new BasicStroke(3));
		g2.setColor(new Color(0,255,0,255));
		Shape shape = new Ellipse2D.Double(px-10,py-10,20,20);
		g2.draw(shape);
		Path2D.Double cross = new Path2D.Double();
		cross.moveTo(px-20, py);
		cross.lineTo(px+20, py);
		cross.moveTo(px, py-20);
		cross.lineTo(px, py+20);
		cross.closePath();
		g2.draw(cross);
	}
}
