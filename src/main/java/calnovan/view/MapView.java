package calnovan.view;

import calnovan.geom.Coordinate;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPolygon;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.DirectConnector;
import calnovan.io.ReqSelect;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.ExBufferManager;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import calnovan.utils.StrUtil;
import com.jhlabs.image.PerspectiveFilter;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelManager;
import calnovan.view.style.LineStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.tool.IntExtent;
import calnovan.view.tool.MapTool;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.Timer;

public class MapView extends JPanel {

	private static final long serialVersionUID = -454403875300023922L;

	/**
	 * 2D 출력
	 */
	public static final int DRAW_2D = 20;
	/**
	 * 2.5D 출력
	 */
	public static final int DRAW_25D = 25;

	/**
	 * text default style setting
	 */
	protected TextStyle txtStyle = TextStyle.getDefaultStyle();
	/**
	 * line default style setting 
	 */
	protected LineStyle lineStyle = LineStyle.getDefaultStyle(new Color(56, 157, 255));
	/**
	 * fill default style setting
	 */
	protected FillStyle fillStyle = FillStyle.getDefaultStyle(new Color(172, 212, 250));
	
	/**
	 * mapview 축척제어
	 */
	protected ScaleCtrl scaleCtrl;

	/**
	 * 맵 출력 모드
	 */
	protected int drawMode = -1;
	
	/**
	 * 북방향 이미지 
	 */
	private Image northSignImage = null;
	/**
	 * 북방향을 그린다.
	 */
	private boolean drawNorthSign = false;
	/**
	 * 눈금자(축척막대) 그린다.
	 */
	private boolean drawScaleBar = false;
	
	/**
	 * 맵에서 사용되는 이벤트를 외부 객체에 전달
	 */
	protected MapEventListener mapEventListener = null;
	
	/**
	 * 레이어 컨테이너
	 */
	protected ArrayList<MapLayer> mapLayers = new ArrayList<MapLayer>(32);
	/**
	 * 배경지도 처리 서비스
	 */
	protected BackMapService backMapService = null;
	
	/**
	 * 맵 이력 관리
	 */
	protected ExtentHistory history = new ExtentHistory();

	/**
	 * 레이어를 그리는 중간에 mapview를 refresh할지 여부
	 */
	protected boolean autoRefresh = false;
	
	/**
	 * 레이어 그림을 그리는 곳
	 */
	protected OffScreen offScreen;
	/**
	 * 프로그래밍으로 추가된 AddOnShape을 여기다 그린다.
	 */
	protected OffScreen addOnScreen;
	/**
	 * 프로그래밍으로 추가된 AddOnShape container
	 */
	protected ArrayList<AddOnShape> addOnShapes = new ArrayList<AddOnShape>(5);
	/**
	 * CalnoVan Thread Pool Execution
	 */
	protected ThreadPoolExecutor threadPoolExecutor = null;
	/**
	 * 맵에 있는 레이블 충돌 처리 방법
	 */
	protected int labelCollisionMode = LabelManager.COLLISION_BY_LAYER;
	
	/**
	 * 검색 그림을 그리는 곳
	 */
	protected TempMapLayer searchedLayer = null;

	/**
	 * only applet 이벤트 처리 메뉴바 숨기기 추가 : true, 감추기 : false
	 */
	private boolean menuVisible = true;
	
	/**
	 * 맵에서 해당 시점에서 사용되는 도구를 표시한다.
	 */
	protected MapTool mapTool;

	/**
	 * 화면에 출력하는 스레드
	 */
	private volatile Thread drawThread = null;
	/**
	 * 스레드 Interrupt 필요시..
	 */
	private volatile boolean interrupted = false;
	/**
	 * paint 출력 조건 설정값
	 */
	private volatile boolean strict = false;
	
	/**
	 * MapView를 관리한다.
	 */
	public MapView() {
		offScreen = new OffScreen();
		addOnScreen = new OffScreen();
		// 배경지도 처리를 위한 객체 추가..		
		backMapService = new BackMapService();
	}

	/**
	 * MapView에서 사용할 MapTool을 설정한다.
	 * @param t 사용할 MapTool
	 */
	public void setMapTool(MapTool t) {
		if (mapTool != null) {
			mapTool.deactivate();
			this.removeMouseListener(mapTool);
			this.removeMouseMotionListener(mapTool);
			this.removeMouseWheelListener(mapTool);
		}
		mapTool = t;
		mapTool.activate(this);
		this.addMouseListener(mapTool);
		this.addMouseMotionListener(mapTool);
		this.addMouseWheelListener(mapTool);
		// mode가 변경되었을 시에는 마지막 선택된 이미지, 이미지 링크 변수들을 초기화..
		clearSelectedValue();
	}
	
	/**
	 * MapView에서 사용되는 MapTool을 반환한다.
	 * @return MapTool
	 */
	public MapTool getMapTool() {
		return mapTool;
	}
	
	/**
	 * MapView를 초기화한다.
	 * @param ctrl MapView의 축척을 제어
	 */
	public void init(ScaleCtrl ctrl) {
		scaleCtrl = ctrl;
		Debug.debug("MapView init.... view: " + this.getWidth() + " / "
                       + this.getHeight() + "  ctrl: "
                       + ctrl.getScreenWidth() + " / "
                       + ctrl.getScreenHeight());
		
	}

	/**
	 * only applet 이벤트 처리 메뉴바 숨기기 추가 : true, 감추기 : false
	 * 
	 * @param visible 메뉴바를 숨기거나 노출한다.
	 */
	public void setMenuVisible(boolean visible) {
		menuVisible = visible;
	}

	/**
	 * @return 현재 메뉴바의 상태를 반환한다.
	 */
	public boolean isMenuVisible() {
		return menuVisible;
	}

	/**
	 * 외부객체에 이벤트를 전달해 줄 MapEventListener를 반환한다.
	 * @return MapEventListener
	 */
	public MapEventListener getMapEventListener() {
		return mapEventListener;
	}

	/**
	 * MapView 이벤트를 외부 객체에 전달해줄 MapEventListener를 설정한다.
	 * @param mapEventListener 이벤트 리스너
	 */
	public void setMapEventListener(MapEventListener mapEventListener) {
		this.mapEventListener = mapEventListener;
	}
	
	public void fireMapEvent(MapEvent event) {
		if (mapEventListener != null) {
			mapEventListener.performMapEvent(event);
		} else {
			Debug.debug(event.getEventString() + " " + event.getEventObject().toString());
		}
	}
	
	/**
	 * CalnoVan Thread Pool Execution
	 */
	public void setThreadPoolExecutor(ThreadPoolExecutor t) {
		threadPoolExecutor = t;
	}
	
	/**
	 * CalnoVan Thread Pool Execution을 가져온다.
	 */
	public ThreadPoolExecutor getThreadPoolExecutor() {
		return threadPoolExecutor;
	}
	
	/**
	 * 레이블 충돌 처리 방법을 가져온다.
	 */
	public int getLabelCollisionMode() {
		return labelCollisionMode;
	}

	/**
	 * 레이블 충돌 처리 방법을 설정한다.
	 */
	public void setLabelCollisionMode(int labelCollisionMode) {
		this.labelCollisionMode = labelCollisionMode;
	}	
	
	/**
	 * 레이어를 그리는 중간에 mapview를 refresh할지 여부
	 */
	public boolean isAutoRefresh() {
		return autoRefresh;
	}
	
	/**
	 * 레이어를 그리는 중간에 mapview를 refresh할지 여부 설정
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/**
	 * 북방향을 그린다.
	 * @return boolean
	 */
	public boolean isDrawNorthSign() {
		return drawNorthSign;
	}

	/**
	 * 북방향을 그릴 이미지를 세팅 
	 * @param i 북방향 이미지
	 */
	public void setNorthSignImage(Image i) {
		this.northSignImage = i;
	}
	
	/**
	 * 북방향을 그릴지 정의.<br>
	 * @param drawDirect 북쪽을 그릴지 여부
	 */
	public void setDrawNorthSign(boolean drawDirect) {
		this.drawNorthSign = drawDirect;
	}

	/**
	 * 눈금자를 그린다.
	 * @return boolean
	 */
	public boolean isDrawScaleBar() {
		return drawScaleBar;
	}

	/**
	 * 눈금자를 그릴지 정의.
	 * @param drawScaleBar 눈금자를 그릴지 여부
	 */
	public void setDrawScaleBar(boolean drawScaleBar) {
		this.drawScaleBar = drawScaleBar;
	}

	/**
	 * 출력 모드 설정.
	 * @param mode 출력 모드
	 */
	public void setDrawMode(int mode) {
		this.drawMode = mode;
	}

	/**
	 * 출력 모드 가져오기.
	 */
	public int getDrawMode() {
		return drawMode;
	}
	
	/**
	 * TextStyle을 반환한다.
	 */
	public TextStyle getTextStyle() {
		return txtStyle;
	}
	
	/**
	 * MapView에서 사용될 TextStyle을 설정한다.
	 * @param txt 사용될 스타일
	 */
	public void setTextStyle(TextStyle txt) {
		if (txt != null) {
			txtStyle = txt;
		}
	}

