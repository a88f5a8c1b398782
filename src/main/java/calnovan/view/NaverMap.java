/*
 * Maps a world envelope onto a grid of 256-pixel JPEG tiles served from four hosts, converting
 * between the application's projected coordinates and the tile system's own scaled coordinates.
 * initParam must run first: it fixes the tile side's ellipsoid and projection, takes the
 * application's from the caller and builds the models through ensureModel. reset then snaps the
 * view to one of fourteen zoom scales and stores mapScale, mapLevel, the start column and row and
 * the tile counts in inherited fields, which getTileBound and getImageURL read for each tile.
 * Tile-system coordinates are projected metres times 10 plus fixed offsets, and pixels are those
 * coordinates minus MINX/MINY times the scale.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NaverMap extends OpenMap {

	/**
	 * Default tile-set version written into every URL path; subclasses replace it through the
	 * inherited version field.
	 */
	private static final String VERSION = "1.40";
	private static final String IMAGE_TYPE = ".jpg";
	
	/**
	 * Tile indices are grouped into directories of 64, and those groups into directories of 16
	 * (see getImageURL).
	 */
	protected static final int DIR_LOW_COUNT = 64;
	protected static final int DIR_HIGH_COUNT = 16;

	private static final int TILE_SIZE = 256;
	
	/**
	 * Origin subtracted from tile-system coordinates before scaling to pixels, so pixel 0 lies at
	 * this point.
	 */
	private static final double MINX = 340901120;
	private static final double MINY = 141928960;

	private static final String[] SERVERS = {
		"satimg1.map.naver.com/base/",
		"satimg2.map.naver.com/base/",
		"satimg3.map.naver.com/base/",
		"satimg4.map.naver.com/base/"
		};

	/**
	 * Pixels per tile-system unit, coarsest first; an entry's 1-based position is the zoom level
	 * written into URLs.
	 */
	protected static final double[] SCALES = {
		1 / 20480.0, 1 / 10240.0, 1 / 5120.0, 1 / 2560.0, 1 / 1280.0, 1 / 640.0, 1 / 320.0, 
		1 / 160.0, 1 / 80.0, 1 / 40.0, 1 / 20.0, 1 / 10.0, 1 / 5.0, 1 / 2.5
	};
	/**
	 * Pixel size of the envelope at the chosen scale, set by reset.
	 */
	private double realImgWidth;
	private double realImgHeight;

	public NaverMap() {
		this.version = VERSION; // default version.
	}
	
	@Override
	public String getFormat() { return IMAGE_TYPE.substring(1); }

	@Override
	public void initParam(GeoParam base, GeoParam app) {
		// The tile side's ellipsoid and projection are fixed here; the base argument is not read.
		baseEllipsoid = new Ellipsoid("GRS80", 6378137, 298.257222101);
		baseBase = new Base("utmk", 10, 2000000, 1000000, 38, 127.5, 0.9996);

		appEllipsoid = app.ellipsoid;
		appBase = app.base;

		// Stored for reset and getTileBound, which subtract and re-add these offsets around every
		// transform.
		this.setXYOffset(app.xnOffset, app.yeOffset);
		ensureModel();
	}

	@Override
	public void reset(int scrWidth, int scrHeight, Envelope world) {
		// World y goes in as the first argument and x as the second, so each XnYe holds the
		// vertical coordinate in .x and the horizontal in .y, which the width and height lines
		// rely on.
		XnYe minxy = transFrom(world.miny - xnOffset, world.minx - yeOffset);
		XnYe maxxy = transFrom(world.maxy - xnOffset, world.maxx - yeOffset);
	
		double realWidth = maxxy.y - minxy.y;
		double realHeight = maxxy.x - minxy.x;
		// newScale gives ground units per screen pixel and its reciprocal is pixels per unit,
		// which getScale snaps to the table. E.g. 10240 units across 1000 pixels gives 10.24,
		// reciprocal about 0.098, which snaps to 1/10 (level 12).
		mapScale = getScale(1/newScale(realWidth, realHeight, scrWidth, scrHeight));
		mapLevel = getLevel(mapScale);

		// Pixel y grows northward, so the top-left corner has the larger pixel y and the height is
		// top minus bottom.
		Point2D.Double leftTopPixel = pointToPixel(new Point2D.Double(minxy.y, maxxy.x), mapScale);
		Point2D.Double rightBottomPixel = pointToPixel(new Point2D.Double(maxxy.y, minxy.x), mapScale);

		realImgWidth = rightBottomPixel.x - leftTopPixel.x;
		realImgHeight = leftTopPixel.y - rightBottomPixel.y;
		
	    // add buffer background
		numCols = (int) Math.ceil((realImgWidth + TILE_SIZE) / TILE_SIZE);
		// One extra tile covers partial tiles at the edges: 600 pixels gives ceil(856 / 256) = 4.
		numRows = (int) Math.ceil((realImgHeight + TILE_SIZE) / TILE_SIZE);
		
	    // Start indices are the tiles holding the top-left pixel; e.g. pixel x 1300 lies in column
	    // 5.
	    startColIndex = (int) Math.floor(leftTopPixel.x / TILE_SIZE);
	    startRowIndex = (int) Math.floor(leftTopPixel.y / TILE_SIZE);		
	}
	
	/**
	 * Uses the ratio along the longer side so that side fits the screen; a zero screen size there
	 * gives infinity, whose reciprocal 0 getScale clamps to the coarsest scale.
	 */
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
		// With the lines below, the start indices cancel, so the tile's pixel origin is simply col
		// * 256, row * 256, with rows counted northward.
		col -= startColIndex;
		row = startRowIndex - row;
		
		double startX = startColIndex * TILE_SIZE;
		double startY = startRowIndex * TILE_SIZE;
		
		double _x = startX + col * TILE_SIZE;
		double _y = startY - row * TILE_SIZE;
	
		double _x2 = _x + TILE_SIZE, _y2 = _y + TILE_SIZE;

		// Pixels go back to tile-system coordinates by dividing by mapScale and adding the origin.
		double minx = pixelUnitToPointUnit(_x, mapScale) + MINX;
		double miny = pixelUnitToPointUnit(_y, mapScale) + MINY;
		double maxx = pixelUnitToPointUnit(_x2, mapScale) + MINX;
		double maxy = pixelUnitToPointUnit(_y2, mapScale) + MINY;
		
		// Each corner is transformed on its own because the square tile need not stay square in
		// the application system; corners come back clockwise from top-left as (horizontal,
		// vertical) with the offsets re-added.
		XnYe tl = transTo(maxy, minx);
		XnYe tr = transTo(maxy, maxx);
		XnYe br = transTo(miny, maxx);
		XnYe bl = transTo(miny, minx);
		Point2D.Double[] pts = {
			new Point2D.Double(tl.y + yeOffset, tl.x + xnOffset),
			new Point2D.Double(tr.y + yeOffset, tr.x + xnOffset),
			new Point2D.Double(br.y + yeOffset, br.x + xnOffset),
			new Point2D.Double(bl.y + yeOffset, bl.x + xnOffset)};
		return pts;
	}

	private Point2D.Double pointToPixel(Point2D.Double p, double _scale) {
		return new Point2D.Double(pointUnitToPixelUnit(p.x - MINX, _scale),
				pointUnitToPixelUnit(p.y - MINY, _scale));
	}
	
	private Point2D.Double pixelToPoint(Point2D.Double pixel, double _scale) {
		return new Point2D.Double(pixelUnitToPointUnit(pixel.x, _scale) + MINX,
				pixelUnitToPointUnit(pixel.y, _scale) + MINY);
	}
	
	private double pixelUnitToPointUnit(double _pixel, double _scale) {
		return _pixel / _scale;
	}

	private double pointUnitToPixelUnit(double _point, double _scale) {
		return _point * _scale;
	}

	@Override
	public String getImageURL(int col, int row) {
		int idx = col, idy = row;
		StringBuilder sb = new StringBuilder(100);
		// Spreads requests over the four hosts by (col + row) mod 4; a negative remainder falls
		// back to host 0.
		int svrId = ( idx + idy ) % 4;
		svrId = (svrId < 0) ? 0 : svrId;
		sb.append("http://").append(SERVERS[svrId]);
		sb.append(version).append("/");

		// Integer division runs before floor; e.g. column 5000 lands in group 78 and super-group
		// 4.
		int lowX = (int) Math.floor(idx / DIR_LOW_COUNT);
		int lowY = (int) Math.floor(idy / DIR_LOW_COUNT);

		int highX = (int) Math.floor(lowX / DIR_HIGH_COUNT);
		int highY = (int) Math.floor(lowY / DIR_HIGH_COUNT);

		// For column 5000 and row 3000 the path after the level is
		// 00004-00002/00078-00046/05000-03000.jpg.
		sb.append(format(mapLevel, "00")).append("/");
		sb.append(format(highX, "00000")).append("-");
		sb.append(format(highY, "00000")).append("/");
		sb.append(format(lowX, "00000")).append("-");
		sb.append(format(lowY, "00000")).append("/");
		sb.append(format(idx, "00000")).append("-");
		sb.append(format(idy, "00000"));
		sb.append(IMAGE_TYPE);
		return sb.toString();
	}

	/**
	 * The zero pattern pads to that many digits, e.g. 78 with "00000" gives 00078.
	 */
	protected String format(int v, String format) {
		NumberFormat formatter = new DecimalFormat(format);
		return formatter.format(v);
	}

	@Override
	protected int getLevel(double _scale) {
		for (int i = 0; i < SCALES.length; i++) {
			if (_scale == SCALES[i]) {
				return i + 1;
			}
		}
		return 1;
	}

	@Override
	public double getScale(double _scale) {
		if (_scale <= SCALES[0]) {
			return SCALES[0];
		} else if (_scale >= SCALES[SCALES.length-1]) {
			return SCALES[SCALES.length-1];
		}
		
		double slv;
		int lv = 0;
		for (int i=0; i<SCALES.length; i++) {
			lv = i;
			if (_scale == SCALES[i]) {
				return _scale;
			}
			if (_scale < SCALES[i]) break;
		}
		// lv is at least 1 here, because values at or below SCALES[0] returned earlier.
		double cs = SCALES[lv - 1], as = SCALES[lv];
		slv = cs + (as-cs)/2;
		if (_scale < slv) lv--;
		
		if (lv < 0) lv = 0;
		if (lv > SCALES.length-1) lv = SCALES.length-1;

		return SCALES[lv];
	}

	@Override
	protected XnYe STM2TTM(double xn, double ye) {
		// Source projected coordinates pass through the latitude/longitude from STM2TGP, then
		// through the tile-side projection and scaling.
		LatiLong gp = STM2TGP(xn, ye);
		return cvtWGS84ToNaver(gp.latitude, gp.longitude);
	}
	
	@Override
	protected XnYe SGP2TTM(double lat, double lon) {
		LatiLong gp = SGP2TGP(lat, lon);
		return cvtWGS84ToNaver(gp.latitude, gp.longitude);
	}
	
	private XnYe cvtWGS84ToNaver(double lat, double lon) {
		// Projected metres times 10 plus fixed offsets; cvtNaverToWGS84 subtracts and divides in
		// the reverse order.
		XnYe xy = this.baseModel.GP2TM(lat, lon);
		xy.x = (xy.x * 10) + 130000000;
		xy.y = (xy.y * 10) + 340000000;
		return xy;
	}	

	@Override
	protected XnYe TTM2STM(double xn, double ye) {
		LatiLong gp = TTM2SGP(xn, ye);
		// Reverse path: tile coordinates to application latitude/longitude, then projected with
		// appModel.
		return appModel.GP2TM(gp.latitude, gp.longitude);
	}
	
	@Override
	protected LatiLong TTM2SGP(double xn, double ye) {
		LatiLong gp = cvtNaverToWGS84(xn, ye);
		return TGP2SGP(gp.latitude, gp.longitude);
	}
	
	private LatiLong cvtNaverToWGS84(double xn, double ye) {
		xn = (xn - 130000000) / 10;
		ye = (ye - 340000000) / 10;
		return baseModel.TM2GP(xn, ye);
	}	

}
