package calnovan.ria;

/**
 * MapActionEvent
 * 
 * Map Action Event
 * 
 */
public class MapActionEvent {
	/** Listener */
	private MapActionListener listener;
	/** action Object */
	private Object actionObject;
	/** command */
	private String command;
	/**
	 * MapActionEvent
	 * @param l
	 * @param obj
	 * @param cmd
	 */
	public MapActionEvent(MapActionListener l, 
			Object obj, String cmd) {
		// The queue thread calls l with this event; obj comes back as the source and cmd as the
		// command.
		listener = l;
		actionObject = obj;
		command = cmd;
	}
	/**
	 * get command
	 * @return cmd
	 */
	public String getCommand() {
		return command;
	}
	/**
	 * get source
	 * @return source
	 */
	public Object getSource() {
		return actionObject;
	}
	/**
	 * get Listener
	 * @return listener
	 */
	MapActionListener getListener() {
		// Package-private, so only code in this package, such as the queue, reaches the listener.
		return listener;
	}
}
