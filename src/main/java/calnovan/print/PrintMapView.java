/*
 * Print preview map view: it renders the map layers into an off-screen image sized for the
 * selected form's map box, then paints the page outline, that image, the form's document objects,
 * an optional index (overview) map and a guide message box. initPrintView must run first; it backs
 * up the styles, sets the page format on docCtrl, finds the form's document objects and moves to
 * the starting extent. drawOffScreen briefly swaps in a ScaleCtrl sized to the on-screen map box
 * and rescales label and symbol sizes. After rendering it restores the original control and copies
 * the styles back from the backup. runPrint sends a MapPrintWork built on this view to a
 * PrintService and reports job progress through the guide message.
 */
package calnovan.print;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.print.tool.PrtMapTool;
import calnovan.utils.LiteList;
import calnovan.view.FeatureLayer;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.OffScreen;
import calnovan.view.Sorter;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.LabelItem;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.TextStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.Timer;

public class PrintMapView extends MapView {
	private static final long serialVersionUID = -597726497562846501L;
	/**
	 * Pixel size of the guide message box, which is centred either on the map box
	 * (calcMessageBounds) or on the whole component (paint, before any image exists).
	 */
	static final int MSG_WIDTH = 220;
	static final int MSG_HEIGHT = 20;

	protected DocCtrl docCtrl;
	protected Rectangle pageBounds = null;
	protected Rectangle messageBounds = null;
	/**
	 * Text shown in the message box; null hides the box, because paintGuildMessage draws nothing
	 * when it is null.
	 */
	protected String guideMessage = "프린터 정보를 읽는 중 입니다";
	protected FormDefine selectedForm;
	/**
	 * Clones of every style in mapCfg keyed by style name, taken in initPrintView;
	 * restoreLabelSize copies text and symbol styles back from here, so it expects an entry for
	 * every current style name.
	 */
	private HashMap<String, Style> backupStyles = null;

	PrintPageFormat prtPageFormat;

	MapCfg mapCfg;

	/**
	 * Optional overview layer drawn into the form's DocIndexView; set it with setIndexLayer before
	 * initPrintView so that it is loaded there.
	 */
	MapLayer indexLayer;
	/**
	 * Cached document objects of the selected form, refreshed by the find methods; any of them is
	 * null when the form has no such object.
	 */
	DocMapView docMapView;
	DocLegendView docLegendView;
	DocIndexView docIndexView;
	DocScaleBarView docScaleView;
	DocScaleText docScaleText;
	String waterMark = null;

	public PrintMapView() {
		docCtrl = new DocCtrl();
	}

	public void sortLayer() {
		Sorter.sortLayerByOrder(mapLayers);
	}

	public String getWaterMarkString() {
		return waterMark;
	}

	public void setWaterMarkString(String w) {
		waterMark = w;
	}

	public MapCfg getMapCfg() {
		return mapCfg;
	}

	void setIndexLayer(MapLayer idxLayer) {
		indexLayer = idxLayer;
	}

	/**
	 * 
	 * @param pf
	 *            PrintPageFormat
	 * @param form
	 *            FormDefine
	 * @param cfg
	 *            MapCfg
	 */
	public void initPrintView(PrintPageFormat pf, FormDefine form, MapCfg cfg,
			Envelope env) {
		// 백업 스타일 설정
		backupStyles = new HashMap<String, Style>();
		mapCfg = cfg;
		for (Style geo : cfg.getStyles().values()) {
			// Clones are stored so that changeLabelSize, which edits the live styles in place,
			// leaves the backups untouched.
			backupStyles.put(geo.getName(), geo.clone());
		}

		// Must precede the find calls, which read selectedForm set here.
		setPrintFormat(pf, form);
		docIndexView = findDocIndexView();

		docMapView = findDocMapView();
		// Set before moveExtent, whose draw thread shows the loading text in this box.
		calcMessageBounds();
		// The form is expected to have a DocMapView, otherwise this call fails; the main control
		// gets the map box's print size, so the off-screen image matches the printed box.
		Rectangle map = docMapView.getPrtBounds(docCtrl);
		scaleCtrl.setScreenSize(map.width, map.height);
		moveExtent(env);

		// The index layer is loaded only when the form has an index view and a layer was set.
		if (docIndexView != null && indexLayer != null) {
			loadIndexLayer();
		}
		setMapTool(new PrtMapTool());
		docLegendView = findDocLegendView();

		docScaleText = findDocScaleTextView();
		docScaleView = findDocScaleBarView();

		// Fills scale text, scale bar and legend from the control that is current after
		// moveExtent.
		updateDocView();

	}

