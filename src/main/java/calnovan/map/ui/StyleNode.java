package calnovan.map.ui;

/**
 * 레이어 스타일 목록 노드
 * The applied style is the list's checked node. A fixed style (the system default) can be neither
 * renamed nor removed, and is never saved.
 */
public class StyleNode extends ComplexListNode{

	private boolean fixed	= false;	// 기본설정 여부
	private String style	= null;		// 지도구성 XML
	
	public StyleNode(String title, boolean fixed, boolean applied){
		super(title, applied, !fixed, !fixed);
		this.fixed = fixed;
	}
	
	public boolean isApplied(){
		return isChecked();
	}
	
	public void setApplied(boolean b){
		setChecked(b);
	}
	
	public boolean isFixed(){
		return fixed;
	}
	
	public String getStyle(){
		return style;
	}
	
	public void setStyle(String s){
		style = s;
	}
	
	/**
	 * The copy is a user style: it is never fixed.
	 */
	public StyleNode copy(){
		StyleNode node = new StyleNode(getTitle(), false, isApplied());
		node.setStyle(style);
		return node;
	}
	
	// 적용된 노드를 반환, 없으면 첫 노드
	public static StyleNode getApplied(StyleNode[] nodes){
		if(nodes==null || nodes.length==0) return null;
		
		for(StyleNode n:nodes){
			if(n.isApplied())
				return n;
		}
		return nodes[0];
	}
}
