/*
 * Printable that renders a single page for a map print document. Index 0 is drawn after the origin
 * moves to the imageable area; any other index reports no such page. Drawing follows a fixed
 * order: map layers under the print scale control, their labels, add-on shapes and a tiled
 * watermark, then the index map, and last the form's elements on top. The map and index steps each
 * clip and translate to their element's printer bounds and restore both afterwards.
 */
package calnovan.print;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnShape;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.OffScreen;
import calnovan.view.style.LabelManager;
import calnovan.view.style.Style;
import calnovan.view.style.TextStyle;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * <pre>
 * MapPrintWork
 * 프린터 출력물을 위해서 
 * 출력 작업을 한다.
 * </pre>
 */
public class MapPrintWork implements Printable {
	PrintMapView viewPane;
	public MapPrintWork(PrintMapView view){
		this.viewPane = view;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		
		// Only index 0 exists, so the job prints one page; a repeated call for index 0 draws it
		// again.
		if ( pageIndex == 0 ){
			Graphics2D g2 = (Graphics2D)graphics;
			OffScreen.onHighQuality(g2);
			
			// Element printer bounds are measured from the imageable corner; the reverse translate
			// below hands the graphics back as received.
			g2.translate( pageFormat.getImageableX(), pageFormat.getImageableY());
			printPage(g2);
			viewPane.setGuideText("데이터 생성중 입니다.");
			g2.translate( -pageFormat.getImageableX(), -pageFormat.getImageableY());
			return PAGE_EXISTS;
		}
		return NO_SUCH_PAGE;
	}
	
	/** Print Document 내부의 Object 를 Paint 한다. */
	private void printPage(Graphics2D g2) {
		try {
			ScaleCtrl orgCtrl = viewPane.getScaleCtrl();
			ScaleCtrl prtCtrl = viewPane.getDocMapPrintScaleCtrl();
			
			// Layers project through the print scale control while the map prints. The original is
			// restored before printIndex, which reads the view's current world extent to mark it
			// on the index map.
			viewPane.setScaleCtrl(prtCtrl);
			
			printMap(g2);
			viewPane.setScaleCtrl(orgCtrl);
			
			printIndex(g2);
			
			DocObject[] docs = viewPane.getFormDefine().getDocObjects();
			
			// Form elements print last, so they sit over the map and the index, in the form's
			// element order.
			for ( DocObject obj : docs ) {
				obj.print(g2, viewPane.getDocCtrl());
			}
			
		} catch (Exception e) {
			Debug.debug(IOUtil.getStackTrace(e));
		}
	}
	
	private synchronized void printIndex(Graphics2D g2) {
		DocIndexView docIndexView = viewPane.getDocIndexView(); 
		// The index is skipped when the form has no index view or no index layer is set.
		if ( docIndexView == null || viewPane.getIndexLayer() == null ) return;
		
		DocCtrl docCtrl  = viewPane.getDocCtrl();
		Rectangle rec = docIndexView.getPrtBounds(docCtrl);
		Rectangle clip = g2.getClipBounds();
		g2.setClip(rec);
		g2.translate(rec.x,  rec.y);
		
		ScaleCtrl ctrl = viewPane.getDocIndexPrintScaleCtrl();
		
		MapLayer idxLayer = viewPane.getIndexLayer();
		// The index layer is switched to its print scale control; this method does not switch it
		// back.
		idxLayer.setScaleCtrl(ctrl);
		idxLayer.printLayer(g2);
		viewPane.drawIndexExtent(g2, ctrl, viewPane.getScaleCtrl().getWorldExtent(), 
			rec.width, rec.height);
		
		g2.translate(-rec.x, -rec.y);
		g2.setClip(clip);
	}
	
