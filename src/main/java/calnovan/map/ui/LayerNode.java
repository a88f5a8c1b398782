/*
 * Holds one list row's data: a display name, an alias, an optional LayerInfo, a node type and an
 * icon, plus the setup-pressed flag that LayerList sets and LayerListCellRenderer shows. The int
 * constants name node types; LayerList passes the layer type from LayerInfo as the node type.
 */
package calnovan.map.ui;

import calnovan.view.LayerInfo;

import javax.swing.Icon;

public class LayerNode {
	
	public static final int NULL   = -1;
	public static final int ROOT   = 0;
	public static final int GROUP  = 1;
	public static final int LAYER  = 2;
	public static final int THEME  = 4;
	
	public static final int SYMBOL 	= 5;
	public static final int LABEL 	= 6;
	
	private String name 				= "";
	private String alias 				= "";
	private LayerInfo layerInfo 		= null;
	private int nodeType 				= NULL;
	private Icon icon 					= null;
	private boolean setupClicked		= false;
	
	/**
	 * Leaves layerInfo null; the alias equals the name.
	 */
	public LayerNode(String name, int nodeType, Icon icon) {
		this.name = name;
		this.alias = name;
		this.nodeType = nodeType;
		this.icon = icon;
	}
	
	public LayerNode(LayerInfo info, int nodeType, Icon icon) {
		// Name and alias both come from the LayerInfo's layer name.
		name = info.getLayerName();
		alias = name;
		layerInfo = info;
		this.nodeType = nodeType;
		this.icon = icon;
	}
	
	public LayerNode(LayerInfo info, String name, int nodeType, Icon icon) {
		this.name = name;
		this.alias = name;
		this.layerInfo = info;
		this.nodeType = nodeType;
		this.icon = icon;
	}
	
	public LayerNode(LayerInfo info, String name, String alias, int nodeType, Icon icon) {
		this.name = name;
		this.alias = alias;
		this.layerInfo = info;
		this.nodeType = nodeType;
		this.icon = icon;
	}
	
	/**
	 * @return this.nodeType
	 */
	public int getNodeType(){
		return nodeType;
	}
	
	public void setIcon(LegendIcon icon) {
		this.icon = icon;
	}
	
	public Icon getIcon() {
		return this.icon;
	}
	
	public LayerInfo getLayerInfo() {
		return this.layerInfo;
	}
	
	public String getName() {
		return name;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public void setSetupClicked(boolean v) {
		this.setupClicked = v;
	}
	
	public boolean isSetupClicked() {
		return setupClicked;
	}
	
	/**
	 * Returns the name, not the alias, as the node's default text.
	 */
	public String toString() {
		return name;
	}
}
