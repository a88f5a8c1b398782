package calnovan.geom;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * Abstract a class represents the geographical objects, contains methods to 
 * change the geographical object, and to obtain basic geometric information of 
 * the object.
 * <br/>
 * <br/>Each object can be associated with a {@link ScaleCtrl} object, which 
 * converts its world coordinates into screen coordinates.
 */
public abstract class XGeometry implements Shape {

  /**
   * Identifier of the object.
   */
  protected long fid = 0;

  /**
   * The target object of geographic information attribute.
   */
  protected HashMap<String,Object> prop = null;
  
  /**
   * Utility class controls the object's world coordinates and screen 
   * coordinates conversion.
   */
  protected ScaleCtrl ctrl;
  
  
  /**
   * Sets up a {@link ScaleCtrl} object associated with the geometric object
   * , the scale methods used to control geographical objects on the screen.
   * 
   * @param ctrl The {@link ScaleCtrl} object.
   */
  public void setScaleCtrl(ScaleCtrl ctrl) {
    // Subclasses read this field when building path iterators and screen coordinates, so set it
    // before drawing.
    this.ctrl = ctrl;
  }
  
  
  /**
   * Set the value of the identifier for the object property, which is the 
   * unique identifier of the object
   * 
   * @param id Property value identifier objects
   */
  public void setFID(long id) {
    // Defaults to 0 until set. Nothing here checks that the value is unique.
    fid = id;
  }


  /**
   * Gets the property values that identify objects for the object property
   * 
   * @return Object identifies the property value
   */
  public long getFID() {
    return fid;
  }


  /**
   * Associate an attribute key-value pairs for the target object
   * 
   * @param map Association target object attribute key-value pairs
   */
  public void setProperties(HashMap<String,Object> map) {
    // Copies the entries into a new map, so later changes to the caller's map are not seen. The
    // values themselves are shared. A null map makes the HashMap constructor throw
    // NullPointerException.
    prop = new HashMap<String,Object>(map);
  }


  /**
   * Sets the target object for the associated attribute key
   * 
   * @param key The target object attribute key
   * @param value The key value of the target object properties
   */
  public void set(String key, Object value) {
    // The map is created on first use, so an object with no attributes holds no map.
    if (prop == null) prop = new HashMap<String,Object>();
    prop.put(key, value);
  }


  /**
   * Gets the target object for the associated attribute key-value of the 
   * specified key.
   * 
   * @param key The target object attribute key
   * @return Key value of the associated object attribute
   */
  public Object get(String key) {
    // Returns null for an absent key, for a key mapped to null, and when no attributes were ever
    // set.
    if (prop == null) {
      return null;
    }
    else return prop.get(key);
  }

  /**
   * Gets the type of the target object
   * 
   * @return The geometry type code, e.g. 2 for a line string, 4 for a multi 
   * point, 5 for a multi line string, 7 for a geometry collection.
   */
  public abstract int getType() ;

  /**
   * Gets the target object's range
   * 
   * @return The envelope enclosing the object's coordinates
   */
  public abstract Envelope getEnvelope() ;

  /**
   * Gets the coordinate where the object's label is placed
   * 
   * @return The label coordinate
   */
  public abstract Coordinate getLabelLocate() ;

  /**
   * Check whether the target geometry information is empty
   * 
   * @return The object is empty shape 
   */
  public abstract boolean isEmpty() ;
  
  /**
   * For the target geometric object clean work
   */
  public void cleanUp() {
    // Only the attributes are dropped. Coordinates, fid and ctrl stay. A later set starts a new,
    // empty map.
    if (prop != null) {
      prop = null;
    }
  }

  /**
   * The target object geometric coordinates into a string.
   * 
   * @return For string type geographic information representation.
   */
  public abstract String asText() ;
  
  /**
   * Redeclared abstract so that every subclass must supply its own text form.
   */
  public abstract String toString() ;

  /**
   * The target geometric objects to determine whether specified point space covered
   * .
   * 
   * @param px The spatial position x
   * @param py The spatial position y
   * @param snap Jitter value in pixel
   * @return If the specified point lies on the current object within the 
   * snap tolerance, returns true , otherwise returns false
   */
  public abstract boolean selected(double px, double py, double snap) ;

  /**
   * Returns true when the point lies within snap of a line segment of the object. Subclasses
   * without segments return false.
   */
  public abstract boolean isLineSnap(double px, double py, double snap);

