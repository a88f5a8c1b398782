/*
 * Holds the settings of a tile-map layer and writes them out as one Layer XML element. Two
 * coordinate definitions, each an Ellipsoid plus a Base, are kept: one for the application and one
 * for the map tiles. Alongside them are the offsets, tile size, tile extent, tile URL, zoom level
 * with its scale, and image format. Setters may run in any order, but toLayerXML reads the fields
 * directly. The application pair and the connector must therefore be set before it runs, and the
 * tile pair and URL must be set whenever a tile ellipsoid is set.
 */
package calnovan.view;

import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.utils.XMLUtil;

/**
 * 展開設定を格納するためのレイヤー情報
 * 
 */
public class OpenMapLayerInfo extends LayerInfo {

	/** アプリの座標系 */
	private Ellipsoid appEllipsoid;
	/**
	 * Paired with appEllipsoid; toLayerXML reads its fields without a null check, so it must be
	 * set before serializing.
	 */
	private Base appBase;
	/** 特異点なしの座標系ではなかった */
	private boolean appError = false;
	/** 固定補正値 */
	private double fixedOffsetX = 0D;
	/**
	 * Set only together with fixedOffsetX through setFixedOffset.
	 */
	private double fixedOffsetY = 0D;
	/** オフセット値 */
	private double xOffset = 0D;
	/**
	 * Set together with xOffset through setOffset; both are written as the xOffset and yOffset
	 * attributes of AppParam.
	 */
	private double yOffset = 0D;
	
	/** 地図タイルの座標系 */
	private Ellipsoid baseEllipsoid;
	/**
	 * Must be non-null whenever baseEllipsoid is, because toLayerXML reads its fields as soon as
	 * baseEllipsoid is present.
	 */
	private Base baseBase;
	/** 特異点なしの座標系ではなかった */
	private boolean baseError = false;
	/**
	 * Starts as an empty string rather than null and is written as the ver attribute of AppParam.
	 */
	private String baseMapVersion = "";
	
	/** タイルサイズ */
	private int tileSize;
	
	/**
	 * Tile extent; the four bounds are set together by setBound and written only inside
	 * TileBaseParam.
	 */
	private double minx;
	private double miny;
	private double maxx;
	private double maxy;
	
	/** ベースURL */
	private String baseURL;
	/** 適用可能最大拡大位置 */
	private int level;
	/**
	 * Set together with level by setZoomScale and written as the scale attribute of ZoomScale.
	 */
	private double maxScale;
	
	/** 画像形式 */
	private String format;
		
	
	public OpenMapLayerInfo() {
		super();
	}
	
	public Ellipsoid getAppEllipsoid() {
		return appEllipsoid;
	}

	public void setAppEllipsoid(Ellipsoid appEllipsoid) {
		this.appEllipsoid = appEllipsoid;
	}

	public Base getAppBase() {
		return appBase;
	}

	public void setAppBase(Base appBase) {
		this.appBase = appBase;
	}

	public boolean isAppError() {
		return appError;
	}

	public void setAppError(boolean error) {
		this.appError = error;
	}

	public double getOffsetX() {
		return xOffset;
	}
	
	public double getFixedOffsetX() {
		return fixedOffsetX;
	}
	
	public double getFixedOffsetY() {
		return fixedOffsetY;
	}
	
	public void setFixedOffset(double fixedOffsetX, double fixedOffsetY) {
		this.fixedOffsetX = fixedOffsetX;
		this.fixedOffsetY = fixedOffsetY;
	}

	public void setOffset(double xOffset, double yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public double getOffsetY() {
		return yOffset;
	}

	public String getBaseMapVersion() {
		return baseMapVersion;
	}

	public void setBaseMapVersion(String baseMapVersion) {
		this.baseMapVersion = baseMapVersion;
	}

	public Ellipsoid getBaseEllipsoid() {
		return baseEllipsoid;
	}

	public void setBaseEllipsoid(Ellipsoid baseEllipsoid) {
		this.baseEllipsoid = baseEllipsoid;
	}

	public Base getBaseBase() {
		return baseBase;
	}

	public void setBaseBase(Base baseBase) {
		this.baseBase = baseBase;
	}
	
	public boolean isBaseError() {
		return baseError;
	}
	
	public void setBaseError(boolean baseError) {
		this.baseError = baseError;
	}

	public int getTileSize() {
		return tileSize;
	}

	public void setTileSize(int tileSize) {
		this.tileSize = tileSize;
	}

	public void setBound(double minx, double miny, double maxx, double maxy) {
		this.minx = minx;
		this.miny = miny;
		this.maxx = maxx;
		this.maxy = maxy;
	}

	public double getMinx() {
		return minx;
	}

	public double getMiny() {
		return miny;
	}

	public double getMaxx() {
		return maxx;
	}

	public double getMaxy() {
		return maxy;
	}
	
	public String getBaseURL() {
		return baseURL;
	}
	
	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}
	
	public int getScaleLevel() {
		return level;
	}
	
	public double getMaxScale() {
		return maxScale;		
	}
	