	private synchronized void printMap(Graphics2D g2) {
		DocMapView docMapView = viewPane.getDocMapView();
		DocCtrl docCtrl = viewPane.getDocCtrl();
		Rectangle rec = docMapView.getPrtBounds(docCtrl);
		
		Rectangle clip = g2.getClipBounds();
		g2.setClip(rec);
		
		g2.translate( rec.x, rec.y );
		
		MapLayer lyr;
		TextStyle txtStyle;
		
		int size = viewPane.getLayerSize();
		LiteList<MapLayer> labelLayers = new LiteList<MapLayer>(size);
		
		// Screen DPI is read once and used to shrink label fonts for every labelled layer.
		int scrDPI = Toolkit.getDefaultToolkit().getScreenResolution();
		for ( int i = 0; i < size; i++) {
			lyr = viewPane.getLayer(i);
			LayerInfo info = lyr.getLayerInfo();
			Style style = info.getDefaultStyle();
			txtStyle = null;
			if ( style != null ) {
				txtStyle = style.getTextStyle();
			}
			
			// 그려질 영역 설정
			Envelope lyrClipEnv = lyr.getLayerInfo().getClipBounds();
			// A layer clip envelope is projected with the print control and cut to the map
			// rectangle at origin 0,0, since the graphics is already translated.
			if ( lyrClipEnv != null && !lyrClipEnv.isNull()) {
				Rectangle r = ScaleCtrl.toScreen( lyrClipEnv, 
								viewPane.getDocMapPrintScaleCtrl());
				Rectangle ir = new Rectangle(0,0, rec.width, rec.height );
				r = r.intersection(ir);
				g2.setClip(r);
			} else {
				// setClip(rec) needs untranslated coordinates, so the translation is undone around
				// it and then reapplied.
				g2.translate( -rec.x, -rec.y );
				g2.setClip( rec );
				g2.translate( rec.x, rec.y );
			}
			
			if ( txtStyle != null ) {
				// 레이블이 있는 레이어는 폰트 크기를 조정 표시한다.
				
				// 기존의 폰트 크기를 보관
				Font maxFont = txtStyle.getMaxFont();
				Font minFont = txtStyle.getMinFont();
				int txtMinSize = minFont.getSize();
				int txtMaxSize = maxFont.getSize();
				
				
				// 스크린 DPI 와 프린터 DPI 가 다르므로 스크린의 등록 폰트사이즈를
				// 프린터의 DPI 에 맞도록 조정한다. 
				// 조정된 폰트 값은 최소 ~ 최대 값은 거리별로 폰트 사이즈를 조정하는데 사용된다.
				float scale = (float) (72.0 / (scrDPI * 1.0));
				// Printer graphics use 72 units per inch, so screen sizes are scaled by 72/DPI. At
				// 96 DPI the scale is 0.75, and min 12 and max 20 become 9 and 15.
				txtStyle.setMinFont(minFont.deriveFont(txtMinSize * scale));
				txtStyle.setMaxFont(maxFont.deriveFont(txtMaxSize * scale));
				
				// A true result puts the layer on the list whose labels are drawn after all
				// layers, above every layer's geometry.
				if ( lyr.printLayer(g2)){
					labelLayers.add(lyr);
				}
				
				// 보관한 기존 폰트 크기 값으로 복귀
				maxFont = txtStyle.getMaxFont();
				minFont = txtStyle.getMinFont();
				// Restores the saved point sizes so the styles show screen sizes again after
				// printing.
				txtStyle.setMinFont(minFont.deriveFont((float)txtMinSize));
				txtStyle.setMaxFont(maxFont.deriveFont((float)txtMaxSize));
			
			} else {
				if ( lyr.printLayer(g2) ) {
					labelLayers.add(lyr);
				}
			}
		}
		
		// draw labels
		drawLabels(g2, labelLayers);
		
		// Add-on shapes draw in map-rectangle coordinates, under the clip left by the last layer.
		AddOnShape[] addOn = viewPane.getAddOnShape();
		for ( AddOnShape p : addOn ) {
			if ( p.isVisible()  ) p.draw(viewPane, g2);
		}
		
		// draw watermark
		String markStr = viewPane.getWaterMarkString();
		if ( !StrUtil.isEmpty(markStr)){
			Composite orgComposite = g2.getComposite();
			// Half opacity over the already semi-transparent mark color.
			AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
			g2.setComposite(alpha);
			
			BufferedImage mark = getWaterMark(g2, markStr);
			int w = mark.getWidth();
			int h = mark.getHeight();
			
			int x;
			int y;
			int xx = viewPane.getWidth();
			int yy = viewPane.getHeight();
			
			// Tiles cover the view pane's width and height, each offset by 10, and the clip trims
			// the overflow. A 300x100 mark on an 800x600 pane gives x 0, 300, 600 and six rows: 18
			// tiles.
			for ( x = 0; x < xx; x += w ){
				for ( y = 0; y < yy; y += h ){
					g2.drawImage(mark, (x+10), (y+10), null);
				}
			}
			g2.setComposite(orgComposite);
		}
		
		g2.translate( -rec.x, -rec.y );
		g2.setClip(clip);
	}
	
