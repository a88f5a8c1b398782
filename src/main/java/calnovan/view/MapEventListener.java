package calnovan.view;

/**
 * Receives map events; the payload travels in the event object and string.
 */
public interface MapEventListener {

    /**
     * 地図イベントリスナー作成<BR>
     * MapEventを渡す（MapEventパターンは一例）<BR>
     * 
     * @param event
     */
    public void performMapEvent(MapEvent event);
}
