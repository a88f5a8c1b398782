package calnovan.geom;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Plane geometry helpers on coordinate sequences: lengths, areas, nearest points, crossings,
 * clipping, and conversion to and from java.awt.geom.Area.
 */
public class Utility {

	private Utility() {
	}

	/**
	 * Sum of the segment lengths; 0 for fewer than two points.
	 */
	public static double length( CoordinateSeq s ) {
		double len = 0;
		for( int i = 0; i < s.size() - 1; i++ ) {
			len += Point2D.distance( s.getX( i ), s.getY( i ), s.getX( i + 1 ), s.getY( i + 1 ) );
		}
		return len;
	}

	/**
	 * The point dist along the line from its first vertex. geomVertexIndex is the segment that
	 * holds it; a dist beyond either end gives that end.
	 */
	public static AnyVertex getAwayPoint( CoordinateSeq s, double dist ) {
		int n = s.size();
		if( n == 0 ) return null;
		double acc = 0;
		for( int i = 0; i < n - 1; i++ ) {
			double x1 = s.getX( i ), y1 = s.getY( i ), x2 = s.getX( i + 1 ), y2 = s.getY( i + 1 );
			double len = Point2D.distance( x1, y1, x2, y2 );
			if( acc + len >= dist && len > 0 ) {
				double r = Math.max( 0, ( dist - acc ) / len );
				AnyVertex v = new AnyVertex( x1 + ( x2 - x1 ) * r, y1 + ( y2 - y1 ) * r, Math.max( 0, dist ) );
				v.setIndex( 0, i, -1, -1 );
				return v;
			}
			acc += len;
		}
		AnyVertex v = new AnyVertex( s.getX( n - 1 ), s.getY( n - 1 ), acc );
		v.setIndex( 0, Math.max( 0, n - 2 ), -1, -1 );
		return v;
	}

	/**
	 * Index of the first vertex of the longest segment.
	 */
	public static int getLongest( CoordinateSeq s ) {
		int idx = 0;
		double max = -1;
		for( int i = 0; i < s.size() - 1; i++ ) {
			double len = Point2D.distance( s.getX( i ), s.getY( i ), s.getX( i + 1 ), s.getY( i + 1 ) );
			if( len > max ) {
				max = len;
				idx = i;
			}
		}
		return idx;
	}

	/**
	 * Shoelace area, positive for a counter-clockwise ring (y up).
	 */
	public static double signedArea( CoordinateSeq ring ) {
		int n = ring.size();
		double sum = 0;
		for( int i = 0; i < n; i++ ) {
			int j = ( i + 1 ) % n;
			sum += ring.getX( i ) * ring.getY( j ) - ring.getX( j ) * ring.getY( i );
		}
		return sum / 2;
	}

	public static boolean isCCW( CoordinateSeq ring ) {
		return signedArea( ring ) > 0;
	}

	/**
	 * Meeting point of the segments p1-p2 and q1-q2, ends included; null when they miss or are
	 * parallel.
	 */
	public static Point2D.Double intersect( double p1x, double p1y, double p2x, double p2y, double q1x, double q1y, double q2x, double q2y ) {
		double rx = p2x - p1x, ry = p2y - p1y, sx = q2x - q1x, sy = q2y - q1y;
		double d = rx * sy - ry * sx;
		if( d == 0 ) return null;
		double t = ( ( q1x - p1x ) * sy - ( q1y - p1y ) * sx ) / d;
		double u = ( ( q1x - p1x ) * ry - ( q1y - p1y ) * rx ) / d;
		if( t < 0 || t > 1 || u < 0 || u > 1 ) return null;
		return new Point2D.Double( p1x + t * rx, p1y + t * ry );
	}

	/**
	 * True only when segment 1-2 properly crosses segment 3-4; a shared end point or a touch is
	 * no crossing.
	 */
	public static boolean isCross( double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4 ) {
		return side( x1, y1, x2, y2, x3, y3 ) * side( x1, y1, x2, y2, x4, y4 ) < 0
			&& side( x3, y3, x4, y4, x1, y1 ) * side( x3, y3, x4, y4, x2, y2 ) < 0;
	}

