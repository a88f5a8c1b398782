/*
 * Callback that ViewResizedAdapter runs once a burst of resize events has settled.
 */
package calnovan.map;

public interface ViewResizable {
	public void resized();
}
