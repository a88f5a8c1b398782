/*
 * Draws a scale bar element on screen and on paper. Both draw and print work out a segment width
 * of 10 mm in the target's pixels and hand it to one shared layout routine, then outline the
 * element's bounds. The screen path multiplies by the control's view scale, so the bar follows
 * zoom; the print path uses printer pixels as they are. The label text comes from whatever scale
 * string the caller last set.
 */
package calnovan.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DocScaleBarView  extends DocScaleBar {
	/**
	 * <pre>
	 * 스케일 값을 표시하는 스케일바 문자열을 가진다.
	 * </pre>
	 */
	String	scaleString = "";

	/** 스케일 바를 생성 한다. */
	public DocScaleBarView() {
		setID("DocScaleBarView_" + System.currentTimeMillis());
		msg = "ScaleBarView";
	}

	/**
	 * The value is shown after the prefix "1cm = ", so "50m" displays as "1cm = 50m".
	 */
	public void setScaleString(String scale) {
		this.scaleString = scale;
	}

	/**
	 * Always false, so hit tests never pick this element.
	 */
	public boolean selected(int px, int py) {
		return false;
	}

	public void draw(Graphics2D g, DocCtrl ctrl) {
		// Works on a copy so the stroke, color and font changes stay off the caller's graphics;
		// the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D)g.create();
		Rectangle bnd = getScrBounds(ctrl);
		drawScrScaleBar(g2, bnd, ctrl);
		g2.setStroke(line);
		g2.setColor(lineColor);
		g2.draw(getScrBounds(ctrl));
		g2.dispose();
	}

	public void print(Graphics2D g, DocCtrl ctrl) {
		Graphics2D g2 = (Graphics2D)g.create();
		Rectangle bnd = getPrtBounds(ctrl);
		printScaleBar(g2, bnd, ctrl);
		g2.setStroke(line);
		g2.setColor(lineColor);
		g2.draw(getPrtBounds(ctrl));
		g2.dispose();
	}

	private void drawScrScaleBar(Graphics2D g2, Rectangle bnd, DocCtrl ctrl) {
		int barWidth = (int) (DocCtrl.mm2ScrPixel(10) * ctrl.getViewScale());
		drawScaleBar(g2, bnd, barWidth);
	}

	private void printScaleBar(Graphics2D g2, Rectangle bnd, DocCtrl ctrl) {
		int barWidth = (int) DocCtrl.mm2PrtPixel(10);
		drawScaleBar(g2, bnd, barWidth);
	}

	private void drawScaleBar(Graphics2D g2, Rectangle bnd, int barWidth) {
		String scaleText = "1cm = " + scaleString;
		// Segments take a third of the bounds height, e.g. height 60 gives 60*2/3/2 = 20, also
		// used as the font size.
		int barHeight = bnd.height * 2 / 3 / 2;
		g2.setColor(Color.BLACK);
		Font font = new Font("Dialog", Font.PLAIN, barHeight);
		g2.setFont(font);
		// One segment fewer than fits leaves margin; e.g. width 200 and barWidth 38 give 200/38-1
		// = 4 segments. If the width is below barWidth, cnt is -1 and no segment is drawn.
		int cnt = (bnd.width / barWidth) - 1;
		int cx = (cnt * barWidth) / 2;
		// Centers the run of segments: 4*38/2 = 76, so sx = bnd.x + 100 - 76 = bnd.x + 24.
		int sx = bnd.x + (bnd.width / 2) - cx;
		int sy = bnd.y + (bnd.height / 2) + 1;
		g2.drawString(scaleText, sx, sy - 2);
		for ( int i = 0; i < cnt; i++){
			Rectangle rec = new Rectangle( sx + (barWidth * i), sy, barWidth, barHeight);
			// Even segments are filled and odd ones only outlined, giving alternating black and
			// white blocks.
			if ( i % 2 == 0) {
				g2.fill(rec);
			}
			g2.draw(rec);
		}
	}
}
