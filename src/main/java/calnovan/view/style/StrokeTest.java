/*
 * Demo panel that paints a column of labelled horizontal lines, each drawn through a different
 * Stroke implementation, and a main method that shows it in a frame. paint works on a copy of the
 * Graphics, reuses one GeneralPath for every row and swaps strokes between draws. Each stroke
 * shapes only the rows drawn after it is set and before the next one replaces it.
 */
package calnovan.view.style;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class StrokeTest extends JPanel {
	private static final long serialVersionUID = -1163474554033890019L;
	Point2D.Double[] pt = new Point2D.Double[] {
		new Point2D.Double(40, 40),
		new Point2D.Double(80, 60),
		new Point2D.Double(150, 100),
		new Point2D.Double(200, 200),
		new Point2D.Double(300, 300)
	};

	@Override
	public void paint(Graphics g) {
		// A copy of the Graphics is used so the hint, color and strokes set below stay off the
		// caller's context; the copy is disposed at the end of paint.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		GeneralPath path = new GeneralPath();
		Stroke org = g2.getStroke();

		path.moveTo(100, 20);
		path.lineTo(400, 20);
		g2.setColor(Color.blue);
        g2.drawString("TEXT", 10, 20);
        // The text stroke set here stays current for every row drawn after it until the arrow
        // stroke replaces it. The drawString labels are unaffected because text is rendered with
        // the font, not the stroke.
        TextStroke s = new TextStroke("홍길동 강아지 Hong Gil dong 1234567890", new Font("Dialog", Font.BOLD, 20));
        g2.setStroke(s);
		g2.draw(path);
		// Resetting after each draw clears the segment, so the next moveTo starts an empty path;
		// without it every earlier segment would be redrawn with each later stroke.
		path.reset();

        g2.drawString("SOLLID", 10, 40);
		path.moveTo(100, 40);
		path.lineTo(400, 40);
        g2.draw(path);
		path.reset();

        g2.drawString("DOT", 10, 60);
		path.moveTo(100, 60);
		path.lineTo(400, 60);
        g2.draw(path);
		path.reset();

        g2.drawString("DASH", 10, 70);
		path.moveTo(100, 70);
		path.lineTo(400, 70);
        g2.draw(path);
		path.reset();

        g2.drawString("DASHDOT", 10, 80);
		path.moveTo(100, 80);
		path.lineTo(400, 80);
        g2.draw(path);
		path.reset();

        g2.drawString("DASH2DOT", 10, 90);
		path.moveTo(100, 90);
		path.lineTo(400, 90);
        g2.draw(path);
		path.reset();

        g2.drawString("ARROW", 10, 100);
		path.moveTo(100, 100);
		path.lineTo(400, 100);
        g2.setStroke(new SeparateArrowStroke(2.0f));
        g2.draw(path);
		path.reset();

        g2.drawString("SLASH", 10, 115);
		path.moveTo(100, 115);
		path.lineTo(400, 115);
        g2.setStroke(new BrushStroke(2.0f, -1));
        g2.draw(path);
		path.reset();

        g2.drawString("RAIL", 10, 130);
		path.moveTo(100, 130);
		path.lineTo(400, 130);
        g2.setStroke(new RailStroke(2.0f, 10));
        g2.draw(path);
		path.reset();

        g2.drawString("TWO RAIL", 10, 150);
		path.moveTo(100, 150);
		path.lineTo(400, 150);
        g2.setStroke(new RailStroke(2.0f, 20));
        g2.draw(path);
		path.reset();

        g2.drawString("EQUAL", 10, 170);
		path.moveTo(100, 170);
		path.lineTo(400, 170);
        g2.setStroke(new TwoLineStroke(4.0f, 21));
        g2.draw(path);
		path.reset();

        g2.drawString("PARALLEL", 10, 190);
		path.moveTo(100, 190);
		path.lineTo(400, 190);
        g2.setStroke(new TwoLineStroke(4.0f, 51));
        g2.draw(path);
		path.reset();

        g2.drawString("FENCE", 10, 210);
		path.moveTo(100, 210);
		path.lineTo(400, 210);
		// The same segment is drawn twice: first as a thin 0.5 magenta basic line, then in blue
		// with the fence stroke on top, so the fence output shows against the plain path geometry.
		g2.setColor(Color.MAGENTA);
		g2.setStroke(new BasicStroke(0.5f));
        g2.draw(path);
		g2.setColor(Color.BLUE);
        g2.setStroke(new FenceStroke(2.0f, 60));
        g2.draw(path);
		path.reset();

        g2.drawString("ADMIN", 10, 230);
		path.moveTo(100, 230);
		path.lineTo(400, 230);
        g2.setColor(Color.BLUE);
        g2.setStroke(new AdminBoundStroke(2.0f));
        g2.draw(path);
		path.reset();

		// Puts back the stroke saved before drawing, then releases the copied context.
		g2.setStroke(org);
		g2.dispose();
	}

	public static void main(String args[])throws Exception {
		// Turns off bold fonts in the Metal look and feel before any component is created, so the
		// frame and labels use plain weights.
		UIManager.put("swing.boldMetal",Boolean.FALSE);
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle("PelbeTroDemo");
		StrokeTest mp = new StrokeTest();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(mp,BorderLayout.CENTER);
		frame.pack();
		// The explicit size set after pack replaces the packed size; the panel declares no
		// preferred size of its own.
		frame.setSize(new Dimension(500,500));
		frame.setVisible(true);
		frame.validate();
	}
}
