/*
 * Fetches open-map tile images on a thread pool and paints them onto the map view's offscreen
 * graphics. load() asks the provider to reset for the current screen size and world extent, builds
 * a cols×rows grid of TileImage tasks in LOAD mode and queues them. renderLayer() queues the same
 * tiles again in DRAW mode. Both block the caller, polling every 10 ms for up to DRAW_WAIT_TIME,
 * until isTilePending finds no unfinished tile or interrupt() sets the flag. Tiles and the layer
 * share state through the volatile flags loadImageOk and drawn, plus the filtering flag fixed in
 * initLayer.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DirectConnector;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import com.jhlabs.image.PerspectiveFilter;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * OpenMap Layer Class
 */
public class OpenMapLayer extends MapLayer {

	/**
	 * 동적 이미지를 취득하여 World로 렌더링 할 때 최대 대기 시간  
	 */
	private final static int DRAW_WAIT_TIME = 3000;
	/**
	 * OpenMap 타일 정보를 제공하는 객체
	 */
	private OpenMap openMapProvider = null;

	/**
	 * Shared by load, renderLayer, interrupt and destroy; each clears its queue before the tiles
	 * are reused.
	 */
	private ThreadPoolExecutor executor = null;

	/**
	 * Indexed [column][row]; replaced only when load finds the layer visible and in scale range.
	 */
	private TileImage[][] imgArrays = null;

	/**
	 * True when tiles must be perspective-warped to the base coordinate system; set once in
	 * initLayer.
	 */
	private boolean filtering = false;

	/**
	 * Reported by isLoadComplete; false only while load is waiting on an in-range layer.
	 */
	private volatile boolean loadDataComplete = false;

	/**
	 * Checked by both wait loops; load clears it at the start, renderLayer does not.
	 */
	private volatile boolean interrupted = false;

