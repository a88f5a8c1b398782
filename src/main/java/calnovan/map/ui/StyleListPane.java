/*
 * A Swing panel that shows an owner's styles in a sorted ComplexList and turns its button commands
 * into StyleListManager calls. init() must run before any command, because it supplies the node
 * name, connection and owner and installs the dispatcher; until then conn is null. Each command
 * changes the server first and changes the list model or node flags only after success. Failures
 * show a message card in the hidden menu panel above the list. The listener from setActionListener
 * is told when a style is applied, and updateChangedStyle saves edits back at once.
 */
package calnovan.map.ui;

import calnovan.io.Connector;
import calnovan.utils.Debug;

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

/**
 * 레이어 스타일 목록 패널 
 */
public class StyleListPane extends JPanel {

	private static final long serialVersionUID = 7498880350015332339L;
	
	private ComplexList styleList = null ;
	private StyleListManager manager = new StyleListManager();
	private JPanel menuPane = null;
	/**
	 * Only shows apply errors, since applying runs without a confirmation step.
	 */
	private ConfirmPane applyPane = null;
	private TextInputPane renamePane = null;
	private ConfirmPane removePane = null;
	private ConfirmSavePane savePane = null;
	/**
	 * The node being edited, set from outside; copyStyleNode copies this one, not the list
	 * selection.
	 */
	private StyleNode selectedNode = null;
	private ActionListener actionListener = null;
	
	/**
	 * Defaults used until init() replaces them.
	 */
	private String nodeName = "pgsql";
	private Connector conn;
	private String owner = "_calnovan";
	
	public StyleListPane(){
		super();
		// Four icons and four tooltips, given in the same order.
		String[] icons = new String[]{"s-1", "c-1", "c-2", "c-3"};
		styleList = new ComplexList(new ComplexListCellRenderer(icons) );
		String[] tipText = new String[]{"항목을 복사합니다.",
										"설정을 지도에 적용합니다.",
										"이름을 변경합니다.",
										"목록을 삭제합니다."};
		styleList.setToolTipText(tipText);
		setLayout(new BorderLayout(1,1));
		JScrollPane scroll = new JScrollPane(styleList);
		scroll.setBorder(null);
		add(scroll, BorderLayout.CENTER);
		menuPane = this.createMenuPanel();
		menuPane.setBorder(new EtchedBorder());
		// Hidden until a command needs one of its cards.
		menuPane.setVisible(false);
		add(menuPane, BorderLayout.NORTH);
	}
	/**
	 * ActionListener 설정
	 */
	public void setActionListener(ActionListener l){
		// Only one listener is kept; a new one replaces the old.
		if(actionListener!=null){
			actionListener = null;
		}
		actionListener = l;
	}
	
	/**
	 * 선택 노드 설정 
	 */
	public void setSelectedStyle(StyleNode selected){
		selectedNode = selected;
	}
	
	/**
	 * 선택된 스타일이 변경됐을때 호출됨 
	 */
	public synchronized void updateChangedStyle(StyleNode changed){
		// Saved immediately; fixed nodes are skipped inside saveStyleNode.
		selectedNode = changed;
		this.saveStyleNode(changed);
		Debug.debug("스타일 자동저장....");
	}
	
	private DefaultListModel getModel(StyleNode[] styles){
		final DefaultListModel listModel = new DefaultListModel();
		
		// Sorts the caller's array in place using StyleNode's natural ordering, so every rebuilt
		// model is sorted.
		Arrays.sort(styles);
		for(StyleNode m : styles){
			listModel.addElement(m);
		}
		return listModel;
	}
	
	/**
	 * 새 스타일을 목록에 추가한다
	 */
	public void addStyleNode(StyleNode node){
		final DefaultListModel listModel = (DefaultListModel)styleList.getModel();
		// One slot larger so the new node fits after the copied ones. The rebuilt model re-sorts,
		// so the node lands in order rather than at the end.
		StyleNode[] nodes = new StyleNode[listModel.size() + 1];
		listModel.copyInto(nodes);
		nodes[nodes.length-1] = node;
		styleList.setModel(getModel(nodes));
	}
	
