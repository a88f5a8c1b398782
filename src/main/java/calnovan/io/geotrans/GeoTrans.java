/*
 * Chains a conversion from the source projection to the target one. Source TM goes to source
 * latitude/longitude, then through geocentric coordinates when the ellipsoid names differ, then to
 * target TM. setModel must run before any conversion because it fills both params and both models.
 * The CTR object supplies the geocentric shift and can be replaced with setCTR.
 */
package calnovan.io.geotrans;

public class GeoTrans {
	
  private GeoModel srcModel;
  
  private GeoModel tgtModel;
  
  private CTR ctr = new CTR();
  
  private GeoParam srcParam;
  
  private GeoParam tgtParam;
  

  public GeoTrans() {
  }

  
  public void setCTR (CTR _ctr) {
	  
      ctr = _ctr;
  }
  
  
  public void setModel (GeoParam src, GeoParam tgt) {

      srcParam = src;
      tgtParam = tgt;
  	
      double src_lon = src.base.lon;
      srcModel = new GeoModel (src.ellipsoid.A, src.ellipsoid.F, src.base.xn + src.xnOffset,
                              src.base.ye + src.yeOffset, src.base.lat, src_lon, src.base.sf);

      double tgt_lon = tgt.base.lon;;
      tgtModel = new GeoModel (tgt.ellipsoid.A, tgt.ellipsoid.F, tgt.base.xn + tgt.xnOffset,
                               tgt.base.ye + tgt.yeOffset, tgt.base.lat, tgt_lon, tgt.base.sf);      
  }
  
  
  public GeoModel getSrcModel() {
  	  
      return srcModel;
  }
  
  
  public GeoModel getTgtModel() {
  	  
      return tgtModel;
  }

  
  public LatiLong STM2TGP (double xn, double ye) {
  	
      LatiLong sgp = srcModel.TM2GP(xn, ye);

      return SGP2TGP(sgp.latitude, sgp.longitude);
  }
  
  
  public XnYe STM2TTM(double xn, double ye) {
	  
      LatiLong tgp = STM2TGP(xn, ye);

      return tgtModel.GP2TM(tgp.latitude, tgp.longitude);
  }
  
  
  // From SRC GP to TGT TM 
  public XnYe SGP2TTM (double lat, double lon) {

      LatiLong tgp  = SGP2TGP(lat, lon);

      return tgtModel.GP2TM(tgp.latitude, tgp.longitude);
  }

  
  public LatiLong SGP2TGP (double lat, double lon) {
  	
      // Ellipsoids with the same name, ignoring case, need no shift, so the point is returned as
      // given.
      if (srcParam.ellipsoid.name.equalsIgnoreCase(tgtParam.ellipsoid.name)) {	
          return new LatiLong (lat, lon);
      }
      
      // The shift direction depends only on the source name: WGS or GRS sources use WCTR2CTR, and
      // all others use CTR2WCTR. Input height is taken as 0.
      if (srcParam.ellipsoid.name.toUpperCase().contains("WGS") || srcParam.ellipsoid.name.toUpperCase().contains("GRS")) {

          XnYe fromCTR = srcModel.GP2CTR(lat, lon, 0);
          XnYe toCTR = ctr.WCTR2CTR(fromCTR.x, fromCTR.y, fromCTR.z);

          return tgtModel.CTR2GP(toCTR.x, toCTR.y, toCTR.z);

      } else {

          XnYe fromCTR = srcModel.GP2CTR(lat, lon, 0);
          XnYe toCTR = ctr.CTR2WCTR(fromCTR.x, fromCTR.y, fromCTR.z);
        
          return tgtModel.CTR2GP(toCTR.x, toCTR.y, toCTR.z);
      }  	
  }
}
