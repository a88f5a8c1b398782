/*
 * Reads and writes rows of the "_gmx_style" target through a Connector, keyed by owner and title.
 * Each method builds a request, clears the shared buffer, opens the connection, executes and
 * checks the header status. It then closes the connection, reader and request in a finally block.
 * list() fills in a missing "시스템 기본설정" row by copying contents from the "_calnovan" owner through
 * list0(), load() and insert0(). setApplied() clears and then sets the applied flag in one
 * transaction.
 */
package calnovan.map.ui;

import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqDelete;
import calnovan.io.ReqInsert;
import calnovan.io.ReqSelect;
import calnovan.io.ReqTransaction;
import calnovan.io.ReqUpdate;
import calnovan.io.XColumn;
import calnovan.utils.DateUtil;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;

/**
 * 레이어 스타일 목록 관리
 */
public class StyleListManager {
	/**
	 * Owner whose first style is the template copied to an owner that lacks the "시스템 기본설정" row.
	 */
	private static final String CALNOVAN = "_calnovan";
	/**
	 * One buffer is reused by every request of this instance and each method clears it first, so
	 * concurrent calls on one instance would share it.
	 */
	private ExByteBuffer buffer = null; 
	
	public StyleListManager(){
		// 256 * 1024 = 262144 bytes, allocated once per manager.
		buffer = ExByteBuffer.allocateDirect(256 * 1024);
	}
	
	/**
	 * Returns the owner's styles and makes sure a "시스템 기본설정" row exists. If the owner has none,
	 * the first "_calnovan" style is copied under that title as fixed and applied, and a single
	 * node is returned without reading the rows back.
	 */
	public StyleNode[] list(String node, Connector conn, String owner) throws Exception{
		StyleNode[] styles = list0(node, conn, owner);
		// list0 returns an empty array rather than null when the owner has no rows, so the length
		// test is the case that fires.
		if(styles==null || styles.length == 0){
			styles = list0(node, conn, CALNOVAN);
			// Copies the contents of whichever "_calnovan" row comes first in the result.
			String xml = load(node, conn, CALNOVAN, styles[0].getTitle());
			// The new row is fixed and applied ("T", "T"). Unlike the later path, a failed insert
			// raises here.
			if(!insert0(node, conn, owner, "시스템 기본설정", xml, "T", "T")){
				throw new Exception("Failed to insert the default style.");
			}
			// Built locally instead of re-reading, with flags matching the inserted "T", "T".
			return new StyleNode[]{new StyleNode("시스템 기본설정", true, true)};
		}
		
		boolean existSysStyle = false;
		// Stays "T" only if no other style is applied. For example, rows "A" (applied) and "B"
		// give "F", so the inserted default does not become a second applied row.
		String sysFlag = "T";
		for(StyleNode s : styles){
			// The title match ignores case.
			if("시스템 기본설정".equalsIgnoreCase(s.getTitle())){
				existSysStyle = true;
				continue;
			}
			if(s.isApplied()){
				sysFlag = "F";
			}
		}
		
		if(!existSysStyle){
			styles = list0(node, conn, CALNOVAN);
			String xml = load(node, conn, CALNOVAN, styles[0].getTitle());
			// The boolean result is ignored; the re-read on the next line shows whether the row
			// landed.
			insert0(node, conn, owner, "시스템 기본설정", xml, "T", sysFlag);
			return list0(node, conn, owner);
		}
		return styles;
	}
	
	private StyleNode[] list0(String node, Connector conn, String owner) throws Exception{
		ReqSelect reqSelect = new ReqSelect(node);
		reqSelect.setUser(owner);
		// Three string columns, read back by position 1 to 3 below.
		reqSelect.addColumn(new XColumn("_title", 27, ""));
		reqSelect.addColumn(new XColumn("_fixed", 27, ""));
		reqSelect.addColumn(new XColumn("_applied", 27, ""));
		reqSelect.setTargetName("_gmx_style");
		reqSelect.setClause("_owner=?");
		reqSelect.addSetter(new XColumn("", 27, owner));
		DataInput resIn = new DataInput();
		LiteList<StyleNode> list = new LiteList<StyleNode>();
		try{
			buffer.clear();
			conn.open();
			conn.execute(reqSelect, resIn, buffer);
			resIn.readHeader();
			// Any status other than 50 is a failure; the rows then carry message text in column 1,
			// which is concatenated.
			if(resIn.getStatus() != 50){
				String errorMsg = "";
				while(resIn.readMore()){
					errorMsg += resIn.getString(1);
				}
				throw new Exception(errorMsg);
			}
			while(resIn.readMore()){
				String t = resIn.getString(1);
				String f = resIn.getString(2);
				String a = resIn.getString(3);
				// Only "t" or "T" counts as true; any other value, including empty, is false.
				boolean fixedFlag = f.equalsIgnoreCase("t") ? true : false;
				boolean appliedFlag = a.equalsIgnoreCase("t") ? true : false;
				list.add(new StyleNode(t, fixedFlag, appliedFlag));
			}
			
		}catch(Exception ex){
			// Wraps every failure, including the one thrown above, so callers receive stack trace
			// text as the message.
			throw new Exception(IOUtil.getStackTrace(ex));
		}finally{
			// Runs on success and failure alike, so the connection is released before returning or
			// throwing.
			IOUtil.close(conn, resIn, reqSelect);
		}
		
		return list.toArray(new StyleNode[list.size()]);
	}
	
