package calnovan.map.test;

import static calnovan.view.test.ViewProgramsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import calnovan.map.IndexViewPane;
import calnovan.print.PrintViewPane;
import calnovan.view.FeatureLayer;

/**
 * The map programs with main(): IndexViewTest against the map server on port 8080 and PrintTest
 * against the one on port 9080 (each started here unless one runs). Needs the demo database and a
 * display.
 */
public class MapProgramsTest {

	@AfterEach
	void closeWindows() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	@Test
	public void indexViewTestShowsItsIndexMap() throws Exception {
		broker(8080);
		IndexViewTest.main(new String[0]);
		IndexViewPane pane = find(Frame.getFrames(), IndexViewPane.class);
		waitFor(() -> pane.getIndexView().getLayer("시군구") != null && ((FeatureLayer) pane.getIndexView().getLayer("시군구")).size() == 16);
	}

	@Test
	public void printTestOpensItsPreviewWithFourForms() throws Exception {
		broker(8080);
		broker(9080);
		PrintTest.main(new String[0]);
		PrintViewPane pane = find(Frame.getFrames(), PrintViewPane.class);
		waitFor(() -> pane.getPrintView().getLayer("연속지적도") != null && ((FeatureLayer) pane.getPrintView().getLayer("연속지적도")).size() > 0);
		JComboBox<?> forms = null;
		for (JComboBox<?> c : all(pane, JComboBox.class))
			if (String.valueOf(c.getItemAt(0)).equals("aaa_0")) forms = c;
		assertEquals(4, forms.getItemCount());
		assertEquals("aaa_3", String.valueOf(forms.getItemAt(3)));
	}
}
