/*
 * Builds a railway stroke by handing ShapeStroke a single tile shape: a rail bar 4*width long,
 * crossed at its start by a tie width/2 wide. The tile holds either one bar on the centre line or
 * two bars set apart by width on either side.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class RailStroke extends ShapeStroke
{
	/**
	 * Tile kinds; any other value falls back to the single rail.
	 */
	public static final int ONE_RAIL=10;
	public static final int TWO_RAIL=20;
	
    public RailStroke(float width,int type)
    {
        super(new Shape[]{getRail(width,type)},width*4,width);       
    }
    
    private static Shape getRail(float width,int type)
    {
    	switch(type){
    		case ONE_RAIL: return getOneRail(width);
    		case TWO_RAIL: return getTwoRail(width);
    	}
    	return getOneRail(width);
    }
    
    /**
     * Two bars, each width thick and 4*width long, centred at y=-width and y=+width, plus a tie
     * spanning ±3*width. Width 2 gives bars over y -3..-1 and 1..3 and a tie over -6..6.
     */
    private static Shape getTwoRail(float width)
    {
    	GeneralPath path=new GeneralPath();
    	float offset=width;
    	path.moveTo(0,-offset+-0.5f*width);
    	path.lineTo(width*4,-offset+-0.5f*width);
    	path.lineTo(width*4,-offset+0.5f*width);
    	path.lineTo(0,-offset+0.5f*width);
    	path.lineTo(0,-offset+-0.5f*width);
    	
    	path.moveTo(0,offset+-0.5f*width);
    	path.lineTo(width*4,offset+-0.5f*width);
    	path.lineTo(width*4,offset+0.5f*width);
    	path.lineTo(0,offset+0.5f*width);
    	path.lineTo(0,offset+-0.5f*width);
    	
    	float height=width*3;
    	float w=width/2;
    	path.moveTo(0,-height);
    	path.lineTo(w,-height);
    	path.lineTo(w,height);
    	path.lineTo(0,height);
    	path.lineTo(0,-height);
    	
    	return path;
    }
    
    private static Shape getOneRail(float width)
    {
    	GeneralPath path=new GeneralPath();
    	path.moveTo(0,-0.5f*width);
    	path.lineTo(width*4,-0.5f*width);
    	path.lineTo(width*4,0.5f*width);
    	path.lineTo(0,0.5f*width);
    	path.lineTo(0,-0.5f*width);
    	
    	// Widths up to 1 get a fixed tie half-height of 2; width 0.5 gives ±2, width 4 gives ±6.
    	float height=(width <=1.0f)?2.0f:width*1.5f;
    	float w=width/2;
    	path.moveTo(0,-height);
    	path.lineTo(w,-height);
    	path.lineTo(w,height);
    	path.lineTo(0,height);
    	path.lineTo(0,-height);
    	
    	return path;
    }
}
