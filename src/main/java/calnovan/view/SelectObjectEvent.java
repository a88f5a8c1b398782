/*
 * Describes a selection on the map: the layer name, the key column and the key value that identify
 * the selected object, all fixed at construction.
 */
package calnovan.view;

/**
 * オブジェクト選択通知イベント。マップ上のオブジェクトが選択された時に発行される
 * 
 */
public class SelectObjectEvent {

	/** 選択されたオブジェクトのレイヤー名 */
	private String layer = null;
	/** 対象のコラム名 */
	private String keyColumn = null;
	/** 対象のキー値 */
	private String keyValue = null;
	
	public SelectObjectEvent(String layer, String keyColumn, String keyValue) {
		super();
		this.layer = layer;
		this.keyColumn = keyColumn;
		this.keyValue = keyValue;
	}
	
	public String getColumn() {
		return keyColumn;
	}
	
	public String getLayer(){
		return layer;
	}
	
	public String getKeyValue() {
		return keyValue;
	}
}
