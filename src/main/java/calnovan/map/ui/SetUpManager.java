/*
 * Runs three aggregate queries on a layer's dataset through its connector: the distinct non-null
 * values of a column, how many there are, and the column's minimum and maximum. Each method builds
 * a ReqSelect for the layer's node, dataset and user. It limits the query to non-null values, adds
 * the layer's extent clause when one is set, executes it, checks the reply status and reads the
 * rows. Failures are swallowed and come back as an empty array, zero or null. In every case the
 * pooled byte buffer is returned and the connector, input and request are closed.
 */
package calnovan.map.ui;

import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqSelect;
import calnovan.io.XColumn;
import calnovan.utils.ExBufferManager;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.view.LayerInfo;

import java.util.ArrayList;

public class SetUpManager {
	/**
	 * Returns column 1 of each row as a string, in the order the rows are read.
	 */
	String[] getValues(LayerInfo lyrInfo, String column) {
		ReqSelect reqSelect = new ReqSelect(lyrInfo.getNodeName());
		// 컬럼목록
		reqSelect.addColumn(new XColumn("distinct " + column, 27, ""));
		// For the lt_c_uzone dataset each row also carries ucode, but only column 1 is read back.
		// The order by ucode is appended only when an extent clause exists.
		if(lyrInfo.getDataset().equalsIgnoreCase("lt_c_uzone")){
			reqSelect.addColumn(new XColumn("ucode", 27, ""));
		}
		// 검색 조건
		String clause = lyrInfo.getExtentClause();
		if (StrUtil.isEmpty(clause)) {
			// The column and the clause are pasted into the request text unchanged, so column must
			// already be a usable column expression.
			reqSelect.setClause(column + " is not null");
		}else{
			if(lyrInfo.getDataset().equalsIgnoreCase("lt_c_uzone")){
				clause += " order by ucode";
			}
			reqSelect.setClause(column + " is not null and " + clause);
		}
		reqSelect.setTargetName(lyrInfo.getDataset());
		reqSelect.setUser(lyrInfo.getUserName());
		
		// 데이터 SELECT
		DataInput resIn = new DataInput();
		ExBufferManager mgr = ExBufferManager.getManager();
		// The buffer is taken from a shared pool and is handed back in finally on every path.
		ExByteBuffer byteBuf = mgr.getByteBuffer();
		Connector conn = lyrInfo.getConnector();
		ArrayList<String> rv = new ArrayList<String>();

		try {
			conn.open();
			conn.execute(reqSelect, resIn, byteBuf);
			resIn.readHeader();
			
			// Any status other than 50 counts as an error: the remaining rows are joined into the
			// exception message, which the catch below then discards.
			if (resIn.getStatus() != 50) {
				String errorMsg = "";
				while (resIn.readMore()) 
					errorMsg += resIn.getString(1);
				
				throw new Exception(errorMsg);
			}

			while (resIn.readMore()) {
				rv.add(resIn.getString(1));
			}
		} catch (Exception ex) {
			// Partial rows are dropped, so an error looks the same as a column with no values.
			rv.clear();
		} finally {
			mgr.putByteBuffer(byteBuf);
			IOUtil.close(conn, resIn, reqSelect);
		}
		
		return rv.toArray(new String[rv.size()]);
	}
	
