/*
 * Reads a map configuration XML document through SAX callbacks and fills the given MapCfg with
 * extents, scales, connectors, named styles, index definitions, layer groups and layer
 * definitions. startElement and endElement act only inside a MapConfiguration element, and use
 * defineStatus to route each tag to the handler for the current section. The section handlers use
 * layerStatus to know which block the child items belong to. The layer or index under
 * construction, its item lists and its clause text are held in fields until the block closes, and
 * each finished object is registered with cfg on its end tag. Because styles and connectors are
 * looked up by name as elements arrive, they must appear earlier in the document than the indexes
 * and layers that refer to them.
 */
package calnovan.view.cfg;

import calnovan.geom.Envelope;
import calnovan.geom.TypeDef;
import calnovan.io.BrokerConnector;
import calnovan.io.DirectConnector;
import calnovan.io.XColumn;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.MenuItem;
import calnovan.view.OpenMapLayerInfo;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelItem;
import calnovan.view.style.LabelManager;
import calnovan.view.style.LabelObject;
import calnovan.view.style.LineStyle;
import calnovan.view.style.StrokeManager;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.style.ThemeStyle;

import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance keeps its parse state in fields, so it should handle one document at a time;
 * destroy is meant for when no more parsing will follow.
 */
public class MapCfgParser extends DefaultHandler {

	/**
	 * Section codes held in defineStatus; only their distinctness matters because they are
	 * compared in switch statements, and -1 means no section is open.
	 */
	private static final int DEFINE_MAP = 1;
	private static final int DEFINE_STYLE = 2;
	private static final int DEFINE_INDEX = 3;
	private static final int DEFINE_LAYER = 4;

	/**
	 * Block codes held in layerStatus, which the index and layer sections share; -1 means no child
	 * items are being collected. No switch case handles LAYER_SYMBOL, so elements inside a Symbol
	 * block are not read as items.
	 */
	private static final int LAYER_EXTENT = 10;
	private static final int LAYER_STYLE = 30;
	private static final int LAYER_LABEL = 40;
	private static final int LAYER_SYMBOL = 50;
	private static final int LAYER_MENU = 60;

	private static final int LAYER_APPPARAM = 70;
	private static final int LAYER_TILEBASE = 80;

	/**
	 * Receives every finished object; it is set once by the constructor and cleared by destroy.
	 */
	private MapCfg cfg = null;							// 웹 지도 설정 정보
	/**
	 * Created in startDocument, so startDocument must run before any other callback that touches
	 * it.
	 */
	private StringBuilder buffer = null;				// 파일 판독 버퍼

	/**
	 * The layer under construction, from a Layer start tag to its end tag, where it is passed to
	 * cfg.addLayerInfo and reset to null; the layer's child elements write into it.
	 */
	private LayerInfo lyrInfo = null;					// 레이어 정보
	private LayerInfo indexInfo = null;					// Index 정보
	/**
	 * ExtentItem columns, shared by the index and layer sections; they are copied into an array
	 * and the list is emptied when the enclosing Extent closes.
	 */
	private ArrayList<XColumn> columnItems = new ArrayList<XColumn>();	// 컬럼 아이템 리스트
	private ArrayList<LabelItem> labelItems = new ArrayList<LabelItem>();	// 라벨링 아이템 리스트
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();		// 메뉴 아이템 리스트

	/**
	 * Switched on by the MapConfiguration start tag and off by its end tag, so elements outside
	 * that root are ignored.
	 */
	private boolean isValid = false;					// 설정 문서의 Validation 체크
	private int layerStatus = -1;						// 레이어 정보 처리 상태
	private int defineStatus = -1;						// 현재 섹션 상태 코드

	private Style style = null;							// 스타일 정보
	/**
	 * Trimmed text of the last Clause element, kept until the enclosing Extent closes and stores
	 * it as the extent clause, then reset to null; an Extent without a Clause gets null.
	 */
	private String reqClause = null;

	/**
	 * 생성자 메소드
	 *
	 * @param mapConfiguration	웹 지도 설정 정보
	 */
	public MapCfgParser(MapCfg mapConfiguration) {
		cfg = mapConfiguration;
	}

