package calnovan.map.ui;

import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqDelete;
import calnovan.io.ReqInsert;
import calnovan.io.ReqSelect;
import calnovan.io.ReqUpdate;
import calnovan.io.XColumn;
import calnovan.utils.Base64Util;
import calnovan.utils.DateUtil;
import calnovan.utils.Debug;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import calnovan.utils.Zip;

/**
 * Runs list, load, insert, update, rename and remove against table _gmx_graphic through a
 * Connector. Each call opens the connection and closes it in finally. All calls share one buffer,
 * so one instance must not serve two calls at once.
 */
public class UserDrawManager {

   private ExByteBuffer buffer = null;
   
   /**
    * 사용자 그래픽 관리자 생성자.
    */
   public UserDrawManager() {
      // 262144 bytes (256 KiB), allocated once and reused. Each request clears it first.
      buffer = ExByteBuffer.allocateDirect(262144);
   }
   
   /**
    * 본 사용자 소유의 그래픽 목록을 가져온다.
    * @param node 노드 이름
    * @param conn 커넥션
    * @param owner 그래픽 소유자(사용자)
    * @return UserDrawNode [] 사용자 그래픽 목록
    */
   public UserDrawNode [] list(String node, 
         Connector conn, String owner) throws Exception {
      
      // 데이터 전송용 객체
      ReqSelect reqSelect = new ReqSelect(node);

      // 사용자 지정
      reqSelect.setUser(owner);

      // 컬럼 지정(이름만)
      reqSelect.addColumn(new XColumn("_title", 27, ""));

      // 테이블 이름 지정
      reqSelect.setTargetName("_gmx_graphic");

      // 조건절 지정
      reqSelect.setClause("_owner=?");
      // Setters bind to the "?" placeholders in order. In load, update, rename and remove the
      // owner comes before the title.
      reqSelect.addSetter(new XColumn("", 27, owner));

      // Data Input
      DataInput resIn = new DataInput();

      // List를 생성한다.
      LiteList<UserDrawNode> list = new LiteList<UserDrawNode>();
      
      // Any failure, including a status other than 50, is rethrown as a new Exception whose
      // message is the stack-trace text.
      try {

         buffer.clear();
         
         // 커넥션 오픈
         conn.open();

         // 명령 실행하여 결과를 받는다.
         conn.execute(reqSelect, resIn, buffer);
         
         // 응답 결과 헤더 읽기
         resIn.readHeader();

         // 50: 정상 응답
         if (resIn.getStatus() == 50) {
            
            // 선택된 결과를 리스트에 추가한다.
            while (resIn.readMore()) {
               // One node per result row, taken from column 1 (_title).
               list.add(new UserDrawNode(resIn.getString(1)));
            }
            
         } else {

            String errorMsg = "";
            while (resIn.readMore()) {
               errorMsg += resIn.getString(1);
            }            
            // The error text joins column 1 of every returned row.
            throw new Exception(errorMsg);
         }

      } catch (Exception ex) {
         throw new Exception(IOUtil.getStackTrace(ex));
      } finally {
         // Runs on both success and failure, and closes the connection opened above.
         IOUtil.close(conn, resIn, reqSelect);
      }
      
      // With no rows the result is a zero-length array, not null.
      return list.toArray(new UserDrawNode[list.size()]);
   }
   
   /**
    * 사용자 그래픽 불러오기.
    * @param node 노드 이름
    * @param conn 커넥션
    * @param owner 그래픽 소유자(사용자)
    * @param title 그래픽 이름
    * @return String 그래픽 정보(XML)
    */
   public String load(String node, Connector conn, 
         String owner, String title) throws Exception {
      
      // 데이터 전송용 객체
      ReqSelect reqSelect = new ReqSelect(node);

      // 사용자 지정
      reqSelect.setUser(owner);

      // 컬럼 지정(내용)
      reqSelect.addColumn(new XColumn("_contents", 27, ""));

      // 테이블 이름 지정
      reqSelect.setTargetName("_gmx_graphic");

      // 조건절 지정
      reqSelect.setClause("_owner=? and _title=?");
      reqSelect.addSetter(new XColumn("", 27, owner));
      reqSelect.addSetter(new XColumn("", 27, title));

      // Data Input
      DataInput resIn = new DataInput();

      try {

         buffer.clear();
         
         // 커넥션 오픈
         conn.open();

         // 명령 실행하여 결과를 받는다.
         conn.execute(reqSelect, resIn, buffer);
         
         // 응답 결과 헤더 읽기
         resIn.readHeader();

         String xml = null;
         
         // 50: 정상 응답
         if (resIn.getStatus() == 50) {
            
            // 문자열 추출
            while (resIn.readMore()) {
               // This reverses the insert/update encoding: Base64 decode, unzip, then read as
               // UTF-8. If several rows match, only the last one is kept.
               xml = new String(Zip.unzip(Base64Util.base64Decode(
                     resIn.getString(1))), "UTF-8");
            }
            
            // Returns null when no row matches owner and title.
            return xml;
            
         } else {

            String errorMsg = "";
            while (resIn.readMore()) {
               errorMsg += resIn.getString(1);
            }            
            throw new Exception(errorMsg);
         }

      } catch (Exception ex) {
         throw new Exception(IOUtil.getStackTrace(ex));
      } finally {
         IOUtil.close(conn, resIn, reqSelect);
      }
   }
   
