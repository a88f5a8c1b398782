/*
 * Shows an icon at base, in map coordinates, and after setViewpoint also a view image rotated by
 * the given angle around the same point. locate must run before moveTo, setViewpoint or contain,
 * which read or change base in place. draw and drawOnScreen simply skip while base is null. locate
 * and moveTo clear viewing, so only setViewpoint brings the view image back.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class AddOnRoadView extends AddOnShape {

	private BufferedImage imgIcon = null;
	private BufferedImage imgView = null;

	private boolean viewing = false;
	private double radian = 0.0;
	private Point2D.Double base = null;

	public AddOnRoadView( String name, BufferedImage icon, BufferedImage view){
		super(name);
		setTypeName("RoadView");
		imgIcon = icon;
		imgView = view;
	}

	public void destroy(){
		super.destroy();
	}

	public boolean contain( int x, int y, ScaleCtrl ctrl ){
		int bx = (int)ctrl.toViewX( base.x );
		int by = (int)ctrl.toViewY( base.y );
		int w = imgIcon.getWidth();
		int h = imgIcon.getHeight();
		// Same box as the drawn icon: centered horizontally, with its bottom edge 10 pixels below
		// the base point, in view coordinates.
		Rectangle r = new Rectangle( bx-w/2, by-h+10, w, h );
		if ( r.contains( x, y )) return true;
		return false;
	}

	public Point2D.Double getBase(){ return base; }

	public void locate( double x, double y ){
	  viewing = false;
	  radian = 0.0;
	  base = new Point2D.Double( x, y );
	}

	public void moveTo( double dx, double dy ){
	  viewing = false;
	  radian = 0.0;
		base.x += dx;
		base.y += dy;
	}

	public void setViewpoint( double x, double y, double angle ){
	  viewing = true;
	  radian = Math.toRadians( angle );
	  base.x = x;
	  base.y = y;
	}

	/**
	 * Draws only the icon, mapping base with the view transform rather than the screen transform
	 * draw uses.
	 */
	public void drawOnScreen( MapView map, Graphics2D g2 ){
	  if ( base == null ) return;
	  ScaleCtrl ctrl = map.getScaleCtrl();
    int bx = (int)ctrl.toViewX( base.x );
    int by = (int)ctrl.toViewY( base.y );
	  int sx = bx-imgIcon.getWidth()/2;
	  int sy = by-imgIcon.getHeight()+10;
	  g2.drawImage( imgIcon, sx, sy, map );
	}

	public void draw( MapView map, Graphics2D g2){
	  if ( base == null ) return;
	  ScaleCtrl ctrl = map.getScaleCtrl();
    int bx = (int)ctrl.toScreenX( base.x );
    int by = (int)ctrl.toScreenY( base.y );
    if ( viewing ){
      AffineTransform org=g2.getTransform();
      // setTransform replaces rather than composes the current transform, so the original is saved
      // and put back after the image.
      g2.setTransform( AffineTransform.getRotateInstance( radian, bx, by ));
  	  g2.drawImage( imgView, bx-imgView.getWidth()/2, by-imgView.getHeight()/2, map );
  	  g2.setTransform( org );
    }
	  int sx = bx-imgIcon.getWidth()/2;
	  int sy = by-imgIcon.getHeight()+10;
	  g2.drawImage( imgIcon, sx, sy, map );
	}
}
