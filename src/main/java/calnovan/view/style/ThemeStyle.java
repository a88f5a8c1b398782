/*
 * Pairs a Style with a theme name, a value, a visibility flag and a sequence number, and orders
 * instances by sequence for sorting.
 */
package calnovan.view.style;

public class ThemeStyle implements java.lang.Comparable<ThemeStyle> {
	private String themeName = "";
	private String value = "";
	private Style style = null;
	private int sequence = 0;
	private boolean visible = true;
	
	public ThemeStyle() {}
	
	public ThemeStyle( String name, String value, Style style, boolean visible, int seq ) {
		this.themeName  = name;
		this.value      = value;
		this.style      = style;
    this.visible    = visible;
		this.sequence   = seq;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public String getThemeName() {
		return themeName;
	}
	
	public void setThemeName(String tName) {
		themeName = tName;
	}
	
	public String getThemeValue() {
		return value;
	}
	
	public void setThemeValue( String value ) {
		this.value = value;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	public void setSequence( int seq ) {
		sequence = seq;
	}
	
	public Style getStyle() {
		return style;
	}
	
	public void setStyle( Style style ) {
		this.style = style;
	}

	@Override
	public int compareTo(ThemeStyle another) {
		int thisVal = this.sequence;
		int anotherVal = another.sequence;
		return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}
}
