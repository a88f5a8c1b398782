/*
 * A panel with a message label on top and, below it, two right-aligned 54x24 buttons whose action
 * commands are "OK" and "CANCEL". Both buttons report to whatever listeners setActionListener
 * adds, and the caller tells them apart by action command. The buttons are protected so subclasses
 * can relabel and resize them after this constructor has built the layout.
 */
package calnovan.map.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfirmPane extends JPanel{

	private static final long serialVersionUID = 1643524533826251256L;
	
	protected JButton		btnOk			= new JButton();
	protected JButton		btnCancel		= new JButton();
	protected JLabel 		txtMessage		= new JLabel();
	
	public ConfirmPane(){
		initComponent();
	}
	
	/**
	 * Only enables or disables the two buttons; the panel's own enabled state is left unchanged
	 * because super is not called.
	 */
	@Override
	public void setEnabled(boolean e) {
		btnOk.setEnabled(e);
		btnCancel.setEnabled(e);
	}

	
	public void setMessage(String str){
		txtMessage.setText(str);
	}
	
	/**
	 * Adds rather than replaces listeners, so calling this twice delivers each click twice.
	 */
	public void setActionListener(ActionListener listener){
		btnOk.addActionListener(listener);
		btnCancel.addActionListener(listener);
	}
	
	private void initComponent(){
		setLayout(new BorderLayout());
		
		JPanel panMessage 	= new JPanel();
		JPanel panButtons	= new JPanel();
		
		panMessage.setLayout(new BorderLayout());
		txtMessage.setText("");
		txtMessage.setPreferredSize(new Dimension(54,24));
		
		panMessage.add(txtMessage,BorderLayout.CENTER);		
		add(panMessage, BorderLayout.NORTH);
		
		// Right-aligned with a 2-pixel horizontal gap and no vertical gap.
		panButtons.setLayout(new FlowLayout(FlowLayout.RIGHT,2,0));
		
		btnOk.setText("확인");
		btnOk.setMargin(new Insets(0,0,0,0));
		btnOk.setMaximumSize(new Dimension(54, 24));
		btnOk.setMinimumSize(new Dimension(54, 24));
		btnOk.setPreferredSize(new Dimension(54, 24));
		btnOk.setIconTextGap(0);
		btnOk.setActionCommand("OK");		

		panButtons.add(btnOk);
		
		btnCancel.setText("취소");
		btnCancel.setActionCommand("CANCEL");
		btnCancel.setMargin(new Insets(0,0,0,0));
		
		btnCancel.setMaximumSize(new Dimension(54, 24));
		btnCancel.setMinimumSize(new Dimension(54, 24));
		btnCancel.setPreferredSize(new Dimension(54, 24));
		
		btnCancel.setIconTextGap(0);
		panButtons.add(btnCancel);
				
		add(panButtons, BorderLayout.SOUTH);
	}
}
