package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.CTR;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoModel;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;
import calnovan.utils.StrUtil;

import java.awt.geom.Point2D;

/**
 * 오픈맵 이미지 레이어를 위해 CalnoVan 내부에 사용되는 Interface
 */
public abstract class OpenMap {

	/** 기준좌표계 좌표변환 Model */
	protected GeoModel appModel;

	/** 공개용좌표계 좌표변환 Model */
	protected GeoModel baseModel;

	/**
	 * Converts geocentric coordinates between the two datums when the base and open-map ellipsoids
	 * differ. SGP2TGP and TGP2SGP use it.
	 */
	protected CTR ctr = new CTR();

	protected Ellipsoid baseEllipsoid;
	protected Base baseBase;
	
	/** 오픈맵 버전 */
	protected String version;

	/** 오픈맵의 테두리 장반경, 단반경 및 평면직각좌표계 기본원점 */
	protected Ellipsoid appEllipsoid;

	/** 오픈맵의 테두리 장반경, 단반경 및 평면직각좌표계 기본원점 */
	protected Base appBase;

	protected double xnOffset;

	protected double yeOffset;

	
	/** 오픈맵 레벨 */
	protected int mapLevel;

	/** 오픈맵 스케일 */
	protected double mapScale;

	/** OpenMap Tile Image 열 수 */
	protected int numCols;

	/** OpenMap Tile Image 행 수 */
	protected int numRows;

	/** OpenMap Tile Image 시작 열 번호 */
	protected int startColIndex;

	/** OpenMap Tile Image 시작 행 번호 */
	protected int startRowIndex;
	
	public abstract String getFormat();

	public void setMapSize(double fromx, double fromy, double tox, double toy, int tileSize) {

	}

	public void setZoomScale(double base, int level) {

	}

	public void setBaseURL(String[] url) {

	}
	
	public void setFormat(String f) {
		
	}

	/**
	 * 오픈맵 Default Parameters 설정
	 *
	 * @param base 기준 좌표계 파라메터
	 * @param app 오픈맵 좌표계 파라메터
	 */
	public void initParam(GeoParam base, GeoParam app) {
		// All four parameter objects must be set before ensureModel, which reads every one of
		// them.
		this.baseEllipsoid = base.ellipsoid;
		this.baseBase = base.base;
		this.appEllipsoid = app.ellipsoid;
		this.appBase = app.base;
		setXYOffset(app.xnOffset, app.yeOffset);
	
		ensureModel();
	}

	/**
	 * Rebuilds both projection models from the current ellipsoid and origin fields. It fails while
	 * either pair is still null, so setAppParam and setBaseParam need the other pair set first.
	 */
	protected void ensureModel() {
		double base_lon = baseBase.lon;
		baseModel = new GeoModel(baseEllipsoid.A, baseEllipsoid.F, baseBase.xn, baseBase.ye, baseBase.lat, base_lon, baseBase.sf); 
		
		double app_lon = appBase.lon;
		appModel = new GeoModel(appEllipsoid.A, appEllipsoid.F, appBase.xn, appBase.ye, appBase.lat, app_lon, appBase.sf); 
	}
	
	/**
	 * 오픈맵 버전 설정(OpenMap Info 요청 후 설정)
	 *
	 * @param v 버전
	 */
	public void setBaseMapVersion(String v) {
		// A version that StrUtil.isEmpty reports as empty keeps the previous one.
		if (!StrUtil.isEmpty(v)) version = v;
	}

	/**
	 * 오픈맵 좌표계 파라메터 설정
	 *
	 * @param e Ellipsoid
	 * @param b Base
	 */
	public void setAppParam(Ellipsoid e, Base b) {
		appEllipsoid = e;
		appBase = b;
		ensureModel();
	}
	
	/**
	 * 기준 좌표계 파라메터 설정
	 *
	 * @param e Ellipsoid
	 * @param b Base
	 */
	public void setBaseParam(Ellipsoid e, Base b) {
		baseEllipsoid = e;
		baseBase = b;
		ensureModel();
	}

	/**
	 * 오픈맵 레이어 X, Y 오프셋 설정
	 * @param xOffset X오프셋
	 * @param yOffset Y오프셋
	 */
	public void setXYOffset(double xOffset, double yOffset) {
		xnOffset = xOffset;
		yeOffset = yOffset;
	}

	public double getXnOffset(){
		return xnOffset;
	}

	public double getYeOffset(){
		return yeOffset;
	}

	/**
	 * 오픈맵 Service Information 획득 및 Setting
	 *
	 * @param scrWidth 현재 MapView Screen Width
	 * @param scrHeight 현재 MapView Screen Height
	 * @param scrEnv 현재 MapView Envelope
	 */
	public abstract void reset(int scrWidth, int scrHeight, Envelope scrEnv);

	/**
	 * 오픈맵 Tile Image Bound 설정
	 *
	 * @param col 열 번호
	 * @param row 행 번호
	 * @return Point2D.Double[] 대응하는 전자지도 좌표계 Tile Image Bound (TL, TR, BR, BL)
	 */
	public abstract Point2D.Double[] getTileBound(int col, int row);

	/**
	 * Tile Image 위치(열, 행)에 해당하는 요청 ImageURL 설정
	 *
	 * @param col 열 번호
	 * @param row 행 번호
	 * @return java.lang.String 요청할 Image URL
	 */
	public abstract String getImageURL(int col, int row);