  /**
   * To get the point on the lines of the target geographic object within the 
   * tolerance range.
   * 
   * @param px The spatial position x
   * @param py The spatial position y
   * @param snap Jitter value in pixel
   * @return The target geographic information geometry coordinates , vertex type and 
   * vertex associated polygon ring index information constituting values
   */
  public abstract AnyVertex getLineSnap(double px, double py, double snap) ;


  /**
   * To get the geographic objects within the tolerance range of the vertex coordinates for
   * the target.
   * 
   * @param px The spatial position x
   * @param py The spatial position y
   * @param snap Jitter value in pixel
   * @return The target geographic information geometry coordinates , vertex type and 
   * vertex associated polygon ring index information constituting values
   */
  public abstract AnyVertex getVertexSnap(double px, double py, double snap);

  /**
   * Was adjusted to specify the target geometry space coordinate position , the spatial 
   * position corresponding to each different geometric objects have different amounts of 
   * operations
   * 
   * @param dx The space adjustment amount x
   * @param dy The space adjustment amount y
   */
  public abstract void move(double dx, double dy) ;

  /**
   * Within the target geometric adds a coordinate corresponding to each type of 
   * geographical object target will determine the location of the specified index depends 
   * on the type of geometry information
   * 
   * @param geomIdx Geometric information element index
   * @param vertexIdx More than point string within the line vertex coordinates index
   * @param holeIdx Polygon ring index
   * @param holeVertexIdx Polygon ring coordinate index
   * @param dx The x coordinate of the new vertex
   * @param dy The y coordinate of the new vertex
   */
  public abstract void addVertex(double dx, double dy, int geomIdx, int vertexIdx, int holeIdx, int holeVertexIdx) ;

  /**
   * To determine whether the specified vertex within the target geometry can be to remove
   * 
   * @param geomIdx Geometric information element index
   * @param vertexIdx More than point string within the line vertex coordinates index
   * @param holeIdx Polygon ring index
   * @param holeVertexIdx Polygon ring coordinate index
   * @return The specified vertex can be removed returns true , otherwise returns false
   */
  public abstract boolean canRemoveVertex(int geomIdx, int vertexIdx, int holeIdx, int holeVertexIdx);
  
  /**
   * Was adjusted to specified the target geometric object coordinates , the space 
   * coordinates change determines the location of the actual geometric object based on the 
   * index obtained
   * 
   * @param dx The space adjustment amount x
   * @param dy The space adjustment amount y
   * @param geomIdx Geometric information element index
   * @param vertexIdx More than point string within the line vertex coordinates index
   * @param holeIdx Polygon ring index
   * @param holeVertexIdx Polygon ring coordinate index
   */
  public abstract void moveVertex(double dx, double dy, int geomIdx, int vertexIdx, int holeIdx, int holeVertexIdx) ;

  /**
   * Removes the element at the specified index from the target geometry
   * 
   * @param geomIdx Geometric information element index
   */
  public abstract void remove(int geomIdx) ;


  /**
   * Each subclass decides which geometry types it accepts. XMultiLineString and XMultiPoint ignore
   * any other type, and XLineString ignores everything.
   */
  public abstract void add(XGeometry geom) ;
  
  /**
   * Removes the specified vertex coordinates within the target geometric object coordinate 
   * data structure
   * 
   * @param geomIdx Geometric information element index
   * @param vertexIdx More than point string within the line vertex coordinates index
   * @param holeIdx Polygon ring index
   * @param holeVertexIdx Polygon ring coordinate index
   */
  public abstract void removeVertex(int geomIdx, int vertexIdx, int holeIdx, int holeVertexIdx); 

  /* java.awt.Shape methods, so that the whole XGeometry can be drawn as a Shape.
   */
  
  public abstract boolean contains(double x, double y, double w, double h);

  public abstract boolean contains(double x, double y);

  public abstract boolean contains(Point2D p);

  public abstract boolean contains(Rectangle2D r);

  /**
   * A Shape method. Subclasses that cannot answer a Shape query throw
   * UnsupportedOperationException instead.
   */
  public abstract Rectangle getBounds();

  public abstract Rectangle2D getBounds2D();

  public abstract PathIterator getPathIterator(AffineTransform at,
      double flatness);
  
  public abstract PathIterator getPathIterator(AffineTransform at);  

  public abstract boolean intersects(double x, double y, double w, double h);

  public abstract boolean intersects(Rectangle2D r);  

}
