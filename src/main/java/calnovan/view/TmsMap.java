/*
 * Maps a screen view onto a grid of fixed-size tiles laid over a projected extent, and gives each
 * tile's screen corners and image URL. setMapSize and setZoomScale must run first, to fill the
 * extent, the tile size and the halving resolution table. reset then snaps the view's
 * units-per-pixel to a table level and stores the tile footprint, grid size and start indices that
 * getTileBound and getImageURL read. Columns count rightward from MINX and rows count upward from
 * MINY.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.geom.Point2D;

/**
 * Tile Map Server 瓦片地图。
 * <p>
 * OGC：x=E，y=N
 */
public class TmsMap extends OpenMap
{
	/* Tile Map Server参数 */
	/** 瓦片集各级分辨率 */
	private double[] MAP_SCALE;
	/** 地图范围 y 与 x 的比 */
	private double xyfactor = 1;
	/** 瓦片尺寸 */
	private int TILE_SIZE = 256;
	/** 区域信息 */
	private double MINX, MINY, MAXX, MAXY;
	/* -----以上数据通常来自参数------ */

	private String[] baseURL;
	private String format = "jpg";

	@Override
	public void setMapSize(double minx, double miny, double maxx, double maxy, int tileSize)
	{
		this.MINX = minx;
		this.MINY = miny;
		this.MAXX = maxx;
		this.MAXY = maxy;
		this.TILE_SIZE = tileSize;

		// Height-to-width ratio of the extent; reset scales tile height by it, so at every level
		// the grid has as many rows as columns. MAXX must differ from MINX.
		this.xyfactor = (MAXY - MINY) / (MAXX - MINX);

	}

