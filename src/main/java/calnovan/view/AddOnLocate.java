/*
 * Marks one map position. draw converts px and py to screen coordinates. With an image set, draw
 * places the image with its bottom center on that point. Without one, draw shows a green ring of
 * radius 10 crossed by two 40-pixel lines.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

public class AddOnLocate extends AddOnShape{

	private BufferedImage img = null;
	private double px = 0;
	private double py = 0;

	public AddOnLocate( String name ){
		super(name);
		setTypeName("AddOnLocate");
	}

	public void set( BufferedImage img, double px, double py ){
		this.img = img;
		this.px = px;
		this.py = py;
	}

	public void destroy(){
		super.destroy();
	}

	public void draw( MapView map, Graphics2D g2){
	 	ScaleCtrl ctrl = map.getScaleCtrl();
	 	int x = (int)ctrl.toScreenX(px);
	 	int y = (int)ctrl.toScreenY(py);
	 	if ( img == null ) drawLocation( x, y, g2 );
	 	else{
	 	  int sx = x-img.getWidth()/2;
	 	  // Subtracting the full height puts the image's bottom edge on the point, like a pin.
	 	  int sy = y-img.getHeight();
	 	  g2.drawImage( img, sx, sy, null );
	 	}
	}

	private void drawLocation( int px, int py, Graphics2D g2 ){
    // Stroke and color are set on the given Graphics2D and not restored afterwards.
    g2.setStroke( new BasicStroke(3.0f));
    g2.setColor( new Color(0, 255, 0, 255 ));
    Shape shape = new Ellipse2D.Double( px-10, py-10, 20, 20 );
    g2.draw(shape);

    Path2D.Double cross = new Path2D.Double();
    cross.moveTo( px-20, py);
    cross.lineTo( px+20, py);
    cross.moveTo( px, py-20);
    cross.lineTo( px, py+20);
    cross.closePath();
    g2.draw( cross );
	}
}