	/**
	 * Centres a MSG_WIDTH x MSG_HEIGHT box on the map box's screen bounds, e.g. box
	 * (100,50,400,300) gives centre (300,200) and message box (190,190,220,20); without a map view
	 * the previous bounds are kept.
	 */
	void calcMessageBounds() {
		if (docMapView == null) {
			return;
		}
		Rectangle mapBound = docMapView.getScrBounds(docCtrl);
		int cx = mapBound.x + mapBound.width / 2;
		int cy = mapBound.y + mapBound.height / 2;
		messageBounds = new Rectangle(cx - (MSG_WIDTH / 2),
				cy - (MSG_HEIGHT / 2), MSG_WIDTH, MSG_HEIGHT);
	}

	/**
	 * 변경된 페이지 정보에 따라서 페이지 레이아웃을 다시 설정한다.
	 *
	 * @param pf
	 *            PrintPageFormat
	 */
	public void resetPrintFormat(PrintPageFormat pf, FormDefine form) {
        this.getMapTool().resetIntExtent();

		// Order matters: the new format changes page and box bounds, so the map is resized and
		// redrawn before the message box and document objects are recomputed for the possibly
		// different form.
		setPrintFormat(pf, form);
		resizeMapView();
		paintNow();
		calcMessageBounds();
		docScaleText = findDocScaleTextView();
		docScaleView = findDocScaleBarView();
		docLegendView = findDocLegendView();
		updateDocView();
	}

	private void setPrintFormat(PrintPageFormat pf, FormDefine form) {
		selectedForm = form;
		prtPageFormat = pf;
		PageFormat format = pf.getFormat();
		docCtrl.setPrintPageFormat(format);
		// Paper dimension comes from the media name and page orientation; docCtrl relates it to
		// the component size, and the resulting scaled page rectangle is what paintLayout draws.
		Dimension paper = Utils.getMediaSize(pf.getMediaSizeName(), format
				.getOrientation());
		docCtrl.setPrintViewSize(paper, new Dimension(getWidth(), getHeight()));
		pageBounds = docCtrl.getScaledBounds();

	}

	/**
	 * Re-finds the map and index views for the new form and resizes the screen to the map box's
	 * print size; without a map view it stops before resizing or loading the index layer.
	 */
	private void resizeMapView() {
		docMapView = findDocMapView();
		docIndexView = findDocIndexView();
		if (docMapView == null) {
			return;
		}
		Rectangle map = docMapView.getPrtBounds(docCtrl);
		resizeScreen(map.width, map.height);

		if (docIndexView != null && indexLayer != null) {
			loadIndexLayer();
		}
	}

	/**
	 * Blocks the calling thread, polling every 50 ms, and returns only after a FeatureLayer
	 * reports its load complete; other layer types are not waited for, and an interrupted sleep is
	 * ignored and the polling goes on.
	 */
	private void loadIndexLayer() {
		indexLayer.load();
		if (indexLayer instanceof FeatureLayer) {
			FeatureLayer lyr = (FeatureLayer) indexLayer;
			while (!lyr.isLoadComplete()) {
				try {
					Thread.sleep(50);
				} catch (Exception e) {

				}
			}
		}
		repaint();
	}

