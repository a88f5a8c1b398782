package calnovan.geom;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * Geometry 좌표 집합.<BR>
 * Line, Linearing, Polygon 구성의 단일점의 집합 클래스이다.
 * Buffer 형태를 float가 아닌 double 내부 좌표구조를 갖는다.
 * 
 */
public class CoordinateSeq {

	private static final int INIT_SIZE = 256;   //기본적인 Coordinate 구성
	private static final int EXPAND_MAX = 256;
	/**
	 * Count of stored doubles, not points. There are two per point, so size() is numCoords/2.
	 */
	transient int numCoords = 0;			//점의 총 개수
	transient double[] doubleCoords = null;  // 점의 xy 좌표 Buffer

	/**
	 * Class constructor
	 *
	 */
	public CoordinateSeq() {
		this(CoordinateSeq.INIT_SIZE);
	}

	/**
	 * Class constructor
	 *
	 * @param initialCapacity 초기 사용 량
	 */
	public CoordinateSeq(int initialCapacity) {
		this.doubleCoords = new double[initialCapacity*2];		
	}

	/**
	 * 좌표점을 추가한다.
	 *
	 * @param x x좌표
	 * @param y y좌표
	 */
	public void append(double x, double y) {
		// A point equal to the last stored one is dropped, so consecutive duplicates never enter
		// the sequence.
		if(numCoords > 1) {
			if(doubleCoords[numCoords-2] == x && doubleCoords[numCoords-1] == y) return;
		}
		needRoom(2);
		doubleCoords[numCoords++] = x;
		doubleCoords[numCoords++] = y;
	}

	/**
	 * Grows by the current length, capped at 512 doubles, and at least by what is needed. For
	 * example, a 512-length buffer becomes 1024, then 1536.
	 */
	private void needRoom(int newCoords) {
		int size = doubleCoords.length;
		if (numCoords+newCoords > size) {
			int grow = size;
			if (grow > 512) grow = 512;
			if (grow < newCoords) grow = newCoords;				
			doubleCoords = Arrays.copyOf(doubleCoords, size+grow);
		}
	}
	
	/**
	 * Instance 데이터를 재활용한다.
	 */
	public void reset() {
		// Keeps the buffer, and old values stay in it until overwritten.
		numCoords = 0;
	}

	/**
	 * 정점의 총 개수.
	 *
	 * @return 정점의 총 개수
	 */
	public int size () {
		return numCoords/2;
	}

	/**
	 * Double array 형태로 변환한다.
	 *
	 * @return Double 좌표 배열
	 */
	public double[] toArray() {
		double[] d = new double[numCoords];
		System.arraycopy(doubleCoords, 0, d, 0, numCoords);
		return d;
	}
	
	public GeneralPath toPath (){
		GeneralPath path = new GeneralPath();
		path.moveTo(getX(0), getY(0));
		int size = size();
		for(int x=1; x<size; x++){
			path.lineTo(getX(x), getY(x));	
		}
		return path;
	}

	/**
	 * Java coordinate 배열 형태로 변환한다.
	 *
	 * @return java coordinate 객체 배열.
	 */
	public Coordinate[] toCoordinate() {
		int size = size();
		Coordinate[] cd = new Coordinate[size];
		for(int x=0; x<size; x++) {
			cd[x] = new Coordinate(getX(x), getY(x));
		}
		return cd;
	}

	/**
	 * Java coordinate 형태의 좌표 값을 반환한다.
	 *
	 * @param idx coordinate 배열 위치
	 * @return coordinate 객체
	 */
	public Coordinate get(int idx) {
		return new Coordinate(doubleCoords[idx+idx], doubleCoords[idx+idx+1]); 
	}

	/**
	 * 특정위치의 좌표 값을 반환한다.
	 *
	 * @param idx 좌표 배열 위치
	 * @return x좌표
	 */
	public double getX(int idx) {
		return doubleCoords[idx+idx];
	}
	/**
	 * 특정위치의 좌표 값을 반환한다.
	 *
	 * @param idx 좌표 배열 위치
	 * @return y좌표
	 */	
	public double getY(int idx) {
		return doubleCoords[idx+idx+1];
	}
	/**
	 * 전체 좌표를 이동시킨다.
	 * @param dx x좌표 이동 폭
	 * @param dy y좌표 이동 폭
	 */
	public void move(double dx, double dy) {
		int n = this.numCoords/2;
		for (int i=0, x=0; i<n; i++, x+=2) {
			this.doubleCoords[x] += dx;
			this.doubleCoords[x+1] += dy;
		}
	}
	/**
	 * 특정좌표를 이동시킨다.
	 * @param dx x좌표 이동 폭
	 * @param dy y좌표 이동 폭
	 */
	public void move(double dx, double dy, int idx) {
		if (idx<0 || idx>=this.size()) return;
		int offset = idx*2;
		this.doubleCoords[offset] += dx;
		this.doubleCoords[offset+1] += dy;
	}
	/**
	 * LinearRing의 제어점을 이동시킨다.
	 * @param dx x좌표 이동 폭
	 * @param dy y좌표 이동 폭
	 */
	public void moveAtRing(double dx, double dy, int idx) {
		if (idx<0 || idx>=this.size()) return;
		// A ring's first and last points are the same vertex, so moving either end moves both to
		// keep the ring closed.
		if (idx==0 || idx==this.size()-1) {
			this.doubleCoords[0] += dx;
			this.doubleCoords[1] += dy;
			this.doubleCoords[this.numCoords-2] += dx;
			this.doubleCoords[this.numCoords-1] += dy;
		} else {
			int offset = idx*2;
			this.doubleCoords[offset] += dx;
			this.doubleCoords[offset+1] += dy;
		}
	}
	