	/*
	 * SAX Event Method
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		// A fresh builder for each document; every later callback relies on it being non-null.
		buffer = new StringBuilder();
	}

	/*
	 * SAX Event Method
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
	}

	/*
	 * SAX Event Method
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The buffer holds only text that follows the most recent start tag, so the end handlers
		// read Clause, ZoomScale and BaseURL text correctly only when those elements have no child
		// elements.
		buffer.setLength(0);		// 버퍼 초기화

		// The root is tested before the validity check so that its own start tag switches parsing
		// on.
		if (qName.equalsIgnoreCase("MapConfiguration")) {
			isValid = true;			// 유효 문서임을 표시
		}

		if (!isValid) {
			return;
		}

		// A section tag sets defineStatus before dispatch, so the section element itself also
		// reaches its handler, which matches no branch and does nothing.
		if (qName.equalsIgnoreCase("MapDefinition")) {
			defineStatus = DEFINE_MAP;
		} else if (qName.equalsIgnoreCase("StyleDefinition")) {
			defineStatus = DEFINE_STYLE;
		} else if (qName.equalsIgnoreCase("IndexDefinition")) {
			defineStatus = DEFINE_INDEX;
		} else if (qName.equalsIgnoreCase("LayerDefinition")) {
			defineStatus = DEFINE_LAYER;
		}

		switch (defineStatus) {
		case DEFINE_MAP:
			startMapElement(uri, localName, qName, attributes);
			break;
		// Each index element also reaches startStyleElement. An Index-level Style tag therefore
		// also puts a new Style, named by its name attribute, in the style field. End tags go only
		// to endIndexElement, so that Style is not added to cfg.
		case DEFINE_INDEX:
			startIndexElement(uri, localName, qName, attributes);
			// 스타일 섹션 처리로 이어짐
		case DEFINE_STYLE:
			startStyleElement(uri, localName, qName, attributes);
			break;
		case DEFINE_LAYER:
			startLayerElement(uri, localName, qName, attributes);
			break;
		}
	}

	/*
	 * SAX Event Method
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Cleared before the validity check, so the closing root tag is not dispatched to any
		// section handler.
		if (qName.equalsIgnoreCase("MapConfiguration")) {
			isValid = false;
		}

		if (!isValid) {
			return;
		}

		// There is no fall-through here, unlike startElement: index end tags reach only
		// endIndexElement.
		switch (defineStatus) {
		case DEFINE_MAP:
			endMapElement(uri, localName, qName);
			break;
		case DEFINE_STYLE:
			endStyleElement(uri, localName, qName);
			break;
		case DEFINE_INDEX:
			endIndexElement(uri, localName, qName);
			break;
		case DEFINE_LAYER:
			endLayerElement(uri, localName, qName);
			break;
		}
	}

	/*
	 * 맵 섹션 시작 처리
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attr
	 * @throws SAXException
	 */
	public void startMapElement(String uri, String localName, String qName, Attributes attr) throws SAXException {

		// Both extents read the same four attributes and pass them to Envelope in minx, miny,
		// maxx, maxy order.
		if (qName.equalsIgnoreCase("FullExtent")) {
			// Full 영역 생성
			cfg.setFullExtent(new Envelope(
					XMLUtil.getDouble(attr.getValue("minx")), XMLUtil.getDouble(attr.getValue("miny")),
					XMLUtil.getDouble(attr.getValue("maxx")), XMLUtil.getDouble(attr.getValue("maxy"))));

		} else if (qName.equalsIgnoreCase("InitExtent")) {
			// 초기 표출 영역 생성
			cfg.setInitExtent(new Envelope(
					XMLUtil.getDouble(attr.getValue("minx")), XMLUtil.getDouble(attr.getValue("miny")),
					XMLUtil.getDouble(attr.getValue("maxx")), XMLUtil.getDouble(attr.getValue("maxy"))));

		} else if (qName.equalsIgnoreCase("Scale")) {
			// 지도 스케일 설정
			cfg.setMinScale(XMLUtil.getInt(attr.getValue("min")));
			cfg.setMaxScale(XMLUtil.getInt(attr.getValue("max")));

		} else if (qName.equalsIgnoreCase("ThreadPool")) {
			// 스레드풀 생성
			cfg.createThreadPool(XMLUtil.getInt(attr.getValue("value")));

		} else if (qName.equalsIgnoreCase("DrawWithAutoRefresh")) {
			// 자동 갱신 설정
			cfg.setDrawWithAutoRefresh(XMLUtil.getBoolean(attr.getValue("value")));

		} else if (qName.equalsIgnoreCase("LabelCollisionLevel")) {
			// 라벨 충돌 레벨 설정
			cfg.setLabelCollisionLevel(LabelManager.collisonLevel(attr.getValue("value")));

		} else if (qName.equalsIgnoreCase("DirectConnector")) {
			// 직접 연결 정보 생성
			DirectConnector con = new DirectConnector(attr.getValue("name"), attr.getValue("host"), XMLUtil.getInt(attr.getValue("port")));
			// Connectors are stored under their name attribute. Indexes and layers later fetch one
			// by that name and keep what its createNew returns, rather than the registered
			// connector itself.
			cfg.putConnector(attr.getValue("name"), con);

		} else if (qName.equalsIgnoreCase("BrokerConnector")) {
			// 간접 중계 연결 정보 생성
			try {
				// A malformed url attribute makes the URL constructor throw MalformedURLException.
				// That exception is wrapped in a SAXException, which stops parsing.
				BrokerConnector con = new BrokerConnector(attr.getValue("name"), new URL(attr.getValue("url")), attr.getValue("node"));
				cfg.putConnector(attr.getValue("name"), con);

			} catch (Exception e) {
				throw new SAXException(e);
			}
		}
	}