	@Override
	public void setZoomScale(double maxScale, int level)
	{
		// level must be at least 1, and each entry halves the one before; for example, maxScale
		// 1000 with level 3 gives 1000, 500, 250.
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

	@Override
	public String getFormat()
	{
		return this.format;
	}

	private double realImgWidth, realImgHeight;// 当前级别瓦片的实地大小

	@Override
	public void reset(int scrWidth, int scrHeight, Envelope world)
	{
		// transFrom takes northing first; in the result, x holds northing and y holds easting,
		// which is why width comes from y and height from x.
		XnYe minxy = transFrom(world.miny - xnOffset, world.minx - yeOffset);
		XnYe maxxy = transFrom(world.maxy - xnOffset, world.maxx - yeOffset);

		double realWidth = maxxy.y - minxy.y;
		double realHeight = maxxy.x - minxy.x;
		mapScale = getScale(newScale(realWidth, realHeight, scrWidth, scrHeight));
		mapLevel = getLevel(mapScale);

		//此两项计算与getTileBound方法相关
		realImgWidth = TILE_SIZE * mapScale;
		realImgHeight = TILE_SIZE * (mapScale * xyfactor);

		// ceil((w + tile) / tile) equals ceil(w / tile) + 1, adding a spare column for a view not
		// aligned to tile edges; for example, width 1000 with tile 256 gives ceil(4.906) = 5.
		numCols = (int) Math.ceil((realWidth + realImgWidth) / realImgWidth);
		numRows = (int) Math.ceil((realHeight + realImgHeight) / realImgHeight);
		startColIndex = (int) Math.floor((minxy.y - MINX) / realImgWidth);
		// The start row is measured from the view's top northing upward from MINY, because rows
		// grow northward in this grid.
		startRowIndex = (int) Math.floor((maxxy.x - MINY) / realImgHeight);
	}

	/**
	 * 获得瓦片映射到屏幕的区域，表示为 4 点的集合，依次为左上、右上、右下、左下的4点。
	 * <p>
	 * 该方法比较耗，使用频率不能过高。
	 */
	@Override
	public Point2D.Double[] getTileBound(int col, int row)
	{
		// col and row are absolute grid indices here, not offsets from startColIndex and
		// startRowIndex.
		if (col < 0 || row < 0)
			return null;

		// 瓦片在投影系区域的范围
		double minItx, minIty, maxItx, maxIty;
		minItx = MINX + col * realImgWidth;
		minIty = MINY + row * realImgHeight;
		maxItx = minItx + realImgWidth;
		maxIty = minIty + realImgHeight;
		if (minItx > MAXX || minIty > MAXY)
			return null;

		XnYe bl, br, tl, tr;
		bl = transTo(minIty, minItx);
		br = transTo(minIty, maxItx);
		tl = transTo(maxIty, minItx);
		tr = transTo(maxIty, maxItx);

		Point2D.Double[] pts = new Point2D.Double[4];
		// Corners go through transTo and the offsets back to world order, with easting as x and
		// northing as y.
		pts[0] = new Point2D.Double(tl.y + yeOffset, tl.x + xnOffset);
		pts[1] = new Point2D.Double(tr.y + yeOffset, tr.x + xnOffset);
		pts[2] = new Point2D.Double(br.y + yeOffset, br.x + xnOffset);
		pts[3] = new Point2D.Double(bl.y + yeOffset, bl.x + xnOffset);
		return pts;
	}

	@Override
	public String getImageURL(int col, int row)
	{
		if (col < 0 || row < 0)
			return null;

		StringBuilder sb = new StringBuilder(100);
		// Requests are spread over the servers by (col + row) mod count; for example, with two
		// servers, col 3 and row 4 at level 5 give baseURL[1] + "5/3/4.jpg".
		int svrIdx = Math.abs((col + row) % baseURL.length);
		svrIdx = svrIdx < 0 ? 0 : svrIdx;
		sb.append(baseURL[svrIdx]).append(mapLevel).append("/");
		sb.append(col).append("/").append(row).append(".").append(format);
		return sb.toString();
	}

	private double newScale(double realWidth, double realHeight, int scrWidth, int scrHeight)
	{
		double newScale = 0;
		// The larger real dimension is divided by the screen size on the same axis, giving real
		// units per pixel.
		if (realWidth > realHeight)
			newScale = realWidth / (scrWidth * 1.0);
		else
			newScale = realHeight / (scrHeight * 1.0);
		return newScale;
	}

	@Override
	protected int getLevel(double _scale)
	{
		// Exact comparison matches because getScale returns table entries unchanged; an unmatched
		// value falls back to level 0.
		for (int i = 0; i < MAP_SCALE.length; i++)
			if (_scale == MAP_SCALE[i])
				return i;
		return 0;
	}

	@Override
	public double getScale(double _scale)
	{
		// Values outside the table clamp to the coarsest or the finest level.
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

		// After the loop, lv is the first level finer than _scale.
		if (lv == 0)
			return MAP_SCALE[0];

		double pre = MAP_SCALE[lv - 1];
		double cur = MAP_SCALE[lv];
		// 取2/3，模拟向下取整
		double slv = cur + (pre - cur) / 3.0;
		// With table 1000, 500, 250 and _scale 700, lv is 1 and the threshold is 500 + 500/3 ≈
		// 666.7; 700 exceeds it, so 1000 is returned, while 600 would give 500.
		if (slv < _scale)
			lv--;
		return MAP_SCALE[lv];
	}

	@Override
	protected XnYe STM2TTM(double xn, double ye)
	{
		// Goes through latitude/longitude from STM2TGP, then projects with baseModel.
		LatiLong gp = STM2TGP(xn, ye);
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
		return this.appModel.GP2TM(gp.latitude, gp.longitude);
	}

	@Override
	protected LatiLong TTM2SGP(double xn, double ye)
	{
		// Unprojects with baseModel before handing latitude/longitude to TGP2SGP.
		LatiLong gp = this.baseModel.TM2GP(xn, ye);
		return TGP2SGP(gp.latitude, gp.longitude);
	}
}