	/**
	 * Returns the first object of the wanted type in the form's array order, or null when there is
	 * no form or no such object; the four finders below work the same way.
	 */
	private DocMapView findDocMapView() {
		if (selectedForm == null) {
			return null;
		}
		DocObject[] obj = selectedForm.getDocObjects();
		for (int x = 0; x < obj.length; x++) {
			if (obj[x] instanceof DocMapView) {
				return (DocMapView) obj[x];
			}
		}
		return null;
	}

	private DocIndexView findDocIndexView() {
		if (selectedForm == null) {
			return null;
		}
		DocObject[] obj = selectedForm.getDocObjects();
		for (int x = 0; x < obj.length; x++) {
			if (obj[x] instanceof DocIndexView) {
				return (DocIndexView) obj[x];
			}
		}
		return null;
	}

	private DocLegendView findDocLegendView() {
		if (selectedForm == null) {
			return null;
		}
		DocObject[] obj = selectedForm.getDocObjects();
		for (int x = 0; x < obj.length; x++) {
			if (obj[x] instanceof DocLegendView) {
				return (DocLegendView) obj[x];
			}
		}
		return null;
	}

	private DocScaleBarView findDocScaleBarView() {
		if (selectedForm == null) {
			return null;
		}
		DocObject[] obj = selectedForm.getDocObjects();
		for (int x = 0; x < obj.length; x++) {
			if (obj[x] instanceof DocScaleBarView) {
				return (DocScaleBarView) obj[x];
			}
		}
		return null;
	}

	private DocScaleText findDocScaleTextView() {
		if (selectedForm == null) {
			return null;
		}
		DocObject[] obj = selectedForm.getDocObjects();
		for (int x = 0; x < obj.length; x++) {
			if (obj[x] instanceof DocScaleText) {
				return (DocScaleText) obj[x];
			}
		}
		return null;
	}

	/**
	 * 문서 출력 뷰 내의 스케일 인덱스를 돌려준다.
	 * 
	 * @return
	 */
	public ScaleCtrl getDocMapViewScaleCtrl() {
		// Keeps the current control's init and full extents and scale-factor limits but uses the
		// map box's screen size, then shows the same world extent, so the on-screen box covers the
		// same ground as the print.
		Rectangle scr = docMapView.getScrBounds(docCtrl);
		ScaleCtrl orgCtrl = getScaleCtrl();
		ScaleCtrl ctrl = new ScaleCtrl(scr.width, scr.height, orgCtrl
				.getInitExtent(), orgCtrl.getFullExtent(), orgCtrl
				.getMinMapScaleFactor(), orgCtrl.getMaxMapScaleFactor());
		ctrl.extent(orgCtrl.getWorldExtent());
		return ctrl;
	}

	/**
	 * 화면 내의 인덱스 뷰에 대한 스케일 인덱스를 돌려준다.
	 * 
	 * @return ScaleCtrl
	 */
	ScaleCtrl getDocIndexViewScaleCtrl() {
		Rectangle scr = docIndexView.getScrBounds(docCtrl);
		LayerInfo info = indexLayer.getLayerInfo();
		// The full extent is cloned so that ctrl.extent cannot alter the main control's envelope;
		// scale limits come from the index layer's own info, and the whole full extent is shown.
		Envelope ext = this.getScaleCtrl().getFullExtent().clone();
		ScaleCtrl ctrl = new ScaleCtrl(scr.width, scr.height, ext, ext, info
				.getLayerMinScale(), info.getLayerMaxScale());
		ctrl.extent(ext);
		return ctrl;
	}

