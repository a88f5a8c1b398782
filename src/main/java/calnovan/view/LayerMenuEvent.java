package calnovan.view;

/**
 * 图层菜单用户事件数据对象。
 */
public class LayerMenuEvent {
	/**
	 * Fields are set once in the constructor and have no setters, so an event keeps the values it
	 * was built with.
	 */
	private LayerInfo layerInfo = null;
	
	private MenuItem actionMenu = null;
	
	private String keyValue = null;
	
	/**
	 * 构造新对象。
	 * 
	 * @param info 相关图层图层对象
	 * @param actionMenu 响应的图层配置的菜单对象
	 * @param key 当前菜单的图层对应的主键值
	 */
	public LayerMenuEvent(LayerInfo info, MenuItem actionMenu, String key) {
		this.layerInfo = info;
		this.actionMenu = actionMenu;
		this.keyValue = key;
	}
	
	/**
	 * 返回图层对象。
	 * 
	 * @return LayerInfo
	 */
	public LayerInfo getLayerInfo() {
		return layerInfo;
	}
	
	/**
	 * 返回配置的响应菜单。
	 * 
	 * @return MenuItem
	 */
	public MenuItem getMenuItem() {
		return actionMenu;
	}
	
	/**
	 * 返回菜单对应的地图对象标识。
	 * 
	 * @return String
	 */
	public String getKeyValue() {
		return keyValue;
	}
}
