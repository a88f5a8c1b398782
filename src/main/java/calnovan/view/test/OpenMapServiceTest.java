/*
 * Shows a tiled web map in a Swing panel. An OpenMap provider turns the current world extent into
 * a grid of tile columns, rows and a level, and one TileImage task per tile runs on a thread pool
 * to fetch its image and draw it into the shared OffScreen buffer. Painting copies the centre of
 * that buffer onto the panel, using an alpha that a Swing timer raises after each zoom, and then
 * draws the inner MouseTool's drag or wheel preview on top. Zooming rebuilds the whole grid, while
 * panning reuses tiles cached by column, row and level. initExtent must run once the panel has a
 * size, because it creates the ScaleCtrl that every other method uses.
 */
package calnovan.view.test;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.view.DaumMap;
import calnovan.view.OffScreen;
import calnovan.view.OpenMap;
import com.jhlabs.image.PerspectiveFilter;
import calnovan.view.tool.IntExtent;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class OpenMapServiceTest extends JPanel {
	private static final long serialVersionUID = -4618922585457372311L;
	/**
	 * Longest time in milliseconds the redraw timers wait for busy pool threads before they paint
	 * anyway.
	 */
	private static final int DRAW_WAIT_TIME = 3000;

	protected OffScreen offScreen;
	protected ScaleCtrl scaleCtrl;
	protected OpenMap openMapProvider = null;
	protected ThreadPoolExecutor executor = null;
	/**
	 * Grid indexed [column][row]. Column c is tile startCol + c and row r is tile startRow - r, so
	 * tile row numbers fall going down the screen. It stays null until the first zoomMapTo.
	 */
	protected TileImage[][] imgArrays = null;
	private Timer timer = null;
	/**
	 * Opacity used by paintLayer. zoomMapTo sets it to 0 and its timer raises it in steps of 0.2,
	 * and paintLayer clamps it at 1.
	 */
	private float alpha = 0;

	MouseTool mapTool = null;

	public OpenMapServiceTest(OpenMap provider) {
		openMapProvider = provider;
		// Pool of 10 core threads, up to 15 in all, with a 64-slot queue. When both are full, the
		// handler puts the task back with a blocking put, so the submitting thread (the event
		// thread for mouse and button actions) waits for a free slot. An interrupted wait becomes
		// a RuntimeException.
		executor = new ThreadPoolExecutor(10, 15, 5, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(64),
				new RejectedExecutionHandler() {
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						System.out
								.println(">>>>> rejectedExecution(Runnable r, ThreadPoolExecutor executor)");

						// 재시도하는 방법.
						try {
							executor.getQueue().put(r);
						} catch (InterruptedException e) {
							throw new RuntimeException(
									"Interrupted while submitting task", e);
						}

					}
				});
		offScreen = new OffScreen();
	}

	/**
	 * Removes any earlier MouseTool before adding a new one, so repeated calls leave exactly one
	 * set of listeners on the panel.
	 */
	public void setMapTool() {
		if (mapTool != null) {
			this.removeMouseListener(mapTool);
			this.removeMouseMotionListener(mapTool);
			this.removeMouseWheelListener(mapTool);
		}
		mapTool = new MouseTool();
		this.addMouseListener(mapTool);
		this.addMouseMotionListener(mapTool);
		this.addMouseWheelListener(mapTool);
	}

	public ScaleCtrl getScaleCtrl() {
		return scaleCtrl;
	}

	public void initExtent() {
		// Debounces resizing: every resize event inside the 100 ms window restarts the one-shot
		// timer, so resized() runs once, 100 ms after the last event.
		this.addComponentListener(new ComponentAdapter() {
			Timer resizeTimer = null;

			public void componentResized(ComponentEvent e) {

				if (resizeTimer == null) {
					resizeTimer = new Timer(100, new ActionListener() {
						public void actionPerformed(ActionEvent ea) {
							resized();
							resizeTimer.stop();
							resizeTimer = null;
						}
					});
					resizeTimer.start();
					resizeTimer.setRepeats(false);
				} else {
					resizeTimer.restart();
				}
			}

		});

		Envelope fullEnv = new Envelope(167671.17596772363, 373910.0966469478,
				495961.0934004244, 584368.5082064911);

		Envelope initEnv = new Envelope(350725.7200323389, 454034.1581663995,
				397480.5619840253, 478276.43888686475);

		// Gives zero sizes if the panel is not yet laid out, which is why main calls this after
		// setVisible.
		int w = getWidth();
		int h = getHeight();
		this.offScreen.resetScreen(w, h);
		scaleCtrl = new ScaleCtrl(getWidth(), getHeight(), initEnv, fullEnv,
				100, 8000000);
		scaleCtrl.extent(scaleCtrl.getInitExtent().clone());
		// Builds the first tile grid and starts loading it.
		zoomMapTo(scaleCtrl.getWorldExtent());
	}

	public void fullExtent() {
		Envelope fullEnv = new Envelope(167671.17596772363, 373910.0966469478,
				495961.0934004244, 584368.5082064911);

		zoomMapTo(fullEnv);
	}

	private long timerStartTime = System.currentTimeMillis();

	/**
	 * Recentres the map after a finished drag. Reused and new tiles are drawn in MOVE mode, and
	 * each repaints its own area. The timer then polls every 50 ms and paints the whole panel once
	 * the pool is idle or DRAW_WAIT_TIME has passed. Before the first zoom there is no grid, so
	 * the call does nothing.
	 */
	public void moveMapTo(double mcx, double mcy) {
		if (imgArrays == null) {
			return;
		}

		cleanUpMoveWork();

		Envelope prevEnv = scaleCtrl.getWorldExtent().clone();

		execMoveWork(mcx, mcy, prevEnv, scaleCtrl);

		if (timer == null) {
			timer = new Timer(50, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (executor.getActiveCount() == 0
							|| (System.currentTimeMillis() - timerStartTime) >= DRAW_WAIT_TIME) {
						renderImmediately();
						timer.stop();
						timer = null;
					}
				}
			});
			// The wait is measured from the latest move, so a quick run of moves pushes the full
			// repaint back.
			timerStartTime = System.currentTimeMillis();
			timer.start();
		} else {
			timerStartTime = System.currentTimeMillis();
			timer.restart();
		}
	}

	/**
	 * Called on every drag event. The new centre is worked out on a cloned ScaleCtrl, so the
	 * shared scaleCtrl keeps its pre-drag centre, which moveTo later needs as its reference.
	 * Example: dragging from x=100 to x=160 moves the centre left by the world width of 60 pixels,
	 * so the map follows the cursor.
	 */
	public void panningMapTo() {
		if (imgArrays == null) {
			return;
		}

		cleanUpMoveWork();

		Envelope prevEnv = scaleCtrl.getWorldExtent().clone();

		ScaleCtrl copyCtrl = scaleCtrl.clone();
		double mcx = copyCtrl.getMapCenterX()
				- (copyCtrl.toWorldX(mapTool.end_x) - copyCtrl
						.toWorldX(mapTool.start_x));
		double mcy = copyCtrl.getMapCenterY()
				- (copyCtrl.toWorldY(mapTool.end_y) - copyCtrl
						.toWorldY(mapTool.start_y));

		// The tiles receive copyCtrl, so they draw at the shifted position while scaleCtrl stays
		// unchanged.
		execMoveWork(mcx, mcy, prevEnv, copyCtrl);
	}

	/**
	 * Cache of tiles keyed by their toString form "col/row/level". cleanUpMoveWork fills it and
	 * execMoveWork prunes it.
	 */
	ConcurrentHashMap<String, TileImage> tmpMap = null;

	/**
	 * Stops the pending redraw timer, drops queued tasks and disables every current tile. doWork
	 * checks enable both on entry and just before drawing, so a task already running draws nothing
	 * stale. The tiles then go into tmpMap for reuse. Callers make sure imgArrays is not null.
	 */
	private void cleanUpMoveWork() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}

		if (executor != null) {
			executor.getQueue().clear();
		}

		int rows = imgArrays[0].length;
		int cols = imgArrays.length;

		if (tmpMap == null) {
			// Sized at four times the grid, since tiles from several nearby positions may be kept.
			tmpMap = new ConcurrentHashMap<String, TileImage>(cols * rows * 4);
		}

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				if (imgArrays[c][r] != null) {
					imgArrays[c][r].setMode(TileImage.NULL);
					imgArrays[c][r].enable = false;
					executor.remove(imgArrays[c][r]);
					tmpMap.put(imgArrays[c][r].toString(), imgArrays[c][r]);
				}
			}
		}
	}

	/**
	 * Centres ctrl on the new point and asks the provider for the new grid. Cached tiles are kept
	 * only if they have the same level and lie within one grid size beyond the grid on each side.
	 * Example: with cols=5 and scol=100, columns 95 to 110 stay and all others are dropped.
	 */
	private void execMoveWork(double mcx, double mcy, Envelope prevEnv,
			ScaleCtrl ctrl) {
		ctrl.centerTo(mcx, mcy);
		Envelope world = ctrl.getWorldExtent();

		// imgArrays is filled in place, so this relies on the provider giving the grid size that
		// zoomMapTo allocated, since the screen size and level are the same.
		openMapProvider.reset(ctrl.getScreenWidth(), ctrl.getScreenHeight(),
				world);
		int rows = openMapProvider.getRows();
		int cols = openMapProvider.getCols();
		int level = openMapProvider.getMapLevel();

		int scol = openMapProvider.getStartCol();
		int srow = openMapProvider.getStartRow();

		int minx = scol - cols;
		int miny = srow - rows;
		int maxx = scol + cols + cols;
		int maxy = srow + rows + rows;

		// Removing entries while iterating is allowed here because ConcurrentHashMap iterators are
		// weakly consistent.
		Iterator<TileImage> it = tmpMap.values().iterator();
		while (it.hasNext()) {
			TileImage img = it.next();
			if (img.lv == level && img.col >= minx && img.col <= maxx && img.row >= miny
					&& img.row <= maxy) {
				continue;
			}
			
			tmpMap.remove(img.toString());
		}
		
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Uses the same format as TileImage.toString so cached tiles are found. A reused
				// tile keeps its URL, bounds and downloaded image, so it only has to be drawn
				// again.
				String key = (scol + c) + "/" + (srow - r) + "/" + level;
				TileImage tmp = tmpMap.get(key);
				if (tmp != null) {
					// Switches the tile to the new ctrl so its screen corners are worked out for
					// the new centre.
					tmp.ctrl = ctrl;
					tmp.enable=true;
					imgArrays[c][r] = tmp;
				} else {
					imgArrays[c][r] = new TileImage((scol + c), (srow - r),
							level, ctrl);
				}
				imgArrays[c][r].setMode(TileImage.MOVE);
				executor.execute(imgArrays[c][r]);
			}
		}
	}

	public OffScreen getOffScreen() {
		return offScreen;
	}

	/**
	 * Cancels pending work, disables and discards the whole grid, applies the extent and builds a
	 * fresh grid of ZOOM tiles. tmpMap is not used, so zooming always downloads again. Finally it
	 * fades the result in.
	 */
	public void zoomMapTo(Envelope extent) {
		if (timer != null) {
			timer.stop();
			timer = null;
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
						imgArrays[c][r].setMode(TileImage.NULL);
						imgArrays[c][r].enable = false;
						executor.remove(imgArrays[c][r]);
					}
				}
			}
			imgArrays = null;
		}

		scaleCtrl.extent(extent);
		Envelope world = scaleCtrl.getWorldExtent();
		openMapProvider.reset(scaleCtrl.getScreenWidth(),
				scaleCtrl.getScreenHeight(), world);
		int rows = openMapProvider.getRows();
		int cols = openMapProvider.getCols();
		int level = openMapProvider.getMapLevel();

		imgArrays = new TileImage[cols][rows];

		int scol = openMapProvider.getStartCol();
		int srow = openMapProvider.getStartRow();

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				imgArrays[c][r] = new TileImage((scol + c), (srow - r), level,
						scaleCtrl);
				imgArrays[c][r].setMode(TileImage.ZOOM);
				executor.execute(imgArrays[c][r]);
			}
		}

		final long sTime = System.currentTimeMillis();
		this.alpha = 0;
		if (timer == null) {
			// fade the new tiles in once loading finished or the wait time passed
			timer = new Timer(1, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The first tick comes after 1 ms and later ticks every 25 ms. Once the pool
					// is idle or the wait has run out, each tick paints at the current alpha and
					// adds 0.2. When alpha passes 1 it paints one last time at full opacity and
					// stops.
					timer.setDelay(25);
					if (executor.getActiveCount() == 0
							|| (System.currentTimeMillis() - sTime) >= DRAW_WAIT_TIME) {
						renderImmediately();
						alpha += 0.2f;
						if (alpha > 1) {
							renderImmediately();
							timer.stop();
							timer = null;
						}
					}
				}
			});
			timer.start();
		} else {
			timer.setInitialDelay(1);
			timer.restart();
		}

	}

	/**
	 * paintImmediately paints synchronously. synchronized makes calls from timers and mouse
	 * handlers take turns on this panel's monitor.
	 */
	public synchronized void renderImmediately() {
		paintImmediately(0, 0, getWidth(), getHeight());
	}

	/**
	 * Goes straight to paint and skips the usual background clear.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Overrides JPanel.paint directly, so the map layer is drawn first and the mouse tool preview
	 * is drawn over it. Nothing is drawn before the first zoom.
	 */
	public void paint(Graphics g) {
		if (g == null || imgArrays == null) {
			return;
		}

		Graphics2D g2 = (Graphics2D) g.create();
		paintLayer(g2);
		paintViewScreen(g);
	}

	public void paintViewScreen(Graphics g) {
		if (mapTool != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			mapTool.drawMapToolEvent(g2);
			g2.dispose();
		}
	}

	/**
	 * Draws the w by h window at the centre of the off-screen image without scaling. Example: a
	 * 2000x1200 image on an 1800x1000 panel gives the source x range 100 to 1900 and y range 100
	 * to 1100. The Graphics passed in is disposed here on every path.
	 */
	public void paintLayer(Graphics2D g2) {
		int w = getWidth();
		int h = getHeight();

		if (offScreen == null || offScreen.getImage() == null) {
			g2.dispose();
			return;
		}

		BufferedImage img = this.offScreen.getImage();
		int cx = img.getWidth() / 2;
		int cy = img.getHeight() / 2;

		Composite origC = g2.getComposite();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				alpha >= 1 ? 1 : alpha));
		g2.drawImage(img, 0, 0, w, h, cx - w / 2, cy - h / 2, cx + w / 2, cy
				+ h / 2, this);
		g2.setComposite(origC);

		g2.dispose();
	}

	/**
	 * Handles the mouse. A left or middle drag pans, and the wheel shows a scaled preview, then
	 * zooms 200 ms after the last wheel event. state selects what drawMapToolEvent paints.
	 */
	class MouseTool implements MouseListener, MouseMotionListener,
			MouseWheelListener {
		protected static final int ZOOM_IN = 10;
		protected static final int ZOOM_OUT = 11;
		protected static final int PANNING = 12;
		protected static final int WHEEL = 13;

		/**
		 * Source and target rectangles for drawOffImage. A null value means there is no wheel
		 * preview to draw.
		 */
		protected volatile IntExtent src;
		protected volatile IntExtent tgt;
		protected int start_x = 0;
		protected int start_y = 0;
		protected int end_x = 0;
		protected int end_y = 0;
		protected int cur_x = 0;
		protected int cur_y = 0;
		protected int state = -1;

		private BufferedImage tmpImage = null;
		private Object lock = new Object();

		public MouseTool() {

		}

		public void resetIntExtent() {
			src = null;
			tgt = null;
		}

		/**
		 * -1 marks that no gesture is in progress, which drawDefaultMapToolEvent ignores.
		 */
		public void reset() {
			end_y = end_x = start_y = start_x = -1;
			state = -1;
		}

		public void mouseClicked(MouseEvent e) {
			cur_x = end_x = start_x = e.getX();
			cur_y = end_y = start_y = e.getY();
		}

		public void mouseMoved(MouseEvent e) {
			cur_x = e.getX();
			cur_y = e.getY();
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Takes a snapshot at the press, so the drag preview can shift the pre-drag picture while
		 * tiles redraw underneath.
		 */
		public void mousePressed(MouseEvent e) {
			cur_x = end_x = start_x = e.getX();
			cur_y = end_y = start_y = e.getY();
			if (SwingUtilities.isLeftMouseButton(e)) {
				state = PANNING;
				createTmpImage();
			}

			if (SwingUtilities.isMiddleMouseButton(e)) {
				state = PANNING;
				createTmpImage();
			}
		}

		/**
		 * Finishes a pan: moveTo recentres the shared ScaleCtrl, then the snapshot and the
		 * coordinates are cleared.
		 */
		public void mouseReleased(MouseEvent e) {
			cur_x = end_x = e.getX();
			cur_y = end_y = e.getY();

			if (state == PANNING) {
				moveTo();
				clearTmpImage();
				reset();
			}
		}

		/**
		 * Each drag event recentres the tiles through panningMapTo and then repaints
		 * synchronously, so the preview follows the cursor.
		 */
		public void mouseDragged(MouseEvent e) {
			cur_x = end_x = e.getX();
			cur_y = end_y = e.getY();

			if (state == PANNING) {
				panning();
			}
			renderImmediately();
		}

		protected double wheelScale = 1;
		private Timer timer = null;

		/**
		 * Rolling the wheel away (negative rotation) multiplies wheelScale by 1.5, and rolling
		 * towards the user divides it. A step is undone if the map scale factor divided by
		 * wheelScale would go past the min or max. Example: two clicks away give 2.25. Any pending
		 * timer is dropped first, so every event draws a new preview and starts a new 200 ms
		 * one-shot, and eventWheel runs only after the last one.
		 */
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (timer != null) {
				timer.stop();
				timer = null;
			}
			resetIntExtent();
			ScaleCtrl ctrl = OpenMapServiceTest.this.getScaleCtrl();
			state = WHEEL;
			cur_x = end_x = start_x = e.getX();
			cur_y = end_y = e.getY();
			start_x = cur_y;
			int nclicks = e.getWheelRotation();
			if (nclicks < 0) {
				wheelScale = wheelScale * (1.5);
				if (ctrl.getMapScaleFactor() / wheelScale < ctrl
						.getMinMapScaleFactor())
					wheelScale = wheelScale / (1.5);
			} else {
				wheelScale = wheelScale / (1.5);
				if (ctrl.getMapScaleFactor() / wheelScale > ctrl
						.getMaxMapScaleFactor())
					wheelScale = wheelScale * (1.5);
			}

			if (timer == null) {
				wheelAnimation(cur_x, cur_y, wheelScale);

				timer = new Timer(200, new ActionListener() {
					public void actionPerformed(ActionEvent ea) {
						eventWheel();
						timer.stop();
						timer = null;
					}
				});
				timer.start();
				timer.setRepeats(false);
			} else {
				timer.restart();
			}
		}

		/**
		 * Builds the target rectangle as the panel scaled by zoomFactor around (px, py), which
		 * keeps that point fixed. Example: for an 800x600 panel, a factor of 1.5 and the point
		 * (600, 300), x runs from -300 to 900 and y from -150 to 750, and x=600 still maps to -300
		 * + 600*1.5 = 600.
		 */
		protected void wheelAnimation(int px, int py, double zoomFactor) {
			double w = OpenMapServiceTest.this.getWidth();
			double h = OpenMapServiceTest.this.getHeight();
			double dx = (w - w * zoomFactor) / 2;
			double dy = (h - h * zoomFactor) / 2;

			double cx = w / 2;
			double cy = h / 2;
			double x1 = px * 1.0 - cx;
			double y1 = py * 1.0 - cy;
			double x2 = (x1 - (x1 * zoomFactor));
			double y2 = (y1 - (y1 * zoomFactor));
			dx += x2;
			dy += y2;

			double w2 = w * zoomFactor;
			double h2 = h * zoomFactor;

			src = new IntExtent(0, 0, (int) w, (int) h);
			tgt = new IntExtent((int) dx, (int) dy, (int) (dx + w2),
					(int) (dy + h2));

			repaint();
		}

		/**
		 * Turns the preview into a screen rectangle 1/wheelScale the size of the panel, placed so
		 * the cursor keeps its relative spot. Example: width 800, cur_x 600 and scale 1.5 give
		 * dx≈133.3 and x from 200 to 733.3, and 600 lies 0.75 of the way across, just as it does
		 * on the panel.
		 */
		protected void eventWheel() {
			if (tgt == null) {
				return;
			}

			wheelAnimation(cur_x, cur_y, (double) wheelScale);
			
			int width = OpenMapServiceTest.this.getWidth();
			int height = OpenMapServiceTest.this.getHeight();
			double dx = (cur_x - width / 2) / wheelScale;
			double dy = (cur_y - height / 2) / wheelScale;
			double x1 = (cur_x - (0.5 * ((width) / wheelScale)) - dx);
			double x2 = (cur_x + (0.5 * ((width) / wheelScale)) - dx);
			double y1 = (cur_y - (0.5 * ((height) / wheelScale)) - dy);
			double y2 = (cur_y + (0.5 * ((height) / wheelScale)) - dy);

			zoomTo((int) Math.floor(x1), (int) Math.floor(y1),
					(int) Math.floor(x2), (int) Math.floor(y2));

			// Resetting the scale to 1 makes the next wheel burst start from the new view.
			wheelScale = 1;
		}

		protected void panning() {
			if (start_x == end_x && start_y == end_y) {
				repaint();
				return;
			}
			OpenMapServiceTest.this.panningMapTo();
		}

		/**
		 * Uses the shared scaleCtrl, which panning never moved, so the offset from the press point
		 * gives the final centre directly.
		 */
		protected void moveTo() {
			if (start_x == end_x && start_y == end_y) {
				repaint();
				return;
			}
			ScaleCtrl ctrl = OpenMapServiceTest.this.getScaleCtrl();

			double mcx = ctrl.getMapCenterX()
					- (ctrl.toWorldX(end_x) - ctrl.toWorldX(start_x));
			double mcy = ctrl.getMapCenterY()
					- (ctrl.toWorldY(end_y) - ctrl.toWorldY(start_y));
			OpenMapServiceTest.this.moveMapTo(mcx, mcy);
		}

		/**
		 * Clears the preview first, so paint stops showing the scaled snapshot once the real tiles
		 * arrive.
		 */
		protected void zoomTo(int x1, int y1, int x2, int y2) {
			resetIntExtent();
			ScaleCtrl ctrl = OpenMapServiceTest.this.getScaleCtrl();
			Envelope extent = ScaleCtrl.toWorld(x1, y1, x2, y2, ctrl);

			OpenMapServiceTest.this.zoomMapTo(extent);
		}

		/**
		 * lock guards tmpImage, which is created on press and cleared on release.
		 */
		private boolean isNullTmpImage() {
			synchronized (lock) {
				return tmpImage == null;
			}
		}

		protected void createTmpImage() {
			synchronized (lock) {
				this.tmpImage = OpenMapServiceTest.this.getOffScreen().copy();
			}
		}

		protected void clearTmpImage() {
			synchronized (lock) {
				if (this.tmpImage != null) {
					this.tmpImage = null;
				}
			}
		}

		void drawZoomEvent(Graphics g) {
			if (src == null || tgt == null) {
				return;
			}

			BufferedImage img = OpenMapServiceTest.this.getOffScreen()
					.getImage();
			drawOffImage(img, src, tgt, g);
		}

		void drawWheelEvent(Graphics g) {
			if (src == null || tgt == null) {
				return;
			}

			BufferedImage img = OpenMapServiceTest.this.getOffScreen()
					.getImage();
			drawOffImage(img, src, tgt, g);
			
		}

		/**
		 * Shows the snapshot moved by the drag offset by shifting the source window the other way.
		 * Example: a drag of +60 in x starts the source 60 pixels further left, so the content
		 * appears 60 pixels to the right.
		 */
		void drawPanningEvent(Graphics g) {
			int w = OpenMapServiceTest.this.getWidth();
			int h = OpenMapServiceTest.this.getHeight();
			Point target = new Point(end_x - start_x, end_y - start_y);
			if (isNullTmpImage() == false) {
				int cx = this.tmpImage.getWidth() / 2;
				int cy = this.tmpImage.getHeight() / 2;
				src = new IntExtent(cx - w / 2 - target.x, cy - h / 2
						- target.y, cx + w / 2 - target.x, cy + h / 2
						- target.y);
				tgt = new IntExtent(0, 0, w, h);
				drawOffImage(tmpImage, src, tgt, g);

			}
		}

		/**
		 * Clears the panel to white. While panning, it draws the live off-screen buffer (with
		 * tiles being redrawn) first, under the snapshot.
		 */
		private void drawOffImage(BufferedImage map, IntExtent src,
				IntExtent tgt, Graphics g) {
			int w = OpenMapServiceTest.this.getWidth();
			int h = OpenMapServiceTest.this.getHeight();

			Graphics2D g2 = (Graphics2D) g.create();
			g2.setBackground(Color.WHITE);
			g2.clearRect(0, 0, w, h);

			if (this.state == PANNING) {
				BufferedImage img = OpenMapServiceTest.this.getOffScreen()
						.getImage();
				int cx = img.getWidth() / 2;
				int cy = img.getHeight() / 2;

				g2.drawImage(img, 0, 0, w, h,
						cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, null);
			}
			g2.drawImage(map, tgt.x1, tgt.y1, tgt.x2, tgt.y2, src.x1, src.y1,
					src.x2, src.y2, null);
			g2.dispose();
		}

		public void drawMapToolEvent(Graphics g) {
			drawDefaultMapToolEvent(g);
		}

		protected void drawDefaultMapToolEvent(Graphics g) {
			switch (this.state) {
			case ZOOM_IN:
			case ZOOM_OUT:
				drawZoomEvent(g);
				break;
			case PANNING:
				drawPanningEvent(g);
				break;
			case WHEEL:
				drawWheelEvent(g);
				break;
			}
		}
	}

	/**
	 * One tile as a pool task. run acts only in ZOOM or MOVE mode, and enable=false cancels it.
	 * The URL and bounds are fetched lazily, the image once, and then the tile is drawn into the
	 * shared off-screen buffer.
	 */
	class TileImage implements Runnable {

		private static final int ZOOM = 10;
		private static final int MOVE = 20;
		private static final int NULL = -1;
		/**
		 * Four corner points from the provider, read by makeScrBound in this order: 0 top-left, 1
		 * top-right, 2 bottom-right, 3 bottom-left.
		 */
		private Point2D.Double[] bound;
		private BufferedImage image;
		private String url;
		private int col = 0;
		private int row = 0;
		private int lv = 0;
		private BufferedImage filtered = null;
		private PerspectiveFilter perFilter = null;

		private int bl_x = 0;
		private int bl_y = 0;
		private int br_x = 0;
		private int br_y = 0;
		private int tr_x = 0;
		private int tr_y = 0;
		private int tl_x = 0;
		private int tl_y = 0;

		private boolean enable = false;
		private int mode = NULL;
		private ScaleCtrl ctrl = null;

		@Override
		protected void finalize() throws Throwable {
			bound = null;
			image = null;
			url = null;
			filtered = null;
			perFilter = null;
			ctrl = null;
			super.finalize();
		}

		public TileImage(int col, int row, int lv, ScaleCtrl ctrl) {
			this.col = col;
			this.row = row;
			this.lv = lv;
			this.ctrl = ctrl;
			this.enable = true;
		}

		private void setMode(int mode) {
			this.mode = mode;
		}

		public void run() {
			if (mode == ZOOM || mode == MOVE) {
				doWork();
			}
		}

		/**
		 * Looks up the URL and bounds if they are missing, projects the corners to the screen,
		 * skips tiles entirely off-screen, loads the image if needed and draws it into the box
		 * around the corners.
		 */
		private void doWork() {
			if (enable == false) {
				return;
			}

			if (isNull()) {
				url = OpenMapServiceTest.this.openMapProvider.getImageURL(col,
						row);
				bound = OpenMapServiceTest.this.openMapProvider.getTileBound(
						col, row);
			}
			// If the provider gave no URL or bounds, the tile only triggers a repaint and is tried
			// again the next time it runs.
			if (isNull()) {
				OpenMapServiceTest.this.repaint();
				return;
			}
			makeScrBound(ctrl);

			// Bounding box of the projected corners: the smaller x of the left corners, the
			// smaller y of the top corners, the larger x of the right corners and the larger y of
			// the bottom corners.
			int sx = tl_x < bl_x ? tl_x : bl_x;
			int sy = tl_y < tr_y ? tl_y : tr_y;

			int ex = tr_x < br_x ? br_x : tr_x;
			int ey = bl_y > br_y ? bl_y : br_y;

			int scrw = ctrl.getScreenWidth();
			int scrh = ctrl.getScreenHeight();

			// tile lies completely outside the screen
			if (sx > scrw || sy > scrh || ex < 0 || ey < 0) {
				// Drops any earlier output, so an off-screen tile leaves nothing to draw.
				this.filtered = null;
				OpenMapServiceTest.this.repaint();
				return;
			}

			if (image == null) {
				loadImage();
			}
			// false passes the image through unwarped, while true would warp it onto the four
			// projected corners with PerspectiveFilter.
			makeFilterImage(false);

			Graphics2D g2 = OpenMapServiceTest.this.offScreen.getGraphic();
			if (enable && filtered != null) {
				// Clips and draws one pixel larger on every side, so rounding at edges shared with
				// neighbouring tiles leaves no gap.
				g2.clipRect(sx - 1, sy - 1, ex - sx + 2, ey - sy + 2);
				g2.drawImage(filtered, (sx - 1), (sy - 1), (ex - sx + 2), (ey
						- sy + 2), null);
				if (filtered != null) {
					filtered.flush();
					// Only MOVE tiles repaint their own rectangle, so panned tiles appear as they
					// arrive, while ZOOM tiles wait for the fade timer.
					if (this.mode == MOVE) {
						OpenMapServiceTest.this.repaint(
								(sx - 1),
								(sy - 1),
								(ex - sx + 2),
								(ey - sy + 2));
					}
				}
			}
		}

		/**
		 * Uses the ctrl passed in, which may be the cloned ScaleCtrl that execMoveWork gave this
		 * tile.
		 */
		private void makeScrBound(ScaleCtrl ctrl) {
			bl_x = (int) Math.round(ctrl.toScreenX(bound[3].x));
			bl_y = (int) Math.round(ctrl.toScreenY(bound[3].y));

			br_x = (int) Math.round(ctrl.toScreenX(bound[2].x));
			br_y = (int) Math.round(ctrl.toScreenY(bound[2].y));

			tr_x = (int) Math.round(ctrl.toScreenX(bound[1].x));
			tr_y = (int) Math.round(ctrl.toScreenY(bound[1].y));

			tl_x = (int) Math.round(ctrl.toScreenX(bound[0].x));
			tl_y = (int) Math.round(ctrl.toScreenY(bound[0].y));
		}

		/**
		 * Clears filtered when there is no image or the tile has been disabled, so doWork draws
		 * nothing.
		 */
		private void makeFilterImage(boolean filter) {
			if (image == null || this.enable == false) {
				this.filtered = null;
				return;
			}
			if (filter) {
				if (perFilter == null) {
					perFilter = new PerspectiveFilter();
				}

				perFilter.setCorners(0, 0, tr_x - tl_x, tr_y - tl_y, br_x
						- tl_x, br_y - tl_y, bl_x - tl_x, bl_y - tl_y);
				filtered = perFilter.filter(image, null);
			} else {
				this.filtered = image;
			}
		}

		/**
		 * Fetches the tile through a proxy service, passing the tile URL UTF-8 encoded as a query
		 * parameter. The whole body is buffered in memory before ImageIO decodes it. On failure it
		 * logs and leaves image null.
		 */
		public void loadImage2() {
			ByteArrayOutputStream bis = new ByteArrayOutputStream();
			InputStream is = null;
			StringBuilder sb = new StringBuilder(200);
			try {
				sb.append("http://127.0.0.1:8080/gmx/PELBETRO");
				sb.append("?CTL=OPENMAP&REQ_BODY=");
				sb.append(URLEncoder.encode(url, "UTF-8"));
				is = new URL(sb.toString()).openStream();

				int n = -1;
				byte[] bytebuff = new byte[4096];
				while ((n = is.read(bytebuff)) > 0)
					bis.write(bytebuff, 0, n);

				image = ImageIO.read(new ByteArrayInputStream(bis.toByteArray()));
			} catch (Exception e) {
				Debug.debug(sb.toString() + " : "
						+ IOUtil.getStackTrace(e));
			} finally {
				IOUtil.close(is);
			}
		}

		/**
		 * Reads the tile straight from its URL. On failure it logs and leaves image null, so
		 * doWork skips drawing and loads again the next time the task runs.
		 */
		public void loadImage() {
			if (isNull() == false) {
				try {
					image = ImageIO.read(new URL(url));
				} catch (Exception e) {
					Debug.debug(url + " : " + IOUtil.getStackTrace(e));
				}
			}
		}

		public boolean isNull() {
			if (this.bound == null || this.url == null) {
				return true;
			}
			return false;
		}

		/**
		 * Cache key "col/row/level", matching the key that execMoveWork builds.
		 */
		public String toString() {
			return col + "/" + row + "/" + lv;
		}
	}

	/**
	 * Ignores zero sizes. Otherwise it resizes the scale control and buffer, then rebuilds the
	 * grid for the current world extent at the new size.
	 */
	public void resized() {
		if (getWidth() > 0 && getHeight() > 0) {
			scaleCtrl.setScreenSize(getWidth(), getHeight());
			offScreen.resetScreen(getWidth(), getHeight());
			zoomMapTo(scaleCtrl.getWorldExtent());
		}
	}

	/**
	 * Sets up the projection parameters and the map provider, builds the frame with four buttons
	 * and calls initExtent after setVisible, so the panel already has a size.
	 */
	public static void main(String[] args) {
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle("MapViewTest");

		Ellipsoid e = new Ellipsoid("BESSEL", 6377397.155, 299.15281280);
		
		Base b = new Base("tm127", 10, 500000.0, 200000.0, 38.0, 127.0, 1.0);

		GeoParam app = new GeoParam(e, b);
		OpenMap daum = new DaumMap();
		daum.initParam(null, app);
		final OpenMapServiceTest test = new OpenMapServiceTest(daum);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(test, BorderLayout.CENTER);

		// Zooms in by a factor of 2: the rectangle is half the panel, centred. Example: a width of
		// 1800 gives x from 450 to 1350.
		JButton btn = new JButton("확대");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int width = test.getWidth();
				int height = test.getHeight();

				double cx = width / 2;
				double cy = height / 2;
				double x1 = (cx - (0.5 * ((width / 2))));
				double x2 = (cx + (0.5 * ((width / 2))));
				double y1 = (cy - (0.5 * ((height / 2))));
				double y2 = (cy + (0.5 * ((height / 2))));

				Envelope extent = ScaleCtrl.toWorld((int) x1, (int) y1,
						(int) x2, (int) y2, test.scaleCtrl);
				test.zoomMapTo(extent);
			}
		});

		// Zooms out: the rectangle is 1.5 times the panel, centred. Example: a width of 1800 gives
		// x from -450 to 2250.
		JButton btn2 = new JButton("축소");
		btn2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int width = test.getWidth();
				int height = test.getHeight();

				double cx = width / 2;
				double cy = height / 2;
				double x1 = (cx - (1.5 * ((width / 2))));
				double x2 = (cx + (1.5 * ((width / 2))));
				double y1 = (cy - (1.5 * ((height / 2))));
				double y2 = (cy + (1.5 * ((height / 2))));

				Envelope extent = ScaleCtrl.toWorld((int) x1, (int) y1,
						(int) x2, (int) y2, test.scaleCtrl);
				test.zoomMapTo(extent);

			}
		});

		JPanel menu = new JPanel();
		frame.getContentPane().add(menu, BorderLayout.NORTH);

		JButton btn3 = new JButton("휠");

		// Both remaining buttons install a fresh MouseTool, which handles both dragging and the
		// wheel.
		btn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				test.setMapTool();
			}
		});

		JButton btn4 = new JButton("이동");

		btn4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				test.setMapTool();
			}
		});

		menu.add(btn);
		menu.add(btn2);
		menu.add(btn3);
		menu.add(btn4);

		final JPanel pl = (JPanel) frame.getContentPane();
		pl.updateUI();
		frame.pack();
		frame.setSize(new Dimension(1800, 1000));
		frame.setVisible(true);
		test.initExtent();
	}
}