	/**
	 * LineStyle을 반환한다.
	 */
	public LineStyle getLineStyle() {
		return lineStyle;
	}
	
	/**
	 * MapView에서 사용될 LineStyle을 설정한다.
	 * @param line 사용될 라인 스타일
	 */
	public void setLineStyle(LineStyle line) {
		if (line != null) {
			lineStyle = line;
		}
	}

	/**
	 * FillStyle을 반환한다.
	 */
	public FillStyle getFillStyle() {
		return fillStyle;
	}
	
	/**
	 * MapView에서 사용될 FillStyle을 설정한다.
	 * @param fill 사용될 필 스타일
	 */
	public void setFillStyle(FillStyle fill) {
		if (fill != null) {
			fillStyle = fill;
		}
	}

	/**
	 * OffScreen을 반환한다.
	 */
	public OffScreen getOffScreen() {
		return offScreen;
	}
	
	/**
	 * AddOnShape를 그려주는 OffScreen을 가져온다.
	 * @return AddOnOffScreen
	 */
	public OffScreen getAddOnScreen() {
		return addOnScreen;
	}
	
	/**
	 * 배경지도를 그려주는 OffScreen을 가져온다.
	 * @return OffScreen
	 */
	public OffScreen getBackMapScreen() {
		return ( backMapService == null || StrUtil.isEmpty(backMapService.getLayer()) ) ? null : backMapService.bgScreen;
	}
	
	/**
	 * MapView를 제어하는 ScaleCtrl을 가져온다.
	 * @return ScaleCtrl
	 */
	public ScaleCtrl getScaleCtrl() {
		return scaleCtrl;
	}
	
	/**
	 * 현재 등록된 레이어의 숫자를 가져온다.
	 * @return 등록된 레이어의 숫자
	 */
	public int getLayerSize() {
		return mapLayers.size();
	}
	
	/**
	 * LayerInfo를 이용하여 레이어를 추가한다.
	 * @param info MapLayer
	 */
	public void addLayer(LayerInfo info) {
		MapLayer mapLayer = MapLayerFactory.createLayer(this, info);
		if (mapLayer != null)
			addLayer(mapLayer);
	}
	
	/**
	 * MapView에 Layer를 추가한다.
	 * @param layer MapLayer
	 */
	public void addLayer(MapLayer layer) {
		if (layer != null) {
			mapLayers.add(layer);
		}
	}

	/**
	 * 등록된 모든 레이어를 제거한다.
	 */
	public void clearLayers() {
		int size = mapLayers.size();
		for (int i = 0; i < size; i++) {
			mapLayers.get(i).destroy();
		}
		mapLayers.clear();
		// 배경지도 모두 삭제
		if (backMapService != null)
			backMapService.clear();
	}

	/**
	 * 등록된 레이어중 특정위치의 레이어를 가져온다.
	 * @param idx 레이어의 위치
	 * @return MapLayer
	 */
	public MapLayer getLayer(int idx) {
		return mapLayers.get(idx);
	}
	
	/**
	 * 등록된 레이어중 특정 레이어를 레이어명을 이용해 가져온다.
	 * @param name 레이어이름
	 * @return 해당 레이어 객체
	 */
	public MapLayer getLayer(String name) {
		if (name == null) {
			return null;
		}
		int size = mapLayers.size();
		for (int i = 0; i < size; i++) {
			MapLayer layer = mapLayers.get(i);
			if (layer.getLayerInfo().getLayerName()
					.equalsIgnoreCase(name)) {
				return layer;
			}
		}
		return null;
	}
	
	/**
	 * 등록된 레이어중 특정 레이어를 레이어아이디를 이용해 가져온다.
	 * @param id 레이어아이디 
	 * @return 해당 레이어 객체
	 */
	public MapLayer getLayerByID(String id) {
		if (id == null) {
			return null;
		}
		int size = mapLayers.size();
		for (int i = 0; i < size; i++) {
			MapLayer layer = mapLayers.get(i);
			if (layer.getLayerInfo().getLayerID().equalsIgnoreCase(id)) {
				return layer;
			}
		}
		return null;
	}
	
	/**
	 * 지정된 그룹명이 같은 레이어들을 가져온다.
	 * @param grp 그룹명
	 * @return MapLayer[]
	 */
	public MapLayer[] getLayersByGroup(String grp) {
		ArrayList<MapLayer> list = new ArrayList<MapLayer>();
		int size = mapLayers.size();
		for (int x = 0; x < size; x++) {
			MapLayer lyr = mapLayers.get(x);
			if (grp.equalsIgnoreCase(lyr.getLayerInfo().getGroupName())) {
				list.add(lyr);
			}
		}
		Sorter.sortLayerByOrder(list);
		return list.toArray(new MapLayer[list.size()]);
	}
	
	/**
	 * 동일한 dataset이름을 가진 레이어 목록을 반환한다.
	 * @param dataset dataset명
	 * @return MapLayer[]
	 */
	public MapLayer[] getLayersByDataSet(String dataset) {
		ArrayList<MapLayer> list = new ArrayList<MapLayer>();
		int size = mapLayers.size();
		for (int x = 0; x < size; x++) {
			MapLayer lyr = mapLayers.get(x);
			if (dataset.equalsIgnoreCase(lyr.getLayerInfo().getDataset())) {
				list.add(lyr);
			}
		}
		Sorter.sortLayerByOrder(list);
		return list.toArray(new MapLayer[list.size()]);
	}
	
	/**
	 * 레이어를 우선순위에 의해 정렬한다.
	 */
	public void sortLayer() {
		Sorter.sortLayerByOrder(mapLayers);		
		// 일반 레이어 순서에 맞게 OpenMapLayer를 추출해서 등록한다.
		backMapService.bgLayers.clear();
		for (MapLayer lyr : mapLayers){
			if (lyr instanceof FeatureLayer)
				break;
			
			if(lyr instanceof OpenMapLayer)
				backMapService.addLayer((OpenMapLayer) lyr);
		}
	}
	
	/**
	 * AddOnShape이 비어있는지 알려줌
	 * @return boolean
	 */
	public boolean isAddOnShapeEmpty(){
		if( addOnShapes == null || addOnShapes.isEmpty() )
			return true;
		else
			return false;
	}
	
	/**
	 * 등록된 AddOnShape 중에 지정된 이름과 일치하는 객체를 찾아 반환한다.
	 * @param  n AddOnShape의 이름
	 * @return AddOnShape
	 */
	public AddOnShape getAddOnShape(String n) {
		for( Iterator<AddOnShape> it=addOnShapes.iterator(); it.hasNext(); ){
			AddOnShape p = it.next();
			if( p == null )
				it.remove();
			
			if( p.getName().equalsIgnoreCase(n) ){
				return p;
			}
		}
		return null;
	}
	
	/**
	 * AddOnShape 삽입
	 * @param  obj  AddOnShape 객체
	 */
	public void insertAddOnShape(AddOnShape obj) {
		if( obj == null ){
			return;
		}
	    addOnShapes.add(obj);
	}

