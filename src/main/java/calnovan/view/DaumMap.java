package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;
import calnovan.utils.StrUtil;

import java.awt.geom.Point2D;

/**
 * Daum 기본지도를 표시하기 위한 데이터처리기.
 */

public class DaumMap extends OpenMap
{
  private static final double XN_ERR  = 0.0;
  private static final double YE_ERR  = 0.0;

  private static final String  LEVEL_DIR =  "L";                // 레벨 디렉토리명
  private static final String  VERSION   =  "131210";           // 기본 타일 버전

  private static final String  IMG_TYPE  =  "jpg";              //

  private static final String[] LAST_MAP  = {                   // 최신지도(default)
    "s0.maps.daum-img.net",                                     // 서버(A)
    "s1.maps.daum-img.net",                                     // 서버(B)
    "s2.maps.daum-img.net",                                     // 서버(C)
    "s3.maps.daum-img.net"                                      // 서버(D)
  };

  private static final String[] PAST_MAP  = {                   // 과거지도(4자리 숫자 버전)
    "ps0.maps.daum-img.net/map/image/G03/ps/",                  // 서버(A)
    "ps1.maps.daum-img.net/map/image/G03/ps/",                  // 서버(B)
    "ps2.maps.daum-img.net/map/image/G03/ps/",                  // 서버(C)
    "ps3.maps.daum-img.net/map/image/G03/ps/"                   // 서버(D)
  };

  // 다음 맵의 이미지 크기
  public final static int STATIC_WIDTH  =  256;                 //
  public final static int STATIC_HEIGHT =  256;                 //

  /**
   * reset() adds this offset and getTileBound() subtracts it, so the two must stay symmetric or
   * tiles land in the wrong place.
   */
  public final static Point2D.Double INDEX_BASE_POINT =         // 다음맵 타일링 인덱스 결정기본값(고정값)
    new Point2D.Double(75000, 150000);                          //

  // 레벨별 기본 축척 값
  protected final static double[] MAP_SCALE = {                 //
    0.3125,0.625,1.25,2.5,5,10,20,40,80,160,320,640,1280,2560,5120
  };

  // 실제이미지의 크기
  private double realImgWidth;
  private double realImgHeight;

  private String SERVERS[] = LAST_MAP;                          // default
  private boolean isPastMap = false;                            // 과거 지도 사용여부

  ///////////////////////////////////////////////////////////////////////////
  public DaumMap ()
  {
    this.version = VERSION;                                     // default
  }

  /**
   * 이미지 포맷
   */
  public String getFormat()
  {
    return IMG_TYPE;
  }

  public void setBaseMapVersion(String v)
  {
    // A version that StrUtil reports as empty is ignored and the current one is kept.
    if (!StrUtil.isEmpty(v)) {
      version = v;

      // Only a four-character version that parses as a number selects the past-map servers and
      // path-style versioning.
      if (this.version.length() == 4) {                         // 4자리 숫자 버전은 과거지도 서버
        try {
          Integer.parseInt(version);
          SERVERS = PAST_MAP;
          isPastMap = true;
        } catch (Exception e) {
          isPastMap = false;
        }
      }
    }
  }

  /**
   * 좌표 변환을 위한 환경 파라미터 지정
   */
  public void initParam(GeoParam base, GeoParam app)
  {
    // The base system is always fixed here as GRS80 with a TM origin at 38N 127E. The app side
    // supplies its own ellipsoid, projection and offsets.
    baseEllipsoid = new Ellipsoid("GRS80", 6378137, 298.257222101);
    baseBase = new Base("5181", 10, 500000, 200000, 38.0, 127.0,1.0);

    appEllipsoid = app.ellipsoid;
    appBase = app.base;

    // Offsets must be in place before ensureModel() and before any transform, because reset() and
    // getTileBound() apply them.
    setXYOffset(app.xnOffset, app.yeOffset);

    ensureModel();
  }

  /**
   * 기준좌표계, 모델 설정
   */ 
  protected void ensureModel()
  {
    // The parent model is built first, and the seven transformation parameters are applied after
    // it.
    super.ensureModel();

    // 좌표 변환 파라메터
    ctr.setParam(115.8,-474.99,-674.11,1.16,-2.31,-1.63,-6.43);
  }