	public void setZoomScale(int lv, double scale) {
		this.level = lv;
		this.maxScale = scale;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	/**
	 * Builds the element in a fixed order: Layer attributes from the parent, then AppParam, then
	 * TileBaseParam if a tile ellipsoid exists, then ClipBounds if clip bounds exist. The
	 * 8192-character initial capacity lets the builder hold a typical element without growing.
	 */
	@Override
	public String toLayerXML() {
		StringBuilder sb = new StringBuilder(8192);
		sb.append("<Layer dataset=").append(XMLUtil.cvt(getDataset()));
		sb.append(" layerName=").append(XMLUtil.cvt(getLayerName()));
		sb.append(" groupName=").append(XMLUtil.cvt(getGroupName()));
		sb.append(" zIndex=").append(XMLUtil.cvt(getZIndex()));
		sb.append(" type=").append(XMLUtil.cvt(getLayerType()));
		sb.append(" connector=").append(XMLUtil.cvt(getConnector().getName()));
		sb.append(" visible=").append(XMLUtil.cvt(isLayerVisible()));
		sb.append(" minScale=").append(XMLUtil.cvt(getLayerMinScale()));
		sb.append(" maxScale=").append(XMLUtil.cvt(getLayerMaxScale()));
		sb.append(">");
		
		// AppParam is always written, so appEllipsoid and appBase must be non-null here or a
		// NullPointerException ends the call.
		sb.append("<AppParam ");
		sb.append(" xOffset=").append(XMLUtil.cvt(this.xOffset));
		sb.append(" yOffset=").append(XMLUtil.cvt(this.yOffset));
		sb.append(" ver=").append(XMLUtil.cvt(this.baseMapVersion)).append(">");
		sb.append("<Ellipsoid name=").append(XMLUtil.cvt(appEllipsoid.name));
		sb.append(" a=").append(XMLUtil.cvt(appEllipsoid.A));
		sb.append(" f=").append(XMLUtil.cvt(appEllipsoid.OF)).append("/>");
		sb.append("<Base name=").append(XMLUtil.cvt(appBase.name));
		sb.append(" xn=").append(XMLUtil.cvt(appBase.xn));
		sb.append(" ye=").append(XMLUtil.cvt(appBase.ye));
		sb.append(" lat=").append(XMLUtil.cvt(appBase.lat));
		sb.append(" lon=").append(XMLUtil.cvt(appBase.lon));
		sb.append(" sf=").append(XMLUtil.cvt(appBase.sf)).append("/>");
		sb.append("</AppParam>");
		
		// The tile section depends only on baseEllipsoid; once it is set, baseBase and baseURL are
		// dereferenced as well.
		if (this.baseEllipsoid!=null) {
			sb.append("<TileBaseParam ");
			sb.append(" tileSize=").append(XMLUtil.cvt(this.tileSize));
			sb.append(" minx=").append(XMLUtil.cvt(minx));
			sb.append(" miny=").append(XMLUtil.cvt(miny));
			sb.append(" maxx=").append(XMLUtil.cvt(maxx));
			sb.append(" maxy=").append(XMLUtil.cvt(maxy));
			sb.append(" format=").append(XMLUtil.cvt(format));
			sb.append(">");
				sb.append("<Ellipsoid name=").append(XMLUtil.cvt(baseEllipsoid.name));
				sb.append(" a=").append(XMLUtil.cvt(baseEllipsoid.A));
				sb.append(" f=").append(XMLUtil.cvt(baseEllipsoid.OF)).append("/>");
				sb.append("<Base name=").append(XMLUtil.cvt(baseBase.name));
				sb.append(" xn=").append(XMLUtil.cvt(baseBase.xn));
				sb.append(" ye=").append(XMLUtil.cvt(baseBase.ye));
				sb.append(" lat=").append(XMLUtil.cvt(baseBase.lat));
				sb.append(" lon=").append(XMLUtil.cvt(baseBase.lon));
				sb.append(" sf=").append(XMLUtil.cvt(baseBase.sf)).append("/>");
				String url = baseURL.replaceAll(" ", "")
						.replaceAll("\t", "")
						.replaceAll("\r", "")
						.replaceAll("\n", "");
				// The URL is element text, not an attribute, so only &, < and > are escaped, by
				// escapeText.
				sb.append("<BaseURL>").append(escapeText(url)).append("</BaseURL>");
				sb.append("<ZoomScale level=").append(XMLUtil.cvt(level));
				sb.append(" scale=").append(XMLUtil.cvt(maxScale)).append("/>");
			sb.append("</TileBaseParam>");
		}
		// clipBounds is inherited from LayerInfo; the ClipBounds element is left out entirely when
		// it is null.
		if (clipBounds!=null) {
			sb.append("<ClipBounds minx=").append(XMLUtil.cvt(clipBounds.minx));
			sb.append(" miny=").append(XMLUtil.cvt(clipBounds.miny));
			sb.append(" maxx=").append(XMLUtil.cvt(clipBounds.maxx));
			sb.append(" maxy=").append(XMLUtil.cvt(clipBounds.maxy));
			sb.append("/>");
		}
		sb.append("</Layer>");
		
		return sb.toString();
	}
	
	/**
	 * & is replaced first so that the &lt; and &gt; added afterwards are not escaped again; for
	 * example "a&b<c" becomes "a&amp;b&lt;c".
	 */
	private static String escapeText(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
