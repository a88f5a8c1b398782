/*
 * Describes how a feature line is drawn: a type code, a width, a colour and an arrow flag, plus
 * the Stroke that StrokeManager builds and caches for that type and width. setStyle, setType and
 * setWidth fetch the stroke again from the shared cache, so instances share cached strokes rather
 * than owning them.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Stroke;

/**
 * Line Type for feature
 */
public class LineStyle implements Cloneable
{
	private Stroke stroke=null;
	private Color color=null;
    /**
     * Type 1 matches no StrokeManager constant; if it were passed there, createStroke's default
     * case would give a plain solid line.
     */
    private int type=1;
    private float width=0.25f;   
    private boolean arrow=false;
    
    public static LineStyle getDefaultStyle()
    {
    	return new LineStyle(100,1.0f,Color.BLACK,false);
    }
   
    public static LineStyle getDefaultStyle(Color color)
    {
    	return new LineStyle(100,2.0f,color,false);
    }    
    
    /**
     * Substitutes a solid black style of width 1.0 for null; the two-argument form uses width 2.0
     * and the given colour.
     */
    public static LineStyle check(LineStyle style)
    {
    	if(style==null) return getDefaultStyle();
    	return style;
    }
    
    public static LineStyle check(LineStyle style,Color color)
    {
    	if(style==null) return getDefaultStyle(color);
    	return style;
    }
    
    /**
     * Leaves the stroke null until setStyle, setType or setWidth is called.
     */
    public LineStyle()
    {
    }
    
    public LineStyle(int type,float w,Color color,boolean isArrow)
    {
    	setStyle(type,w,color,isArrow);
    }
    
    public void setStyle(int type,float w,Color color,boolean isArrow)
    {
		stroke=StrokeManager.getManager().getLine(type,w);
		this.type=type;
		width=w;
		arrow=isArrow;
		this.color=color;
    }
    
	public boolean isArrow()
	{
		return arrow;
	}
	public void setArrow(boolean lineArrow)
	{
		this.arrow=lineArrow;
	}
	
	public Color getColor()
	{
		return color;
	}
	public void setColor(Color lineColor)
	{
		this.color=lineColor;
	}
	
	public Stroke getStroke()
	{
		return stroke;
	}	
	
	/**
	 * Sets the stroke directly without changing type or width, so toXML still writes the old type
	 * and width.
	 */
	public void setStroke(Stroke lineStroke)
	{
		this.stroke=lineStroke;
	}

	public int getType()
	{
		return type;
	}
	public void setType(int lineType)
	{
		this.type=lineType;
		stroke=StrokeManager.getManager().getLine(getType(),width);
	}

	public float getWidth()
	{
		return width;
	}
	public void setWidth(float lineWidth)
	{
		this.width=lineWidth;
		stroke=StrokeManager.getManager().getLine(getType(),lineWidth);
	}
	
	/**
	 * The arrow attribute is written only when the flag is true; how each value is formatted is
	 * left to XMLUtil.cvt.
	 */
	public String toXML()
    {
	    StringBuilder sb=new StringBuilder(100);
	    sb.append("<Line");	    
	    	sb.append(" type=").append(XMLUtil.cvt(StrokeManager.toString(type)));
	    	sb.append(" width=").append(XMLUtil.cvt(width));
	    	if(arrow) sb.append(" arrow=").append(XMLUtil.cvt(arrow));
	    	sb.append(" color=").append(XMLUtil.cvt(color));	    	
	    sb.append("/>");
	    return sb.toString();   
	}
	
	public void reset(LineStyle other)
	{
		this.stroke=other.stroke;
		this.color=other.color;	    
		this.type=other.type;
		this.width=other.width;
		this.arrow=other.arrow;	
	}
	
	/**
	 * The copy shares the stroke and colour references, the same way every style shares strokes
	 * from the manager's cache.
	 */
	public LineStyle clone()
	{
		LineStyle style=new LineStyle();
		style.stroke=this.stroke;
		style.color=this.color;	    
		style.type=this.type;
		style.width=this.width;
		style.arrow=this.arrow;	
		
		return style;
	}
}
