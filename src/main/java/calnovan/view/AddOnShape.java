package calnovan.view;

import java.awt.Graphics2D;

/**
 * An overlay drawn by MapView over the map, found there by its name or by its type name.
 * A new overlay is hidden until setVisible(true).
 */
public abstract class AddOnShape {
	private String name;
	private String typeName = "";
	private boolean visible = false;

	public AddOnShape( String name ){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public String getTypeName(){
		return typeName;
	}

	public void setTypeName( String typeName ){
		this.typeName = typeName;
	}

	public boolean isVisible(){
		return visible;
	}

	public void setVisible( boolean visible ){
		this.visible = visible;
	}

	/**
	 * Hides the overlay; name and type name stay, because MapView still looks them up.
	 */
	public void destroy(){
		visible = false;
	}

	/**
	 * Whether (px,py) in view coordinates hits the overlay's close button. Only the overlays
	 * that show one override this.
	 */
	public boolean isCloseButton( MapView map, int px, int py ){
		return false;
	}

	public abstract void draw( MapView map, Graphics2D g2 );
}
