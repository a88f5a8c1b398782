/*
 * Pairs an int value with a name that toString returns for display.
 */
package calnovan.map.ui;

public class DefaultListNode {
	private int value = -1;
	private String name = null;
	
	public DefaultListNode(int v, String name){
		this.name = name;
		value = v;
	}
	
	public int getValue(){
		return value;
	}
	
	public String toString(){
		return name;
	}

}
