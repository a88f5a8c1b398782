/*
 * Sends select, insert, update, delete and transaction requests against the _gmx_favorite table,
 * with every row filtered or tagged by owner, and reads the status header of each reply. One
 * direct buffer per manager is cleared before each request, so calls on one instance must not
 * overlap. list throws on any failure; the other methods return false instead. Each method opens
 * the connector and closes it with the reader and request in finally, so the connector is reopened
 * on every call.
 */
package calnovan.map.ui;

import calnovan.geom.Envelope;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqDelete;
import calnovan.io.ReqInsert;
import calnovan.io.ReqSelect;
import calnovan.io.ReqTransaction;
import calnovan.io.ReqUpdate;
import calnovan.io.XColumn;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;

public class FavoriteManager {

	private ExByteBuffer buffer = null;
	
	public FavoriteManager(){
		// 256*1024 gives a 262144-byte buffer.
		buffer = ExByteBuffer.allocateDirect(256*1024);
	}
	
	// 사용자 즐겨찾기 목록 조회 
	// 컬럼 타입: 27 = 문자열, 26 = 실수 
	public FavoriteNode[] list(String node,Connector conn,String owner) throws Exception{
		
		ReqSelect reqSelect = new ReqSelect(node);
		reqSelect.setUser(owner);
		reqSelect.addColumn(new XColumn("_title",27,""));
		reqSelect.addColumn(new XColumn("_home",27,""));
		reqSelect.addColumn(new XColumn("_minx",26,""));
		reqSelect.addColumn(new XColumn("_miny",26,""));
		reqSelect.addColumn(new XColumn("_maxx",26,""));
		reqSelect.addColumn(new XColumn("_maxy",26,""));
		reqSelect.setTargetName("_gmx_favorite");
		// The owner is bound as a parameter to the ? placeholder, not written into the clause
		// text.
		reqSelect.setClause("_owner=?");
		reqSelect.addSetter(new XColumn("",27,owner));

		DataInput resIn = new DataInput();
		LiteList<FavoriteNode> list = new LiteList<FavoriteNode>();
		
		try{
			buffer.clear();
			conn.open();
			conn.execute(reqSelect, resIn, buffer);

			resIn.readHeader();
			
			// 50 이외의 상태는 오류 응답 
			if(resIn.getStatus() != 50){
				String errorMsg = "";
				
				while(resIn.readMore())
					errorMsg += resIn.getString(1);
					
				throw new Exception(errorMsg);
			}
			
			while(resIn.readMore()){
				// Values are read by 1-based position in the order the columns were added: title,
				// home, then the four extent numbers.
				String 	title 	= resIn.getString(1);
				String	home	= resIn.getString(2);
				
				Envelope env = new Envelope(
							resIn.getDouble(3), // minx
							resIn.getDouble(4), 
							resIn.getDouble(5),
							resIn.getDouble(6)  // maxy
							);				
				// Only "t" in either case marks home; any other value, such as "F", gives false.
				boolean bhome 	= home.equalsIgnoreCase("t");	
				
				list.add(new FavoriteNode(title,env,bhome));
			}

		}
		catch(Exception ex){
			// Every failure, including the status error above, is rethrown as a plain Exception
			// whose message is the stack trace text.
			throw new Exception(IOUtil.getStackTrace(ex));		
		}
		finally{
			 IOUtil.close(conn,resIn,reqSelect);
		}

		// An empty result gives an empty array.
		return list.toArray(new FavoriteNode[list.size()]);
	}
	
