/*
 * Runs posted MapActionEvents on one daemon thread at maximum priority, so commands from script
 * run off the caller's thread. postEvent adds an event and wakes the thread. run takes events and
 * calls each one's listener. destroy stops the loop and drops pending events.
 */
package calnovan.ria;

import calnovan.utils.Debug;
import calnovan.utils.Queue;

/**
 * MapActionEventQueue
 * 
 * Map Action Event Queue - Thread
 * 
 */
public class MapActionEventQueue implements Runnable {	
	/** queue */
	private Queue<MapActionEvent> queue = null;
	/** queue thread */
	private Thread qThread;
	/** is running? */
	private boolean isRun = true;
	
	/**
	 * MapActionEventQueue 
	 */
	public MapActionEventQueue() {
		this.queue = new Queue<MapActionEvent>();			
		qThread = new Thread(this, "MapActionEventQueue");
		qThread.setPriority(Thread.MAX_PRIORITY);
		qThread.setDaemon(true);
		qThread.start();
	}
	
	/**
	 * post to event queue
	 * @param e
	 */
	public synchronized void postEvent(MapActionEvent e) {
		queue.add(e);
		try {
			this.notifyAll();		
		} catch (Exception e1) { }
	}

	@Override
	public void run() {
		Debug.debug("MapActionEventQueue Thread Started.");	
		// The loop ends once destroy clears isRun.
		while(isRun && Thread.currentThread() == qThread) {
			if(queue == null) break;
			MapActionEvent event = queue.remove(100);
			if(event != null) {
				try	{ 
					// A listener's exception is only printed, so one failing command does not stop
					// later ones.
					event.getListener().actionPerformed(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {				
				try {
					// When remove yields null, waits up to 100 ms, or less if postEvent's
					// notifyAll wakes it.
					synchronized(this) { wait(100); }
				} catch (Exception e) { }
			}
		}
		Debug.debug("MapActionEventQueueThread Stoped.");
	}
	
	/**
	 * destroy queue
	 */
	public synchronized void destroy() {	
		this.isRun = false;
		try {
			// Events posted but not yet run are discarded.
			this.queue.clear();
			this.queue.notifyAll();
		} catch (Exception e) { }
		try {
			this.qThread.notifyAll();
		} catch (Exception e1) { }
	}

}
