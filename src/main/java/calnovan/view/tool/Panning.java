/*
 * Panning tool that also starts snapshot panning on a left press; drag and release handling comes
 * from MapTool.
 */
package calnovan.view.tool;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * <PRE>
 *
 * パニングツール
 *
 * </PRE>
 */

public class Panning extends MapTool {

	public String getName() {
		return "Panning";
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if(SwingUtilities.isLeftMouseButton(e)) {				// パニングの開始
			state = PANNING;
			createTmpImage();
		}
	}
}