   /**
    * 이름을 입력하여 사용자 그래픽을 추가한다.
    * @param node 노드 이름
    * @param conn 커넥션 
    * @param owner 그래픽 소유자
    * @param title 그래픽 이름
    * @param xml 그래픽 정보(XML)
    * @return boolean 성공유무
    */
   public boolean insert(String node, Connector conn, 
         String owner, String title, String xml) {
      
      // 데이터 추가용 객체를 생성한다.
      ReqInsert insert = new ReqInsert(node);
      insert.setUser(owner);

      // 테이블을 지정한다.
      insert.setTargetName("_gmx_graphic");

      // 컬럼 정보를 추가한다.
      insert.addColumn(new XColumn("_owner", 27, ""));
      insert.addColumn(new XColumn("_title", 27, ""));
      insert.addColumn(new XColumn("_updated", 27, ""));
      insert.addColumn(new XColumn("_contents", 27, ""));

      // 값을 추가한다.
      insert.addValue(owner);
      insert.addValue(title);
      insert.addValue(DateUtil.getStrDay());

      // Data Input
      DataInput resIn = new DataInput();

      // 데이터를 추가한다.
      boolean result = false;
      try {
         
         String str = null;
         try {
            // The XML is stored as Base64 text of the zipped UTF-8 bytes.
            str = Base64Util.base64Encode(
                  Zip.zip(xml.getBytes("UTF-8")));
         } catch (Exception e) {
            Debug.debug(IOUtil.getStackTrace(e));
            // Returns before any request is sent, but the finally block below still runs.
            return false;
         }
         insert.addValue(str);
         
         buffer.clear();
         
         // 커넥션 오픈
         conn.open();
         
         // 명령 실행하여 결과를 받는다.
         conn.execute(insert, resIn, buffer);
         
         // 응답 결과 받기
         resIn.readHeader();
         
         // 51: 오류 응답
         if (resIn.getStatus() == 51) {
            String errorMsg = "";
            while (resIn.readMore()) {
               errorMsg += resIn.getString(1);
            }
            throw new Exception(errorMsg);
         }
         result = true;
         
      } catch (Exception ex) {
         Debug.debug(IOUtil.getStackTrace(ex));
         result = false;
      } finally {
         IOUtil.close(conn, resIn, insert);
      }
      
      return result;
   }
   
   /**
    * 입력된 사용자 그래픽을 수정한다.
    * @param node 노드 이름
    * @param conn 커넥션 
    * @param owner 그래픽 소유자
    * @param title 그래픽 이름
    * @param xml 그래픽 정보(XML)
    * @return boolean 성공유무
    */
   public boolean update(String node, Connector conn, 
         String owner, String title, String xml) {
      
      String str = null;
      try {
         // Encoding happens before the request is built, so a failure returns false without
         // touching the connection.
         str = Base64Util.base64Encode(
               Zip.zip(xml.getBytes("UTF-8")));
      } catch (Exception e) {
         return false;
      }
      
      // 데이터 수정용 객체를 생성한다.
      ReqUpdate update = new ReqUpdate(node);
      update.setUser(owner);

      // 테이블을 지정한다.
      update.setTargetName("_gmx_graphic");

      // 수정시간, 그래픽 정보 저장
      update.addValue(new XColumn("_updated", 
            27, DateUtil.getStrDay()));
      // Replaces the whole stored contents and stamps _updated, matched by owner and title.
      update.addValue(new XColumn("_contents", 
            27, str));

      // 조건절을 지정한다.
      update.setClause("_owner=? and _title=?");
      update.addSetter(new XColumn("", 27, owner));
      update.addSetter(new XColumn("", 27, title));

      // Data Input
      DataInput resIn = new DataInput();

      boolean result = false;
      
      try {
         
         buffer.clear();
         
         // 커넥션 오픈
         conn.open();
         
         // 명령 실행하여 결과를 받는다.
         conn.execute(update, resIn, buffer);
         
         // 응답 결과 받기
         resIn.readHeader();
         
         // 51: 오류 응답
         if (resIn.getStatus() == 51) {
            String errorMsg = "";
            while (resIn.readMore()) {
               errorMsg += resIn.getString(1);
            }
            throw new Exception(errorMsg);
         }

         result = true;
         
      } catch (Exception ex) {
         Debug.debug(IOUtil.getStackTrace(ex));
         result = false;
      } finally {
         IOUtil.close(conn, resIn, update);
      }
      
      return result;
   }   
   
