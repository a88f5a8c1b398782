/*
 * Four A4 print forms from the web app's forms folder are parsed through one PrintXMLHandler that
 * is reused for every file, and each result is wrapped in a FormDefine. The test then checks each
 * form's paper, orientation and document objects. It counts the objects by class and indexes them
 * by ID, so it can check that a document variable set through the form reaches the DocVar with
 * that ID. Finally it looks up one form by paper name and form name.
 */
package calnovan.print;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.print.PageFormat;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.print.attribute.standard.MediaSizeName;

import org.junit.jupiter.api.Test;

import calnovan.utils.XMLUtil;

/**
 * The four A4 forms of pelbetro/forms, read as GMXPRT and PrintTest read them (one reused
 * PrintXMLHandler, then FormDefine), give their paper, direction and document objects.
 */
public class PrintFormTest {
	static final String DIR = "src/main/webapp/pelbetro/forms/";

	/**
	 * Parses the file into the given handler, then builds the form from the handler's type and
	 * document objects straight away. The stream is closed by try-with-resources before the
	 * FormDefine is made, so each form is read from what this parse left in the shared handler.
	 */
	static FormDefine load(PrintXMLHandler parser, String name, String file) throws Exception {
		try (InputStream is = new FileInputStream(DIR + file)) {
			XMLUtil.parseSAX(is, parser);
		}
		return new FormDefine(name, parser.getType(), parser.getDocObject());
	}

	@Test
	public void formsGivePaperAndDocumentObjects() throws Exception {
		PrintXMLHandler parser = new PrintXMLHandler();
		String[] files = { "template_a4_port.rxml", "template_a4_land.rxml",
				"template_a4_ext_port.rxml", "template_a4_ext_land.rxml" };
		FormDefine[] forms = new FormDefine[files.length];
		for (int i = 0; i < files.length; i++) {
			forms[i] = load(parser, "form" + i, files[i]);
			// The expected orientation comes from the file name: a name containing "land" must
			// give LANDSCAPE, and every other name must give PORTRAIT.
			assertEquals(MediaSizeName.ISO_A4, Utils.getMediaSizeName(forms[i].getPaper()), files[i]);
			assertEquals(files[i].contains("land") ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT,
					forms[i].getDirection(), files[i]);

			HashMap<Class<?>, Integer> kinds = new HashMap<Class<?>, Integer>();
			HashMap<String, DocObject> byId = new HashMap<String, DocObject>();
			for (DocObject o : forms[i].getDocObjects()) {
				// merge counts objects by their exact runtime class, so a subclass is tallied
				// under its own class and not under its parent's.
				kinds.merge(o.getClass(), 1, Integer::sum);
				byId.put(o.getID(), o);
				assertFalse(o.getBounds().isEmpty(), files[i] + " " + o.getID());
			}
			// A class missing from the form makes kinds.get return null, so the check fails
			// instead of counting zero. Each view kind must appear exactly once, while labels need
			// only reach four.
			assertEquals(1, kinds.get(DocMapView.class), files[i]);
			assertEquals(1, kinds.get(DocIndexView.class), files[i]);
			assertEquals(1, kinds.get(DocLegendView.class), files[i]);
			assertEquals(1, kinds.get(DocScaleBarView.class), files[i]);
			assertEquals(1, kinds.get(DocScaleText.class), files[i]);
			assertTrue(kinds.get(DocLabel.class) >= 4, files[i]);
			for (String var : new String[] { "title", "mapName", "writer", "date", "note" }) {
				// Each variable is set through the form and read back from the DocVar found under
				// the same ID, which checks that setDocVarValue reaches the object with that ID.
				forms[i].setDocVarValue(var, var + "-value");
				assertEquals(var + "-value", ((DocVar) byId.get(var)).getValue(), files[i]);
			}
		}
		// The print view picks a form by the paper of its media combo and the form's name.
		assertSame(forms[3], FormDefine.getFormDefine(forms, MediaSizeName.ISO_A4.toString(), "form3"));
	}
}