	public OpenMapLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
		initLayer();
	}

	/**
	 * 초기화 메소드
	 */
	public OpenMapLayer(MapView mapView, LayerInfo layerInfo, OpenMap provider) {
		super(mapView, layerInfo);
		// Must be assigned before initLayer, which reads the provider's base and open-map
		// parameters to decide filtering.
		this.openMapProvider = provider;
		initLayer();
	}

	protected void initLayer() {
		// 큐가 가득 차면 요청한 쓰레드가 큐에 빈 자리가 생길 때까지 대기하며 Task를 넣는다.
		executor = new ThreadPoolExecutor(10, 15, 5L, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(64), 
				new RejectedExecutionHandler() {
					public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
						try {
							// put blocks the submitting thread (load or renderLayer) until the
							// queue has room; an interrupt of that thread becomes a
							// RuntimeException thrown out of execute.
							executor.getQueue().put(r);
						} catch (InterruptedException e) {
							throw new RuntimeException("Interrupted while submitting task", e);
						}
					}
				});
		// Without a provider (the two-argument constructor) the layer draws nothing. Tiles are
		// perspective-warped only when the base and open-map origin or ellipsoid differ.
		if (openMapProvider != null && (!openMapProvider.baseBase.equals(openMapProvider.appBase)
			|| !openMapProvider.baseEllipsoid.equals(openMapProvider.appEllipsoid))) {
			filtering = true;
		}
	}

	public void destroy() {
		if (executor == null) {
			return;
		}
		// Drops queued tiles and core threads and interrupts running ones; any exception is
		// swallowed so super.destroy still runs.
		try {
			executor.getQueue().clear();
			executor.setCorePoolSize(0);
			executor.setKeepAliveTime(100, TimeUnit.MILLISECONDS);
			executor.shutdownNow();

		} catch (Exception e) {

		}
		super.destroy();
	}

	public OpenMap getOpenMapProvider() {
		return openMapProvider;
	}

	/**
	 * 레이어 그리기에 필요한 그리기 옵션만 세팅한다. (실제로 그리지는 않는다.)
	 */
	public void resetRenderOption() {
		if (openMapProvider == null) {
			drawLayer = false;
			return;
		}
		// The range check is inclusive: with min 1000 and max 5000, a factor of 5000 draws and
		// 5001 does not.
		int mapScaleFactor = mapView.getScaleCtrl().getMapScaleFactor();
		if (layerInfo.isLayerVisible()) {
			if (mapScaleFactor >= layerInfo.getLayerMinScale()
				&& mapScaleFactor <= layerInfo.getLayerMaxScale()) {
				drawLayer = true;
			} else {
				drawLayer = false;
			}
		} else {
			drawLayer = false;
		}
	}

	/* (non-Javadoc)
	 * @see calnovan.view.MapLayer#printLayer(java.awt.Graphics2D)
	 */
	public boolean printLayer(Graphics2D g2) {
		// Repaints the tiles' last filtered images into the given graphics without loading
		// anything; every path returns false.
		resetRenderOption();
		if (drawLayer == false) {
			return false;
		}

		if (imgArrays != null) {
			int rows = imgArrays[0].length;
			int cols = imgArrays.length;

			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					if (imgArrays[c][r] != null) {
						imgArrays[c][r].print(g2);
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 데이터 로딩이 완료이면 true, 아니면 false
	 */
	public boolean isLoadComplete() {
		return loadDataComplete;
	}

	/**
	 * 현재 로딩 또는 그리기 중인 타일이 남아있으면 true
	 */
	private boolean isTilePending() {
		// Reads the field once so the scan stays on one array even if load replaces imgArrays
		// meanwhile.
		TileImage[][] tiles = imgArrays;
		if (tiles == null) {
			return false;
		}
		for (int c = 0; c < tiles.length; c++) {
			for (int r = 0; r < tiles[c].length; r++) {
				// New tiles start with drawn true, so after load only loadImageOk holds the wait;
				// renderLayer clears drawn so the wait also covers drawing.
				if (tiles[c][r] != null && (!tiles[c][r].loadImageOk || !tiles[c][r].drawn)) {
					return true;
				}
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see calnovan.view.MapLayer#load()
	 */
	public void load() {

		// Cleared so an interrupt from an earlier cycle cannot cut this wait short.
		interrupted = false;

		if (executor != null) {
			executor.getQueue().clear();
		}

		if (imgArrays != null) {
			int rows = imgArrays[0].length;
			int cols = imgArrays.length;

			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					if (imgArrays[c][r] != null) {
						// Disabling the old tile makes a task that is already running or still
						// queued return without work.
						imgArrays[c][r].enable = false;
						imgArrays[c][r].setMode(TileImage.NULL);
						executor.remove(imgArrays[c][r]);
					}
				}
			}
		}

		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		int mapScaleFactor = scaleCtrl.getMapScaleFactor();

		if (openMapProvider != null && layerInfo.isLayerVisible()
			&& mapScaleFactor >= layerInfo.getLayerMinScale()
			&& mapScaleFactor <= layerInfo.getLayerMaxScale()) {

			loadDataComplete = false;

			Envelope world = scaleCtrl.getWorldExtent();
			// The level, grid size and start indices read below come from the provider after this
			// reset.
			openMapProvider.reset(
				scaleCtrl.getScreenWidth(), scaleCtrl.getScreenHeight(), world);

			int level = openMapProvider.getMapLevel();
			int rows = openMapProvider.getRows();
			int cols = openMapProvider.getCols();
			int scol = openMapProvider.getStartCol();
			int srow = openMapProvider.getStartRow();

			imgArrays = new TileImage[cols][rows];
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					// Columns count up from scol while rows count down from srow: with srow 12, r
					// = 2 requests row 10.
					imgArrays[c][r] = new TileImage(scol + c, srow - r, level, scaleCtrl);
					imgArrays[c][r].setMode(TileImage.LOAD);
					// May block when the queue is full, because of the rejection handler.
					executor.execute(imgArrays[c][r]);
				}
			}

			// 데이터 로딩시 지도 묘화를 위해 백그라운드 쓰레드에서 정해진 만큼 대기 
			long sTime = System.currentTimeMillis();
			// Waits at most DRAW_WAIT_TIME (3000 ms), polling every 10 ms, for every tile to finish
			// loading or an interrupt. Tiles still loading after that keep running, and loadDataComplete
			// is set anyway.
			while(isTilePending() && interrupted==false) {

				// Check timeout
	            if ( (System.currentTimeMillis() - sTime) < DRAW_WAIT_TIME ) {

	            	try {
	            		Thread.sleep(10);
	            	} catch(Exception e){}
	            }
	            else break;
			}

			// Set even when the wait timed out with tiles still loading.
			loadDataComplete = true;
		} else {
			// Hidden, out-of-range or provider-less layers keep their previous imgArrays, which
			// printLayer can still paint.
			Debug.debug(layerInfo.getLayerName() + " 스케일범위 벗어남 : " + mapScaleFactor);
			loadDataComplete = true;
		}
	}

	/* (non-Javadoc)
	 * @see calnovan.view.MapLayer#setScaleCtrl(calnovan.geom.ScaleCtrl)
	 */
	public void setScaleCtrl(ScaleCtrl sc) {
		if (imgArrays != null) {
			int rows = imgArrays[0].length;
			int cols = imgArrays.length;
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					if (imgArrays[c][r] != null) {
						// Runs on the caller's thread: each tile recomputes its URL, bound and
						// screen corners, fetches a missing image and rebuilds its filtered image.
						imgArrays[c][r].reset(sc);
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see calnovan.view.MapLayer#interrupt()
	 */
	public void interrupt() {
		interrupted = true;
		loadDataComplete = true;
		
	    synchronized (this) {
	    	try {
	    		// Wakes any thread waiting on this layer's monitor.
	    		this.notifyAll();
	    	}catch(Exception e) {}
	    }

		if (executor != null) {
			executor.getQueue().clear();
		}
		if (imgArrays != null) {
			int rows = imgArrays[0].length;
			int cols = imgArrays.length;
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					if (imgArrays[c][r] != null) {
						imgArrays[c][r].enable = false;
						imgArrays[c][r].setMode(TileImage.NULL);
						executor.remove(imgArrays[c][r]);
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see calnovan.view.MapLayer#renderLabel(java.awt.Graphics2D, calnovan.utils.LiteList)
	 */
	public void renderLabel(Graphics2D g2d, LiteList<Area> existLabeArea) { }

	/* (non-Javadoc)
	 * @see calnovan.view.MapLayer#render(java.awt.Graphics2D, calnovan.geom.XGeometry)
	 */
	public void render(Graphics2D g2d, XGeometry geom) { }

	/* (non-Javadoc)
	 * @see calnovan.view.MapLayer#renderLayer(calnovan.view.OffScreen)
	 */
	public boolean renderLayer(OffScreen offScreen) {
		
		// 이전 쓰레드가 큐에 남아있으면 지우고
		if (executor != null) {
			// Cancels work left from the previous load or draw before deciding whether to draw at
			// all.
			executor.getQueue().clear();
		}

		// 이전 쓰레드작업이 Running 상태면 강제로 Enable 사용 안하고 쓰레드 큐에서 지운다.
		if (imgArrays != null) {
			int rows = imgArrays[0].length;
			int cols = imgArrays.length;
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					if (imgArrays[c][r] != null) {
						imgArrays[c][r].enable = false;
						imgArrays[c][r].setMode(TileImage.NULL);
						executor.remove(imgArrays[c][r]);
					}
				}
			}
		}

		resetRenderOption();
		if (drawLayer == false) {
			return false;
		}

		if (imgArrays != null) {
			int rows = imgArrays[0].length;
			int cols = imgArrays.length;
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					if (imgArrays[c][r] != null) {
						// Re-enabled because the cancel step above just disabled every tile.
						imgArrays[c][r].enable = true;
						imgArrays[c][r].setMode(TileImage.DRAW);
						// Cleared so isTilePending waits until this draw task has run.
						imgArrays[c][r].drawn = false;
						executor.execute(imgArrays[c][r]);
					}
				}
			}
						
			// 데이터 로딩시 지도 묘화를 위해 백그라운드 쓰레드에서 정해진 만큼 대기 
			long sTime = System.currentTimeMillis();
			while(isTilePending() && interrupted==false) {
				// Check timeout
	            if ( (System.currentTimeMillis() - sTime) < DRAW_WAIT_TIME ) {
	            	try {
	            		Thread.sleep(10);
	            	} catch(Exception e){}
	            }
	            else break;
			}
			return false;
		}
		return false;
	}

	/**
	 * One tile's work unit; mode chooses whether run() loads the image or draws it.
	 */
	class TileImage implements Runnable {

		private final static int LOAD = 10;

		private final static int DRAW = 20;

		private final static int NULL = -1;

		private Point2D.Double[] bound;

		private BufferedImage image;

		private String url;

		private int col = 0;

		private int row = 0;

		private int lv = 0;

		private BufferedImage filtered = null;

		private PerspectiveFilter perFilter = null;

		/**
		 * Rounded screen pixels of the tile corners, filled from bound indices 0..3 as TL, TR, BR,
		 * BL.
		 */
		private int bl_x = 0, bl_y = 0, br_x = 0, br_y = 0, tr_x = 0, tr_y = 0, tl_x = 0, tl_y = 0;

		private boolean enable = false;

		private volatile boolean loadImageOk = false;

		/**
		 * Starts true so a tile that was only loaded never counts as pending a draw.
		 */
		private volatile boolean drawn = true;

		private int mode = NULL;

		private ScaleCtrl ctrl = null;

		/* (non-Javadoc)
		 * @see java.lang.Object#finalize()
		 */
		
		protected void finalize() throws Throwable {
			bound = null;
			image = null;
			url = null;
			filtered = null;
			perFilter = null;
			ctrl = null;
			super.finalize();
		}

		/**
		 * @param col
		 * @param row
		 * @param lv
		 * @param ctrl
		 */
		public TileImage(int col, int row, int lv, ScaleCtrl ctrl) {
			this.col = col;
			this.row = row;
			this.lv = lv;
			this.ctrl = ctrl;
			enable = true;
		}

		/**
		 * @param mode The mode to set.
		 */
		private void setMode(int mode) {
			this.mode = mode;
		}

		public void run() {
			switch (mode) {
				case LOAD :
					doLoad();
					break;
				case DRAW :
					doDraw();
					// Set even when doDraw returned early, so a disabled tile does not hold the
					// wait until timeout.
					drawn = true;
					break;
			}
		}

		/**
		 * @param scrBase
		 */
		public void reset(ScaleCtrl scrBase) {
			this.ctrl = scrBase;
			this.url = openMapProvider.getImageURL(this.col, this.row);
			this.bound = openMapProvider.getTileBound(col, row);
			// A tile past the tile grid has no bound or URL: it is done and draws nothing.
			if (isNull()) {
				loadImageOk = true;
				return;
			}
			makeScrBound(ctrl);
			
			if (image == null) {
				loadImage();
			}

			makeFilterImage(filtering);
			loadImageOk = true;
		}

		private void doLoad() {

			loadImageOk = false;

			if (enable == false) {
				loadImageOk = true;
				return;
			}
			
			// URL and bound are asked for only the first time; later loads reuse them.
			if (this.isNull()) {
				this.url = openMapProvider.getImageURL(this.col, this.row);
				this.bound = openMapProvider.getTileBound(this.col, this.row);
			}
			if (this.isNull()) {
				loadImageOk = true;
				return;
			}
			
			makeScrBound(ctrl);
			
			// Bounding box of the four corners, e.g. TL(10,5), BL(8,90), TR(100,3), BR(102,95)
			// gives sx 8, sy 3, ex 102, ey 95.
			int sx = tl_x < bl_x ? tl_x : bl_x;
			int sy = tl_y < tr_y ? tl_y : tr_y;
			int ex = tr_x < br_x ? br_x : tr_x;
			int ey = bl_y > br_y ? bl_y : br_y;

			int scrw = ctrl.getScreenWidth();
			int scrh = ctrl.getScreenHeight();

			// A box wholly off screen is disabled and marked done; on an 800-pixel-wide screen, sx
			// = 850 skips the tile.
			if (sx > scrw || sy > scrh || ex < 0 || ey < 0) {
				enable = false;
				loadImageOk = true;
				return;
			}

			// The image is fetched once per tile object and reused by later loads and resets.
			if (image == null) {
				loadImage();
			}

			makeFilterImage(filtering);
			loadImageOk = true;
		}

		private void doDraw() {

			if (enable == false) {
				return;
			}

			if (loadImageOk == false) {
				// A draw on a tile whose load has not finished loads it inline first.
				doLoad();
			}

			if (enable == false) {
				return;
			}

			// A graphics object is taken per tile and disposed after drawing.
			Graphics2D g2 = mapView.getOffScreen().getGraphic();

			if (enable == true && filtered != null && g2 != null) {

				int sx = tl_x < bl_x ? tl_x : bl_x;
				int sy = tl_y < tr_y ? tl_y : tr_y;
				int ex = tr_x < br_x ? br_x : tr_x;
				int ey = bl_y > br_y ? bl_y : br_y;

				// The box is grown by one pixel on each side, so neighbouring tiles overlap.
				g2.drawImage(filtered, sx - 1, sy - 1, ex - sx + 2, ey - sy + 2, null);

				if (filtered != null) {
					filtered.flush();
				}
			}
			if (g2 != null) {
				g2.dispose();
			}
		}

		/**
		 * @param g2
		 */
		private void print(Graphics2D g2) {
			
			int sx = tl_x < bl_x ? tl_x : bl_x;
			int sy = tl_y < tr_y ? tl_y : tr_y;
			int ex = tr_x < br_x ? br_x : tr_x;
			int ey = bl_y > br_y ? bl_y : br_y;
			
			if (filtered != null) {
				g2.drawImage(filtered, sx - 1, sy - 1, ex - sx + 2, ey - sy + 2, null);
				filtered.flush();
			}
		}

		/**
		 * @param ctrl
		 */
		private void makeScrBound(ScaleCtrl ctrl) {

			// Index 3 is bottom-left, 2 bottom-right, 1 top-right and 0 top-left.
			this.bl_x = (int)Math.round(ctrl.toScreenX(this.bound[3].x));
			this.bl_y = (int)Math.round(ctrl.toScreenY(this.bound[3].y));
			this.br_x = (int)Math.round(ctrl.toScreenX(this.bound[2].x));
			this.br_y = (int)Math.round(ctrl.toScreenY(this.bound[2].y));
			this.tr_x = (int)Math.round(ctrl.toScreenX(this.bound[1].x));
			this.tr_y = (int)Math.round(ctrl.toScreenY(this.bound[1].y));
			this.tl_x = (int)Math.round(ctrl.toScreenX(this.bound[0].x));
			this.tl_y = (int)Math.round(ctrl.toScreenY(this.bound[0].y));
		}

		/**
		 * @param filter
		 */
		private void makeFilterImage(boolean filter) {
			if (image != null && enable) {

				if (filter) {
					
					if (perFilter == null) {
						perFilter = new PerspectiveFilter();
					}

					// Corners are given relative to TL, so the warped image is drawn at the
					// bounding box origin.
					perFilter.setCorners(
						0, 0,
						(this.tr_x - this.tl_x), (this.tr_y - this.tl_y),
						(this.br_x - this.tl_x), (this.br_y - this.tl_y),
						(this.bl_x - this.tl_x), (this.bl_y - this.tl_y));

					// A null destination makes the filter create a new image.
					filtered = perFilter.filter(this.image, null);
				} else {
					// Without filtering the source image is drawn as is, scaled to the bounding
					// box.
					filtered = image;
				}
			} else {
				filtered = null;
			}
		}
		
		/**
		 * A failed fetch is only logged, leaving image null, so makeFilterImage sets filtered to
		 * null and the tile draws nothing; connectors of other types also leave it null.
		 */
		public void loadImage() {
			if (isNull()) return;

			Connector con = layerInfo.getConnector();
			if (con instanceof DirectConnector) {
				try {
					image = ImageIO.read(new URL(url));
				} catch(Exception e) {
					Debug.debug(url + " : " + IOUtil.getStackTrace(e));
				}
			} else if (con instanceof BrokerConnector) {
				ByteArrayOutputStream bis = new ByteArrayOutputStream();
				InputStream is = null;
				StringBuilder sb = new StringBuilder(200);
				try {
					sb.append( ((BrokerConnector)con).getURL() );
					// The broker receives the tile URL URL-encoded in the BODY parameter of a
					// GetOpenMap request.
					sb.append("?SVC=GetOpenMap&BODY=");
					sb.append(URLEncoder.encode(url, "UTF-8"));
					is = new URL(sb.toString()).openStream();
					byte[] bytebuff = new byte[4096];
					int n = 0;
					// Reads until read returns -1 at end of stream, then decodes the collected
					// bytes.
					while((n=is.read(bytebuff)) > 0) {
						bis.write(bytebuff, 0, n);
					}
					image = ImageIO.read(new ByteArrayInputStream(bis.toByteArray()));
				} catch(Exception e) {
					Debug.debug(sb.toString() + " : " + IOUtil.getStackTrace(e));
				} finally {
					IOUtil.close(is);
				}
			} 
		}
		
		public boolean isNull() {

			// A missing URL or bound makes a tile count as null, and loading, resetting and
			// fetching all skip it.
			if (bound == null || url == null) {
				return true;
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// Produces "col/row/level", e.g. 5/12/7.
			StringBuilder sb = new StringBuilder(32);
			sb.append(col);
			sb.append("/");
			sb.append(row);
			sb.append("/");
			sb.append(lv);
			return sb.toString();
		}
	}
}
