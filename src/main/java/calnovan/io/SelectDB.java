/*
 * Reads the rows of a JDBC query run through QueryDB. execute stores the statement's result set.
 * next moves through the rows, and the typed getters read columns by 1-based index or by label,
 * delegating to that result set. Every row or column call therefore needs execute to have run
 * first. cleanUp closes the result set before handing over to QueryDB's own cleanup.
 */
package calnovan.io;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SelectDB extends QueryDB {

    /**
     * Null until execute runs; it stays null when the statement produced an update count rather
     * than rows, as JDBC getResultSet reports.
     */
    protected ResultSet rs = null;

    public SelectDB() {
    }

    public SelectDB(Connection con) {
        super(con);
    }

    public SelectDB(Connection con, String query) throws SQLException {
        super(con, query);
    }

    /**
     * Returns false once the rows are exhausted; call it before reading the first row.
     */
    public boolean next() throws SQLException {
        return this.rs.next();
    }

    public ResultSet getResultSet() {
        return this.rs;
    }

    /**
     * Metadata indexes start at 1, as in JDBC.
     */
    public String getColumnName(int idx) throws SQLException {
        return this.rs.getMetaData().getColumnName(idx);
    }

    public int getColumnType(int idx) throws SQLException {
        return this.rs.getMetaData().getColumnType(idx);
    }

    public String getColumnTypeName(int idx) throws SQLException {
        return this.rs.getMetaData().getColumnTypeName(idx);
    }

    public int getColumnCount() throws SQLException {
        return this.rs.getMetaData().getColumnCount();
    }

    /**
     * Reports the metadata precision: for character columns, typically the declared length; for
     * numeric columns, the digit count.
     */
    public int getColumnLength(int idx) throws SQLException {
        return this.rs.getMetaData().getPrecision(idx);
    }

    public int getColumnScale(int idx) throws SQLException {
        return this.rs.getMetaData().getScale(idx);
    }

    /**
     * Like the other primitive getters, this returns the JDBC zero value (false or 0) for SQL
     * NULL. Use getResultSet().wasNull() to tell the two apart.
     */
    public boolean getBoolean(int idx) throws SQLException {
        return this.rs.getBoolean(idx);
    }

    public boolean getBoolean(String name) throws SQLException {
        return this.rs.getBoolean(name);
    }

    public byte getByte(int idx) throws SQLException {
        return this.rs.getByte(idx);
    }

    public byte getByte(String name) throws SQLException {
        return this.rs.getByte(name);
    }

    public short getShort(int idx) throws SQLException {
        return this.rs.getShort(idx);
    }

    public short getShort(String name) throws SQLException {
        return this.rs.getShort(name);
    }

    public int getInt(int idx) throws SQLException {
        return this.rs.getInt(idx);
    }

    public int getInt(String name) throws SQLException {
        return this.rs.getInt(name);
    }

    public long getLong(int idx) throws SQLException {
        return this.rs.getLong(idx);
    }

    public long getLong(String name) throws SQLException {
        return this.rs.getLong(name);
    }

    public float getFloat(int idx) throws SQLException {
        return this.rs.getFloat(idx);
    }

    public float getFloat(String name) throws SQLException {
        return this.rs.getFloat(name);
    }

    public double getDouble(int idx) throws SQLException {
        return this.rs.getDouble(idx);
    }

    public double getDouble(String name) throws SQLException {
        return this.rs.getDouble(name);
    }

    /**
     * SQL NULL becomes an empty string, and the value is trimmed of surrounding whitespace.
     */
    public String getString(int idx) throws SQLException {
        String str = this.rs.getString(idx);
        if (str == null) {
            str = new String("");
        }
        return str.trim();
    }

    /**
     * Unlike the index form, this maps NULL to an empty string but does not trim.
     */
    public String getString(String name) throws SQLException {
        String str = this.rs.getString(name);
        if (str == null) {
            str = new String("");
        }
        return str;
    }

    /**
     * The Date, bytes, stream and reader getters pass SQL NULL through as null.
     */
    public Date getDate(int idx) throws SQLException {
        return this.rs.getDate(idx);
    }

    public Date getDate(String name) throws SQLException {
        return this.rs.getDate(name);
    }

    public byte[] getBytes(int idx) throws SQLException {
        return this.rs.getBytes(idx);
    }

    public byte[] getBytes(String name) throws SQLException {
        return this.rs.getBytes(name);
    }

    public InputStream getStream(int idx) throws SQLException {
        return this.rs.getBinaryStream(idx);
    }

    public InputStream getStream(String name) throws SQLException {
        return this.rs.getBinaryStream(name);
    }

    public Reader getReader(int idx) throws SQLException {
        return this.rs.getCharacterStream(idx);
    }

    public Reader getReader(String name) throws SQLException {
        return this.rs.getCharacterStream(name);
    }

    /**
     * Returns the column's bytes unchanged, exactly as getBytes does.
     */
    public byte[] getWKB(int idx) throws SQLException {
        return getBytes(idx);
    }

    public byte[] getWKB(String name) throws SQLException {
        return getBytes(name);
    }

    @Override
    public void execute() throws SQLException {
        // The statement must already have run in super.execute before its result set is taken.
        super.execute();
        this.rs = pstmt.getResultSet();
    }

    /**
     * Only clears warnings; the result set stays open.
     */
    public void clearRS() {
        if (rs != null) {
            try {
                this.rs.clearWarnings();
            } catch (Exception ee) {
            }
        }
    }

    @Override
    public void cleanUp() {
        // The result set is closed before super.cleanUp, and close failures are ignored so cleanup
        // continues.
        if (this.rs != null) {
            clearRS();
            try {
                this.rs.close();
            } catch (Exception ee) {
            }
        }
        super.cleanUp();
    }
}