	/**
	 * 현재 MapLayer 스케일바 을 계산하여 가장 가까운 오픈맵스케일 설정
	 *
	 * @param mapScale MapLayer Scale Factor
	 * @return 대응하는 가장 가까운 오픈맵 Scale 값
	 */
	protected abstract double getScale(double mapScale);

	/**
	 * 가장 가까운 오픈맵 스케일에 대응하는 오픈맵 Level을 설정
	 *
	 * @param mapScale 대응하는 오픈맵 스케일 값
	 * @return 대응하는 오픈맵 Level
	 */
	protected abstract int getLevel(double mapScale);

	/**
	 * 대응하는 오픈맵 Scale 획득
	 *
	 * @return double 대응하는 오픈맵 Scale 값
	 */
	public double getMapScale() {
		return mapScale;
	}

	/**
	 * 오픈맵 Level 획득
	 *
	 * @return 오픈맵 Level
	 */
	public int getMapLevel() {
		return mapLevel;
	}

	/**
	 * 오픈맵 Tile Image 열 수 획득
	 *
	 * @return 열 수
	 */
	public int getCols() {
		return numCols;
	}

	/**
	 * 오픈맵 Tile Image 행 수 획득
	 *
	 * @return 행 수
	 */
	public int getRows() {
		return numRows;
	}

	/**
	 * 오픈맵 Tile Image 시작 열 번호 획득
	 *
	 * @return 시작 열 번호
	 */
	public int getStartCol() {
		return startColIndex;
	}

	/**
	 * 오픈맵 Tile Image 시작 행 번호 획득
	 *
	 * @return 시작 행 번호
	 */
	public int getStartRow() {
		return startRowIndex;
	}

	/**
	 * Returns open-map coordinates. In mode 11 these are geographic, with latitude in x and
	 * longitude in y.
	 */
	protected XnYe transTo(double xn, double ye) {
		// 모드 11: 오픈맵 좌표계가 경위도
		if (appBase.mode == 11) {
			LatiLong gp;
			gp = TTM2SGP(xn, ye);
			return new XnYe(gp.latitude, gp.longitude);
		} else {
			return TTM2STM(xn, ye);
		}
	}
	
	protected abstract LatiLong TTM2SGP(double xn, double ye);
	protected abstract XnYe TTM2STM(double xn, double ye);
	
	/**
	 * Inverse of transTo, chosen by the same mode test, so the two must stay in step.
	 */
	protected XnYe transFrom(double xn, double ye) {
		if (appBase.mode == 11) {
			return SGP2TTM(xn, ye);
		} else {
			return STM2TTM(xn, ye);
		}
	}
	
	protected abstract XnYe SGP2TTM(double xn, double ye);
	protected abstract XnYe STM2TTM(double xn, double ye);

	/**
	 * Converts open-map projected coordinates to open-map geographic, then shifts them onto the
	 * base datum.
	 */
	protected LatiLong STM2TGP(double xn, double ye) {
		LatiLong sgp = appModel.TM2GP(xn, ye);
		return SGP2TGP(sgp.latitude, sgp.longitude);
	}

	protected LatiLong SGP2TGP(double lat, double lon) {
		// Ellipsoids are compared by name, ignoring case. A match means no datum shift is applied.
		if (baseEllipsoid.name.equalsIgnoreCase(appEllipsoid.name)) {
			return new LatiLong(lat, lon);

		} else if (!baseEllipsoid.name.toUpperCase().contains("WGS") && !baseEllipsoid.name.toUpperCase().contains("GRS")) {

			// Geocentric shift at height 0. The direction depends on whether the base ellipsoid
			// name contains WGS or GRS. TGP2SGP uses the opposite CTR call in each branch, so the
			// two remain inverses.
			XnYe fromCTR = appModel.GP2CTR(lat, lon,0);
			XnYe toCTR = ctr.WCTR2CTR(fromCTR.x, fromCTR.y, fromCTR.z);
			return baseModel.CTR2GP(toCTR.x, toCTR.y, toCTR.z);
		} else {
			XnYe fromCTR = appModel.GP2CTR(lat, lon,0);
			XnYe toCTR = ctr.CTR2WCTR(fromCTR.x, fromCTR.y, fromCTR.z);
			return baseModel.CTR2GP(toCTR.x, toCTR.y, toCTR.z);
		}
	}

	protected LatiLong TGP2SGP(double lat, double lon) {
		if (baseEllipsoid.name.equalsIgnoreCase(appEllipsoid.name)) {
			return new LatiLong(lat, lon);

		} else if (!baseEllipsoid.name.toUpperCase().contains("WGS") && !baseEllipsoid.name.toUpperCase().contains("GRS")) {

			// Mirror of SGP2TGP, from base to open-map, with the CTR direction swapped in each
			// branch.
			XnYe fromCTR = baseModel.GP2CTR(lat, lon,0);
			XnYe toCTR = ctr.CTR2WCTR(fromCTR.x, fromCTR.y, fromCTR.z);
			return appModel.CTR2GP(toCTR.x, toCTR.y, toCTR.z);
		} else {
			XnYe fromCTR = baseModel.GP2CTR(lat, lon,0);
			XnYe toCTR = ctr.WCTR2CTR(fromCTR.x, fromCTR.y, fromCTR.z);
			return appModel.CTR2GP(toCTR.x, toCTR.y, toCTR.z);
		}
	}
}
