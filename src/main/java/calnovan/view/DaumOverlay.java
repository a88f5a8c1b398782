package calnovan.view;

/**
 * Daum 지적도(지도타일 오버레이)를 표시하기 위한 데이터처리기 (Daum Base지도와 기본 좌표계가 동일함).
 */

public class DaumOverlay extends DaumMap
{
  private static final String  LEVEL_DIR =  "L";                // 레벨 디렉토리명
  private static final String  VERSION   =  "1.03";             // 지적도 타일링 버전 

  private static final String  IMG_TYPE  =  "png";              //

  /**
   * These hide DaumMap's server list, so the past-map switch in setBaseMapVersion does not change
   * the host here.
   */
  private final static String[] SERVERS = {                     //
    "h0.maps.daum-img.net/map/image/G03/h",                     // 이미지서버0 경로
    "h1.maps.daum-img.net/map/image/G03/h",
    "h2.maps.daum-img.net/map/image/G03/h",
    "h3.maps.daum-img.net/map/image/G03/h"
  };


  ///////////////////////////////////////////////////////////////////////////
  public DaumOverlay ()
  {
    // setBaseMapVersion() can still replace this, and the value is always written into the path.
    this.version = VERSION;                                     // default 지적도 조각 버전
  }

  /**
   * 이미지 포맷: png(투명처리된 타일링처리)
   */
  public String getFormat()
  {
    return IMG_TYPE;
  }

  /**
   * 타일 이미지 경로를 구성한다.
   * 패턴: "http://서버/버전/L레벨/y인덱스/x인덱스.png"
   */
  public String getImageURL(int col, int row)
  {
    // 이미지 순환 형태
    int svrIdx = Math.abs(col % SERVERS.length);
        svrIdx = svrIdx < 0? 0 : svrIdx;

    StringBuilder sb = new StringBuilder(55);
    sb.append("http://").append(SERVERS[svrIdx]);
       // Here the version is always a path segment, never a query parameter. For example,
       // "/1.03/L3/row/col.png".
       sb.append("/").append(version);
       sb.append("/").append(LEVEL_DIR).append(mapLevel);
       sb.append("/").append(row).append("/").append(col); 
       sb.append(".").append(IMG_TYPE);

    return sb.toString();
  }
}
