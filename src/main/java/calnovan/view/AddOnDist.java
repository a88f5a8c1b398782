/*
 * Draws a distance measurement along pts, the map-coordinate points given to set. Each segment is
 * drawn, and its endpoint gets a label with the running total and, in brackets, that segment's own
 * length. Values of 1000 or more are shown in km and smaller ones in m. When multi is true, a
 * close icon sits on the first point, and isCloseButton hit-tests it in view coordinates.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.StrUtil;
import calnovan.view.style.LineStyle;
import calnovan.view.style.StrokeManager;
import calnovan.view.tool.CalcDist;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

public class AddOnDist extends AddOnShape{
	public Point2D.Double[] pts;
	private final static int IMG = 16;
	private boolean multi = false;
	
	public AddOnDist( String name, boolean multi){
		super(name);
		this.multi = multi;
		setTypeName( "Measure" );
	}
	
	public void set( Point2D.Double[] ps){
		pts = ps;
	}
	
	public void destroy(){
		super.destroy();
		pts = null;
	}

	public boolean isCloseButton( MapView map, int px, int py){
		if( pts == null || pts.length == 0 ) return false;
		if( !isVisible()) return false;
		if( !multi) return false;
		
		ScaleCtrl mapCtrl = map.getScaleCtrl();
    	int scrX = (int) mapCtrl.toViewX( pts[0].x);
    	int scrY = (int) mapCtrl.toViewY( pts[0].y);
		Rectangle2D.Float rec = new Rectangle2D.Float( scrX-IMG/2, scrY-IMG/2, IMG, IMG);
		return rec.contains(px, py);
	}
	
	public void draw( MapView map, Graphics2D g2){
		LineStyle lineStyle = map.getLineStyle();
		g2.setColor( lineStyle.getColor());		
		StringBuilder sb = new StringBuilder(50);
		double totalLength = 0, unitLength = 0;
		int cnt = 0;
		FontMetrics fm = g2.getFontMetrics(map.getTextStyle().getMaxFont());
		String pattern = "######.##";
		ScaleCtrl ctrl = map.getScaleCtrl();		
		
		// The loop runs once per segment, one fewer than the points, so with fewer than two points
		// no line or label is drawn.
		for (cnt = 0; cnt < pts.length - 1; cnt++) {
			g2.setColor( lineStyle.getColor());
			int sx = (int) ctrl.toScreenX( pts[cnt].x);
			int sy = (int) ctrl.toScreenY( pts[cnt].y);
			int ex = (int) ctrl.toScreenX( pts[cnt+1].x);
			int ey = (int) ctrl.toScreenY( pts[cnt+1].y);
			
	    	// A clone gets width 2 so the map's shared line style is not changed; the original
	    	// stroke is set again after the line.
	    	LineStyle tmp = lineStyle.clone();
		    tmp.setWidth( 2.0f );
	    	g2.setStroke( tmp.getStroke());		    	
	    	g2.drawLine( sx, sy, ex, ey);
	    	g2.setStroke( lineStyle.getStroke());
	    	
			// Plain Euclidean distance in map units, which the labels call meters.
			unitLength = Point2D.distance( pts[cnt].x, pts[cnt].y, pts[cnt+1].x, pts[cnt+1].y);
			totalLength += unitLength;			
			// Example: segments of 600 and 700 give a first label of 600 m for both, then a second
			// with the 1300 total in km and the 700 segment in m.
			if( totalLength >= 1000 ){
				float kmLength = (float) (totalLength/1000);
				sb.append((kmLength<= 0)? "0":StrUtil.format( kmLength, pattern)).append(" km");
			}
			else sb.append((totalLength<= 0)? "0":StrUtil.format( totalLength, pattern)).append(" m");
			
			if( unitLength >= 1000 ){
				unitLength = unitLength/1000;
				sb.append( " [").append((unitLength<= 0)? "0":StrUtil.format( unitLength, pattern)).append(" km]");
			}
			else sb.append( " [").append( (unitLength<= 0)? "0":StrUtil.format( unitLength, pattern)).append(" m]");

			// xlen is half the label width measured in the map's largest text font and ylen a
			// fixed 20; CalcDist places the label from these around the segment end.
			int xlen = fm.stringWidth(sb.toString())/2;
			int ylen = 20;
			int cx = (int) ctrl.toScreenX( pts[cnt+1].x);
			int cy = (int) ctrl.toScreenY( pts[cnt+1].y);
			
			CalcDist.drawBorderString( g2, sb.toString(), cx, cy, xlen, ylen, map );			
			// Clearing the builder makes each label hold only its own segment's text.
			sb.setLength(0);
		}

    	// Close icon and red frame centered on the first point in screen coordinates; color and
    	// stroke are restored, and any failure is swallowed.
    	if( multi == true ){
    		try{
	        	ScaleCtrl mapCtrl = map.getScaleCtrl();
	        	int scrX = (int) mapCtrl.toScreenX( pts[0].x);
	        	int scrY = (int) mapCtrl.toScreenY( pts[0].y);

	    		//Image Draw
	    		int xx = AddOnDist.IMG/2;
	    		BufferedImage img = ImageIO.read( new ByteArrayInputStream( X.IMAGE_BYTES));
	    		g2.drawImage( img, scrX-xx, scrY-xx, AddOnDist.IMG, AddOnDist.IMG, null);

	    		//Rect Draw
	    		Color c = g2.getColor();
	    		Stroke s = g2.getStroke();    			
	    		g2.setColor( Color.RED);
	    		g2.setStroke( StrokeManager.getManager().getLine(100, 3.0f));
	    		g2.drawRect( scrX-xx, scrY-xx, AddOnDist.IMG, AddOnDist.IMG);
	    		g2.setColor(c);
	    		g2.setStroke(s);
    		}
    		catch( Exception e ){}    		
    	}
	}	
}
