package calnovan.map.ui;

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

/**
 * 사용자 그래픽 리스트 UI.
 */
public class UserDrawListPane extends JPanel {

   // SerialVersionUID 
   private static final long serialVersionUID = -7387754291873561201L;

   // 사용자 그래픽 수정(이름 변경, 삭제) 메뉴
   private JPanel menuPane = null;

   // List UI
   private ComplexList drawList = null;

   // 사용자 그래픽 이름 변경 메뉴
   private TextInputPane renamePane = null;
   
   // 사용자 그래픽 삭제 메뉴
   private ConfirmPane removePane = null;

   // Listener
   private ActionListener actionListener = null;

   // 사용자 그래픽 관리자
   private UserDrawManager manager = new UserDrawManager();
   
   // 사용자 그래픽 DB 저장소 이름
   private String nodeName = "pgsql";
   
   // Connector 
   private Connector conn = null;

   // 사용자(그래픽 소유자)
   private String owner = "calnovan";
      
   /**
    * 생성자.
    */
   public UserDrawListPane() {
 
      // 아이콘 지정
      String [] buttons = {"u-1","c-1","c-2","c-3"};
      
      // 리스트 렌들러 생성
      ComplexListCellRenderer renderer = 
         new ComplexListCellRenderer(buttons);
      
      // 리스트 생성
      drawList = new ComplexList(renderer);
      
      // 리스트 버턴 TooTip 설정
      String[] toolTip = { 
            "지도화면표시여부", // 선택(사용)
            "지도화면에 표시합니다.",
            "이름을 변경합니다.",
            "목록을 삭제합니다."};
      // Four tooltips, listed in the same order as the four icon names in buttons.
      drawList.setToolTipText(toolTip);
      
      // 본 UI 레이아웃을 설정한다.
      this.setLayout(new BorderLayout(1, 1));

      // 리스드 스켤을 설정한다.
      JScrollPane scroll = new JScrollPane(drawList);
      // Removes the scroll pane's own border so the list fills the centre without an extra frame.
      scroll.setBorder(null);
      add(scroll, BorderLayout.CENTER);
      
      // 리스트 수정 메뉴 생성한다.
      menuPane = createMenuPanel();
      // The edit menu sits above the list and stays hidden until a rename or remove button shows
      // it.
      menuPane.setBorder(new EtchedBorder());
      menuPane.setVisible(false);
      add(menuPane, BorderLayout.NORTH);
      
   }
   
   /**
    * 본 UI에 버턴 상태(버턴 클릭)를 전부 해제한다.
    */
   public void clearButtonState() {
      // Clears the button, checked and removable states on every node, then repaints so the
      // cleared state shows at once.
      drawList.clearButtonState();
      drawList.clearCheckedState();
      drawList.clearRemoveState();
      drawList.repaint();
   }
   
   /**
    * 사용자 그래픽 리스트 모델을 반환한다.
    * @return DefaultListModel 리스트 모델
    */
   public DefaultListModel getModel() {
      // The cast holds once init or addNode has installed a model built by
      // getModel(UserDrawNode[]).
      return (DefaultListModel) drawList.getModel();
   }
   
   /**
    * 액션 리스너를 설정한다.
    * @param listener 리스너
    */
   public void setActionListener(ActionListener listener) {

      // 기존에 등록되어 있으면 삭제한다.
      if(actionListener != null) {
         actionListener = null;
      }

      // 새로운 리스너를 등록한다.        
      actionListener = listener;
   }
   
   /**
    * 사용자 그래픽 리스트 모델을 생성한다.
    * @param draws 사용자 그래픽 노드 배열
    * @return DefaultListModel 리스트 모델
    */
   private DefaultListModel getModel(UserDrawNode [] draws) {
      
      // 사용자 그래픽 리스트 모델 생성
      DefaultListModel listModel = 
         new DefaultListModel();
      
      // 사용자 그래픽 리스트 정렬
      Arrays.sort(draws);
      
      // 모델에 그래픽 노드를 추가한다.
      for( UserDrawNode node : draws ) {
         // Arrays.sort above reorders the caller's array in place, so the model always lists nodes
         // in sorted order, not insertion order.
         listModel.addElement(node);
      }
      
      return listModel;
   }
   
   /**
    * 사용자 그래픽 리스트 목록에 그래픽을 추가한다.
    * @param node 추가시킬 그래픽 노드
    */
   public void addNode(UserDrawNode node) {
      
      // 리스트
      DefaultListModel listModel = 
         (DefaultListModel) drawList.getModel();
      
      // 기존에 등록되어 있는 그래픽 노드를 읽는다.
      UserDrawNode [] nodes = 
         new UserDrawNode [listModel.size() + 1];
      // The array has one more slot than the model; copyInto fills the first size() slots. With 3
      // nodes the array has length 4, indices 0-2 are copied, and index 3 is left for the new
      // node.
      listModel.copyInto(nodes);
      
      // 추가된 버턴 클릭여부를 저장한다.
      drawList.clearCheckedState();
      // Only the new node stays checked. Rebuilding the model below sorts it into place rather
      // than leaving it at the end.
      drawList.clearRemoveState();
      node.setChecked(true);
      node.setRemovable(true);
      
      // 그래픽 하나를 추가한다.
      nodes[nodes.length - 1] = node;
      
      // 리스트 모델을 갱신한다.
      drawList.setModel(getModel(nodes));
   }
   
