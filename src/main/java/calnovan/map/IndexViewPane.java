/*
 * A side panel that hosts an IndexView below a toolbar of map tools and a combo box of index layer
 * names. reset rebuilds the view from a MapCfg: a fresh scale control sized to the view, the
 * config's thread pool, and every index layer forced visible and selectable over an unlimited
 * scale range, each one also listed in the combo box. init runs reset once and then registers the
 * resize and combo listeners, so later reconfiguration should go through reset alone. Toolbar
 * actions install tools on the view, and the combo box chooses which layers from position 1 onward
 * are shown.
 */
package calnovan.map;

import calnovan.geom.ScaleCtrl;
import calnovan.map.tool.IndexCustomExtent;
import calnovan.map.tool.IndexIndexedExtent;
import calnovan.map.tool.IndexSelectedExtent;
import calnovan.utils.Debug;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.cfg.MapCfg;
import calnovan.view.tool.Panning;
import calnovan.view.tool.ZoomIn;
import calnovan.view.tool.ZoomOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class IndexViewPane extends JPanel implements ViewResizable{
	
	private static final long serialVersionUID = 4440942251106622549L;
	private IndexView indexView=null;
	private MapCfg mapCfg=null;
	/**
	 * Holds the six toggle tools so that only one stays selected; the FULL button is a plain
	 * button outside the group.
	 */
	private ButtonGroup btnGroup = new ButtonGroup();
	
	private JComboBox comboBox = new JComboBox();
	
	public IndexViewPane(){
		this.setLayout(new BorderLayout());
		JPanel menuPanel = new JPanel();
		menuPanel.setBackground(Color.WHITE);
		menuPanel.setLayout(new BorderLayout());
		menuPanel.add(createButtonPanel(), BorderLayout.CENTER);
		menuPanel.add(comboBox, BorderLayout.SOUTH);
		comboBox.setBorder(BorderFactory.createEmptyBorder());
		comboBox.setPreferredSize(new Dimension(100, 26));
		this.add(menuPanel, BorderLayout.NORTH);
		menuPanel.setPreferredSize(new Dimension(100, 51));
		indexView = new IndexView();
		this.add(indexView, BorderLayout.CENTER);
		this.setBackground(Color.WHITE);
		indexView.setBackground(Color.WHITE);
	}
	
	public IndexView getIndexView() {
		return indexView;
	}
	
	public MapCfg getMapCfg() {
		return mapCfg;
	}
	
	public void reset(MapCfg cfg){
		if (indexView!=null) indexView.clearLayers();
		mapCfg=cfg;
		comboBox.removeAllItems();
		// The current extent gets a clone of the full extent, so the view's working extent and the
		// full-extent limit are distinct objects.
		ScaleCtrl ctrl = new ScaleCtrl(indexView.getWidth(), indexView.getHeight(), cfg.getFullExtent().clone(),
											cfg.getFullExtent(),cfg.getMinScale(),cfg.getMaxScale());	
		indexView.init(ctrl);
		// Auto refresh is turned off; redraws in this pane are triggered explicitly through
		// loadAndDraw, redrawScreen and the extent methods.
		indexView.setAutoRefresh(false);
		indexView.setThreadPoolExecutor(cfg.getThreadPool());
		for(LayerInfo info:cfg.getIndexInfos()){
			// Each index layer is overridden to be visible, selectable and shown at any scale from
			// 1 to Integer.MAX_VALUE, whatever the config held.
			info.setLayerVisible(true);
			info.setFullLoading(false);
			info.setLayerSelectable(true);
			info.setLayerMaxScale(Integer.MAX_VALUE);
			info.setLayerMinScale(1);
			indexView.addLayer(info);
			// Combo box position i is later used directly as layer index i.
			comboBox.addItem(new String(info.getLayerName()));
		}
		indexView.sortLayer();
	}
	
	public void init(MapCfg cfg){
			reset(cfg);
		addComponentListener(new ViewResizedAdapter(this));
		comboBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires a DESELECTED event for the old item and a SELECTED
				// event for the new one; only the latter is handled.
				if(e.getStateChange()==ItemEvent.DESELECTED) return;
				JComboBox cBox=(JComboBox) e.getSource();
				int selected = cBox.getSelectedIndex();				
				// Position 0 hides every layer from index 1 up. Layer 0 is never touched by either
				// branch and keeps its visibility.
				if(selected == 0){
					for(int i = 1; i < indexView.getLayerSize(); i++){
						MapLayer layer = indexView.getLayer(i);
						layer.clearSelectedValue();
						layer.getLayerInfo().setLayerVisible(false);
					}	
					// Drawing is skipped while the view has no width yet.
					if(indexView.getWidth() > 0) 
						indexView.loadAndDraw();
					return;
				}
				// Any other position shows only that layer among indexes 1 onward. With four
				// layers, choosing 2 hides layers 1 and 3 and shows layer 2; selections are
				// cleared on all of them.
				for(int i = 1; i < indexView.getLayerSize(); i++){
					MapLayer layer = indexView.getLayer(i);
					layer.clearSelectedValue();
					if(i == selected){
						layer.getLayerInfo().setLayerVisible(true);
					}
					else{
						layer.getLayerInfo().setLayerVisible(false);
					}
				}
				if(indexView.getWidth() > 0) 
					indexView.loadAndDraw();
			}			
		});		
	}
	
	public int getSelectedIndexNum(){
		return comboBox.getSelectedIndex();
	}
	
	public void resized() {
		Debug.debug("IndexViewPane Resized..."+indexView.getWidth()+"/"+indexView.getHeight());
		// Returns early while the pane has no size. Otherwise the view is resized and the index
		// rectangle is recomputed, because its pixel position depends on the view size.
		if (getWidth()<=0 || getHeight()<=0) return;
		indexView.resizeScreen(indexView.getWidth(),indexView.getHeight());
		indexView.resetIndexedExtent();
	}
	
	private JToolBar createButtonPanel(){
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBorderPainted(false);
		toolBar.setOpaque(false);
		toolBar.setBorder(BorderFactory.createEmptyBorder());		
		toolBar.add(createToggleButton("CUSTOM_EXTENT","i-1","사용자영역이동"));
		toolBar.add(createToggleButton("INDEX_EXTENT","i-2","인덱스영역이동"));
		toolBar.add(createToggleButton("SELECT_EXTENT","i-3","선택영역이동"));
		toolBar.addSeparator();
		toolBar.add(createToggleButton("ZOOM_IN",  "i-4","확대"));
		toolBar.add(createToggleButton("ZOOM_OUT", "i-5","축소"));
		toolBar.add(createToggleButton("PAINING",  "i-6","이동"));
		toolBar.add(createButton("FULL","i-7","전체"));
		toolBar.setPreferredSize(new Dimension(200, 31));
		return toolBar;
	}
	
	/**
	 * Shared zero margin for every toolbar button.
	 */
	static Insets zeroInsets= new Insets(0, 0, 0, 0);
	
	private JToggleButton createToggleButton(String name,String iconName, String toolTip){
		// Icons load as i/f-<name> for the normal state and i/t-<name> for the selected and
		// rollover states.
		ImageIcon hoverIcon=GUIUtil.loadIcon("i/t-" + iconName);
		MenuAction action = new MenuAction(name,
				GUIUtil.loadIcon("i/f-" + iconName));
		JToggleButton tb = new JToggleButton((String) action
				.getValue(AbstractAction.NAME), (Icon) action
				.getValue(AbstractAction.SMALL_ICON));
		tb.setSelectedIcon(hoverIcon);
		tb.setRolloverIcon(hoverIcon);
		btnGroup.add(tb);
		// setAction copies the action name into the button text, so the text is cleared afterwards
		// to leave an icon-only 26x26 button.
		tb.setAction(action);
		tb.setEnabled(action.isEnabled());
		tb.setActionCommand(name);
		tb.setText(null);
		tb.setToolTipText(toolTip);
		tb.setBorderPainted(false);
		tb.setContentAreaFilled(false);
		tb.setMinimumSize(new Dimension(26, 26));
		tb.setMaximumSize(new Dimension(26, 26));
		tb.setPreferredSize(new Dimension(26, 26));
		tb.setMargin(zeroInsets);
		tb.setIconTextGap(0);
		return tb;
	}	
	
	private JButton createButton(String name,String iconName, String toolTip){
		ImageIcon hoverIcon = GUIUtil.loadIcon("i/t-" + iconName);
		MenuAction action = new MenuAction(name,
				GUIUtil.loadIcon("i/f-" + iconName));
		JButton tb = new JButton((String) action
				.getValue(AbstractAction.NAME), (Icon) action
				.getValue(AbstractAction.SMALL_ICON));
		tb.setRolloverSelectedIcon(hoverIcon);
		tb.setRolloverIcon(hoverIcon);
		tb.setAction(action);
		tb.setEnabled(action.isEnabled());
		tb.setActionCommand(name);
		tb.setText(null);
		tb.setToolTipText(toolTip);
		tb.setBorderPainted(false);
		tb.setContentAreaFilled(false);
		tb.setMinimumSize(new Dimension(26, 26));
		tb.setMaximumSize(new Dimension(26, 26));
		tb.setPreferredSize(new Dimension(26, 26));
		tb.setMargin(zeroInsets);
		tb.setIconTextGap(0);
		return tb;
	}
	
	public class MenuAction extends AbstractAction {
		private static final long serialVersionUID = -8779924042220957891L;
		public MenuAction(String action) {
			super(action);
		}

		public MenuAction(String action, Icon icon) {
			super(action, icon);
		}

		public void actionPerformed(ActionEvent e) {
			// FULL returns early because fullExtent already recomputes the index rectangle and
			// repaints, so redrawScreen is skipped. Other commands install a new tool instance on
			// each click. An unmatched command only redraws.
			if (e.getActionCommand().equalsIgnoreCase("FULL")) {
				indexView.fullExtent();
				return;
			} else if (e.getActionCommand().equalsIgnoreCase("CUSTOM_EXTENT")) {
				indexView.setMapTool(new IndexCustomExtent());
			} else if (e.getActionCommand().equalsIgnoreCase("INDEX_EXTENT")) {
				indexView.setMapTool(new IndexIndexedExtent());
			} else if (e.getActionCommand().equalsIgnoreCase("SELECT_EXTENT")) {
				indexView.setMapTool(new IndexSelectedExtent());
			} else if (e.getActionCommand().equalsIgnoreCase("ZOOM_IN")) {
				indexView.setMapTool(new ZoomIn());
			} else if (e.getActionCommand().equalsIgnoreCase("ZOOM_OUT")) {
				indexView.setMapTool(new ZoomOut());
			} else if (e.getActionCommand().equalsIgnoreCase("PAINING")) {
				indexView.setMapTool(new Panning());
			}
			indexView.redrawScreen();
		}
	}

}
