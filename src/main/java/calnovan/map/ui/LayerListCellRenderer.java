/*
 * Draws one LayerNode row as a panel: the visibility check box on the left, the name with its icon
 * in the middle, and a bar of label, symbol and setup check boxes on the right. The check boxes
 * only show state read from the node and its LayerInfo; LayerList changes that state and calls the
 * hit-test methods here, which compare cell-relative points with the child bounds from the
 * renderer's most recent layout. Selection colors only the name panel and the border.
 */
package calnovan.map.ui;

import calnovan.map.GUIUtil;
import calnovan.view.LayerInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class LayerListCellRenderer extends JPanel implements ListCellRenderer {
	private static final long serialVersionUID = 9026837178144439232L;
	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
	
	private JPanel btnBar = new JPanel();
	private JCheckBox btnLayerOnOff = new JCheckBox();
	private JCheckBox btnLabelOnOff = new JCheckBox();
	private JCheckBox btnSymbolOnOff = new JCheckBox();
	private JCheckBox btnSetLayer = new JCheckBox();
	private JPanel layer = new JPanel();
	private JLabel txtLayerName = new JLabel();
	
	public LayerListCellRenderer() {
		// 채크박스를 위한 여백 없앰
		Insets insets = new Insets(0, 0, 0, 0);
		btnLayerOnOff.setMargin(insets);
		btnLayerOnOff.setIconTextGap(0);
		btnLabelOnOff.setMargin(insets);
		btnLabelOnOff.setIconTextGap(0);
		btnSymbolOnOff.setMargin(insets);
		btnSymbolOnOff.setIconTextGap(0);
		btnSetLayer.setMargin(insets);
		btnSetLayer.setIconTextGap(0);
		// 컴포넌트 설정 - 아이콘 설정
		btnLayerOnOff.setIcon(GUIUtil.loadIcon("l-1-0"));
		btnLabelOnOff.setIcon(GUIUtil.loadIcon("l-2-0"));
		btnSymbolOnOff.setIcon(GUIUtil.loadIcon("l-3-0"));
		btnSetLayer.setIcon(GUIUtil.loadIcon("l-4-0"));
		btnLayerOnOff.setSelectedIcon(GUIUtil.loadIcon("l-1-1"));
		btnLabelOnOff.setSelectedIcon(GUIUtil.loadIcon("l-2-1"));
		btnSymbolOnOff.setSelectedIcon(GUIUtil.loadIcon("l-3-1"));
		btnSetLayer.setSelectedIcon(GUIUtil.loadIcon("l-4-1"));

		btnBar.setLayout(new BorderLayout(0, 0));
		btnBar.add(btnLabelOnOff, BorderLayout.WEST);
		btnBar.add(btnSymbolOnOff, BorderLayout.CENTER);
		btnBar.add(btnSetLayer, BorderLayout.EAST);

		layer.setLayout(new BorderLayout(0, 0));
		layer.add(txtLayerName, BorderLayout.CENTER);

		setLayout(new BorderLayout(0, 0));
		add(btnLayerOnOff, BorderLayout.WEST);
		add(layer, BorderLayout.CENTER);
		add(btnBar, BorderLayout.EAST);
		
		setChildCompColor(this.getBackground());
	}
	
	private void setChildCompColor(Color c) {
		// Copies one color to the panel, the button bar and all four check boxes, so the boxes
		// match the row behind them.
		setBackground(c);
		btnBar.setBackground(c);
		btnLayerOnOff.setBackground(c);
		btnLabelOnOff.setBackground(c);
		btnSymbolOnOff.setBackground(c);
		btnSetLayer.setBackground(c);
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Re-applies the panel's own background, which LayerList.setBackground may have changed,
		// to the children before each row.
		setChildCompColor(this.getBackground());
		
		if(!(value instanceof LayerNode)) {
			return this;
		}
		LayerNode node = (LayerNode)value;
		LayerInfo lyrInfo = node.getLayerInfo();
		
		btnLayerOnOff.setSelected(lyrInfo.isLayerVisible());
		if (lyrInfo.isLabeling()) {
			btnLabelOnOff.setEnabled(true);
			btnLabelOnOff.setSelected(lyrInfo.isLabelVisible());
		} else {
			// A layer without labeling shows a disabled, unselected label box whatever its label
			// flag says.
			btnLabelOnOff.setEnabled(false);
			btnLabelOnOff.setSelected(false);
		}
		
		if (lyrInfo.isSymboling()) {
			btnSymbolOnOff.setEnabled(true);
			btnSymbolOnOff.setSelected(lyrInfo.isSymbolVisible());
		} else {
			btnSymbolOnOff.setEnabled(false);
			btnSymbolOnOff.setSelected(false);
		}
		
		// Shows the node's flag, which LayerList sets on a press and clears on the next press.
		btnSetLayer.setSelected(node.isSetupClicked());
		
		txtLayerName.setText(node.getName());
		// When the node has no icon, the label's icon is cleared.
		if(node.getIcon() != null){
			txtLayerName.setIcon(node.getIcon());
		} else {
			txtLayerName.setIcon(null);
		}
		
		Border border = null;
		if (isSelected) {
			layer.setBackground(list.getSelectionBackground());
			layer.setForeground(list.getSelectionForeground());
			border = BorderFactory.createLineBorder(list.getSelectionBackground(), 1);
		} else {
			layer.setBackground(list.getBackground());
			layer.setForeground(list.getForeground());
			// The one-pixel empty border keeps an unselected cell the same size as a selected one
			// with its one-pixel line border.
			border = NO_FOCUS_BORDER;
		}
		setBorder(border);
		return this;
	}
	
	/*
	 * 선택여부 확인
	 */
	public boolean isLayerVisibleClicked(int x, int y) {
		// This check box sits directly on the panel, so its bounds are already in cell
		// coordinates.
		return btnLayerOnOff.getBounds().contains(x,y);
	}
	
	public boolean isLabelVisibleClicked(int x, int y) {
		Rectangle boxRec = btnBar.getBounds();
		Rectangle textRec = btnLabelOnOff.getBounds();
		// The check box bounds are relative to the button bar, so the bar's origin is added; a bar
		// at x = 150 with the box at x = 20 gives a box starting at x = 170.
		Rectangle chk = new Rectangle(boxRec.x + textRec.x, boxRec.y + textRec.y, textRec.width, textRec.height);
		return chk.contains(x,y);
	}
	
	public boolean isSymbolVisibleClicked(int x, int y) {
		Rectangle boxRec = btnBar.getBounds();
		Rectangle textRec = btnSymbolOnOff.getBounds();
		Rectangle chk = new Rectangle(boxRec.x + textRec.x, boxRec.y + textRec.y, textRec.width, textRec.height);
		return chk.contains(x,y);
	}
	
	public boolean isLayerSetUpClicked(int x, int y) {
		Rectangle boxRec = btnBar.getBounds();
		Rectangle textRec = btnSetLayer.getBounds();
		Rectangle chk = new Rectangle(boxRec.x + textRec.x, boxRec.y + textRec.y, textRec.width, textRec.height);
		return chk.contains(x,y);
	}
}
