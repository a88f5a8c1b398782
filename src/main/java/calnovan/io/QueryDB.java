/*
 * Wraps one JDBC connection and one prepared statement so callers can set a SQL text, bind
 * parameters by index, run it and control the transaction. setQuery must run first, either
 * directly or through init or the two-argument constructor, because every setter writes straight
 * to the current statement. cleanUp closes that statement and clears the query, so another
 * setQuery is needed before the object is used again. Commit, rollback and auto-commit act on the
 * connection, not the statement.
 */
package calnovan.io;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class QueryDB{
	protected Connection conn = null;
	protected String query = null;
	protected PreparedStatement pstmt = null;

	public QueryDB(){}
	public QueryDB(Connection con){
		this.conn = con;
	}
	public QueryDB(Connection con, String query)throws SQLException{
		init(con, query);
	}
	public void init(Connection con){
		conn = con;
	}
	public void init(Connection con, String query)throws SQLException{
		conn = con;
		setQuery(query);
	}
	public PreparedStatement getStatement(){
		return pstmt;
	}
	public int getUpdateCount() throws SQLException{
		return pstmt.getUpdateCount();
	}
	/**
	 * Closes the previous statement before preparing the new one, so one instance holds at most
	 * one open statement; conn must already be set or prepareStatement fails.
	 */
	public void setQuery(String query)throws SQLException{
		cleanUp();
		this.query = query;
		pstmt = conn.prepareStatement(query);
	}
	public void setBoolean(int idx, boolean x)throws SQLException{
		pstmt.setBoolean(idx, x);
	}
	public void setByte(int idx, byte x)throws SQLException{
		pstmt.setByte(idx, x);
	}
	public void setShort(int idx, short x)throws SQLException{
		pstmt.setShort(idx, x);
	}
	public void setInt(int idx, int x)throws SQLException{
		pstmt.setInt(idx, x);
	}
	public void setLong(int idx, long x)throws SQLException{
		pstmt.setLong(idx, x);
	}
	public void setFloat(int idx, float x)throws SQLException{
		pstmt.setFloat(idx, x);
	}
	public void setDouble(int idx, double x)throws SQLException{
		pstmt.setDouble(idx, x);
	}
	/**
	 * A null string is bound as an empty string rather than SQL NULL, unlike setDate, which binds
	 * NULL, and setWKT, which passes null through to the driver.
	 */
	public void setString(int idx, String x)throws SQLException{
		if(x == null)x = new String("");
		pstmt.setString(idx, x);
	}
	public void setDate(int idx, Date x) throws SQLException{
		if(x == null){ pstmt.setNull(idx, Types.DATE);}
		else pstmt.setDate(idx, x);
	}
	public void setBytes(int idx, byte[] x) throws SQLException{
		pstmt.setBytes(idx, x);
	}
	public void setWKB(int idx, byte[] x) throws SQLException{
		setBytes(idx, x);
	}
	public void setWKT(int idx, String x) throws SQLException{
		pstmt.setString(idx, x);
	}

	public void execute()throws SQLException{
		// query is null before any setQuery and after cleanUp, so this gives a named error instead
		// of a failure on a missing statement.
		if(query == null)throw new SQLException("QueryString Is Null!.");
		pstmt.execute();
	}
	public void setAutoCommit(boolean v) throws SQLException{
		conn.setAutoCommit(v);
	}
	public void commit()throws SQLException{
		conn.commit();
	}
	public void rollback()throws SQLException{
		conn.rollback();
	}
	/**
	 * Each call has its own catch, so a failure in one, for example on an already closed
	 * statement, does not skip the other.
	 */
	public void clearStmt(){
		if(pstmt != null){
			try{ pstmt.clearParameters();}catch(Exception ex){}
			try{ pstmt.clearWarnings();}catch(Exception ex){}
		}
	}
	/**
	 * Safe to call repeatedly: the second call finds pstmt null and only clears the fields again.
	 */
	public void cleanUp(){
		if(query != null) query = null;
		if(pstmt != null){
			clearStmt();
			try{ pstmt.close();}catch(Exception ex){}
		}
		pstmt = null;
	}
}