	public String load(String node, Connector conn, String owner, String title) throws Exception {
		
		ReqSelect reqSelect = new ReqSelect(node);
		reqSelect.setUser(owner);
		reqSelect.addColumn(new XColumn("_contents", 27, ""));
		reqSelect.setTargetName("_gmx_style");
		reqSelect.setClause("_owner=? and _title=?");
		reqSelect.addSetter(new XColumn("", 27, owner));
		reqSelect.addSetter(new XColumn("", 27, title));
		DataInput resIn = new DataInput();
		// Stays null when no row matches owner and title. When several rows match, the last one
		// read wins.
		String xml = null;
		try{
			buffer.clear();
			conn.open();
			conn.execute(reqSelect, resIn, buffer);
			resIn.readHeader();
			if(resIn.getStatus() == 50){
				while(resIn.readMore()){
					xml = resIn.getString(1);
				}
				return xml;
			}
			String errorMsg = "";
			while(resIn.readMore()){
				errorMsg += resIn.getString(1);
			}
			throw new Exception(errorMsg);
		}catch(Exception ex){
			throw new Exception(IOUtil.getStackTrace(ex));
		}finally{
			IOUtil.close(conn, resIn, reqSelect);
		}
	}

	/**
	 * User-created styles are inserted as neither fixed nor applied.
	 */
	public boolean insert(String node, Connector conn, String owner, String title, String xml) {
		return insert0(node, conn, owner, title, xml, "F", "F");
	}
	
	private boolean insert0(String node, Connector conn, String owner, String title, String xml, String fixed, String applied) {
		ReqInsert insert = new ReqInsert(node);
		insert.setUser(owner);
		insert.setTargetName("_gmx_style");
		insert.addColumn(new XColumn("_owner", 27, ""));
		insert.addColumn(new XColumn("_title", 27, ""));
		insert.addColumn(new XColumn("_updated", 27, ""));
		insert.addColumn(new XColumn("_contents", 27, ""));
		insert.addColumn(new XColumn("_fixed", 27, ""));
		insert.addColumn(new XColumn("_applied", 27, ""));
		insert.addValue(owner);
		insert.addValue(title);
		// Values must follow the addColumn order: owner, title, date, contents, fixed, applied.
		insert.addValue(DateUtil.getStrDay());
		insert.addValue(xml);
		insert.addValue(fixed);
		insert.addValue(applied);
		DataInput resIn = new DataInput();
		boolean flag = false;
		try{
			buffer.clear();
			conn.open();
			conn.execute(insert, resIn, buffer);
			resIn.readHeader();
			// Only status 51 is a failure here; any other status counts as success. Exceptions,
			// including this one, become a false return.
			if(resIn.getStatus() == 51){
				String errorMsg = "";
				while(resIn.readMore()){
					errorMsg += resIn.getString(1);
				}
				throw new Exception(errorMsg);
			}
			flag = true;
		}catch(Exception ex){
			flag = false;
		}finally{
			IOUtil.close(conn, resIn, insert);
		}
		return flag;
	}
	
