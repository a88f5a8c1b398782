package calnovan.ria;

/**
 * SearchParam
 * 
 * SearchKeys
 * 
 * Layer name, search key list
 * 
 */
public class SearchParam {
	/** layer name */
	private String lyrName;
	/** search key list */
	private String[] keys = null;
	
	/**
	 * SearchParam
	 * @param layerName
	 * @param keys
	 */
	public SearchParam(String layerName, String[] keys) {
		lyrName = layerName;
		// The caller's array is stored as given, and getKeys returns that same array.
		this.keys = keys;
	}	
	
	/**
	 * get layer name
	 * @return layerName
	 */
	String getLayerName() {
		return lyrName;
	}
	
	/**
	 * get search key list
	 * @return String[] search key list
	 */
	String[] getKeys() {
		return keys;
	}
}
