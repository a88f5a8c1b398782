package calnovan.map;

/**
 * Receives progress of map view loading; the meaning of eventType values is set by whoever calls
 * progress.
 */
public interface LoadEventListener {
	
	/**
	 * 맵뷰 로딩 진행 이벤트 처리
	 * @param eventMsg 이벤트 메시지
	 * @param eventType 이벤트 종류
	 */
	public abstract void progress(String eventMsg, int eventType);

}