   /**
    * 리스트에 DB에 저장된 사용자 그래픽 메뉴를 추가한다.
    * @param draws 사용자 그래픽 목록
    */
   public void init(UserDrawNode [] draws, String nodeName, 
         Connector con, String owner) {
      
      // Stored for later rename and remove calls, so init must run before those buttons are used.
      this.nodeName = nodeName;
      this.conn = con;
      this.owner = owner;
      
      // 리스트에 목록을 추가한다.
      drawList.setModel(getModel(draws));
      
      // Action을 입력 수신 등록한다.
      drawList.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            
            // 이벤트 채크
            String cmd = e.getActionCommand();
            
            // checkedClicked is ignored on purpose. Commands not listed here fall through all
            // branches and do nothing.
            if( cmd.equals("checkedClicked") ) {}
            
            // 실행 이벤트 처리
            else if ( cmd.equals("executeClicked") ) {
               // Execute shows no menu and runs the apply path directly.
               showApplyPane();
            }
            
            // 이름 변경 이벤트 처리
            else if ( cmd.equals("renameClicked") ) {
               showRenamePane();
            }
            
            // 삭제 이벤트 처리
            else if ( cmd.equals("removeClicked") ) {
               showRemovePane();
            }
            
            // 빈버턴 클릭, 수정창을 닫는다.
            else if ( cmd.equals("nullClicked") ) {
               hideMenuPane();
            }
         }
      });
      
   }
   
   /**
    * 실행 버턴을 클릭했을 경우
    */
   private void showApplyPane() {
      
      // 현재 분석 버턴을 클릭했을 경우와 같다.
      applyActionPerformed(null);
   }
   
   /**
    * 이름 변경 버턴을 클릭했을 경우
    */
   private void showRenamePane() {
      
      // 이름 변경 메뉴창 메세지 지정
      renamePane.setMessage("선택한 사용자 그래픽 이름을 " +
            " 변경합니다.");
      
      // 입력창에 기본 이름을 지정한다.
      UserDrawNode node = 
         (UserDrawNode) drawList.getSelectedValue();
      if( node != null ) {
         // The default name adds "-new" to the title, e.g. "roads" becomes "roads-new". With no
         // selection the field keeps its previous text.
         renamePane.setInputText(node.getTitle() + "-new");
      }
      
      // 메뉴창을 보여준다.
      CardLayout cl = 
         (CardLayout) menuPane.getLayout();
      // Card names must match those registered in createMenuPanel: "rename" and "remove".
      cl.show(menuPane, "rename");

      // 레이아을 보여준다.
      menuPane.setVisible(true);

      // 화면 갱신
      repaint();
   }
   
   /**
    * 삭제 버턴을 클릭했을 경우
    */
   public void showRemovePane() {
      
      // 삭제 메뉴창 메세지 지정
      removePane.setMessage("선택한 사용자 그래픽을 삭제합니다.");
      
      CardLayout cl = 
         (CardLayout)(menuPane.getLayout());
      cl.show(menuPane, "remove");
      menuPane.setVisible(true);
      repaint();
   }
   
   /**
    * 수정 메뉴창을 숨긴다.
    */
   public void hideMenuPane() {
      menuPane.setVisible(false);            
   }
   
   /**
    * 사용자 그래픽 수정 메뉴창을 생성한다.
    * @return JPanel 메뉴항목
    */
   private JPanel createMenuPanel() {
      
      // 탭 메뉴창
      JPanel bottomPanel = new JPanel();
      // CardLayout lets the rename and remove panes share one slot, with only one shown at a time.
      bottomPanel.setLayout(new CardLayout());
      
      ////////////////////////////////////////////////////////
      // 사용자 그래픽 이름 변경 메뉴창
      ////////////////////////////////////////////////////////
      renamePane = new TextInputPane();
      renamePane.setMessage("선택한 사용자 그래픽 이름을 " +
            " 변경합니다.");
      renamePane.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // Any command other than "OK" is handled as cancel.
            if(evt.getActionCommand().equals("OK")) {
               renameActionPerformed(evt);
            } else {
               cancelActionPerformed(evt);
            }
         }
      });
      bottomPanel.add(renamePane, "rename");
      
      ////////////////////////////////////////////////////////
      // 사용자 그래픽 삭제 메뉴창
      ////////////////////////////////////////////////////////
      removePane = new ConfirmPane();
      removePane.setMessage("선택한 사용자 그래픽을 삭제합니다.");
      removePane.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            if(evt.getActionCommand().equals("OK")) {
               removeActionPerformed(evt);
            } else {
               cancelActionPerformed(evt);
            }
         }
      });
      bottomPanel.add(removePane, "remove");
      
      return bottomPanel;
   }
   
   /**
    * 그래픽 실행 동작 수행
    * @param evt Action Event
    */
   private void applyActionPerformed(ActionEvent evt) {
      
      // 기존에 선택된 그래픽을 삭제 가능 상태로 되돌린다.
      UserDrawNode oldNode = 
         (UserDrawNode) drawList.getCheckedNode();
      // The node that was applied before becomes removable again, because the applied node is kept
      // non-removable below.
      if( oldNode != null ) {
         oldNode.setRemovable(true);
      }
      
      // 선택된 그래픽을 활성화시킨다.
      UserDrawNode chkedNode = 
         (UserDrawNode) drawList.getSelectedValue();
      
      // 리스너에 실행 명령을 전달한다.
      if( actionListener != null ) {
         
         // 이벤트를 전달한다.
         actionListener.actionPerformed(
               new ActionEvent(chkedNode, 
                     ActionEvent.ACTION_PERFORMED, 
                     "executeClicked"));
      }
      
      // 버턴을 초기화한다.
      drawList.clearButtonState();
      
      // 버턴 상태를 활성화한다.
      drawList.clearCheckedState();
      // The applied node gets button index 0, is checked and is not removable, so it cannot be
      // deleted from the list until another graphic is applied.
      chkedNode.setSelectedButtonIndex(0);
      chkedNode.setChecked(true);
      chkedNode.setRemovable(false);
      
      hideMenuPane();
   }
   
   /**
    * 사용자 그래픽 이름 변경 시키는 동작을 수행한다.
    * @param e Action Event
    */
   private void renameActionPerformed(ActionEvent e) {      
      
      // 이름 채크
      String str = renamePane.getInputText();
      // A blank or whitespace-only name is rejected; the menu stays open with a prompt.
      if ( str == null || str.trim().length() == 0 ) {
         renamePane.setMessage("사용자 그래픽 이름을 입력하세요.");
         return;
      }
      
      // 기존에 등록되어 있는 그래픽 이름
      DefaultListModel listModel = 
         (DefaultListModel) drawList.getModel();
      for( int i = 0; i < listModel.size(); i++ ) {
         UserDrawNode node = 
            (UserDrawNode) listModel.get(i);
         // The comparison ignores case and includes the selected node's own title, so renaming
         // "Roads" to "roads" is refused.
         if( node.getTitle().equalsIgnoreCase(str)) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  renamePane.setMessage("이미 존재하는 이름 입니다.");
               }
            });
            
            return;
         }
      }
      
      // 사용자 그래픽 DB 이름 변경
      UserDrawNode node = 
         (UserDrawNode) drawList.getSelectedValue();
      // The short-circuit skips the DB call when nothing is selected.
      boolean result = node != null
         && manager.rename(nodeName, conn, owner, node.getTitle(), str);
      
      // 이름을 갱신시킨다.
      if( node != null && result ) {
         // The title changes locally only after the DB rename succeeds. The node keeps its current
         // position because the model is not rebuilt here.
         node.setTitle(str);
         drawList.clearButtonState();
         hideMenuPane();
      }
      else {
         // On failure the menu stays open and shows the error message.
         renamePane.setMessage("사용자 그래픽 이름 변경중 장애가 발생했습니다.");
      }
   }
   
   /**
    * 사용자 그래픽 목록을 삭제하는 동작을 수행한다.
    * @param e Action Event
    */
   private void removeActionPerformed(ActionEvent e) {
      
      // 사용자 그래픽을 삭제한다.
      UserDrawNode node = 
         (UserDrawNode) drawList.getSelectedValue();
      
      // DB 저장소 삭제
      boolean result = node != null
         && manager.remove(nodeName, conn, owner, node.getTitle());
      
      // 리스트서 삭제한다.
      if( node != null && result ) {
         DefaultListModel listModel = 
            (DefaultListModel) drawList.getModel();
         // The node leaves the list only after the DB delete reports success.
         listModel.removeElement(node);
         drawList.clearButtonState();
         drawList.repaint();
         hideMenuPane();
      }
      else {
         removePane.setMessage("사용자 그래픽 삭제중 장애가 발생했습니다.");
      }
   }
   
   /**
    * 취소 동작을 수행한다.
    * @param e Action Event
    */
   private void cancelActionPerformed(ActionEvent e) {
      // Cancel clears the button state but leaves the checked and removable flags as they are.
      drawList.clearButtonState();
      hideMenuPane();      
   }
   
}
