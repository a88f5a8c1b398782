/*
 * Debounces component resize events. The first event starts a one-shot 200 ms Swing timer and each
 * later event restarts it, so resized runs once, 200 ms after the last event, on the event
 * dispatch thread.
 */
package calnovan.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Timer;

/**
 * Notifies a ViewResizable once resize events have paused for 200 ms.
 */
public class ViewResizedAdapter extends ComponentAdapter{

	private volatile Timer resizeTimer = null; 
	private ViewResizable resizable = null;
	public ViewResizedAdapter(ViewResizable c){
		resizable = c;
	}
	@Override
	public void componentResized(ComponentEvent e){
		
		if(resizeTimer==null){
			resizeTimer = new Timer(200, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ea) {
					resizable.resized();
					// Clearing the field lets the next resize event start a fresh timer.
					resizeTimer.stop();
					resizeTimer = null;
				}
			});
			resizeTimer.start();
			resizeTimer.setRepeats(false);
		}else{
			resizeTimer.restart();
		}

	}
}