	private static double side( double ax, double ay, double bx, double by, double cx, double cy ) {
		return Math.signum( ( bx - ax ) * ( cy - ay ) - ( by - ay ) * ( cx - ax ) );
	}

	/**
	 * The point of segment s-e nearest to p, with its distance as len.
	 */
	public static AnyVertex getShortest( double px, double py, double sx, double sy, double ex, double ey ) {
		double dx = ex - sx, dy = ey - sy;
		double d = dx * dx + dy * dy;
		double r = d == 0 ? 0 : ( ( px - sx ) * dx + ( py - sy ) * dy ) / d;
		r = Math.max( 0, Math.min( 1, r ) );
		double x = sx + r * dx, y = sy + r * dy;
		return new AnyVertex( x, y, Point2D.distance( px, py, x, y ) );
	}

	/**
	 * The nearest point over all segments of the line; null with no segment.
	 */
	public static AnyVertex findShortestPointOnLine( CoordinateSeq line, double x, double y ) {
		AnyVertex best = null;
		for( int i = 0; i < line.size() - 1; i++ ) {
			AnyVertex v = getShortest( x, y, line.getX( i ), line.getY( i ), line.getX( i + 1 ), line.getY( i + 1 ) );
			if( best == null || v.getLen() < best.getLen() ) {
				v.setIndex( 0, i, -1, -1 );
				best = v;
			}
		}
		return best;
	}

	/**
	 * Direction from point 1 to point 2 in radians, in (-PI, PI].
	 */
	public static double findLineAngle( double x1, double y1, double x2, double y2 ) {
		return Math.atan2( y2 - y1, x2 - x1 );
	}

	/**
	 * An arrow head with its tip at the origin and its body along +x.
	 */
	public static Shape createArrow( double width, double length ) {
		Path2D.Double p = new Path2D.Double();
		p.moveTo( 0, 0 );
		p.lineTo( length, -width / 2 );
		p.lineTo( length, width / 2 );
		p.closePath();
		return p;
	}

	/**
	 * The pieces of the line inside the box, in order.
	 */
	public static CoordinateSeq[] intersects( CoordinateSeq s, Envelope e ) {
		List<CoordinateSeq> list = new ArrayList<CoordinateSeq>();
		clip( s, e, list );
		return list.toArray( new CoordinateSeq[list.size()] );
	}

	public static CoordinateSeq[] intersects( CoordinateSeq[] s, Envelope e ) {
		List<CoordinateSeq> list = new ArrayList<CoordinateSeq>();
		for( CoordinateSeq seq : s ) {
			clip( seq, e, list );
		}
		return list.toArray( new CoordinateSeq[list.size()] );
	}

	// Liang-Barsky per segment; a piece ends where a segment leaves the box.
	private static void clip( CoordinateSeq s, Envelope e, List<CoordinateSeq> out ) {
		CoordinateSeq cur = null;
		for( int i = 0; i < s.size() - 1; i++ ) {
			double x1 = s.getX( i ), y1 = s.getY( i ), dx = s.getX( i + 1 ) - x1, dy = s.getY( i + 1 ) - y1;
			double[] t = { 0, 1 };
			if( clipT( -dx, x1 - e.minx, t ) && clipT( dx, e.maxx - x1, t ) && clipT( -dy, y1 - e.miny, t ) && clipT( dy, e.maxy - y1, t ) ) {
				if( cur == null ) {
					cur = new CoordinateSeq( 16 );
					cur.append( x1 + t[0] * dx, y1 + t[0] * dy );
				}
				cur.append( x1 + t[1] * dx, y1 + t[1] * dy );
				if( t[1] == 1 ) continue;
			}
			if( cur != null && cur.size() > 1 ) out.add( cur );
			cur = null;
		}
		if( cur != null && cur.size() > 1 ) out.add( cur );
	}

	private static boolean clipT( double p, double q, double[] t ) {
		if( p == 0 ) return q >= 0;
		double r = q / p;
		if( p < 0 ) {
			if( r > t[1] ) return false;
			if( r > t[0] ) t[0] = r;
		} else {
			if( r < t[0] ) return false;
			if( r < t[1] ) t[1] = r;
		}
		return true;
	}

