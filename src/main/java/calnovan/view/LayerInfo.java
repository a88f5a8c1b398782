/*
 * Holds the whole configuration of one map layer: its geometry type code, visibility and edit
 * flags, scale ranges, data connector and extent columns, and its default, searched, selected and
 * theme styles, plus label, symbol and menu settings. Static helpers sort the integer type codes
 * into point, line, polygon and feature groups. The searched and selected styles are derived from
 * the default style the first time they are read, unless set explicitly. Layers sort by zIndex
 * through compareTo. toIndexXML writes a short XML form and toLayerXML a fuller one, and both read
 * the connector's name, so a connector must be set before either is called.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.TypeDef;
import calnovan.io.Connector;
import calnovan.io.XColumn;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.style.LabelItem;
import calnovan.view.style.Style;
import calnovan.view.style.ThemeStyle;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 图层对象数据类。
 */
public class LayerInfo implements Comparable<LayerInfo> {
	/**
	 * Type codes stored in layerType: 1 to 7 are the vector kinds that isFeature accepts, while
	 * LAYER_IMAGE and LAYER_OPENMAP lie outside that set.
	 */
	public static final int LAYER_POINT = 1;

	public static final int LAYER_LINESTRING = 2;

	public static final int LAYER_POLYGON = 3;

	public static final int LAYER_MULTIPOINT = 4;

	public static final int LAYER_MULTILINESTRING = 5;

	public static final int LAYER_MULTIPOLYGON = 6;

	public static final int LAYER_COLLECTION = 7;

	public static final int LAYER_IMAGE = 100;

	public static final int LAYER_OPENMAP = 200;

	/**
	 * Single and multi forms share one group, so 1 and 4 give true; every other code, including
	 * LAYER_COLLECTION, gives false.
	 */
	public static boolean isPoint(int type) {
		if (type == LAYER_POINT || type == LAYER_MULTIPOINT) {
			return true;
		}
		return false;
	}

	public static boolean isLine(int type) {
		if (type == LAYER_LINESTRING || type == LAYER_MULTILINESTRING) {
			return true;
		}
		return false;
	}

