/*
 * Holds latitude and longitude in degrees plus an ellipsoidal height; the two-argument constructor
 * sets the height to 0.
 */
package calnovan.io.geotrans;

public class LatiLong {

    public double latitude;
    public double longitude;
    public double height;


    public LatiLong (double lat, double lon) {
    	
        this.latitude  = lat;
        this.longitude = lon;
        this.height = 0;
    }

    public LatiLong (double lat, double lon, double h) {
    	
        this.latitude  = lat;
        this.longitude = lon;
        this.height    = h;
    }

    
    @Override
    public String toString() {
    	
        return new StringBuilder(" Lat(N): ").append (latitude)
          .append(" Lon(E): ").append(longitude)
          .append(" H: ").append(height)
          .toString();
    }    
}
