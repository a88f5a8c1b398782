/*
 * Pairs an ellipsoid with a projection base plus northing/easting offsets, which GeoTrans.setModel
 * adds to the base's false northing and easting.
 */
package calnovan.io.geotrans;

public class GeoParam {

	public Ellipsoid ellipsoid;
	
  public Base base;  
	
  public double xnOffset;
	
  public double yeOffset;
  

  public GeoParam (Ellipsoid e, Base base) {

      this(e, base, 0.0, 0.0);
  }

	
  public GeoParam (Ellipsoid e, Base base, double xnOffset, double yeOffset) {

      ellipsoid = e;
      this.base = base;
      this.xnOffset = xnOffset;
      this.yeOffset = yeOffset;
  }

	
  /**
   * Only the ellipsoid and base are printed; the offsets are left out.
   */
  @Override
  public String toString() {

      StringBuilder sb = new StringBuilder(100);
      sb.append("ellipsoid[");
      sb.append(ellipsoid==null ? "_undefined" : ellipsoid).append("]");
      sb.append(",base[");
      sb.append(base==null ? "_undefined" : base).append("]");
      return sb.toString();
  }	
}
