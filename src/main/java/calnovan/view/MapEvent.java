/*
 * Map event that carries its source, an arbitrary payload object and a string; nothing can change
 * them once the event is built, because the class has no setters.
 */
package calnovan.view;

import java.util.EventObject;

public class MapEvent extends EventObject {

    private static final long serialVersionUID = 8559154485267323769L;

    private Object eventObject = null;

    private String eventString = null;

    public MapEvent(Object resource, Object eventObject, String str) {
        super(resource);
        this.eventObject = eventObject;
        this.eventString = str;
    }

    public Object getEventObject() {
        return eventObject;
    }

    public String getEventString() {
        return eventString;
    }
}
