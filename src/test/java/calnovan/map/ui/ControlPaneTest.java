package calnovan.map.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.view.LayerInfo;
import calnovan.view.MapView;
import calnovan.view.MapViewTest;
import calnovan.view.cfg.MapCfg;

/**
 * The side panel of the map applet as IntegratedMapPane joins it: the style list, the legend
 * tree's check boxes and the layer list's drag and drop. Needs a display (Xvfb): the layer list
 * only gets a drop target when AWT is not headless.
 */
public class ControlPaneTest {

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	public void appliedStyleIsTheFlaggedOne() {
		// as StyleListManager.list builds them from _title, _fixed, _applied
		StyleNode sys = new StyleNode("시스템 기본설정", true, false);
		StyleNode[] nodes = { sys, new StyleNode("b", false, true), new StyleNode("a", false, false) };
		StyleNode applied = StyleNode.getApplied(nodes);
		assertEquals("b", applied.getTitle());

		StyleListPane pane = new StyleListPane();
		pane.init(nodes, "gmx", null, "admin");
		assertSame(applied, find(pane, ComplexList.class).getCheckedNode());

		// a copy of the system style is a user style the pane may save
		sys.setStyle("<MapConfiguration/>");
		StyleNode copy = sys.copy();
		assertFalse(copy.isFixed());
		assertEquals("<MapConfiguration/>", copy.getStyle());

		// none flagged: the map still opens with a style
		assertSame(sys, StyleNode.getApplied(new StyleNode[]{ sys }));
	}

	@Test
	public void uncheckingALayerHidesItInTheMapConfiguration() throws Exception {
		MapCfg cfg = MapViewTest.mapCfg();
		try {
			LegendTree tree = new LegendTree();
			ArrayList<String> cmds = new ArrayList<String>();
			tree.setActionListener(e -> cmds.add(e.getActionCommand()));
			tree.init(cfg);
			TreeCheckingModel model = tree.getCheckingModel();
			TreePath root = new TreePath(tree.getModel().getRoot());
			TreePath group = model.getChildrenPath(root)[0];
			TreePath lyr = model.getChildrenPath(group)[0];
			LayerInfo info = ((LayerNode) ((javax.swing.tree.DefaultMutableTreeNode) lyr.getLastPathComponent()).getUserObject()).getLayerInfo();
			assertTrue(model.isPathChecked(lyr));
			assertTrue(cmds.isEmpty());

			// the click on the layer's box
			model.toggleCheckingPath(lyr);
			assertFalse(info.isLayerVisible());
			assertFalse(cfg.getLayerInfos().stream().filter(i -> i == info).findFirst().get().isLayerVisible());
			assertEquals("[layerVisibleChanged]", cmds.toString());
			assertTrue(model.isPathChecked(group));
			assertTrue(model.isPathGreyed(group));

			// the layer list shows it again: the tree follows without firing
			info.setLayerVisible(true);
			tree.update(cfg);
			assertTrue(model.isPathChecked(lyr));
			assertFalse(model.isPathGreyed(group));
			assertEquals(1, cmds.size());

			// a group click: one event, and every layer box follows
			model.toggleCheckingPath(group);
			assertEquals("layerGroupInvisible", cmds.get(1));
			for (TreePath p : model.getChildrenPath(group))
				assertFalse(model.isPathChecked(p));
			assertFalse(model.isPathChecked(root));
		} finally {
			cfg.destroy();
		}
	}

	@Test
	public void disabledCheckBoxKeepsItsStateWhenPressed() {
		QuadCheckBox box = new QuadCheckBox("L10", QuadButtonModel.State.UNCHECKED);
		box.setEnabled(false);
		box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		assertEquals(QuadButtonModel.State.UNCHECKED, box.getState());
		box.setEnabled(true);
		box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		assertEquals(QuadButtonModel.State.CHECKED, box.getState());
	}

	/** The drag over and the drop as the DnD system delivers them, without a native drag under way. */
	static class Drag extends DropTargetDragEvent {
		private static final long serialVersionUID = 1L;
		final Transferable t;
		Drag(DropTargetContext dtc, Point p, Transferable t) {
			super(dtc, p, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE);
			this.t = t;
		}
		public Transferable getTransferable() { return t; }
		public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
		public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
		public void acceptDrag(int a) {}
		public void rejectDrag() {}
	}

	static class Drop extends DropTargetDropEvent {
		private static final long serialVersionUID = 1L;
		final Transferable t;
		Drop(DropTargetContext dtc, Point p, Transferable t) {
			super(dtc, p, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE);
			this.t = t;
		}
		public Transferable getTransferable() { return t; }
		public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
		public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
		public void acceptDrop(int a) {}
		public void rejectDrop() {}
		public void dropComplete(boolean b) {}
	}

	@Test
	public void draggingALayerChangesTheDrawingOrder() throws Exception {
		MapCfg cfg = MapViewTest.mapCfg();
		try {
			MapView view = new MapView();
			Envelope ext = new Envelope(0, 0, 1000, 1000);
			view.init(new ScaleCtrl(200, 200, ext, ext, 1, 100000000));
			for (LayerInfo info : cfg.getLayerInfos())
				view.addLayer(info);
			view.sortLayer();

			LayerList list = new LayerList();
			list.init(cfg.toLayerInfoArray());
			list.setSize(200, 60);
			// as IntegratedMapPane's layer list adaptor
			ArrayList<String> cmds = new ArrayList<String>();
			list.setActionListener(e -> {
				cmds.add(e.getActionCommand());
				if (e.getActionCommand().equals("layerOrderChanged")) view.sortLayer();
			});
			assertEquals("L30", list.getModel().getElementAt(0).toString());

			// drag the bottom row (L10, drawn first) above the top row
			list.setSelectedIndex(2);
			LayerListTransferHandler h = (LayerListTransferHandler) list.getTransferHandler();
			Transferable t = h.createTransferable(list);
			DropTarget dt = list.getDropTarget();
			assertNotNull(dt, "a drop target needs a display");
			dt.dragEnter(new Drag(dt.getDropTargetContext(), new Point(10, 2), t));
			dt.drop(new Drop(dt.getDropTargetContext(), new Point(10, 2), t));
			h.exportDone(list, t, TransferHandler.MOVE);

			assertEquals("[layerOrderChanged]", cmds.toString());
			assertEquals("L10", list.getModel().getElementAt(0).toString());
			assertEquals("L20", view.getLayer(0).getLayerInfo().getLayerName());
			assertEquals("L30", view.getLayer(1).getLayerInfo().getLayerName());
			assertEquals("L10", view.getLayer(2).getLayerInfo().getLayerName());
		} finally {
			cfg.destroy();
		}
	}
}