	/*
	 * 스타일 섹션 처리
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attr
	 * @throws SAXException
	 */
	public void startStyleElement(String uri, String localName, String qName, Attributes attr) throws SAXException {

		// Text, Symbol, Line and Fill modify the Style opened here, so they must be nested inside
		// a Style element. endStyleElement registers that Style with cfg when it closes.
		if (qName.equalsIgnoreCase("Style")) {
			// 스타일 객체 생성
			style = new Style(attr.getValue("name"));

		} else if (qName.equalsIgnoreCase("Text")) {
			// 텍스트 스타일
			TextStyle txtStyle = new TextStyle(
					attr.getValue("font"),
					XMLUtil.getInt(attr.getValue("style")),
					XMLUtil.getInt(attr.getValue("minSize")),
					XMLUtil.getInt(attr.getValue("maxSize")),
					XMLUtil.getColor(attr.getValue("color")),
					XMLUtil.getColor(attr.getValue("haloColor")),
					XMLUtil.getFloat(attr.getValue("haloSize")));

			txtStyle.setAlign(LabelObject.getAlign(attr.getValue("align")));
			txtStyle.setOffset(
					XMLUtil.getInt(attr.getValue("xoffset")),
					XMLUtil.getInt(attr.getValue("yoffset")));

			style.setTextStyle(txtStyle);

		} else if (qName.equalsIgnoreCase("Symbol")) {
			// 심볼 스타일
			SymbolStyle symStyle = new SymbolStyle(
					attr.getValue("name"),
					XMLUtil.getInt(attr.getValue("minSize")), XMLUtil.getInt(attr.getValue("maxSize")),
					XMLUtil.getColor(attr.getValue("color")), getOpacity(attr.getValue("opacity")));

			symStyle.setOffset(
					XMLUtil.getInt(attr.getValue("xoffset")),
					XMLUtil.getInt(attr.getValue("yoffset")));

			style.setSymbolStyle(symStyle);

		} else if (qName.equalsIgnoreCase("Line")) {
			// 선 스타일
			style.setLineStyle(new LineStyle(
					getLine(attr.getValue("type")), XMLUtil.getFloat(attr.getValue("width")),
					XMLUtil.getColor(attr.getValue("color")), XMLUtil.getBoolean(attr.getValue("arrow"))));

		} else if (qName.equalsIgnoreCase("Fill")) {
			// 채움 스타일
			style.setFillStyle(new FillStyle(
					XMLUtil.getColor(attr.getValue("color")), attr.getValue("pattern"),
					getOpacity(attr.getValue("opacity")), XMLUtil.getFloat(attr.getValue("hatch"))));
		}
	}

	/**
	 * 선 스타일 속성 변환
	 *
	 * @param typeName
	 */
	private int getLine(String typeName) {
		int type = StrokeManager.asString(typeName);
		// -1 from StrokeManager means the name was not recognized; it is mapped to ONE_LINE_SOLID.
		return type == -1 ? StrokeManager.ONE_LINE_SOLID : type;
	}

	/**
	 * 투명 값 변환
	 *
	 * @param opacity
	 * @return
	 */
	private float getOpacity(String opacity) {
		// A missing or unparsable opacity means fully opaque: null gives 1.0, "0.4" gives 0.4 and
		// "abc" gives 1.0. Parsed values are not clamped, so "2" gives 2.0.
		if (opacity == null) {
			return 1.0f;
		}
		try {
			return Float.parseFloat(opacity);
		} catch (Exception e) {
			return 1.0f;
		}
	}

