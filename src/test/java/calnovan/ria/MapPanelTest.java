/*
 * GMXMAP's side-panel tabs and draw toolbar are worked as a user would work them. A tab is opened
 * with the page command, and visible components are found by type or action command. List-row
 * buttons are pressed at a point the renderer's own hit test accepts, and the text forms the panes
 * open are filled in. After each action the test queries the demo PostgreSQL database directly to
 * check what was stored for owner admin, and a finally block deletes or resets those rows. The
 * theme test instead drives a separately built SetThemePane, reading its private fields by
 * reflection.
 */
package calnovan.ria;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.function.BiPredicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import browser.AppletHost;
import calnovan.map.IntegratedMapPane;
import calnovan.map.draw.GrRectangle;
import calnovan.map.ui.ComplexList;
import calnovan.map.ui.ComplexListCellRenderer;
import calnovan.map.ui.ComplexListNode;
import calnovan.map.ui.DrawToolBar;
import calnovan.map.ui.FillTypeIcon;
import calnovan.map.ui.FavoriteListPane;
import calnovan.map.ui.LayerList;
import calnovan.map.ui.LayerListCellRenderer;
import calnovan.map.ui.SetLayerPane;
import calnovan.map.ui.SetThemePane;
import calnovan.map.ui.StyleListPane;
import calnovan.map.ui.TextInputPane;
import calnovan.map.ui.UserDrawListPane;
import calnovan.view.AddOnShape;
import calnovan.view.LayerInfo;
import calnovan.view.MapView;
import calnovan.view.cfg.MapCfg;

/**
 * The side panel and the draw toolbar of GMXMAP on its example page, worked as a user clicks them,
 * with what they store in the demo database. Needs the database and a display.
 */
public class MapPanelTest extends PageTest {

	/** The demo database, as the map server stand-in reaches it. */
	static Connection db() throws Exception {
		// The broker.jdbc system property overrides the default JDBC URL.
		return DriverManager.getConnection(System.getProperty("broker.jdbc", "jdbc:postgresql://127.0.0.1:5432/gmx"), "gmx", "gmx");
	}

