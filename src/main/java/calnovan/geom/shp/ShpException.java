/*
 * A checked exception whose toString returns the given message, or "ShpException" when none is
 * given.
 */
package calnovan.geom.shp;

public class ShpException extends Exception{

	private static final long serialVersionUID = -2293030050797753251L;

	private String msg = "ShpException";
	
	public ShpException() {
	}

	public ShpException(String msg) {
		this.msg = msg;
	}

	public String toString() {
		return msg;
	}
}
