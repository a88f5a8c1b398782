package calnovan.ria;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.io.BrokerConnector;
import calnovan.map.GUIUtil;
import calnovan.map.IndexViewPane;
import calnovan.map.IntegratedMapPane;
import calnovan.map.MapViewPane;
import calnovan.map.tool.InfoTool;
import calnovan.utils.Base64Util;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.utils.Zip;
import calnovan.view.AddOnLocate;
import calnovan.view.LayerInfo;
import calnovan.view.LayerMenuEvent;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.OpenMap;
import calnovan.view.OpenMapLayer;
import calnovan.view.SelectObjectEvent;
import calnovan.view.SrchAreaEvent;
import calnovan.view.SrchCrossEvent;
import calnovan.view.SrchRadiusEvent;
import calnovan.view.cfg.StyleParser;
import calnovan.view.style.Style;
import calnovan.view.tool.CalcArea;
import calnovan.view.tool.CalcDist;
import calnovan.view.tool.Panning;
import calnovan.view.tool.RoadView;
import calnovan.view.tool.SatPanTool;
import calnovan.view.tool.SelectObject;
import calnovan.view.tool.SrchBox;
import calnovan.view.tool.SrchBuffer;
import calnovan.view.tool.SrchCross;
import calnovan.view.tool.SrchPoly;
import calnovan.view.tool.SrchRadius;
import calnovan.view.tool.ZoomIn;
import calnovan.view.tool.ZoomOut;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * GMXMAP은 웹(Web Browser + Jsp/Servlet + JavaScript) 연동을 지원을 위해 만들어진 연동용 구현 RIA클래스이다.
 * RIA내 독립 Map 기능을 지원하며, URL의 Parameter 'path'정보 와 JavaScript를 사용하여 서버의 내부 기능(기능연산)을 수행 할 수 있다.
 * 
 * Applet내에 모든 Map 관련 UI기능을 포함하는 IntegratedMapPane을 생성하여 이를 동작 시켜 MapSearch, Theme, 지도연산도구등
 * 통합 지도 프로그램 요구 사항들을 수행한다.
 * 
 * ● Apple Key Arguments
 * - path : Data Server Url:{path}:{data_node}
 * - layout : 배치정보(west/east):콘트롤 패널 표시여부:인덱스 패널 표시여부
 * - tool_tab : 표시할 Tab Integrate Map기능을 구성하는 Tab의 표시이름들을 콜론으로 구분 입력 
 *              order : view, legend, layer, style, bookmark, drawing, index, config
 * 
 * @see calnovan.ria.RIA
 */
public class GMXMAP extends RIA
{   
	private static final long serialVersionUID = -5539780699941978909L;
	
	protected BrokerConnector mgrConn = null;
	protected String dbNode = "";  // $$로 표현될 dbnode의 값.
	protected String owner = "_calnovan";
	protected String layout = "West";
	protected boolean ctrlVisible = false;
	protected boolean idxVisible = false;
	/**
	 * This full eight-tab list is replaced only when a "tool_tab" parameter is present.
	 */
	protected String[] toolTabs = new String[]{"view","legend","layer","style","bookmark","drawing","index","config"};
	
	/**
	 * Filled by addSearchLayer(s) and emptied after every searchAndMove(s), searchAndMoveWhere and
	 * setSearch(s) command, whether or not that command succeeds.
	 */
	protected ArrayList<SearchParam> searchStack = new ArrayList<SearchParam>();  // 검색시 필요한 매개변수를 보관한다.
	
	protected IntegratedMapPane mapPane = null;
	protected HashMap<String,Cursor> cursors = new HashMap<String,Cursor>();
	
	/**
	 * Applet기반 Map UI 인 IntegratedMapPane내 현재 지정된 MapTool을 지정한다.
	 * 주요 사용 지정 Tool명
	 * - Full : 전체 Extent로 만든다.
	 * - Init : 초기 Extent로 만든다.
	 * - RoadView : 로드뷰 정보를 보여준다.
	 * - SatOffset : 위성영상을 Offset 이동 시킨다.
	 * - ZoomIn : Zoom in
	 * - ZoomOut : Zoom out
	 * - Panning : Pan
	 * - Prev : Previous extent
	 * - Next : Next extent
	 * - CalcDist : 거리 연산
	 * - MultiCalcDist : 간편 거리 연산
	 * - CalcArea: 면적 연산
	 * - MultiCalcArea : 간편 면적 연산
	 * - InfoView : 속성 정보 Tool
	 * - SrchBox : 박스 검색 Tool
	 * - SrchPoly : 다각형 검색
	 * - SrchRadius : 원내 검색
	 * - SrchCross : 횡단 연산
	 * - 2DView : 2D 화면
	 * - 25DView : 부분 2.5D 화면
	 * - Print : 인쇄 처리
	 * 'Print'는 _gmxShowPrint(String mapCfg,double minx, double miny, double maxx, double maxy) 펑션을 호출하며,
	 * 위외 지정은 setCustomMapTool()로 전달된다.
	 */
	public void setMapTool(String mode)
	{
		// Tool names match case-insensitively, and a null mode throws NullPointerException. Full,
		// Init, RoadView, SatOffset, Prev, Next, 2DView, 25DView and Print set no cursor. Any
		// unmatched name is passed to setCustomMapTool.
		if(mode.equalsIgnoreCase("Full")) this.fullExtent();
		else if(mode.equalsIgnoreCase("Init")) this.initExtent();
		else if(mode.equalsIgnoreCase("RoadView")) setLoadView();
		else if(mode.equalsIgnoreCase("SatOffset")) mapPane.getMapViewPane().getMapView().setMapTool(new SatPanTool());
		else if(mode.equalsIgnoreCase("ZoomIn"))
		{
			setCursor("ZoomIn");
			mapPane.getMapViewPane().getMapView().setMapTool(new ZoomIn());		
		}
		else if(mode.equalsIgnoreCase("ZoomOut"))
		{
			setCursor("ZoomOut");
			mapPane.getMapViewPane().getMapView().setMapTool(new ZoomOut());
		}
		else if(mode.equalsIgnoreCase("Panning"))
		{
			setCursor("Panning");
			mapPane.getMapViewPane().getMapView().setMapTool(new Panning());
		}
		else if(mode.equalsIgnoreCase("Prev")) this.prevExtent();
		else if(mode.equalsIgnoreCase("Next")) this.nextExtent();
		else if(mode.equalsIgnoreCase("CalcDist"))
		{
			setCursor("CalcDist");
			mapPane.getMapViewPane().getMapView().setMapTool(new CalcDist());
		}
		else if(mode.equalsIgnoreCase("MultiCalcDist"))
		{
			setCursor("MultiCalcDist");
			mapPane.getMapViewPane().getMapView().setMapTool(new CalcDist(true));
		}
		else if(mode.equalsIgnoreCase("CalcArea"))
		{
			setCursor("CalcArea");
			mapPane.getMapViewPane().getMapView().setMapTool(new CalcArea());
		}
		else if(mode.equalsIgnoreCase("MultiCalcArea"))
		{
			setCursor("MultiCalcArea");
			mapPane.getMapViewPane().getMapView().setMapTool(new CalcArea(true));
		}
		else if(mode.equalsIgnoreCase("InfoView"))
		{
			setCursor("InfoView");
			mapPane.getMapViewPane().getMapView().setMapTool(new InfoTool(mapPane.getMapViewPane()));
		}
		else if(mode.equalsIgnoreCase("SrchBox"))
		{
			setCursor("SrchBox");
			mapPane.getMapViewPane().getMapView().setMapTool(new SrchBox());
		}
		else if(mode.equalsIgnoreCase("SrchPoly"))
		{
			setCursor("SrchPoly");
			mapPane.getMapViewPane().getMapView().setMapTool(new SrchPoly());
		}
		else if(mode.equalsIgnoreCase("SrchRadius"))
		{
			setCursor("SrchRadius");
			mapPane.getMapViewPane().getMapView().setMapTool(new SrchRadius());
		}
		else if(mode.equalsIgnoreCase("SrchCross"))
		{
			setCursor("SrchCross");
			mapPane.getMapViewPane().getMapView().setMapTool(new SrchCross());
		}
		else if(mode.equalsIgnoreCase("2DView")) mapPane.getMapViewPane().getMapView().setDrawMode(MapView.DRAW_2D);
		else if(mode.equalsIgnoreCase("25DView")) mapPane.getMapViewPane().getMapView().setDrawMode(MapView.DRAW_25D);
		else if(mode.equalsIgnoreCase("Print")) this.setPrint();
		else setCustomMapTool(mode);
		
		// Focus is requested again after every mode change, including the custom hook.
		this.requestFocus();
	}
	/**
	 * GMXMAP 사용자 구현시 사용자 지도 Tool 설정을 위한 Hook
	 * @param mode 지정 MapTool 명
	 */
	public void setCustomMapTool(String mode){}
	