	/*
	 * 인덱스 섹션 처리
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attr
	 * @throws SAXException
	 */
	public void startIndexElement(String uri, String localName, String qName, Attributes attr) throws SAXException {

		// The index stays in indexInfo until its end tag, so its Extent and Style blocks must be
		// nested inside the Index element.
		if (qName.equalsIgnoreCase("Index")) {
			// 레이어 노드 처리
			indexInfo = new LayerInfo();
			indexInfo.setDataset(attr.getValue("dataset"));
			indexInfo.setLayerID(attr.getValue("layerId"));
			indexInfo.setLayerName(attr.getValue("layerName"));
			indexInfo.setZIndex(XMLUtil.getInt(attr.getValue("zIndex")));
			indexInfo.setLayerType(XMLUtil.getInt(attr.getValue("type")));
			indexInfo.setLayerVisible(XMLUtil.getBoolean(attr.getValue("visible")));
			indexInfo.setNodeName(attr.getValue("nodeName"));

			// The lookup happens as this tag is read, so the connector named here must already be
			// declared in the MapDefinition section.
			indexInfo.setConnector(cfg.getConnector(attr.getValue("connector")).createNew());
			// A missing crs attribute becomes "1" through getCRS.
			indexInfo.setCrsName(getCRS(attr.getValue("crs")));

		} else if (qName.equalsIgnoreCase("Extent")) {
			// Extent 컬럼
			indexInfo.setKeyColumn(attr.getValue("pkey"));
			indexInfo.setHeightColumn(attr.getValue("heightColumn"));
			indexInfo.setAngleColumn(attr.getValue("angleColumn"));

			// Setting layerStatus lets the switch below collect ExtentItem children until
			// endIndexElement resets it on the Extent end tag.
			layerStatus = LAYER_EXTENT;

		} else if (qName.equalsIgnoreCase("Style")) {

			// Names resolve only against styles registered so far, so the StyleDefinition section
			// must come before the indexes that use them.
			Style idxStyle = cfg.getStyle(attr.getValue("default"));
			indexInfo.setDefaultStyle(idxStyle);

			idxStyle = cfg.getStyle(attr.getValue("selected"));
			indexInfo.setSelectedStyle(idxStyle);

			idxStyle = cfg.getStyle(attr.getValue("searched"));
			indexInfo.setSearchedStyle(idxStyle);

			indexInfo.setThemeStyle(XMLUtil.getBoolean(attr.getValue("theme")));
			indexInfo.setThemeColumn(attr.getValue("themeColumn"));
			indexInfo.setRangeTheme(XMLUtil.getBoolean(attr.getValue("range")));

			layerStatus = LAYER_STYLE;
		}

		// The switch runs for each start tag in the index section, including the Extent or Style
		// tag that just set layerStatus; that tag matches no item name, so nothing is added.
		switch (layerStatus) {
		case LAYER_EXTENT:
			// 컬럼 아이템
			if (qName.equalsIgnoreCase("ExtentItem")) {
				XColumn column = new XColumn(
						attr.getValue("name"), TypeDef.asInteger(attr.getValue("type")), "",
						attr.getValue("alias"), XMLUtil.getBoolean(attr.getValue("visible")));
				columnItems.add(column);
			}
			break;

		case LAYER_STYLE:
			// 스타일 아이템
			if (qName.equalsIgnoreCase("StyleItem")) {
				// The style name is trimmed, and Style.getDefaultStyle is used when cfg has no
				// style under that name. An absent style attribute makes trim throw
				// NullPointerException.
				Style s = cfg.getStyle(attr.getValue("style").trim());

				if (s == null) {
					s = Style.getDefaultStyle();
				}
				ThemeStyle tStyle = new ThemeStyle(
						attr.getValue("name"), attr.getValue("value"),
						s, XMLUtil.getBoolean(attr.getValue("visible")),
						XMLUtil.getInt(attr.getValue("seq")));

				// Theme styles are keyed by their value attribute, so two StyleItems with the same
				// value reach addThemeStyle under the same key.
				indexInfo.addThemeStyle(tStyle.getThemeValue(), tStyle);
			}
			break;
		}
	}

