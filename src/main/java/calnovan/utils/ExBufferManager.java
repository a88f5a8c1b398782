/*
 * Keeps one shared pool of ExByteBuffer objects. create builds the pool once with capacity buffers
 * ready, and getManager returns null until then. getByteBuffer takes a pooled buffer, or allocates
 * a new one of bufferSize when none is left. putByteBuffer clears a buffer and keeps it only while
 * the pool holds fewer than capacity.
 */
package calnovan.utils;

public class ExBufferManager {	
	private static volatile ExBufferManager manager = null;
	private int bufferSize = 8192;
	private int capacity = 10;
	private Stack<ExByteBuffer> stack;
	private boolean direct;
	
	public static ExBufferManager getManager(){
		return manager;
	}
	public static void create( int bufSize, int capacity, boolean direct){
		// Double-checked lock on the volatile field; later calls with other sizes or flags are
		// ignored.
		if( manager == null ){ 
			synchronized(ExBufferManager.class) {
				if( manager == null ) 
					manager = new ExBufferManager( bufSize, capacity, direct );
			}
		}
	}
	private ExBufferManager( int bufSize, int capacity, boolean direct){
		bufferSize = bufSize;
		this.capacity = capacity;
		this.direct = direct;
		stack = new Stack<ExByteBuffer>(capacity);
		for( int i = 0; i < capacity; i++ ){
			if( direct ) stack.add( ExByteBuffer.allocateDirect( bufferSize));
			else stack.add( ExByteBuffer.allocate( bufferSize));
		}
	}
	
	public int size(){ return stack.size();}
	
	public synchronized ExByteBuffer getByteBuffer(){
		ExByteBuffer buf = stack.removeNoWait();
		if( buf == null ){
			if( direct ) buf =  ExByteBuffer.allocateDirect( bufferSize);
			else buf = ExByteBuffer.allocate( bufferSize);			
		}
		return buf;
	}

	public synchronized void putByteBuffer( ExByteBuffer buf ){
		if( buf == null ) return;
		buf.clear();
		// A full pool drops the buffer, so buffers that getByteBuffer made beyond capacity are
		// left to the garbage collector.
		if( stack.size() < capacity ) stack.add( buf );
		else buf = null;
	}

	public void destroy(){
		try{
			if( stack != null ){
				stack.clear();
				stack = null;
			}		
			System.out.println("ExBufferManager Destroyed.");
		}catch(Exception e){}
	}	
		
	public String toString(){
		StringBuilder sb = new StringBuilder(40);
		sb.append("bufSize=").append(bufferSize);
		sb.append(",capacity=").append(capacity);
		return sb.toString();
	}
}
