/*
 * Declares one operation, resetService, whose behavior implementations supply.
 */
package calnovan.view;

public interface ExecGroupService {
	public void resetService( );
}
