/*
 * Button model that encodes three states in the armed and selected flags: CHECKED is selected and
 * not armed, GREY_CHECKED is selected and armed, and anything else reads as UNCHECKED. nextState
 * cycles from UNCHECKED to CHECKED to GREY_CHECKED and back.
 */
package calnovan.map.ui;

import javax.swing.DefaultButtonModel;

public class QuadButtonModel extends DefaultButtonModel {

	private static final long serialVersionUID = -3582586550260681564L;
	public enum State {UNCHECKED, CHECKED, GREY_CHECKED};

	public QuadButtonModel() {
		setState(State.UNCHECKED);
	}

	/**
	 * The empty override keeps Swing's mouse handling from arming the button. Only setState,
	 * through super.setArmed, changes the armed flag that marks GREY_CHECKED.
	 */
	public void setArmed(boolean b) {
	}

	public void setState(State state) {
		switch (state) {
		case UNCHECKED:
			super.setArmed(false);
			setPressed(false);
			setSelected(false);
			break;
		case CHECKED:
			super.setArmed(false);
			setPressed(false);
			setSelected(true);
			break;
		case GREY_CHECKED:
			super.setArmed(true);
			setPressed(true);
			setSelected(true);
		}
	}

	public State getState() {
		if (isSelected() && !isArmed())
			return State.CHECKED;
		if (isSelected() && isArmed())
			return State.GREY_CHECKED;
		return State.UNCHECKED;
	}

	public void nextState() {
		switch (getState()) {
		case UNCHECKED:
			setState(State.CHECKED);
			break;
		case CHECKED:
			setState(State.GREY_CHECKED);
			break;
		case GREY_CHECKED:
			setState(State.UNCHECKED);
			break;
		}
	}
}