	public static boolean isPolygon(int type) {
		if (type == LAYER_POLYGON || type == LAYER_MULTIPOLYGON) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts exactly the codes 1 to 7; LAYER_IMAGE, LAYER_OPENMAP and the unset value -1 all
	 * return false.
	 */
	public static boolean isFeature(int type) {
		if (type == LAYER_POINT || type == LAYER_MULTIPOINT || type == LAYER_LINESTRING || type == LAYER_MULTILINESTRING
				|| type == LAYER_POLYGON || type == LAYER_MULTIPOLYGON || type == LAYER_COLLECTION) {
			return true;
		}
		return false;
	}

	private String dataset = null;

	private String layerName = null;

	private String layerID = null;
	
	private String groupName = null;
	
	/**
	 * -1 matches none of the type constants, so every static type test returns false until a type
	 * is set.
	 */
	private int layerType = -1;

	/**
	 * The only value compareTo uses; layers that keep the default -1 sort before any layer given a
	 * non-negative index.
	 */
	private int zIndex = -1;

	private boolean layerVisible = false;

	private boolean layerEditable = false;

	private boolean layerSelectable = false;

	/**
	 * Both scale limits start at 0 and are written unchanged into the minScale and maxScale
	 * attributes of toLayerXML.
	 */
	private int layerMinScale = 0;

	private int layerMaxScale = 0;

	private String heightColumn = null;

	private String angleColumn = null;

	private Style defaultStyle = null;

	private Style searchedStyle = null;

	private Style selectedStyle = null;

	private boolean themeStyle = false;

	private boolean rangeTheme = false;

	private HashMap<String, ThemeStyle> themeStyles = null;

	private String themeColumn = null;

	private Connector connector = null;

	private String nodeName = null;

	private String userName = "calnovan";

	private boolean fullLoading = false;

	private String keyColumn = null;

	private XColumn[] extentColumns = null;

	private String extentClause = null;

	/**
	 * Kept as a string; the default "-1" is written as-is into the crs attribute of both XML
	 * forms.
	 */
	private String crsName = "-1";

	private boolean cachable = true;

	private boolean labelVisible = false;

	private boolean angledLabel = false;

	private LabelItem[] labelItems = null;

	private boolean symbolVisible = false;

	private int symbolMinScale = 0;

	private int symbolMaxScale = 0;

	private boolean angledSymbol = false;

	private boolean menuVisible = false;

	private int menuMinScale = 0;

	private int menuMaxScale = 0;

	private MenuItem[] menuItems = null;

	/**
	 * Only toLayerXML reads this, and it writes the ClipBounds element only when the value is
	 * non-null.
	 */
	protected Envelope clipBounds = null;

	public Envelope getClipBounds() {
		return clipBounds;
	}

	public void setClipBounds(Envelope clipBound) {
		this.clipBounds = clipBound;
	}

	public String getCrsName() {
		return crsName;
	}

	public void setCrsName(String crsName) {
		this.crsName = crsName;
	}

	public Connector getConnector() {
		return connector;
	}

	public void setConnector(Connector ds) {
		this.connector = ds;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getLayerType() {
		return layerType;
	}

	public void setLayerType(int layerType) {
		this.layerType = layerType;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public String getLayerID() {
		return layerID;
	}

	public void setLayerID(String layerID) {
		this.layerID = layerID;
	}

	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isFullLoading() {
		return fullLoading;
	}
	
	public void setFullLoading(boolean fullLoading) {
		this.fullLoading = fullLoading;
	}
	
	public boolean isCachable() {
		return cachable;
	}

	public void setCachable(boolean cachable) {
		this.cachable = cachable;
	}
	
	public boolean isLayerEditable() {
		return layerEditable;
	}

	public void setLayerEditable(boolean layerEditable) {
		this.layerEditable = layerEditable;
	}

	public boolean isLayerSelectable() {
		return layerSelectable;
	}

	public void setLayerSelectable(boolean layerSelectable) {
		this.layerSelectable = layerSelectable;
	}

	public boolean isLayerVisible() {
		return layerVisible;
	}

	public synchronized void setLayerVisible(boolean layerVisible) {
		this.layerVisible = layerVisible;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}

	/**
	 * Scans the array linearly and returns the first column whose name matches ignoring case, or
	 * null when none does. extentColumns must already be set, since its length is read without a
	 * null check.
	 */
	public XColumn getExtentColumn(String name) {
		for (int i = 0; i < extentColumns.length; i++) {
			if (extentColumns[i].getName().equalsIgnoreCase(name)) {
				return extentColumns[i];
			}
		}
		return null;
	}

	public XColumn[] getExtentColumns() {
		return extentColumns;
	}

	public void setExtentColumns(XColumn[] extentItems) {
		this.extentColumns = extentItems;
	}

	public String getExtentClause() {
		return extentClause;
	}

	/**
	 * Blank text is stored as null, so "   " becomes null, while a clause with any non-space
	 * character is stored unchanged, surrounding spaces included.
	 */
	public void setExtentClause(String extentClause) {
		if (extentClause != null && extentClause.trim().length() == 0) {
			extentClause = null;
		}
		this.extentClause = extentClause;
	}

	public String getHeightColumn() {
		return heightColumn;
	}

	public void setHeightColumn(String heightColumn) {
		this.heightColumn = heightColumn;
	}

	public Style getDefaultStyle() {
		return defaultStyle;
	}

	public void setDefaultStyle(Style defaultStyle) {
		this.defaultStyle = defaultStyle;
	}

	/**
	 * On the first call with nothing set, builds a style from the current default style and caches
	 * it. Later calls return the cached style even if the default style changes afterwards. Unlike
	 * getSelectedStyle, this method is not synchronized.
	 */
	public Style getSearchedStyle() {
		if (searchedStyle == null) {
			searchedStyle = Style.getSearchedStyle(getDefaultStyle());
		}
		return searchedStyle;
	}

	/**
	 * A non-null style is marked as SEARCHED_STYLE. Passing null clears the cache, so the next get
	 * derives a fresh style from the default style.
	 */
	public void setSearchedStyle(Style searchedStyle) {
		this.searchedStyle = searchedStyle;
		if (this.searchedStyle != null) {
			this.searchedStyle.setStyleType(Style.SEARCHED_STYLE);
		}
	}

	/**
	 * The null check and the assignment run under the instance lock, so threads that call this at
	 * the same time derive the selected style only once and all get the same object.
	 */
	public synchronized Style getSelectedStyle() {
		if (selectedStyle == null) {
			selectedStyle = Style.getSelectedStyle(getDefaultStyle());
		}
		return selectedStyle;
	}

	/**
	 * A non-null style is marked as SELECTED_STYLE; null makes the next get derive a new style
	 * from the default style.
	 */
	public void setSelectedStyle(Style selectedStyle) {
		this.selectedStyle = selectedStyle;
		if (this.selectedStyle != null) {
			this.selectedStyle.setStyleType(Style.SELECTED_STYLE);
		}
	}

	public String getThemeColumn() {
		return themeColumn;
	}

	public void setThemeColumn(String themeColumn) {
		this.themeColumn = themeColumn;
	}

	public boolean isThemeStyle() {
		return themeStyle;
	}

	public void setThemeStyle(boolean themeStyle) {
		this.themeStyle = themeStyle;
	}

	/**
	 * Returns the live map, which stays null until addThemeStyle is first called, so changes made
	 * by the caller affect this layer directly.
	 */
	public HashMap<String, ThemeStyle> getThemeStyles() {
		return themeStyles;
	}

	/**
	 * Returns a fresh array in the map's hash order rather than by sequence, or null when no theme
	 * map exists.
	 */
	public ThemeStyle[] toThemeArray() {
		if (themeStyles == null) {
			return null;
		}
		return themeStyles.values().toArray(new ThemeStyle[themeStyles.size()]);
	}

	/**
	 * Creates the map on first use. A second style added under the same name replaces the first.
	 */
	public void addThemeStyle(String name, ThemeStyle catStyle) {
		if (themeStyles == null) {
			themeStyles = new HashMap<String, ThemeStyle>();
		}
		themeStyles.put(name, catStyle);
	}

	/**
	 * Empties the map and drops it, so toThemeArray then returns null. The themeStyle flag is left
	 * as it is, so while it stays true, styles must be added again before isSymboling or the XML
	 * methods walk the map.
	 */
	public void removeThemeStyle() {
		if (themeStyles != null) {
			themeStyles.clear();
			themeStyles = null;
		}
	}

	public boolean isRangeTheme() {
		return rangeTheme;
	}

	public void setRangeTheme(boolean rangeTheme) {
		this.rangeTheme = rangeTheme;
	}

	public LabelItem[] getLabelItems() {
		return labelItems;
	}

	public void setLabelItems(LabelItem[] labelItems) {
		this.labelItems = labelItems;
	}

	public boolean isLabelVisible() {
		return labelVisible;
	}

	/**
	 * True as soon as at least one label item is configured, whatever the value of labelVisible.
	 */
	public boolean isLabeling() {
		if (this.getLabelItems() == null || this.getLabelItems().length == 0) {
			return false;
		}
		return true;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}

	public boolean isAngledLabel() {
		return angledLabel;
	}

	public void setAngledLabel(boolean angledLabel) {
		this.angledLabel = angledLabel;
	}

	public boolean isAngledSymbol() {
		return angledSymbol;
	}

	public void setAngledSymbol(boolean angledSymbol) {
		this.angledSymbol = angledSymbol;
	}

	public String getAngleColumn() {
		return angleColumn;
	}

	public void setAngleColumn(String angleColumn) {
		this.angleColumn = angleColumn;
	}

	public int getLayerMaxScale() {
		return layerMaxScale;
	}

	public void setLayerMaxScale(int layerMaxScale) {
		this.layerMaxScale = layerMaxScale;
	}

	public int getLayerMinScale() {
		return layerMinScale;
	}

	public void setLayerMinScale(int layerMinScale) {
		this.layerMinScale = layerMinScale;
	}

	public MenuItem[] getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(MenuItem[] menuItems) {
		this.menuItems = menuItems;
	}

	public int getMenuMaxScale() {
		return menuMaxScale;
	}

	public void setMenuMaxScale(int menuMaxScale) {
		this.menuMaxScale = menuMaxScale;
	}

	public int getMenuMinScale() {
		return menuMinScale;
	}

	public void setMenuMinScale(int menuMinScale) {
		this.menuMinScale = menuMinScale;
	}

	public boolean isMenuVisible() {
		return menuVisible;
	}

	public void setMenuVisible(boolean menuVisible) {
		this.menuVisible = menuVisible;
	}

	public int getSymbolMaxScale() {
		return symbolMaxScale;
	}

	public void setSymbolMaxScale(int symbolMaxScale) {
		this.symbolMaxScale = symbolMaxScale;
	}

	public int getSymbolMinScale() {
		return symbolMinScale;
	}

	public void setSymbolMinScale(int symbolMinScale) {
		this.symbolMinScale = symbolMinScale;
	}

	public boolean isSymbolVisible() {
		return symbolVisible;
	}

	public void setSymbolVisible(boolean symbolVisible) {
		this.symbolVisible = symbolVisible;
	}

	/**
	 * Without theming, the answer depends on whether the default style has a symbol style. With
	 * theming, the default style is ignored and the theme map, which must then be non-null, is
	 * searched until any entry's style has a symbol style. For example, themeStyle true,
	 * defaultStyle null and two entries of which the second has a symbol style gives true.
	 */
	public boolean isSymboling() {
		if (defaultStyle == null && themeStyle == false) {
			return false;
		}
		if (themeStyle == false && defaultStyle.getSymbolStyle() != null) {
			return true;
		} else if (themeStyle) {
			Iterator iterator = themeStyles.values().iterator();
			ThemeStyle s;
			while (iterator.hasNext()) {
				s = (ThemeStyle) iterator.next();
				if (s.getStyle().getSymbolStyle() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The theme map is emptied but kept, unlike removeThemeStyle. The connector is destroyed and
	 * its reference dropped, so a new one must be set before either XML method runs again. Styles,
	 * flags and extent columns are left untouched.
	 */
	public void clear() {
		if (themeStyles != null) {
			themeStyles.clear();
		}
		if (connector != null) {
			connector.destroy();
			connector = null;
		}
		menuItems = null;
		labelItems = null;
	}

	/**
	 * Orders layers by ascending zIndex using comparisons rather than subtraction, so extreme
	 * values cannot overflow; equal indexes compare as 0.
	 */
	@Override
	public int compareTo(LayerInfo o) {
		if (this.zIndex > o.getZIndex()) {
			return 1;
		} else if (this.zIndex < o.getZIndex()) {
			return -1;
		}
		return 0;
	}

	/**
	 * Each attribute value is whatever XMLUtil.cvt returns, appended straight after the "=". This
	 * form leaves out the group name, flags other than visibility, clip bounds, clause, label,
	 * symbol and menu data that toLayerXML carries.
	 */
	public String toIndexXML() {
		StringBuilder sb = new StringBuilder(4096);
		sb.append("<Index dataset=").append(XMLUtil.cvt(dataset));
		sb.append(" layerName=").append(XMLUtil.cvt(this.layerName));
		sb.append(" zIndex=").append(XMLUtil.cvt(zIndex));
		sb.append(" type=").append(XMLUtil.cvt(layerType));
		sb.append(" visible=").append(XMLUtil.cvt(layerVisible));
		sb.append(" nodeName=").append(XMLUtil.cvt(nodeName));
		sb.append(" connector=").append(XMLUtil.cvt(connector.getName()));
		sb.append(" crs=").append(XMLUtil.cvt(crsName));
		sb.append(">");

		// 对象可视化信息
		if (extentColumns != null && extentColumns.length > 0) {
			// Written only when at least one extent column exists; each column becomes one
			// ExtentItem, with its type code turned into text by TypeDef.asString.
			sb.append("<Extent pkey=").append(XMLUtil.cvt(keyColumn));
			sb.append(" heightColumn=").append(XMLUtil.cvt(heightColumn));
			sb.append(" angleColumn=").append(XMLUtil.cvt(angleColumn));
			sb.append(">");
			for (int i = 0; i < extentColumns.length; i++) {
				sb.append("<ExtentItem");
				sb.append(" visible=").append(XMLUtil.cvt(extentColumns[i].isVisible()));
				sb.append(" name=").append(XMLUtil.cvt(extentColumns[i].getName()));
				sb.append(" alias=").append(XMLUtil.cvt(extentColumns[i].getAlias()));
				sb.append(" type=").append(XMLUtil.cvt(TypeDef.asString(extentColumns[i].getType())));
				sb.append("/>");
			}
			sb.append("</Extent>");
		}

		// The searched and selected names come from the fields, not the getters, so a style that
		// was never derived is written as cvt("") and serialising does not create it.
		if (defaultStyle != null) {
			sb.append("<Style default=").append(XMLUtil.cvt(defaultStyle.getName()));
			sb.append(" searched=").append(searchedStyle == null ? XMLUtil.cvt("") : XMLUtil.cvt(searchedStyle.getName()));
			sb.append(" selected=").append(selectedStyle == null ? XMLUtil.cvt("") : XMLUtil.cvt(selectedStyle.getName()));
			sb.append(" themeColumn=").append(XMLUtil.cvt(themeColumn));
			sb.append(" theme=").append(XMLUtil.cvt(themeStyle));
			sb.append(" range=").append(XMLUtil.cvt(rangeTheme));
			sb.append(">");

			// Items follow the map's hash order; the seq attribute carries each entry's own
			// sequence so a reader can restore the order. The theme map must be non-null whenever
			// themeStyle is true.
			if (themeStyle) {
				Iterator<String> keys = themeStyles.keySet().iterator();
				ThemeStyle style = null;
				while (keys.hasNext()) {
					style = themeStyles.get(keys.next());
					sb.append("<StyleItem seq=").append(XMLUtil.cvt(style.getSequence()));
					sb.append(" name=").append(XMLUtil.cvt(style.getThemeName()));
					sb.append(" value=").append(XMLUtil.cvt(style.getThemeValue()));
					sb.append(" style=").append(XMLUtil.cvt(style.getStyle().getName()));
					sb.append(" visible=").append(XMLUtil.cvt(style.isVisible()));
					sb.append("/>");
				}
			}
			sb.append("</Style>");
		}
		sb.append("</Index>");
		return sb.toString();
	}

	/**
	 * Writes the full layer definition. Sections that are empty or unset are skipped, in this
	 * order: clip bounds, extent, style, label, symbol, then menu.
	 */
	public String toLayerXML() {
		StringBuilder sb = new StringBuilder(8192);
		sb.append("<Layer dataset=").append(XMLUtil.cvt(dataset));
		sb.append(" layerName=").append(XMLUtil.cvt(this.layerName));
		sb.append(" groupName=").append(XMLUtil.cvt(this.groupName));
		sb.append(" zIndex=").append(XMLUtil.cvt(zIndex));
		sb.append(" type=").append(XMLUtil.cvt(layerType));
		sb.append(" nodeName=").append(XMLUtil.cvt(nodeName));
		sb.append(" connector=").append(XMLUtil.cvt(connector.getName()));
		sb.append(" cachable=").append(XMLUtil.cvt(cachable));
		sb.append(" visible=").append(XMLUtil.cvt(layerVisible));
		sb.append(" fullLoading=").append(XMLUtil.cvt(fullLoading));
		sb.append(" editable=").append(XMLUtil.cvt(layerEditable));
		sb.append(" selectable=").append(XMLUtil.cvt(layerSelectable));
		sb.append(" minScale=").append(XMLUtil.cvt(layerMinScale));
		sb.append(" maxScale=").append(XMLUtil.cvt(layerMaxScale));
		sb.append(" crs=").append(XMLUtil.cvt(crsName));
		sb.append(">");

		// Each of the four envelope limits is written as its own attribute.
		if (clipBounds != null) {
			sb.append("<ClipBounds minx=").append(XMLUtil.cvt(clipBounds.minx));
			sb.append(" miny=").append(XMLUtil.cvt(clipBounds.miny));
			sb.append(" maxx=").append(XMLUtil.cvt(clipBounds.maxx));
			sb.append(" maxy=").append(XMLUtil.cvt(clipBounds.maxy));
			sb.append("/>");

		}

		if (extentColumns != null && extentColumns.length > 0) {
			sb.append("<Extent pkey=").append(XMLUtil.cvt(keyColumn));
			sb.append(" heightColumn=").append(XMLUtil.cvt(heightColumn));
			sb.append(" angleColumn=").append(XMLUtil.cvt(angleColumn));
			sb.append(">");
			for (int i = 0; i < extentColumns.length; i++) {
				sb.append("<ExtentItem");
				sb.append(" visible=").append(XMLUtil.cvt(extentColumns[i].isVisible()));
				sb.append(" name=").append(XMLUtil.cvt(extentColumns[i].getName()));
				sb.append(" alias=").append(XMLUtil.cvt(extentColumns[i].getAlias()));
				sb.append(" type=").append(XMLUtil.cvt(TypeDef.asString(extentColumns[i].getType())));
				sb.append("/>");
			}

			// The clause goes inside CDATA as raw text without cvt, and only inside the Extent
			// element, so a clause set on a layer with no extent columns is not written.
			if (!StrUtil.isEmpty(extentClause)) {
				sb.append("<Clause><![CDATA[");
				sb.append(extentClause);
				sb.append("]]></Clause>");
			}

			sb.append("</Extent>");
		}

		if (defaultStyle != null) {
			sb.append("<Style default=").append(XMLUtil.cvt(defaultStyle.getName()));
			sb.append(" searched=").append(searchedStyle == null ? XMLUtil.cvt("") : XMLUtil.cvt(searchedStyle.getName()));
			sb.append(" selected=").append(selectedStyle == null ? XMLUtil.cvt("") : XMLUtil.cvt(selectedStyle.getName()));
			sb.append(" themeColumn=").append(XMLUtil.cvt(themeColumn));
			sb.append(" theme=").append(XMLUtil.cvt(themeStyle));
			sb.append(" range=").append(XMLUtil.cvt(rangeTheme));
			sb.append(">");

			if (themeStyle) {
				int size = themeStyles.size();
				int x = 0;
				// Copies the values into an array first; the order is still the map's hash order,
				// the same as in toIndexXML.
				ThemeStyle[] themes = themeStyles.values().toArray(new ThemeStyle[size]);
				ThemeStyle style = null;
				for (x = 0; x < themes.length; x++) {
					style = themes[x];
					sb.append("<StyleItem seq=").append(XMLUtil.cvt(style.getSequence()));
					sb.append(" name=").append(XMLUtil.cvt(style.getThemeName()));
					sb.append(" value=").append(XMLUtil.cvt(style.getThemeValue()));
					sb.append(" style=").append(XMLUtil.cvt(style.getStyle().getName()));
					sb.append(" visible=").append(XMLUtil.cvt(style.isVisible()));
					sb.append("/>");
				}
			}
			sb.append("</Style>");
		}

		// Written only when label items exist; labelVisible and angledLabel are written even when
		// false.
		if (labelItems != null && labelItems.length > 0) {
			sb.append("<Label visible=").append(XMLUtil.cvt(labelVisible));
			sb.append(" angled=").append(XMLUtil.cvt(angledLabel));
			sb.append(">");
			for (int i = 0; i < labelItems.length; i++) {
				sb.append("<LabelItem");
				sb.append(" column=").append(XMLUtil.cvt(labelItems[i].getColumn()));
				sb.append(" minScale=").append(XMLUtil.cvt(labelItems[i].getMinScale()));
				sb.append(" maxScale=").append(XMLUtil.cvt(labelItems[i].getMaxScale()));
				sb.append("/>");
			}
			sb.append("</Label>");
		}

		// Needs a non-negative minimum and a positive maximum: the defaults 0 and 0 omit the
		// element, while 0 and 5000 write it.
		if (symbolMinScale > -1 && symbolMaxScale > 0) {
			sb.append("<Symbol visible=").append(XMLUtil.cvt(symbolVisible));
			sb.append(" angled=").append(XMLUtil.cvt(angledSymbol));
			sb.append(" minScale=").append(XMLUtil.cvt(symbolMinScale));
			sb.append(" maxScale=").append(XMLUtil.cvt(symbolMaxScale));
			sb.append("/>");
		}

		// Written only when menu items exist; each item contributes its name and command
		// attributes.
		if (menuItems != null && menuItems.length > 0) {
			sb.append("<Menu visible=").append(XMLUtil.cvt(menuVisible));
			sb.append(" minScale=").append(XMLUtil.cvt(menuMinScale));
			sb.append(" maxScale=").append(XMLUtil.cvt(menuMaxScale));
			sb.append(">");
			for (int i = 0; i < menuItems.length; i++) {
				sb.append("<MenuItem");
				sb.append(" name=").append(XMLUtil.cvt(menuItems[i].getName()));
				sb.append(" cmd=").append(XMLUtil.cvt(menuItems[i].getCommand()));
				sb.append("/>");
			}
			sb.append("</Menu>");
		}
		sb.append("</Layer>");
		return sb.toString();
	}

}
