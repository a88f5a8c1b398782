package calnovan.io;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A connector to the data server at host:port itself, with no broker node: it speaks the broker's
 * protocol to http://host:port/, so that MapCfgManager.ensureConnector can take it as a
 * BrokerConnector.
 */
public class DirectConnector extends BrokerConnector {

	private String host = null;
	private int port = 0;

	public DirectConnector( String name, String host, int port ) {
		super( name, toURL( host, port ), "" );
		this.host = host;
		this.port = port;
	}

	private static URL toURL( String host, int port ) {
		try {
			return new URL( "http", host, port, "/" );
		} catch( MalformedURLException e ) {
			return null;
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public Connector createNew() {
		return new DirectConnector( name, host, port );
	}
}
