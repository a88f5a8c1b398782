package calnovan.view;

/**
 * Daum 도로 타일(png)을 표시하기 위한 데이터처리기.
 */

public class DaumRoadView extends DaumMap
{
  private static final String  LEVEL_DIR =  "L";                // 레벨 디렉토리명
  private static final String  VERSION   =  "108025";           // 기본 타일 버전 

  private static final String  IMG_TYPE  =  "png";              //

  /**
   * These hide DaumMap's server list, so setBaseMapVersion() changes only the version, never the
   * host.
   */
  private final static String[] SERVERS = {                     //
    "t0.maps.daum-img.net",                                     // 이미지서버0 경로
    "t1.maps.daum-img.net",
    "t2.maps.daum-img.net",
    "t3.maps.daum-img.net"
  };


  ///////////////////////////////////////////////////////////////////////////
  public DaumRoadView ()
  {
    this.version = VERSION;                                     // default 도로지도 버전
  }

  /**
   * 이미지 포맷
   */
  public String getFormat()
  {
    return IMG_TYPE;
  }

  /**
   * 타일 이미지 경로를 구성한다.
   * 패턴: "http://서버/L레벨/y인덱스/x인덱스.png?v=버전"
   */
  public String getImageURL(int col, int row)
  {
    // 이미지 순환 형태
    int svrIdx = Math.abs(col % SERVERS.length);
        svrIdx = svrIdx < 0 ? 0 : svrIdx;

    StringBuilder sb = new StringBuilder(55);
    sb.append("http://").append(SERVERS[svrIdx]);

       sb.append("/").append(LEVEL_DIR).append(mapLevel);
       sb.append("/").append(row).append("/").append(col); 
       sb.append(".").append(IMG_TYPE);

         // The version is always sent as a query parameter, whatever value setBaseMapVersion() has
         // stored.
         sb.append("?v=").append(version);                      // 도로지도 무조건 버전

    return sb.toString();
  }

}
