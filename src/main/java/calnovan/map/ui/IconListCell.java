/*
 * Pairs an icon with a text value for one list row; the one-argument constructor uses an empty
 * string.
 */
package calnovan.map.ui;

import javax.swing.Icon;

public class IconListCell {
	private Icon icon;
	private String value;
	
	public IconListCell(Icon icon) {
		this.icon = icon;
		this.value = "";
	}
	
	public IconListCell(Icon icon, String v) {
		this.value = v;
		this.icon = icon;
	}
	
	public Icon getIcon() {
		return this.icon;
	}
	
	public String getValue() {
		return this.value;
	}
}
