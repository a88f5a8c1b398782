package calnovan.map.ui;

/**
 * 사용자 그래픽 목록 노드
 *
 */
public class UserDrawNode  extends ComplexListNode {
   
   /**
    * 사용자 그래픽 리스트 노드
    * @param title 그래픽 이름
    */
   public UserDrawNode(String title) {
      
      // 사용자 그래픽 복합 리스트 노드 생성
      // (이름, 체크 설정, 버턴 사용, 버턴 화면 표시)
      super(title, false, true, true);
   }
   
}
