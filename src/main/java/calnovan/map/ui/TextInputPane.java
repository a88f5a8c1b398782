package calnovan.map.ui;

import java.awt.BorderLayout;

import javax.swing.JTextField;

/**
 * ConfirmPane with a text field between the message and the OK/Cancel pair. Listeners read the
 * text with getInputText when "OK" arrives.
 */
public class TextInputPane extends ConfirmPane{

	private static final long serialVersionUID = -3180446502793418217L;
	
	private JTextField txtInput = new JTextField();
	
	public TextInputPane(){
		super();
		add(txtInput, BorderLayout.CENTER);
	}
	
	public String getInputText(){
		return txtInput.getText();
	}
	
	public void setInputText(String str){
		txtInput.setText(str);
	}
}