	/**
	 * 레이어 정보 노드 시작 처리
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attr
	 * @throws SAXException
	 */
	public void startLayerElement(String uri, String localName, String qName, Attributes attr) throws SAXException {

		if (qName.equalsIgnoreCase("LayerGroup")) {
			// 그룹 분리를 사용하지 않음

		} else if (qName.equalsIgnoreCase("GroupItem")) {
			// 그룹 아이템 등록
			cfg.addLayerGroup(new LayerGroup(attr.getValue("name"), XMLUtil.getInt(attr.getValue("index"))));

		} else if (qName.equalsIgnoreCase("Layer")) {
			// 레이어 노드 처리
			int type = XMLUtil.getInt(attr.getValue("type"));
			// Open-map layers get an OpenMapLayerInfo, which the AppParam, TileBaseParam,
			// ZoomScale and BaseURL handling later casts to; any other type gets a plain
			// LayerInfo.
			if (type == LayerInfo.LAYER_OPENMAP) {
				startOpenMapLayer(attr);
			} else {
				startMapLayer(attr, type);
			}

		} else if (qName.equalsIgnoreCase("ClipBounds")) {
			// ClipBounds, Extent, Style, Label, Symbol and Menu all write to lyrInfo, so they must
			// be nested inside a Layer element.
			lyrInfo.setClipBounds(new Envelope(
					XMLUtil.getDouble(attr.getValue("minx")), XMLUtil.getDouble(attr.getValue("miny")),
					XMLUtil.getDouble(attr.getValue("maxx")), XMLUtil.getDouble(attr.getValue("maxy"))));

		} else if (qName.equalsIgnoreCase("Extent")) {
			// Extent 컬럼
			lyrInfo.setKeyColumn(attr.getValue("pkey"));
			lyrInfo.setHeightColumn(attr.getValue("heightColumn"));
			lyrInfo.setAngleColumn(attr.getValue("angleColumn"));

			layerStatus = LAYER_EXTENT;

		} else if (qName.equalsIgnoreCase("Style")) {

			Style lyrStyle = cfg.getStyle(attr.getValue("default"));
			lyrInfo.setDefaultStyle(lyrStyle);

			lyrStyle = cfg.getStyle(attr.getValue("selected"));
			lyrInfo.setSelectedStyle(lyrStyle);

			lyrStyle = cfg.getStyle(attr.getValue("searched"));
			lyrInfo.setSearchedStyle(lyrStyle);

			lyrInfo.setThemeStyle(XMLUtil.getBoolean(attr.getValue("theme")));
			lyrInfo.setThemeColumn(attr.getValue("themeColumn"));
			lyrInfo.setRangeTheme(XMLUtil.getBoolean(attr.getValue("range")));

			layerStatus = LAYER_STYLE;

		} else if (qName.equalsIgnoreCase("Label")) {

			lyrInfo.setLabelVisible((XMLUtil.getBoolean(attr.getValue("visible"))));
			// Boolean.parseBoolean is true only for a case-insensitive "true"; an absent angled
			// attribute gives false.
			lyrInfo.setAngledLabel((Boolean.parseBoolean(attr.getValue("angled"))));
			
			layerStatus = LAYER_LABEL;

		} else if (qName.equalsIgnoreCase("Symbol")) {

			lyrInfo.setSymbolVisible((XMLUtil.getBoolean(attr.getValue("visible"))));
			lyrInfo.setAngledSymbol((XMLUtil.getBoolean(attr.getValue("angled"))));
			lyrInfo.setSymbolMinScale((XMLUtil.getInt(attr.getValue("minScale"))));
			lyrInfo.setSymbolMaxScale((XMLUtil.getInt(attr.getValue("maxScale"))));

			layerStatus = LAYER_SYMBOL;

		} else if (qName.equalsIgnoreCase("Menu")) {

			lyrInfo.setMenuVisible((XMLUtil.getBoolean(attr.getValue("visible"))));
			lyrInfo.setMenuMinScale((XMLUtil.getInt(attr.getValue("minScale"))));
			lyrInfo.setMenuMaxScale((XMLUtil.getInt(attr.getValue("maxScale"))));

			layerStatus = LAYER_MENU;

		} else if (qName.equalsIgnoreCase("AppParam")) {

			// The cast requires the enclosing Layer to be of the open-map type; on any other layer
			// it throws ClassCastException. The same offset is stored both as the current offset
			// and as the fixed offset.
			OpenMapLayerInfo openInfo = (OpenMapLayerInfo) lyrInfo;
			double xOffset = XMLUtil.getDouble(attr.getValue("xOffset"));
			double yOffset = XMLUtil.getDouble(attr.getValue("yOffset"));

			openInfo.setOffset(xOffset, yOffset);
			openInfo.setFixedOffset(xOffset, yOffset);
			openInfo.setBaseMapVersion(attr.getValue("ver"));
			layerStatus = LAYER_APPPARAM;

		} else if (qName.equalsIgnoreCase("TileBaseParam")) {

			OpenMapLayerInfo openInfo = (OpenMapLayerInfo) lyrInfo;
			openInfo.setTileSize(XMLUtil.getInt(attr.getValue("tileSize")));
			openInfo.setFormat(attr.getValue("format"));

			double minx = XMLUtil.getDouble(attr.getValue("minx"));
			double miny = XMLUtil.getDouble(attr.getValue("miny"));
			double maxx = XMLUtil.getDouble(attr.getValue("maxx"));
			double maxy = XMLUtil.getDouble(attr.getValue("maxy"));

			// When both basex and basey are non-empty, the bound comes from that origin plus w and
			// h instead of the min and max attributes. For example, basex 100, basey 200, w 50 and
			// h 30 give 100, 200, 150, 230.
			if (!StrUtil.isEmpty(attr.getValue("basex")) && !StrUtil.isEmpty(attr.getValue("basey"))) {
				minx = XMLUtil.getDouble(attr.getValue("basex"));
				miny = XMLUtil.getDouble(attr.getValue("basey"));
				maxx = minx + XMLUtil.getDouble(attr.getValue("w"));
				maxy = miny + XMLUtil.getDouble(attr.getValue("h"));
			}

			openInfo.setBound(minx, miny, maxx, maxy);
			layerStatus = LAYER_TILEBASE;
		}

		switch (layerStatus) {
		case LAYER_EXTENT:
			// 컬럼 아이템
			if (qName.equalsIgnoreCase("ExtentItem")) {
				columnItems.add(new XColumn(attr.getValue("name"), TypeDef.asInteger(attr.getValue("type")), "",
						attr.getValue("alias"), XMLUtil.getBoolean(attr.getValue("visible"))));
			}
			break;

		case LAYER_STYLE:
			// 스타일 아이템
			if (qName.equalsIgnoreCase("StyleItem")) {
				// Unlike the index section, the name is not trimmed and no default style is
				// substituted, so ThemeStyle receives whatever cfg.getStyle returns for it.
				Style s = cfg.getStyle(attr.getValue("style"));

				ThemeStyle tStyle = new ThemeStyle(
						attr.getValue("name"), attr.getValue("value"),
						s, XMLUtil.getBoolean(attr.getValue("visible")),
						XMLUtil.getInt(attr.getValue("seq")));

				lyrInfo.addThemeStyle(tStyle.getThemeValue(), tStyle);
			}
			break;

		case LAYER_LABEL:
			// 라벨 아이템
			if (qName.equalsIgnoreCase("LabelItem")) {
				LabelItem lblItem = new LabelItem(
						attr.getValue("column"),
						XMLUtil.getInt(attr.getValue("minScale")),
						XMLUtil.getInt(attr.getValue("maxScale")));
				// Label items build up in the shared list until the Label end tag copies them into
				// lyrInfo and clears the list.
				labelItems.add(lblItem);
			}
			break;

		case LAYER_MENU:
			// 메뉴 아이템
			if (qName.equalsIgnoreCase("MenuItem")) {
				MenuItem mItem = new MenuItem(
						attr.getValue("name"),
						attr.getValue("cmd"));
				menuItems.add(mItem);
			}
			break;

		// Ellipsoid and Base carry the same element names under AppParam and TileBaseParam, so
		// layerStatus alone decides whether the app-side or the base-side setter runs.
		case LAYER_APPPARAM:
			if (qName.equalsIgnoreCase("Ellipsoid")) {
				String name = attr.getValue("name");
				double a = XMLUtil.getDouble(attr.getValue("a"));
				double f = XMLUtil.getDouble(attr.getValue("f"));
				OpenMapLayerInfo openInfo = (OpenMapLayerInfo) lyrInfo;
				openInfo.setAppEllipsoid(new Ellipsoid(name, a, f));

			} else if (qName.equalsIgnoreCase("Base")) {
				String name = attr.getValue("name");
				String s_xn = attr.getValue("xn");
				String s_ye = attr.getValue("ye");
				// mode is 10 when both xn and ye are non-empty, and 11 when either is missing or
				// empty; all numeric attributes are still read in both cases.
				int mode = 10;
				if (StrUtil.isEmpty(s_xn) || StrUtil.isEmpty(s_ye)) {
					mode = 11;
				}
				double xn = XMLUtil.getDouble(attr.getValue("xn"));
				double ye = XMLUtil.getDouble(attr.getValue("ye"));
				double lat = XMLUtil.getDouble(attr.getValue("lat"));
				double lon = XMLUtil.getDouble(attr.getValue("lon"));
				double sf = XMLUtil.getDouble(attr.getValue("sf"));
				OpenMapLayerInfo openInfo = (OpenMapLayerInfo) lyrInfo;
				openInfo.setAppBase(new Base(name, mode, xn, ye, lat, lon, sf));
			}
			break;

		case LAYER_TILEBASE:
			if (qName.equalsIgnoreCase("Ellipsoid")) {
				String name = attr.getValue("name");
				double a = XMLUtil.getDouble(attr.getValue("a"));
				double f = XMLUtil.getDouble(attr.getValue("f"));
				OpenMapLayerInfo openInfo = (OpenMapLayerInfo) lyrInfo;
				openInfo.setBaseEllipsoid(new Ellipsoid(name, a, f));

			} else if (qName.equalsIgnoreCase("Base")) {
				String name = attr.getValue("name");
				String s_xn = attr.getValue("xn");
				String s_ye = attr.getValue("ye");
				int mode = 10;
				if (StrUtil.isEmpty(s_xn) || StrUtil.isEmpty(s_ye)) {
					mode = 11;
				}
				double xn = XMLUtil.getDouble(attr.getValue("xn"));
				double ye = XMLUtil.getDouble(attr.getValue("ye"));
				double lat = XMLUtil.getDouble(attr.getValue("lat"));
				double lon = XMLUtil.getDouble(attr.getValue("lon"));
				double sf = XMLUtil.getDouble(attr.getValue("sf"));
				OpenMapLayerInfo openInfo = (OpenMapLayerInfo) lyrInfo;
				openInfo.setBaseBase(new Base(name, mode, xn, ye, lat, lon, sf));

			} else if (qName.equalsIgnoreCase("ZoomScale")) {
				// A ZoomScale element's level and scale attributes are passed to setZoomScale
				// here; any text inside it is handled again by endLayerElement.
				double scale = XMLUtil.getDouble(attr.getValue("scale"));
				int level = XMLUtil.getInt(attr.getValue("level"));
				OpenMapLayerInfo openInfo = (OpenMapLayerInfo) lyrInfo;
				openInfo.setZoomScale(level, scale);
			}
			break;
		}
	}

