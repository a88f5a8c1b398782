/*
 * Names each line type by an int code, converts codes to and from their names, and builds the
 * matching Stroke. A single lazily created instance caches strokes by type and width, so callers
 * reuse one Stroke object per pair. The single-line types become BasicStroke dash patterns scaled
 * by the width. The double-line, arrow, brush, rail, fence and boundary types are handed to their
 * own Stroke classes.
 */
package calnovan.view.style;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

/**
 * Draw Stroke Define And Manager(mixin with G2D)
 */
public class StrokeManager {

	//basic
    public static final int ONE_LINE_SOLID=100;
    public static final int ONE_LINE_DOT=101;    
    public static final int ONE_LINE_DASH=102;
    public static final int ONE_LINE_DASH_DOT=103;
    public static final int ONE_LINE_DASH_2DOT=104;
    public static final int TWO_LINE_SOLID=500;
    public static final int TWO_LINE_DOT=501;
    public static final int TWO_LINE_DASH=502;
    public static final int TWO_LINE_DASH_DOT=503;
    public static final int TWO_LINE_DASH_2DOT=504;    
    
    //arrow&symbol
    public static final int MULTI_ARROW=200;       
    public static final int BRUSH_VERTICAL=300;
    public static final int BRUSH_SLASH=301;
    public static final int BRUSH_BACKSLASH=302;
    public static final int ONE_LINE_RAIL=401;
    public static final int TWO_LINE_RAIL=402;

    //fence
    public static final int FENCE_BOX=600;
    public static final int FENCE_CIRCLE=601;
    public static final int FENCE_VERTICAL=602;
    public static final int FENCE_SLASH=603;
    public static final int FENCE_BACKSLASH=604;
    public static final int FENCE_ACULEUS=605;
    
    //other...
    public static final int ADMIN_BOUND=999;
    
    /**
     * Only the five single-line patterns.
     */
    public static int[] getBasicLineTypes()
    {
    	return new int[]{
    		ONE_LINE_SOLID,ONE_LINE_DOT,ONE_LINE_DASH,ONE_LINE_DASH_DOT,ONE_LINE_DASH_2DOT,
    		};
    }
    
    /**
     * Every code defined here, 23 in all, in the same order as the constants; each has a name in
     * toString and asString.
     */
    public static int[] getAllLineTypes()
    {
    	return new int[]{
    		ONE_LINE_SOLID,ONE_LINE_DOT,ONE_LINE_DASH,ONE_LINE_DASH_DOT,ONE_LINE_DASH_2DOT,
    		TWO_LINE_SOLID,TWO_LINE_DOT,TWO_LINE_DASH,TWO_LINE_DASH_DOT,TWO_LINE_DASH_2DOT,
    		MULTI_ARROW,BRUSH_VERTICAL,BRUSH_SLASH,BRUSH_BACKSLASH,ONE_LINE_RAIL,TWO_LINE_RAIL,        		
    		FENCE_BOX,FENCE_CIRCLE,FENCE_VERTICAL,FENCE_SLASH,FENCE_BACKSLASH,FENCE_ACULEUS,
    		ADMIN_BOUND,
    		};
    }
    
    /**
     * Volatile, so the double-checked creation in getManager publishes a fully built instance to
     * other threads.
     */
    private static volatile StrokeManager manager=null;
    
	public static StrokeManager getManager()
	{
		if(manager==null)
			synchronized(StrokeManager.class){
				if(manager==null) manager=new StrokeManager();
			}
		return manager;
	}    
	
