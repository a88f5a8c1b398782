/*
 * Moves a layer node of a LegendTree into a different group node by drag and drop.
 * createTransferable calls exportString, which stores the dragged selection in selectedPath and
 * returns the marker "LegendTreeSelected" only when the node's LayerNode has type 2. importData
 * accepts only that marker, a drop target whose LayerNode has type 1, and a target other than the
 * node's current parent; it then reparents the node, notifies the model and renames the layer's
 * group. exportDone fires "layerGroupChanged" after a MOVE and clears selectedPath, so the export
 * must run before the import that reads it.
 */
package calnovan.map.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class LegendTreeTransferHandler extends TransferHandler {

	private static final long serialVersionUID = -5469618915187288463L;
	/**
	 * Drag source path, set by exportString when a drag starts and read by importData; null before
	 * any drag and after a finished MOVE.
	 */
	private TreePath selectedPath = null;

	@Override
	public boolean canImport(TransferSupport info) {

		// Any string payload passes here; importData does the real filtering by rejecting payloads
		// other than the marker.
		if (!info.isDataFlavorSupported(DataFlavor.stringFlavor))
			return false;
		return true;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		return new StringSelection(exportString(c));
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Only MOVE is offered, which is the action exportDone checks before firing the change
		// event.
		return TransferHandler.MOVE;
	}

	@Override
	public boolean importData(TransferSupport info) {

		if (!info.isDrop())
			return false;

		LegendTree tree = (LegendTree) info.getComponent();
		JTree.DropLocation dl = (JTree.DropLocation) info.getDropLocation();

		Transferable t = info.getTransferable();
		String data;
		try {
			data = (String) t.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return false;
		}

		// Payloads of "NotSelected" from exportString stop here, so dragging a group or the root
		// never moves anything.
		if (data.equalsIgnoreCase("LegendTreeSelected") == false)
			return false;

		TreePath targetPath = dl.getPath();
		if (targetPath == null || selectedPath == null)
			return false;

		DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) targetPath.getLastPathComponent();
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();

		// 대상은 무조건 그룹이여야만 한다.
		LayerNode targetLayerNode = (LayerNode) targetNode.getUserObject();
		if (targetLayerNode == null)
			return false;
		if (targetLayerNode.getNodeType() != 1)
			return false;

		DefaultMutableTreeNode selectedParent = (DefaultMutableTreeNode) selectedNode.getParent();
		if (selectedParent == targetNode) // 동일 그룹에는 이동하지 않는다.
			return false;

		// The old index must be read before removeFromParent, because nodesWereRemoved needs the
		// child's former position under selectedParent.
		int index = selectedParent.getIndex(selectedNode);
		selectedNode.removeFromParent();
		targetNode.add(selectedNode);

		DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
		treeModel.nodesWereRemoved(selectedParent, new int[] { index }, new TreeNode[] { selectedNode });
		// The new index is looked up after add, which appends, so it is the last child of
		// targetNode.
		treeModel.nodesWereInserted(targetNode, new int[] { targetNode.getIndex(selectedNode) });

		tree.updateUI();
		tree.expandPath(targetPath);

		LayerNode layerNode = (LayerNode) selectedNode.getUserObject();
		// The layer's group name is taken from the target LayerNode's toString.
		layerNode.getLayerInfo().setGroupName(targetLayerNode.toString());

		tree.validateLayerTreeState(new TreePath(tree.getModel().getRoot()));

		return true;
	}

	protected void exportDone(JComponent c, Transferable data, int action) {
		if (action == TransferHandler.MOVE) {
			LegendTree tree = (LegendTree) c;
			tree.fireActionEvent(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "layerGroupChanged"));
			selectedPath = null;
		}
	}

	protected String exportString(JComponent c) {
		// Every drag overwrites selectedPath, including drags whose payload turns out to be
		// "NotSelected".
		selectedPath = ((LegendTree) c).getSelectionPath();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
		LayerNode layerNode = (LayerNode) node.getUserObject();
		if (layerNode == null || layerNode.getNodeType() != 2)
			return "NotSelected";
		return "LegendTreeSelected";
	}

}