	/**
	 * 레이어 설정 정보 생성
	 *
	 * @param attr
	 * @param lyrType
	 * @throws SAXException
	 */
	private void startMapLayer(Attributes attr, int lyrType) throws SAXException {
		// Each Layer start tag replaces lyrInfo, which reaches cfg only on the matching end tag.
		lyrInfo = new LayerInfo();
		lyrInfo.setDataset(attr.getValue("dataset"));
		lyrInfo.setLayerID(attr.getValue("layerId"));
		lyrInfo.setLayerName(attr.getValue("layerName"));
		lyrInfo.setGroupName(attr.getValue("groupName"));
		lyrInfo.setZIndex(XMLUtil.getInt(attr.getValue("zIndex")));
		lyrInfo.setLayerType(lyrType);
		lyrInfo.setNodeName(attr.getValue("nodeName"));
		// As with indexes, the named connector must already be registered when this tag is read.
		lyrInfo.setConnector(cfg.getConnector(attr.getValue("connector")).createNew());

		String c = attr.getValue("cachable");
		// cachable defaults to true when the attribute is absent or empty; otherwise
		// XMLUtil.getBoolean decides.
		boolean cache = StrUtil.isEmpty(c) ? true : XMLUtil.getBoolean(c);
		lyrInfo.setCachable(cache);
		lyrInfo.setLayerVisible(XMLUtil.getBoolean(attr.getValue("visible")));
		lyrInfo.setFullLoading(XMLUtil.getBoolean(attr.getValue("fullLoading")));

		lyrInfo.setLayerEditable(XMLUtil.getBoolean(attr.getValue("editable")));
		lyrInfo.setLayerSelectable(XMLUtil.getBoolean(attr.getValue("selectable")));

		lyrInfo.setLayerMinScale(XMLUtil.getInt(attr.getValue("minScale")));
		lyrInfo.setLayerMaxScale(XMLUtil.getInt(attr.getValue("maxScale")));

		lyrInfo.setCrsName(getCRS(attr.getValue("crs")));
	}

