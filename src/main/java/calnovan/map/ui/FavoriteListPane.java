/*
 * Swing panel that shows a user's saved map extents as a sorted list, with a card-switched action
 * strip above it for adding, renaming, removing and setting the start extent. init must run before
 * any action, because it supplies the node name, connector and owner that every FavoriteManager
 * call uses, and it wires the list's button commands. A list button either shows a card or, for
 * execute, forwards the node to the outside listener. Each card's OK handler calls FavoriteManager
 * and changes the local model only when that call returns true. Success and cancel both return to
 * the add card.
 */
package calnovan.map.ui;

import calnovan.geom.Envelope;
import calnovan.io.Connector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class FavoriteListPane extends JPanel{

	private static final long serialVersionUID = -6179834067038985348L;
	
	// Favorite 메니저 
	private FavoriteManager manager = new FavoriteManager();
	// 현처 IO 노드명 
	private String nodeName = "pgsql";
	// connector
	private Connector conn;
	// user-id
	private String owner = "calnovan";	
	// 목록 subject list
	private ComplexList list 		= null;
	// 즐겨찾기 추가 pane 
	private TextInputPane makePane	= null;
	// 시작 영역 설정 pane
	private ConfirmPane 	setHomePane	= null;
	// 즐겨찾기 이름 변경 pane
	private TextInputPane 	renamePane	= null;
	// 즐겨찾기 삭제 pane
	private ConfirmPane 	removePane  = null;
	// 즐겨찾기 메니저 panel 
	private JPanel menuPane = null;	
	// 별도 리스너
	private ActionListener actionListener = null;
	// 즐겨찾기에 추가할 영역 
	private Envelope extent = null;
	
	
	public FavoriteListPane(){		
		// 아이콘 설정 
		String[] icons = {
				"f-1","c-1","c-2","c-3"
		};
		// The renderer gets four icon keys, and setToolTipText below gets four texts.
		list = new ComplexList(new ComplexListCellRenderer(icons));
		
		// 툴팁 설정 
		String[] tipText  = {
				"시작영역으로 설정합니다.",
				"영역으로 이동합니다.",
				"이름을 변경합니다.",
				"목록을 삭제합니다."
		};
		list.setToolTipText(tipText);
		this.setLayout(new BorderLayout(1,1));
		
		// add components 
		JScrollPane scroll =new JScrollPane(list);
		scroll.setBorder(null);
		
		this.add(scroll,BorderLayout.CENTER);
		
		// bottom pane 
		menuPane = createMenuPanel();
		menuPane.setBorder(new EtchedBorder());
		// Stays hidden until init calls hideMenuPane, which shows it with the add card.
		menuPane.setVisible(false);
		this.add(menuPane,BorderLayout.NORTH);			
	}

	public void setActionListener(ActionListener al){
		if(actionListener!=null) actionListener = null;
		actionListener = al;
	}
	
	public void setCurrentExtent(Envelope cur){
		extent = cur;
	}
	
	/**
	 * Arrays.sort reorders the caller's array in place using the nodes' natural ordering, so every
	 * element must be Comparable; an empty array yields an empty model.
	 */
	private DefaultListModel getModel(FavoriteNode[] nodes){
		DefaultListModel model = new DefaultListModel();
		
		Arrays.sort(nodes);
		for(FavoriteNode node:nodes)
			model.addElement(node);					
		return model;
	}

	/**
	 * Rebuilds the whole model so the new node lands in sorted position; e.g. with 3 entries a
	 * 4-slot array gets the new node at index 3, and sorting then moves it. The cast assumes the
	 * model came from getModel, which holds once init has run.
	 */
	public void addNode(FavoriteNode node){
		DefaultListModel model = (DefaultListModel)list.getModel();
		FavoriteNode[] nodes = new FavoriteNode[model.size()+1];
		model.copyInto(nodes);
		nodes[nodes.length-1] = node;
		
		DefaultListModel nmodel = getModel(nodes);
		list.setModel(nmodel);		
	}
	
	// 목록과 접속 정보를 설정한다. 
	public void init(FavoriteNode[] nodes,String nodename,Connector connector,String owner){		
		this.nodeName = nodename;
		this.conn = connector;
		this.owner = owner;
		
		list.setModel(getModel(nodes));
		// Maps the list's button commands to cards; "nullClicked" and any unknown command fall
		// back to the add card or are ignored.
		list.setActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String cmd = e.getActionCommand();
				if (cmd.equals("checkedClicked") ) {
					showSetHomePane();
				} 
				else if (cmd.equals("executeClicked") ) {
					showApplyPane();
				} 
				else if (cmd.equals("renameClicked") ) {
					showRenamePane();
				} 
				else if (cmd.equals("removeClicked") ) {
					showRemovePane();
				} 
				else if (cmd.equals("nullClicked") ) {
					hideMenuPane();
				}
			}
		});		
		hideMenuPane();
	}
	// 시작영역 설정 pane 보이기 
	private void showSetHomePane(){	
		// 메시지 설정 
		setHomePane.setMessage("선택한 영역을 시작영역으로 설정합니다.");
		
		// 카드 레이아웃 
		((CardLayout)menuPane.getLayout()).show(menuPane, "sethome");
		menuPane.setVisible(true);
		this.repaint();
	}
	// 즐겨찾기 리스트 선택시 호출 
	private void showApplyPane(){
		// The selected node becomes the only checked one and is the event source, so the outer
		// listener can read its extent from getSource().
		FavoriteNode chkedNode = (FavoriteNode)list.getSelectedValue();
		// 체크 초기화 
		list.clearCheckedState();
		// 체크 표시 
		chkedNode.setChecked(true);		
		
		if(actionListener!=null){
			ActionEvent  evt = new ActionEvent(chkedNode, ActionEvent.ACTION_PERFORMED, "executeClicked");
			actionListener.actionPerformed(evt);
		}
		
		hideMenuPane();
	}
	// 즐겨찾기 이름 변경 
	private void showRenamePane(){		
		// 메시지 설정 
		renamePane.setMessage("선택한 즐겨찾기 이름을  변경합니다.");
		FavoriteNode node = (FavoriteNode)list.getSelectedValue(); 
		
		// The default differs from the current title, e.g. "Park" becomes "Park-new"; an unchanged
		// title would be rejected by the duplicate check in renameActionPerformed.
		if(node!=null)
			renamePane.setInputText(node.getTitle()+"-new");		
	
		// 카드 레이아웃 보이기 
		((CardLayout)menuPane.getLayout()).show(menuPane, "rename");
		menuPane.setVisible(true);
		this.repaint();
	}
	// 즐겨찾기 삭제 
	public void showRemovePane(){
		// 메시지 설정
		removePane.setMessage("선택한 즐겨찾기를  삭제합니다.");
		((CardLayout)menuPane.getLayout()).show(menuPane, "remove");
		
		menuPane.setVisible(true);
		this.repaint();
	}
	
	// 기본 상태(즐겨찾기 추가 pane)로 되돌리기 
	public void hideMenuPane(){			
		// Resetting the message and text here clears any error left by an earlier failed attempt.
		makePane.setMessage("현재 지도영역을 즐겨찾기에 추가합니다.");
		makePane.setInputText("New Favorite");
		
		// 카드 레이아웃 
		((CardLayout)menuPane.getLayout()).show(menuPane, "make");
		menuPane.setVisible(true);		
		this.repaint();
	}	
	
	// 즐겨찾기 메니저 패          
	private JPanel createMenuPanel(){
		// Each card name given to add is the key later passed to CardLayout.show; OK runs the
		// card's action and any other command cancels.
		JPanel menuPane = new JPanel();
		menuPane.setLayout(new CardLayout());
				
		setHomePane = new ConfirmPane();
		setHomePane.setMessage("선택한 영역을 시작영역으로 설정합니다.");
		
		setHomePane.setActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if (evt.getActionCommand().equals("OK") ) {
					setHomeActionPerformed(evt);
				} 
				else{ cancelActionPerformed(evt);}							
			}
		});
		menuPane.add(setHomePane, "sethome");
		
		renamePane = new TextInputPane();
		renamePane.setMessage("선택한 즐겨찾기 이름을  변경합니다.");
		
		renamePane.setActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if (evt.getActionCommand().equals("OK") ) {
					renameActionPerformed(evt);
				} 
				else	{cancelActionPerformed(evt);}							
			}
		});
		menuPane.add(renamePane, "rename");
		
		removePane = new ConfirmPane();
		removePane.setMessage("선택한 즐겨찾기를  삭제합니다.");
		
		removePane.setActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if (evt.getActionCommand().equals("OK") ) {
					removeActionPerformed(evt);
				} 
				else	{cancelActionPerformed(evt);}							
			}			
		});
		menuPane.add(removePane, "remove");
		
		makePane = new TextInputPane();
		makePane.setMessage("현재 지도영역을 즐겨찾기에 추가합니다.");
		
		makePane.setActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if (evt.getActionCommand().equals("OK") ) {
					makeFavoriteActionPerformed(evt);
				} 
				else	{cancelActionPerformed(evt);}							
			}			
		});
		menuPane.add(makePane, "make");
	
		return menuPane;
	}
	
	// 즐겨찾기 추가 메니패 OK    
	private void makeFavoriteActionPerformed(ActionEvent e) {     
		// A blank or whitespace-only name skips the server and shows the enter-name message
		// instead.
		if(extent == null) return;
		// 전송 
		String input = makePane.getInputText();
		if(input!=null && input.trim().length()!= 0){			
			DefaultListModel model = (DefaultListModel)list.getModel();
			
			// Names are compared case-insensitively against the untrimmed input, so "home" clashes
			// with an existing "Home".
			for(int i=0;i<model.size();i++){
				FavoriteNode node = (FavoriteNode)model.get(i);
				// 현재 이름이 존재하면 오류 
				if(node.getTitle().equalsIgnoreCase(input)){
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							makePane.setMessage("이미 존재하는 이름 입니다.");
						}
					});
					return;
				}				
			}			
			// The new row is stored as non-home, matching the false home flag of the local node
			// created below.
			boolean result = manager.insert(nodeName, conn, owner, input,extent);			
			if(result){
				FavoriteNode node = new FavoriteNode(input,extent,false);
				addNode(node);
				list.clearButtonState();
				hideMenuPane();					
			}
			else 
				makePane.setMessage("즐겨찾기 영역 추가중 장애가 발생했습니다.");
		}	
		else
			makePane.setMessage("즐겨찾기 이름을 입력하세요.");			
	}
	
	// 즐검찾기 시작영역으로 설정 OK
	private void setHomeActionPerformed(ActionEvent e) {                                                
		// The checked node is the one last applied, which may differ from the selected node that
		// becomes home.
		FavoriteNode chkedNode 	= (FavoriteNode)list.getCheckedNode();
		FavoriteNode node 		= (FavoriteNode)list.getSelectedValue();
	
		// With nothing selected the server is not called; that case and a failed call both show
		// the same error message.
		boolean result = node!=null && manager.setHome(nodeName, conn, owner, node.getTitle());
		if(node!=null && result){
			// The checked node is unchecked. Every node, the former home too, becomes removable
			// again, and the new home node cannot be removed.
			if(chkedNode!= null){
				chkedNode.setChecked(false);
				chkedNode.setRemovable(true);
			}
			clearHomeState();
			list.clearRemoveState();
			node.setHome(true);
			node.setRemovable(false);
			list.clearButtonState();
			hideMenuPane();
		}
		else{
			setHomePane.setMessage("시작 영역으로 설정중 장애가 발생했습니다.");
		}
	}
	
	// clear home-state
	public void clearHomeState(){
		// Only the home flag is reset; checked and removable states are left to the caller.
		DefaultListModel model 	= (DefaultListModel)list.getModel();
		
		for(int i=0;i<model.size();i++){
			ComplexListNode node = (ComplexListNode)model.get(i);
			
			if(node instanceof FavoriteNode){
				((FavoriteNode)node).setHome(false);
			}
		}
	}
	
	// FavoriteNode 이름변경 OK
	private void renameActionPerformed(ActionEvent e) {
		String input = renamePane.getInputText();
		
		if(input!=null && input.trim().length()!= 0){			
			DefaultListModel model = (DefaultListModel)list.getModel();
			
			// The selected node's own title is included, so a rename that changes only letter
			// case, e.g. "park" to "Park", is rejected.
			for(int i=0;i<model.size();i++){
				FavoriteNode node = (FavoriteNode)model.get(i);
				// 현재 이름이 존재하면 오류 
				if(node.getTitle().equalsIgnoreCase(input)){
					
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							renamePane.setMessage("이미 존재하는 이름 입니다.");
						}
					});
					return;
				}				
			}			
		
			FavoriteNode node = (FavoriteNode)list.getSelectedValue();
			// The server row is matched by owner and the old title, so the local title is changed
			// only after the call succeeds.
			boolean result = node!=null && manager.rename(nodeName, conn, owner, node.getTitle(), input);
			
			if(node!=null && result){
				node.setTitle(input);
				list.clearButtonState();
				hideMenuPane();					
			}
			else 
				renamePane.setMessage("즐겨찾기 이름 변경중 장애가 발생했습니다.");
		}	
		else
			renamePane.setMessage("즐겨찾기 이름을 입력하세요.");		
	}
	
	// FavoriteNode 삭제 ok 
	private void removeActionPerformed(ActionEvent e) { 		
		FavoriteNode node = (FavoriteNode)list.getSelectedValue();
		
		boolean result = node!=null && manager.remove(nodeName, conn, owner, node.getTitle());
		if(node!=null && result){
			DefaultListModel model = (DefaultListModel)list.getModel();
			// The node is removed from the model only after the server delete returns true.
			model.removeElement(node);
			list.clearButtonState();
			list.repaint();
			hideMenuPane();
		}
		else
			removePane.setMessage("즐겨찾기 삭제중 장애가 발생했습니다.");
	}
	
	private void cancelActionPerformed(ActionEvent e) {
		// Clears the list buttons, then returns to the add card.
		list.clearButtonState();
		hideMenuPane();	
	}
}