	public void init(StyleNode[] styles, String nodeName, Connector con, String owner){
		this.nodeName = nodeName;
		this.conn = con;
		this.owner = owner;
		styleList.setModel(getModel(styles));
		// Command strings come from ComplexList; unknown commands are ignored.
		styleList.setActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
					String cmd = e.getActionCommand();
					if(cmd.equals("checkedClicked")){
						copyStyleNode();
					}else if(cmd.equals("executeClicked")){
						showApplyPane();
					}else if(cmd.equals("renameClicked")){
						showRenamePane();
					}else if(cmd.equals("removeClicked")){
						showRemovePane();
					}else if(cmd.equals("nullClicked")){
						hideMenuPane();
					}
			}
		});
	}
	
	private void showApplyPane(){
		// Applies at once, with no confirmation card.
		applyActionPerformed(null);
	}
	private void showRenamePane(){
		renamePane.setMessage("선택한 스타일 이름을 변경합니다.");
		StyleNode node = (StyleNode)styleList.getSelectedValue();
		if(node!=null){
			// Prefill; for example, "Road" becomes "Road-new".
			renamePane.setInputText(node.getTitle() + "-new");
		}
		((CardLayout)menuPane.getLayout()).show(menuPane, "rename");
		menuPane.setVisible(true);	
		repaint();
	}
	public void showRemovePane(){
		removePane.setMessage("선택한  스타일을 삭제합니다.");
		((CardLayout)menuPane.getLayout()).show(menuPane, "remove");
		menuPane.setVisible(true);
		repaint();
	}
	
	public void hideMenuPane(){
		menuPane.setVisible(false);
	}
	
	private JPanel createMenuPanel(){
		JPanel bottomPanel = new JPanel();
		// The card names "apply", "rename", "remove" and "save" are the ones show() uses
		// elsewhere.
		bottomPanel.setLayout(new CardLayout());
		applyPane = new ConfirmPane();
		bottomPanel.add(applyPane, "apply");
		renamePane = new TextInputPane();
			renamePane.setMessage("선택한 스타일 이름을 변경합니다.");
				renamePane.setActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Only "OK" runs the action; any other command cancels.
						if(evt.getActionCommand().equals("OK")){
							renameActionPerformed(evt);
						}else{
							cancelActionPerformed(evt);
						}
					}
				});
		bottomPanel.add(renamePane, "rename");
		removePane = new ConfirmPane();
				removePane.setMessage("선택한  스타일을 삭제합니다.");
					removePane.setActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent evt) {
							if(evt.getActionCommand().equals("OK")){
								removeActionPerformed(evt);
							}else{
								cancelActionPerformed(evt);
							}
						}
					});
		bottomPanel.add(removePane, "remove");
		savePane = new ConfirmSavePane();
		bottomPanel.add(savePane, "save");
		return bottomPanel;
	}	
	
	private void applyActionPerformed(ActionEvent e){
		// oldNode is the currently checked item, and chkedNode is the list selection that becomes
		// applied.
		StyleNode oldNode = (StyleNode)styleList.getCheckedNode();
		StyleNode chkedNode = (StyleNode)styleList.getSelectedValue();
		
		try{
			boolean result = manager.setApplied(nodeName, conn, owner, chkedNode.getTitle());
			if(!result){
				throw new Exception("setApplied() Work Failed.");
			}
			
			if(actionListener!=null){
				// The listener receives the newly applied node as source, with id 1001 and command
				// "executeClicked".
				actionListener.actionPerformed(new ActionEvent(chkedNode, 1001, "executeClicked"));
			}
		}catch(Exception ea){
			applyPane.setMessage("스타일을 지도에 적용중  장애가 발생했습니다.");
			((CardLayout)menuPane.getLayout()).show(menuPane, "apply");
			menuPane.setVisible(true);
			repaint();
			return;
		}
		
		// Local state follows the server: the old node is unapplied, and the new one is applied
		// with button index 0.
		styleList.clearButtonState();
		styleList.clearCheckedState();
		if(oldNode!=null){
			oldNode.setApplied(false); 
		}
		chkedNode.setSelectedButtonIndex(0);
		chkedNode.setApplied(true);
		hideMenuPane();
	}
	
	
	private void saveStyleNode(StyleNode node){
		if(node == null){
			Debug.debug("StyleListPane>> saveStyleNode(): Node is null.");
			return;
		}
		// Fixed rows are never written back.
		if(node.isFixed()){
			Debug.debug("StyleListPane>> saveStyleNode(): 기본스타일은 저장하지 않는다.");
			return;
		}
		boolean result = manager.update(nodeName, conn, owner, node.getTitle(), node.getStyle());
		if(result){
			styleList.clearButtonState();
			hideMenuPane();
		}else{
			savePane.setMessage("스타일 저장중  장애가 발생했습니다.");
			((CardLayout)menuPane.getLayout()).show(menuPane, "save");
			menuPane.setVisible(true);
		}
	}
	
	// 복사
	private void copyStyleNode(){
		StyleNode oldNode = (StyleNode)styleList.getCheckedNode();
		StyleNode chkedNode = (StyleNode)styleList.getSelectedValue();
		// The copy only proceeds when the selected item has the same title as the checked one.
		if(!chkedNode.getTitle().equals(oldNode.getTitle())){ //버튼표시와 선텍된 아이템이 같아야한다.
			Debug.debug("StyleLinePane copyStyleNode>> 현재적용중인 스타일이 아닙니다. ");
			return;
		}
		if(selectedNode==null){
			Debug.debug("StyleLinePane copyStyleNode>> selectedNode is null ");
			return;
		}
		StyleNode newNode = (StyleNode)selectedNode.copy();
		newNode.setEditable(true);
		newNode.setApplied(false);
		newNode.setSelectedButtonIndex(-1);
		// The millisecond suffix keeps titles distinct; for example, "Road" copied at 1234 ms
		// becomes "Road_1234".
		newNode.setTitle(newNode.getTitle() + "_" + System.currentTimeMillis());
		// Stored through insert(), which writes "F" for both fixed and applied.
		boolean result = manager.insert(nodeName, conn, owner, newNode.getTitle(), newNode.getStyle());
		if(result){
			this.addStyleNode(newNode);
			hideMenuPane();
		}else{
			newNode.setApplied(false);
			savePane.setMessage("스타일 복사중 장애가 발생했습니다.");
			((CardLayout)menuPane.getLayout()).show(menuPane, "save");
			menuPane.setVisible(true);
		}
	}
	
	private void renameActionPerformed(ActionEvent e){
		String str =  renamePane.getInputText();
		// Null, empty or blank input is rejected before any server call.
		if(str==null || str.trim().length()==0){
			renamePane.setMessage("스타일 이름을 입력하세요.");
			return;
		}

		final DefaultListModel listModel = (DefaultListModel)styleList.getModel();
		for(int i=0; i<listModel.size(); i++){
			StyleNode node = (StyleNode)listModel.get(i);
			// The check ignores case and covers every list title, including the selected one, so
			// renaming "Road" to "road" is rejected.
			if(node.getTitle().equalsIgnoreCase(str)){
				// The message update is queued to run later on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
							public void run() {
							  renamePane.setMessage("이미 존재하는 스타일 이름 입니다.");
							}
						});
				return; 
			}
		}
		StyleNode node = (StyleNode)styleList.getSelectedValue();
		// The server rename uses the old title as key; the local title changes only on success.
		boolean result = manager.rename(nodeName, conn, owner, node.getTitle(), str);
		if(result){
			node.setTitle(str);
			styleList.clearButtonState();
			hideMenuPane();
		}else{
			renamePane.setMessage("스타일명 변경 작업중 장애가 발생했습니다.");
		}
	}
	
	private void removeActionPerformed(ActionEvent e){
		StyleNode node = (StyleNode)styleList.getSelectedValue();
		boolean result = manager.remove(nodeName, conn, owner, node.getTitle());
		if(result){
			 DefaultListModel listModel = (DefaultListModel)styleList.getModel();
			 // The node leaves the model only after the server delete succeeds.
			 listModel.removeElement(node);
			 styleList.clearButtonState();
			 styleList.repaint();
			 hideMenuPane();
		}else{
			removePane.setMessage("스타일 삭제 작업중 장애가 발생했습니다.");
		}
	}
	
	private void cancelActionPerformed(ActionEvent e){
		styleList.clearButtonState();
		hideMenuPane();
	}
	
}
