package calnovan.ria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import com.sun.net.httpserver.HttpServer;

import broker.BrokerServer;
import browser.AppletHost;

/**
 * Opens the example pages (src/main/webapp/pelbetro/) in the browser stand-in against the map
 * server stand-in, and records the calls the applets make into the page. Needs the demo database
 * (stubs/db/start-db.sh) and a display.
 */
public abstract class PageTest {

	static HttpServer server;
	static PrintStream stdout;
	static ByteArrayOutputStream page = new ByteArrayOutputStream();
	ArrayList<AppletHost> hosts = new ArrayList<AppletHost>();
	ArrayList<JFrame> frames = new ArrayList<JFrame>();

	@BeforeAll
	static void startServer() throws Exception {
		server = BrokerServer.start(0, new File("src/main/webapp"));
		stdout = System.out;
		// The JSObject stand-in prints the calls into the page on standard output.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				synchronized (page) {
					page.write(b);
				}
				stdout.write(b);
			}
		}, true, "UTF-8"));
	}

	@AfterAll
	static void stopServer() {
		System.setOut(stdout);
		server.stop(0);
	}

	@BeforeEach
	void clearPage() {
		synchronized (page) {
			page.reset();
		}
	}

	@AfterEach
	void closePages() {
		for (AppletHost host : hosts) host.stop();
		for (JFrame frame : frames) frame.dispose();
	}

	AppletHost open(String file) throws Exception {
		AppletHost host = new AppletHost("http://127.0.0.1:" + server.getAddress().getPort()
				+ "/gmx/pelbetro/" + file, null);
		hosts.add(host);
		frames.add(host.show());
		host.start();
		return host;
	}

	/** Opens GMXMAP's page and waits until its map is laid out and drawn. */
	AppletHost openMap() throws Exception {
		AppletHost host = open("GMXMAP.html");
		settle();
		return host;
	}

	/**
	 * Waits for the map's first drawing, then until the page gets no more calls: the control pane
	 * can narrow the map after its first drawing, which then draws again.
	 */
	static void settle() throws Exception {
		long until = System.currentTimeMillis() + 20000;
		while (!pageCalls().contains("_gmxMapDrawFinished(")) {
			if (System.currentTimeMillis() > until) throw new AssertionError("the map was not drawn");
			Thread.sleep(100);
		}
		for (int at = -1; at != pageCalls().length();) {
			at = pageCalls().length();
			Thread.sleep(700);
		}
	}

	static String pageCalls() {
		synchronized (page) {
			return new String(page.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
