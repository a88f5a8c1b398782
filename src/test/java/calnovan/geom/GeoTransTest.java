/*
 * Tests GeoTrans between a Bessel-based grid and a GRS80-based grid, with the same CTR parameters
 * set on every GeoTrans it builds.
 */
package calnovan.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.CTR;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.GeoTrans;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import org.junit.jupiter.api.Test;

/**
 * Coordinates taken from one system to another through GeoTrans and back land where they started.
 */
class GeoTransTest {

	private static final GeoParam BESSEL = new GeoParam( new Ellipsoid( "BESSEL", 6377397.155, 299.15281280 ), new Base( "tm127", 10, 500000, 200000, 38, 127, 1 ) );
	private static final GeoParam UTMK = new GeoParam( new Ellipsoid( "GRS80", 6378137, 298.257222101 ), new Base( "utmk", 10, 2000000, 1000000, 38, 127.5, 0.9996 ) );

	/**
	 * A fresh GeoTrans for each call, so the tests share no state.
	 */
	private static GeoTrans trans( GeoParam src, GeoParam tgt ) {
		GeoTrans t = new GeoTrans();
		CTR ctr = new CTR();
		ctr.setParam( 115.8, -474.99, -674.11, 1.16, -2.31, -1.63, -6.43 );
		t.setCTR( ctr );
		t.setModel( src, tgt );
		return t;
	}

	@Test
	void originOfTheGridIsItsBasePoint() {
		// STM2TGP takes grid x and y; at the grid's offsets 500000 and 200000 it has to give
		// exactly the base point 38, 127.
		LatiLong gp = trans( BESSEL, BESSEL ).STM2TGP( 500000, 200000 );
		assertEquals( 38, gp.latitude, 1e-9 );
		assertEquals( 127, gp.longitude, 1e-9 );
	}

	@Test
	void gridToOtherDatumAndBack() {
		// The point is near the grid origin, so the forward and back transforms are exercised
		// where both grids are defined.
		XnYe there = trans( BESSEL, UTMK ).STM2TTM( 551234.5, 198765.25 );
		// another datum and grid, not a copy
		assertEquals( true, Math.abs( there.x - 551234.5 ) > 1000 );
		XnYe back = trans( UTMK, BESSEL ).STM2TTM( there.x, there.y );
		// The round trip has to land within 0.05 on each axis.
		assertEquals( 551234.5, back.x, 0.05 );
		assertEquals( 198765.25, back.y, 0.05 );
	}
}
