/*
 * Holds one placed map label (an anchor point, a rotation angle, an optional symbol, text items,
 * an optional text path and a growing bounds area) and paints it onto a Graphics2D. Styles, items
 * and the path are set through setters before draw is called, and bounds grow through
 * expandBounds. draw() takes one of two paths: with a text path set, the first item's text is laid
 * along that path before any rotation; otherwise the symbol and each text item are drawn under a
 * rotation about the anchor. A label without bounds fails isValid and gets no frame around it.
 */
package calnovan.view.style;

import calnovan.view.LayerInfo;
import calnovan.view.OffScreen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

public class LabelObject 
{
	/**
	 * Alignment codes; the two getAlign methods map them to and from their upper-case names.
	 */
	public static final int ALIGN_LEFT=10;
	public static final int ALIGN_CENTER=11;
	public static final int ALIGN_RIGHT=12;
	public static final int ALIGN_BOTTOM=13;
	public static final int ALIGN_TOP=14;
	public static final int ALIGN_LINEAR=15;
	
	/**
	 * A label counts as valid only once expandBounds, or clone of a bounded label, has given it a
	 * bounds area; no other field is checked.
	 */
	public static boolean isValid(LabelObject obj)
	{
		if(obj==null) return false;
		if(obj.bounds==null) return false;
		return true;
	}
	
	/**
	 * Name lookup ignores case; null means CENTER, while an unrecognised name gives -1, which
	 * matches none of the codes, so callers must check for it.
	 */
	public static final int getAlign(String name)
	{
		if(name==null) return ALIGN_CENTER;
		if(name.equalsIgnoreCase("LEFT")) return ALIGN_LEFT;
		if(name.equalsIgnoreCase("CENTER")) return ALIGN_CENTER;
		if(name.equalsIgnoreCase("RIGHT")) return ALIGN_RIGHT;
		if(name.equalsIgnoreCase("BOTTOM")) return ALIGN_BOTTOM;
		if(name.equalsIgnoreCase("TOP")) return ALIGN_TOP;
		if(name.equalsIgnoreCase("LINEAR")) return ALIGN_LINEAR;
		return -1;
	}
	/**
	 * Inverse of the name lookup; any other code, including -1, gives "UNKNOWN".
	 */
	public static final String getAlign(int align)
	{
		switch(align){
			case ALIGN_LEFT: return "LEFT";
			case ALIGN_CENTER: return "CENTER";
			case ALIGN_RIGHT: return "RIGHT";
			case ALIGN_BOTTOM: return "BOTTOM";
			case ALIGN_TOP: return "TOP";
			case ALIGN_LINEAR: return "LINEAR";
		}
		return "UNKNOWN";		
	}
	
	/**
	 * Anchor point in drawing coordinates: the symbol is centred on it and the rotation turns
	 * about it.
	 */
	private int annoX;
	private int annoY;	
	/**
	 * Rotation in radians. draw rotates by its negative, so on a y-down screen a positive angle
	 * turns the label counter-clockwise.
	 */
	private double angle;
	/**
	 * Union of the areas given to expandBounds; null until the first call.
	 */
	private Area bounds;	
	private SymbolStyle symStyle;
	private LineStyle lineStyle;
	private TextStyle fntStyle;
	private LabelItem item[];
	/**
	 * Layer type, tested with LayerInfo.isPoint to decide whether a frame is drawn around the
	 * bounds.
	 */
	private int type;
	/**
	 * When non-null the label is linear: its text follows this path and the rotated text drawing
	 * is skipped.
	 */
	private GeneralPath textPath;
	/**
	 * Plain flag that is stored and copied by clone; no drawing code here reads it.
	 */
	private boolean fixed=false;
	
	
	
	public LabelObject(int annoX,int annoY,double ang,int type)
	{
		this.annoX=annoX;
		this.annoY=annoY;
		this.angle=ang;
		this.type=type;
	}	
	
	public boolean isFixed()
	{
		return fixed;
	}
	
	public void setFixed(boolean fix)
	{
		fixed=fix;
	}
	
	/**
	 * Order matters: path text is drawn untransformed first, then the symbol and plain text under
	 * the rotation. The transform is restored before the frame, so the frame stays axis-aligned.
	 * The rotation replaces the whole current transform rather than combining with it.
	 */
	public void draw(Graphics2D g2d)
	{
		if(textPath!=null)
			drawLinearTextLabel(g2d);
		AffineTransform org=null;
		if(angle!=0) {
			org=g2d.getTransform();
			g2d.setTransform(AffineTransform.getRotateInstance(-angle,annoX,annoY));
		}
		drawImageLabel(g2d);
		if(textPath==null) 
			drawTextLabel(g2d);		
		if(angle!=0) g2d.setTransform(org);		
		
		// Point labels that have bounds and a line style get a rectangle 4 pixels outside the
		// bounds on every side. Bounds at (100,50) sized 30x12 give a frame at (96,46) sized
		// 38x20.
		if(LayerInfo.isPoint(type) && bounds!=null && lineStyle!=null){
			g2d.setColor(lineStyle.getColor());
			g2d.setStroke(lineStyle.getStroke());
			Rectangle r=bounds.getBounds2D().getBounds();
			r.x -=4; r.y-=4; r.width+=8; r.height+=8;
			g2d.draw(r);            
	    }
	}
	