	/**
	 * Map Tool 지정에 따른 커서 지정을 수행한다.
	 * @param name 'cursor' 디렉토리에 있는 gif 파일 명을 특정 Extension 없이 적용
	 */
	@SuppressWarnings("deprecation")
	protected void setCursor(String name)
	{
		// Cursors are cached by name in the cursors map. A failed image load is not cached, so the
		// load is retried on every later call for that name. Until it succeeds, the default cursor
		// is used.
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				if(name != "_undefined")
				{
					// 커서가 없으면 로딩..
					if(cursors.containsKey(name) == false)
					{
						Toolkit tk = Toolkit.getDefaultToolkit();
						try
						{
							// The image is resolved against the applet code base as
							// cursor/<name>.gif.
							URL url = new URL(getCodeBase(),"cursor/"+name+".gif");
							Image img = ImageIO.read(url);
							// With the hotspot at (0,0), the click point is the top-left pixel of
							// the image.
							Cursor cursor = tk.createCustomCursor(img, new Point(0,0),"");
							cursors.put(name, cursor);
						}
						catch(Exception e)
						{
							Debug.debug("Load Cursor Image Fail. =>  cursor/"+name+".gif");					
						}
					}							
				}
				
				Cursor cursor = cursors.get(name);
				if(cursor == null)
				{
					cursor = Cursor.getDefaultCursor();
				}
				
				// The cursor goes to whatever tool getMapTool() returns at the moment this command
				// runs.
				mapPane.getMapViewPane().getMapView().getMapTool().setCursor(cursor);					
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"SetCursor","SetCursor"));	
	}
	
	/**
	 * 지도 환경설정 데이터와 현재 Extent로 JavaScript용 _gmxShowPrint(String mapCfg,double minx, double miny, double maxx, double maxy)
	 * 를 호출한다. 환경설정 XML은 압축 후 Base64로 변환하며, 모든 인자는 UTF-8로 URL 인코딩한다.
	 */
	public void setPrint()
	{
		MapViewPane viewPane = mapPane.getMapViewPane();
		ScaleCtrl ctrl = viewPane.getMapView().getScaleCtrl();
		Envelope world = ctrl.getWorldExtent().clone();
		world.reset(world.minx,world.miny,world.maxx,world.maxy);
		
		String[] args = new String[5];
		args[0] = viewPane.getMapCfg().toXML();
		
		// Tabs and line breaks are removed so the XML becomes a single line before compression.
		args[0] = args[0].replace("\t", "");
		args[0] = args[0].replace("\r\n", "");
		args[0] = args[0].replace("\r", "");
		args[0] = args[0].replace("\n", "");
		args[0] = args[0].replace("\"","'"); // 따음표는 JavaScript에서 사용되므로 처리해준다.
		
		try
		{
			// The pipeline is UTF-8 bytes, then Zip, then Base64, then URL encoding, and the
			// JavaScript side has to undo it in reverse order. Standard Base64 text can contain
			// '+', '/' and '=', which URL encoding turns into %2B, %2F and %3D.
			args[0] = URLEncoder.encode(Base64Util.base64Encode(Zip.zip(args[0].getBytes("UTF-8"))),"UTF-8");
			// String.valueOf(double) yields only digits, '.', '-', 'E' or the words NaN and
			// Infinity. URLEncoder leaves all of these unchanged, so "127.5" stays "127.5".
			args[1] = URLEncoder.encode(String.valueOf(world.minx),"UTF-8");
			args[2] = URLEncoder.encode(String.valueOf(world.miny),"UTF-8");
			args[3] = URLEncoder.encode(String.valueOf(world.maxx),"UTF-8");
			args[4] = URLEncoder.encode(String.valueOf(world.maxy),"UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			Debug.debug(IOUtil.getStackTrace(e));
		}
		
		this._callJavaScript("_gmxShowPrint", args);
	}
	
	/**
	 * 위성영사의 Offset값을 구한다.
	 * @param lyr 레이어명
	 * @return [0]=y-Offset, [1]=x-Offset (레이어가 없으면 null)
	 */
	public double[] getOpenMapOffset(String lyr)
	{
		// The result is ordered y-offset first, then x-offset, which is the reverse of the (xn,
		// ye) parameter order of setOpenMapOffset. A missing layer shows an error and returns
		// null.
		MapLayer mlyr = mapPane.getMapViewPane().getMapView().getLayer(lyr);
		if(mlyr == null)
		{
			this.showError("getOpenMapOffset() Layer not found. "+lyr);
			return null;
		}	
		
		LayerInfo info = mlyr.getLayerInfo();
		// Only a layer whose info reports type 200 is cast to OpenMapLayer. Every other layer,
		// including one with null info, returns {0.0, 0.0}.
		if(info != null && info.getLayerType() == LayerInfo.LAYER_OPENMAP)
		{
			OpenMap openMap = ((OpenMapLayer)mlyr).getOpenMapProvider();
			return new double[]{openMap.getYeOffset(), openMap.getXnOffset()};
		}
		return new double[]{0.0,0.0};
	}
	
	/**
	 * 위성영사의 Offset값을 변경한다.
	 * @param lyr 레이어명
	 * @param xn x축 offset 픽셀값
	 * @param ye y축 offset 픽셀값
	 */
	public void setOpenMapOffset(final String lyr, final double xn, final double ye)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().setOpenMapOffset(lyr,xn,ye);				
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"ResetOffset","ResetOffset"));		
	}
	
	/**
	 * 표시중인 위성영사의 Offset값을 변경한다.
	 * @param xn x축 offset 픽셀값
	 * @param ye y축 offset 픽셀값
	 */
	public void setVisibleOpenMapOffset(final double xn, final double ye)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().setVisibleOpenMapOffset(xn,ye);				
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"ResetOffset2","ResetOffset2"));		
	}
	
	/**
	 * 선형검색을 버퍼로 수행 후 버퍼 스타일을 지정한다.
	 * @param layer 검색 대상 레이어명
	 * @param meter 버퍼링할 거리(미터)
	 * @param style 버퍼 스타일 지정 문자열(비어 있을때 스타일 없음)
	 */
	public void searchBuffer(final String layer, final double meter, final String style)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				// An empty style string gives a SrchBuffer with a null style, which means the
				// buffer has no style.
				Style s = StrUtil.isEmpty(style) ? null : StyleParser.parse(style);
				setCursor("SearchBuffer");
				mapPane.getMapViewPane().getMapView().setMapTool(new SrchBuffer(layer,meter,s));
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"SearchBuffer","SearchBuffer"));
	}
	
	/**
	 * 로드뷰 위치 정보를 지정한다.
	 * @param x x좌표값
	 * @param y y좌표값
	 * @param deg 각도
	 */
	public void setRoadViewpoint(final double x, final double y, final double deg)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().setRoadViewLocate(x,y,deg);
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"SetRoadViewpoint","SetRoadViewpoint"));
	}
	
	/**
	 * 레이어 객체 선택 Map Tool로 설정한다.
	 * 객체 선택시 URL 인코딩된 layer명, column명, key값을 인자로 Callback한다.
	 * _gmxLayerObjectSelected(String layer,String column, String key)
	 * @param  lyr 선택 객체하려는 레이어명 지정
	 */
	public void selectLayerObject(final String lyr)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				setCursor("SelectLayerObject");
				mapPane.getMapViewPane().getMapView().setMapTool(new SelectObject(lyr));
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"SelectObject","SelectObject"));		
	}
	
	/**
	 * 서버의 임시 이미지를 HTTP로 읽어 DrawToolBar의 이미지로 지정한 후 Add On Screen을 재출력한다.
	 * @param imgName 임시 이미지 명
	 * @deprecated
	 */
	@Deprecated
	public void setEditedGrImage(final String imgName)
	{
		// The URL is built on the calling thread and needs mgrConn, which setInitParams creates.
		final String url = mgrConn.getURL() + "?CTL=GETTMPIMG&Name="+imgName;
		
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				try
				{
					BufferedImage img = ImageIO.read(new URL(url));
					mapPane.getMapViewPane().getDrawToolBar().setGrImageImage(img);
					mapPane.getMapViewPane().getMapView().redrawAddOnScreen();
				}
				catch(Exception e)
				{
					showError(IOUtil.getStackTrace(e));
				}
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"SetGrImage","SetGrImage"));		
	}
	
	/**
	 * 지도 화면 Drawing연산에 기본 적용되는 스타일을 지정한다.
	 * @param style 스타일 문자열(비어 있거나 잘못된 경우 오류 표시)
	 */
	public void setMapToolStyle(final String style)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				// An empty or unparseable style string shows an error and leaves the current
				// styles unchanged. A valid style replaces the fill, line and text styles
				// together.
				Style s = StrUtil.isEmpty(style) ? null : StyleParser.parse(style);
				if(s == null)
				{
					showError("setMapToolStyle() Invalid style String."+style);
					return;
				}			
			
				MapView mapView = mapPane.getMapViewPane().getMapView();
				if(mapView != null)
				{
					mapView.setFillStyle(s.getFillStyle());
					mapView.setLineStyle(s.getLineStyle());
					mapView.setTextStyle(s.getTextStyle());
				}
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"SetMapToolStyle","SetMapToolStyle"));	
	}
	
	/**
	 * 특정 레이어의 검색 표시 스타일(Feature Highlight)을 지정한다.
	 * @param lyr 대상 레이어명
	 * @param style 스타일 문자열(비어 있거나 잘못된 경우 오류 표시)
	 */
	public void setSearchedStyle(final String lyr, final String style)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				Style s = StrUtil.isEmpty(style) ? null : StyleParser.parse(style);
				if(s == null)
				{
					showError("setSearchedStyle() Invalid style String."+style);
					return;
				}		
				// An unknown layer is ignored silently, unlike getStyleXML, which reports it.
				MapLayer mlyr = mapPane.getMapViewPane().getMapView().getLayer(lyr);
				if(mlyr != null)
				{
					mlyr.getLayerInfo().setSearchedStyle(s);
				}
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"SearchedStyle","SearchedStyle"));	
	}
	
	/**
	 * Map 객체 선택(Feature Select Edit)시 적용 되는 스타일을 지정한다.
	 * @param lyr 대상 레이어명
	 * @param style 스타일 문자열(비어 있거나 잘못된 경우 오류 표시)
	 */
	public void setSelectedStyle(final String lyr, final String style)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				Style s = StrUtil.isEmpty(style) ? null : StyleParser.parse(style);
				if(s == null)
				{
					showError("setSearchedStyle() Invalid style String."+style);
					return;
				}					
				// An unknown layer is ignored silently. The error text names setSearchedStyle even
				// though it comes from setSelectedStyle.
				MapLayer mlyr = mapPane.getMapViewPane().getMapView().getLayer(lyr);
				if(mlyr != null)
				{
					mlyr.getLayerInfo().setSelectedStyle(s);
				}
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"SelectedStyle","SelectedStyle"));	
	}	
	
	/**
	 * '2.5D' 표현 처리를 설정한다.
	 * @param v true(2.5차원 표현)/false(표준 2차원 화면출력)
	 */
	public void setView25D(final boolean v)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				// true selects draw mode 25 and false selects 20, the same values used by the
				// 25DView and 2DView tool names.
				mapPane.getMapViewPane().getMapView().setDrawMode(v ? 25 : 20);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"Draw25D","Draw25D"));
	}	
	
	/**
	 * setView25D()펑션을 통해 2.5차원 처리상태인지 여부를 확인한다.
	 * @return true(2.5차원 표현) /false(표준 2차원 화면출력)
	 */
	public boolean isView25D()
	{
		// Only draw mode 25 counts as 2.5D. Every other mode reads as false.
		if(mapPane.getMapViewPane().getMapView().getDrawMode() == MapView.DRAW_25D) return true;
		return false;
	}
	
	/**
	 * IntergrateMap 컨트롤의 특정 탭을 선택시킨다.
	 * view, legend, layer, style, bookmark, drawing, index, config 사용 가능
	 */
	public void showMapCtrlTab(final String tabName)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				SwingUtilities.invokeLater(new Runnable(){
					public void run() { mapPane.showTabPane(tabName); }
				});
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"ShowMapCtrlTab","ShowMapCtrlTab"));
	}
	
	/**
	 * DrawTool ToolBar을 Visible 처리한다.
	 * @param v Visible
	 */
	public void setDrawToolVisible(final boolean v)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				mapPane.setDrawToolVisible(v);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"DrawToolVisible","DrawToolVisible"));
	}	
	
	/**
	 * DrawToolbar의 Visible여부를 확인한다.
	 * @return true(visible)/false
	 */
	public boolean isDrawToolVisible()
	{
		return mapPane.isDrawToolVisible();
	}	
	
	/**
	 * MapCtrlPane 콘트롤의 Visible 처리한다.
	 * @param v Visible
	 */
	public void setMapCtrlVisible(final boolean v)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				mapPane.setMapCtrlPaneVisible(v);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"MapCtrlVisible","MapCtrlVisible"));
	}		

	/**
	 * MapCtrlPane의 Visible 여부를 확인한다.
	 * @return true(visible)/false
	 */
	public boolean isMapCtrlVisible()
	{
		return mapPane.isMapCtrlPaneVisible();
	}	

	/**
	 * IndexMapView의 Visible 처리한다.
	 * @param v Visible
	 */
	public void setIndexMapVisible(final boolean v)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				mapPane.setIndexMapVisible(v);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"IndexMapVisible","IndexMapVisible"));
	}		

	/**
	 * IndexMapView의 Visible여부를 확인한다.
	 * @return true(visible)/false
	 */
	public boolean isIndexMapVisible()
	{
		return mapPane.isIndexMapVisible();
	}	
	
	/**
	 * ScaleBar Visible 처리한다.
	 * @param t Visible
	 */
	public void setScaleBarVisible(final boolean t)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				mapPane.getMapViewPane().getMapView().setDrawScaleBar(t);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"ScaleBar","ScaleBar"));	
	}	
	
	/**
	 * ScaleBar의 Visible여부를 확인한다.
	 * @return Visible
	 */
	public boolean isScaleBarVisible()
	{
		// Like the other is* getters, this reads the view directly and does not go through
		// fireCmdEvent.
		return getMapViewPane().getMapView().isDrawScaleBar();
	}	
	
	/**
	 * 북방향 화살표 Visible 처리한다.
	 * @param v Visible
	 */
	public void setNorthSignVisible(final boolean v)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				mapPane.getMapViewPane().getMapView().setDrawNorthSign(v);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"NorthSign","NorthSign"));
	}		
	
	/**
	 * Layer의 Menu 표시/비표시 처리를 한다.
	 * @param v Visible
	 */
	public void setLayerMenuVisible(final boolean v)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				mapPane.getMapViewPane().getMapView().setMenuVisible(v);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"LayerMenu","LayerMenu"));
	}	
	
	/**
	 * 북방향 화살표의 Visible여부를 확인한다.
	 * @return Visible
	 */
	public boolean isNorthSignVisible()
	{
		return mapPane.getMapViewPane().getMapView().isDrawNorthSign();
	}	
	
	/**
	 * 현재 IntegratedMapPane의 MapCfg정보를 XML로 추출한다.
	 * @return XML문자열
	 */
	public String getMapCfgXML()
	{
		return mapPane.getMapViewPane().getMapCfg().toXML();
	}

	/**
	 * 외부에서 XML로 생성된 MapConfig를 적용한다.
	 * @param xml 맵환경XML정보
	 */
	public void applyMapCfgXML(final String xml)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				try
				{
					mapPane.applyMapStyle(xml);
				}
				catch(Exception e)
				{
					showError(IOUtil.getStackTrace(e));
				}
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"ApplyMapCfg","ApplyMapCfg"));
	}
	
	/**
	 * 외부에서 XML로 생성된 MapConfig를 교체한다.
	 * @param xml 맵환경XML정보
	 */
	public void replaceMapCfgXML(final String xml)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				try
				{
					mapPane.replaceMapStyle(xml);
				}
				catch(Exception e)
				{
					showError(IOUtil.getStackTrace(e));
				}
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"ReplaceMapCfg","ReplaceMapCfg"));
	}	
	
	/**
	 * 외부에서 XML로 생성된 MapConfig를 추가한다.
	 * @param name 맵환경 이름
	 * @param xml 맵환경XML정보
	 */
	public void addMapCfgXML(final String name, final String xml)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{			
				try
				{
					mapPane.addMapStyle(name,xml);
				}
				catch(Exception e)
				{
					showError(IOUtil.getStackTrace(e));
				}
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"AddMapCfg","AddMapCfg"));
	}	
	
	/**
	 * Layer 정보를 스타일 제목과 함께 &lt;MapLayers&gt; XML문자열로 제공한다.
	 * @param all false(Visible=true 레이어)/true(모든 레이어)
	 * @return Layer별 XML Text
	 */
	public String getLayerXML(final boolean all)
	{
		// The result has the form <MapLayers><Title>style title</Title>layer XML</MapLayers>.
		// Passing all=false includes only visible layers.
		StringBuilder sb = new StringBuilder(200);
		sb.append("<MapLayers>");
		sb.append("<Title>").append(mapPane.getStyleTitle()).append("</Title>");
		sb.append(mapPane.getMapViewPane().getLayerXML(all));
		sb.append("</MapLayers>");
		return sb.toString();
	}
	
	/**
	 * 지정 레이어의 기본 스타일 XML을 제공한다.
	 * @param lyr 레이어명
	 * @return 스타일 XML 문자열(레이어가 없으면 오류 문자열)
	 */
	public String getStyleXML(final String lyr)
	{
		MapLayer mapLyr = mapPane.getMapViewPane().getMapView().getLayer(lyr);
		if(mapLyr == null)
		{
			showError("getStyleXML() Layer not found."+lyr);
			// A missing layer returns a text starting with "Layer not found : " instead of null.
			// Callers have to check for that prefix.
			return "Layer not found : "+lyr;
		}
		return mapLyr.getLayerInfo().getDefaultStyle().toXML();
	}
	
	/**
	 * 현재 지도 축척값을 반환한다.
	 * @return 현재 지도 축척값
	 */
	public int getScaleFactor()
	{
		return mapPane.getMapViewPane().getMapView().getScaleCtrl().getMapScaleFactor();
	}
	
	/**
	 * 현재 지도의 World Extent값을 반환한다.
	 * double[4] {minx,miny,maxx,maxy} 
	 * @return Map World Extent
	 */
	public double[] getMapBounds()
	{
		Envelope env = mapPane.getMapViewPane().getMapView().getScaleCtrl().getWorldExtent();
		// The array order is minx, miny, maxx, maxy, the same order
		// moveExtent(double,double,double,double) takes.
		return new double[]{env.minx,env.miny,env.maxx,env.maxy};
	}
	
	/**
	 * 지도 중심점의 X좌표 값을 반환한다.
	 * @return Map World Extent x 중심값
	 */
	public double getCenterX()
	{
		Envelope env = mapPane.getMapViewPane().getMapView().getScaleCtrl().getWorldExtent();
		return env.center().x;
	}
	
	/**
	 * 지도 중심점의 Y좌표 값을 반환한다.
	 * @return Map World Extent y 중심값
	 */
	public double getCenterY()
	{
		Envelope env = mapPane.getMapViewPane().getMapView().getScaleCtrl().getWorldExtent();
		return env.center().y;
	}	
	
	/**
	 * Layer가 Visible 상태인지 여부를 확인한다.
	 * @param lyrName 레이어 명칭
	 * @return true(Visible)/false
	 */
	public boolean isLayerVisible(String lyrName)
	{
		MapLayer lyr = mapPane.getMapViewPane().getMapView().getLayer(lyrName);
		// An unknown layer reads as false, the same as a hidden one.
		return (lyr == null) ? false : lyr.getLayerInfo().isLayerVisible();
	}	
	
	/**
	 * Layer의 Label이 Visible상태인지 여부를 확인한다.
	 * @param lyrName 레이어 명칭
	 * @return true(Visible)/false
	 */
	public boolean isLabelVisible(String lyrName)
	{
		MapLayer lyr = mapPane.getMapViewPane().getMapView().getLayer(lyrName);
		return (lyr == null) ? false : lyr.getLayerInfo().isLabelVisible();
	}	
	
	/**
	 * Layer의 Symbol이 Visible 상태인지 여부를 확인한다.
	 * @param lyrName 레이어 명칭
	 * @return true(Visible)/false
	 */
	public boolean isSymbolVisible(String lyrName)
	{
		MapLayer lyr = mapPane.getMapViewPane().getMapView().getLayer(lyrName);
		return (lyr == null) ? false : lyr.getLayerInfo().isSymbolVisible();
	}	
	
	/**
	 *  Layer를 Visible 처리한다.
	 * @param lyrName 레이어 명칭
	 * @param v Visible여부
	 */
	public void setLayerVisible(final String lyrName,final boolean v)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				MapLayer lyr = mapPane.getMapViewPane().getMapView().getLayer(lyrName);
				if(lyr != null) lyr.getLayerInfo().setLayerVisible(v);
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"LayerVisible","LayerVisible"));	
	}
	
	/**
	 * Layer의 Label을 Visible 처리한다.
	 * @param lyrName 레이어 명칭
	 * @param v Visible여부
	 */
	public void setLabelVisible(final String lyrName,final boolean v)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				MapLayer lyr = mapPane.getMapViewPane().getMapView().getLayer(lyrName);
				if(lyr != null) lyr.getLayerInfo().setLabelVisible(v);
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"LabelVisible","LabelVisible"));	
	}
	
	/**
	 * Layer의 Symbol여부를 처리한다.
	 * @param lyrName 레이어 명칭
	 * @param v Visible여부
	 */
	public void setSymbolVisible(final String lyrName,final boolean v)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				MapLayer lyr = mapPane.getMapViewPane().getMapView().getLayer(lyrName);
				if(lyr != null) lyr.getLayerInfo().setSymbolVisible(v);
			}
		};
		fireCmdEvent(new MapActionEvent(cmd,"SymbolVisible","SymbolVisible"));	
	}	
	
	/**
	 * 현재 지도 화면 이미지를 서버에 저장한다.
	 * @return 서버가 돌려준 이미지 경로(실패시 "_undefined")
	 */
	public String getMapImage()
	{
		// Failures are reported through showError and become the string "_undefined" instead of an
		// exception.
		try
		{
			return getMapImage0(null);
		}
		catch(Exception e)
		{
			showError(IOUtil.getStackTrace(e));
			return "_undefined";
		}
	}
		
	/**
	 * 지정 Mark값을 표시한 지도 화면 이미지를 서버에 저장한다.
	 * @param mark 이미지에 표시할 값
	 * @return 서버가 돌려준 이미지 경로(실패시 "_undefined")
	 */
	public String getMarkedMapImage(String mark)
	{
		try
		{
			return getMapImage0(mark);
		}
		catch(Exception e)
		{
			showError(IOUtil.getStackTrace(e));
			return "_undefined";
		}
	}	
	
	/**
	 * 현재 지도 화면 이미지를 PNG로 서버(SVC=GetMapImage)에 POST 전송한다.
	 * @param mark 이미지에 표시할 값(null이면 일반 화면 이미지)
	 * @return 서버 응답의 첫 줄(이미지 경로)
	 */
	protected String getMapImage0(String mark) throws Exception
	{
		// The upload runs synchronously on the calling thread and is not queued through
		// fireCmdEvent.
		String url = mgrConn.getURL()+"?SVC=GetMapImage";
		HttpURLConnection conn = null;
		BufferedOutputStream out = null;
		String path = "error";
		BufferedReader reader = null;
		try
		{
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","application/octet-stream");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			BufferedImage img = null;
			if(mark == null) img = mapPane.getMapViewPane().getScreenImage(true);
			else img = mapPane.getMapViewPane().getScreenImage(mark);
			
			out = new BufferedOutputStream(conn.getOutputStream());		
			// ImageIO.setUseCache is a JVM-wide static setting. Turning it off here makes all
			// later ImageIO streams buffer in memory instead of in temporary files.
			ImageIO.setUseCache(false);
			ImageIO.write(img, "png", out);
			// The PNG body has to be flushed completely before getInputStream sends the request
			// and reads the reply.
			out.flush();
			
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Only the first reply line is returned. An empty reply makes readLine return null,
			// and that null is returned as the path.
			path = reader.readLine();			
		}
		catch(Exception e)
		{
			// The wrapped exception carries the original stack trace as its message, so showError
			// in the callers prints both traces.
			throw new Exception(IOUtil.getStackTrace(e));
		}
		finally
		{
			IOUtil.close(out);
			IOUtil.close(reader);
		}
		return path;
	}		
	
	/**
	 * Integrated Map을 초기 Extent로 지정한다.
	 */
	public void initExtent()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().initExtent();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"InitExtent","InitExtent"));
	}
	
	/**
	 * Map에 포함된 레이어의 전체 Extent를 생성하여 표현한다.
	 */
	public void fullExtent()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().fullExtent();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"FullExtent","FullExtent"));
	}	
	
	/**
	 * 현재 지도 Extent를 재설정한다.
	 */
	public void resetExtent()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().resetExtent();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"ResetExtent","ResetExtent"));			
	}
	
	/**
	 * 이전 Extent로 되돌린다.
	 */	
	public void prevExtent()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().prevExtent();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"PrevExtent","PrevExtent"));			
	}
	
	/**
	 * prevExtent()펑션 실행 이후의 다음 Extent로 복원한다.
	 */
	public void nextExtent()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().nextExtent();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"NextExtent","NextExtent"));				
	}	
	
	/**
	 * 현재 Sreen과 Add On Screen을 모두 재출력 한다.
	 */
	public void redrawScreen()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().redrawScreen();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"RedrawScreen","RedrawScreen"));			
	}
	
	/**
	 * 현재 Add On Stack의 Shape을 모두 화면에 Draw한다.
	 */
	public void redrawAddOnScreen()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().redrawAddOnScreen();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"RedrawOnScreen","RedrawOnScreen"));	
	}
	
	/**
	 * AddOn Stack과 Add On Screen을 초기화한다.
	 */
	public void clearAddOnScreen()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.clearAddOnScreen();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"ClearOnScreen","ClearOnScreen"));	
	}		

	/**
	 * 함수 {@link #doClearScreen()} 함수 호출시 Map 모든 드로잉 영역을 삭제하도록 설정 한다.
	 */
	public void setClearScreen()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.setClearMapScreen();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"SetClearScreen","SetClearScreen"));	
	}	
	
	/**
	 * setClearScreen()에 의해 설정된 지도 화면 삭제를 수행한다.
	 */
	public void doClearScreen()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.doClearMapScreen();
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"DoClearScreen","DoClearScreen"));	
	}	
	
	/**
	 * 현재 중심점을 기준으로 입력된 Scale값으로 지도 창을 표시한다.
	 * @param scale 지도 축척
	 */
	public void moveExtent(final int scale)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().moveExtent(scale);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"MoveExtent","MoveExtent"));		
	}

	/**
	 * 지정된 Envelope extent로 이동처리시킨다.
	 * @param minx x = 좌측 모서리
	 * @param miny y = 하단부 모서리
	 * @param maxx x = 우측 모서리
	 * @param maxy y = 상단부 모서리
	 */
	public void moveExtent(final double minx, final double miny, final double maxx, final double maxy)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().moveExtent(new Envelope(minx,miny,maxx,maxy));
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"MoveExtent","MoveExtent"));				
	}
	
	/**
	 * 지정한 좌표를 지정한 Scale로 이동한다.
	 * @param cx x 중심점
	 * @param cy y 중심점
	 * @param scale 축척 레벨
	 */
	public void moveExtent(final double cx, final double cy, final int scale)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().moveExtent(cx,cy,scale);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"MoveExtent","MoveExtent"));	
	}
	
	/**
	 * 지도 중심으로 위치를 표현한다. 기존에 표시된 위치 정보는 삭제 이후 지도를 이동 시킨다.
	 * @param cx x 중심점
	 * @param cy y 중심점
	 */
	public void locateCenter(final double cx,final double cy)
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				// Any previous AddOnLocate marker is removed first, so only one location marker is
				// shown. The new marker is inserted before the move, so it is drawn at the new
				// extent.
				mapPane.getMapViewPane().getMapView().removeAddOnShape(AddOnLocate.class);
				
				BufferedImage img = new GUIUtil().loadImageJar("calnovan/ria/locate.png");
				AddOnLocate addOn = new AddOnLocate("AddOnLocate");
				addOn.setVisible(true);
				addOn.set(img,cx,cy);
				mapPane.getMapViewPane().getMapView().insertAddOnShape(addOn);
				
				mapPane.getMapViewPane().getMapView().moveExtent(cx,cy);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"MoveExtent","MoveExtent"));	
	}
	
	/**
	 * 지도 중심으로 위치를 지정한 Scale로 표현한다. 기존에 표시된 위치 정보는 삭제 이후 지도를 이동 시킨다.
	 * @param cx x 중심점
	 * @param cy y 중심점
	 * @param scale 축척 레벨
	 */
	public void locateCenter(final double cx,final double cy, final int scale)
	{
		// This is the same as the two-argument locateCenter, except that the move also applies the
		// given scale.
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				mapPane.getMapViewPane().getMapView().removeAddOnShape(AddOnLocate.class);
				
				BufferedImage img = new GUIUtil().loadImageJar("calnovan/ria/locate.png");
				AddOnLocate addOn = new AddOnLocate("AddOnLocate");
				addOn.setVisible(true);
				addOn.set(img,cx,cy);
				mapPane.getMapViewPane().getMapView().insertAddOnShape(addOn);
				
				mapPane.getMapViewPane().getMapView().moveExtent(cx,cy,scale);
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"MoveExtent","MoveExtent"));	
	}	
	
	/**
	 * 로드뷰 아이콘과 이미지로 로드뷰용 MapTool을 설정한다.
	 */
	public void setLoadView()
	{
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				BufferedImage icon = new GUIUtil().loadImageJar("calnovan/ria/roadviewicon.png");
				BufferedImage view = new GUIUtil().loadImageJar("calnovan/ria/roadviewview.png");
				
				mapPane.getMapViewPane().getMapView().setMapTool(new RoadView(icon,view));
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"LoadView","LoadView"));
	}	
	
	/**
	 * WKT형태로 입력된 geometry 정보가 있을때 지정된 스타일로 표시를 한다.
	 * @param style 적용 스타일
	 * @param wkt WKT지리정보
	 * @param clear clear 옵션
	 * @param move move 옵션
	 * @return 추가 결과
	 */
	public boolean addShape(String style,String wkt,boolean clear,boolean move)
	{
		return addMultiStyleShapes(new String[]{style},new String[]{wkt},clear,move);
	}
	
	/**
	 * WKT형태로 입력된 geometry 정보가 있을때 지정된 스타일로 표시를 한다.
	 * @param style 적용 스타일(단일 스타일 적용)
	 * @param wkt WKT지리정보(각각의 별도 geometry표현)
	 * @param clear clear 옵션
	 * @param move move 옵션
	 * @return 추가 결과
	 */
	public boolean addOneStyleShapes(String style,String[] wkt,boolean clear,boolean move)
	{
		// A one-element style array is passed. The view pane's addMultiStyleShapes decides how
		// that style is paired with several WKT strings.
		String[] strs = {style};
		return addMultiStyleShapes(strs,wkt,clear,move);
	}
	
	/**
	 * WKT형태로 입력된 geometry 정보가 있을때 지정된 스타일로 표시를 한다.
	 * @param style 적용 스타일
	 * @param wkt WKT지리정보(각각의 별도 geometry표현)
	 * @param clear clear 옵션
	 * @param move move 옵션
	 * @return 추가 결과
	 */
	public boolean addMultiStyleShapes(String[] style, String[] wkt,boolean clear,boolean move)
	{
		// A null array is rejected before anything is queued, and false is returned.
		if(style == null || wkt == null)
		{
			showError("addMultiStyleShapes() Style or WKT is null..");
			return false;
		}
		final String[] fStyle = style;
		final String[] fWKT = wkt;
		final boolean fClear = clear;
		final boolean fMove = move;
		
		// r.getBoolean() is read as soon as fireCmdEvent returns. The returned value reflects the
		// command only if the command has run by then.
		final Result r = new Result();
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				try
				{
					mapPane.getMapViewPane().addMultiStyleShapes(fStyle,fWKT,fClear,fMove);
					r.set(true);
				}
				catch(Exception ea)
				{
					r.set(false);
					showError(IOUtil.getStackTrace(ea));
				}				
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"LocateShape","LocateShape"));
		return r.getBoolean();
	}
	
	/**
	 * 검색 표현을 위해 지정된 레이어가 보이지 않으면 Visible 처리한다.
	 */
	private void turnOnLayer(String lyr)
	{
		// A hidden layer is turned on, but a layer is never turned off here. An unknown layer name
		// is ignored.
		MapLayer mapLyr = mapPane.getMapViewPane().getMapView().getLayer(lyr);
		if(mapLyr != null && !mapLyr.getLayerInfo().isLayerVisible())
		{
			mapLyr.getLayerInfo().setLayerVisible(true);
		}
	}
	
	/**
	 * 보관된 검색 매개변수의 레이어를 Visible 처리하고 검색을 수행한다.
	 */
	private void searchStackLayer()
	{
		for(SearchParam obj : searchStack)
		{
			turnOnLayer(obj.getLayerName());
			mapPane.getMapViewPane().getMapView().search(obj.getLayerName(),obj.getKeys());
		}
	}
	
	/**
	 * 렌더링시 선처리 매개값을 보관함으로써 다중 실행이 가능하다.
	 * @param lyr
	 * @param keys
	 */
	public void addSearchLayers(String lyr,String[] keys)
	{
		// Entries are only queued here. They run, in insertion order and with each layer turned
		// on, the next time searchAndMove(s) or searchAndMoveWhere is called. Duplicates are kept
		// and searched again.
		searchStack.add(new SearchParam(lyr,keys));
	}
	
	/**
	 * 렌더링시 선처리 매개값을 보관함으로써 다중 실행이 가능하다.
	 * @param lyr
	 * @param key
	 */
	public void addSearchLayer(String lyr,String key)
	{
		addSearchLayers(lyr,new String[]{key});
	}

	/**
	 * 입력받은 lyr, keyColumn으로 지정한 key값 인자로 geometry를 찾아 해당 객체로 이동시킨다.(일정한 Scale크기 유지)
	 * @param lyr 레이어명
	 * @param key key값
	 * @param scale 지도 축척
	 * @return 성공/실패 여부
	 */
	public boolean searchAndMove(String lyr,String key,int scale)
	{
		return searchAndMoves(lyr,new String[]{key},scale);		
	}	
	
	/**
	 * 입력받은 lyr, keyColumn으로 지정한 key값 인자로 geometry를 찾아 해당 객체로 이동시킨다.(일정한 Scale크기 유지).
	 * 보관된 검색 매개변수의 검색을 먼저 수행한 뒤 이를 비운다.
	 * @param lyr 레이어명
	 * @param keys key값 리스트
	 * @param scale 지도 축척
	 * @return 성공/실패 여부
	 */
	public boolean searchAndMoves(String lyr,String[] keys,int scale)
	{
		// The layer is turned on immediately on the calling thread, before the queued command
		// runs.
		turnOnLayer(lyr);
		final String[] keyCol = keys;
		final String fLyr = lyr;
		final int fScale = scale;
		final Result r = new Result();
		
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				try
				{
					searchStackLayer();
					r.set(mapPane.getMapViewPane().getMapView().searchAndMove(fLyr,keyCol,fScale));
				}
				catch(Exception ea)
				{
					r.set(false);
					showError(IOUtil.getStackTrace(ea));
				}
				finally
				{
					// The stack is cleared in finally, so queued search parameters are dropped
					// even when the search throws. They never carry over into the next call.
					searchStack.clear();
				}
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"SearchAndMove","SearchAndMove"));	
		return r.getBoolean();
	}
		
	/**
	 * 입력받은 lyr, keyColumn으로 지정한 key값 인자로 geometry를 찾아 해당 객체로 이동시킨다.
	 * @param lyr 레이어명
	 * @param key key값
	 * @return 성공/실패 여부
	 */
	public boolean searchAndMove(String lyr, String key)
	{
		return searchAndMoves(lyr,new String[]{key});
	}	
	
	/**
	 * 입력받은 lyr, keyColumn으로 지정한 key값 인자로 geometry를 찾아 해당 객체로 이동시킨다.
	 * 보관된 검색 매개변수의 검색을 먼저 수행한 뒤 이를 비운다.
	 * @param lyr 레이어명
	 * @param keys key값 리스트
	 * @return 성공/실패 여부
	 */
	public boolean searchAndMoves(String lyr,String[] keys)
	{
		turnOnLayer(lyr);
		final String[] keyCol = keys;
		final String fLyr = lyr;
		final Result r = new Result();
		
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				try
				{
					searchStackLayer();
					r.set(mapPane.getMapViewPane().getMapView().searchAndMove(fLyr,keyCol));
				}
				catch(Exception ea)
				{
					r.set(false);
					showError(IOUtil.getStackTrace(ea));
				}
				finally
				{
					searchStack.clear();
				}				
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"SearchAndMove","SearchAndMove"));	
		return r.getBoolean();
	}	
	
	/**
	 * Label표시를 위해 SearchedStyle을 강제 지정 위치 변경이나 Move는 하지 않는다.
	 * @param lyr 레이어명
	 * @param key key값
	 * @return 결과
	 */
	public boolean setSearch(String lyr, String key)
	{
		return setSearchs(lyr,new String[]{key});		
	}
	
	/**
	 * Label표시를 위해 SearchedStyle을 강제 지정 위치 변경이나 Move는 하지 않는다.
	 * @param lyr 레이어명
	 * @param keys key값
	 * @return 결과
	 */
	public boolean setSearchs(String lyr, String[] keys)
	{
		turnOnLayer(lyr);
		final String[] fKeys = keys;
		final Result r = new Result();
		
		final String fLyr = lyr;
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				try
				{	
					boolean b = mapPane.getMapViewPane().getMapView().markGeometry(fLyr,fKeys);
					r.set(b);
				}
				catch(Exception e)
				{
					r.set(false);
					showError(IOUtil.getStackTrace(e));
				}
				finally
				{
					// This path clears the stack without replaying it. Any addSearchLayer(s)
					// entries queued before setSearch(s) are discarded unsearched.
					searchStack.clear();
				}
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"Search","Search"));
		return r.getBoolean();
	}
	
	/**
	 * Where조건절에 해당된 레코드를 찾아 이동한다.
	 * @param lyr 검색 대상 레이어
	 * @param where 검색어
	 * @return 결과
	 */
	public boolean searchAndMoveWhere(String lyr, String where)
	{
		turnOnLayer(lyr);
		final String fWhere = where;
		final String fLyr = lyr;
		final Result r = new Result();
		
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				try
				{
					searchStackLayer();
					boolean b = mapPane.getMapViewPane().getMapView().searchAndMoveWhere(fLyr,fWhere);
					r.set(b);
				}
				catch(Exception e)
				{
					r.set(false);
					showError(IOUtil.getStackTrace(e));
				}
				finally
				{
					searchStack.clear();
				}				
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"SearchAndMoveWhere","SearchAndMoveWhere"));
		return r.getBoolean();		
	}
	
	/**
	 * Where조건절에 해당된 레코드를 찾아 지정 Scale로 이동한다.
	 * @param lyr 검색 대상 레이어
	 * @param where 검색어
	 * @param scale 지정 스케일
	 * @return 결과
	 */
	public boolean searchAndMoveWhere(String lyr, String where, int scale)
	{
		turnOnLayer(lyr);
		final String fWhere = where;
		final String fLyr = lyr;
		final int fScale = scale;
		final Result r = new Result();
		
		MapActionListener cmd = new MapActionListener(){
			public void actionPerformed(MapActionEvent event) 
			{
				try
				{
					searchStackLayer();
					r.set(mapPane.getMapViewPane().getMapView().searchAndMoveWhere(fLyr,fWhere,fScale));
				}
				catch(Exception ea)
				{
					r.set(false);
					showError(IOUtil.getStackTrace(ea));
				}	
				finally
				{
					searchStack.clear();
				}				
			}	
		};
		fireCmdEvent(new MapActionEvent(cmd,"SearchAndMoveWhere","SearchAndMoveWhere"));	
		return r.getBoolean();
	}
	
	/**
	 * GMX 시스템 운영하는 소유자 가져 온다.
	 */
	protected String getOwner()
	{
		return owner;
	}
	
	/**
	 * 데이터 서버 접근 DB Node 명칭을 가져온다.
	 */
	protected String getDBNode()
	{
		return dbNode;
	}
	
	protected BrokerConnector getMgrConn()
	{
		return mgrConn;
	}
	
	protected MapViewPane getMapViewPane()
	{
		return mapPane.getMapViewPane();
	}
	
	protected IndexViewPane getIndexViewPane()
	{
		return mapPane.getIndexViewPane();
	}
	
	protected IntegratedMapPane getIntegratedMapPane()
	{
		return mapPane;
	}
	
	/**
	 * Initial Server Host informations
	 */
	@Override
	protected void setInitParams() 
	{		
		try
		{
			// "path" must split on ':' into at least three parts: [0] goes through parseURL, [1]
			// goes to BrokerConnector and [2] is the DB node. With fewer parts the index throws,
			// the catch reports it, and mgrConn stays null. Every method that uses mgrConn later
			// depends on this step having succeeded.
			String[] path = getParameter("path").split(":");
			String url = parseURL(path[0]);
			dbNode = path[2];
			// Applet.getParameter returns null for a missing parameter, so an absent "owner"
			// keeps the "_calnovan" default.
			if(getParameter("owner") != null) owner = getParameter("owner");
			
			String tmp = getParameter("layout");
			if(tmp != null)
			{
				String[] lyt = getParameter("layout").split(":");
				// The layout is applied only when it has exactly three parts, for example
				// "east:true:false". Any other count leaves layout, ctrlVisible and idxVisible at
				// their defaults. A first part other than west or east keeps "West".
				// Boolean.parseBoolean treats anything but "true" (any case) as false.
				if(lyt != null && lyt.length == 3)
				{
					if(lyt[0].equalsIgnoreCase("west")) layout = "West";
					else if(lyt[0].equalsIgnoreCase("east")) layout = "East";
					
					ctrlVisible = Boolean.parseBoolean(lyt[1]);
					idxVisible = Boolean.parseBoolean(lyt[2]);					
				}
			}
			
			tmp= getParameter("tool_tab");
			if(tmp != null)
			{
				String[] tabs = getParameter("tool_tab").split(":");
				// String.split never returns null here, and an empty parameter splits to [""],
				// which has length 1 and is taken as one blank tab name. Only a value made of
				// colons alone, such as ":::", splits to length 0. That case selects the six-tab
				// fallback, which leaves out "index" and "config", unlike the eight-tab field
				// default.
				if(tabs == null || tabs.length == 0) tabs = new String[]{"view","legend","layer","style","bookmark","drawing"};
				toolTabs = tabs;
			}
			
			// The connector is created last, so any earlier failure in this method leaves mgrConn
			// null. Fields assigned before the failure keep their new values.
			mgrConn = new BrokerConnector("pelbetro",new URL(url),path[1]);
		}
		catch(Exception e)
		{
			this.showError("setInitParams() "+IOUtil.getStackTrace(e));
		}
	}
		
	@Override
	protected int getLoadingBarMaximum() 
	{
		// The loading bar runs from 0 to this maximum of 100.
		return 100;
	}
	
	/**
	 * RIA 최초 구동
	 */
	@Override
	public void start()
	{
		start0();
	}
	
	/**
	 * synchronized stops two start0 runs from overlapping. Each run creates and adds a new
	 * IntegratedMapPane.
	 */
	protected synchronized void start0()
	{	
		Debug.debug("GMXMAP start.."+this.getWidth()+" / "+this.getHeight());
		try
		{
			// The pane is added, laid out and made visible before mapPane.init runs. The action
			// listener is attached only after init returns.
			getContentPane().setLayout(new BorderLayout());
			URL imageBase = new URL(getCodeBase(),"icons/");
			GUIUtil.setImageBase(imageBase);
			
			mapPane = createIntegratedMap();			
			mapPane.setBackground(getBackground());
			getContentPane().add(mapPane,BorderLayout.CENTER);
			validate();
			invalidate();
			doLayout();
			setVisible(true);
			
			mapPane.init(dbNode,mgrConn,owner,layout,ctrlVisible,idxVisible,toolTabs);	
			requestFocus();
			mapPane.setActionListener(createListener());
			
			// 기본은 일단 Panning으로 처리한다.
			this.setMapTool("Panning");
			
			// 지도 로딩 완료를 JavaScript에 알린다.
			this._callJavaScript("_gmxMapLoaded", null);
		}
		catch(Exception e)
		{
			this.showError("start0() "+IOUtil.getStackTrace(e));
		}
		this.requestFocus();
		Debug.debug("GMXMAP start OK.... : "+this.getWidth()+" / "+this.getHeight());
	}	
	
	/**
	 * IntegrateMapPane생성한다. 이 펑션을 Wrap하여 특수 로직 처리시 재정의한다.
	 * @return IntegrateMapPane 생성 객체
	 */
	protected IntegratedMapPane createIntegratedMap()
	{
		return new IntegratedMapPane(true);
	}
	
	protected ActionListener createListener()
	{
		return new IntegratedMapActionListener();
	}
	
	@Override
	public void stop()
	{
		Debug.debug("GMXMAP Stop...");
		// stop tears everything down by calling destroy.
		this.destroy();
	}
	
	@Override
	public void destroy()
	{
		// super.destroy runs first. The null checks cover the case where start0 never created the
		// pane.
		super.destroy();
		Debug.debug("GMXMAP destory..");
		if(searchStack != null) searchStack.clear();
		if(mapPane != null) mapPane.destroy();
	}	
	
	
	// 전체 내부 작용 통신 Wrapping/////////////////////////////////////////////////////
	
	/**
	 * 지도 이벤트를 JavaScript Callback으로 전달하는 클래스
	 */
	class IntegratedMapActionListener implements ActionListener
	{		
		/**
		 * Each event is dispatched on its exact action command string. Only "LayerConfig" is
		 * matched case-insensitively, and unknown commands are ignored. The source is cast to the
		 * type each command expects, so a command arriving with a different source type throws
		 * ClassCastException.
		 */
		public void actionPerformed(ActionEvent e)
		{	
			Debug.debug("Event => "+e.getActionCommand());
			if(e.getActionCommand().equals("reguestGrImage"))
			{
				// 처리하지 않는다.
			}			
			else if(e.getActionCommand().equals("RenderMapFinished"))
			{
				// The envelope values are sent unencoded because String.valueOf(double) needs no
				// URL encoding.
				Envelope env = (Envelope)e.getSource();
				String[] args= {
					String.valueOf(env.minx)
					,String.valueOf(env.miny)
					,String.valueOf(env.maxx)
					,String.valueOf(env.maxy)
				};
				_callJavaScript("_gmxMapDrawFinished",args);
			}
			else if(e.getActionCommand().equals("ExecLayerMenu"))
			{
				LayerMenuEvent menu = (LayerMenuEvent)e.getSource();
				
				// The arguments are pre-filled with "", so an encoding failure passes empty
				// strings instead of null. The order is layer, dataset, menu command, key column,
				// key value.
				String[] args = {"","","","",""};
				try
				{
					args[0] = URLEncoder.encode(menu.getLayerInfo().getLayerName(),"UTF-8");
					args[1] = URLEncoder.encode(menu.getLayerInfo().getDataset(),"UTF-8");
					args[2] = URLEncoder.encode(menu.getMenuItem().getCommand(),"UTF-8");
					args[3] = URLEncoder.encode(menu.getLayerInfo().getKeyColumn(),"UTF-8");
					args[4] = URLEncoder.encode(menu.getKeyValue(),"UTF-8");
				}
				catch(UnsupportedEncodingException e1)
				{
					Debug.debug(e1.getMessage());
				}
				_callJavaScript("_gmxLayerMenuClicked",args);
			}
			else if(e.getActionCommand().equals("SearchRectangle"))
			{
				// Rectangle, polygon and buffer searches all report through the same
				// _gmxPolygonSelected callback, passing the area's toString text.
				String[] args = {((SrchAreaEvent)e.getSource()).getArea().toString()};
				_callJavaScript("_gmxPolygonSelected",args);
			}
			else if(e.getActionCommand().equals("SearchPolygon"))
			{
				String[] args = {((SrchAreaEvent)e.getSource()).getArea().toString()};
				_callJavaScript("_gmxPolygonSelected",args);
			}
			else if(e.getActionCommand().equals("SearchBuffer"))
			{
				String[] args = {((SrchAreaEvent)e.getSource()).getArea().toString()};
				_callJavaScript("_gmxPolygonSelected",args);
			}
			else if(e.getActionCommand().equals("SearchRadius"))
			{
				SrchRadiusEvent r = (SrchRadiusEvent)e.getSource();
				// The arguments are center x, center y and the radius length.
				String[] args = {String.valueOf(r.getCenter().x),String.valueOf(r.getCenter().y),String.valueOf(r.getLength())};
				_callJavaScript("_gmxRadiusSelected",args);
			}	
			else if(e.getActionCommand().equals("SearchCross"))
			{
				SrchCrossEvent eve = (SrchCrossEvent)e.getSource();
				// The arguments are start x, start y, end x, end y.
				String[] args = {String.valueOf(eve.getStart().x),String.valueOf(eve.getStart().y),String.valueOf(eve.getEnd().x),String.valueOf(eve.getEnd().y)};
				_callJavaScript("_gmxCrossLineSelected",args);
			}		
			else if(e.getActionCommand().equals("SelectLayerObject"))
			{
				SelectObjectEvent r = (SelectObjectEvent)e.getSource();
				// As with the layer menu, "" stands in for any value that could not be encoded.
				String[] args = {"","",""};
				try
				{
					args[0] = URLEncoder.encode(r.getLayer(),"UTF-8");
					args[1] = URLEncoder.encode(r.getColumn(),"UTF-8");
					args[2] = URLEncoder.encode(r.getKeyValue(),"UTF-8");
				}
				catch(UnsupportedEncodingException e1)
				{
					Debug.debug(e1.getMessage());
				}
				_callJavaScript("_gmxLayerObjectSelected",args);		
			}
			else if(e.getActionCommand().equals("RoadViewSelected"))
			{
				Point2D.Double loc = (Point2D.Double)e.getSource();
				String[] args = {String.valueOf(loc.x),String.valueOf(loc.y)};
				_callJavaScript("_gmxRoadViewSelected",args);
			}
			else if(e.getActionCommand().equalsIgnoreCase("LayerConfig"))
			{				
				_callJavaScript("_gmxLayerConfigSelected",null);
			}
		}
	}
}
