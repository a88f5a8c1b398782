/*
 * Pairs a display name with an index; ordering follows the index alone.
 */
package calnovan.view;

public class LayerGroup implements Comparable<LayerGroup> {
	private String name = "";
	private int index = 0;
	
	public LayerGroup( String n, int idx ){
		this.name = n;
		this.index = idx;
	}
	
	public String toString(){
		return this.name;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	/**
	 * Equal indices compare as 0 even when names differ, so a TreeSet keeps only one.
	 */
	public int compareTo(LayerGroup o) {
		if( this.index < o.getIndex( ) ){
			return -1;
		}else if ( this.index > o.getIndex( ) ){
			return 1;
		}else{
			return 0;
		}
	}
	
	
}
