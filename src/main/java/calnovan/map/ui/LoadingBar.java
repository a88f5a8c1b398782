/*
 * Horizontal panel holding a text label and a progress bar, acting as a LoadEventListener that
 * shows a load message and a progress value. progress updates both at once, and the other setters
 * change one of them. The bar's maximum stays at JProgressBar's default of 100 until setMaximum is
 * called.
 */
package calnovan.map.ui;

import calnovan.map.LoadEventListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;

public class LoadingBar extends JPanel implements LoadEventListener {

	private static final long serialVersionUID = -810345370653696151L;
	private JLabel progressLabel;
	private JProgressBar progressBar;

	public void progress(String msg, int v) {
		progressLabel.setText(msg);
		// JProgressBar's model clamps the value into the minimum to maximum range, so out-of-range
		// values show as an empty or full bar.
		progressBar.setValue(v);
	}

	public void setText(String msg) {
		progressLabel.setText(msg);
	}

	public void setValue(int v) {
		progressBar.setValue(v);
	}

	public int getValue() {
		return progressBar.getValue();
	}

	public void setMaximum(int b) {
		progressBar.setMaximum(b);
	}

	public int getMaximum() {
		return progressBar.getMaximum();
	}

	public LoadingBar() {
		super();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		progressLabel = new JLabel("  Loading...  ");
		progressLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		add(progressLabel);
		// Fixed 2-pixel gap between the label and the bar.
		add(Box.createRigidArea(new Dimension(2, 12)));

		progressBar = new JProgressBar();
		progressLabel.setLabelFor(progressBar);
		progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
		progressBar.setMinimum(0);
		progressBar.setValue(0);
		progressBar.setForeground(new Color(85, 160, 255));
		add(progressBar);

		setBorder(new LineBorder(new Color(56, 93, 138)));
	}
}