  /**
   * 지정된 맵 화면 범위에 맞는 축척, 레벨과
   * 타일 인덱스(시작 행/열, 행/열 갯수)를 구한다.
   */
  public void reset(int scrWidth, int scrHeight, Envelope world)
  {
    // Arguments go northing first, then easting, so in the result x is northing and y is easting.
    XnYe minxy = transFrom(world.miny - xnOffset, world.minx - yeOffset);
    XnYe maxxy = transFrom(world.maxy - xnOffset, world.maxx - yeOffset);

    double realWidth  = maxxy.y - minxy.y;                       // 실제 너비
    double realHeight = maxxy.x - minxy.x;                       // 실제 높이

    // 축척 결정
    double newScale = newScale(realWidth, realHeight, scrWidth, scrHeight);

    // The raw scale is snapped to a table value first, so getLevel() can find it by exact match.
    mapScale  = getScale(newScale);
    mapLevel  = getLevel(mapScale);

    realImgWidth  = STATIC_WIDTH  * mapScale;                    // 한 이미지의 실제 크기
    realImgHeight = STATIC_HEIGHT * mapScale;

    // One extra tile covers partial tiles at both edges. For example, width 1000 at scale 2.5
    // gives 640-unit tiles, and (1000+640)/640 = 2.56 rounds up to 3 columns.
    numCols = (int) Math.ceil((realWidth + realImgWidth) / (realImgWidth));
    numRows = (int) Math.ceil((realHeight + realImgHeight) / (realImgHeight));

    double cx = minxy.y + realWidth / 2;                        // 중심X 좌표
    double cy = minxy.x + realHeight / 2;                       // 중심Y 좌표

    double minx = (cx - realWidth / 2) + INDEX_BASE_POINT.x;    // 기준점(고정값) 크기만큼 더해서 인덱스값을 구한다
    double maxy = (cy + realHeight / 2) + INDEX_BASE_POINT.y;

    startColIndex = (int) Math.floor(minx / realImgWidth);      // 인덱스 산출
    // Rows are counted from the top edge (maxy) and columns from the left edge.
    startRowIndex = (int) Math.floor(maxy / realImgHeight);
  }

  /**
   * 새로운 스케일 결정
   */
  private double newScale(double realWidth, double realHeight, int scrWidth, int scrHeight)
  {
    double newScale = 0.0;
    
    if (realWidth > realHeight) {                               // 가로가 더 길면
      newScale = realWidth / scrWidth;                          //  가로 기준 축척
    } else {                                                    // 세로가 더 길면
      newScale = realHeight / scrHeight;                        //  세로 기준 축척
    }

    return newScale;
  }

  /**
   * 각 타일 이미지의 경계 좌표(좌상단, 우상단, 우하단, 좌하단)를
   * 기준좌표계로 변환해서 되돌려준다.
   */
  public Point2D.Double[] getTileBound(int col, int row)
  {
    // 1. 타일 인덱스 -> 다음맵 좌표
    double x = (realImgWidth  * col) - INDEX_BASE_POINT.x;
    double y = (realImgHeight * row) - INDEX_BASE_POINT.y;

    double sx = x;
    double sy = y;
    double ex = sx + realImgWidth;
    double ey = sy + realImgHeight;

    // 2. 다음맵 좌표 -> 기준좌표
    XnYe bl = transTo(sy, sx);                                  // 하단-좌측좌표
    XnYe br = transTo(sy, ex);                                  // 하단-우측좌표
    XnYe tl = transTo(ey, sx);                                  // 상단-좌측좌표
    XnYe tr = transTo(ey, ex);                                  // 상단-우측좌표

    // 3. 오프셋을 더해 반환할 경계 구성
    Point2D.Double pts[] = new Point2D.Double[] {               // Daum Map Envelope
      new Point2D.Double(tl.y + yeOffset + XN_ERR, tl.x + xnOffset + YE_ERR),
      new Point2D.Double(tr.y + yeOffset + XN_ERR, tr.x + xnOffset + YE_ERR),
      new Point2D.Double(br.y + yeOffset + XN_ERR, br.x + xnOffset + YE_ERR),
      new Point2D.Double(bl.y + yeOffset + XN_ERR, bl.x + xnOffset + YE_ERR)
    };

    return pts;
  }

  /**
   * 타일 이미지 경로를 구성한다.
   * 패턴: "http://서버[버전]/L레벨/y인덱스/x인덱스.jpg[?v=버전]"
   */
  public String getImageURL(int col, int row)
  {
    // Spreads tiles over the servers by column, and abs keeps negative columns in range. For
    // example, col -5 gives -5 % 4 = -1, so server 1.
    int svrIdx = Math.abs(col % SERVERS.length);
        svrIdx = svrIdx < 0 ? 0 : svrIdx;

    StringBuilder sb = new StringBuilder(100);
    sb.append("http://").append(SERVERS[svrIdx]);

       if (isPastMap) {
         // Past-map server paths end in "/ps/", so the version is appended directly as a path
         // segment.
         sb.append(version);                                   // 과거지도 서버는 경로에 버전
       }

       sb.append("/").append(LEVEL_DIR).append(mapLevel);
       sb.append("/").append(row).append("/").append(col); 
       sb.append(".").append(IMG_TYPE);

       if (!isPastMap) {
         sb.append("?v=").append(version);                     // 최신지도 서버는 파라메터로 버전
       }

    return sb.toString();
  }

