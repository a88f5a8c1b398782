package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;

import java.util.Arrays;
import java.util.HashSet;

public class GeoList {
    /**
     * The array buffer into which the elements of the list are stored.
     * The capacity of the list is the length of this array buffer.
     */
	private XGeometry[] elementData;

    /**
     * The size of the list (the number of elements it contains).
     */
	private int size;
   
    /**
     * Read cursor for next(); only clear() moves it back to zero.
     */
    private int readIndex;
    
	/**
	 * putLock guards the array and size; getLock guards the read cursor. hasNext and clear take
	 * putLock before getLock, always in that order.
	 */
	private final Object putLock = new Object();
	private final Object getLock = new Object();
	
	/**
	 * FIDs of added elements, so contains() needn't scan the array. An FID added twice is stored
	 * once here but twice in the array.
	 */
	private HashSet<Long> fids = null;
	
	public GeoList( )
    {
    	this(256);
    }

	/**
     * Constructs a list with the specified initial capacity.
     *
     * @param  initialCapacity  the initial capacity of the list
     * @exception IllegalArgumentException if the specified initial capacity
     *            is negative
     */
    public GeoList(int initialCapacity) {
        super();
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: "+
                                               initialCapacity);
        this.elementData = new XGeometry[initialCapacity];
        this.fids = new HashSet<Long>( initialCapacity );
    }
	
    public int size( ){
        synchronized (putLock) { 
        return size;
    }
    }

    public boolean isEmpty() {
        synchronized (putLock) {
        return size == 0;
    }
    }
    
    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity) {
            // Grows by half plus one: 256 becomes 385, and 0 becomes 1.
            int newCapacity = (oldCapacity * 3)/2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            elementData = Arrays.copyOf(elementData, newCapacity);
        }
    }
    
    public boolean contains(Long o) {
        synchronized (putLock) {
        return this.fids.contains( o );
        }
    }
	
	public void add( XGeometry e ){
    	// Null elements are ignored rather than stored.
    	if( e == null ){
    		return;
    	}
    	
        synchronized (putLock) { 
        	ensureCapacity(size + 1);  
        	elementData[size++] = e;
        	this.fids.add( e.getFID( ) );
        }
    }
	
	public XGeometry get( int i ){
		// An out-of-range index gives null instead of throwing.
		if( i < 0 || i >= size( ) ){
			return null;
		}
		return this.elementData[i];
	}
	
	public void set( int index, XGeometry e ){
    	if( e == null ){
    		return;
    	}
    	
		synchronized (putLock) {
		// An index outside the list is ignored, as get() gives null for it.
		if( index < 0 || index >= size ){
			return;
		}
		this.elementData[ index ] = e;
		this.fids.add( e.getFID( ) );
		}
	}
	
	public XGeometry next( ){
		synchronized (getLock) {
		// Returns the element at the cursor, then advances it; callers check hasNext first.
		return this.elementData[ readIndex++ ];
		}
	}

	public boolean hasNext( ){
        synchronized (putLock) {
        	synchronized (getLock) {
        	return this.size > readIndex;
        	}
        	}
	}
	
	public void clear( ){
        synchronized (putLock) {
            synchronized (getLock) { 
            int cnt = this.size; 
            
            // Clearing the used slots lets the geometries be collected; capacity is kept.
            for( int i=0;i<cnt; i++) {
            	this.elementData[i] = null;
            }
            
      	    this.size = 0;
      	    this.readIndex = 0;
      	    this.fids.clear( );
        }
        }
	}
	
	public void setScaleCtrl( ScaleCtrl ctrl ){
		synchronized (putLock) {
		int cnt = this.size;
		for(int i=0;i<cnt;i++){
			this.elementData[i].setScaleCtrl(ctrl);
		}
		}
	}
	
    public XGeometry[] toArray( ) {
        // Copies only the first size elements, so the result has no trailing nulls.
        int s = size( );
        XGeometry[] a = new XGeometry[s];
        System.arraycopy(elementData, 0, a, 0, s);
        return a;
    }
    
}