	/**
	 * 출력 인덱스 뷰에 대한 스케일 인덱스를 돌려준다.
	 * 
	 * @return
	 */
	ScaleCtrl getDocIndexPrintScaleCtrl() {
		// Same as getDocIndexViewScaleCtrl but sized to the index box's print bounds rather than
		// its screen bounds.
		Rectangle scr = docIndexView.getPrtBounds(docCtrl);
		LayerInfo info = indexLayer.getLayerInfo();
		Envelope ext = this.getScaleCtrl().getFullExtent().clone();
		ScaleCtrl ctrl = new ScaleCtrl(scr.width, scr.height, ext, ext, info
				.getLayerMinScale(), info.getLayerMaxScale());
		ctrl.extent(ext);
		return ctrl;
	}

	/**
	 * 출력 뷰에 대한 스케일 인덱스를 돌려준다.
	 * 
	 * @return ScaleCtrl
	 */
	ScaleCtrl getDocMapPrintScaleCtrl() {
		// Print-size counterpart of getDocMapViewScaleCtrl; drawOffScreen0 reads its scale factor
		// as the print scale.
		Rectangle prt = docMapView.getPrtBounds(docCtrl);
		ScaleCtrl orgCtrl = getScaleCtrl();
		ScaleCtrl ctrl = new ScaleCtrl(prt.width, prt.height, orgCtrl
				.getInitExtent(), orgCtrl.getFullExtent(), orgCtrl
				.getMinMapScaleFactor(), orgCtrl.getMaxMapScaleFactor());
		ctrl.extent(orgCtrl.getWorldExtent());
		return ctrl;
	}

	/**
	 * Replaces the field and pushes the control into every layer so all of them render with it;
	 * drawOffScreen calls this once to swap and once to restore.
	 */
	void setScaleCtrl(ScaleCtrl ctrl) {
		scaleCtrl = ctrl;
		int size = mapLayers.size();
		for (int i = 0; i < size; i++) {
			mapLayers.get(i).setScaleCtrl(ctrl);
		}
	}

	protected void drawLabels(Graphics2D g2d, LiteList labelLayers) {
		super.drawLabels(g2d, labelLayers);
	}

	public void checkBackMapService() {
	}