	/**
	 * Replaces contents and stamps _updated on the row matching owner and title. Returns false on
	 * status 51 or any exception.
	 */
	public boolean update(String node, Connector conn, String owner, String title, String xml){
		ReqUpdate update = new ReqUpdate(node);
		update.setUser(owner);
		update.setTargetName("_gmx_style");
		update.addValue(new XColumn("_updated", 27, DateUtil.getStrDay()));
		update.addValue(new XColumn("_contents", 27, xml));
		update.setClause("_owner=? and _title=?");
		update.addSetter(new XColumn("", 27, owner));
		update.addSetter(new XColumn("", 27, title));
		DataInput resIn = new DataInput();
		boolean flag = false;
		try{
			buffer.clear();
			conn.open();
			conn.execute(update, resIn, buffer);
			resIn.readHeader();
			if(resIn.getStatus() == 51){
				String errorMsg = "";
				while(resIn.readMore()){
					errorMsg += resIn.getString(1);
				}
				throw new Exception(errorMsg);
			}
			flag = true;
		}catch(Exception ex){
			flag = false;
		}finally{
			IOUtil.close(conn, resIn, update);
		}
		return flag;
	}
	
	/**
	 * No check for an existing newTitle happens here; StyleListPane.renameActionPerformed does it
	 * against its list before calling.
	 */
	public boolean rename(String node, Connector conn, String owner, String oldTitle, String newTitle){
		ReqUpdate update = new ReqUpdate(node);
		update.setUser(owner);
		update.setTargetName("_gmx_style");
		update.addValue(new XColumn("_updated", 27, DateUtil.getStrDay()));
		update.addValue(new XColumn("_title", 27, newTitle));
		update.setClause("_owner=? and _title=?");
		update.addSetter(new XColumn("", 27, owner));
		update.addSetter(new XColumn("", 27, oldTitle));
		DataInput resIn = new DataInput();
		boolean flag = false;
		try{
			buffer.clear();
			conn.open();
			conn.execute(update, resIn, buffer);
			resIn.readHeader();
			if(resIn.getStatus() == 51){
				String errorMsg = "";
				while(resIn.readMore()){
					errorMsg += resIn.getString(1);
				}
				throw new Exception(errorMsg);
			}
			flag = true;
		}catch(Exception ex){
			flag = false;
		}finally{
			IOUtil.close(conn, resIn, update);
		}
		return flag;
	}
	
	
	/**
	 * Deletes rows matching owner and title. Returns false on status 51 or any exception.
	 */
	public boolean remove(String node, Connector conn, String owner, String title){
		ReqDelete delete = new ReqDelete(node);
		delete.setUser(owner);
		delete.setTargetName("_gmx_style");
		delete.setClause("_owner=? and _title=?");
		delete.addSetter(new XColumn("", 27, owner));
		delete.addSetter(new XColumn("", 27, title));
		DataInput resIn = new DataInput();
		boolean flag = false;
		try{
			buffer.clear();
			conn.open();
			conn.execute(delete, resIn, buffer);
			resIn.readHeader();
			if(resIn.getStatus() == 51){
				String errorMsg = "";
				while(resIn.readMore()){
					errorMsg += resIn.getString(1);
				}
				throw new Exception(errorMsg);
			}
			flag = true;
		}catch(Exception ex){
			flag = false;
		}finally{
			IOUtil.close(conn, resIn, delete);
		}
		return flag;
	}
	
	public boolean setApplied(String node, Connector conn, String owner, String title){
		// First sets every row of the owner to "F". The second update then sets "T" on the title,
		// so running them the other way round would wipe the flag just set.
		ReqUpdate update0 = new ReqUpdate(node);
		update0.setUser(owner);
		update0.setTargetName("_gmx_style");
		update0.addValue(new XColumn("_applied", 27, "F"));
		update0.setClause("_owner=?");
		update0.addSetter(new XColumn("", 27, owner));
		
		ReqUpdate update1 = new ReqUpdate(node);
		update1.setUser(owner);
		update1.setTargetName("_gmx_style");
		update1.addValue(new XColumn("_applied", 27, "T"));
		update1.setClause("_owner=? and _title=?");
		update1.addSetter(new XColumn("", 27, owner));
		update1.addSetter(new XColumn("", 27, title));
		
		// Both updates go into one transaction and are sent with a single execute call.
		ReqTransaction trans = new ReqTransaction(node);
		trans.addRequest(update0);
		trans.addRequest(update1);
		
		DataInput resIn = new DataInput();
		boolean flag = false;
		try{
			buffer.clear();
			conn.open();
			conn.execute(trans, resIn, buffer);
			resIn.readHeader();
			if(resIn.getStatus() == 51){
				String errorMsg = "";
				while(resIn.readMore()){
					errorMsg += resIn.getString(1);
				}
				throw new Exception(errorMsg);
			}
			flag = true;
		}catch(Exception ex){
			flag = false;
		}finally{
			IOUtil.close(conn, resIn, trans);
		}
		return flag;
	}
}
