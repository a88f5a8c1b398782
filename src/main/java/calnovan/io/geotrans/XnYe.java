/*
 * Holds a northing in x, an easting in y and a height in z; GeoModel.GP2CTR also uses it for
 * geocentric X, Y, Z.
 */
package calnovan.io.geotrans;

public class XnYe {

    public double x;
    public double y;
    public double z;

    public XnYe (double x, double y) {
    	
        this.x = x;
        this.y = y;
        this.z = 0;
    }

    public XnYe (double x, double y, double z) {
    	
        this.x = x;
        this.y = y;
        this.z = z;
    }

    
    @Override
    public String toString() {
    	
        return new StringBuilder("XYZ X(N): ").append (x)
          .append(" Y(E): ").append(y)
          .append(" Z(H): ").append(z)
          .toString();
    } 
}
