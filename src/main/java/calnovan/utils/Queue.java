package calnovan.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Unbounded thread-safe FIFO. The remove methods return null when nothing is waiting.
 */
public class Queue<E> {
	private LinkedBlockingQueue<E> items = new LinkedBlockingQueue<E>();

	public void add( E e ){
		if( e != null ) items.offer( e );
	}

	/**
	 * Waits up to timeout milliseconds; null on timeout or interrupt (the interrupt flag is kept).
	 */
	public E remove( long timeout ){
		try{
			return items.poll( timeout, TimeUnit.MILLISECONDS );
		}catch( InterruptedException e ){
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public E removeNoWait(){
		return items.poll();
	}

	public void clear(){
		items.clear();
	}
}
