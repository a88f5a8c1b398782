/*
 * Decodes one geometry from an ExByteBuffer. A leading type byte chooses point, line, polygon,
 * multi-point, multi-line, multi-polygon or collection, and collection members are read by calling
 * get again. Every coordinate run passes through doLinear. It reads a count, an integer scale and
 * an absolute first point, then zig-zag deltas from GMX.unzip, each taken from a running integer
 * and divided by the scale.
 */
package calnovan.io;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.utils.ExByteBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one GMX geometry, as WKB2GMX writes it, from the buffer's position.
 */
public class GMX2GEOM {

	private GMX2GEOM() {
	}

	public static XGeometry get( ExByteBuffer in ) throws Exception {
		// The type is one signed byte; any value outside 1 to 7 ends in the exception below.
		int type = in.get();
		switch( type ) {
			case 1:
				return new XPoint( in.getFloat(), in.getFloat() );
			case 2:
				return new XLineString( doLinear( in ) );
			case 3:
				return new XPolygon( doPolygon( in ) );
			case 4: {
				int num = in.getInt();
				CoordinateSeq seq = new CoordinateSeq( num );
				for( int i = 0; i < num; i++ ) {
					// One byte before each point is read and thrown away, so the buffer stays
					// aligned with the next float pair.
					in.get();
					seq.append( in.getFloat(), in.getFloat() );
				}
				return new XMultiPoint( seq );
			}
			case 5: {
				CoordinateSeq[] lines = new CoordinateSeq[in.getInt()];
				for( int i = 0; i < lines.length; i++ ) {
					in.get();
					lines[i] = doLinear( in );
				}
				return new XMultiLineString( lines );
			}
			case 6: {
				int num = in.getInt();
				List<CoordinateSeq> rings = new ArrayList<CoordinateSeq>();
				int[] outer = new int[num];
				for( int i = 0; i < num; i++ ) {
					in.get();
					for( CoordinateSeq r : doPolygon( in ) ) rings.add( r );
					// outer[i] is the index of polygon i's shell, which doPolygon puts last;
					// polygons of 2 and 1 rings give outer {1, 2}.
					outer[i] = rings.size() - 1;
				}
				return new XMultiPolygon( rings.toArray( new CoordinateSeq[rings.size()] ), outer );
			}
			case 7: {
				XGeometry[] geoms = new XGeometry[in.getInt()];
				for( int i = 0; i < geoms.length; i++ ) {
					geoms[i] = get( in );
				}
				return new XCollection( geoms );
			}
			default:
				throw new Exception( " Invalid GMX Type." );
		}
	}

	/**
	 * The rings of a polygon, holes first and the shell (first in the stream) last.
	 */
	private static CoordinateSeq[] doPolygon( ExByteBuffer in ) throws Exception {
		int numRings = in.getInt();
		CoordinateSeq[] rings = new CoordinateSeq[numRings];
		if( numRings == 0 ) return rings;
		// The first ring in the stream is the shell and goes to the last slot, so the holes read
		// after it fill slots 0 onward.
		rings[numRings - 1] = doLinear( in );
		for( int i = 0; i < numRings - 1; i++ ) {
			rings[i] = doLinear( in );
		}
		return rings;
	}

	private static CoordinateSeq doLinear( ExByteBuffer in ) throws Exception {
		int numCoords = in.getInt();
		// The scale divides every coordinate, so x = 12345 with scale 100 gives 123.45.
		double scale = in.getInt();
		if( numCoords == 0 ) return new CoordinateSeq( 0 );
		int x = in.getInt();
		int y = in.getInt();
		CoordinateSeq seq = new CoordinateSeq( numCoords );
		seq.append( x / scale, y / scale );
		for( int i = 0; i < numCoords - 1; i++ ) {
			// Each delta is subtracted, not added: x 1000 and a delta of 3 give 997.
			x -= GMX.unzip( in );
			y -= GMX.unzip( in );
			seq.append( x / scale, y / scale );
		}
		return seq;
	}
}
