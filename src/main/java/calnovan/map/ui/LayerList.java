/*
 * Shows map layers as a list whose rows carry visibility, label, symbol and setup switches, and
 * turns presses on them into changes on the row's LayerInfo. A mouse listener maps the pointer to
 * a row, asks the shared renderer which part was hit, toggles the flag, repaints and reports to
 * the single ActionListener with the LayerInfo as source. Rows can be reordered by drag and drop.
 */
package calnovan.map.ui;

import calnovan.map.GUIUtil;
import calnovan.view.LayerInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class LayerList extends JList {
	private static final long serialVersionUID = 7720773149568106829L;

	// Listener
	private ActionListener actionListener = null;
	
	LayerListCellRenderer renderer = null;
		
	// constructor
	public LayerList() {
		renderer = new LayerListCellRenderer();
		// The mouse handlers divide by this 20 pixel height to find the row, so row heights must
		// match it.
		renderer.setPreferredSize(new Dimension(200, 20));
		
		setCellRenderer(renderer);
		
		NodeCheckListener event = new NodeCheckListener();
		addMouseListener(event);
		addMouseMotionListener(event);
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		setDragEnabled(true);
		setTransferHandler(new LayerListTransferHandler());
		setDropMode(DropMode.INSERT);
		
		setBackground(Color.WHITE);
	}
	
	public void init(LayerInfo[] info) {
		setModel(getListModel(info));
	}

	private ListModel getListModel(LayerInfo[] info) {
		DefaultListModel listModel = new DefaultListModel();
		// Walks the array backwards, so the last LayerInfo becomes the top row; each icon is a 32
		// by 16 legend icon built from the layer's default style.
		for (int i = info.length - 1; i >= 0; i--) {
			LayerNode n = new LayerNode(info[i], info[i].getLayerType(), GUIUtil.getLegendIcon(info[i].getLayerName(), info[i].getLayerType(), info[i].getDefaultStyle(), 32, 16, false));
			listModel.addElement(n);
		}
		return listModel;
	}
	
	private class NodeCheckListener extends MouseAdapter {
		
		public void mouseMoved(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			// With 20 pixel rows, y = 45 gives row 2; getCellBounds returns null when that row
			// does not exist, such as below the last item.
			int row = y / renderer.getPreferredSize().height;
			Rectangle rect = getCellBounds(row, row);
			
			if (rect == null) { 
				setToolTipText("");
				return; 
			} // no cell under the pointer
			
			// Coordinates are made relative to the cell to match the renderer's child bounds from
			// its last layout.
			if (renderer.isLayerVisibleClicked(x - rect.x, y - rect.y)){
				setToolTipText("레이어On/Off");
			} else if (renderer.isLabelVisibleClicked(x - rect.x, y - rect.y)){
				setToolTipText("문자라벨On/Off");
			} else if (renderer.isSymbolVisibleClicked(x - rect.x, y - rect.y)){
				setToolTipText("심볼이미지On/Off");
			} else if (renderer.isLayerSetUpClicked(x - rect.x, y - rect.y)){
				setToolTipText("레이어설정");
			} else {
				setToolTipText("");
				return;
			}
		}
		
		public void mousePressed(MouseEvent e) {
			// Every press first clears all setup flags, so at most one row shows the setup button
			// pressed.
			clearSetUpButton();
			
			int x = e.getX();
			int y = e.getY();
			int row = y / renderer.getPreferredSize().height;
			Rectangle rect = getCellBounds(row, row);
			
			if (rect == null) { 
				return; 
			} // no cell under the pointer
			
			if (renderer.isLayerVisibleClicked(x - rect.x, y - rect.y)){
				LayerNode n = (LayerNode)getModel().getElementAt(row);
				checkLayerVisible(n);
				repaint();
				fireActionEvent(new ActionEvent(n.getLayerInfo(), ActionEvent.ACTION_PERFORMED, "layerVisibleChanged"));
			} else if (renderer.isLabelVisibleClicked(x - rect.x, y - rect.y)){
				LayerNode n = (LayerNode)getModel().getElementAt(row);
				// On a layer without labeling the press changes nothing and fires no event.
				if (!n.getLayerInfo().isLabeling()) {
					repaint();
					return;
				}
				checkLabelVisible(n);
				repaint();
				fireActionEvent(new ActionEvent(n.getLayerInfo(), ActionEvent.ACTION_PERFORMED, "labelVisibleChanged"));
			} else if (renderer.isSymbolVisibleClicked(x - rect.x, y - rect.y)){
				LayerNode n = (LayerNode)getModel().getElementAt(row);
				if (!n.getLayerInfo().isSymboling()) {
					repaint();
					return;
				}
				checkSymbolVisible(n);
				repaint();
				fireActionEvent(new ActionEvent(n.getLayerInfo(), ActionEvent.ACTION_PERFORMED, "symbolVisibleChanged"));
			} else if (renderer.isLayerSetUpClicked(x - rect.x, y - rect.y)){
				LayerNode n = (LayerNode)getModel().getElementAt(row);
				// Layers of the LAYER_IMAGE and LAYER_OPENMAP types ignore the setup button.
				if (n.getLayerInfo().getLayerType() == LayerInfo.LAYER_IMAGE
						|| n.getLayerInfo().getLayerType() == LayerInfo.LAYER_OPENMAP) {
					repaint();
					return;
				}
				n.setSetupClicked(true);
				repaint();
				fireActionEvent(new ActionEvent(n.getLayerInfo(), ActionEvent.ACTION_PERFORMED, "layerSetUpClicked"));
			}
			repaint();
		}
	}
	
	private void clearSetUpButton() {
		// Assumes the model was installed by init, since only a DefaultListModel passes the cast.
		DefaultListModel listModel = (DefaultListModel)getModel();
		for (int i = 0; i < listModel.size(); i++) {
			LayerNode node = (LayerNode)listModel.get(i);
			node.setSetupClicked(false);
		}
	}
	
	/**
	 * Does nothing when no listener is set.
	 */
	void fireActionEvent(ActionEvent e) {
		if (actionListener != null) {
			actionListener.actionPerformed(e);
		}
	}
	
	private void checkLayerVisible(LayerNode n) {
		boolean toggle = !n.getLayerInfo().isLayerVisible();		
		n.getLayerInfo().setLayerVisible(toggle);
	}
	
	private void checkLabelVisible(LayerNode n) {
		boolean toggle = !n.getLayerInfo().isLabelVisible();
		n.getLayerInfo().setLabelVisible(toggle);
	}
	
	private void checkSymbolVisible(LayerNode n) {
		boolean toggle = !n.getLayerInfo().isSymbolVisible();
		n.getLayerInfo().setSymbolVisible(toggle);
	}
	
	/**
	 * 셀 렌더러에 색 적용
	 */
	public void setBackground(Color color){
		// Only a LayerListCellRenderer gets the color, which it copies to its check boxes at the
		// next render.
		super.setBackground(color);
		
		ListCellRenderer r = getCellRenderer();
		if (r != null && r instanceof LayerListCellRenderer) {
			((LayerListCellRenderer)r).setBackground(color);
		}
	}
	
	/**
	 * Keeps one listener only; each call replaces the previous one and null turns events off.
	 */
	public void setActionListener(ActionListener listener) {
		if (actionListener != null) {
			actionListener = null;
		}
		
		actionListener = listener;
	}
}
