/*
 * Base mouse handler for a map view: it records press, drag and release positions in view pixels,
 * pans the map with the middle button, zooms with the wheel and shows a per-layer popup menu on
 * right click. activate must hand it a MapView before events arrive, because most handlers use
 * mapView; deactivate stops the wheel timer, resets positions and drops the view. The state field
 * selects what drawDefaultMapToolEvent paints: PANNING draws a shifted copy of the offscreen
 * image, and WHEEL draws the offscreen image scaled from src to tgt. Subclasses override the name,
 * type, mouse handlers and drawMapToolEvent.
 */
package calnovan.view.tool;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.view.AddOnGeomMarker;
import calnovan.view.AddOnShape;
import calnovan.view.LayerInfo;
import calnovan.view.LayerMenuEvent;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.MenuItem;
import calnovan.view.OffScreen;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * <PRE>
 *
 * 操作のためのツール
 *
 * </PRE>
 */

public class MapTool implements MouseListener,
									MouseMotionListener,
									MouseWheelListener {

	/**
	 * Values of state; -1 means no gesture is active.
	 */
	protected static final int ZOOM_IN  = 10;

	protected static final int ZOOM_OUT = 11;

	protected static final int PANNING  = 12;

	protected static final int WHEEL    = 13;

	/**
	 * Tool categories returned by getType.
	 */
	public static final int DRAW_TOOL= 100;

	public static final int MAP_TOOL = 200;

	public static final int EDIT_TOOL= 300;

	/**
	 * Source rectangle, in image pixels, that drawOffImage copies from.
	 */
	protected volatile IntExtent src;

	/**
	 * Destination rectangle in view pixels; eventWheel also copies it into tmpExtent.
	 */
	protected volatile IntExtent tgt;

	/**
	 * Press position in view pixels; reset sets both coordinates to -1.
	 */
	protected int start_x = 0;

	protected int start_y = 0;

	protected int end_x = 0;

	protected int end_y = 0;

	/**
	 * Last pointer position; it anchors the popup menu and the wheel zoom.
	 */
	protected int cur_x = 0;

	protected int cur_y = 0;

	protected JPopupMenu popup = null;

	protected MapView mapView = null;

	protected int state = -1;

	/**
	 * When set, popup lookup searches only this layer instead of all layers.
	 */
	protected String layerName ;

	protected Cursor cursor = null;

	public void setCursor(Cursor c) {
		this.cursor = c;
		if(mapView != null) mapView.setCursor(cursor);
	}

	public void setLayerName(String lyr) {
		this.layerName = lyr;
	}

	public int getType() {return MAP_TOOL;}

	public String getName() {return "MapTool";}

	public void activate(MapView view) {
		this.mapView = view;
		if(cursor != null) mapView.setCursor(cursor);
	}

	public void deactivate() {
		if(timer != null) {
			timer.stop();
			timer = null;
		}
		wheelScale = 1.0;
		this.reset();
		if(mapView != null) {
			mapView.setCursor(Cursor.getDefaultCursor());
		}
		this.mapView = null;
		popup = null;
		layerName = null;
	}

	public boolean isPanning() {
		if(this.state == PANNING) return true;
		return false;
	}

	public void clearScreen() {}

	/**
	 * The -1 coordinates make drawZoomEvent skip drawing.
	 */
	public void reset() {
		end_y = start_y = -1;
		end_x = start_x = -1;
		state = -1;
	}

	public void resetIntExtent() {
		src = null;
		tgt = null;
	}

	/**
	 * Preview target rectangle of the last committed wheel zoom; only resetTmpExtent clears it.
	 */
	private IntExtent tmpExtent = null;
	public void resetTmpExtent() {
		tmpExtent = null;
	}
	public IntExtent getTmpExtent() {
		return tmpExtent;
	}

	public int getStartX() { return start_x; }

	public int getStartY() { return start_y; }

	public int getEndX() { return end_x; }

	public int getEndY() { return end_y; }

	public int getCurX() { return cur_x; }

	public int getCurY() { return cur_y; }

	/**
	 * Finds the object under the cursor, builds its layer menu, keeps the popup inside the view
	 * and highlights the object with a single AddOnGeomMarker.
	 */
	protected void showLayerMenu() {
		if(!mapView.isMenuVisible()) return;
		mapView.clearSelectedValue();
		ScaleCtrl mapCtrl = mapView.getScaleCtrl();
		int mapScale = mapCtrl.getMapScaleFactor();
		int size = mapView.getLayerSize();
		double wx = mapCtrl.toWorldX(cur_x);
		double wy = mapCtrl.toWorldY(cur_y);
		// World length of 5 pixels, used as the hit tolerance.
		double gab = mapCtrl.toWorldX(5) - mapCtrl.toWorldX(0);
		MapLayer layer = null;
		LayerInfo info = null;
		XGeometry geom = null;
		if(layerName == null) {
			// 上位のレイヤから検索
			for(int i=(size-1);i>=0;i--) {
				layer = mapView.getLayer(i);
				info = layer.getLayerInfo();
				geom = findMenuObject(layer, info, mapScale, wx, wy, gab);
				if(geom != null) break;
			}
		} else {
			// 指定レイヤだけを対象
			layer = mapView.getLayer(layerName);
			if(layer == null) return;
			info = layer.getLayerInfo();
			geom = findMenuObject(layer, info, mapScale, wx, wy, gab);
		}
		if(geom != null) {
			String rv = geom.get(info.getKeyColumn()).toString();
			popup = createPopupMenu(info, rv);
			if(popup != null) {
				// カーソル位置にメニューを描画
				popup.show(mapView, cur_x, cur_y);
				int width = popup.getWidth();
				int height = popup.getHeight();
				// 表示位置が地図ウィンドウ外になる可能性もある
				if((cur_x + width) >= mapView.getWidth()){
					cur_x -= (int)width;
				}
				if((cur_y + height) >= mapView.getHeight()) {
					cur_y -= (int)height;
				}
				// setLocation expects screen coordinates, hence the offset by the view's screen
				// origin.
				Point p = mapView.getLocationOnScreen();
				int lx = p.x + cur_x;
				int ly = p.y + cur_y;
				popup.setLocation(lx, ly);
				mapView.removeAddOnShape("AddOnGeomMarker");
				AddOnGeomMarker addOn = new AddOnGeomMarker("AddOnGeomMarker");
				if(LayerInfo.isPolygon(info.getLayerType()) && mapView.getDrawMode() == MapView.DRAW_25D) {
					// ポリゴンの場合は、高さカラムの値を確認する
					int h = 0;
					try {
						String floor = geom.get(info.getHeightColumn()).toString();
						// A missing or unparsable height leaves h at 0.
						h = floor == null ? 0 : Integer.parseInt(floor);
					} catch (Exception e) {}
					addOn.setDraw25D(true, h);
				}
				addOn.set(geom, info.getSelectedStyle());
				addOn.setVisible(true);
				mapView.insertAddOnShape(addOn);
				mapView.redrawAddOnScreen();
			}
		}
	}

	/**
	 * Returns null when the layer has no menu items, and showLayerMenu then shows nothing.
	 */
	protected JPopupMenu createPopupMenu(LayerInfo info, String keyValue) {
		MenuItem[] m = info.getMenuItems();
		if(m == null || m.length < 1) return null;
		JMenuItem item;
		JPopupMenu pop = new JPopupMenu();
		for(int i=0;i<m.length;i++) {
			item = new JMenuItem(m[i].getName());
			item.addActionListener(new MenuAction(info, m[i], keyValue));
			pop.add(item);
		}
		m = null;
		return pop;
	}

	public class MenuAction extends AbstractAction {

		private static final long serialVersionUID = 285257415512484989L;

		protected LayerInfo info = null;

		protected MenuItem item = null;

		protected String keyValue = null;

		public MenuAction(LayerInfo info, MenuItem m, String value) {
			this.info = info;
			this.item = m;
			this.keyValue = value;
		}

		/**
		 * Fires the menu event with the clicked object's key value, then hides the popup.
		 */
		public void actionPerformed(ActionEvent e) {
			mapView.fireMapEvent(new MapEvent(this, new LayerMenuEvent(info, item, keyValue), "ExecLayerMenu"));
			clearLayerMenu();
		}
	}

	public void clearLayerMenu() {
		if(popup != null && popup.isVisible()) {
			popup.setVisible(false);
			popup.removeAll();
			popup = null;
		}
	}

	private XGeometry findMenuObject(MapLayer layer, LayerInfo info, int mapScale, double wx, double wy, double gab) {
		// The scale range check is inclusive at both ends.
		if(info.isLayerVisible() && info.isMenuVisible() && mapScale >= info.getMenuMinScale() && mapScale <= info.getMenuMaxScale() ) {
			XGeometry geom = layer.selected(wx, wy, gab);
			return geom;
		}
		return null;
	}

	/**
	 * Right click opens the layer menu. Left click removes each add-on shape whose close button is
	 * under the cursor, except in the CalcDist and CalcArea tools.
	 */
	public void mouseClicked(MouseEvent e) {
		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();
		if(SwingUtilities.isRightMouseButton(e)) {
			showLayerMenu();
		} else {
			if(SwingUtilities.isLeftMouseButton(e)) {
				if(getName().equalsIgnoreCase("CalcDist") || getName().equalsIgnoreCase("CalcArea")) return;
				for(AddOnShape shp : mapView.getAddOnShape()) {
					if(shp.isCloseButton(mapView, cur_x, cur_y)) {
						mapView.removeAddOnShape(shp.getName());
					}
				}
				mapView.redrawAddOnScreen();
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
		// During a wheel zoom the cursor position is frozen because the pending eventWheel uses it
		// as the anchor.
		if(state != WHEEL) {
			cur_x = e.getX();
			cur_y = e.getY();
		}
	}

	public void  mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();
		if(SwingUtilities.isMiddleMouseButton(e)) {				// パニングの開始
			state = PANNING;
			// Panning draws from this snapshot, so the map is not re-rendered on each drag.
			createTmpImage();
		}
	}

	public void mouseReleased(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();

		// Release commits the pan, drops the snapshot and returns to idle.
		if(state == PANNING) {
			move();
			clearTmpImage();
			reset();
		}
	}

	public void mouseDragged(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		if(state == PANNING) {
			panning();
		}
		mapView.repaint();
	}

	protected double wheelScale = 1.0;

	private Timer timer = null;

	/**
	 * Each notch up multiplies wheelScale by 1.5 and each notch down divides it; the step is
	 * undone if the resulting scale factor would pass the min or max. Example: factor 10000 and
	 * two notches up give wheelScale 2.25. Each notch cancels any pending timer, previews at once,
	 * and starts a new 200 ms one-shot, so the zoom commits 200 ms after the last notch.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		if(timer != null) {
			timer.stop();
			timer = null;
		}
		resetIntExtent();
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		state = WHEEL;
		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();
		int nclicks = e.getWheelRotation();
		if(nclicks < 0) {		// 上方向の場合、拡大
			wheelScale *= 1.5;
			if((ctrl.getMapScaleFactor()/wheelScale) < ctrl.getMinMapScaleFactor()) {
				wheelScale /= 1.5;
			}
		} else {
			wheelScale /= 1.5;
			if((ctrl.getMapScaleFactor()/wheelScale) > ctrl.getMaxMapScaleFactor()) {
				wheelScale *= 1.5;
			}
		}

		if(timer == null) {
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
	 * Places tgt so the pixel under (px,py) stays fixed. Example: w=800, px=600, zoomFactor 1.5
	 * gives dx=-200-100=-300, and 600 maps to -300+600*1.5=600.
	 */
	protected void wheelAnimation(int px, int py, double zoomFactor) {
		double w = mapView.getWidth();
		double h = mapView.getHeight();
		double dx = (w - w*zoomFactor)/2.0;
		double dy = (h - h*zoomFactor)/2.0;
		double cx = w/2.0;
		double cy = h/2.0;
		double x1 = px*1.0 - cx;
		double y1 = py*1.0 - cy;
		double x2 = x1 - x1*zoomFactor;
		double y2 = y1 - y1*zoomFactor;
		dx += x2;
		dy += y2;

		// 拡大された領域
		double w2 = w*zoomFactor;
		double h2 = h*zoomFactor;
		src = new IntExtent(0, 0, (int)w, (int)h);
		tgt = new IntExtent((int)dx, (int)dy, (int)(dx+w2), (int)(dy+h2));
		mapView.repaint();
	}

	/**
	 * Returns early if the preview was cleared. Otherwise it computes a view rectangle of width
	 * width/wheelScale that keeps cur_x fixed: width 800, cur_x 600 and scale 1.5 give x1=200 and
	 * x2≈733. It then zooms to that rectangle and returns to idle.
	 */
	protected void eventWheel() {
		if(this.tgt == null) return;
		wheelAnimation(cur_x, cur_y, wheelScale);
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		double dx = (cur_x-width/2)/wheelScale;
		double dy = (cur_y-height/2)/wheelScale;
		double x1 = cur_x - 0.5*(width/wheelScale) - dx;
		double x2 = cur_x + 0.5*(width/wheelScale) - dx;
		double y1 = cur_y - 0.5*(height/wheelScale) - dy;
		double y2 = cur_y + 0.5*(height/wheelScale) - dy;
		tmpExtent = new IntExtent(tgt.x1, tgt.y1, tgt.x2, tgt.y2);
		zoom((int)Math.floor(x1), (int)Math.floor(y1), (int)Math.floor(x2), (int)Math.floor(y2));
		wheelScale = 1.0;
		state = -1;
	}

	protected void panning() {
		if(start_x != end_x || start_y != end_y) {
			mapView.mousePanningTo();
		} else {
			mapView.repaint();
		}
	}

	/**
	 * Shifts the centre against the drag by its world length, so the map follows the pointer; an
	 * unmoved press only repaints.
	 */
	protected void move() {
		if(start_x != end_x || start_y != end_y) {
			ScaleCtrl ctrl = mapView.getScaleCtrl();
			double mcx = ctrl.getMapCenterX() - (ctrl.toWorldX(end_x) - ctrl.toWorldX(start_x));
			double mcy = ctrl.getMapCenterY() - (ctrl.toWorldY(end_y) - ctrl.toWorldY(start_y));
			mapView.mouseMoveTo(mcx, mcy);
		} else {
			mapView.repaint();
		}
	}

	/**
	 * Converts the view rectangle to a world envelope and hands it to the view.
	 */
	protected void zoom(int x1, int y1, int x2, int y2) {
		resetIntExtent();
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		Envelope extent = ScaleCtrl.toWorld(x1, y1, x2, y2, ctrl);
		mapView.mouseZoomTo(extent);
	}

	private BufferedImage tmpImage = null;

	/**
	 * Guards tmpImage.
	 */
	private Object lock = new Object();

	private boolean isNullTmpImage() {
		synchronized(lock) {
			return tmpImage == null ? true : false;
		}
	}

	protected void createTmpImage() {
		synchronized(lock) {
			tmpImage = mapView.getOffScreen().copy();
		}
	}

	protected BufferedImage getTmpImage() {
		synchronized(lock) {
			return tmpImage;
		}
	}

	protected void clearTmpImage() {
		synchronized(lock) {
			if(tmpImage != null) tmpImage = null;
		}
	}

	/**
	 * Normalises the rubber-band rectangle so dragging in any direction works; skips a zero-size
	 * box or a reset state.
	 */
	void drawZoomEvent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setColor(mapView.getLineStyle().getColor());
		g2.setStroke(mapView.getLineStyle().getStroke());
		if((start_x == end_x && start_y == end_y) || (start_x < 0 || start_y < 0)) {
			g2.dispose();
			return;
		}
		int nsx = (end_x>start_x)? start_x:end_x;
		int nsy = (end_y>start_y)? start_y:end_y;
		g2.drawRect(nsx, nsy, Math.abs(end_x-start_x), Math.abs(end_y-start_y));
		g2.dispose();
	}

	void drawWheelEvent(Graphics g) {
		if(src == null || tgt == null) return;
		drawOffImage(mapView.getOffScreen().getImage(), this.src, this.tgt, g);
	}

	/**
	 * Takes a view-sized window centred in the snapshot, shifted against the drag; for example, a
	 * drag of +50 in x moves the source 50 pixels left.
	 */
	void drawPanningEvent(Graphics g) {
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		Point target = new Point(end_x-start_x, end_y-start_y);
		if(!isNullTmpImage()) {
			int cx = tmpImage.getWidth()/2;
			int cy = tmpImage.getHeight()/2;
			src = new IntExtent(cx-w/2-target.x, cy-h/2-target.y, cx+w/2-target.x, cy+h/2-target.y);
			tgt = new IntExtent(0, 0, (int)w, (int)h);
			drawOffImage(tmpImage, this.src, this.tgt, g);
		}
	}

	/**
	 * Clears to the background, then layers the back map, the map image and the add-on image, each
	 * through the same src-to-tgt mapping. While panning, the back map is drawn centred and
	 * unshifted.
	 */
	private synchronized void drawOffImage(BufferedImage map, IntExtent src, IntExtent tgt, Graphics g) {
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setBackground(mapView.getBackground());
		g2.clearRect(0, 0, w, h);
		OffScreen backOff = mapView.getBackMapScreen();
		BufferedImage backimg = (backOff != null)? backOff.getImage(): null;
		if(backimg != null && state == PANNING){
			int cx = (int)backimg.getWidth()/2;
			int cy = (int)backimg.getHeight()/2;
			g2.drawImage(backimg, 0, 0, (int)w, (int)h, cx-w/2, cy-h/2, cx+w/2, cy+h/2, null);
		} else if(backimg != null) {
			g2.drawImage(backimg, tgt.x1, tgt.y1, tgt.x2, tgt.y2,src.x1, src.y1, src.x2, src.y2, null);
		}
		if(map != null) {
			g2.drawImage(map, tgt.x1, tgt.y1, tgt.x2, tgt.y2,src.x1, src.y1, src.x2, src.y2, null);
		}
		if(!mapView.isAddOnShapeEmpty()) {
			OffScreen addOn = mapView.getAddOnScreen();
			BufferedImage addon = (addOn != null)? addOn.getImage(): null;
			if(addon != null) {
				g2.drawImage(addon, tgt.x1, tgt.y1, tgt.x2, tgt.y2,src.x1, src.y1, src.x2, src.y2, null);
			}
		}
		g2.dispose();
	}

	public void drawMapToolEvent(Graphics g) {
		drawDefaultMapToolEvent(g);
	}

	protected void drawDefaultMapToolEvent(Graphics g) {
		switch(state) {
			case PANNING:
				drawPanningEvent(g);
				break;
			case WHEEL:
				drawWheelEvent(g);
				break;
			default:
		}
	}

	/**
	 * Fits the drag box to the screen aspect. When the x span is the larger, it keeps that span
	 * and sets the y span around its middle: screen 800x600 and a drag from (100,100) to (500,200)
	 * give y from 0 to 300.
	 */
	void checkRatio() {
		ScaleCtrl ctrl = mapView.getScaleCtrl();
		int width = ctrl.getScreenWidth();
		int height = ctrl.getScreenHeight();
		if((end_x-start_x) >= (end_y-start_y)) {
			double ratio = height*1.0/(width*1.0);
			int dy = (int)(ratio*(end_x-start_x)*0.5);
			int cy = start_y + (end_y-start_y)/2;
			start_y = cy - dy;
			end_y = cy + dy;
		} else {
			double ratio = width*1.0/(height*1.0);
			int dx = (int)(ratio*(end_y-start_y)*0.5);
			int cx = start_x + (end_x-start_x)/2;
			start_x = cx - dx;
			end_x = cx + dx;
		}
	}

	/**
	 * Orders the corners, clamps them to the view, and rejects boxes of 10 pixels or less on
	 * either side by resetting and returning false.
	 */
	protected boolean checkExtent() {
		if(end_x<start_x) {
			int tmp = start_x;
			start_x = end_x;
			end_x = tmp;
		}
		if(end_y<start_y) {
			int tmp = start_y;
			start_y = end_y;
			end_y = tmp;
		}
		if(start_x<0) start_x = 0;
		if(start_y<0) start_y = 0;
		if(end_x>mapView.getWidth()) end_x = (int)mapView.getWidth();
		if(end_y>mapView.getHeight()) end_y = (int)mapView.getHeight();
		if(Math.abs(end_x-start_x) <= 10 || Math.abs(end_y-start_y)<=10) {
			reset();
			return false;
		}
		return true;
	}
}