	/**
	 * The Area's outline as closed rings, each polygon's holes first and its shell last.
	 */
	public static XMultiPolygon toPolygon( Area a ) {
		List<CoordinateSeq> rings = new ArrayList<CoordinateSeq>();
		CoordinateSeq cur = null;
		double[] c = new double[6];
		for( PathIterator it = a.getPathIterator( null, 0.1 ); !it.isDone(); it.next() ) {
			int seg = it.currentSegment( c );
			if( seg == PathIterator.SEG_MOVETO ) {
				cur = new CoordinateSeq( 16 );
				rings.add( cur );
				cur.append( c[0], c[1] );
			} else if( seg == PathIterator.SEG_LINETO ) {
				cur.append( c[0], c[1] );
			} else if( seg == PathIterator.SEG_CLOSE && cur != null && !cur.get( 0 ).equals( cur.get( cur.size() - 1 ) ) ) {
				cur.append( cur.getX( 0 ), cur.getY( 0 ) );
			}
		}
		// shells wind like the largest ring, holes the other way
		double big = 0;
		for( CoordinateSeq r : rings ) {
			double sa = signedArea( r );
			if( Math.abs( sa ) > Math.abs( big ) ) big = sa;
		}
		List<CoordinateSeq> shells = new ArrayList<CoordinateSeq>();
		List<List<CoordinateSeq>> holes = new ArrayList<List<CoordinateSeq>>();
		for( CoordinateSeq r : rings ) {
			if( signedArea( r ) * big > 0 ) {
				shells.add( r );
				holes.add( new ArrayList<CoordinateSeq>() );
			}
		}
		for( CoordinateSeq r : rings ) {
			if( signedArea( r ) * big > 0 ) continue;
			int owner = -1;
			for( int k = 0; k < shells.size(); k++ ) {
				Path2D path = shells.get( k ).toPath();
				int in = 0;
				for( int i = 0; i < r.size(); i++ ) {
					if( path.contains( r.getX( i ), r.getY( i ) ) ) in++;
				}
				if( in * 2 > r.size() && ( owner < 0 || Math.abs( signedArea( shells.get( k ) ) ) < Math.abs( signedArea( shells.get( owner ) ) ) ) ) owner = k;
			}
			if( owner >= 0 ) holes.get( owner ).add( r );
		}
		List<CoordinateSeq> all = new ArrayList<CoordinateSeq>();
		int[] outer = new int[shells.size()];
		for( int k = 0; k < shells.size(); k++ ) {
			all.addAll( holes.get( k ) );
			all.add( shells.get( k ) );
			outer[k] = all.size() - 1;
		}
		return new XMultiPolygon( all.toArray( new CoordinateSeq[all.size()] ), outer );
	}

	/**
	 * An Area of the rings in stored (world) coordinates; holes cut out whatever their winding.
	 */
	public static Area toArea( XPolygon p ) {
		return toArea( p.getCoordinate() );
	}

	public static Area toArea( XMultiPolygon p ) {
		return toArea( p.getCoordinate() );
	}

	private static Area toArea( CoordinateSeq[] rings ) {
		Path2D.Double path = new Path2D.Double( Path2D.WIND_EVEN_ODD );
		for( CoordinateSeq r : rings ) {
			path.append( r.toPath(), false );
			path.closePath();
		}
		return new Area( path );
	}

	/**
	 * Area-weighted centroid of the exterior ring, or the envelope centre when it has no area.
	 */
	public static Coordinate getCentre( XPolygon p ) {
		CoordinateSeq r = p.getExterior();
		double a = 0, cx = 0, cy = 0;
		for( int i = 0; i < r.size(); i++ ) {
			int j = ( i + 1 ) % r.size();
			double f = r.getX( i ) * r.getY( j ) - r.getX( j ) * r.getY( i );
			a += f;
			cx += ( r.getX( i ) + r.getX( j ) ) * f;
			cy += ( r.getY( i ) + r.getY( j ) ) * f;
		}
		if( a == 0 ) return p.getEnvelope().center();
		return new Coordinate( cx / ( 3 * a ), cy / ( 3 * a ) );
	}
}
