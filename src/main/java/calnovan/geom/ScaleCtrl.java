package calnovan.geom;

import calnovan.utils.StrUtil;

import java.awt.Rectangle;

//////////////////////////////////////////////////////////////////////////////
//  Map Scale Control
public class ScaleCtrl
{
	/**
	 * screenScaleFactor is world units per pixel. mapScaleFactor is the scale denominator, and the
	 * conversions treat one world unit as 100 cm.
	 */
	protected int    screenWidth;
	protected int    screenHeight;
	protected double screenScaleFactor;
	protected double fracScrScaleFactor;
	protected int    mapScaleFactor;
	protected int    minMapScaleFactor;
	protected int    maxMapScaleFactor;
	protected Envelope fullExtent;
	protected Envelope initExtent;
	protected Envelope worldExtent;
	protected double mapCenterX;
	protected double mapCenterY;
	protected double pixelsPerCentiMeter;
	protected boolean duplicatedPixels;
	
	public ScaleCtrl clone()
	{
		ScaleCtrl ctrl=new ScaleCtrl();
		ctrl.screenWidth=this.screenWidth;
		ctrl.screenHeight=this.screenHeight;
		ctrl.screenScaleFactor=this.screenScaleFactor;
		ctrl.fracScrScaleFactor=this.fracScrScaleFactor;
		ctrl.mapScaleFactor=this.mapScaleFactor;
		ctrl.minMapScaleFactor=this.minMapScaleFactor;
		ctrl.maxMapScaleFactor=this.maxMapScaleFactor;
		ctrl.fullExtent=this.fullExtent==null?null:this.fullExtent.clone();
		ctrl.initExtent=this.initExtent==null?null:this.initExtent.clone();
		ctrl.worldExtent=this.worldExtent==null?null:this.worldExtent.clone();
		ctrl.mapCenterX=this.mapCenterX;
		ctrl.mapCenterY=this.mapCenterY;
		ctrl.pixelsPerCentiMeter=this.pixelsPerCentiMeter;
		ctrl.duplicatedPixels=this.duplicatedPixels;
		
		return ctrl;
	}
	
	public ScaleCtrl()
	{
		screenWidth=0;
		screenHeight=0;
		screenScaleFactor=0.0;
		fracScrScaleFactor=0.0;
		mapScaleFactor=0;
		minMapScaleFactor=0;
		maxMapScaleFactor=0;
		fullExtent=null;
		initExtent=null;
		worldExtent=null;
		mapCenterX=0.0;
		mapCenterY=0.0;
		pixelsPerCentiMeter=-1;
		duplicatedPixels=false;
		
		// 72 DPI ==> 28.35 pixels/cm
		pixelsPerCentiMeter=STD_DPI*STD_Inch2CM;
	}
	
	// Dot Each Inch , DPI, Dot Per Inch: 72 DPI (same as points) is said to be the inherent resolution of the screen.
	// Pixel/cm = DPI * 0.3937 
	public ScaleCtrl(double dpi)
	{
		// Only the pixel density is set. The other fields keep Java defaults of zero, null and
		// false.
		pixelsPerCentiMeter=dpi*STD_Inch2CM;
	}
	
	public ScaleCtrl(int scrWidth,int scrHeight,Envelope initExtent,Envelope fullExtent,int minScale,int maxScale)
	{
		this();
		
		this.fullExtent=fullExtent;
		this.initExtent = initExtent;
		// The limits must be set before setScreenSize, whose checkExtent clamps against them.
		setMapScaleFactor(minScale, maxScale);
		
		// While a constructor runs, screenWidth and screenScaleFactor are still 0. resizeExtent
		// therefore adds nothing, and the world extent starts as a copy of initExtent, which must
		// not be null.
		worldExtent = new Envelope();
		worldExtent.reset(initExtent.minx, initExtent.miny, initExtent.maxx, initExtent.maxy);		
		setScreenSize(scrWidth, scrHeight);		
	}

	public ScaleCtrl(int scrWidth,int scrHeight,Envelope initExtent,Envelope fullExtent,int minScale,int maxScale,double dpi)
	{
		this(dpi);
		
		this.fullExtent=fullExtent;
		this.initExtent = initExtent;
		setMapScaleFactor(minScale, maxScale);
		
		worldExtent = new Envelope();
		worldExtent.reset(initExtent.minx, initExtent.miny, initExtent.maxx, initExtent.maxy);		
		setScreenSize(scrWidth, scrHeight);		
	}
	