	/**
	 * Binds each argument as a string, in order. Returns the first column of the first row, or
	 * null when the statement gives no result set (an update or delete) or no rows.
	 */
	static String query(String sql, String... args) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
			if (!ps.execute()) return null;
			ResultSet rs = ps.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			// Hidden components are skipped along with all their children, so only what shows on
			// screen is found. The walk is depth-first and returns the first match.
			if (!child.isVisible()) continue;
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/**
	 * Uses the same visible-only, depth-first walk as find, but matches on action command.
	 */
	static AbstractButton button(Container c, String cmd) {
		for (Component child : c.getComponents()) {
			if (!child.isVisible()) continue;
			if (child instanceof AbstractButton && cmd.equals(((AbstractButton) child).getActionCommand())) return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, cmd);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Opens the side panel's tab as the page does, and the tab's pane once it shows. */
	static <T> T tab(AppletHost host, String tab, Class<T> type) throws Exception {
		// the panel is built after the map loads; its map listener's first call tells it is there
		for (int i = 0; i < 100 && !pageCalls().contains("_gmxMapDrawFinished(map,"); i++) Thread.sleep(100);
		host.call("showMapCtrlTab " + tab);
		IntegratedMapPane pane = ((GMXMAP) host.getApplet()).mapPane;
		T t = null;
		// Returns null if the pane hasn't shown within about 10 s.
		for (int i = 0; i < 100 && (t = find(pane, type)) == null; i++) Thread.sleep(100);
		return t;
	}

	/** A press on the row's button that the renderer's hit test names, as the mouse gives it. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void press(JList list, int row, BiPredicate<Integer, Integer> hit) {
		java.awt.Rectangle rect = list.getCellBounds(row, row);
		Component c = ((ListCellRenderer) list.getCellRenderer()).getListCellRendererComponent(list, list.getModel().getElementAt(row), row, false, false);
		// The renderer component is laid out at the cell's size, so the hit test works in cell
		// coordinates.
		c.setBounds(0, 0, rect.width, rect.height);
		c.validate();
		int y = rect.height / 2;
		// Scans the cell's middle row from the left and presses at the first x the hit test
		// accepts, offset by the cell's origin in the list.
		for (int x = 0; x < rect.width; x++) {
			if (hit.test(x, y)) {
				// The row is selected first, as a real click would select it.
				list.setSelectedIndex(row);
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
						rect.x + x, rect.y + y, 1, false, MouseEvent.BUTTON1));
				return;
			}
		}
		fail("no button in row " + row);
	}

	static int row(JList<?> list, String title) {
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (list.getModel().getElementAt(i).toString().contains(title)) return i;
		return -1;
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Types into the pane's open text form and presses its OK. */
	static void answer(Container pane, String text) {
		TextInputPane input = find(pane, TextInputPane.class);
		// With null the text is left as it is, which the tests use to confirm a question without
		// typing.
		if (text != null) input.setInputText(text);
		button(pane, "OK").doClick();
	}

	@Test
	public void bookmarkIsAddedRenamedAndDeleted() throws Exception {
		AppletHost host = openMap();
		// _minx shows both that the row exists and where the bookmark was saved.
		String sql = "select _minx from _gmx_favorite where _owner = 'admin' and _title = ?";
		try {
			FavoriteListPane marks = tab(host, "TAB_BOOKMARK", FavoriteListPane.class);
			host.call("moveExtent 197000 551000 197600 551500");
			for (int i = 0; i < 100 && !pageCalls().contains("_gmxMapDrawFinished(map, 197000.0,"); i++) Thread.sleep(100);
			ComplexList list = find(marks, ComplexList.class);
			renderer = (ComplexListCellRenderer) list.getCellRenderer();

			edt(() -> answer(marks, "mptmark"));
			// The bookmark must store the extent's minx, 197000, within half a unit.
			assertEquals(197000, Double.parseDouble(query(sql, "mptmark")), 0.5);

			edt(() -> {
				press(list, row(list, "mptmark"), renderer::isChangeNameClicked);
				answer(marks, "mptmark2");
			});
			assertNull(query(sql, "mptmark"));
			assertNotNull(query(sql, "mptmark2"));

			// home set on mptmark2, then on mptmark3: mptmark2 can be deleted again
			edt(() -> {
				press(list, row(list, "mptmark2"), renderer::isCheckedNodeClicked);
				answer(marks, null);
				answer(marks, "mptmark3");
				press(list, row(list, "mptmark3"), renderer::isCheckedNodeClicked);
				answer(marks, null);
			});
			// Only the later home, mptmark3, is checked to hold T.
			assertEquals("T", query("select _home from _gmx_favorite where _owner = 'admin' and _title = ?", "mptmark3"));
			// Once the home has moved to mptmark3, mptmark2 must be removable again.
			assertTrue(((ComplexListNode) list.getModel().getElementAt(row(list, "mptmark2"))).isRemovable());
			edt(() -> {
				press(list, row(list, "mptmark2"), renderer::isDeleteClicked);
				answer(marks, null);
			});
			assertNull(query(sql, "mptmark2"));
			assertEquals(-1, row(list, "mptmark2"));
		} finally {
			// Every bookmark whose title starts with mptmark is deleted, even if a step failed.
			query("delete from _gmx_favorite where _owner = 'admin' and _title like 'mptmark%'");
		}
	}

	/**
	 * Set by each test from the list it works on, and read by the method references passed to
	 * press.
	 */
	ComplexListCellRenderer renderer;

	@Test
	public void copiedStyleAppliedReloadsTheMapAndTheSetUpFrameChangesIt() throws Exception {
		AppletHost host = openMap();
		IntegratedMapPane pane = ((GMXMAP) host.getApplet()).mapPane;
		try {
			StyleListPane styles = tab(host, "TAB_STYLE", StyleListPane.class);
			ComplexList list = find(styles, ComplexList.class);
			renderer = (ComplexListCellRenderer) list.getCellRenderer();
			// copy the applied style; on the server the copy hides 건물; apply the copy
			edt(() -> press(list, row(list, "시스템 기본설정"), renderer::isCheckedNodeClicked));
			// The backslash escapes _ from LIKE's single-character wildcard, so only titles with a
			// literal underscore after the base title match.
			String copy = query("select _title from _gmx_style where _owner = 'admin' and _title like '시스템 기본설정\\_%'");
			assertNotNull(copy);
			// The copy's stored XML is edited in the database so that its 건물 layer is hidden. The
			// map must keep showing 건물 until the copy is applied.
			query("update _gmx_style set _contents = regexp_replace(_contents, '(layerName=''건물''[^>]*) visible=''true''', '\\1 visible=''false''')"
					+ " where _owner = 'admin' and _title = ?", copy);
			assertEquals("true", host.call("isLayerVisible 건물"));
			edt(() -> press(list, row(list, copy), renderer::isExecuteClicked));
			assertEquals("T", query("select _applied from _gmx_style where _owner = 'admin' and _title = ?", copy));
			assertEquals("false", host.call("isLayerVisible 건물"));

			// the layer list's set-up icon; the frame shows the layer again; Apply saves the copy
			LayerList layers = tab(host, "TAB_LAYER", LayerList.class);
			LayerListCellRenderer r = (LayerListCellRenderer) layers.getCellRenderer();
			edt(() -> press(layers, row(layers, "건물"), r::isLayerSetUpClicked));
			// Gives the set-up frame half a second to open before looking for it.
			Thread.sleep(500);
			SetLayerPane setUp = find(pane, SetLayerPane.class);
			assertNotNull(setUp, "no set-up frame");
			edt(() -> {
				// 보기 and 적용 are pressed in that order on the event thread; afterwards the layer
				// must be visible and the copy's stored XML must show it visible.
				button(setUp, "보기").doClick();
				button(setUp, "적용").doClick();
			});
			assertEquals("true", host.call("isLayerVisible 건물"));
			String saved = query("select _contents from _gmx_style where _owner = 'admin' and _title = ?", copy);
			// (?s) lets .* cross line breaks in the stored XML.
			assertTrue(saved.matches("(?s).*<Layer [^>]*layerName='건물'[^>]* visible='true'.*"), saved);
		} finally {
			// Puts the applied flag back on 시스템 기본설정 alone, then deletes the copies.
			query("update _gmx_style set _applied = case when _title = '시스템 기본설정' then 'T' else 'F' end where _owner = 'admin'");
			query("delete from _gmx_style where _owner = 'admin' and _title like '시스템 기본설정\\_%'");
		}
	}

	@Test
	public void rangeThemeGivesNeighbouringRowsTheirOwnColours() throws Exception {
		AppletHost host = openMap();
		MapCfg cfg = ((GMXMAP) host.getApplet()).mapPane.getMapViewPane().getMapCfg();
		LayerInfo building = cfg.getLayerInfos().stream().filter(i -> i.getLayerName().equals("건물")).findFirst().get();
		SetThemePane theme = new SetThemePane();
		// as the set-up frame's theme tab: 층수 by range in four levels
		edt(() -> {
			// init comes before any control is used. The steps follow the theme tab's order:
			// enable, range mode, item 층수, four levels, make.
			theme.init(cfg, building);
			((AbstractButton) field(theme, "cboxThemeEnabled")).doClick();
			((AbstractButton) field(theme, "rdoRange")).doClick();
			((JComboBox<?>) field(theme, "cboThemeItem")).setSelectedIndex(row((JComboBox<?>) field(theme, "cboThemeItem"), "층수"));
			((JSpinner) field(theme, "spinRangeLevel")).setValue(4);
			((AbstractButton) field(theme, "btnMakeTheme")).doClick();
		});
		@SuppressWarnings("unchecked")
		List<Object[]> rows = (List<Object[]>) field(theme, "tableDatas");
		// Four range levels are expected to give five table rows.
		assertEquals(5, rows.size());
		// Column 4 of each row holds the fill icon, and each row's colour must differ from the
		// colour of the row above it.
		for (int i = 1; i < rows.size(); i++)
			assertNotEquals(((FillTypeIcon) rows.get(i - 1)[4]).getColor(), ((FillTypeIcon) rows.get(i)[4]).getColor(), "rows " + i + " and " + (i + 1));
	}

	static int row(JComboBox<?> box, String title) {
		for (int i = 0; i < box.getItemCount(); i++)
			if (String.valueOf(box.getItemAt(i)).equals(title)) return i;
		return -1;
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses. Any
			// reflective failure is rethrown as IllegalStateException.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void drawingSavedAndLoadedBackGivesTheSameShapes() throws Exception {
		AppletHost host = openMap();
		UserDrawListPane draws = tab(host, "TAB_DRAW", UserDrawListPane.class);
		IntegratedMapPane pane = ((GMXMAP) host.getApplet()).mapPane;
		MapView view = pane.getMapViewPane().getMapView();
		try {
			// a box as the rectangle tool leaves it
			GrRectangle box = new GrRectangle("GrRectangle1");
			box.setVisible(true);
			box.setPoints(new Point2D.Double[] { new Point2D.Double(197100, 551100), new Point2D.Double(197300, 551250) });
			// The box is inserted directly with its two corner points, as the rectangle tool would
			// leave it.
			view.insertAddOnShape(box);
			DrawToolBar bar = pane.getMapViewPane().getDrawToolBar();
			edt(() -> {
				button(bar, "DRAW_SAVE").doClick();
				// The title goes into the first visible text field in the toolbar.
				find(bar, JTextField.class).setText("mptdraw");
				button(bar, "SAVE_OK").doClick();
			});
			assertNotNull(query("select _contents from _gmx_graphic where _owner = 'admin' and _title = 'mptdraw'"));

			// Removing GrShape add-ons clears the drawn box, so a rectangle found afterwards can
			// only come from the load.
			view.removeAddOnTypes("GrShape");
			host.call("fullExtent");
			ComplexList list = find(draws, ComplexList.class);
			renderer = (ComplexListCellRenderer) list.getCellRenderer();
			edt(() -> press(list, row(list, "mptdraw"), renderer::isExecuteClicked));
			AddOnShape back = null;
			// If several rectangles are present, the last one in the add-on list is kept.
			for (AddOnShape s : view.getAddOnShape())
				if (s instanceof GrRectangle) back = s;
			assertNotNull(back, "no shape loaded");
			// The points are compared through their string form, so order and every coordinate
			// must match.
			assertEquals(java.util.Arrays.toString(box.getPoints()), java.util.Arrays.toString(((GrRectangle) back).getPoints()));
		} finally {
			// The saved drawing is deleted even if a step failed.
			query("delete from _gmx_graphic where _owner = 'admin' and _title = 'mptdraw'");
		}
	}
}
