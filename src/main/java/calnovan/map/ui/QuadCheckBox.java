package calnovan.map.ui;

import calnovan.map.ui.QuadButtonModel.State;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ActionMapUIResource;

/**
 * Check box that moves to QuadButtonModel's next state on each mouse press or key press while it is
 * enabled.
 */
public class QuadCheckBox extends JCheckBox {

	private static final long serialVersionUID = -5836213580648109586L;

	public QuadCheckBox(String text, Icon icon, State initial) {
		super(text, icon);
		// Uses super.addMouseListener because this class's own addMouseListener drops every
		// listener.
		super.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!isEnabled()) return;
				grabFocus();
				getModel().nextState();
			}
		});

		// Replaces the look and feel's action map. Only "pressed" ends up bound, and it advances
		// the state; putting null for "released" removes that key.
		ActionMap map = new ActionMapUIResource();
		map.put("pressed", new AbstractAction() {

			private static final long serialVersionUID = -152599808539293017L;

			public void actionPerformed(ActionEvent e) {
				grabFocus();
				getModel().nextState();
			}
		});
		map.put("released", null);
		SwingUtilities.replaceUIActionMap(this, map);

		setState(initial);
	}

	public QuadCheckBox(String text, State initial) {
		this(text, null, initial);
	}

	/**
	 * Creates an initially unchecked QuadCheckBox Button with text.
	 * 
	 * @param text
	 *            the text of the QuadCheckBox button.
	 */
	public QuadCheckBox(String text) {
		this(text, State.UNCHECKED);
	}

	/**
	 * Creates an initially unchecked QuadCheckBox Button with no text.
	 */
	public QuadCheckBox() {
		this(null);
	}

	/**
	 * Called from the superclass constructor, so the QuadButtonModel is in place before the
	 * listener and actions above are added and before getModel's cast is used.
	 */
	protected void init(String text, Icon icon) {
		model = new QuadButtonModel();
		super.setModel(model);
		super.init(text, icon);
	}

	/**
	 * The cast relies on init having installed a QuadButtonModel.
	 */
	public QuadButtonModel getModel() {
		return (QuadButtonModel) super.getModel();
	}

	public void setModel(QuadButtonModel model) {
		super.setModel(model);
	}

	public void setModel(ButtonModel model) {
		super.setModel(model);
	}

	/**
	 * Listeners added through this method are dropped, including the one a look and feel installs.
	 * Only the press handler above reacts to the mouse.
	 */
	public void addMouseListener(MouseListener l) {
	}

	public void setState(State state) {
		getModel().setState(state);
	}

	public State getState() {
		return getModel().getState();
	}
}
