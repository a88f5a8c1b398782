/*
 * Draws a polygon measurement overlay from pts, the map-coordinate vertices given to set. draw
 * turns the points into a closed screen-space path for PolyTool and passes them to CalcArea for
 * the area label. When multi is true, draw also puts a close icon with a red frame centered on the
 * first vertex. isCloseButton tests a click against that square, mapping the vertex with the view
 * transform rather than the screen one.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.view.style.StrokeManager;
import calnovan.view.tool.CalcArea;
import calnovan.view.tool.PolyTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

public class AddOnArea extends AddOnShape{
	public Point2D.Double[] pts;
	/**
	 * Side in pixels of the close icon square; half of it is subtracted to center the icon on the
	 * first vertex.
	 */
	private final static int IMG = 16;
	private boolean multi = false;
		
	public AddOnArea( String name, boolean multi){
		super(name);
		this.multi = multi;
		setTypeName("Measure");		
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
		// Example: a vertex at view (100,50) gives a hit square from (92,42) to (108,58).
		Rectangle2D.Float rec = new Rectangle2D.Float( scrX-IMG/2, scrY-IMG/2, IMG, IMG);
		return rec.contains(px, py);
	}
	
	public void draw( MapView map, Graphics2D g2){
		if( pts == null || pts.length == 0 ) return;

    	ScaleCtrl mapCtrl = map.getScaleCtrl();
    	Path2D.Double path = new Path2D.Double();
    	
    	int scrX = (int) mapCtrl.toScreenX( pts[0].x);
    	int scrY = (int) mapCtrl.toScreenY( pts[0].y);
    	path.moveTo( scrX, scrY);
        for (int cnt = 1; cnt < pts.length; cnt++) {
            path.lineTo( mapCtrl.toScreenX( pts[cnt].x), mapCtrl.toScreenY( pts[cnt].y));
        }
        // Repeats the first vertex so the outline returns to its start.
        path.lineTo(mapCtrl.toScreenX( pts[0].x), mapCtrl.toScreenY( pts[0].y));
        
        PolyTool.drawViewPath( g2, path, map);
        CalcArea.drawPolyString( g2, pts, map, false);

    	if( multi == true ){
    		// Any failure reading or drawing the icon is caught and ignored, leaving the polygon
    		// drawn without it.
    		try{
    			//Image Draw
    			int xx = AddOnArea.IMG/2;
    			BufferedImage img = ImageIO.read( new ByteArrayInputStream( X.IMAGE_BYTES));
    			g2.drawImage( img, scrX-xx, scrY-xx, AddOnArea.IMG, AddOnArea.IMG, null);
    			
    			//Rect Draw
    			Color c = g2.getColor();
    			// Color and stroke are saved and restored so the red frame settings do not carry
    			// into later drawing.
    			Stroke s = g2.getStroke();    			
    			g2.setColor( Color.RED);
    			g2.setStroke( StrokeManager.getManager().getLine(100, 3.0f));
    			g2.drawRect( scrX-xx, scrY-xx, AddOnArea.IMG, AddOnArea.IMG);
    			g2.setColor(c);
    			g2.setStroke(s);
    		}
    		catch( Exception e ){}    		
    	}
	}
}
