// Stand-in for the web browser and its Java plug-in that hosted the applets; see the class comment below.
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

/**
 * Stand-in for the web browser and its Java plug-in that hosted the applets (a browser is not
 * rebuilt). It opens a page, reads its {@code <applet code= width= height=>} and {@code <param
 * name= value=>}, creates the applet in a window with an AppletStub and AppletContext (parameters;
 * code base = the page's folder, or the applet's codebase attribute), calls init() and start(),
 * then reads lines {@code method arg arg…} from standard input and calls that public method of the
 * applet as the page's JavaScript would, printing what it returns. An argument with spaces is
 * written in double quotes; a String[] argument is a comma-separated list, or a |-separated one
 * where its elements hold commas (WKT). The applet's calls into
 * the page are printed by the netscape.javascript.JSObject stand-in. Calls of the applet in the page's
 * {@code <script>}, one a line as {@code applet.method("a", "b");}, are run first.
 * <p>
 * Usage: {@code AppletHost <page URL | page file> [code base URL]}, e.g.
 * {@code AppletHost http://127.0.0.1:8080/gmx/pelbetro/GMXMAP.html}.
 */
public class AppletHost implements AppletStub, AppletContext {

	private static final Pattern APPLET = Pattern.compile("<applet\\s([^>]*)>(.*?)</applet>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("<param\\s([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	private static final Pattern SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern SCRIPT_CALL = Pattern.compile("^\\s*\\w+\\.(\\w+)\\((.*)\\);\\s*$", Pattern.MULTILINE);

	private final URL documentBase;
	private final URL codeBase;
	private final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final Applet applet;
	private final String name;
	private final int width;
	private final int height;
	private boolean active = false;
	/** The page script's calls of the applet ({@code applet.method("a", 1);}), run once it has started. */
	private final ArrayList<String> onLoad = new ArrayList<String>();

	/**
	 * Reads the page and creates its first applet.
	 * @param page the page's URL, or the path of its HTML file
	 * @param codeBase the code base URL, or null for the codebase attribute or the page's folder
	 */
	public AppletHost(String page, String codeBase) throws Exception {
		documentBase = page.contains("://") ? new URL(page) : new File(page).toURI().toURL();
		String html;
		try (InputStream in = documentBase.openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = APPLET.matcher(html);
		if (!m.find()) throw new IllegalArgumentException("no <applet> in " + page);
		Map<String, String> attrs = attributes(m.group(1));
		Matcher p = PARAM.matcher(m.group(2));
		while (p.find()) {
			Map<String, String> a = attributes(p.group(1));
			if (a.get("name") != null) params.put(a.get("name"), a.get("value"));
		}
		Matcher s = SCRIPT.matcher(html);
		while (s.find()) {
			Matcher c = SCRIPT_CALL.matcher(s.group(1));
			while (c.find()) onLoad.add(c.group(1) + " " + c.group(2).replaceAll(",\\s*(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", " "));
		}
		String base = codeBase != null ? codeBase : attrs.containsKey("codebase") ? attrs.get("codebase") : ".";
		this.codeBase = new URL(documentBase, base.endsWith("/") || base.equals(".") ? base : base + "/");
		name = attrs.get("name");
		width = size(attrs.get("width"), 800);
		height = size(attrs.get("height"), 600);
		String code = attrs.get("code").replaceAll("\\.class$", "");
		applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: AppletHost <page URL | page file> [code base URL]");
			System.exit(2);
		}
		final AppletHost host = new AppletHost(args[0], args.length > 1 ? args[1] : null);
		host.show().addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				try {
					host.stop();
				} finally {
					System.exit(0);
				}
			}
		});
		host.start();
		for (String line : host.onLoad) {
			String result = host.call(line);
			if (result != null) System.out.println(result);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank()) continue;
			String result = host.call(line);
			if (result != null) System.out.println(result);
		}
	}

	public Applet getApplet() {
		return applet;
	}

	/** Shows the applet at its page size in a window. */
	public JFrame show() {
		JFrame frame = new JFrame(applet.getClass().getSimpleName() + " - " + documentBase);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		applet.setPreferredSize(new Dimension(width, height));
		frame.getContentPane().add(applet);
		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	/** Calls init() and start() on this thread, as the plug-in did on the applet's thread. */
	public void start() {
		applet.init();
		active = true;
		applet.start();
	}

	/** Calls stop() and destroy(), as when the page is left. */
	public void stop() {
		active = false;
		applet.stop();
		applet.destroy();
	}

	/**
	 * Calls the applet's public method named by the first word of the line with the other words as
	 * its arguments; answers its return value as text, null for a void method.
	 */
	public String call(String line) {
		ArrayList<String> words = new ArrayList<String>();
		Matcher m = ARG.matcher(line);
		while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
		String name = words.remove(0);
		for (Method method : applet.getClass().getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != words.size()) continue;
			Object[] values = new Object[words.size()];
			try {
				for (int x = 0; x < values.length; x++) {
					values[x] = convert(words.get(x), method.getParameterTypes()[x]);
				}
			} catch (IllegalArgumentException e) {
				continue;
			}
			try {
				Object result = method.invoke(applet, values);
				return method.getReturnType() == void.class ? null : text(result);
			} catch (InvocationTargetException e) {
				return "error: " + e.getCause();
			} catch (IllegalAccessException e) {
				return "error: " + e;
			}
		}
		return "error: no public method " + name + " taking " + words;
	}

	private static Object convert(String s, Class<?> type) {
		if (type == String.class) return s;
		if (type == int.class || type == Integer.class) return Integer.valueOf(s);
		if (type == double.class || type == Double.class) return Double.valueOf(s);
		if (type == float.class || type == Float.class) return Float.valueOf(s);
		if (type == long.class || type == Long.class) return Long.valueOf(s);
		if (type == boolean.class || type == Boolean.class) {
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) return Boolean.valueOf(s);
		}
		if (type == String[].class) return s.split(s.contains("|") ? "\\|" : ",");
		throw new IllegalArgumentException(s);
	}

	private static String text(Object result) {
		if (result == null || !result.getClass().isArray()) return String.valueOf(result);
		StringBuilder b = new StringBuilder("[");
		for (int x = 0; x < Array.getLength(result); x++) {
			b.append(x > 0 ? ", " : "").append(Array.get(result, x));
		}
		return b.append(']').toString();
	}

	private static Map<String, String> attributes(String tag) {
		Map<String, String> attrs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		Matcher m = ATTR.matcher(tag);
		while (m.find()) {
			String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			attrs.put(m.group(1), v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&#39;", "'").replace("&amp;", "&"));
		}
		return attrs;
	}

	private static int size(String v, int otherwise) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	// AppletStub

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return name != null && name.equals(this.name) ? applet : null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		System.out.println("showDocument(" + url + ")");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument(" + url + ", " + target + ")");
	}

	public void showStatus(String status) {
		System.out.println("showStatus(" + status + ")");
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyIterator();
	}
}