	/**
	 * Renders each layer in list order into offScreen, then draws labels of the layers that
	 * rendered so labels lie above all geometry.
	 */
	public void drawOffScreen0() {
		resetOffScreen();
		int size = mapLayers.size();
		LiteList labelLayers = new LiteList(size);
		// Visibility is judged at the print scale, not at the smaller on-screen box's scale.
		int curPrtScale = getDocMapPrintScaleCtrl().getMapScaleFactor();
		ArrayList<LabelItem> bkLabels = new ArrayList<LabelItem>();
		for (int i = 0; i < size; i++) {
			MapLayer lyr = mapLayers.get(i);
			// 레이어가 Load 가 완료될 때까지 기다린다.
			while (!lyr.isLoadComplete()) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}

			// 인쇄 축척에서 보이는 레이어, 심벌, 라벨은 스케일 제한을 잠시 해제한다.
			LayerInfo info = lyr.getLayerInfo();
			// At this point scaleCtrl is the map-box screen control installed by drawOffScreen.
			lyr.setScaleCtrl(scaleCtrl);

			// 레이어에 대한 최대, 최소 스케일별 DrawYN
			int lyrMinScale = info.getLayerMinScale();
			int lyrMaxScale = info.getLayerMaxScale();
			// Example: layer limits 1000..5000 and print scale 2500 open the limits to
			// 0..Integer.MAX_VALUE so the layer draws whatever the screen scale is, and they
			// return to 1000..5000 after rendering; at print scale 8000 the limits stay as they
			// are.
			if (curPrtScale >= info.getLayerMinScale()
					&& curPrtScale <= info.getLayerMaxScale()) {
				info.setLayerMinScale(0);
				info.setLayerMaxScale(Integer.MAX_VALUE);
			}

			// 심벌, 정보에 대한 최대, 최소 스케일별 DrawYN
			int symMinScale = info.getSymbolMinScale();
			int symMaxScale = info.getSymbolMaxScale();
			if (info.isSymbolVisible()
					&& (curPrtScale >= info.getSymbolMinScale() && curPrtScale <= info
							.getSymbolMaxScale())) {
				info.setSymbolMinScale(0);
				info.setSymbolMaxScale(Integer.MAX_VALUE);
			}

			// 라벨에 대한 최대. 최소 스케일별 DrawYN
			bkLabels.clear();
			LabelItem[] item = info.getLabelItems();
			if (info.isLabelVisible() && item != null) {
				for (LabelItem lbl : item) {
					bkLabels.add(lbl.clone());
					if (curPrtScale >= lbl.getMinScale()
							&& curPrtScale <= lbl.getMaxScale()) {
						lbl.setMinScale(0);
						lbl.setMaxScale(Integer.MAX_VALUE);
					}
				}

			}

			Envelope clip = lyr.getLayerInfo().getClipBounds();

			// The clip envelope is turned into screen pixels with the map box control and cut to
			// the off-screen size, so the layer draws only inside it; the clip is reset afterwards
			// so the next layer is not clipped.
			if (clip != null && !clip.isNull()) {
				Rectangle r = ScaleCtrl.toScreen(clip, getDocMapViewScaleCtrl());
				r = r.intersection(new Rectangle(0, 0, offScreen.width(),
						offScreen.height()));
				offScreen.setClip(r);
			}

			if (lyr.renderLayer(offScreen)) {
				labelLayers.add(lyr);
			}
			// 오프스크린의 그래픽의 클립을 해제한다.

			if (clip != null && !clip.isNull()) {
				offScreen.resetClip();
			}

			// 레이어, 심벌, 라벨의 스케일 제한을 원래대로 되돌린다.

			info.setLayerMinScale(lyrMinScale);
			info.setLayerMaxScale(lyrMaxScale);
			info.setSymbolMinScale(symMinScale);
			info.setSymbolMaxScale(symMaxScale);

			if (!bkLabels.isEmpty()) {
				info.setLabelItems(bkLabels.toArray(new LabelItem[bkLabels
						.size()]));
			}

			// With autoRefresh the preview repaints after each drawable layer, showing progress
			// layer by layer.
			if (autoRefresh && lyr.canDrawLayer()) {
				repaint();
			}
		}