  /**
   * 축척값에 해당하는 다음 지도의 레벨 값을 반환한다.
   */
  protected int getLevel(double _scale)
  {
    for (int i=0; i<MAP_SCALE.length; i++) {                    // level test
      // Exact comparison works because getScale() only returns entries from MAP_SCALE. Any other
      // value falls back to level 0.
      if (_scale==MAP_SCALE[i]) {
        return i < 0 ? 0 : i;
      }
    }

    return 0;
  }

  /**
   * 변경된 축척을 다음 지도의 레벨 값별로 해당되는 축척값으로 변경해준다.
   */
  protected double getScale(double _scale)
  {
    // Out-of-range scales are clamped to the ends first, which also keeps lv at least 1 for the
    // MAP_SCALE[lv-1] lookup below.
    if(_scale <= MAP_SCALE[0]) {
      return MAP_SCALE[0];
    }

    if(_scale >= MAP_SCALE[MAP_SCALE.length - 1]) {
      return MAP_SCALE[MAP_SCALE.length - 1];
    }

    int lv = 0;
    for (int i=0; i<MAP_SCALE.length; i++) {                    // scale test
      lv = i;

      if (_scale==MAP_SCALE[i]) {                               // same ?
        return _scale;
      } else if (_scale < MAP_SCALE[i]) {                       // range test
        break;
      }
    }

    double slv = 0, cs = MAP_SCALE[lv-1], as = MAP_SCALE[lv];
    // Switches to the coarser level only once the scale passes one third of the gap. For example,
    // 3.0 lies between 2.5 and 5, the threshold is 2.5+2.5/3 ≈ 3.33, so the result is 2.5; a scale
    // of 4.0 gives 5.
    slv = cs + (as - cs)/3;                                     // 축척 크기가 애매할때...

    if (_scale < slv) --lv;                                     // 판단 결과

    return MAP_SCALE[lv] < MAP_SCALE[0] ? MAP_SCALE[0] : MAP_SCALE[lv];
  }

  /////////////////////////////////////////////////////////////////////////////
  // DAUM MAP에 사용하기 위한 개별 좌표 변환 유틸 기능

  /**
   * 1. Tokyo.Bessel -> WGS84
   * 도쿄좌표계 파라메타로 좌표를 GRS80으로 변환
   */
  protected XnYe STM2TTM(double xn, double ye)
  {
    LatiLong gp = STM2TGP(xn, ye);                              // Tokyo.Bessel -> GRS80
    return cvtWGS84ToDaum(gp.latitude, gp.longitude);
  }

  /**
   * 2. Tokyo.Bessel -> WGS84
   * 도쿄좌표계 파라메타로 좌표를 GRS80으로 변환
   */
  protected XnYe SGP2TTM(double lat, double lon)
  {
    LatiLong gp = SGP2TGP(lat, lon);                            // Tokyo.Bessel -> GRS80
        
    XnYe tm = cvtWGS84ToDaum(gp.latitude, gp.longitude);
    return tm;
  }

  /**
   * GRS80(WGS84) 경위도 --> TM --> Daum좌표(2.5배)
   */
  private XnYe cvtWGS84ToDaum(double lat, double lon)
  {
    XnYe xy = baseModel.GP2TM(lat, lon);                        //

    // Daum coordinates are TM metres times 2.5, for example 200000 becomes 500000. cvtDaumToWGS84
    // divides by the same factor, so the two must match.
    xy.x *= 2.5;                                               // WGS84(GRS80) To DaumMAP

    xy.y *= 2.5;

    return xy;
  }

  ///////////////////////////////////////////////////////////////////////////

  /**
   * 1. 다음(GRS80:WGS84) -> 도쿄좌표(Tokyo.Bessel)
   */
  protected XnYe TTM2STM(double xn, double ye)
  {
    LatiLong gp = TTM2SGP(xn, ye);

    // 역변환: 경위도 --> TM (app 좌표계)
    return appModel.GP2TM(gp.latitude, gp.longitude);          //
  }

  /**
   * 2. 다음(GRS80:WGS84) -> 도쿄좌표(Tokyo.Bessel)
   * 지도 역 변환(WGS84 --> Tokyo.Bessel)
   */
  protected LatiLong TTM2SGP(double xn, double ye)
  {
    LatiLong gtll = cvtDaumToWGS84(xn, ye);                     // WGS84(GRS80)
      
    // 역변환: 목적좌표계에서 새로운 좌표계로 변환(Geo-GRS80:WGS84 --> Geo-Tokyo:Bessel)
    return TGP2SGP(gtll.latitude, gtll.longitude);              // 역 변환 필요 
  }

  /**
   * 역 변환 - 다음 좌표 -> GRS80(WGS84) 경위도
   */
  private LatiLong cvtDaumToWGS84(double xn, double ye)
  {
    // This undoes the 2.5 scaling in cvtWGS84ToDaum before converting back to latitude and
    // longitude.
    xn /= 2.5;                                                 // DaumMAP To WGS84(GRS80)

    ye /= 2.5;

    return baseModel.TM2GP(xn, ye);                             // TM -> 경위도 좌표계 변환
  }
}
