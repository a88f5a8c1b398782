/*
 * Builds a legend tree from a MapView. The root is labelled with title. It gets one child per
 * LayerGroup, in the order given, that has at least one layer shown at the current map scale, and
 * one child per such layer with its legend icon. A themed layer gets one child per theme the layer
 * contains. init replaces the model on each call and then expands every row, so the tree reflects
 * the view at the moment init runs. getTreeModel repeats getVisibleCnt's layer tests, so the two
 * must change together or empty group nodes can appear.
 */
package calnovan.map.ui;

import calnovan.map.GUIUtil;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.Sorter;
import calnovan.view.style.ThemeStyle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class LegendViewTree extends JTree {

	private static final long serialVersionUID = 8971153307816280768L;
	//-- 내용 수정 가능.
	private String title = "범례";

	public LegendViewTree() {
		// Until init runs, the tree shows only a root labelled with title and holding no
		// LayerNode.
		setModel(getNullTreeModel());
		setCellRenderer(new LegendViewTreeCellRenderer());
		setShowsRootHandles(false);
	}

	public void init(MapView view, LayerGroup[] grp) {
		// A null view leaves the current model untouched.
		if (view == null)
			return;

		if (getModel() != null)
			setModel(null);

		setModel(getTreeModel(view, grp));

		this.expandAll();

		setBackground(Color.WHITE);
	}

	/**
	 * Counts visible layers whose scale range contains scale, inclusive at both ends, skipping
	 * empty layers unless they are of type 200. With min
	 * 1000 and max 5000, a layer counts at 1000 and at 5000 but not at 5001.
	 */
	private int getVisibleCnt(MapLayer[] lyr, int scale) {

		if (lyr == null || lyr.length == 0)
			return 0;

		int cnt = 0;
		for (int i = 0; i < lyr.length; i++) {

			LayerInfo info = lyr[i].getLayerInfo();

			if (info.getLayerType() != LayerInfo.LAYER_OPENMAP && lyr[i].size() == 0)
				continue;
			if (info.isLayerVisible() == false)
				continue;
			if (info.getLayerMinScale() > scale)
				continue;
			if (info.getLayerMaxScale() < scale)
				continue;
			cnt++;

		}
		return cnt;
	}

	private TreeModel getTreeModel(MapView map, LayerGroup[] grp) {

		DefaultMutableTreeNode treeNodes = new DefaultMutableTreeNode(new LayerNode(title, 0, null));
		DefaultMutableTreeNode groupNode = null;
		DefaultMutableTreeNode layerNode = null;

		// This one scale value is compared with every layer's min and max in both getVisibleCnt
		// and the layer loop below.
		int scale = map.getScaleCtrl().getMapScaleFactor();

		// group
		for (LayerGroup group : grp) {

			MapLayer[] lyr = map.getLayersByGroup(group.getName());
			int cnt = getVisibleCnt(lyr, scale);
			// Groups with no counted layer are left out rather than shown empty.
			if (cnt == 0)
				continue;

			// add group
			groupNode = new DefaultMutableTreeNode(new LayerNode(group.getName(), 1, null));
			treeNodes.add(groupNode);

			// Layers are walked from last to first, so the last layer returned by getLayersByGroup
			// is listed first under its group.
			for (int i = lyr.length - 1; i >= 0; i--) {

				LayerInfo info = lyr[i].getLayerInfo();
				if (info.getLayerType() != LayerInfo.LAYER_OPENMAP) {
					if (lyr[i].size() == 0)
						continue;
				}
				if (info.isLayerVisible() == false)
					continue;
				if (info.getLayerMinScale() > scale)
					continue;
				if (info.getLayerMaxScale() < scale)
					continue;

				// add layer
				layerNode = new DefaultMutableTreeNode(new LayerNode(info, 2,
						GUIUtil.getLegendIcon(info.getLayerName(), info.getLayerType(), info.getDefaultStyle(), 32, 16, false)));
				groupNode.add(layerNode);

				// add theme
				if (info.isThemeStyle()) {
					HashMap<String, ThemeStyle> hashmap = info.getThemeStyles();
					if (hashmap != null && hashmap.size() > 0) {

						// The map values are copied into a list so Sorter can order them, since a
						// HashMap keeps no order of its own.
						ArrayList<ThemeStyle> themes = new ArrayList<>(hashmap.size());
						themes.addAll(hashmap.values());

						Sorter.sortThemeStyle(themes);

						for (ThemeStyle gStyle : themes) {
							// Themes defined in the style but absent from the layer's data get no
							// legend entry.
							if (!lyr[i].isExistTheme(gStyle.getThemeName()))
								continue;
							// Theme entries are type 4 nodes carrying the theme name and value,
							// with an icon drawn from that theme's own style.
							layerNode.add(new DefaultMutableTreeNode(new LayerNode(info, gStyle.getThemeName(), gStyle.getThemeValue(), 4, GUIUtil.getLegendIcon(info
									.getLayerName(), info.getLayerType(), gStyle.getStyle(), 32, 16, false))));
						}
					}
				}
			}
		}
		return new DefaultTreeModel(treeNodes);
	}

	private TreeModel getNullTreeModel() {
		return new DefaultTreeModel(new DefaultMutableTreeNode(title));
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		TreeCellRenderer r = this.getCellRenderer();
		if (r != null) {
			// Passing the colour on lets cells paint with the tree's background; the cast holds
			// only while the renderer set in the constructor is in place.
			LegendViewTreeCellRenderer dr = (LegendViewTreeCellRenderer) r;
			dr.setBackground(color);
		}
	}

	public void expandAll() {
		// Row 0 is the root, so recursing from it expands every node, parents before their
		// children.
		expandSubTree(getPathForRow(0));
	}

	private void expandSubTree(TreePath path) {

		expandPath(path);
		Object node = path.getLastPathComponent();
		int childrenNumber = getModel().getChildCount(node);

		TreePath[] childrenPath = new TreePath[childrenNumber];
		for (int childIndex = 0; childIndex < childrenNumber; childIndex++) {

			childrenPath[childIndex] = path.pathByAddingChild(getModel().getChild(node, childIndex));
			this.expandSubTree(childrenPath[childIndex]);
		}
	}
}
