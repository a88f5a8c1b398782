/*
 * Holds a named ellipsoid as equatorial radius A, inverse flattening OF and flattening F, with F
 * derived in the constructor as 1/OF.
 */
package calnovan.io.geotrans;

/**
 * <b>calnovan.io.geotrans.Ellipsoid</b>
 *
 * 타원체 parameter
 */
public class Ellipsoid {
    public String name;
    public double A; /* Equatorial Radius */
    public double F; /* Flattening */
    public double OF; /* Inverse flattening */

    public Ellipsoid(String n, double a, double f) {
        name = n;
        if (name.equalsIgnoreCase("wgs84")) name = "GRS80";
        
        // An inverse flattening that rounds to 298.257224 at six decimals is replaced first. For
        // example, 298.2572236 is replaced by 298.257222101.
        if (Double.parseDouble(String.format(java.util.Locale.ROOT, "%.6f", f)) == 298.257224) 
            f = 298.257222101;
        
        A = a;
        F = 1. / f;
        OF = f;
    }

    /**
     * Name and F are ignored, and A and OF must match exactly.
     */
    public boolean equals(Ellipsoid o) {
        if (A != o.A) return false;
        if (OF != o.OF) return false;
        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("name=").append(name);
        sb.append(",a=").append(A);
        sb.append(",f=").append(F);
        return sb.toString();
    }
}
