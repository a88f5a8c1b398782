/*
 * Wraps a PrintService for list display, showing its name in upper case.
 */
package calnovan.print;

import javax.print.PrintService;

public class PrinterNode {
	private PrintService service = null;

	public PrinterNode(PrintService s) {
		this.service = s;
	}

	public PrintService getService() {
		return this.service;
	}

	@Override
	public String toString() {
		return this.service.getName().toUpperCase();
	}

}
