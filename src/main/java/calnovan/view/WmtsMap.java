/*
 * Maps a screen view onto square tiles laid over a projected extent, with a top-left origin:
 * columns count rightward from MINX and rows count downward from MAXY. Each tile edge spans
 * TILE_SIZE × scale real units. setMapSize and setZoomScale fill the extent and the halving
 * resolution table. reset snaps the view scale to a table level, stores the first visible tile in
 * startTileIndex and sizes the visible grid. getTileBound and getImageURL then take col and row
 * relative to that start tile, so reset must run before either of them.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.Point;
import java.awt.geom.Point2D;

@Deprecated
public class WmtsMap extends OpenMap
{
	/* 瓦片服务参数 */
	/** 瓦片集各级分辨率 */
	private double[] MAP_SCALE;
	/** 瓦片尺寸 */
	private int TILE_SIZE = 256;
	/** 区域信息 */
	private double MINX, MINY, MAXX, MAXY;
	/* -----以上数据通常来自参数------ */

	private String[] baseURL;
	private String format;

	@Override
	public void setMapSize(double minx, double miny, double maxx, double maxy, int tileSize)
	{
		this.MINX = minx;
		this.MINY = miny;
		this.MAXX = maxx;
		this.MAXY = maxy;
		this.TILE_SIZE = tileSize;
	}

	@Override
	public void setZoomScale(double maxScale, int level)
	{
		// level must be at least 1; each entry halves the previous one, e.g. 1000, 500, 250.
		MAP_SCALE = new double[level];
		MAP_SCALE[0] = maxScale;
		for (int x = 1; x < level; x++)
			MAP_SCALE[x] = MAP_SCALE[x - 1] / 2.0;
	}

	@Override
	public void setBaseURL(String[] url)
	{
		this.baseURL = url;
	}

	@Override
	public void setFormat(String f)
	{
		this.format = f;
	}

	/**
	 * Written by reset and null until then; getTileBound and getImageURL both read its x and y.
	 */
	private Point startTileIndex;

	@Override
	public String getFormat()
	{
		return this.format;
	}

	@Override
	public void reset(int scrWidth, int scrHeight, Envelope world)
	{
		XnYe minxy = transFrom(world.miny - xnOffset, world.minx - yeOffset);
		XnYe maxxy = transFrom(world.maxy - xnOffset, world.maxx - yeOffset);

		double realWidth = maxxy.y - minxy.y;
		double realHeight = maxxy.x - minxy.x;
		mapScale = getScale(newScale(realWidth, realHeight, scrWidth, scrHeight));
		mapLevel = getLevel(mapScale);

		// The start tile uses the view's left easting and top northing, matching the top-left grid
		// origin.
		startTileIndex = getStartTileIndex(minxy.y, maxxy.x, mapScale);
		// The grid size is computed from the snapped scale, not the raw view scale.
		calcColRow(realWidth, realHeight, getUnitMeter(mapScale));
	}

	private void calcColRow(double realWidth, double realHeight, double tileSize)
	{
		int _cols = (int) Math.ceil(realWidth / tileSize);
		int _rows = (int) Math.ceil(realHeight / tileSize);
		/*
		 * 余量不足 1/3 瓦片时多取一个瓦片
		 */
		numCols = ((_cols * tileSize - realWidth) < tileSize / 3.0) ? _cols + 2 : _cols + 1;
		numRows = ((_rows * tileSize - realHeight) < tileSize / 3.0) ? _rows + 2 : _rows + 1;
	}

	/**
	 * @param minx
	 * @param maxy
	 * @param _scale
	 * @return 起始瓦片的索引，瓦片索引从0开始
	 */
	private Point getStartTileIndex(double minx, double maxy, double _scale)
	{
		double unitMeter = getUnitMeter(_scale);

		int sColIndex, sRowIndex;
		sColIndex = (int) Math.floor((minx - MINX) / unitMeter);
		// Rows run down from MAXY; e.g. MAXY 10000, maxy 9000 and a 256-unit tile give
		// floor(3.906) = 3.
		sRowIndex = (int) Math.floor((MAXY - maxy) / unitMeter);
		return new Point(sColIndex, sRowIndex);
	}

	@Override
	public Point2D.Double[] getTileBound(int col, int row)
	{
		// col and row are offsets from the start tile, turned into absolute indices here.
		int tx = startTileIndex.x + col;
		int ty = startTileIndex.y + row;

		if (tx < 0 || ty < 0)
			return null;

		double minx, maxy;
		double tileMeter = getUnitMeter(mapScale);

		minx = MINX + tx * tileMeter;
		maxy = MAXY - ty * tileMeter;

		// ey lies below sy because rows grow southward from MAXY.
		double sx = minx, sy = maxy, ex = sx + tileMeter, ey = sy - tileMeter;

		XnYe bl, br, tl, tr;
		bl = transTo(ey, sx);
		br = transTo(ey, ex);
		tl = transTo(sy, sx);
		tr = transTo(sy, ex);

		Point2D.Double[] pts = new Point2D.Double[4];
		pts[0] = new Point2D.Double(tl.y + yeOffset, tl.x + xnOffset);
		pts[1] = new Point2D.Double(tr.y + yeOffset, tr.x + xnOffset);
		pts[2] = new Point2D.Double(br.y + yeOffset, br.x + xnOffset);
		pts[3] = new Point2D.Double(bl.y + yeOffset, bl.x + xnOffset);
		return pts;
	}

	// 减少频繁构造对象
	StringBuilder sb = new StringBuilder(100);

	@Override
	public String getImageURL(int col, int row)
	{
		int idx = startTileIndex.x + col;
		int idy = startTileIndex.y + row;

		if (idx < 0 || idy < 0)
			return null;

		sb.setLength(0);
		// The server is picked from the relative column alone, so one column always uses the same
		// server.
		int svrIdx = Math.abs(col % baseURL.length);
		svrIdx = svrIdx < 0 ? 0 : svrIdx;
		sb.append(baseURL[svrIdx]).append(mapLevel).append("/");
		// The path puts the row before the column, as level/row/column.format.
		sb.append(idy).append("/").append(idx).append(".").append(format);
		return sb.toString();
	}

	private double getUnitMeter(double _scale)
	{
		// Real length of one tile edge at the given units-per-pixel.
		return TILE_SIZE * _scale;
	}

	private double newScale(double realWidth, double realHeight, int scrWidth, int scrHeight)
	{
		double newScale = 0;
		if (realWidth > realHeight)
			newScale = realWidth / scrWidth;
		else
			newScale = realHeight / scrHeight;
		return newScale;
	}

	@Override
	protected int getLevel(double _scale)
	{
		// An exact match is possible because getScale returns table entries; an unmatched value
		// falls back to level 0.
		for (int i = 0; i < MAP_SCALE.length; i++)
			if (_scale == MAP_SCALE[i])
				return i;
		return 0;
	}

	@Override
	public double getScale(double _scale)
	{
		if (_scale > MAP_SCALE[0])
			return MAP_SCALE[0];

		if (_scale < MAP_SCALE[MAP_SCALE.length - 1])
			return MAP_SCALE[MAP_SCALE.length - 1];

		// 以下处理原则是向下取整，也就是优先将数据最全级别返回。

		int lv = 0;
		for (int i = 0; i < MAP_SCALE.length; i++)
		{
			lv = i;// 最后一个级别将作为结果
			if (_scale == MAP_SCALE[i])
				return _scale;

			if (_scale > MAP_SCALE[i])
				break;
		}

		if (lv == 0)
			return MAP_SCALE[0];

		double pre = MAP_SCALE[lv - 1];
		double cur = MAP_SCALE[lv];
		// 取2/3，模拟向下取整
		double slv = cur + (pre - cur) / 3.0;
		// Moves to the coarser level once _scale passes one third of the gap above cur; with table
		// 1000, 500, 250, a _scale of 700 gives 1000 and a _scale of 600 gives 500.
		if (slv < _scale)
			lv--;
		return MAP_SCALE[lv];
	}

	@Override
	protected XnYe STM2TTM(double xn, double ye)
	{
		LatiLong gp = STM2TGP(xn, ye);
		// The point goes through latitude/longitude, then baseModel projects it.
		return this.baseModel.GP2TM(gp.latitude, gp.longitude);
	}

	@Override
	protected XnYe SGP2TTM(double lat, double lon)
	{
		LatiLong gp = SGP2TGP(lat, lon);
		return this.baseModel.GP2TM(gp.latitude, gp.longitude);
	}

	@Override
	protected XnYe TTM2STM(double xn, double ye)
	{
		LatiLong gp = TTM2SGP(xn, ye);
		// Converts to source latitude/longitude, then projects it with appModel.
		return this.appModel.GP2TM(gp.latitude, gp.longitude);
	}

	@Override
	protected LatiLong TTM2SGP(double xn, double ye)
	{
		LatiLong gp = this.baseModel.TM2GP(xn, ye);
		return TGP2SGP(gp.latitude, gp.longitude);
	}
}
