/*
 * Tree cell renderer that wraps a DefaultTreeCellRenderer in a panel, so the inner renderer paints
 * each row's text and icon while the panel supplies the background. For LayerNode cells the node's
 * own icon is installed as the leaf icon and the panel background follows the selection state.
 * Every node is rendered as a leaf, so group rows show their LayerNode icon rather than folder
 * icons.
 */
package calnovan.map.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class LegendViewTreeCellRenderer extends JPanel implements TreeCellRenderer {

	private static final long serialVersionUID = -2989120228379632417L;

	/** Renderer that draws the label and icon of each node. */
	protected DefaultTreeCellRenderer cellRenderer;

	public LegendViewTreeCellRenderer() {
		cellRenderer = new DefaultTreeCellRenderer();
		setLayout(new BorderLayout(0, 0));
		add(cellRenderer, BorderLayout.CENTER);
	}

	public Dimension getPreferredSize() {
		// Preferred size follows the inner renderer, which holds the label and icon.
		Dimension d = cellRenderer.getPreferredSize();
		Dimension retDim = new Dimension(d.width, d.height);

		return retDim;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object object, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// Copies the panel's current background to the inner renderer before it paints this row.
		cellRenderer.setBackground(getBackground());

		if (((DefaultMutableTreeNode) object).getUserObject() instanceof LayerNode) {

			LayerNode obj = (LayerNode) ((DefaultMutableTreeNode) object).getUserObject();

			setLeafIcon(obj.getIcon());

			if (selected)
				setBackground(cellRenderer.getBackgroundSelectionColor());
			else
				setBackground(cellRenderer.getBackgroundNonSelectionColor());
		}

		// Passing true for leaf makes the inner renderer use the leaf icon set above for every
		// node.
		cellRenderer.getTreeCellRendererComponent(tree, object, selected, expanded, true, row, hasFocus);
		return this;
	}

	public void setBackground(Color color) {
		// Look-and-feel colours are turned into null, so the panel inherits its parent's
		// background instead of the default colour.
		if (color instanceof ColorUIResource)
			color = null;
		super.setBackground(color);
	}

	public void setOpenIcon(Icon newIcon) {
		cellRenderer.setOpenIcon(newIcon);
	}

	public void setClosedIcon(Icon newIcon) {
		cellRenderer.setClosedIcon(newIcon);
	}

	public void setLeafIcon(Icon newIcon) {
		cellRenderer.setLeafIcon(newIcon);
	}

}