	protected void drawLabels(Graphics2D g2d, LiteList<MapLayer> labelLayers) {
		DocMapView docMapView = viewPane.getDocMapView();
		DocCtrl docCtrl = viewPane.getDocCtrl();
		Rectangle rec = docMapView.getPrtBounds(docCtrl);
		int size = labelLayers.size();
		// 301: 이미 그려진 레이블 영역과의 충돌을 검사하는 모드
		if ( viewPane.getLabelCollisionMode() == LabelManager.COLLISION_BY_MAP ){
			LiteList<Area> drawn = new LiteList<Area>();
			// Layers are walked from last to first, and one shared list of drawn areas goes to
			// every layer. Layers handled earlier can then claim space that later ones check
			// against.
			for ( int x = size - 1; x >= 0; x--){
				MapLayer lyr = labelLayers.get(x);
				Envelope lyrClipEnv = lyr.getLayerInfo().getClipBounds();
				
				// 투영시 그려질 영역 설정
				if ( lyrClipEnv != null && !lyrClipEnv.isNull()) {
					Rectangle r = ScaleCtrl.toScreen( lyrClipEnv, 
								viewPane.getDocMapPrintScaleCtrl());
					Rectangle ir = new Rectangle(0,0, rec.width, rec.height );
					r = r.intersection(ir);
					g2d.setClip(r);
				} else {
					g2d.translate( -rec.x, -rec.y );
					g2d.setClip( rec );
					g2d.translate( rec.x, rec.y );
				}
				lyr.renderLabel(g2d, drawn);
			}
			drawn = null;
		} else {
			// In the other collision modes no shared list is passed, so each layer renders its
			// labels on its own.
			for ( int x = size - 1; x >= 0; x--){
				MapLayer lyr = labelLayers.get(x);
				Envelope lyrClipEnv = lyr.getLayerInfo().getClipBounds();
				
				// 투영시 그려질 영역 설정
				if ( lyrClipEnv != null && !lyrClipEnv.isNull()) {
					Rectangle r = ScaleCtrl.toScreen( lyrClipEnv, 
								viewPane.getDocMapPrintScaleCtrl());
					Rectangle ir = new Rectangle(0,0, rec.width, rec.height );
					r = r.intersection(ir);
					g2d.setClip(r);
				} else {
					g2d.translate( -rec.x, -rec.y );
					g2d.setClip( rec );
					g2d.translate( rec.x, rec.y );
				}
				
				lyr.renderLabel(g2d,null);
			}
		}
	}
	
	private BufferedImage getWaterMark(Graphics2D g, String text) {
		FontRenderContext frc = g.getFontRenderContext();
		Font f = new Font("Dialog", Font.BOLD, 24);
		TextLayout tl = new TextLayout(text, f, frc);
		// The width of the text's bounds sets the image size; the height is fixed at 100.
		int sw = (int)tl.getBounds().getWidth();
		BufferedImage mark = new BufferedImage(sw+100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D)mark.getGraphics();
		AffineTransform transform = new AffineTransform();
		// Offsets the outline by (sw+50)/2 - sw/2, about 25 (sw 200 gives 125 - 100), with its
		// baseline at 40.
		transform.setToTranslation( (sw+50)/2 - sw/2, 40 + 0);
		Shape shape = tl.getOutline(transform);
		g2.setStroke( new BasicStroke(2));
		// Only the outline is stroked, 2 px wide in pale yellow at alpha 120, so letters show as
		// hollow shapes.
		g2.setColor(new Color(252, 249, 160, 120));
		g2.draw(shape);
		g2.dispose();
		return mark;
	}
}