		Graphics2D g2d = offScreen.getGraphic();
		// Labels are drawn on off-screen graphics switched to high-quality rendering.
		OffScreen.offHighQuality(g2d);
		drawLabels(g2d, labelLayers);
	}

	public void drawOffScreen() {
		setLoadingText("지도를 그리는 중입니다. ");
		// 변경된 출력뷰를 설정한다.
		ScaleCtrl orgCtrl = getScaleCtrl();
		ScaleCtrl scrCtrl = getDocMapViewScaleCtrl();
		setScaleCtrl(scrCtrl);
		changeLabelSize();
		drawOffScreen0();
		drawAddOnScreen();
		setScaleCtrl(orgCtrl);
		restoreLabelSize();
		updateDocView();
		repaint();
		fireMapEvent(new MapEvent(this, orgCtrl.getMapScaleFactor(),
				"ScaleFactor"));
		setGuideText(null);
		// The guide text is cleared after drawing, which hides the loading message.
		System.gc();
	}

	/**
	 * Each document object is updated only when the form contains it.
	 */
	private void updateDocView() {
		if (docScaleText != null) {
			docScaleText.setText(String.valueOf(scaleCtrl.getMapScaleFactor()));
		}
		if (docScaleView != null) {
			docScaleView.setScaleString(scaleCtrl.getMapScaleString());
		}
		if (docLegendView != null) {
			docLegendView.setLegend(mapLayers
					.toArray(new MapLayer[mapLayers.size()]), scaleCtrl
					.getMapScaleFactor());
		}
	}

	/**
	 * 스타일 중의 라벨 정보 크기를 축소 비율로 조절한다.
	 */
	void changeLabelSize() {
		// Every style's text min/max font sizes and halo, and symbol min/max sizes, pass through
		// docCtrl.getScrLabelViewSize; the halo is cast to int first, so 1.5 becomes 1 before
		// scaling. The live styles are changed, so restoreLabelSize must follow.
		Collection<Style> allStyles = mapCfg.getStyles().values();
		for (Style s : allStyles) {
			TextStyle ts = s.getTextStyle();
			if (ts != null) {
				Font minFont = ts.getMinFont();
				Font maxFont = ts.getMaxFont();
				float halo = ts.getHaloSize();
				ts.setMinFont(minFont.deriveFont((float) docCtrl
						.getScrLabelViewSize(minFont.getSize())));
				ts.setMaxFont(maxFont.deriveFont((float) docCtrl
						.getScrLabelViewSize(maxFont.getSize())));
				ts.setHaloSize(docCtrl.getScrLabelViewSize((int) halo));
			}

			SymbolStyle ss = s.getSymbolStyle();
			if (ss != null) {
				int minSize = ss.getMinSize();
				int maxSize = ss.getMaxSize();
				ss.setSize(docCtrl.getScrLabelViewSize(minSize), docCtrl
						.getScrLabelViewSize(maxSize));
			}
		}
	}

	void restoreLabelSize() {
		Collection<Style> allStyles = mapCfg.getStyles().values();
		for (Style s : allStyles) {
			String name = s.getName();
			Style bk = backupStyles.get(name);
			// Clones are set so the backups stay unchanged for the next drawing pass.
			if (bk.getTextStyle() != null) {
				s.setTextStyle(bk.getTextStyle().clone());
			}
			if (bk.getSymbolStyle() != null) {
				s.setSymbolStyle(bk.getSymbolStyle().clone());
			}
		}
	}

	/**
	 * Paints the layout first; while no off-screen image exists it centres the message on the
	 * component and stops. Otherwise it paints the map, add-on shapes, index map, document
	 * objects, view screen, and last the message on top.
	 */
	public void paint(Graphics g) {
		if (g == null) {
			return;
		}
		if ((getWidth() == 0) || (getHeight() == 0)) {
			return;
		}
		paintLayout(g);

		if (offScreen == null || offScreen.getImage() == null) {
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;

			messageBounds = new Rectangle(cx - (MSG_WIDTH / 2), cy
					- (MSG_HEIGHT / 2), MSG_WIDTH, MSG_HEIGHT);
			paintGuildMessage(g);
			return;
		}
		// Each of these three gets its own g.create() because they dispose the graphics they
		// receive.
		paintLayer((Graphics2D) g.create());
		paintAddOnShape((Graphics2D) g.create());
		paintIndexLayer((Graphics2D) g.create());
		paintDocObject(g);
		paintViewScreen(g);
		paintGuildMessage(g);
	}

	/**
	 * 인덱스 뷰에 대한 출력
	 */
	void paintIndexLayer(Graphics2D g2) {
		if (indexLayer == null || docIndexView == null) {
			return;
		}
		// Translates to the index box origin so the layer draws in box coordinates, then marks the
		// current world extent, and translates back.
		Rectangle bnd = docIndexView.getScrBounds(docCtrl);
		ScaleCtrl ctrl = getDocIndexViewScaleCtrl();
		indexLayer.setScaleCtrl(ctrl);
		g2.translate(bnd.x, bnd.y);
		indexLayer.printLayer(g2);
		drawIndexExtent(g2, ctrl, scaleCtrl.getWorldExtent(), bnd.width,
				bnd.height);
		g2.translate(-bnd.x, -bnd.y);
		g2.dispose();
	}

	void drawIndexExtent(Graphics2D g2, ScaleCtrl ctrl, Envelope world,
			int viewWidth, int viewHeight) {
		int sx = (int) ctrl.toScreenX(world.minx);
		int sy = (int) ctrl.toScreenY(world.miny);
		int ex = (int) ctrl.toScreenX(world.maxx);
		int ey = (int) ctrl.toScreenY(world.maxy);

		// Taking the smaller coordinate and the absolute difference gives a positive rectangle
		// whichever way toScreenX/Y orient the axes; e.g. sy=120, ey=40 gives nsy=40, h=80, and
		// the horizontal crosshair runs at y=80 across the box.
		int nsx = ex > sx ? sx : ex;
		int nsy = ey > sy ? sy : ey;
		int w = Math.abs(ex - sx);
		int h = Math.abs(ey - sy);
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(0.25f));
		g2.drawRect(nsx, nsy, w, h);
		g2.drawLine(0, nsy + h / 2, viewWidth, nsy + h / 2);
		g2.drawLine(nsx + w / 2, 0, nsx + w / 2, viewHeight);
	}

	/**
	 * 출력 과정 중에 Message를 출력한다. 가이드 메시지는 내부적으로 관리하고 있다.
	 */
	void paintGuildMessage(Graphics g) {
		// White box with a blue border; the text baseline sits 5 px above the box bottom.
		Graphics2D g2 = (Graphics2D) g.create();
		if (messageBounds != null && guideMessage != null) {
			g2.setColor(Color.WHITE);
			g2.fill(messageBounds);
			g2.setColor(new Color(0, 153, 255));
			g2.draw(messageBounds);
			g2.setFont(new Font("Dialog", Font.PLAIN, 12));
			g2.setColor(Color.BLACK);
			g2.drawString(guideMessage, messageBounds.x + 5, messageBounds.y
					+ messageBounds.height - 5);
		}
		g2.dispose();
	}

	/**
	 * 문서 개체를 그린다.
	 * 
	 * @param g
	 */
	public void paintDocObject(Graphics g) {

		// Requires selectedForm, so it runs only after a form is set.
		DocObject[] docs = selectedForm.getDocObjects();
		for (DocObject obj : docs) {
			obj.draw((Graphics2D) g, docCtrl);
		}
	}

	/**
	 * 맵을 그린다.
	 * 
	 * @param g2
	 */
	public void paintLayer(Graphics2D g2) {
		// Copies the centre region of the off-screen image into the map box, e.g. image 800x600
		// and box (100,50,400,300) take source (200,150)-(600,450) to destination
		// (100,50)-(500,350).
		Rectangle bnd = (docMapView.getScrBounds(docCtrl));
		BufferedImage img = offScreen.getImage();
		int cx = img.getWidth() / 2;
		int cy = img.getHeight() / 2;
		g2.drawImage(img, bnd.x, bnd.y, bnd.x + bnd.width, bnd.y + bnd.height,
				cx - bnd.width / 2, cy - bnd.height / 2, cx + bnd.width / 2, cy
						+ bnd.height / 2, this);
		g2.dispose();
	}

	/**
	 * 임시 객체를 화면에 그린다.
	 */
	public void paintAddOnShape(Graphics2D g2) {
		// Same centre copy for the add-on image; nothing is drawn when it has no image.
		BufferedImage img = addOnScreen.getImage();
		if (img == null) {
			return;
		}
		Rectangle bnd = (docMapView.getScrBounds(docCtrl));
		int cx = img.getWidth() / 2;
		int cy = img.getHeight() / 2;
		g2.drawImage(img, bnd.x, bnd.y, bnd.x + bnd.width, bnd.y + bnd.height,
				cx - bnd.width / 2, cy - bnd.height / 2, cx + bnd.width / 2, cy
						+ bnd.height / 2, null);
		g2.dispose();
	}

	/**
	 * 화면 출력 뷰에 대한 화면 레이 아웃을 그린다.
	 * 
	 * @param g
	 */
	public void paintLayout(Graphics g) {
		// Gray background, then a dark gray rectangle at the page position and a white page of the
		// same size 3 px up and left, leaving a 3 px shadow on the right and bottom.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.LIGHT_GRAY);
		g2.clearRect(0, 0, getWidth(), getHeight());
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (pageBounds != null) {
			g2.setColor(Color.DARK_GRAY);
			g2.fillRect(pageBounds.x, pageBounds.y, pageBounds.width + 6,
					pageBounds.height + 6);
			g2.setColor(Color.WHITE);
			g2.fillRect(pageBounds.x - 3, pageBounds.y - 3, pageBounds.width
					+ 6, pageBounds.height + 6);
			g2.setColor(Color.BLACK);
		}
		g2.dispose();
	}

	public Rectangle getPageBounds() {
		return pageBounds;
	}

	public DocCtrl getDocCtrl() {
		return docCtrl;
	}

	FormDefine getFormDefine() {
		return selectedForm;
	}

	public DocMapView getDocMapView() {
		return docMapView;
	}

	DocIndexView getDocIndexView() {
		return docIndexView;
	}

	MapLayer getIndexLayer() {
		return indexLayer;
	}

	public void runPrint(PrintService service) {
		setGuideText("인쇄를 시작합니다.");
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		// Orientation and media size are taken from the page format so the printer matches the
		// layout shown on screen.
		int mediaOrient = prtPageFormat.getFormat().getOrientation();
		if (mediaOrient == PageFormat.LANDSCAPE) {
			aset.add(OrientationRequested.LANDSCAPE);
		} else {
			aset.add(OrientationRequested.PORTRAIT);
		}
		aset.add(prtPageFormat.getMediaSizeName());
		try {

			// The view itself is wrapped as a Printable document for the service-formatted flavor.
			Doc doc = new SimpleDoc(new MapPrintWork(this), flavor, null);
			DocPrintJob pj = service.createPrintJob();
			// Job events only update the guide text; printJobRequiresAttention does nothing.
			pj.addPrintJobListener(new PrintJobListener() {

				public void printDataTransferCompleted(PrintJobEvent pje) {
					setGuideText("데이터를 전송하였습니다.");
				}

				public void printJobCanceled(PrintJobEvent pje) {
					setGuideText("인쇄 작업이 최소되었습니다.");
				}

				public void printJobCompleted(PrintJobEvent pje) {
					setGuideText("인쇄작업을 완료하였습니다.");
				}

				public void printJobFailed(PrintJobEvent pje) {
					setGuideText("인쇄작업을 실패했습니다.");
				}

				public void printJobNoMoreEvents(PrintJobEvent pje) {
					setGuideText("데이터 전송을 완료하였습니다. ");
				}

				public void printJobRequiresAttention(PrintJobEvent pje) {

				}
			});
			pj.print(doc, aset);

		} catch (Exception e) {
			// Any exception while creating or submitting the job shows a failure message.
			setGuideText("인쇄중이거나  문제가 발생했습니다.");
		} finally {
			// 2초 후 안내 메시지를 지운다.
			int delay = 2000; // milliseconds
			// In every outcome a one-shot Swing timer clears the message 2000 ms later on the
			// event thread.
			ActionListener taskPerformer = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					setGuideText(null);
				}
			};
			Timer timer = new Timer(delay, taskPerformer);
			timer.setRepeats(false);
			timer.start();
		}
	}

	private void setLoadingText(String g) {
		guideMessage = g;
		// Repaints only the message box area, one pixel wider and taller to cover its border;
		// messageBounds must already be set.
		repaint(messageBounds.x, messageBounds.y, messageBounds.width + 1,
				messageBounds.height + 1);
	}

	void setGuideText(String g) {
		guideMessage = g;
		// Unlike setLoadingText, this repaints the whole component.
		paintNow();
	}

	void paintNow() {
		repaint();
	}

}
