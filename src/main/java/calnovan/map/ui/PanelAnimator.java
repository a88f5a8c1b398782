/*
 * Thread that grows a panel's height from zero toward height in 20-pixel steps every 10 ms,
 * keeping its position and width fixed.
 */
package calnovan.map.ui;

import javax.swing.JPanel;

public class PanelAnimator extends Thread {

	int px, py, width, height;
	JPanel com = null;

	public PanelAnimator(JPanel c, int px, int py, int w, int h) {
		super();
		this.px = px;
		this.py = py;
		width = w;
		height = h;
		com = c;
	}

	@Override
	public void run() {

		int i = 0;
		while (i < height) {
			com.setBounds(px, py, width, i);
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			i = i + 20;
		}
		// This final call sets the exact height, which the 20-pixel steps may miss; for a height
		// of 50 the loop shows 0, 20 and 40, then this shows 50.
		com.setBounds(px, py, width, height);
	}
}
