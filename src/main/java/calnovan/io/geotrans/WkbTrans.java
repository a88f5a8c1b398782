/*
 * Reprojects the coordinates of a WKB geometry in place inside a buffer, from the source to the
 * target projection given at construction. filter peeks at the byte order and type without moving
 * the position, so the position must sit at the geometry's start. The chosen handler then re-reads
 * the header and walks the structure. Each coordinate pair is converted with STM2TTM and written
 * back over the same 16 bytes.
 */
package calnovan.io.geotrans;

import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;

public class WkbTrans {

	private GeoTrans trans = null;


	public WkbTrans(GeoParam src, GeoParam tgt) {

		trans = new GeoTrans();

		trans.setModel(src, tgt);
	}

	
	private void setOrder(byte order, ExByteBuffer in) {

		// WKB byte-order flag: 0 selects big endian, and any other value selects little endian.
		if (order == 0) {  // XDR
			
			in.order(ByteOrder.BIG_ENDIAN);
			
		} else {  // NDR
			
			in.order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	
	public void filter(ExByteBuffer in) throws Exception {
		
		// Absolute reads peek at the order byte and at the type int at offset 1, so the handler
		// can read the full header itself.
		byte order = in.get (in.position()); 
		
		setOrder(order, in);
		
		int type = in.getInt (in.position() + 1); 
		
		switch (type) {
		
		  case 1:
			  doPoint(in);
			  break;
	        	
		  case 2:
			  doLineString(in);
			  break;
	        
		  case 3:
			  doPolygon(in);
			  break;
	        
		  case 4:
			  doMultiPoint(in);
			  break;
	        
		  case 5:
			  doMultiLineString(in);
			  break;
	        
		  case 6:
			  doMultiPolygon(in);
			  break;
  
		  // Geometry collections throw; any type outside 1 to 7 is left untouched.
		  case 7:
			  throw new Exception(" Not Supported COLLECTION-Type.");
	
		  default:
			  break;
		}	
	}
	
	
	private void doPoint(ExByteBuffer in) throws Exception {

		byte order = in.get();
		setOrder(order, in);
		// Skips the type int, which filter has already dispatched on.
		in.getInt();
		
		int pos = in.position();
		
		double x = in.getDouble();
		double y = in.getDouble();
		
    // WKB stores x then y. y goes in as the northing and x as the easting, and the easting is
    // written back into the x slot.
    XnYe xy = trans.STM2TTM(y, x);
    
    in.position(pos);
    in.putDouble(xy.y);
    in.putDouble(xy.x);
	}
	
	
	private void asPoint(ExByteBuffer in) throws Exception {

		byte order = in.get();
		setOrder(order, in);
		in.getInt();
		
		int pos = in.position();
		
		double x = in.getDouble();
		double y = in.getDouble();
		
    XnYe xy = trans.STM2TTM(y, x);
    
    in.position(pos);
    in.putDouble(xy.y);
    in.putDouble(xy.x);
	}	
	
	
	private void doMultiPoint(ExByteBuffer in) throws Exception {

		// Each member point carries its own order byte and type, so asPoint re-applies the byte
		// order per point.
		byte order = in.get();
		setOrder(order, in);
		
		in.getInt();
		int numPoints = in.getInt();
		
		for (int i=0; i<numPoints; i++) {

			asPoint(in);
		}
	}
	
	
	private void asLine(ExByteBuffer in) throws Exception {

		byte order = in.get();
		setOrder(order, in);
		
		in.getInt();
		
		int numPoints = in.getInt();
		
		doCoord(in, numPoints);
	}

	
	private void doLineString(ExByteBuffer in) throws Exception {

		asLine(in);
	}
		
	
	private void doMultiLineString(ExByteBuffer in) throws Exception {

		byte order = in.get();
		setOrder(order, in);

		in.getInt();
		
		int numLineStrings = in.getInt();
		
		for (int i=0; i<numLineStrings; i++) {
			
			asLine(in);
		}
	}
		
	
	private void asPolygon(ExByteBuffer in) throws Exception {

		byte order = in.get();
		setOrder(order, in);
		
		in.getInt(); // wkbPolygon
		
		int numRings = in.getInt();
		
		if (numRings == 1) {

			doRing(in);
			
		  return;
		}
		
		for (int i=0; i<numRings; i++) {

			doRing(in);
		}
	}
	
	
	private void doPolygon(ExByteBuffer in) throws Exception {

		asPolygon(in);
	}


	/**
	 * A ring has no header, only a point count followed by its coordinate pairs.
	 */
	private void doRing(ExByteBuffer in) throws Exception {

		int numPoints = in.getInt();
		
		doCoord(in, numPoints);
	}
		
	
	private void doMultiPolygon(ExByteBuffer in) throws Exception {

		byte order = in.get();
		setOrder(order, in);

		in.getInt();
		
		int numPolygons = in.getInt();
		
		for (int i=0; i<numPolygons; i++) {

			asPolygon(in);
		}
	}
		
	
	private void doCoord(ExByteBuffer in, int count) throws Exception {
		
		for (int i=0; i<count; i++) {
			
			int pos = in.position();
			
			double x = in.getDouble();
			double y = in.getDouble();
			
	    XnYe xy = trans.STM2TTM(y, x);
	    
	    in.position(pos);
	    in.putDouble(xy.y);
	    in.putDouble(xy.x);
		}
	}
}