	/**
	 * Unknown codes give "Unknown Type", which asString rejects, so only listed codes round-trip.
	 */
	public static String toString(int type)
	{
		switch(type){
			case ONE_LINE_SOLID: return "ONE_LINE_SOLID";
			case ONE_LINE_DOT: return "ONE_LINE_DOT";
			case ONE_LINE_DASH: return "ONE_LINE_DASH";
			case ONE_LINE_DASH_DOT: return "ONE_LINE_DASH_DOT";
			case ONE_LINE_DASH_2DOT: return "ONE_LINE_DASH_2DOT";
			case TWO_LINE_SOLID: return "TWO_LINE_SOLID";
			case TWO_LINE_DOT: return "TWO_LINE_DOT";
			case TWO_LINE_DASH: return "TWO_LINE_DASH";
			case TWO_LINE_DASH_DOT: return "TWO_LINE_DASH_DOT";
			case TWO_LINE_DASH_2DOT: return "TWO_LINE_DASH_2DOT";
			case MULTI_ARROW: return "MULTI_ARROW";
			case BRUSH_VERTICAL: return "BRUSH_VERTICAL";
			case BRUSH_SLASH: return "BRUSH_SLASH";
			case BRUSH_BACKSLASH: return "BRUSH_BACKSLASH";
			case ONE_LINE_RAIL: return "ONE_LINE_RAIL";
			case TWO_LINE_RAIL: return "TWO_LINE_RAIL";
			case FENCE_BOX: return "FENCE_BOX";
			case FENCE_CIRCLE: return "FENCE_CIRCLE";
			case FENCE_VERTICAL: return "FENCE_VERTICAL";
			case FENCE_SLASH: return "FENCE_SLASH";
			case FENCE_BACKSLASH: return "FENCE_BACKSLASH";
			case FENCE_ACULEUS: return "FENCE_ACULEUS";
			case ADMIN_BOUND: return "ADMIN_BOUND";					
		}
		return "Unknown Type";
	}	
	
	/**
	 * Case-insensitive reverse of toString. An unknown name throws IllegalArgumentException, and a
	 * null name throws NullPointerException from the first comparison.
	 */
	public static int asString(String name)
	{
		if(name.equalsIgnoreCase("ONE_LINE_SOLID")) return ONE_LINE_SOLID;
		if(name.equalsIgnoreCase("ONE_LINE_DOT")) return ONE_LINE_DOT;
		if(name.equalsIgnoreCase("ONE_LINE_DASH")) return ONE_LINE_DASH;
		if(name.equalsIgnoreCase("ONE_LINE_DASH_DOT")) return ONE_LINE_DASH_DOT;
		if(name.equalsIgnoreCase("ONE_LINE_DASH_2DOT")) return ONE_LINE_DASH_2DOT;
		if(name.equalsIgnoreCase("TWO_LINE_SOLID")) return TWO_LINE_SOLID;
		if(name.equalsIgnoreCase("TWO_LINE_DOT")) return TWO_LINE_DOT;
		if(name.equalsIgnoreCase("TWO_LINE_DASH")) return TWO_LINE_DASH;
		if(name.equalsIgnoreCase("TWO_LINE_DASH_DOT")) return TWO_LINE_DASH_DOT;
		if(name.equalsIgnoreCase("TWO_LINE_DASH_2DOT")) return TWO_LINE_DASH_2DOT;
		if(name.equalsIgnoreCase("MULTI_ARROW")) return MULTI_ARROW;
		if(name.equalsIgnoreCase("BRUSH_VERTICAL")) return BRUSH_VERTICAL;
		if(name.equalsIgnoreCase("BRUSH_SLASH")) return BRUSH_SLASH;
		if(name.equalsIgnoreCase("BRUSH_BACKSLASH")) return BRUSH_BACKSLASH;
		if(name.equalsIgnoreCase("ONE_LINE_RAIL")) return ONE_LINE_RAIL;
		if(name.equalsIgnoreCase("TWO_LINE_RAIL")) return TWO_LINE_RAIL;
		if(name.equalsIgnoreCase("FENCE_BOX")) return FENCE_BOX;
		if(name.equalsIgnoreCase("FENCE_CIRCLE")) return FENCE_CIRCLE;
		if(name.equalsIgnoreCase("FENCE_VERTICAL")) return FENCE_VERTICAL;
		if(name.equalsIgnoreCase("FENCE_SLASH")) return FENCE_SLASH;
		if(name.equalsIgnoreCase("FENCE_BACKSLASH")) return FENCE_BACKSLASH;
		if(name.equalsIgnoreCase("FENCE_ACULEUS")) return FENCE_ACULEUS;
		if(name.equalsIgnoreCase("ADMIN_BOUND")) return ADMIN_BOUND;
		
		throw new IllegalArgumentException("Unknown TypeName. "+name);
	}
	
    /**
     * Cache keyed by "type-width", guarded by this instance's lock through the synchronized
     * methods.
     */
    private Map<String,Stroke> strokes=null;

    private StrokeManager()
    {
        strokes=new HashMap<String,Stroke>(30);
    }

