package calnovan.geom;

/**
 * Axis-aligned box. The null state is marked by maxx < minx alone, so code that sets the fields
 * directly must keep minx <= maxx to stay non-null.
 */
public class Envelope implements Cloneable
{
   public double minx;
   public double miny;
   public double maxx;
   public double maxy;

   // construct with undefined minx, miny, maxx, maxy
   // and nullable
   public Envelope ()
   {
	   setToNull();  // set to null envelope
   }
	
   public Envelope (double minx,double miny,double maxx,double maxy)
   {
	   reset(minx,miny,maxx,maxy);	   
   }
   
   // reset minx, miny, maxx, maxy
   public void reset(double x1,double y1,double x2,double y2)
   {
	   // Each pair is sorted, so reset(5,0,1,2) gives minx 1 and maxx 5. A reset never leaves the
	   // envelope null.
	   if (x1<x2)
	   {
		   minx = x1;
		   maxx = x2;		   
	   }
	   else 
	   {
		   minx = x2;
		   maxx = x1;
	   }
	   
	   if (y1<y2)
	   {
		   miny = y1;
		   maxy = y2;		   
	   }
	   else 
	   {
		   miny = y2;
		   maxy = y1;
	   }
   }
   
   
   /**
    * Sets this <code>Envelope</code> to be the <b>null</b> envelope.
    */
   public void setToNull() 
   {
     	   // isNull reads only the x pair. The y values are set to match, so a null box has the
     	   // same -1 span on both axes.
     	   minx = 0;
	   maxx = -1;
           miny = 0;
	   maxy = -1;
   }
   
   /**
    * Returns <code>true</code> if this <code>Envelope</code> is a "null"
    * envelope.
    *
    * @return <code>true</code> if this <code>Envelope</code> is uninitialized
    *      or is the envelope of the empty geometry.
    */
   public boolean isNull() 
   {
       return (maxx < minx);    
   }
   
   /**
    * Enlarges this <code>Envelope</code> so that it contains
    * the given point.
    * 
    * @param x
    * @param y
    */
   public void expandToInclude(double x,double y) 
   {
     // A null envelope becomes a zero-size box at the point. maxx equal to minx still counts as
     // non-null.
     if (isNull()) 
	 {
	   minx = x;
	   maxx = x;
	   miny = y;
	   maxy = y;
	}
     else
	 {		
	   if (x < minx) minx = x;
	   if (x > maxx) maxx = x;
	   if (y < miny) miny = y;
	   if (y > maxy) maxy = y;
	}	  
   }

   public void expandToInclude(Envelope other) 
   {
     // Skipped so that the 0 and -1 markers of a null envelope are never merged in as bounds.
     if (other.isNull()) return;
     
     expandToInclude(other.minx, other.miny, other.maxx, other.maxy);
   }

   /**
    * Enlarges this <code>Envelope</code> so that it contains
    * the given bounds. 
    */
   public void expandToInclude(double minx, double miny, double maxx,
		   double maxy) 
   {
     // Bounds are copied unsorted. Passing maxx < minx into a null envelope leaves it null.
     if (isNull()) 
	 {
	   this.minx = minx;
	   this.maxx = maxx;
	   this.miny = miny;
	   this.maxy = maxy;
	 } 
     else 
	   {
	       if (minx < this.minx) this.minx = minx;
	       if (maxx > this.maxx) this.maxx = maxx;
	       if (miny < this.miny) this.miny = miny;
	       if (maxy > this.maxy) this.maxy = maxy;
	   }	  
   }
   
   public boolean contains(double mnx,double mny,double mxx,double mxy) 
   {
     // A null envelope contains nothing, not even a point on its marker values.
     if (isNull()) return false;
     return mnx >= minx && mxx <= maxx && mny >= miny && mxy <= maxy;
   }
   
   public boolean contains(double x,double y) 
   {
     if (isNull()) return false;
     return x >= minx && x <= maxx && y >= miny && y <= maxy;
   }
   
   public boolean contains(Envelope other) 
   {
     if (isNull()) return false;
     return other.minx >= minx && other.maxx <= maxx &&
            other.miny >= miny && other.maxy <= maxy;	 
   }   
   
   /**
    * Check if the region defined by <code>other</code>
    * overlaps (intersects) the region of this <code>Envelope</code>.
    *
    * @param  other  the <code>Envelope</code> which this <code>Envelope</code> is
    *          being checked for overlapping
    * @return <code>true</code> if the <code>Envelope</code>s overlap
    */
   public boolean intersect(Envelope other) 
   {
     if (other == null || this.isNull() || other.isNull()) 
         return false;
         
     // The comparisons are strict, so boxes that share only an edge or a corner count as
     // intersecting.
     return !(other.minx > maxx || other.maxx < minx ||
              other.miny > maxy || other.maxy < miny);
   }
   
   /**
    * Compute the area
    *
    * @return the area of this Envelope
    *
    */
   public double area()
   {
	   if (isNull()) return 0.0;

	   return Math.abs(maxx-minx)*Math.abs(maxy-miny);
   }
   
   /**
    * Computes the coordinate of the centre of this envelope
    *  
    * @return the centre coordinate of this envelope
    */
   public Coordinate center() {
       return new Coordinate(minx + (maxx-minx)/2.0, miny + (maxy-miny)/2.0);
   }      
   
   public double width() {
       // A null envelope reports zero width instead of the -1 span of its markers.
       if (isNull()) return 0.0;

       return maxx - minx;
   }

   public double height() {
       if (isNull()) return 0.0;

       return maxy - miny;
   }
   
   public String toString() {
       return new String(minx + "," + miny + "," + maxx + "," + maxy);
   }  
   
   public Envelope clone() 
   {
       // Copies the four fields, so the clone can change without affecting this envelope.
       Envelope env=new Envelope();
       env.minx=this.minx;
       env.miny=this.miny;
       env.maxx=this.maxx;
       env.maxy=this.maxy;      
       
       return env;
   }
    
    /**
     * 取两个几何图形的相交区域
     */
    public static Envelope intersection(Envelope e1, Envelope e2) {
    	
        // check for null arguments
        if (e1 == null || e2 == null || e1.isNull() || e2.isNull()) return null;

        double x1 = Math.max(e1.minx, e2.minx);
        double y1 = Math.max(e1.miny, e2.miny);
        double x2 = Math.min(e1.maxx, e2.maxx);
        double y2 = Math.min(e1.maxy, e2.maxy);
        if (x1 > x2 || y1 > y2) return new Envelope();

        return new Envelope(x1, y1, x2, y2);
    }
    
}
