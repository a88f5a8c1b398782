package calnovan.map.ui;

import calnovan.view.LayerInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Drag-and-drop handler that moves one row of a LayerList to another place in the same list and
 * so changes the drawing order. Only a marker string travels in the transfer; the dragged row is
 * kept in selectedIndex from export to import, as LegendTreeTransferHandler does with its path.
 * The top row is drawn last: after a move the layers' zIndex values are handed out again in
 * descending order down the list.
 */
public class LayerListTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 3307713527440950313L;
	/**
	 * Set by exportString when a drag starts; -1 while no drag is under way.
	 */
	private int selectedIndex = -1;

	@Override
	public boolean canImport(TransferSupport info) {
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
		return TransferHandler.MOVE;
	}

	@Override
	public boolean importData(TransferSupport info) {

		if (!info.isDrop())
			return false;

		LayerList list = (LayerList) info.getComponent();
		JList.DropLocation dl = (JList.DropLocation) info.getDropLocation();

		Transferable t = info.getTransferable();
		String data;
		try {
			data = (String) t.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return false;
		}

		if (data.equalsIgnoreCase("LayerListSelected") == false)
			return false;

		DefaultListModel listModel = (DefaultListModel) list.getModel();
		int index = dl.getIndex();
		if (selectedIndex < 0 || selectedIndex >= listModel.size() || index < 0)
			return false;
		// The drop index counts the dragged row itself, so a row moved down lands one higher.
		if (index > selectedIndex)
			index--;
		if (index == selectedIndex)
			return false;

		// 기존 zIndex 값을 큰 값부터 위 행에 다시 부여한다.
		int size = listModel.size();
		int[] zIndex = new int[size];
		for (int i = 0; i < size; i++) {
			zIndex[i] = ((LayerNode) listModel.get(i)).getLayerInfo().getZIndex();
		}
		Arrays.sort(zIndex);

		Object node = listModel.remove(selectedIndex);
		listModel.add(index, node);
		for (int i = 0; i < size; i++) {
			LayerInfo lyrInfo = ((LayerNode) listModel.get(i)).getLayerInfo();
			lyrInfo.setZIndex(zIndex[size - 1 - i]);
		}
		list.setSelectedIndex(index);
		return true;
	}

	/**
	 * Only a completed move fires "layerOrderChanged" and clears the remembered row.
	 */
	protected void exportDone(JComponent c, Transferable data, int action) {
		if (action == TransferHandler.MOVE) {
			LayerList list = (LayerList) c;
			list.fireActionEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "layerOrderChanged"));
		}
		selectedIndex = -1;
	}

	/**
	 * Runs when a drag starts and records the selected row for importData.
	 */
	protected String exportString(JComponent c) {
		selectedIndex = ((LayerList) c).getSelectedIndex();
		if (selectedIndex < 0)
			return "NotSelected";
		return "LayerListSelected";
	}

}