   /**
    * 선택된 사용자 그래픽의 이름을 변경한다.
    * @param node 노드 이름
    * @param conn 커넥션 
    * @param owner 그래픽 소유자
    * @param oldTitle 기존 그래픽 이름
    * @param newTitle 변경하고자하는 그래픽 이름
    * @return boolean 성공유무
    */
   public boolean rename(String node, Connector conn, 
         String owner, String oldTitle, String newTitle) {
      
      // 데이터 수정용 객체를 생성한다.
      ReqUpdate update = new ReqUpdate(node);
      update.setUser(owner);

      // 테이블을 지정한다.
      update.setTargetName("_gmx_graphic");

      // 수정시간, 제목 저장
      update.addValue(new XColumn("_updated", 
            27, DateUtil.getStrDay()));
      // The new title is written as a value. The old title appears only in the where clause below.
      update.addValue(new XColumn("_title", 
            27, newTitle));

      // 조건절을 지정한다.
      update.setClause("_owner=? and _title=?");
      update.addSetter(new XColumn("", 27, owner));
      update.addSetter(new XColumn("", 27, oldTitle));
      
      // Data Input
      DataInput resIn = new DataInput();

      // Starts as true and becomes false only on an exception or a 51 status.
      boolean result = true;
      
      try {
         
         buffer.clear();
         
         // 커넥션 오픈
         conn.open();
         
         // 명령 실행하여 결과를 받는다.
         conn.execute(update, resIn, buffer);
         
         // 응답 결과 받기
         resIn.readHeader();
         
         // 51: 오류 응답
         if (resIn.getStatus() == 51) {
            String errorMsg = "";
            while (resIn.readMore()) {
               errorMsg += resIn.getString(1);
            }
            throw new Exception(errorMsg);
         }         
      } catch (Exception ex) {
         Debug.debug(IOUtil.getStackTrace(ex));
         result = false;
      } finally {
         IOUtil.close(conn, resIn, update);
      }
      
      return result;
   }
   
   /**
    * 사용자 그래픽을 삭제한다.
    * @param node 노드 이름
    * @param conn 커넥션 
    * @param owner 그래픽 소유자
    * @param title 그래픽 이름
    * @return boolean 성공유무
    */
   public boolean remove(String node, Connector conn, 
         String owner, String title) {
      
      // 데이터 삭제용 객체를 생성한다.
      ReqDelete delete = new ReqDelete(node);
      delete.setUser(owner);

      // 테이블을 지정한다.
      delete.setTargetName("_gmx_graphic");

      // 조건절을 지정한다.
      delete.setClause("_owner=? and _title=?");
      delete.addSetter(new XColumn("", 27, owner));
      // Deletes only rows matching both owner and title.
      delete.addSetter(new XColumn("", 27, title));
      
      // Data Input
      DataInput resIn = new DataInput();

      // As in rename, success means only that no exception was thrown and no 51 status was
      // returned.
      boolean result = true;
      
      try {
         
         buffer.clear();
         
         // 커넥션 오픈
         conn.open();
         
         // 명령 실행하여 결과를 받는다.
         conn.execute(delete, resIn, buffer);
         
         // 응답 결과 받기
         resIn.readHeader();
         
         // 51: 오류 응답
         if (resIn.getStatus() == 51) {
            String errorMsg = "";
            while (resIn.readMore()) {
               errorMsg += resIn.getString(1);
            }
            throw new Exception(errorMsg);
         }
         
      } catch (Exception ex) {
         Debug.debug(IOUtil.getStackTrace(ex));
         result = false;
      } finally {
         IOUtil.close(conn, resIn, delete);
      }
      
      return result;
   }
}