    /**
     * Leaves the map null, so getLine can no longer be used after destroy; getManager keeps
     * returning this same instance.
     */
    public synchronized void destroy()
    {
        strokes.clear();
        strokes=null;
    }
    
    public Stroke getDefaultLine()
    {
    	return getLine(ONE_LINE_SOLID,0.25f);
    }

    /**
     * Lookup and creation both run under the lock, so each key is built once. The key uses the
     * float's decimal text: type 101 with width 0.5 gives "101-0.5".
     */
    public synchronized Stroke getLine(int type,float width)
    {
        //--check exist
        String key=new StringBuilder(String.valueOf(type)).append("-").append(width).toString();
        Stroke stroke=strokes.get(key);
        if(stroke!=null) return stroke;

        //--create new
        stroke=createStroke(type,width);

        //--add to this
        strokes.put(key,stroke);
        return stroke;
    }

    /**
     * Builds a fresh stroke on every call without touching the cache, and an unknown code falls to
     * the default case and gets a solid line. Dash arrays are multiples of the width with miter
     * limit 10; ONE_LINE_DASH_DOT at width 1 gives 6 on, 2 off, 1 on, 2 off.
     */
    public Stroke createStroke(int type,float width)
    {
    	Stroke stroke=null;
    	
    	switch(type){
    		default:
    		case ONE_LINE_SOLID:
    			stroke=new BasicStroke(width);
    			break;
    		case ONE_LINE_DOT:
    			// Width 0.5 gives dots 1 unit long with 1-unit gaps.
    			stroke=new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,10.0f,new float[]{2*width,2*width},0);
    			break;
    		case ONE_LINE_DASH:
    			stroke=new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,10.0f,new float[]{6*width,6*width},0);
    			break;
    		case ONE_LINE_DASH_DOT:    			
    			stroke=new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,10.0f,new float[]{6*width,2*width,width,2*width},0);
    			break;
    		case ONE_LINE_DASH_2DOT:    			
    			stroke=new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,10.0f,new float[]{6*width,2*width,width,2*width,width,2*width},0);
    			break;
    		// Each double-line type passes its own code, 11 to 51, to TwoLineStroke.
    		case TWO_LINE_SOLID:
    			stroke=new TwoLineStroke(width, 11);
    			break;
    		case TWO_LINE_DOT:
    			stroke=new TwoLineStroke(width, 21);
    			break;
    		case TWO_LINE_DASH:
    			stroke=new TwoLineStroke(width, 31);
    			break;
    		case TWO_LINE_DASH_DOT:
    			stroke=new TwoLineStroke(width, 41);
    			break;
    		case TWO_LINE_DASH_2DOT:
    			stroke=new TwoLineStroke(width, 51);
    			break;
    		case MULTI_ARROW:
    			stroke=new SeparateArrowStroke(width);
    			break;
    		// Brush, rail and fence types pass fixed selector values through to their stroke
    		// classes.
    		case BRUSH_VERTICAL:
    			stroke=new BrushStroke(width,0);
    			break;    			
    		case BRUSH_SLASH:
    			stroke=new BrushStroke(width,-1);
    			break;    			
    		case BRUSH_BACKSLASH:
    			stroke=new BrushStroke(width,1);
    			break;    			
    		case ONE_LINE_RAIL:
    			stroke=new RailStroke(width,RailStroke.ONE_RAIL);
    			break;    			
    		case TWO_LINE_RAIL:
    			stroke=new RailStroke(width,RailStroke.TWO_RAIL);
    			break;
    		case FENCE_BOX:
    			stroke=new FenceStroke(width,10);
    			break;
    		case FENCE_CIRCLE:
    			stroke=new FenceStroke(width,20);
    			break;
    		case FENCE_VERTICAL:
    			stroke=new FenceStroke(width,30);
    			break;
    		case FENCE_SLASH:
    			stroke=new FenceStroke(width,40);
    			break;
    		case FENCE_BACKSLASH:
    			stroke=new FenceStroke(width,50);
    			break;
    		case FENCE_ACULEUS:
    			stroke=new FenceStroke(width,60);
    			break;    			
    		case ADMIN_BOUND:
    			stroke=new AdminBoundStroke(width);
    			break;
    	}
    	return stroke;
    }


}
