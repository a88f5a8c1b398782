/*
 * Holds one column's name, integer type code, string value, display alias and visibility flag. A
 * name may carry a prefix before its first dot, which getColName and getPrefix split apart. isGeom
 * classifies a column by its type code, and getGeom scans an array for the first column that
 * passes that test.
 */
package calnovan.io;

/**
 * <b>calnovan.io.XColumn</b>
 */
public class XColumn {
    private String name = null;
    private int type = -1;
    private String value = null;
    private String alias = null;
    private boolean visible = false;
    
    /**
     * Copies all five fields into a new column, so later setter calls on the copy leave this one
     * unchanged.
     */
    public XColumn clone() {
        XColumn col = new XColumn();
        col.name = name;
        col.type = type;
        col.value = value;
        col.alias = alias;
        col.visible = visible;
        return col;
    }
    
    public XColumn() {
        
    }
    
    /**
     * Returns the alias, not the name, so a column built without an alias prints as null.
     */
    public String toString() {
        return alias;
    }
    
    public XColumn(String name, int type) {
        this.name = name;
        this.type = type;
    }
    
    public XColumn(String name, int type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }
    
    public XColumn(String name, int type, String value, String alias) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.alias = alias;
    }
    
    public XColumn(String name, int type, String value, String alias, boolean visible) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.alias = alias;
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Splits at the first dot: "t.geom.x" gives "geom.x". A name with no dot is returned whole.
     */
    public String getColName() {
        if (name == null) return null;
        if (name.contains("."))
            return name.substring(name.indexOf(".")+1);
        return name;
    }
    
    /**
     * Returns the part before the first dot: "t.geom" gives "t". Unlike getColName, it returns
     * null when the name has no dot.
     */
    public String getPrefix() {
        if (name == null) return null;
        if (name.contains("."))
            return name.substring(0, name.indexOf("."));
        return null;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String newValue) {
        this.value = newValue;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    public boolean isGeom() {
        // 15 and 13 are the geometry column type codes
        if (type == 15 || type == 13) return true;
        return false;
    }

    /**
     * Returns the first geometry column in array order, or null when the array is null or holds
     * none. Elements must be non-null, because isGeom is called on each one.
     */
    public static XColumn getGeom(XColumn[] col) {
        if (col == null) return null;
        for (XColumn c : col) {
            if (c.isGeom()) return c;
        }
        return null;
    }

}