	public boolean isDuplicatedPixels()
	{
		return duplicatedPixels;
	}
	
	public void setDuplicatedPixels(boolean b)
	{
		duplicatedPixels=b;
	}
	
	// set the map extent (centre point and scope)
	public void extent(Envelope newExtent)
	{
		// Adjust minx,miny,maxx,maxy Extent with the windows ratio
		adjustExtent(newExtent,screenWidth,screenHeight);
		
		// Calculate the map scale factor with reference to the WORLD coordinate
		double newScrScale = getScreenScale(newExtent,screenWidth,screenHeight);
				
		// Check the map extent with scale-scope
		checkExtent(newExtent, newScrScale);
	}
	
	// set the new map center (in world coordinate)
	// keep the map scale (mapScaleFactor)
	public void centerTo(double ncx,double ncy)
	{
		// Only the centre moves. Width, height and the scale factors stay as they were.
		this.mapCenterX = ncx;
		this.mapCenterY = ncy;
		
		double w = worldExtent.width()*0.5;
		double h = worldExtent.height()*0.5;
		
		// adjust WORLD extent
		worldExtent.reset(mapCenterX - w, mapCenterY - h, mapCenterX + w, mapCenterY + h);
	}
	
	// Adjust the extent to the window ratio, keeping its centre
	private void adjustExtent(Envelope env,int width,int height)
	{
		// The longer side is kept and the other side is recomputed from the window ratio around
		// the same centre. A 100-unit-wide extent in an 800x600 window becomes 75 units tall.
		if (env.width() >= env.height())
		{
			double ratio = height*1.0/(width*1.0);
			double dy = ratio*(env.maxx - env.minx)*0.5;
			double cy = env.miny + (env.maxy - env.miny)*0.5;
			env.miny = cy - dy;
			env.maxy = cy + dy;
		}
		else
		{
			double ratio = width*1.0/(height*1.0);
			double dx = ratio*(env.maxy - env.miny)*0.5;
			double cx = env.minx + (env.maxx - env.minx)*0.5;
			env.minx = cx - dx;
			env.maxx = cx + dx;
		}
	}
	
	// Resize the windows size, keep the map-scale-factor
	public void setScreenSize(int newWidth,int newHeight)
	{
		// Resize the map extent to keep the map-scale constant, because:
		// the size of the map-panel might have changed.
		// NOTE: here modify the WORLD coordinate extent.
		resizeExtent(worldExtent, newWidth, newHeight);
		
		// remember the newmap window size
		screenWidth = newWidth;
		screenHeight = newHeight;
		
		// check the new extent                                
		double newScrScale = getScreenScale(worldExtent, screenWidth, screenHeight);
		checkExtent(worldExtent, newScrScale);	// change the map extent!!
	}
	
	public void setScreenSizeNoWorld(int newWidth,int newHeight)
	{
		// remember the newmap window size
		screenWidth = newWidth;
		screenHeight = newHeight;
		
		// check the new extent                                
		double newScrScale = getScreenScale(worldExtent, screenWidth, screenHeight);
		checkExtent(worldExtent, newScrScale);	// change the map extent!!
	}
	
	// NOTE : 
	// newWidth > screenWidth : extent ++
	// newWidth < screenWidth : extent --
	// just change the SCOPE of the extent, *NOT* CENTER!!
	// So: Use the centre value
	private void resizeExtent(Envelope extent,int newWidth,int newHeight)
	{
		// Reads the old screen size and scale, so setScreenSize must call this before storing the
		// new size. Widening by 200 pixels at 2 units per pixel adds 200 units on each side,
		// keeping the centre and the scale.
		int alterScrWidth = (newWidth - screenWidth);
		int alterScrHeight = (newHeight - screenHeight);
		double realWidth = (toWorldX(alterScrWidth) - toWorldX(0))*0.5;
		// Screen y grows downward, hence toWorldY(0) minus toWorldY(change).
		double realHeight = (toWorldY(0) - toWorldY(alterScrHeight))*0.5;
		
		extent.minx -= realWidth;
		extent.maxx += realWidth;
		extent.miny -= realHeight;
		extent.maxy += realHeight;
	}
	
