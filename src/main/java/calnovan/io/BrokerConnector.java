/*
 * Sends a request to an HTTP service and connects the response stream to a DataInput for reading.
 * Each execute call POSTs the request's XML as zipped UTF-8 bytes. The connection and the response
 * stream are kept in fields until close releases them. open does nothing, and createNew builds a
 * fresh connector with the same name, URL and node.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.Zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteOrder;
import java.nio.channels.Channels;

public class BrokerConnector implements Connector {

	protected URL url = null;
	protected String brokerNode = "";
	protected String name = "";
	protected HttpURLConnection http = null;
	protected BufferedInputStream in = null;
	protected StringBuilder query = new StringBuilder(4000);

	public BrokerConnector(String name, URL u, String brokerNode) {
		this.url = u;
		this.brokerNode = brokerNode;
		this.name = name;
	}

	public BrokerConnector(URL u, String brokerNode) {
		this("BROKER", u, brokerNode);
	}

	@Override
	public void open() throws IOException {

	}

	private void execute(String svc, String node, String body, DataInput result, ExByteBuffer buf) throws IOException {
		// The service name and node go into the query string. The request body carries only the
		// compressed payload.
		URL httpURL = new URL(url + "?SVC=" + svc + "&NODE=" + node);

		http = (HttpURLConnection) httpURL.openConnection();
		http.setRequestMethod("POST");
		http.setRequestProperty("Content-Type", "application/octet-stream");
		http.setDoInput(true);
		http.setDoOutput(true);
		http.setUseCaches(false);
		http.setDefaultUseCaches(false);
		// send request
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(http.getOutputStream(), 8192);
			out.write(Zip.zip(body.getBytes("UTF-8")));
			out.flush();
		} catch (Exception e) {
			// Any failure while sending is rethrown as an IOException whose message is the full
			// stack trace text.
			throw new IOException(IOUtil.getStackTrace(e));
		} finally {
			IOUtil.close(out);
		}

		// receive response
		in = new BufferedInputStream(http.getInputStream());

		buf.clear();
		buf.order(ByteOrder.BIG_ENDIAN);

		// No data is read here. The DataInput pulls bytes from the registered channel on demand,
		// starting from a cleared, big-endian buffer.
		result.setBuffer(buf);
		result.registerChannel(Channels.newChannel(in));
	}

	@Override
	public void execute(Request request, DataInput result, ExByteBuffer buf) throws IOException {
		execute("GetGmxMap", brokerNode, request.toXML(), result, buf);
	}

	public String getURL() {
		return url.toString();
	}

	public String getBrokerNode() {
		return brokerNode;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void close() {

		// Fields are nulled after closing, so a second close is harmless.
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
			in = null;
		}
		if (http != null) {
			try {
				http.disconnect();
			} catch (Exception e) {
			}
			http = null;
		}
	}

	@Override
	public void destroy() {
		close();
		url = null;
		brokerNode = null;
		name = null;
		http = null;
		query = null;
	}

	@Override
	public Connector createNew() {
		return new BrokerConnector(name, url, brokerNode);
	}
}
