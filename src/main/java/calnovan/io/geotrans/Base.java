/*
 * Bundles a name, an integer mode and five doubles (xn, ye, lat, lon, sf) as public mutable
 * fields, with value comparison and a printable form.
 */
package calnovan.io.geotrans;

public class Base {
    public String name;
    public int mode;
    public double xn;
    public double ye;
    public double lat;
    public double lon;
    public double sf;

    public Base(String name, int mode, double xn, double ye, double lat, double lon, double sf) {
        this.name = name;
        this.mode = mode;
        this.xn = xn;
        this.ye = ye;
        this.lat = lat;
        this.lon = lon;
        this.sf = sf;
    }

    /**
     * Compares mode and the five doubles with exact ==, ignoring name, so equal values under
     * different names match. The Base parameter makes this an overload of Object.equals, picked
     * only when the argument's static type is Base.
     */
    public boolean equals(Base o) {
        if (mode != o.mode)
            return false;
        if (xn != o.xn)
            return false;
        if (ye != o.ye)
            return false;
        if (lat != o.lat)
            return false;
        if (lon != o.lon)
            return false;
        if (sf != o.sf)
            return false;
        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("name=").append(name);
        sb.append(",xn=").append(xn);
        sb.append(",ye=").append(ye);
        sb.append(",lat=").append(lat);
        sb.append(",lon=").append(lon);
        sb.append(",sf=").append(sf);
        return sb.toString();
    }
}