	// getScreeScale : Gets the real world units per pixel for the specified extent in  the specified window size.
	protected double getScreenScale(Envelope extent,int width,int height)
	{
		// Divides the longer span by the matching window side.
		return extent.width() > extent.height() ? extent.width() / width : extent.height() / height;
	}

	// check the extent
	// we alter the map extent ONLY with map-scale limits, 
	//     and no other criterions, such as, the smallest extent
	// Any other criterions should be processed at OUTSIDE
	//
	// INPUT: extent, is the user-defined extent area. 
	// OUTPUT: extent, if it is allowed, otherwise the changed extent.
	private void checkExtent(Envelope extent,double newScrScale)
	{
		// try to calculate the new map scale factor
		int newMapScale = toMapScaleFactor(newScrScale);
		
		// compare the new calculated map scale factor with the limits.
		if (newMapScale < minMapScaleFactor || newMapScale > maxMapScaleFactor)
		{
			// An out-of-range scale is clamped to the nearer limit, and the extent is rebuilt
			// around its centre at that scale. scaledExtent changes the caller's envelope in
			// place.
			double scrScaleFactor = newMapScale < minMapScaleFactor ? 
					toScreenScaleFactor(minMapScaleFactor) : toScreenScaleFactor(maxMapScaleFactor);
					
			// calculate the extent by the (chosen) scrScaleFactor
			extent = this.scaledExtent(extent, scrScaleFactor); 
			newScrScale = getScreenScale(extent,screenWidth,screenHeight);
		}
		
		screenScaleFactor = newScrScale;
		// The reciprocal is cached for the toScreen and toView conversions, which multiply by it.
		fracScrScaleFactor = 1.0 / screenScaleFactor;
		mapScaleFactor  = toMapScaleFactor(newScrScale);
		mapCenterX = extent.width()*0.5 + extent.minx;
		mapCenterY = extent.height()*0.5 + extent.miny;
		
		// ajust WORLD extent
		worldExtent.reset(extent.minx,extent.miny,extent.maxx,extent.maxy);		
	}
		
	// Returns the view extent based on view width, height and the requested scale factor
	public Envelope scaledExtent(Envelope extent,double scrScale)
	{
	    // Keeps the centre and sizes the box to the current window: 800x600 pixels at 2 units per
	    // pixel gives 1600 by 1200 units. The passed envelope is changed and returned.
	    double mapW = getScreenWidth()*1.0*scrScale*0.5;
	    double mapH = getScreenHeight()*1.0*scrScale*0.5;
	    double cx = extent.width()*0.5+extent.minx;
	    double cy = extent.height()*0.5+extent.miny;
	    
	    extent.reset(cx-mapW,cy-mapH,cx+mapW,cy+mapH);
	    return extent;	    
	}	
	
	// Converts the scale factor to the equivalent screen factor
	public double toScreenScaleFactor(int mapScale)
	{ 
		// At 72 DPI (28.35 pixels/cm), scale 10000 gives 10000/100/28.35 = 3.5278 world units per
		// pixel.
		return mapScale/100.0/pixelsPerCentiMeter;	
	}

	// Converts the screen factor to the equivalent scale factor
	public int toMapScaleFactor(double scrScale)
	{ 
		// Inverse of toScreenScaleFactor, rounded to the nearest integer: 3.5278 units per pixel
		// gives back 10000 at 72 DPI.
		return (int)Math.round(scrScale*100.0*pixelsPerCentiMeter);
	}
		
	// set the map scale limits
	public void setMapScaleFactor(int min,int max)
	{
		minMapScaleFactor = min;

		maxMapScaleFactor = max;
	}
		
	// get the Extent
	public Envelope getInitExtent() { return initExtent; }	
	public Envelope getFullExtent() { return fullExtent; }
	public Envelope getWorldExtent() { return worldExtent; }
	public double getMapCenterX() { return mapCenterX; }
	public double getMapCenterY() { return mapCenterY; }
	public int getMinMapScaleFactor() { return minMapScaleFactor; }
	public int getMaxMapScaleFactor() { return maxMapScaleFactor; }	
	public double getScreenScaleFactor() { return screenScaleFactor;}
	public int getMapScaleFactor() { return mapScaleFactor;}
	