	/**
	 * 오픈맵 레이어 설정 정보 생성
	 *
	 * @param attr
	 * @throws SAXException
	 */
	private void startOpenMapLayer(Attributes attr) throws SAXException {
		OpenMapLayerInfo openLyr = new OpenMapLayerInfo();
		openLyr.setDataset(attr.getValue("dataset"));
		openLyr.setLayerName(attr.getValue("layerName"));
		openLyr.setGroupName(attr.getValue("groupName"));
		openLyr.setZIndex(XMLUtil.getInt(attr.getValue("zIndex")));
		// The type is set here rather than taken from the type attribute. The layerId, nodeName
		// and crs attributes are not read for open-map layers.
		openLyr.setLayerType(200);

		openLyr.setConnector(cfg.getConnector(attr.getValue("connector")).createNew());
		openLyr.setLayerVisible(XMLUtil.getBoolean(attr.getValue("visible")));

		openLyr.setLayerMinScale(XMLUtil.getInt(attr.getValue("minScale")));
		openLyr.setLayerMaxScale(XMLUtil.getInt(attr.getValue("maxScale")));

		lyrInfo = openLyr;
	}

	/**
	 * 좌표계가 미설정인 경우 기본값("1")으로 설정
	 *
	 * @param crs
	 * @return
	 */
	private String getCRS(String crs) {
		if (crs == null) {
			return "1";
		}
		return crs;
	}

	/**
	 * 맵 섹션 종료 처리
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException
	 */
	public void endMapElement(String uri, String localName, String qName) throws SAXException {
		// Closing a section returns to no section, so elements between sections are dropped until
		// the next section tag.
		if (qName.equalsIgnoreCase("MapDefinition")) {
			defineStatus = -1;
		}
	}

	/**
	 * 스타일 섹션 종료 처리
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException
	 */
	public void endStyleElement(String uri, String localName, String qName) throws SAXException {

		if (qName.equalsIgnoreCase("Style")) {
			// The style is registered only when its element closes, after all of its Text, Symbol,
			// Line and Fill children have been applied.
			cfg.addStyle(style);

		} else if (qName.equalsIgnoreCase("StyleDefinition")) {
			defineStatus = -1;
		}
	}

