/*
 * Holds the state of one ComplexList row: its title, its checked, editable and removable flags,
 * and the index of the button drawn as pressed. Sorting and display both go by the title through
 * toString.
 */
package calnovan.map.ui;

public class ComplexListNode implements Comparable<ComplexListNode>{
	
	/**
	 * Indexes into the renderer's button array; BTN_NULL matches the literal -1 that other code
	 * uses for no pressed button.
	 */
	public static final int BTN_PERFORM  = 0;
	public static final int BTN_RENAME  = 1;
	public static final int BTN_DELETE  = 2;	
	public static final int BTN_NULL  = -1;	
	
	private String title = "";
	private boolean checked = false;
	private boolean editable = true;
	private boolean removable = true;
	private int selected = -1;
	
	/**
	 * Editable and removable default to true.
	 */
	public ComplexListNode(String title, boolean checked){
		this(title, checked, true, true);
	}
	
	public ComplexListNode(String title, boolean checked, boolean editable, boolean removable){
		this.title = title;
		this.checked = checked;
		this.editable = editable;
		this.removable = removable;		
		selected = -1;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isEditable() {
		return editable;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	public boolean isRemovable() {
		return removable;
	}
	public void setRemovable(boolean b) {
		this.removable = b;
	}
	
	public int getSelectedButtonIndex() {
		return selected;
	}
	
	public void setSelectedButtonIndex(int s) {
		this.selected = s;
	}
	
	public String toString() {
		return title;
	}
	
	/**
	 * Orders by title, ignoring case.
	 */
	public int compareTo(ComplexListNode o) {
		return this.toString().compareToIgnoreCase(o.toString());
	}
	
	/**
	 * Takes a ComplexListNode, so it overloads rather than overrides Object.equals; titles are
	 * compared with case, unlike compareTo.
	 */
	public boolean equals(ComplexListNode o) {
		return this.toString().equals(o.toString());
	}
}
