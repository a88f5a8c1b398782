/*
 * Growable list of doubles backed by an array that add enlarges when full; sort orders only the
 * first size values.
 */
package calnovan.utils;

import java.util.Arrays;

public class NumList {
	private transient int size = 0;
	private transient double[] datas = null;

	public NumList(){
		this( 5);
	}
	public NumList(int initialCapacity){
		datas = new double[initialCapacity];
	}

	public void add( double x ){
		needRoom( size+1);
		datas[size++] = x;
	}
	
	public int size(){ return size;}

	private void needRoom(int minCapacity) {
		int oldCapacity = datas.length;
		if (minCapacity > oldCapacity) {
			// Grows by half plus one, e.g. 5 becomes 8 and 0 becomes 1; a larger minCapacity wins.
			int newCapacity = (oldCapacity * 3)/2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			datas = Arrays.copyOf( datas, newCapacity);
		}
	}

	public void sort(){
	     Arrays.sort( datas, 0, size);	
	}
	
	public double get( int x){
		return datas[x];
	}
}
