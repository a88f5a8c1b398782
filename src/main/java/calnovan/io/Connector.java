/*
 * Contract for a source that runs a Request and streams its response into a DataInput, with
 * lifecycle and copy methods.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.io.IOException;

public interface Connector {

	public void open() throws IOException;

	public void execute(Request request, DataInput result, ExByteBuffer buf) throws IOException;

	public void close();

	public String getName();

	public void destroy();

	public Connector createNew();

}
