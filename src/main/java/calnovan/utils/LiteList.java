/*
 * An ArrayList under another name; both constructors pass straight to ArrayList.
 */
package calnovan.utils;

import java.util.ArrayList;

public class LiteList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	public LiteList(){
		super();
	}

	public LiteList( int initialCapacity ){
		super( initialCapacity );
	}
}
