// Stand-in for the browser Java plug-in's JSObject; see the class comment below.
package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser Java plug-in's netscape.javascript.JSObject (the page's JavaScript
 * window), as hosted by browser.AppletHost. There is no page script here: each call an applet makes
 * into the page is printed to standard output as {@code function(arg, arg, …)}.
 */
public class JSObject {

	private JSObject() {
	}

	/** The window of the page that holds the applet. */
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	/** Calls the page's function; prints it and answers null, as a function without a return value. */
	public Object call(String methodName, Object[] args) {
		StringBuilder line = new StringBuilder(methodName).append('(');
		for (int x = 0; args != null && x < args.length; x++) {
			if (x > 0) line.append(", ");
			line.append(args[x]);
		}
		System.out.println(line.append(')'));
		System.out.flush();
		return null;
	}
}
