/*
 * Writes a shapefile set. open creates the .dbf, .shp and .shx files under one base name and wraps
 * their channels in a DBaseWriter and a ShpWriter. append feeds each shape and its attribute row
 * to that pair, writeHeader has both write their headers, and close shuts the writers and then the
 * files. open must run first, since the writers stay null until it does.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ShapeFileWriter {

	private DBaseWriter dbfWriter;

	private ShpWriter shpWriter;

	private RandomAccessFile dbf = null;

	private RandomAccessFile shp = null;

	private RandomAccessFile shx = null;

	public void open(String fname, DBaseHeader header, int type,
			boolean autoUpdate) throws ShpException, IOException {
		dbf = new RandomAccessFile(fname + ".dbf", "rw");
		// If .shp or .shx cannot be opened, close releases what was opened before the exception is
		// rethrown. The writers are still null here, so only file handles are touched.
		try {
			shp = new RandomAccessFile(fname + ".shp", "rw");
			shx = new RandomAccessFile(fname + ".shx", "rw");
		} catch (IOException e) {
			close();
			throw e;
		}

		dbfWriter = new DBaseWriter(dbf.getChannel(), header, autoUpdate);
		shpWriter = new ShpWriter(shp.getChannel(), shx.getChannel(), type,
				autoUpdate);
	}

	public void append(ShpShape shape, Object[] record) throws ShpException,
			IOException {
		// The shape goes in before its record, so row n of the .dbf stays paired with shape n.
		shpWriter.append(shape);
		dbfWriter.append(record);
	}

	public DBaseWriter getDBaseWriter() {
		return dbfWriter;
	}

	public ShpWriter getShpWriter() {
		return shpWriter;
	}

	public void writeHeader() throws ShpException, IOException {
		shpWriter.writeHeader();
		dbfWriter.writeHeader();
	}

	public void close() {
		if (dbfWriter != null)
			dbfWriter.close();
		if (shpWriter != null)
			shpWriter.close();
		// A handle that was never opened is null, and the empty catch swallows the resulting
		// exception so the remaining files still get closed.
		try {
			dbf.close();
		} catch (Exception e) {
		}
		try {
			shp.close();
		} catch (Exception e) {
		}
		try {
			shx.close();
		} catch (Exception e) {
		}
	}

}
