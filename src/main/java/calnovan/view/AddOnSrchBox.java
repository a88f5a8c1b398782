/*
 * Draws the rectangle given by set, in map coordinates, as an outline through PolyTool.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.view.tool.PolyTool;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

public class AddOnSrchBox extends AddOnShape{
	/**
	 * Bounds stay 0 until set is called, giving a box collapsed to the origin.
	 */
	private double minx;
	private double miny;	
	private double maxx;
	private double maxy;

	public AddOnSrchBox( String name ){
		super(name);
		setTypeName( "Srch" );
	}
	
	public void set( double minx, double miny, double maxx, double maxy ){
		this.minx = minx;
		this.miny = miny;		
		this.maxx = maxx;
		this.maxy = maxy;		
	}
	
	public void destroy(){
		super.destroy();
	}

	public void draw( MapView map, Graphics2D g2){
    	ScaleCtrl mapCtrl = map.getScaleCtrl();
    	Path2D.Double path = new Path2D.Double();
       	// Starts at minx, maxy and visits the four corners in turn, closing by repeating the first
       	// corner rather than calling closePath.
       	path.moveTo( mapCtrl.toScreenX( minx), mapCtrl.toScreenY( maxy));
       	path.lineTo( mapCtrl.toScreenX( maxx), mapCtrl.toScreenY( maxy));
       	path.lineTo( mapCtrl.toScreenX( maxx), mapCtrl.toScreenY( miny));
       	path.lineTo( mapCtrl.toScreenX( minx), mapCtrl.toScreenY( miny));
       	path.lineTo( mapCtrl.toScreenX( minx), mapCtrl.toScreenY( maxy));
        
        PolyTool.drawViewPath( g2, path, map);
	}
}