	/**
	 * 인덱스 섹션 종료 처리
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException
	 */
	public void endIndexElement(String uri, String localName, String qName) throws SAXException {

		if (qName.equalsIgnoreCase("IndexDefinition")) {
			defineStatus = -1;

		} else if (qName.equalsIgnoreCase("Index")) {
			// Once registered, indexInfo is null, so index child elements that appear outside an
			// Index element have no object to write to.
			cfg.addIndexInfo(indexInfo);
			indexInfo = null;

		} else if (qName.equalsIgnoreCase("Clause")) {
			// The Clause must close before its enclosing Extent, so that reqClause is set when the
			// Extent end tag copies it.
			reqClause = buffer.toString().trim();

		} else if (qName.equalsIgnoreCase("Extent")) {

			// The columns are copied into an array before the list is cleared, so the index keeps
			// its own array while the list is reused for the next Extent.
			indexInfo.setExtentColumns(columnItems.toArray(new XColumn[columnItems.size()]));
			indexInfo.setExtentClause(reqClause);

			columnItems.clear();
			reqClause = null;

			layerStatus = -1;

		} else if (qName.equalsIgnoreCase("Style")) {
			layerStatus = -1;
		}
	}

	/**
	 * 레이어 섹션 종료 처리
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException
	 */
	public void endLayerElement(String uri, String localName, String qName) throws SAXException {

		if (qName.equalsIgnoreCase("LayerDefinition")) {
			defineStatus = -1;
		} else if (qName.equalsIgnoreCase("LayerGroup")) {
			// 그룹 노드는 처리하지 않음
		} else if (qName.equalsIgnoreCase("Layer")) {
			// Hands the finished layer, including its extent, label and menu arrays, to cfg, and
			// clears the field for the next Layer.
			cfg.addLayerInfo(lyrInfo);
			lyrInfo = null;

		} else if (qName.equalsIgnoreCase("Clause")) {
			reqClause = buffer.toString().trim();

		} else if (qName.equalsIgnoreCase("Extent")) {

			lyrInfo.setExtentColumns(columnItems.toArray(new XColumn[columnItems.size()]));
			lyrInfo.setExtentClause(reqClause);

			columnItems.clear();
			reqClause = null;

			layerStatus = -1;

		} else if (qName.equalsIgnoreCase("Style")) {
			layerStatus = -1;

		} else if (qName.equalsIgnoreCase("Label")) {
			// Copying before clearing lets the next Layer's Label block start from an empty list
			// without changing this layer's items.
			lyrInfo.setLabelItems(labelItems.toArray(new LabelItem[labelItems.size()]));

			labelItems.clear();
			layerStatus = -1;

		} else if (qName.equalsIgnoreCase("Menu")) {
			lyrInfo.setMenuItems(menuItems.toArray(new MenuItem[menuItems.size()]));

			menuItems.clear();
			layerStatus = -1;

		} else if (qName.equalsIgnoreCase("ZoomScale")) {
			String scale = buffer.toString().trim();
			if (!StrUtil.isEmpty(scale)) {
				// Text such as "0.5, 0.25, 0.125" yields three values, so setZoomScale receives
				// the count 3 and the first value 0.5. A non-numeric entry throws
				// NumberFormatException out of the parser.
				double[] zoomScales = getZoomScale(scale.trim());
				OpenMapLayerInfo openInfo = (OpenMapLayerInfo) lyrInfo;
				openInfo.setZoomScale(zoomScales.length, zoomScales[0]);
			}
		} else if (qName.equalsIgnoreCase("BaseURL")) {
			// BaseURL is read as trimmed element text and, like the other open-map elements, needs
			// an open-map layer for the cast.
			OpenMapLayerInfo openInfo = (OpenMapLayerInfo) lyrInfo;
			openInfo.setBaseURL(buffer.toString().trim());

		} else if (qName.equalsIgnoreCase("AppParam")) {
			// Closing either parameter block stops later Ellipsoid and Base tags from reaching
			// either set of setters.
			layerStatus = -1;

		} else if (qName.equalsIgnoreCase("TileBaseParam")) {
			layerStatus = -1;
		}
	}

	/**
	 * Splits on commas and parses each trimmed piece in order; an empty piece, as in "1,,2",
	 * throws NumberFormatException.
	 */
	private double[] getZoomScale(String strs) {
		String[] arr = strs.split(",");
		double[] scale = new double[arr.length];
		for (int x=0; x<scale.length; x++) {
			scale[x] = Double.parseDouble(arr[x].trim());
		}
		return scale;
	}

	/*
	 * SAX Event Method
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than replacing the buffer.
		buffer.append(ch, start, length);
	}

	/*
	 * SAX Event Method
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException e) throws SAXException {
		// DefaultHandler.error does nothing, so recoverable parse errors are ignored and parsing
		// continues.
		super.error(e);
	}

	/*
	 * SAX Event Method
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		// DefaultHandler.fatalError throws the given exception, which ends parsing.
		super.fatalError(e);
	}

	/**
	 * 객체 소멸
	 */
	public void destroy() {
		// After this the item lists and buffer are null, and startDocument recreates only the
		// buffer, so this instance must not parse another document.
		columnItems.clear();
		labelItems.clear();
		menuItems.clear();

		columnItems = null;
		labelItems = null;
		menuItems = null;

		buffer = null;
		cfg = null;

		lyrInfo = null;
		indexInfo = null;
	}
}
