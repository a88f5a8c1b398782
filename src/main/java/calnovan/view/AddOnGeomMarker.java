/*
 * Draws one geometry chosen with set, styled by the Style given with it, by dispatching on the
 * geometry's integer type code to the point, path and polygon helpers of the layer classes. draw
 * only logs a debug message when no geometry is set. drawGeom first hands the geometry the map's
 * ScaleCtrl so the screen coordinates read afterwards match the current view. setDraw25D switches
 * top-level polygons to the drawPolygon overload that takes a height.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.utils.Debug;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;
import java.awt.geom.Area;

public class AddOnGeomMarker extends AddOnShape {

	private XGeometry geom = null;
	private Style style = null;
	private boolean is25dDraw = false;
	private int height = 0;

	public AddOnGeomMarker( String name ){
		super(name);
		setTypeName("AddOnGeomMarker");
	}

	public void set(XGeometry g, Style s ){
		geom = g;
		style = s;
	}

	public void setDraw25D( boolean v, int height ){
	  is25dDraw = v;
	  this.height = height;
  }

	public void destroy(){
		super.destroy();
	}

	public void draw( MapView map, Graphics2D g2){
		if( geom == null ){
			Debug.debug( "AddOnGeomMarker is Null: ");
			return;
		}
	 	drawGeom( map, g2 );
	}

	private void drawGeom( MapView map, Graphics2D g2 ){	 	
	 	ScaleCtrl mapCtrl = map.getScaleCtrl();
	 	geom.setScaleCtrl(mapCtrl);

	 	LineStyle lineStyle;
  	FillStyle fillStyle;
  	SymbolStyle symStyle;
  	Area bounds;

  	// A type code outside 1 to 7 draws nothing.
  	switch ( geom.getType() ){
	    case 1:{
	       // Code 1 outlines a stored label-bound Area with the line style when the geometry
	       // carries one, and otherwise draws a symbol at the point.
	       bounds = (Area)geom.get("label-bound");
	       LineStyle line = style.getLineStyle();
	       if ( bounds != null ){
	         g2.setStroke( line.getStroke() );
	         g2.setColor( line.getColor());
	         g2.draw(bounds);
	       }
	       else{
			     symStyle = style.getSymbolStyle();
			     XPoint p = (XPoint)geom;
			     PointLayer.drawPoint(p.getScrX(), p.getScrY(), symStyle, g2);
	       }
	    }break;
	    case 2:
		  case 5:{
		     lineStyle = style.getLineStyle();
			   LineStringLayer.drawPath( geom, lineStyle, g2 );
		  }break;
		  case 3:
		  case 6:{
			   fillStyle = style.getFillStyle();
			   lineStyle = style.getLineStyle();
			   // Only top-level polygons use the 2.5D height; collection members below always use
			   // the flat overload.
			   if( is25dDraw ) {
			     PolygonLayer.drawPolygon( geom, lineStyle, fillStyle, g2, height );
			   }
			   else{
			     PolygonLayer.drawPolygon( geom, lineStyle, fillStyle, g2 );
			   }
		  }break;
		  case 4:{
			   XMultiPoint mPoint = (XMultiPoint)geom;
			   symStyle = style.getSymbolStyle();
			   // Code 4 recolors the symbol style to the line color before drawing each point; the
			   // collection branch keeps the symbol's own color.
			   symStyle.setColor( style.getLineStyle().getColor());
			   int num = mPoint.getNumPoint();
			   for( int i = 0; i < num; i++)
				   PointLayer.drawPoint( mPoint.getScrX(i), mPoint.getScrY(i), symStyle, g2);
		  }break;
		  case 7:{
			   // Each part of the collection is drawn by its own type code; geom here is the part.
			   XCollection coll = (XCollection)geom;
			   // Every member is drawn with the whole geometry's style; a member with code 7 or an
			   // unlisted code is skipped.
			   for( int n = 0; n < coll.getNumGeometry(); n++ ){
			   XGeometry geom = coll.getGeometryN(n);
			   int type = geom.getType();
			   switch( type ){
			    case 1:{
			       symStyle = style.getSymbolStyle();
			       XPoint p = (XPoint)geom;
			       PointLayer.drawPoint(p.getScrX(), p.getScrY(), symStyle, g2);
			    }break;
			    case 2:
			    case 5:{
			       lineStyle = style.getLineStyle();
				     LineStringLayer.drawPath( geom, lineStyle, g2 );
			    }break;
					case 3:
				  case 6:{
					   fillStyle = style.getFillStyle();
					   lineStyle = style.getLineStyle();
					   PolygonLayer.drawPolygon( geom, lineStyle, fillStyle, g2 );
			    }break;
			    case 4:{
					   XMultiPoint mPoint = (XMultiPoint)geom;
					   symStyle = style.getSymbolStyle();
					   int num = mPoint.getNumPoint();
					   for( int i = 0; i < num; i++)
						   PointLayer.drawPoint(mPoint.getScrX(i), mPoint.getScrY(i), symStyle, g2);
			    }break;
			   }
			   }
		  }break;
   } 
  }
}
