package calnovan.map.ui;

import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Check box state of the nodes of a tree model. A parent is checked when any of its children is
 * checked, and greyed when its subtree holds both checked and unchecked nodes. Only
 * toggleCheckingPath, the user's click, fires an event; checkPath and uncheckPath set the state
 * silently.
 */
public class TreeCheckingModel{

	private TreeModel model = null;
	private HashSet<Object> checkedNodes = new HashSet<Object>();
	private ArrayList<TreeCheckingListener> listeners = new ArrayList<TreeCheckingListener>();
	
	public TreeCheckingModel(TreeModel model){
		setTreeModel(model);
	}
	
	/**
	 * Replacing the model clears every check. null is allowed.
	 */
	public void setTreeModel(TreeModel model){
		this.model = model;
		checkedNodes.clear();
	}
	
	public void addTreeCheckingListener(TreeCheckingListener l){
		listeners.add(l);
	}
	
	public void checkPath(TreePath path){
		setChecked(path, true);
	}
	
	public void uncheckPath(TreePath path){
		setChecked(path, false);
	}
	
	/**
	 * Flips the path and gives all its descendants the same state, then fires one event.
	 */
	public void toggleCheckingPath(TreePath path){
		if(path==null) return;
		boolean chk = !isPathChecked(path);
		setSubTree(path.getLastPathComponent(), chk);
		updateAncestors(path);
		TreeCheckingEvent e = new TreeCheckingEvent(this, path, chk);
		for(TreeCheckingListener l : new ArrayList<TreeCheckingListener>(listeners)){
			l.valueChanged(e);
		}
	}
	
	public boolean isPathChecked(TreePath path){
		if(path==null) return false;
		return checkedNodes.contains(path.getLastPathComponent());
	}
	
	public boolean isPathGreyed(TreePath path){
		if(path==null || model==null) return false;
		Object node = path.getLastPathComponent();
		boolean chk = checkedNodes.contains(node);
		return hasOtherState(node, chk);
	}
	
	/**
	 * The direct children only.
	 */
	public TreePath[] getChildrenPath(TreePath path){
		if(model==null) return new TreePath[0];
		Object node = path.getLastPathComponent();
		int size = model.getChildCount(node);
		TreePath[] paths = new TreePath[size];
		for(int i = 0; i < size; i++){
			paths[i] = path.pathByAddingChild(model.getChild(node, i));
		}
		return paths;
	}
	
	private void setChecked(TreePath path, boolean chk){
		if(path==null) return;
		if(chk) checkedNodes.add(path.getLastPathComponent());
		else checkedNodes.remove(path.getLastPathComponent());
		updateAncestors(path);
	}
	
	private void setSubTree(Object node, boolean chk){
		if(chk) checkedNodes.add(node);
		else checkedNodes.remove(node);
		if(model==null) return;
		int size = model.getChildCount(node);
		for(int i = 0; i < size; i++){
			setSubTree(model.getChild(node, i), chk);
		}
	}
	
	// 상위 노드: 하위 노드 중 하나라도 체크되면 체크
	private void updateAncestors(TreePath path){
		if(model==null) return;
		TreePath parent = path.getParentPath();
		while(parent!=null){
			Object node = parent.getLastPathComponent();
			boolean any = false;
			int size = model.getChildCount(node);
			for(int i = 0; i < size && !any; i++){
				any = checkedNodes.contains(model.getChild(node, i));
			}
			if(any) checkedNodes.add(node);
			else checkedNodes.remove(node);
			parent = parent.getParentPath();
		}
	}
	
	private boolean hasOtherState(Object node, boolean chk){
		int size = model.getChildCount(node);
		for(int i = 0; i < size; i++){
			Object child = model.getChild(node, i);
			if(checkedNodes.contains(child) != chk) return true;
			if(hasOtherState(child, chk)) return true;
		}
		return false;
	}
}
