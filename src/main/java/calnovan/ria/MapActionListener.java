package calnovan.ria;

/**
 * MapActionListener
 * 
 * Map Action Listener 
 * for Execute operations 
 * which called from JavaScript
 * 
 */
public interface MapActionListener {
	/**
	 * action performed
	 * @param event
	 */
	public void actionPerformed(MapActionEvent event);
}