	/**
	 * Returns the number of distinct non-null values, or 0 on any failure.
	 */
	int getValueCount(LayerInfo lyrInfo, String column){
		ReqSelect reqSelect = new ReqSelect(lyrInfo.getNodeName());
		// 컬럼목록
		reqSelect.addColumn(new XColumn("count(distinct "+column+")", 23, ""));
		// 검색 조건
		String clause = lyrInfo.getExtentClause();
		if (StrUtil.isEmpty(clause)) {
			reqSelect.setClause(column + " is not null");
		}else{
			reqSelect.setClause(column + " is not null and " + clause);
		}
		reqSelect.setTargetName(lyrInfo.getDataset());
		reqSelect.setUser(lyrInfo.getUserName());
		
		// 데이터 SELECT
		DataInput resIn = new DataInput();
		ExBufferManager mgr = ExBufferManager.getManager();
		ExByteBuffer byteBuf = mgr.getByteBuffer();
		Connector conn = lyrInfo.getConnector();
		
		int rv = 0;
		try {
			conn.open();
			conn.execute(reqSelect, resIn, byteBuf);
			resIn.readHeader();
			
			if (resIn.getStatus() != 50) {
				String errorMsg = "";
				while (resIn.readMore()) 
					errorMsg += resIn.getString(1);
				
				throw new Exception(errorMsg);
			}

			// If several rows arrive, only the last one's value is kept.
			while (resIn.readMore()) {
				rv = resIn.getInt(1);
			}
		} catch (Exception ex) {
			rv = 0;
		} finally {
			mgr.putByteBuffer(byteBuf);
			IOUtil.close(conn, resIn, reqSelect);
		}
		
		return rv;
	}
	
	/**
	 * Returns {min, max} as Long for integral column types or as Double for floating ones, or null
	 * if the query fails or the column is not numeric.
	 */
	Number[] getRangeValue(LayerInfo lyrInfo, String column){
		// The type check on col happens inside the try, so a missing extent column also ends in a
		// null result.
		XColumn col = lyrInfo.getExtentColumn(column);
		
		ReqSelect reqSelect = new ReqSelect(lyrInfo.getNodeName());
		// 컬럼목록
		reqSelect.addColumn(new XColumn("min("+column+")", 27, ""));
		reqSelect.addColumn(new XColumn("max("+column+")", 27, ""));
		// 검색 조건
		String clause = lyrInfo.getExtentClause();
		if (StrUtil.isEmpty(clause)) {
			reqSelect.setClause(column + " is not null");
		}else{
			reqSelect.setClause(column + " is not null and " + clause);
		}
		reqSelect.setUser(lyrInfo.getUserName());
		reqSelect.setTargetName(lyrInfo.getDataset());
		
		// 데이터 SELECT
		DataInput resIn = new DataInput();
		ExBufferManager mgr = ExBufferManager.getManager();
		ExByteBuffer byteBuf = mgr.getByteBuffer();
		Connector conn = lyrInfo.getConnector();
		
		Number[] rv = new Number[2];
		try {
			conn.open();
			conn.execute(reqSelect, resIn, byteBuf);
			resIn.readHeader();
			
			if (resIn.getStatus() != 50) {
				String errorMsg = "";
				while (resIn.readMore())
					errorMsg += resIn.getString(1);
				
				throw new Exception(errorMsg);
			}

			while (resIn.readMore()) {
				String str1 = resIn.getString(1);
				// A missing or empty min or max is read as 0; for example, "" and "17" on a type
				// 23 column give Long 0 and Long 17.
				if (str1 == null || str1.length() == 0) {
					str1 = "0";
				}
				String str2 = resIn.getString(2);
				if (str2 == null || str2.length() == 0) {
					str2 = "0";
				}
				
				// integral column types
				if(col.getType() == 21
						|| col.getType() == 22
						|| col.getType() == 23
						|| col.getType() == 24) {
					rv[0] = Long.parseLong(str1) ;
					rv[1] = Long.parseLong(str2) ;
				// floating point column types
				} else if(col.getType() == 25
						|| col.getType() == 26) {
					rv[0] = Double.parseDouble(str1) ;
					rv[1] = Double.parseDouble(str2) ;
				} else {
					// Any other column type aborts through the catch, so the method returns null.
					throw new Exception(column+" is not Numeric DataType.");
				}
			}
		} catch (Exception ex) {
			rv = null;
		} finally {
			mgr.putByteBuffer(byteBuf);
			IOUtil.close(conn, resIn, reqSelect);
		}
		
		// When no row arrives, the array is returned with both entries null rather than null
		// itself.
		return rv;
	}
}
