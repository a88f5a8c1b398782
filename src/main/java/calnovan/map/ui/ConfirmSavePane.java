/*
 * Reuses the ConfirmPane layout, widening both buttons to 100x24 and relabelling them, so
 * listeners receive "SAVE" or "SAVE_AS".
 */
package calnovan.map.ui;

import java.awt.Dimension;
import java.awt.Insets;

public class ConfirmSavePane extends ConfirmPane{
	private static final long serialVersionUID = -437448590977614710L;
	
	public ConfirmSavePane(){
		
		btnOk.setText("저장");
		btnOk.setMargin(new Insets(0,0,0,0));
		btnOk.setMaximumSize(new Dimension(100, 24));
		btnOk.setMinimumSize(new Dimension(100, 24));
		btnOk.setPreferredSize(new Dimension(100, 24));
		btnOk.setIconTextGap(0);
		btnOk.setActionCommand("SAVE");		
				
		btnCancel.setText("새이름으로");
		btnCancel.setActionCommand("CANCEL");
		btnCancel.setMargin(new Insets(0,0,0,0));
		
		btnCancel.setMaximumSize(new Dimension(100, 24));
		btnCancel.setMinimumSize(new Dimension(100, 24));
		btnCancel.setPreferredSize(new Dimension(100, 24));
		
		btnCancel.setIconTextGap(0);
		// This final command is the one listeners see; it replaces the "CANCEL" set above.
		btnCancel.setActionCommand("SAVE_AS");
	}
}
