package calnovan.map.ui;

import java.util.EventListener;

/**
 * Hears the check box changes a user makes in a tree through TreeCheckingModel.
 */
public interface TreeCheckingListener extends EventListener{
	
	public void valueChanged(TreeCheckingEvent e);
}
