/*
 * Checks that geometries survive a write and a read through a shapefile with two attribute
 * columns. The write helper declares a NAME text field and a CNT numeric field, then appends each
 * geometry converted by GEOM2SHP (or a ShpNull for a null entry) with its record, writes the
 * header and closes. Each test then opens the same base path with ShapeFileReader, steps with
 * next() and converts shapes back with SHP2GEOM. Polygons are compared as java.awt.geom.Area
 * regions plus the sorted areas of their polygons, and lines by the text of their coordinates.
 */
package calnovan.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.shp.DBaseField;
import calnovan.geom.shp.DBaseHeader;
import calnovan.geom.shp.GEOM2SHP;
import calnovan.geom.shp.SHP2GEOM;
import calnovan.geom.shp.ShapeFileReader;
import calnovan.geom.shp.ShapeFileWriter;
import calnovan.geom.shp.ShpNull;
import calnovan.io.WKT2GEOM;

import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Geometries written to a shapefile through GEOM2SHP and ShapeFileWriter come back through
 * ShapeFileReader and SHP2GEOM with the same shapes and attributes.
 */
class ShapeFileRoundTripTest {

	/**
	 * JUnit supplies a temporary directory that holds every file the write helper creates.
	 */
	@TempDir
	File dir;

	/**
	 * Writes geoms[i] with records[i] into dir/name and returns that base path, without extension,
	 * for ShapeFileReader.open. records needs at least geoms.length rows, each a String then an
	 * Integer to match NAME and CNT. type is the shapefile shape type code given to the writer.
	 */
	private String write( String name, int type, XGeometry[] geoms, Object[][] records ) throws Exception {
		ArrayList<DBaseField> fields = new ArrayList<DBaseField>();
		fields.add( new DBaseField( "NAME", DBaseField.C_TYPE, 10, 0 ) );
		fields.add( new DBaseField( "CNT", DBaseField.N_TYPE, 8, 0 ) );
		String base = new File( dir, name ).getPath();
		ShapeFileWriter w = new ShapeFileWriter();
		w.open( base, new DBaseHeader( fields ), type, true );
		for( int i = 0; i < geoms.length; i++ ) {
			// A null entry becomes a ShpNull record, so a record without geometry still keeps its
			// attribute row; the null-record test relies on this.
			w.append( geoms[i] == null ? new ShpNull() : GEOM2SHP.convert( geoms[i] ), records[i] );
		}
		// The header is written once every record has been appended, and the file is read only
		// after close.
		w.writeHeader();
		w.close();
		return base;
	}

	@Test
	void polygonsWithHolesAndAttributes() throws Exception {
		XGeometry[] geoms = {
			WKT2GEOM.convert( "POLYGON((0 0,0 100,100 100,100 0,0 0),(20 20,40 20,40 40,20 40,20 20))" ),
			WKT2GEOM.convert( "MULTIPOLYGON(((200 0,300 0,300 50,200 0)),((400 0,500 0,500 100,400 100,400 0),(410 10,420 10,420 20,410 10)))" ) };
		Object[][] records = { { "lot A", Integer.valueOf( 7 ) }, { "lot B", Integer.valueOf( 12 ) } };
		// Shape type 5 is the shapefile polygon type; the polygon and the multipolygon are one
		// record each.
		String base = write( "poly", 5, geoms, records );

		ShapeFileReader r = new ShapeFileReader();
		r.open( base );
		for( int i = 0; i < geoms.length; i++ ) {
			assertTrue( r.next() );
			// SHP2GEOM gives an XMultiPolygon for a polygon record, the single polygon included,
			// so the cast holds for both records.
			XMultiPolygon back = (XMultiPolygon) SHP2GEOM.convert( r.getShape() );
			assertEquals( records[i][0], r.getString( 0 ) );
			// CNT is read back as a long, so the Integer record value is widened before comparing.
			assertEquals( ( (Integer) records[i][1] ).longValue(), r.getLong( 1 ) );
			// Area equality compares the covered region, which need not show which shell a hole
			// was grouped with; the check below covers that.
			assertTrue( new Area( geoms[i] ).equals( new Area( back ) ), "shape " + i );
			// each hole stays with its own shell
			assertEquals( areas( geoms[i] ), areas( back ) );
		}
		// next() returns false after the last record, so exactly as many records came back as were
		// written.
		assertFalse( r.next() );
		r.close();
		// The 100 by 100 shell (10000) less its 20 by 20 hole (400) gives 9600, which shows area()
		// subtracts holes.
		assertEquals( List.of( 9600.0 ), areas( geoms[0] ) );
	}

	@Test
	void nullRecordBetweenPolygonsKeepsTheNextOne() throws Exception {
		XGeometry lot = WKT2GEOM.convert( "POLYGON((0 0,0 100,100 100,100 0,0 0))" );
		Object[][] records = { { "a", Integer.valueOf( 1 ) }, { "b", Integer.valueOf( 2 ) }, { "c", Integer.valueOf( 3 ) } };
		ShapeFileReader r = new ShapeFileReader();
		// The middle one of three records is a ShpNull, and the third must still line up with its
		// own attributes.
		r.open( write( "gap", 5, new XGeometry[] { lot, null, lot }, records ) );
		assertTrue( r.next() );
		assertTrue( r.next() );
		assertTrue( r.getShape() instanceof ShpNull );
		assertTrue( r.next() );
		// The third record reads NAME c, so the null record did not shift the attribute rows.
		assertEquals( "c", r.getString( 0 ) );
		assertTrue( new Area( lot ).equals( new Area( SHP2GEOM.convert( r.getShape() ) ) ) );
		r.close();
	}

	/**
	 * Lists the area of a single XPolygon, or of each polygon of any other geometry cast to
	 * XMultiPolygon, sorted ascending so polygon order does not matter. For the first test's
	 * multipolygon that is 2500 (triangle of base 100 and height 50) and 9950 (the 100 square less
	 * its triangular hole of 50).
	 */
	private static List<Double> areas( XGeometry g ) {
		List<Double> list = new ArrayList<Double>();
		if( g instanceof XPolygon ) list.add( ( (XPolygon) g ).area() );
		else for( int k = 0; k < ( (XMultiPolygon) g ).getNumPolygon(); k++ ) list.add( ( (XMultiPolygon) g ).getPolygon( k ).area() );
		Collections.sort( list );
		return list;
	}

	@Test
	void lineKeepsItsVertices() throws Exception {
		XLineString line = (XLineString) WKT2GEOM.convert( "LINESTRING(1.5 2,3 4.25,-5 0)" );
		// Shape type 3 is the shapefile polyline type; the file holds one record with one line.
		String base = write( "line", 3, new XGeometry[] { line }, new Object[][] { { "road", Integer.valueOf( 1 ) } } );
		ShapeFileReader r = new ShapeFileReader();
		r.open( base );
		assertTrue( r.next() );
		// A line record comes back as an XMultiLineString, here with one part.
		XMultiLineString back = (XMultiLineString) SHP2GEOM.convert( r.getShape() );
		r.close();
		// getCoordinate gives one coordinate sequence per part; comparing their text checks every
		// vertex, the fractional and negative ones included.
		assertEquals( 1, back.getCoordinate().length );
		assertEquals( line.getCoordinate().toString(), back.getCoordinate()[0].toString() );
	}
}