	// 즐겨찾기 추가 
	public boolean insert(String node,Connector conn,String owner,String title,Envelope env){
		ReqInsert insert = new ReqInsert(node);
		insert.setUser(owner);
		insert.setTargetName("_gmx_favorite");
		
		// 컬럼 세팅 
		insert.addColumn(new XColumn("_owner",27,""));
		insert.addColumn(new XColumn("_title",27,""));
		
		insert.addColumn(new XColumn("_minx",26,""));
		insert.addColumn(new XColumn("_miny",26,""));
		insert.addColumn(new XColumn("_maxx",26,""));
		insert.addColumn(new XColumn("_maxy",26,""));
		
		insert.addColumn(new XColumn("_home",27,""));
		// 값 추가 
		insert.addValue(owner);
		insert.addValue(title);
		
		insert.addValue(String.valueOf(env.minx));
		insert.addValue(String.valueOf(env.miny));
		insert.addValue(String.valueOf(env.maxx));
		insert.addValue(String.valueOf(env.maxy));		

		// New favorites are always stored as non-home.
		insert.addValue("F");
		
		DataInput resIn = new DataInput();
		boolean flag = false;
		
		try{
			buffer.clear();
			conn.open();
			conn.execute(insert, resIn, buffer);

			resIn.readHeader();
			
			// 51: 오류 응답 
			if(resIn.getStatus() == 51){
				String errorMsg = "";
				
				while(resIn.readMore())
					errorMsg += resIn.getString(1);
					
				throw new Exception(errorMsg);
			}			
			flag = true;
		}
		catch(Exception ex){
			// Connection and request exceptions are swallowed, and the caller sees only false.
			flag = false;
		}
		finally{
			 IOUtil.close(conn,resIn,insert);
		}
		
		return flag;
	}
	// 즐겨찾기 이름변경 
	public boolean rename(String node,Connector conn,String owner,String oldTitle,String newTitle){
		
		ReqUpdate update = new ReqUpdate(node);	
		update.setUser(owner);
		update.setTargetName("_gmx_favorite");
		update.addValue(new XColumn("_title",27,newTitle));
		
		// The row is found by owner and old title; the code does not check how many rows were
		// changed.
		update.setClause("_owner=? and _title=?");
		update.addSetter(new XColumn("",27,owner));
		update.addSetter(new XColumn("",27,oldTitle));

		DataInput resIn = new DataInput();
		boolean flag = false;
		
		try{
			buffer.clear();
			conn.open();
			conn.execute(update, resIn, buffer);

			resIn.readHeader();
			
			if(resIn.getStatus() == 51){
				String errorMsg = "";
				
				while(resIn.readMore())
					errorMsg += resIn.getString(1);
					
				throw new Exception(errorMsg);
			}			
			flag = true;
		}
		catch(Exception ex){
			flag = false;
		}
		finally{
			 IOUtil.close(conn,resIn,update);
		}	
		
		return flag;
	}
	// 즐겨찾기 삭제 
	public boolean remove(String node,Connector conn,String owner,String title){
		ReqDelete delete = new ReqDelete(node);
		delete.setUser(owner);
		delete.setTargetName("_gmx_favorite");
		delete.setClause("_owner=? and _title=?");
		delete.addSetter(new XColumn("",27,owner));
		delete.addSetter(new XColumn("",27,title));
		
		DataInput resIn = new DataInput();
		boolean flag = false;
		
		try{
			buffer.clear();
			conn.open();
			conn.execute(delete, resIn, buffer);

			resIn.readHeader();
			
			if(resIn.getStatus() == 51){
				String errorMsg = "";
				
				while(resIn.readMore())
					errorMsg += resIn.getString(1);
					
				throw new Exception(errorMsg);
			}			
			flag = true;
		}
		catch(Exception ex){
			flag = false;
		}
		finally{
			 IOUtil.close(conn,resIn,delete);
		}	
		
		return flag;
	}
	// 즐겨찾기 시작영역으로 설정 
	public boolean setHome(String node,Connector conn,String owner,String title){
		
		// update frame A
		ReqUpdate frameA = new ReqUpdate(node);
		frameA.setUser(owner);
		frameA.setTargetName("_gmx_favorite");
		frameA.addValue(new XColumn("_home",27,"F"));
		frameA.setClause("_owner=?");
		frameA.addSetter( new XColumn("",27,owner));
		
		// update frame B
		ReqUpdate frameB = new ReqUpdate(node);	
		frameB.setUser(owner);
		frameB.setTargetName("_gmx_favorite");
		frameB.addValue(new XColumn("_home",27,"T"));
		
		frameB.setClause("_owner=? and _title=?");
		frameB.addSetter(new XColumn("",27,owner));
		frameB.addSetter(new XColumn("",27,title));
		
		// Transaction 생성 
		ReqTransaction trans = new ReqTransaction(node);
		trans.addRequest(frameA);
		trans.addRequest(frameB);
		
		DataInput resIn = new DataInput();
		boolean flag = false;
		
		try{
			buffer.clear();
			conn.open();
			// Both updates go to the server in one execute call, and one reply status decides the
			// result.
			conn.execute(trans, resIn, buffer);

			resIn.readHeader();
			
			if(resIn.getStatus() == 51){
				String errorMsg = "";
				
				while(resIn.readMore())
					errorMsg += resIn.getString(1);
					
				throw new Exception(errorMsg);
			}			
			flag = true;
		}
		catch(Exception ex){
			flag = false;
		}
		finally{
			 IOUtil.close(conn,resIn,trans);
		}	
		
		return flag;	
	}
}
