package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.view.style.ThemeStyle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * In-place sorts for drawing order.
 */
public class Sorter {

	/**
	 * Ascending zIndex, so index 0 is the bottom layer and is drawn first.
	 */
	public static void sortLayerByOrder( List<MapLayer> list ){
		Collections.sort( list, new Comparator<MapLayer>(){
			public int compare( MapLayer a, MapLayer b ){
				return a.getLayerInfo().compareTo( b.getLayerInfo() );
			}
		});
	}

	/**
	 * Ascending sequence, the natural order of ThemeStyle.
	 */
	public static void sortThemeStyle( List<ThemeStyle> list ){
		Collections.sort( list );
	}

	/**
	 * Painter's order for 2.5D buildings, which are extruded upward on the screen: the northern
	 * geometries (higher world y of the footprint's bottom) come first, so the southern ones are
	 * drawn over them.
	 */
	public static void sortGeomByHeight( GeoList list ){
		XGeometry[] geoms = list.toArray();
		Arrays.sort( geoms, new Comparator<XGeometry>(){
			public int compare( XGeometry a, XGeometry b ){
				return Double.compare( b.getEnvelope().miny, a.getEnvelope().miny );
			}
		});
		for( int i=0; i<geoms.length; i++ ){
			list.set( i, geoms[i] );
		}
	}
}