	/**
	 * 특정위치의 좌표를 삭행한다.
	 *
	 * @param idx bound 배열 위치.
	 */
	public void remove(int idx) {
		if (idx<0 || idx>=size()) return;
		int offset = idx*2;
		// Allocates an exactly sized array, so spare capacity is lost and the next append must
		// grow.
		double[] d = new double[this.numCoords-2];
		System.arraycopy(this.doubleCoords, 0, d, 0, offset);
		System.arraycopy(this.doubleCoords, offset+2, d, offset, this.numCoords-(offset+2));
		this.doubleCoords = d;
		this.numCoords = d.length;
	}
	
	/**
	 * 특정위치의 좌표를 삭행한다.
	 *
	 * @param idx bound 배열 위치.
	 */
	public void removeAtRing(int idx) {
		if (idx<0 || idx>=size()) return;
		// Removing an end drops both ends and closes the ring again on the new first point. For
		// example, A B C D A becomes B C D B.
		if (idx == 0 || idx == size()-1) {
			double[] d = new double[this.numCoords-2];
			System.arraycopy(this.doubleCoords, 2, d, 0, this.numCoords-4);
			d[d.length-2] = d[0];
			d[d.length-1] = d[1];
			this.doubleCoords = d;
			this.numCoords = d.length;
		} else {
			int offset = idx*2;
			double[] d = new double[this.numCoords-2];
			System.arraycopy(this.doubleCoords, 0, d, 0, offset);
			System.arraycopy(this.doubleCoords, offset+2, d, offset, this.numCoords-(offset+2));
			this.doubleCoords = d;
			this.numCoords = d.length;
		}
	}	

	/**
	 * 특정 위치에 좌표를 추가한다.
	 *
	 * @param idx bound 배열 위치.
	 */
	protected void add(int idx, double x, double y) {
		// Inserts before idx. An idx equal to size() is rejected, so this cannot append at the
		// end.
		if (idx<0 || idx>=size()) return;
		int offset = idx*2;
		double[] d = new double[this.numCoords+2];
		System.arraycopy(this.doubleCoords, 0, d, 0, offset);
		d[offset] = x;
		d[offset+1] = y;
		System.arraycopy(this.doubleCoords, offset, d, offset+2, this.numCoords-offset);
		this.doubleCoords = d;
		this.numCoords = d.length;
	}

	/**
	 * 특정 위치의 좌표를 변경한다.
	 *
	 * @param idx bound 배열 위치.
	 * @param x 변경할 x 좌표 값.
	 * @param y 변경할 y 좌표 값.
	 */
	public void replace(int idx, double x, double y) {
		if (idx<0 || idx>=size()) return;
		int offset = idx*2;
		this.doubleCoords[offset] = x;
		this.doubleCoords[offset+1] = y;
	}
	
	/**
	 * LinearRing의 제어점을 변경한다.
	 *
	 * @param idx bound 배열 위치.
	 * @param x 변경할 x 좌표 값.
	 * @param y 변경할 y 좌표 값.
	 */
	public void replaceAtRing(int idx, double x, double y) {
		if (idx<0 || idx>=size()) return;
		// Same closure rule as moveAtRing: both ends get the new value.
		if (idx==0 || idx==size()-1) {
			this.doubleCoords[0] = x;
			this.doubleCoords[1] = y;
			this.doubleCoords[this.numCoords-2] = x;
			this.doubleCoords[this.numCoords-1] = y;
		} else {		
			int offset = idx*2;
			this.doubleCoords[offset] = x;
			this.doubleCoords[offset+1] = y;
		}
	}	

