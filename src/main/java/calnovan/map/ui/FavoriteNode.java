/*
 * List entry that holds a saved map extent and a home flag; home nodes start non-removable and
 * every node starts editable. getHome returns the first checked node, or null for a null array or
 * when none is checked.
 */
package calnovan.map.ui;

import calnovan.geom.Envelope;

public class FavoriteNode extends ComplexListNode{

	private Envelope extent = null;    // 좌표 
	private boolean home	= false;	    // home 여부
	
	public FavoriteNode(String title,Envelope env,boolean home){
		super(title,home);
		this.home 	= home;
		this.setRemovable(!this.home);
		this.setEditable(true);
		extent		= env;
	}	
	
	public Envelope getExtent(){
		return extent;
	}	
	
	public void setHome(boolean value){
		home = value;
	}	
	
	public boolean isHome(){
		return home;
	}	
	
	public void setExtent(Envelope env){
		this.extent = env;
	}
	
	// 체크된 노드를 초기 영역으로 반환 
	public static FavoriteNode getHome(FavoriteNode[] nodes){
		if(nodes==null) return null;
		
		for(FavoriteNode n:nodes){
			if(n.isChecked())
				return n;
		}		
		return null;
	}
}
