/*
 * Reads a shapefile set by opening, read-only, the .dbf, .shp and .shx files that share a base
 * name, and walks attributes and geometry in step. open must be called first; next then advances
 * the DBaseReader and ShpReader together, and the typed getters and getShape read the current
 * record.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ShapeFileReader {

	private DBaseReader dbfReader;
	private ShpReader shpReader;

	private RandomAccessFile dbf = null;
	private RandomAccessFile shp = null;
	private RandomAccessFile shx = null;

	public ShapeFileReader() {
	}

	public void open(String fname) throws ShpException, IOException {

		// Open related files using RandomAccessFile
		dbf = new RandomAccessFile(fname + ".dbf", "r");
		// If opening .shp or .shx fails, close releases what was already opened before the error
		// is rethrown.
		try {
			shp = new RandomAccessFile(fname + ".shp", "r");
			shx = new RandomAccessFile(fname + ".shx", "r");
		} catch (IOException e) {
			close();
			throw e;
		}

		dbfReader = new DBaseReader(dbf.getChannel());
		shpReader = new ShpReader(shp.getChannel(), shx.getChannel());
	}

	public boolean next() throws ShpException, IOException {
		// Returns true only when both the attribute and the geometry reader produced a record.
		if (dbfReader.next() == false) {
			return false;
		}
		if (shpReader.next() == false) {
			return false;
		}
		return true;
	}

	public String getString(int i) throws ShpException {
		return dbfReader.getString(i);
	}

	public long getLong(int i) throws ShpException {
		return dbfReader.getLong(i);
	}

	public float getFloat(int i) throws ShpException {
		return dbfReader.getFloat(i);
	}

	public double getDouble(int i) throws ShpException {
		return dbfReader.getDouble(i);
	}

	public boolean getBoolean(int i) throws ShpException {
		return dbfReader.getBoolean(i);
	}

	public ShpShape getShape() {
		return shpReader.getShape();
	}

	public DBaseReader getDBaseReader() {
		return dbfReader;
	}

	public ShpReader getShpReader() {
		return shpReader;
	}

	/**
	 * Each release sits in its own try, so a null reader or a failed close does not stop the rest;
	 * this lets open call it after a partial failure.
	 */
	public void close() {
		try {
			dbfReader.close();
		} catch (Exception e) {
		}
		try {
			shpReader.close();
		} catch (Exception e) {
		}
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