	/**
	 * 최대포함 사각형 정보를 반환한다.
	 *
	 * @return 최대포함 사각형 정보.
	 */
	public final Envelope getEnvelope() {
		double maxx, minx, maxy, miny;
		int i = this.numCoords;
		if (i > 0) {
			// Scans from the end. An empty sequence yields an envelope with all bounds at 0.
			maxy = miny = this.doubleCoords[--i];
			maxx = minx = this.doubleCoords[--i];
			while (i > 0) {
				double y = this.doubleCoords[--i];
				double x = this.doubleCoords[--i];
				if (x < minx) minx = x;
				if (y < miny) miny = y;
				if (x > maxx) maxx = x;
				if (y > maxy) maxy = y;
			}
		} else {
			minx    = maxx    = miny    = maxy  = 0.0;
		}
		return new Envelope(minx, miny, maxx, maxy);
	}

	/**
	 * 좌표값이 비어있는가 여부를 판단한다.
	 *
	 * @return 비어 있으면 true, 값이 있으면 false.
	 */
	public boolean isEmpty () {
		if (numCoords == 0) return true;
		return false;
	}

	/**
	 * 좌표의 방향성을 상반대로 역행시킨다. (LinearRing, Polygon, LineString의 좌표를 역순으로 변경.)
	 *
	 * @param seq 좌표집합
	 */
	public static void reverse(CoordinateSeq seq) {
		// Swaps points from both ends toward the middle, and with an odd point count the middle
		// point stays put. For example, 5 points take 2 swaps.
		int n = seq.numCoords/2/2;
		double tmpx = 0.0, tmpy = 0.0;
		for (int i=0, x=0; i<n; i++, x+=2) {
			tmpx = seq.doubleCoords[x];
			tmpy = seq.doubleCoords[x+1];
			int idx_x = seq.numCoords-2-x;
			int idx_y = seq.numCoords-1-x;
			seq.doubleCoords[x] = seq.doubleCoords[idx_x];
			seq.doubleCoords[x+1] = seq.doubleCoords[idx_y];
			seq.doubleCoords[idx_x] = tmpx;
			seq.doubleCoords[idx_y] = tmpy;
		}
	}

	/**
	 * String 형태로 반환한다.<BR>
	 * String 구조는 (x1 y1,x2 y2,...) 이다.
	 *
	 * @return 실제 좌표 값.
	 */
	public String toString() {
		int n= size();
		StringBuilder strBuf = new StringBuilder(8192);
		strBuf.append("(");			
		for(int i=0, x=0; i<n; i++, x+=2) {
			double px = doubleCoords[x];
			double py = doubleCoords[x+1];
			if(x == 0) {
				strBuf.append(px).append(" ").append(py);
			} else {
				strBuf.append(",").append(px).append(" ").append(py);					
			}				
		}
		strBuf.append(")");
		return strBuf.toString();
	}

	/**
	 * Returns the nearest point on any segment if it lies within snap, else null. geomVertexIndex
	 * holds the start vertex of that segment.
	 */
	public AnyVertex getLineSnap(double px, double py, double snap) {				
		AnyVertex shortest = null;
		double shortestLen = Double.MAX_VALUE;
		int n = size();
		// Fewer than two points means no segments, so the result is null.
		for(int i=0, x=0; i<n-1; i++, x+=2) {			
			double sx = doubleCoords[x];
			double sy = doubleCoords[x+1];
			double ex = doubleCoords[x+2];
			double ey = doubleCoords[x+3];
			AnyVertex pt = Utility.getShortest(px, py, sx, sy, ex, ey);
			if(pt.getLen() >= 0 && shortestLen > pt.getLen()) {
				shortestLen = pt.getLen();				
				shortest = new AnyVertex(pt.getX(), pt.getY(), shortestLen);
				shortest.setIndex(0, i, -1, -1);
			}
		}
		if(shortest != null && shortest.getLen() <= snap) {
			return shortest;
		}
		return null;
	}
	
	/**
	 * Returns true as soon as any segment lies within snap.
	 */
	public boolean isLineSnap(double px, double py, double snap) {				
		int n = size();
		for(int i=0, x=0; i<n-1; i++, x+=2) {		
			double x1 = doubleCoords[x];
			double y1 = doubleCoords[x+1];
			double x2 = doubleCoords[x+2];
			double y2 = doubleCoords[x+3];
			double tempDistance = Line2D.ptSegDist(x1, y1, x2, y2, px, py);
			if(tempDistance <= snap){
				return true;
			}	
		}
		return false;
	}

	/**
	 * Returns the first vertex within snap in storage order, not the nearest one.
	 */
	public AnyVertex getVertexSnap(double px, double py, double snap) {
		int n = size();
		for(int i=0, x=0; i<n; i++,x+=2) {
			double x1 = doubleCoords[x];
			double y1 = doubleCoords[x+1];			
			double d = Point2D.distance(x1, y1, px, py);
			if(d <= snap){
				AnyVertex pt = new AnyVertex(x1, y1, d);
				pt.setIndex(0, i, -1, -1);
				return pt;
			}
		}
		return null;
	}
}
