package calnovan.utils;

import java.util.ArrayDeque;

/**
 * LIFO holder of pooled objects. removeNoWait returns null when it is empty.
 */
public class Stack<E> {
	private ArrayDeque<E> items;

	public Stack( int capacity ){
		items = new ArrayDeque<E>( capacity );
	}

	public synchronized void add( E e ){
		items.addLast( e );
	}

	public synchronized E removeNoWait(){
		return items.pollLast();
	}

	public synchronized int size(){ return items.size();}

	public synchronized void clear(){
		items.clear();
	}
}
