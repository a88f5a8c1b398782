package calnovan.map.ui;

import java.util.EventObject;

import javax.swing.tree.TreePath;

/**
 * A check box of the tree was toggled: the leading path and its new state. The source is the
 * TreeCheckingModel.
 */
public class TreeCheckingEvent extends EventObject{

	private static final long serialVersionUID = 6403551860186207911L;
	
	private TreePath leadingPath = null;
	private boolean checked = false;
	
	public TreeCheckingEvent(Object source, TreePath path, boolean checked){
		super(source);
		this.leadingPath = path;
		this.checked = checked;
	}
	
	public TreePath getLeadingPath(){
		return leadingPath;
	}
	
	public boolean isChecked(){
		return checked;
	}
}