	/**
	 * 등록된 AddOnShape 중에 지정된 이름과 일치하는 이름이 있는지 체크한다.
	 * @param  n AddOnShape의 이름
	 * @return boolean
	 */
	public boolean containsAddOnShape(String n) {
		for( Iterator<AddOnShape> it=addOnShapes.iterator(); it.hasNext(); ){
			AddOnShape p = it.next();
			if( p == null )
				it.remove();
			
			if( p.getName().equalsIgnoreCase(n) ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 등록된 AddOnShape 중에 지정된 이름과 일치하는 AddOnShape를 제거 후 반환한다.
	 * @param  n AddOnShape의 이름
	 * @return AddOnShape
	 */
	public AddOnShape removeAddOnShape(String n) {
		for( Iterator<AddOnShape> it=addOnShapes.iterator(); it.hasNext(); ){
			AddOnShape p = it.next();
			if( p == null ){
				it.remove();
				continue;
			}
			if( p.getName().equalsIgnoreCase(n) ){
				it.remove();
				return p;
			}
		}
		return null;
	}


	/**
	 * 등록된 AddOnShape 중에 지정된 클래스와 일치하는 AddOnShape를 제거한다.
	 * @param  c AddOnShape의 클래스
	 */
	public void removeAddOnShape(Class<?> c) {
		for( Iterator<AddOnShape> it=addOnShapes.iterator(); it.hasNext(); ){
			AddOnShape p = it.next();
			if( p == null )
				it.remove();		
			
				if( p.getClass() == c ){
					it.remove();
				}
		}
	}

	public void removeAddOnTypes(String typeName) {
		for( Iterator<AddOnShape> it=addOnShapes.iterator(); it.hasNext(); ){
			AddOnShape p = it.next();
			if( p == null )
				it.remove();		
			
				if( p.getTypeName().equals(typeName) ){
					it.remove();
				}
		}
	}
		
	/**
	 * 등록된 모든 AddOnShape를 반환한다.
	 * @return AddOnShape[]
	 */
	public AddOnShape[] getAddOnShape() {
		return addOnShapes.toArray(new AddOnShape[addOnShapes.size()]);
	}
	
	/**
	 * 등록된 모든 AddOnShape를 제거한다.
	 */
	public void clearAddOnShape() {
		addOnShapes.clear();
	}
	
	/**
	 * 레이어에서 키값으로 객체를 찾아 AddOnShape로 표시한다.
	 * @return 표시 여부
	 */
	public boolean markGeometry(String lyr, String[] key) {
		MapLayer map = getLayer(lyr);
		if (map == null) {
			return false;
		}
		XGeometry[] geom = map.find(map.getLayerInfo().getKeyColumn(), key);
		if(geom == null || geom.length == 0) {
			return false;
		}
		while (removeAddOnShape("MarkGeometry") != null); //clear old his.
		for (int x = 0; x < geom.length; x++) {
			AddOnGeomMarker addOn = new AddOnGeomMarker("MarkGeometry");
			addOn.set(geom[x], map.getLayerInfo().getSearchedStyle());
			addOn.setVisible(true);
			insertAddOnShape(addOn);
		}
		redrawAddOnScreen(); //regist new His.
		
		return true;
	}

	/**
	 * 데이터를 검색해서 모든 레이어를 화면에 그려준다.
	 */
	protected void loadAndDrawScreen() {
		resetOffScreen();

		// 이전 작업을 중단시킨다.
		interrupted = true;
		synchronized (this){
			for (MapLayer lyr : mapLayers)
				lyr.interrupt();
			try {
				this.notifyAll();
			}catch(Exception e){}
			
		}
		
		if ( drawThread != null && Thread.currentThread() != drawThread ){//다른 스레드가 호출했다면 이전 작업 종료 이후 
			try {
				drawThread.join();
			}catch(Exception e){}
			drawThread = null;
		}
		
		// 과거작업을 정리하고 새로운 작업이 시작됨..
		interrupted = false; //reset
		drawThread = new Thread(new Runnable() {
			public void run() {
				for (MapLayer lyr : mapLayers) {
					if (interrupted)
						return;
					if(backMapService != null && backMapService.getLayer().equals(lyr.getLayerInfo().getLayerName()))
						continue; //배경지도가 출력된 레이어는 예외처리한다.(메인 레이어에서 제거)..
					lyr.load();
				}
				drawOffScreen(); //입력 작업 완료 후 화면에 출력
				if (drawThread == Thread.currentThread())
					drawThread = null; //작업 종료 표시
			}
		}, "drawThread " + System.currentTimeMillis());
		drawThread.start();
	}

	protected void resetOffScreen() {
		int w = scaleCtrl.getScreenWidth();
		int h = scaleCtrl.getScreenHeight();
		offScreen.resetScreen(w, h);
		addOnScreen.resetScreen(w, h);
	}

	protected void drawAddOnScreen() {
		for (AddOnShape p : addOnShapes) {
			if (p.isVisible()) {
				p.draw(this, addOnScreen.getGraphic());
			}
		}
	}
	
	public void drawOffScreen() {
		int size = mapLayers.size();
		resetOffScreen();
		Rectangle r;
		LiteList<MapLayer> labelLayers = new LiteList<MapLayer>(size);
		for (int i = 0; i < size; i++) {
			if (interrupted)
				return;
			
			MapLayer lyr = mapLayers.get(i);
			if(backMapService != null && backMapService.getLayer().equals(lyr.getLayerInfo().getLayerName()))
				continue; //배경지도가 출력된 레이어는 예외처리한다.(메인 레이어에서 제거)..
			
			// clip된 레이어는 clip정보를 셋팅
			Envelope clip = lyr.getLayerInfo().getClipBounds();
			if(clip != null && !clip.isNull()) {	
				r = ScaleCtrl.toScreen(clip, getScaleCtrl());
				r = r.intersection(new Rectangle(0, 0, offScreen.width(), offScreen.height()));
				offScreen.setClip(r);
			}
			if (lyr.renderLayer(offScreen)){ //그림이 그려진다면 레이블을 그릴 고려 대상이다.
				labelLayers.add(lyr);
				if (interrupted)
					return;
			}
			offScreen.resetClip();
			
			if (autoRefresh) {
				if (lyr.canDrawLayer()) {
					repaint();
				}
			}
		}
		drawLabels(offScreen.getGraphic(), labelLayers);

		drawAddOnScreen();
		repaint();
		// 맵 그리기 종료를 알려줌..
		fireMapEvent(new MapEvent(this,
				scaleCtrl.getWorldExtent().clone(), "RenderMapFinished"));
		System.gc();		
	}
	
	protected void drawLabels(Graphics2D g2d, LiteList<MapLayer> labelLayers) {
		long start = System.currentTimeMillis();
		Rectangle r;
		int size = labelLayers.size();
		if (labelCollisionMode == LabelManager.COLLISION_BY_MAP) {
			LiteList<Area> drawn = new LiteList<Area>();
			for (int x = size-1; x >= 0; x--) {
				MapLayer lyr = labelLayers.get(x);
				Envelope clip = lyr.getLayerInfo().getClipBounds();
				// clip된 레이어는 clip정보를 셋팅
				if(clip != null && !clip.isNull()) {	
					r = ScaleCtrl.toScreen(clip, getScaleCtrl());
					r = r.intersection(new Rectangle(0, 0, offScreen.width(), offScreen.height()));
					g2d.setClip(r);
				}
				lyr.renderLabel(g2d, drawn);
				g2d.setClip(null);
				if (interrupted)
					break;
			}
			drawn = null;
		} else {
			for (int x = size-1; x >= 0; x--) {
				MapLayer lyr = labelLayers.get(x);
				Envelope clip = lyr.getLayerInfo().getClipBounds();
				// clip된 레이어는 clip정보를 셋팅
				if(clip != null && !clip.isNull()) {
					r = ScaleCtrl.toScreen(clip, getScaleCtrl());
					r = r.intersection(new Rectangle(0, 0, offScreen.width(), offScreen.height()));
					g2d.setClip(r);
				}
				lyr.renderLabel(g2d, null);
				g2d.setClip(null);
				if (interrupted)
					break;
			}
		}
		Debug.debug("DrawLabel: " + (System.currentTimeMillis() - start) + "(ms)");
	}	

	/**
	 * paint 출력 조건값을 설정한다.<br>
	 * 기본값 : false<br>
	 * 
	 * @param v 설정값
	 */
	public void setStrictPaint(boolean v) {
		this.strict = v;
	}
	
	public void update(Graphics g) {
		paint(g);
	}

    public void paint(Graphics g) {
    	if (g == null) return;
    	
    	super.paint(g);
        Graphics2D lg = (Graphics2D) g.create();
        paintLayer(lg);
        lg.dispose();
        paintAddOnShape((Graphics2D) g.create());
        paintViewScreen(g);
    }
	    
	public void paintLayer(Graphics2D g2) {
		
		int w = getWidth();
		int h = getHeight();
		
		// 깜빡임 처리 중 남아서 오는 이미지 그림자현상을 최대한 제거하자.
		if( backMapService != null && backMapService.tmpBakImage != null ){
			int iw = backMapService.tmpBakImage.getWidth();
			int ih = backMapService.tmpBakImage.getHeight();
			int cx = (int)(iw/2), cy = (int)(ih/2);			
			
			IntExtent tgt = backMapService.tmpTgtExtent;
			if( tgt != null )
				g2.drawImage(backMapService.tmpBakImage, tgt.x1, tgt.y1, tgt.x2, tgt.y2, 
							 cx - (int)(iw/2), cy - (int)(ih/2), cx + (int)(iw/2), cy + (int)(ih/2),									 
							 null);
		}
		
		// BackMapService에 있는 bgScreen의 이미지를 출력한다.
		if (backMapService != null && backMapService.drawLayer && backMapService.bgScreen != null) {
			float alpha = backMapService.alpha; //0~1
			BufferedImage bgimg = backMapService.bgScreen.getImage();
			if( bgimg != null ){
				int cx = (int)(bgimg.getWidth()/2), cy = (int)(bgimg.getHeight()/2);
				Composite origC = g2.getComposite();
	            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha >= 1.0f ?  1.0f : alpha));
				g2.drawImage(bgimg, 0, 0, w, h, cx - (int)(w/2), cy - (int)(h/2), cx + (int)(w/2), cy + (int)(h/2), null);
	            g2.setComposite(origC);
			}
		}
		else {
			g2.setBackground(getBackground());
			g2.clearRect(0, 0, w, h);
			g2.setColor(getBackground());
			g2.fillRect(0, 0, w, h);
		}
		
		if (offScreen != null && offScreen.getImage()!=null) {
			BufferedImage img = offScreen.getImage();
			int cx = (int)(img.getWidth()/2), cy = (int)(img.getHeight()/2);
			g2.drawImage(img, 0, 0, w, h, cx - (int)(w/2), cy - (int)(h/2), cx + (int)(w/2), cy + (int)(h/2), null);
		} 

		// 검색레이어 출력
		if (searchedLayer != null)
			searchedLayer.drawLayer(g2);
	}	

	public void paintAddOnShape(Graphics2D g2) {
		BufferedImage img = addOnScreen.getImage();
		if (img == null) {
			return;
		}
		
		int w = getWidth();
		int h = getHeight();
    	int cx = (int)(img.getWidth()/2), cy = (int)(img.getHeight()/2);    	    			
		g2.drawImage(img, 0, 0, w, h, cx - (int)(w/2), cy - (int)(h/2), cx + (int)(w/2), cy + (int)(h/2), this);
		g2.dispose();
	}

	protected void paintViewScreen(Graphics g) {
		
		if (mapTool != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			mapTool.drawMapToolEvent(g2);
			g2.dispose();
		}
		drawNorthSign(g);
		drawScaleBar(g);
	}

	/**
	 * mouse panning 시작시 처리해야할 일을 간단히 쓴다.<br>
	 */
	public void mousePanningTo() {
		// MapTool에서 Panning 시작시 움직이는 화면을 Refresh하기위해 추가한다.
		eventBackMapService(30);
	}

	/**
	 * mouse pan시, zoomin/zoomout시 지도를 이동시키는 수행하는 일을 쓴다.<br>
	 * 
	 * @param mcx	이동할 대상 x좌표
	 * @param mcy	이동할 대상 y좌표
	 */
	public void mouseMoveTo(double mcx, double mcy) {
		moveExtent(mcx, mcy);
	}

	/**
	 * mouse zoom 처리시 축척을 변경해야할 일을 간단히 쓴다.<br>
	 * 
	 * @param extent Envelope
	 */
	public void mouseZoomTo(Envelope extent) {
		moveExtent(extent);
	}
	
	/*
	 * mode에 따른 zoom, pan, redraw 처리(배경지도 처리를 위해..)
	 */		
	private void eventBackMapService(int mode) {
		if (backMapService == null) return;
		switch(mode) {
			case 10 : { backMapService.zoomTo(); break; }
			case 30 : { backMapService.panning(); break; }
			case 40 : { backMapService.redraw(); break; }
			default : break;
		}
	}
	
	/**
	 * 등록된 모든 레이어의 라인, 폴리곤 객체에 대해 선택된 이미지 정보를
	 * 제거하는 작업을 수행한다.
	 */
	protected void clearSearchedValue() {
		int size = mapLayers.size();
		for (int x = 0; x < size; x++) {
			mapLayers.get(x).clearSearchedValue();
		}
	}

	/**
	 * 등록된 모든 이미지 레이어에 대해 선택 이미지 정보를 제거한다.
	 */
	public void clearSelectedValue() {
		int size = mapLayers.size();
		for (int x = 0; x < size; x++) {
			mapLayers.get(x).clearSelectedValue();
		}
	}

	/**
	 * 모든 레이어에 대해 선택된 이미지 정보를 제거하는 작업을 수행한다.<br>
	 */
	public void clearScreen() {
		clearSearchedLayer();
		int size = mapLayers.size();
		for (int x = 0; x < size; x++) {
			mapLayers.get(x).clearSearchedValue();
			mapLayers.get(x).clearSelectedValue();
		}
	}

	/**
	 * 화면을 다시 그리는 작업을 수행한다. 등록된 모든 레이어에 대해 화면 데이터를 화면에 다시 그리는 작업을 수행한다.
	 */
	public void redrawScreen() {
		eventBackMapService(40);
		drawOffScreen();
	}

	/**
	 * AddOnShape을 그린다.
	 */
	public void redrawAddOnScreen() {
		addOnScreen.resetScreen(offScreen.width(), offScreen.height());
		drawAddOnScreen();
		repaint();
	}

	/**
	 * 화면 크기가 변경된 경우에 적용한다.
	 * 
	 * @param w
	 *            변경된 width 값
	 * @param h
	 *            변경된 height 값
	 */
	public void resizeScreen(int w, int h) {
		if (w < 1 || h < 1)
			return;
		if (scaleCtrl != null) {
			scaleCtrl.setScreenSize(w, h);
			loadAndDrawScreen();
			eventBackMapService(10);
			return;
		}
	}

	/**
	 * 현재 영역을 다시 reload, paint 하는 작업을 수행한다.<br>
	 */
	public void resetExtent() {
		loadAndDrawScreen();
		eventBackMapService(10);
	}

	/**
	 * 초기 영역으로 이동하여 다시 reload, paint 하는 작업을 수행한다.<br>
	 */
	public void initExtent() {
		scaleCtrl.extent(scaleCtrl.getInitExtent().clone());
		loadAndDrawScreen();
		eventBackMapService(10);
		history.add(scaleCtrl.getWorldExtent().clone());
	}

	/**
	 * 전체 영역으로 이동하여 다시 reload, paint 하는 작업을 수행한다.<br>
	 */
	public void fullExtent() {
		scaleCtrl.extent(scaleCtrl.getFullExtent().clone());
		loadAndDrawScreen();
		eventBackMapService(10);
		history.add(scaleCtrl.getWorldExtent().clone());
	}

	/**
	 * 축척을 설정하고, 다시 reload, paint 하는 작업을 수행한다.
	 * 
	 * @param extent 새로 조정된 화면축척
	 */
	public void moveExtent(Envelope extent) {
		scaleCtrl.extent(extent);
		loadAndDrawScreen();
		// MapTool에서 panning 중이 아닐 때만 배경지도를 다시 그린다.
		if( mapTool != null && !mapTool.isPanning() )
			eventBackMapService(10);
			
		history.add(scaleCtrl.getWorldExtent().clone());
	}

	/**
	 * 축척을 설정하고, 다시 reload, paint 하는 작업을 수행한다.
	 * 
	 * @param px 이동될 중심점의 x좌표
	 * @param py 이동될 중심점의 y좌표
	 */
	public void moveExtent(double px, double py) {
		Envelope extent = scaleCtrl.getWorldExtent();
		double dx = (extent.maxx - extent.minx) * 0.5d;
		double dy = (extent.maxy - extent.miny) * 0.5d;
		extent.reset(px - dx, py - dy, px + dx, py + dy);
		moveExtent(extent);
	}

	/**
	 * 축척을 설정하고, 다시 reload, paint 하는 작업을 수행한다.
	 * 
	 * @param scale 변경될 축척 수준 
	 */
	public void moveExtent(int scale) {
		Envelope extent = scaleCtrl.getWorldExtent();
		double scrScaleFactor = scaleCtrl.toScreenScaleFactor(scale);
		extent = scaleCtrl.scaledExtent(extent, scrScaleFactor);
		moveExtent(extent);
	}

	/**
	 * 축척을 설정하고, 다시 reload, paint 하는 작업을 수행한다.
	 * 
	 * @param px 이동될 지도의 x좌표
	 * @param py 이동될 지도의 y좌표
	 * @param scale 변경될 축척 수준 
	 */
	public void moveExtent(double px, double py, int scale) {
		Envelope extent = scaleCtrl.getWorldExtent();
		double scrScaleFactor = scaleCtrl.toScreenScaleFactor(scale);
		extent = scaleCtrl.scaledExtent(extent, scrScaleFactor);
		double dx = (extent.maxx - extent.minx) * 0.5d;
		double dy = (extent.maxy - extent.miny) * 0.5d;
		extent.reset(px - dx, py - dy, px + dx, py + dy);
		moveExtent(extent);
	}

	/**
	 * 이전 화면으로 이동한다.
	 * 
	 * @return 처리완료여부(true or false)
	 */
	public boolean prevExtent() {
		if (history.hasPrev()) {
			scaleCtrl.extent(history.prev());
			loadAndDrawScreen();
			eventBackMapService(10);
			return true;
		}
		return false;
	}

	/**
	 * 다음 화면으로 이동한다.
	 * 
	 * @return 처리완료여부(true or false)
	 */
	public boolean nextExtent() {
		if (history.hasNext()) {
			scaleCtrl.extent(history.next());
			loadAndDrawScreen();
			eventBackMapService(10);
			return true;
		}
		return false;
	}

	/**
	 * 레이어명, 키값을 이용하여 검색을 수행한다.<br>
	 * 
	 * @param layerName
	 * @param key
	 * @return
	 */
	public boolean search(String layerName, String key) {
		return search(layerName, new String[] { key });
	}

	/**
	 * 레이어명, 키값을 이용하여 검색을 수행한다.<br>
	 * 
	 * @param layerName
	 *            레이어명
	 * @param keys
	 *            선택할 대상 키값
	 * @return searched 결과
	 */
	public boolean search(String layerName, String[] keys) {
		clearSearchedLayer();
		MapLayer layer = getLayer(layerName);
		if (layer == null)
			return false;
		layer.setSearchedValue(keys);
		return true;
	}

	/**
	 * 레이어명, where값을 이용하여 검색하여 해당 결과를 화면에 보여주고자 축척을 변경한다.<br>
	 * 
	 * @param layerName
	 * @param where
	 * @return
	 */
	public boolean searchAndMoveWhere(String layerName, String where) {
		MapLayer layer = getLayer(layerName);
		if (layer == null || StrUtil.isEmpty(where)) return false;

		Envelope extent = searchAndMove0(layerName, where);
		if (extent == null) return false;
		
		moveExtent(extent);
		return true;
	}
	
	/**
	 * 레이어명, where값을 이용하여 검색하여 해당 결과를 화면에 보여주고자 축척을 변경한다.<br>
	 * 
	 * @param layerName
	 * @param where
	 * @param scale
	 * @return
	 */
	public boolean searchAndMoveWhere(String layerName, String where, int scale) {
		MapLayer layer = getLayer(layerName);
		if (layer == null || StrUtil.isEmpty(where)) return false;
		
		Envelope extent = searchAndMove0(layerName, where);
		if (extent == null) return false;
		
		scaleCtrl.extent(extent);
		moveExtent(scale);
		return true;
	}

	/**
	 * 레이어명, 키값을 이용하여 검색하여 해당 결과를 화면에 보여주고자 축척을 변경한다.<br>
	 * 
	 * @param layerName
	 * @param key
	 * @return
	 */
	public boolean searchAndMove(String layerName, String key) {
		return searchAndMove(layerName, new String[] { key });
	}
	
	/**
	 * 레이어명, 키값을 이용하여 검색하여 해당 결과를 화면에 보여주고자 축척을 변경한다.<br>
	 * 
	 * @param layerName 레이어 명
	 * @param keys 검색할 키값
	 * @return
	 */
	public boolean searchAndMove(String layerName, String[] keys) {
		MapLayer layer = getLayer(layerName);
		if (layer == null || keys == null || keys.length == 0) return false;
		
		// 1) where문 생성
		LayerInfo layerInfo = layer.getLayerInfo();
		StringBuilder sb = new StringBuilder(100);
		sb.append(layerInfo.getKeyColumn()); // 필드명 추가
		if (keys.length != 1) { // 다중선택
			sb.append(" in ("); sb.append("'" + escapeKey(keys[0]) + "'");
			for (int i = 1; i < keys.length; i++)
				sb.append(",").append("'" + escapeKey(keys[i]) + "'");
			sb.append(")");
		} else { // 단일선택
			sb.append(" ='").append(escapeKey(keys[0])).append("'");
		}
		
		// 2) 쿼리 전송
		Envelope extent = searchAndMove0(layerName, sb.toString());
		if (extent == null) return false;
		
		// 3) 표출
		moveExtent(extent);
		return true;
	}
	
	/**
	 * 레이어명, 키값을 이용하여 검색하여 해당 결과를 화면에 보여주고자 축척을 변경한다.<br>
	 * 
	 * @param layerName
	 * @param key
	 * @param scale
	 * @return
	 */
	public boolean searchAndMove(String layerName, String key, int scale) {
		return searchAndMove(layerName, new String[] { key }, scale);
	}
	
	/**
	 * 레이어명, 키값을 이용하여 검색하여 해당 결과를 화면에 보여주고자 축척을 변경한다.<br>
	 * 
	 * @param layerName 레이어 명
	 * @param keys 검색할 키값
	 * @param scale
	 * @return
	 */
	public boolean searchAndMove(String layerName, String[] keys, int scale) {
		MapLayer layer = getLayer(layerName);
		if (layer == null || keys == null || keys.length == 0) return false;
		
		// 1) where문 생성
		LayerInfo layerInfo = layer.getLayerInfo();
		StringBuilder sb = new StringBuilder(100);
		sb.append(layerInfo.getKeyColumn()); // 필드명 추가
		if (keys.length != 1) { // 다중선택
			sb.append(" in ("); sb.append("'" + escapeKey(keys[0]) + "'");
			for (int i = 1; i < keys.length; i++)
				sb.append(",").append("'" + escapeKey(keys[i]) + "'");
			sb.append(")");
		} else { // 단일선택
			sb.append(" ='").append(escapeKey(keys[0])).append("'");
		}
		
		// 2) 쿼리 전송
		Envelope extent = searchAndMove0(layerName, sb.toString());
		if (extent == null) return false;
		
		// 3) 표출
		scaleCtrl.extent(extent);
		moveExtent(scale);
		return true;
	}
	
	/**
	 * SQL 문자열 리터럴에 들어갈 키값의 작은따옴표를 이스케이프한다.
	 */
	private static String escapeKey(String key) {
		return key == null ? null : key.replace("'", "''");
	}
	
	private Envelope searchAndMove0(String layerName, String where) {
		// 1) 검색 레이어 초기화
		clearSearchedLayer();

		// 2) 검색하고자 하는 레이어 확보
		MapLayer layer = getLayer(layerName);
		if (layer == null || StrUtil.isEmpty(where)) return null;

		// 3) SRV 호출 -> searchedLayer에 객체들 생성
		LayerInfo info = layer.getLayerInfo();
		makeSearchedLayer(layer, makeReqSelect(info, where));
		if (searchedLayer.isEmpty()) return null;
		
		// 4) searchedLayer의 set된 객체로부터 extent 산정
		Envelope extent = searchedLayer.getEnvelope();
		
		/*
		 * 검색 결과가 1개일 경우 Envelope이 점이 될 수 있으므로
		 * 레이어 타입에 따라 이동할 영역을 다시 계산한다.
		 */
		int size = searchedLayer.size();
		if(size == 1) {
			switch (info.getLayerType()) {
			case 1 : {
				int midScale = (info.getLayerMaxScale() - info.getLayerMinScale()) / 4;
				Envelope env = scaleCtrl.getWorldExtent();
				double scrScaleFactor = scaleCtrl.toScreenScaleFactor(midScale);
				env = scaleCtrl.scaledExtent(env, scrScaleFactor);
				double dx = (env.maxx - env.minx) * 0.5d;
				double dy = (env.maxy - env.miny) * 0.5d;
				double px = extent.center().x;
				double py = extent.center().y;
				extent.reset(px - dx, py - dy, px + dx, py + dy);
				break;
			}
			case 3 : {
				XPolygon poly = (XPolygon)searchedLayer.getGeometry(0); // size == 1
				checkPolygonType(poly, extent);
				break;
			}
			case 6 : {
				XPolygon poly = ((XMultiPolygon)searchedLayer.getGeometry(0)).getWidest(); // size == 1
				checkPolygonType(poly, extent);
				break;
			}
			default : break;
			}
		} 
		double gab = Math.max(Math.abs(extent.maxx - extent.minx), Math.abs(extent.maxy - extent.miny))*0.5d;
		extent.reset(extent.minx - gab, extent.miny - gab, extent.maxx + gab, extent.maxy + gab);		

		return extent;
	}
	
	private void checkPolygonType(XPolygon poly, Envelope extent) {
		Coordinate ct = Utility.getCentre(poly);
		double gab = Math.max(Math.abs(extent.maxx - extent.minx), Math.abs(extent.maxy - extent.miny))*0.5d;
		extent.reset(ct.x - gab, ct.y - gab, ct.x + gab, ct.y + gab);
	}
	
	private void clearSearchedLayer() {
		if (searchedLayer != null) {
			searchedLayer.clear(); // clear
			searchedLayer.setDrawMode(TempMapLayer.OUTSIDE_SCALE); // mode
		} else
			searchedLayer = new TempMapLayer(scaleCtrl, TempMapLayer.OUTSIDE_SCALE);
	}
	
	private void resetSearchedLayer(LayerInfo layerInfo) {
		// 그리고자 하는 포맷인 searchedStyle을 설정한다.
		clearSearchedLayer();
		searchedLayer.init(layerInfo.getSearchedStyle(), layerInfo.getLayerMinScale(), layerInfo.getLayerMaxScale());
	}
	
	/**
	 * 데이터 요청 객체 생성
	 * @param layerInfo 
	 * @param where
	 * @return
	 */
	private ReqSelect makeReqSelect(LayerInfo layerInfo, String where) {
		// 1) 캔버스에 반영된 모든 필드 참조
		XColumn[] items = layerInfo.getExtentColumns();
		
		// 2) ReqSelect에 검색 칼럼 설정
		ReqSelect reqSelect = new ReqSelect(layerInfo.getNodeName());		
		XColumn col;
		for (int x = 0; x < items.length; x++) {
			// 지도 좌표 칼럼은 바이너리로 변환하여 요청
			if(items[x].isGeom()) {
				col = items[x].clone(); 
				col.setName("ST_AsBinary(" + col.getName() + ")");
				reqSelect.addColumn(col);
			}
			else // 지도 좌표 칼럼이 아님
				reqSelect.addColumn(items[x]);
		}
		
		// 3) 테이블 명칭 설정 및 기타 항목 설정
		reqSelect.setTargetName(layerInfo.getDataset());
		reqSelect.setCRS(layerInfo.getCrsName());
		reqSelect.setUser(layerInfo.getUserName());
		
		// 4) 설정된 clause 조건 반영
		String clause = layerInfo.getExtentClause();
		if (StrUtil.isEmpty(clause))
			reqSelect.setClause(where);
		else
			reqSelect.setClause(where + " and " + clause);
		
		return reqSelect;
	}
		
	private void makeSearchedLayer(MapLayer layer, ReqSelect reqSelect) {
		LayerInfo layerInfo = layer.getLayerInfo();
		resetSearchedLayer(layerInfo);
		DataInput resIn = new DataInput();
		Connector connector = layerInfo.getConnector();
		ExBufferManager pool = ExBufferManager.getManager();
		ExByteBuffer byteBuf = pool.getByteBuffer();
		ArrayList<String> keys = new ArrayList<String>(50);
		try {
			connector.open();
			connector.execute(reqSelect, resIn, byteBuf);
			resIn.readHeader(); //save stage header
			if (resIn.getStatus() == 50) {
				XGeometry geom = null;
				while (resIn.readMore()) {
					geom = FeatureLayer.readGeometry(layerInfo.getExtentColumns(), resIn);
					if (geom != null) { 
						geom.setScaleCtrl(scaleCtrl);
						searchedLayer.addGeometry(geom);
						keys.add(geom.get(layerInfo.getKeyColumn()).toString()); //선택된 Key값을 담는다.
					}
				}
			}
			layer.setSearchedValue(keys.toArray(new String[keys.size()]));
		} catch (Exception e) {
			searchedLayer.clear();
			StringBuilder esb = new StringBuilder(400);
			esb.append(layerInfo.getLayerName()).append(" >> ");
			esb.append(IOUtil.getStackTrace(e));
			fireMapEvent(new MapEvent(this, esb.toString(), "ErrorMessage"));
		} finally {
			pool.putByteBuffer(byteBuf);
			IOUtil.close(connector, resIn, reqSelect);
		}
	}
	
	/**
	 * 현재 화면에 출력되고 있는 image를 리턴한다. 매개변수가 true인 경우 투명색을 지원하는 이미지를 만든다.
	 * 
	 * @param transparent
	 *            true인 경우 TYPE_INT_ARGB, false인 경우 TYPE_INT_RGB 형식으로
	 *            반환한다.
	 * @return
	 */
	public BufferedImage getMapImage(boolean transparent) {
		int type = transparent ? BufferedImage.TYPE_INT_ARGB
				: BufferedImage.TYPE_INT_RGB;
		BufferedImage img = new BufferedImage(getWidth(), getHeight(), type);
		Graphics2D g2 = (Graphics2D) img.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		print(g2);
		g2.dispose();
		return img;
	}

	/**
	 * 축척바을 출력한다.
	 * 
	 * @param g MapView의 graphic context
	 */
	protected void drawScaleBar(Graphics g) {
		
		if (!drawScaleBar) return;
		
		Graphics2D g2 = (Graphics2D) g.create();
		
      	int cellBarWidth = (int)Math.round(scaleCtrl.getPixelsPerCentiMeter());
      	int cellBarHeight = 10; //pixels
      	int sx = 10; // start x
      	int sy = getHeight() - 20; //start y
      	
      	g2.setColor(Color.black);
      	g2.drawString("0", sx, sy - 2);
      	g2.drawString(getScaleCtrl().getMapScaleString(), sx + cellBarWidth, sy - 2);
		java.awt.geom.Rectangle2D.Double rec = 
			new Rectangle2D.Double(sx, sy, cellBarWidth, cellBarHeight);
		g2.draw(rec);            	
		rec = new Rectangle2D.Double(sx + cellBarWidth, sy, cellBarWidth, cellBarHeight);
		g2.fill(rec);            	
		g2.draw(rec);            	
      	        
        g2.dispose();
	}
	
	/**
	 * 지도의 북쪽을 표시한다.
	 * 
	 * @param g MapView의 graphic area
	 */
	protected void drawNorthSign(Graphics g) {
		
		if (!drawNorthSign) return;
		
		final int SX = 40; final int SY = 40;
		final int W = 10; final int H = 20;
		Graphics2D g2 = (Graphics2D) g.create();
		if (northSignImage == null) {
			g2.setColor(Color.BLACK);
			g2.setStroke(new BasicStroke(1.0f));
			g2.drawLine(SX - W, SY, SX + W, SY);
			g2.drawLine(SX, SY - H, SX, SY + H);
			g2.drawLine(SX - W, SY, SX, SY - H);
			int w = g2.getFontMetrics().stringWidth("N");
			g2.drawString("N", SX - w/2, SY - H);
		} else {
			int x = northSignImage.getWidth(null);
			int y = northSignImage.getHeight(null);
			g2.drawImage(northSignImage, SX - x/2, SY - y/2, null);
		}
		
		g2.dispose();
	}	
	
	/**
	 * 배경지도를 처리하기 위한 TileImage의 서비스 클래스<br>
	 */
	class BackMapService {
		
		/**
		 * 확대/축소 처리
		 */
		private static final int ZOOM_TO = 10;
		/***
		 * 이동 처리
		 */
		private static final int PANNING = 30;
		/**
		 * 재출력 처리
		 */
		private static final int REDRAW = 40;
		/**
		 * 이미지 기다리는 최대 시간(ms)
		 */
		private static final int DRAW_WAIT_TIME = 3000; //3000 : 3sec
		
		/**
		 * 맵의 형태에 따른 레벨계산 콤포넌트
		 */
		private volatile OpenMap openMapProvider = null;
		/**
		 * 현재 그려지는 레이어의 속성 정보 
		 */
		private volatile OpenMapLayerInfo lyrInfo = null;
		/**
		 * 배경 지도 레이어 컨테이너(orderby sorted) 
		 */
		private ArrayList<OpenMapLayer> bgLayers = null;
		/**
		 * 배경지도 처리를 위한 thread Pool 처리
		 */
		private ThreadPoolExecutor executor = null;
		/**
		 * 화면이동을 위한 2차원 TileImage Array
		 */
		private TileImage[][] imgArrays = null;
		/**
		 * 페인트 시작을 위한 swing Timer
		 */
		private Timer timer = null;
		/**
		 * 배경지도 출력시 투명도 (0~1)
		 */
		private float alpha = 0.0f;		
		/**
		 * 페인팅 변형 처리 결정
		 */
		private boolean filtering = false;
		
		/**
		 * 임시 이미지 보관처리..
		 */
		private ConcurrentHashMap<String, TileImage> tmpMap = null;
		/**
		 * offScreen과 별도로 배경처리를 지원하는 OffScreen 메모리
		 */
		private OffScreen bgScreen;
		/*
		 * 배경지도를 출력할 것인가?
		 */
		private boolean drawLayer = false;

		/*
		 * MapTool에서 zoomin/zoomout >> panning을 처리하고 있을때
		 * 배경지도 처리와 관련하여 출력하고자 하는 그림이 남아 있을 수 있다.
		 * 그래서 위의 값을 참조하여 출력 가능한 타겟과 출력하고자 하는 이미지를 보관하여 이용하자.
		 */
		private BufferedImage tmpBakImage = null;
		private IntExtent tmpTgtExtent = null;
		
		/**
		 * 기본 생성자
		 */
		public BackMapService() {
			
			bgLayers = new ArrayList<OpenMapLayer>(5);
			executor =  new ThreadPoolExecutor(10, 15, 5, TimeUnit.SECONDS, 
					new ArrayBlockingQueue<Runnable>(64), 
					new RejectedExecutionHandler() {
						/** reject 처리 정의... **/
						public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
						    //this will block if the queue is full
						    try {
						    	executor.getQueue().put(r);
						    } catch (InterruptedException e) {
						    	throw new RuntimeException("Interrupted while submitting task", e);
						    }
						}		    	
			});
			bgScreen = new OffScreen();
		}
		
		/**
		 * 배경 레이어를 삭제한다.
		 */
		void clear() {
			openMapProvider = null;
			lyrInfo = null;
			bgLayers.clear();
		}
		
		/**
		 * 취득한 OpenMapLayer를 보관한다.<br>
		 * 보관된 순서에 따라 출력권한이 결정된다.<br>
		 * @param lyr
		 */
		void addLayer(OpenMapLayer lyr) {
			bgLayers.add(lyr);
		}
		
		/**
		 * 출력 레이어명을 전달한다.<br>
		 * @return
		 */
		String getLayer() {			
			for (OpenMapLayer lyr : bgLayers) {
				if (lyr.getLayerInfo().isLayerVisible()) {
					return lyr.layerInfo.getLayerName(); // return first layer
				}
			}
			return "";
		}
		
		/**
		 * 이미지 출력 설정을 초기화한다.
		 */
		void resetRenderOption() {
			openMapProvider = null; lyrInfo = null;
			drawLayer = false; 
			
			// 출력하고자 하는 최상위(sort기준) Visible True인 Open Map Layer를 취득한다.
			for (OpenMapLayer lyr : bgLayers) {
				if (lyr.getLayerInfo().isLayerVisible()) {
					openMapProvider = lyr.getOpenMapProvider();
					lyrInfo = (OpenMapLayerInfo)lyr.getLayerInfo();
					break;
				}
			}
			
			// 1. Open Map Layer 여부 체크 : 취득된게 있는가? 해당 정보가 null이면 없으므로...!
			// 2. 해당 레벨에서 출력대상 대상인가?
			if (openMapProvider != null && lyrInfo != null) {
				
				int mapScaleFactor = scaleCtrl.getMapScaleFactor();
				if  (lyrInfo.isLayerVisible() && 
					 (mapScaleFactor >= lyrInfo.getLayerMinScale() && mapScaleFactor <= lyrInfo.getLayerMaxScale())) {
				} else {
					drawLayer = false; return;
				}
				// 지도 필터링을 결정한다.(좌표계가 틀릴 경우)
				if (!openMapProvider.baseBase.equals(openMapProvider.appBase) ||
					!openMapProvider.baseEllipsoid.equals(openMapProvider.appEllipsoid)) {
					filtering = true;
				} else {
					filtering = false;
				}
				drawLayer = true;
				return;
			}
			drawLayer = false;
			bgScreen.resetScreen(scaleCtrl.getScreenWidth(), scaleCtrl.getScreenHeight());
		}
		
		void destroy() {
			try {
				executor.getQueue().clear();
				executor.setCorePoolSize(0);
				executor.setKeepAliveTime(100, TimeUnit.MILLISECONDS);
				executor.shutdownNow();
				executor = null;
			} catch (Exception e) { }
			if (tmpMap != null) {
				tmpMap.clear(); 
				tmpMap = null;
			}
			if (bgLayers != null) {
				bgLayers.clear(); 
				bgLayers = null;
			}
		}
						
		/**
		 * 이동 처리<br>
		 * 마우스로 이동한 만큼 중심을 옮겨 타일 이미지를 다시 그린다.
		 */
		public void panning() {
			
			resetRenderOption();
			if (imgArrays == null || !drawLayer || openMapProvider == null) {
				return;
			}
			
			cleanUpMoveWork();
			
			// snap현재 상태 복사
			Envelope prevEnv = scaleCtrl.getWorldExtent().clone();
			// 1. 현재 이동된 좌표계정보 취득
			ScaleCtrl copyCtrl = scaleCtrl.clone();
			double mcx = copyCtrl.getMapCenterX() - 
						(copyCtrl.toWorldX(mapTool.getEndX()) - copyCtrl.toWorldX(mapTool.getStartX()));
			double mcy = copyCtrl.getMapCenterY() - 
						(copyCtrl.toWorldY(mapTool.getEndY()) - copyCtrl.toWorldY(mapTool.getStartY()));
			execMoveWork(mcx, mcy, prevEnv, copyCtrl);
		}
		
		/**
		 * 재출력 처리<br>
		 * 현재 타일 이미지들을 다시 그린다.<br>
		 */
		public void redraw() {
						
			/*
			 * 재 페인팅 처리시.... 화면에 남아 있는 이미지 Flickering을 회피하기 위해..
			 * bgScreen에 있는 잔여 이미지를 보관...
			 */
			if( bgScreen != null ){
				tmpBakImage = bgScreen.copy();
				tmpTgtExtent = new IntExtent(0, 0, bgScreen.width(), bgScreen.height());
			}
			
			resetRenderOption();
			if (imgArrays == null || !drawLayer || openMapProvider == null) {
				return;
			}
			
			if (timer != null) {
				timer.stop(); timer = null;
			}
			if (executor != null) {
				executor.getQueue().clear();
			}

			int rows = imgArrays[0].length;
			int cols = imgArrays.length;			
			
			// 1. 기존 모든 이미지 쓰레드 제거!
			for (int r=0 ; r<rows; r++) {
				for (int c=0 ; c<cols; c++) {
					if (imgArrays[c][r] != null) {
						imgArrays[c][r].setMode(TileImage.NULL);
						imgArrays[c][r].enable = false;
						executor.remove(imgArrays[c][r]);
					}						
				}
			}
			
			// 2. 모든 이미지를 다시 시작한다.
			for (int r=0 ; r<rows; r++) {
				for (int c=0 ; c<cols; c++) {
					if (imgArrays[c][r] != null) {
						imgArrays[c][r].enable = true;
						imgArrays[c][r].setMode(ZOOM_TO);
						executor.execute(imgArrays[c][r]);
					}					
				}
			}
			
			long sTime = System.currentTimeMillis();
			alpha = 1.0f; // alpha pre-set..!
			if (timer == null) {
	            timer = new Timer(1, new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                	timer.setDelay(25);                		
	                	if (executor.getActiveCount() == 0 ||
	                		  (System.currentTimeMillis() - sTime) >= DRAW_WAIT_TIME) {
	                		tmpBakImage = null; // 보관했던 잔여 이미지 해제
	                		tmpTgtExtent = null;
	                		
	                		repaint();
	                		timer.stop();
	                		timer = null;
	                	}
	                }
	            }); 
				timer.start();
			} else {
				timer.setInitialDelay(1);
				timer.restart();
			}	
		}

		
		/**
		 * 현재 정보를 이용하여 계산된 데이터를 삭제하고 보간처리를 준비한다.
		 */
		private void cleanUpMoveWork() {
			if (timer != null) {
				timer.stop(); timer = null;
			}			
			if (executor != null) {
				executor.getQueue().clear();
			}
			if (imgArrays == null) {
				return;
			}
			int rows = imgArrays[0].length;
			int cols = imgArrays.length;			
			
			// 기존 이미지 쓰레드를 제거하고 이동시 재활용할 수 있도록 Hash에 보관
			if (tmpMap == null)
				tmpMap = new ConcurrentHashMap<String, TileImage>(cols * rows * 4); //4 times;
			for (int r=0 ; r<rows; r++) {
				for (int c=0 ; c<cols; c++) {
					if (imgArrays[c][r] != null) {
						imgArrays[c][r].setMode(TileImage.NULL);
						imgArrays[c][r].enable = false;
						executor.remove(imgArrays[c][r]);
						tmpMap.put(imgArrays[c][r].toString(), imgArrays[c][r]);
					}					
				}
			}			
		}		
		
		/**
		 * 이동된 중심으로 타일 이미지를 다시 배치한다.<br>
		 * 보관된 타일 중 이동 범위 근처의 것은 재활용하고 나머지는 제거한다.
		 */
		private void execMoveWork(double mcx, double mcy, Envelope prevEnv, ScaleCtrl ctrl) {
			if (openMapProvider == null) {
				return;
			}
			ctrl.centerTo(mcx, mcy);//apply new extent..
			Envelope world = ctrl.getWorldExtent();
			openMapProvider.reset(ctrl.getScreenWidth(), ctrl.getScreenHeight(), world);
			
			int rows = openMapProvider.getRows();
			int cols = openMapProvider.getCols(); 
			int level = openMapProvider.getMapLevel();
			int scol = openMapProvider.getStartCol();
			int srow = openMapProvider.getStartRow();	
			
			/*
			 * 불필요한 tmpMap Data 영역 제거
			 */
			int minx = scol - cols, miny = srow - rows, maxx = scol + cols + cols, maxy = srow + rows + rows;  
			for (Iterator<TileImage> it = tmpMap.values().iterator(); it.hasNext();) {
				TileImage img = it.next();
				if (img.lv != level || (img.col < minx || img.col > maxx) || (img.row < miny || img.row > maxy)) {
					tmpMap.remove(img.toString());
				}
			}
			if (imgArrays == null || (rows != imgArrays[0].length || cols != imgArrays.length)) {
				imgArrays = new TileImage[cols][rows];
			}
	    	
	    	alpha = 1.0f; // alpha pre-set..
			for (int r = 0; r < rows; r ++) {
				for (int c = 0; c < cols; c ++) {
					
					String key = ((scol+c) + "/" + (srow-r) + "/" + level);
					TileImage tmp = tmpMap.get(key);
					if (tmp != null) {
						tmp.ctrl = ctrl;
						tmp.enable = true; imgArrays[c][r] = tmp;
					} else {
						imgArrays[c][r] = new TileImage(scol+c, srow-r, level, ctrl);
					}
					imgArrays[c][r].setMode(TileImage.MOVE);
					executor.execute(imgArrays[c][r]);
				}
			}
		}

		/**
		 * 확대/축소 처리<br>
		 * 현재 화면 영역의 타일 이미지를 새로 등록한다.<br>
		 */
		public void zoomTo() {
			
			/*
			 * 재 페인팅 처리시.... 화면에 남아 있는 이미지 Flickering을 회피하기 위해..
			 * bgScreen에 있는 잔여 이미지를 보관...
			 */
			if( bgScreen != null && mapTool != null ){
				tmpBakImage = bgScreen.copy();
				tmpTgtExtent = mapTool.getTmpExtent();
				if( tmpTgtExtent == null )
					tmpTgtExtent = new IntExtent(0, 0, bgScreen.width(), bgScreen.height());
			}
			
			resetRenderOption();
			if (!drawLayer || openMapProvider == null) {
				return;
			}
			
			if (timer != null) {
				timer.stop(); timer = null;
			}			
			if (executor != null) {
				executor.getQueue().clear();
			}
			if (imgArrays != null) {
				int rows = imgArrays[0].length;
				int cols = imgArrays.length;				
				for (int r=0 ; r<rows; r++) {
					for (int c=0 ; c<cols; c++) {
						if (imgArrays[c][r] != null) {
							imgArrays[c][r].setMode(TileImage.NULL);
							imgArrays[c][r].enable = false;
							executor.remove(imgArrays[c][r]);
						}						
					}
				}
				imgArrays = null;
			}
			
			// 1. 등록할 이미지 타일 갯수를 산정한다.
			Envelope world = scaleCtrl.getWorldExtent();
			openMapProvider.reset(scaleCtrl.getScreenWidth(), scaleCtrl.getScreenHeight(), world);
			bgScreen.resetScreen(scaleCtrl.getScreenWidth(), scaleCtrl.getScreenHeight());//update reSource
			int rows = openMapProvider.getRows();
			int cols = openMapProvider.getCols(); 
			int level = openMapProvider.getMapLevel();
			imgArrays = new TileImage[cols][rows];
			
			int scol = openMapProvider.getStartCol();
			int srow = openMapProvider.getStartRow();	
			for (int r = 0; r < rows; r ++) {
				for (int c = 0; c < cols; c ++) {
					imgArrays[c][r] = new TileImage(scol + c, srow - r, level, scaleCtrl);
					imgArrays[c][r].setMode(TileImage.ZOOM);
					executor.execute(imgArrays[c][r]);
				}
			}
			
			long sTime = System.currentTimeMillis();
			alpha = 0.0f; // alpha pre-set..!
			if (timer == null) {
	            timer = new Timer(1, new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                	timer.setDelay(25);
	                	if (executor.getActiveCount() == 0 ||
	                		(System.currentTimeMillis() - sTime) >= DRAW_WAIT_TIME) {
	                		repaint();
	                		alpha += 0.25f;
	                		if (alpha > 1.0f) {
	                			alpha = 1.0f;
	                			tmpBakImage = null;
	                			tmpTgtExtent = null;
	                			
	                			if( mapTool != null )
	                				mapTool.resetTmpExtent();
		                		repaint();
		                		timer.stop();
		                		timer = null;	                			
	                		}
	                	}
	                }
	            }); 
				timer.start();
			} else {
				timer.setInitialDelay(1);
				timer.restart();
			}
		}
		
		/**
		 * 배경지도의 개별 타일 이미지를 처리하는 클래스<br>
		 *
		 */
		class TileImage implements Runnable {

			/**
			 * 확대/축소 처리
			 */
			private static final int ZOOM = 10;
			/***
			 * 이동 처리
			 */
			private static final int MOVE = 20;
			/**
			 * NULL 처리(작업 없음)
			 */
			private static final int NULL = -1;
			
			private Point2D.Double[] bound;
			private BufferedImage image;
			private String url;
			private int col = 0, row = 0, lv = 0;
			
			private BufferedImage filtered = null;
			private PerspectiveFilter perFilter = null;
			
			private int bl_x = 0, bl_y = 0;
			private int br_x = 0, br_y = 0;
			private int tr_x = 0, tr_y = 0;
			private int tl_x = 0, tl_y = 0;
			
			private boolean enable = false;

			private int mode = NULL;
			private ScaleCtrl ctrl = null;
			
			/*
			 * 보관중인 참조를 해제한다.
			 */
			protected void finalize() throws Throwable {
				bound = null;
				image = null;
				url = null;
				filtered = null;
				perFilter = null;
				ctrl = null;
				super.finalize();
			}
			
			/**
			 * 기본 생성자
			 * @param col 타일 열 위치
			 * @param row 타일 행 위치
			 * @param lv  현재 지도의 레벨
			 * @param ctrl 출력대상의 축척제어기
			 */
			public TileImage(int col, int row, int lv, ScaleCtrl ctrl) {
				this.col = col;
				this.row = row;
				this.lv = lv;
				this.ctrl = ctrl;
				enable = true; //일단 해당 타일을 등록시 출력 대상 이미지로 처리.
			}
			
    		/**
    		 * 매핑 모드
    		 * @param m
    		 */
			private void setMode(int m) {
				this.mode = m;
			}
			
			public void run() {
				if (mode == ZOOM || mode == MOVE) {
					doWork();	
				}				
			}			
			
			/**
			 * 타일 이미지를 로드한후 어디에 출력할 지를 결정한다.<br> 
			 */
			private void doWork() {
				if (!enable || openMapProvider == null) return;
				
				if (isNull()) { //없다면 처리..
					url = openMapProvider.getImageURL(col, row);
				}
				bound = openMapProvider.getTileBound(col, row);
				if (isNull()) {
					repaint();
					return;
				}
				makeScrBound(ctrl); //screen좌표기반 타일 경계 생성
				
				/****
				 * 출력 범위  결정*****
				 */
				int sy = (tl_y < tr_y) ? tl_y : tr_y;
				int sx = (tl_x < bl_x)?  tl_x : bl_x;
				int ex = (tr_x < br_x)?  br_x : tr_x;
				int ey = (bl_y > br_y)?  bl_y : br_y;
				
				/*****
				 * 화면 크기를 벗어나는 객체는 출력처리 제거
				 */
				int scrw = ctrl.getScreenWidth();
				int scrh = ctrl.getScreenHeight();
				
				if (sx > scrw || sy > scrh || ex < 0 || ey < 0) {
					filtered = null;
					repaint(); //나머지는 repaint처리를 한다.
					return;
				}
				
				/*****
				 * 등록한다.
				 */
				if (image == null) loadImage();
				makeFilterImage(filtering);
				Graphics2D g2 = bgScreen.getGraphic();
				if (enable && filtered != null) {
					g2.clipRect(sx - 1, sy - 1, ex - sx + 2, ey - sy + 2);
					g2.drawImage(filtered, sx - 1, sy - 1, ex - sx + 2, ey - sy + 2, null);
					if (filtered != null) {
						filtered.flush();
						if (mode == MOVE) {
							repaint(sx - 1, sy - 1, ex - sx + 2, ey - sy + 2); //이동시에는 해당 영역만 paint 처리
						}
					}
				}
				g2.dispose();
			}
			
			/**
			 * 현재 스크린 좌표 기반의 타일 폴리곤 정보를 구한다.<br>
			 * @param ctrl
			 */
			private void makeScrBound(ScaleCtrl ctrl) {
				// 이미지 타일의 모양은 폴리곤형태를 가진다.			
				bl_x = (int)Math.round(ctrl.toScreenX(bound[3].x));
				bl_y = (int)Math.round(ctrl.toScreenY(bound[3].y));
				br_x = (int)Math.round(ctrl.toScreenX(bound[2].x));
				br_y = (int)Math.round(ctrl.toScreenY(bound[2].y));
				tr_x = (int)Math.round(ctrl.toScreenX(bound[1].x));
				tr_y = (int)Math.round(ctrl.toScreenY(bound[1].y));
				tl_x = (int)Math.round(ctrl.toScreenX(bound[0].x));
				tl_y = (int)Math.round(ctrl.toScreenY(bound[0].y));
			}
			
			/**
			 * open Map reference 좌표계와
			 * 서비스되는 좌표계가 틀릴 경우
			 * 동치를 만족시키도록 필터적용
			 */
			private void makeFilterImage(boolean filter) {
				if (image == null || !enable) {
					filtered = null;
					return;
				}
				if (filter) {					
					if (perFilter == null) {
						perFilter = new PerspectiveFilter();
					}
					perFilter.setCorners(0, 0, tr_x - tl_x, tr_y - tl_y, br_x - tl_x, br_y - tl_y, bl_x - tl_x, bl_y - tl_y);
					filtered = perFilter.filter(image, null);			
				} else {
					filtered = image;
				}
			}			

			/**
			 * Tile 이미지를 로딩한다.<br>
			 * Connector 종류에 따라 직접 또는 Broker를 통해 요청한다.
			 */
			public void loadImage() {
				if (isNull()) return;
							
				Connector con = lyrInfo.getConnector();
				if (con instanceof DirectConnector) {
					try {
						image = ImageIO.read(new URL(url));
					} catch (Exception e) {
						Debug.debug(url + " : " + IOUtil.getStackTrace(e));
					}
				} else if (con instanceof BrokerConnector) {
					ByteArrayOutputStream bis = new ByteArrayOutputStream();
					
					InputStream is = null;
					StringBuilder sb = new StringBuilder(200);try {
						sb.append(((BrokerConnector)con).getURL());
						sb.append("?SVC=GetOpenMap&BODY=");
						sb.append(URLEncoder.encode(url, "UTF-8"));
						is = new URL(sb.toString()).openStream();
							
						byte[] bytebuff = new byte[4096];
						int n;
						while ((n = is.read(bytebuff)) > 0) {
							bis.write(bytebuff, 0, n);
						}
						image = ImageIO.read(new ByteArrayInputStream(bis.toByteArray()));
					} catch (Exception e) {
						Debug.debug(sb.toString() + " : " + IOUtil.getStackTrace(e));
					} finally{
						IOUtil.close(is);
					}
				}
			}
			
			/**
			 * bound정보와 url 정보 중 하나라도
			 * null 상태인가를 체크한다.
			 * @return
			 */
			public boolean isNull() {
				if (bound == null || url == null) return true;
				return false;
			}
			
			/**
			 * Hash Key로 사용되는 타일 이름(col/row/level)을 반환한다.
			 */
			public String toString() {
				return ((this.col + "/" + this.row + "/" + this.lv));
			}
		} //<< TileImage class end..
	} //<< BackMapService class end..
		
} // end of MapView