	/**
	 * The symbol is a size-by-size square centred on the anchor. It is the style's image when
	 * there is one, otherwise a square filled with the symbol colour, and nothing when that colour
	 * is null. Size 16 at (100,50) covers (92,42) to (108,58).
	 */
	private void drawImageLabel(Graphics2D g2d)
	{
		if(symStyle==null) return;
		
		OffScreen.onHighQuality(g2d);
		
		int size=symStyle.getScaledSize();
		BufferedImage img=symStyle.getImage();		
		if(img!=null){
			g2d.drawImage(img,
					annoX - size/2, annoY - size/2,size,size,null);			
		}
		else {
			Stroke oldStroke=g2d.getStroke();							
			g2d.setStroke(StrokeManager.getManager().getDefaultLine());
			Color c=symStyle.getColor();
			if(c!=null) {
				g2d.setColor(symStyle.getColor());			
				g2d.fillRect(annoX-size/2,annoY-size/2,size,size);
			}
			g2d.setStroke(oldStroke);
		}
	}
	
	
	/**
	 * Each item carries its own position, so every string is drawn at its item's location and no
	 * alignment is done here. Without a halo the text is drawn with high quality off. With a halo,
	 * each glyph outline is first stroked in the halo colour with high quality on, and the fill
	 * text is then drawn over it.
	 */
	private void drawTextLabel(Graphics2D g2d)
	{	
		if(item==null || item.length==0) return;
		
		//1.set font and style
		Font fnt=fntStyle.getScaledFont();
		Color haloColor=fntStyle.getHaloColor();
		float haloSize=fntStyle.getHaloSize();        
        
		int len=item.length;
        if(haloSize<=0) { //--only font
	        OffScreen.offHighQuality(g2d);
	        g2d.setFont(fnt);
	        for(int x=0;x<len;x++) {
	            LabelItem lbl=item[x];            
                g2d.setColor(fntStyle.getFillColor());
	            g2d.drawString(lbl.getValue(),lbl.getLocX(),lbl.getLocY());
	        }
	        return;
        }
        //--font + halo
        TextLayout tl=null;
        Shape sha=null;
        FontRenderContext frc=g2d.getFontRenderContext();
        // The stroke is centred on the glyph outline, so doubling the width makes the halo reach
        // haloSize beyond the glyph edge; haloSize 1.5 gives a 3-pixel stroke and a 1.5-pixel
        // halo.
        g2d.setStroke(new BasicStroke(haloSize*2f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
        
        // With several items, all halos are drawn before any fill text, so no item's halo can
        // cover a neighbour's letters.
        if(len!=1) {
	        OffScreen.onHighQuality(g2d);
	        g2d.setColor(haloColor);
            for(int x=0;x<item.length;x++) {
		        LabelItem lbl=item[x];
			    tl=new TextLayout(lbl.getValue(),fnt,frc);
		        sha=tl.getOutline(AffineTransform.getTranslateInstance(lbl.getLocX(),lbl.getLocY()));
		        g2d.draw(sha);                
	        }
            OffScreen.offHighQuality(g2d);
            g2d.setColor(fntStyle.getFillColor());
            g2d.setFont(fnt);
            for(int x=0;x<item.length;x++) {
		        LabelItem lbl=item[x];
                g2d.drawString(lbl.getValue(),lbl.getLocX(),lbl.getLocY());
            }
            return;	        
        }
        // A single item goes through the same halo-then-fill steps without the loops.
        OffScreen.onHighQuality(g2d);
        LabelItem lbl=item[0]; 
        g2d.setColor(haloColor);
	    tl=new TextLayout(lbl.getValue(),fnt,frc);
        sha=tl.getOutline(AffineTransform.getTranslateInstance(lbl.getLocX(),lbl.getLocY()));
        g2d.draw(sha);         
        OffScreen.offHighQuality(g2d);
        g2d.setColor(fntStyle.getFillColor());
        g2d.setFont(fnt);
        g2d.drawString(lbl.getValue(),lbl.getLocX(),lbl.getLocY());
	}
	
	/**
	 * Only the first item's text is used. Drawing textPath with the TextStroke renders that text
	 * along the path, and the same stroke's shape is outlined to make the halo.
	 */
	private void drawLinearTextLabel(Graphics2D g2d)
	{
		if(item==null || item.length==0) return;
		
		OffScreen.onHighQuality(g2d);
		Font fnt=fntStyle.getScaledFont();
		Color haloColor=fntStyle.getHaloColor();
		float haloSize=fntStyle.getHaloSize();        
		Stroke orgStroke=g2d.getStroke();
		TextStroke textStroke=new TextStroke(item[0].getValue(),fnt);  
		
		// A positive halo size strokes the outline of the path text.
		// Width is haloSize with butt caps.
		if(haloSize>0) {
			g2d.setStroke(new BasicStroke(haloSize,0,BasicStroke.JOIN_ROUND));
			Area halo=new Area(textStroke.createStrokedShape(textPath));
		    g2d.setColor(haloColor);
		    g2d.draw(halo);
		}
		
		// The fill text is drawn after the halo so it lies on top; the caller's stroke is put back
		// afterwards.
		g2d.setColor(fntStyle.getFillColor());
		g2d.setStroke(textStroke);
		g2d.draw(textPath);
	
		g2d.setStroke(orgStroke);
		OffScreen.offHighQuality(g2d);		
	}  
    
	public void setLineStyle(LineStyle line)
	{
		lineStyle=line;
	}    
    
    public void setTextStyle(TextStyle s)
    {
    	fntStyle=s;    	
    }
    
    public void setText(LabelItem txt[])
    {
    	item=txt;
    }
    
    public LabelItem[] getText()
    {
    	return item;
    }    
    
    /**
     * Only a null item array counts as empty; a zero-length array returns false here, although
     * both text drawing methods draw nothing for it.
     */
    public boolean isEmptyText()
    {
    	if(item==null) return true;
    	return false;
    }
    
    /**
     * Throws when no items are set or idx is outside the array.
     */
    public LabelItem getText(int idx)
    {
    	return item[idx];
    }
    
    public void setTextPath(GeneralPath linear)
    {
    	textPath=linear;
    }
    
    public boolean isLinear()
    {
    	if(textPath!=null) return true;
    	return false;    	
    }        
    
    public int getAnnoX() {
		return annoX;
	}


	public void setAnnoX(int annoX) {
		this.annoX = annoX;
	}


	public int getAnnoY() {
		return annoY;
	}


	public void setAnnoY(int annoY) {
		this.annoY = annoY;
	}


	public double getAngle() {
		return angle;
	}


	public void setAngle(double angle) {
		this.angle = angle;
	}


	public Area getBounds() {
		return bounds;
	}
	
	/**
	 * The first area is kept as passed, not copied, and later areas are unioned into it in place,
	 * so the caller's first Area object changes with each further call.
	 */
	public void expandBounds(Area bounds) {
		if(this.bounds==null)
			this.bounds = bounds;
		else
			this.bounds.add(bounds);
	}

    /**
     * Zero when no symbol style is set.
     */
    public int getSymbolSize()
    {
    	return ((symStyle==null)?0:symStyle.getScaledSize());
    }
	
    public void setSymStyle(SymbolStyle symStyle)
    {
    	this.symStyle=symStyle;
    }
    
    /**
     * Only image symbols count; a colour-square symbol returns false.
     */
    public boolean isSymbolic()
    {
    	if(symStyle!=null && symStyle.getImage()!=null) return true;
    	return false;
    }
    
	public SymbolStyle getSymStyle() {
		return symStyle;
	}
    
    /**
     * Bounds, styles and text path are duplicated through their own clone methods. The item array
     * is copied shallowly, so both labels share the same LabelItem objects.
     */
    public LabelObject clone()
    {
    	LabelObject obj=new LabelObject(annoX,annoY,angle,type);
    	
    	if(bounds!=null) obj.bounds=(Area)bounds.clone();
    	if(symStyle!=null) obj.symStyle=symStyle.clone();
    	if(lineStyle!=null) obj.lineStyle=lineStyle.clone();
    	if(fntStyle!=null) obj.fntStyle=fntStyle.clone();
    	if(item!=null) obj.item=(LabelItem[])item.clone();
    	if(textPath!=null) obj.textPath=(GeneralPath)textPath.clone();
    	
    	obj.fixed=fixed;
    	return obj;
    }
    
    
    /**
     * Items are appended as item[column]=value with no separator between them.
     */
    public String toString()
    {
    	StringBuilder sb=new StringBuilder();
    	sb.append("annoXY= ").append(annoX).append(",").append(annoY);
    	sb.append(" ,angle=").append(angle);
    	sb.append(" ,bounds=").append(bounds);
    	
    	if(item!=null) {
    		for(int x=0;x<item.length;x++){
    			sb.append("item[").append(item[x].getColumn()).append("]=").append(item[x].getValue());
    		}
    	}
    	return sb.toString();
    }


}
