/*
 * Maps a world envelope onto a grid of 256-pixel JPEG tiles whose ground size doubles per level,
 * working directly in the tile side's projected units. initParam fixes the tile side's ellipsoid
 * and projection, ensureModel adds seven fixed transform parameters, and reset chooses the scale,
 * level and start column and row that getTileBound and getImageURL then use. Scales here are
 * ground units per pixel, so larger values are coarser. Columns and rows count from
 * INDEX_BASE_POINT, with rows increasing northward.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.geom.Point2D;

@Deprecated
public class NsdiMap extends OpenMap {
	
	private static final String LEVEL_DIR = "L";
	private static final String IMG_TYPE = "jpg";

	private static final String[] SERVERS = {
		"www.nsdi.go.kr/satdata",
		"www.nsdi.go.kr/satdata",
		"www.nsdi.go.kr/satdata",
		"www.nsdi.go.kr/satdata"
		};

	public static final int STATIC_WIDTH = 256;
	public static final int STATIC_HEIGHT = 256;
	/**
	 * Origin of the tile grid in tile-side units; column c starts at -30000 + c * tile width.
	 */
	public static final Point2D.Double INDEX_BASE_POINT = new Point2D.Double(-30000, -60000);

	/**
	 * Ground units per pixel for each level index, finest first.
	 */
	private static final double[] MAP_SCALE = {0.25, 0.5, 1.0, 2.0, 4.0, 
		8.0, 16.0, 32.0, 64.0, 128.0, 256.0, 512.0, 1024.0, 2048.0};

	private double realImgWidth;
	private double realImgHeight;

	@Override
	public String getFormat() { return IMG_TYPE; }

	@Override
	public void initParam(GeoParam base, GeoParam app) {
		baseEllipsoid = new Ellipsoid("WGS84", 6378137, 298.257222101);
		baseBase = new Base("tm127", 10, 500000, 200000, 38, 127, 1);

		appEllipsoid = app.ellipsoid;
		appBase = app.base;

		this.setXYOffset(app.xnOffset, app.yeOffset);
		ensureModel();
	}

	@Override
	protected void ensureModel() {
		super.ensureModel();
		// Runs after super.ensureModel() so these seven values are set on ctr last.
		ctr.setParam(115.8, -474.99, -674.11, 1.16, -2.31, -1.63, -6.43);
	}

	@Override
	public void reset(int scrWidth, int scrHeight, Envelope world) {
		XnYe minxy = transFrom(world.miny, world.minx);
		XnYe maxxy = transFrom(world.maxy, world.maxx);
		double realWidth = maxxy.y - minxy.y;
		double realHeight = maxxy.x - minxy.x;
		double cx = minxy.y + realWidth / 2;
		double cy = minxy.x + realHeight / 2;

		Point2D.Double minPoint = new Point2D.Double(cx - realWidth/2, cy - realHeight/2);
		Point2D.Double maxPoint = new Point2D.Double(cx + realWidth/2, cy + realHeight/2);
		
		// E.g. 3000 units across 1000 pixels gives 3.0, which getScale turns into 4.0, so each
		// tile spans 1024 units.
		mapScale = getScale(newScale(realWidth, realHeight, scrWidth, scrHeight));
		mapLevel = getLevel(mapScale);
		realImgWidth = STATIC_WIDTH * mapScale;
		realImgHeight = STATIC_HEIGHT * mapScale;

	    // add buffer background
		numCols = (int) Math.ceil((realWidth + realImgWidth) / realImgWidth);
		numRows = (int) Math.ceil((realHeight + realImgHeight) / realImgHeight);

	    double minx = minPoint.x - INDEX_BASE_POINT.x;
	    double maxy = maxPoint.y - INDEX_BASE_POINT.y;

	    // Columns come from the west edge and rows from the north edge; e.g. minx 200000 gives
	    // floor(230000 / 1024) = 224.
	    startColIndex = (int) Math.floor(minx / realImgWidth);
        startRowIndex = (int) Math.floor(maxy / realImgHeight);
	}
	
	private double newScale(double realWidth, double realHeight, int scrWidth, int scrHeight) {
		double newScale = 0;
		if (realWidth > realHeight) {
			newScale = realWidth / scrWidth;
		} else {
			newScale = realHeight / scrHeight;
		}
		return newScale;
	}	
	
	@Override
	public Point2D.Double[] getTileBound(int col, int row) {
		// The lower-left corner comes from the index alone, base + index * tile size, independent
		// of the start indices.
		double x = realImgWidth * col + INDEX_BASE_POINT.x;
		double y = realImgHeight * row + INDEX_BASE_POINT.y;

		double sx = x, sy = y;
		double ex = sx + realImgWidth;
		double ey = sy + realImgHeight;
		// Returned clockwise from top-left with the XnYe components swapped to (horizontal,
		// vertical) and the offsets added.
		XnYe bl = transTo(sy, sx);
		XnYe br = transTo(sy, ex);
		XnYe tl = transTo(ey, sx);
		XnYe tr = transTo(ey, ex);
		Point2D.Double[] pts = {
			new Point2D.Double(tl.y + yeOffset, tl.x + xnOffset),
			new Point2D.Double(tr.y + yeOffset, tr.x + xnOffset),
			new Point2D.Double(br.y + yeOffset, br.x + xnOffset),
			new Point2D.Double(bl.y + yeOffset, bl.x + xnOffset)};
		return pts;
	}

	@Override
	public String getImageURL(int col, int row) {
		// The host is chosen by column only; all four entries name the same host.
		int svrIdx = Math.abs(col % SERVERS.length);
		svrIdx = svrIdx < 0 ? 0 : svrIdx;
		StringBuilder sb = new StringBuilder(55);
		sb.append("http://").append(SERVERS[svrIdx]);

		// The directory is "L" plus level + 1; e.g. level 4 gives L5/row/col.jpg.
		sb.append("/").append(LEVEL_DIR).append((mapLevel + 1));
		sb.append("/").append(row).append("/").append(col);
		sb.append(".").append(IMG_TYPE);
		return sb.toString();
	}

	@Override
	protected int getLevel(double _scale) {
		for (int i=0; i<MAP_SCALE.length; i++) {
			if (_scale <= MAP_SCALE[i]) return ((i < 0) ? 0 : i);
		}
		return 0;		
	}
	
	@Override
	public double getScale(double _scale) {
		if (_scale < MAP_SCALE[0]) {
			return MAP_SCALE[0];
		} else if (_scale > MAP_SCALE[MAP_SCALE.length-1]) {
			return MAP_SCALE[MAP_SCALE.length-1];
		}
		
		double slv;
		int lv = 0;
		for (int i=0; i<MAP_SCALE.length; i++) {
			lv = i;
			if (_scale == MAP_SCALE[i]) {
				return _scale;
			}
			if (_scale < MAP_SCALE[i]) break;
		}
		if (lv > MAP_SCALE.length-1) lv = MAP_SCALE.length-1;

		double cs = 0, as = 0;
		// lv is at least 1 here, since values at or below MAP_SCALE[0] returned earlier.
		cs = MAP_SCALE[lv - 1];
		as = MAP_SCALE[lv];
		slv = as - (as - cs) / 3;
		if (slv <= _scale) lv++;
		if (lv > MAP_SCALE.length-1) lv = MAP_SCALE.length-1;
		
		return MAP_SCALE[lv] < MAP_SCALE[0] ? MAP_SCALE[0] : MAP_SCALE[lv];
	}

	@Override
	protected XnYe STM2TTM(double xn, double ye) {
		LatiLong gp = STM2TGP(xn, ye);
		// No scaling step: tile-side coordinates are the base model's projected units.
		return this.baseModel.GP2TM(gp.latitude, gp.longitude);
	}
	
	@Override
	protected XnYe SGP2TTM(double lat, double lon) {
		LatiLong gp = SGP2TGP(lat, lon);
		return this.baseModel.GP2TM(gp.latitude, gp.longitude);
	}
	
	@Override
	protected XnYe TTM2STM(double xn, double ye) {
		LatiLong gp = TTM2SGP(xn, ye);
		return appModel.GP2TM(gp.latitude, gp.longitude);
	}
	
	@Override
	protected LatiLong TTM2SGP(double xn, double ye) {
		LatiLong gp = baseModel.TM2GP(xn, ye);
		return TGP2SGP(gp.latitude, gp.longitude);
	}

}