	public String getMapScaleString()
	{
		// mixed display in km, m, cm
		String distance="";
		double scale=mapScaleFactor;
		// The length of the whole-number text picks the unit, with the scale read as centimetres.
		// Up to 2 characters stay in cm, up to 5 become m (2500 is 25 m), and longer ones become
		// km (250000 is 2.5 km).
		String tmp=StrUtil.format(scale,"#####");
		int size=tmp.length();
		
		if (size < 3)
			distance=(StrUtil.format(scale,"0.0")+"cm");
		else if(size < 6) 
			distance=(StrUtil.format(scale/100.0,"0.0")+"m");	
		else 
			distance=(StrUtil.format(scale/100.0/1000.0,"0.0")+"km");

		return distance;
	}
	
	public double getPixelsPerCentiMeter() { return pixelsPerCentiMeter; }
	public int getScreenHeight() { return screenHeight; }
	public int getScreenWidth() { return screenWidth; }
	
	
	// Converts the geoPoint to a screen point based on the current
	// world extent.(0-screen_width,0-screen_height)
	// NOTE : 屏幕坐标系向下递增
	public double toScreenX(double x)
	{
		double dx=(mapCenterX - x)*fracScrScaleFactor;
		return screenWidth*0.5 - dx;				
	}
	
	public double toScreenY(double y)
	{		
		// World y grows upward and screen y downward, so a point above the centre gets a smaller
		// pixel row.
		double dy=(mapCenterY - y)*fracScrScaleFactor;
		return screenHeight*0.5+dy;				
	}
	
	public double toViewX(double x)
	{
		double dx=(mapCenterX - x)*fracScrScaleFactor;
		return screenWidth*0.5 - dx;				
	}
	
	public double toViewY(double y)
	{		
		double dy=(mapCenterY - y)*fracScrScaleFactor;
		return screenHeight*0.5+dy;				
	}
	
	// Converts the integer x co-ord to its corresponding world co-ord
	public double toWorldX(int x)
	{
		// Inverse of toScreenX, using screenScaleFactor instead of its reciprocal.
		double dx=(screenWidth*0.5 - x)*screenScaleFactor;
		return mapCenterX - dx;		
	}
	
	// Converts the integer y co-ord to its corresponding world co-ord
	public double toWorldY(int y)
	{
		double dy=(screenHeight*0.5 - y)*screenScaleFactor;
		return mapCenterY + dy;
	}
	
	// convert to WORLD coordinates
	public static Envelope toWorld(int sx,int sy,int ex,int ey,ScaleCtrl ctrl)
	{
		// The Envelope constructor sorts each pair, so the corners may come in any order and the y
		// flip is absorbed.
		return new Envelope(ctrl.toWorldX(sx), ctrl.toWorldY(sy), 
				ctrl.toWorldX(ex), ctrl.toWorldY(ey));		
	}
	
		
    // Convert the world extent (<code>Envelope</code>) to its equivalent
    // window extent (<code>Rectangle</code>) based on the current world extent.
    //
    // @param  e     the world extent
    // @param  ctrl  the scale control
    // @return the equivalent extent in window units
    public static Rectangle toScreen(Envelope e,ScaleCtrl ctrl)
    {

    	// After the y flip, the sorted miny is the top pixel row. The int casts truncate toward
    	// zero.
    	Envelope env=new Envelope(ctrl.toScreenX(e.minx),ctrl.toScreenY(e.miny),
    			ctrl.toScreenX(e.maxx),ctrl.toScreenY(e.maxy));
        return new Rectangle((int)env.minx, (int)env.miny,
			     (int)(env.maxx - env.minx),
			     (int)(env.maxy - env.miny));
    }

    public static CoordinateSeq toScreen(CoordinateSeq seq,ScaleCtrl ctrl)
    {
    	CoordinateSeq rv=new CoordinateSeq(seq.size());
    	
    	for(int x=0;x<seq.size();x++)
    		rv.append(ctrl.toScreenX(seq.getX(x)),ctrl.toScreenY(seq.getY(x)));
    	
    	return rv;
    }

 
	public final static double STD_DPI=72.0;  // Standard DOTS PER INCH = 72
	/**
	 * 0.393701 is inches per centimetre, so DPI times it gives pixels per centimetre: 72 gives
	 * 28.35, 96 gives 37.8.
	 */
	private final static double STD_Inch2CM=0.393701;
}
