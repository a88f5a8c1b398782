package calnovan.map.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that holds at most limit characters. Input that would pass the limit is
 * dropped.
 */
public class JTextFieldLimit extends PlainDocument{

	private static final long serialVersionUID = 2817204435398212643L;
	
	private int limit = 0;
	
	public JTextFieldLimit(int limit){
		super();
		this.limit = limit;
	}
	
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException{
		if(str==null) return;
		if(getLength() + str.length() <= limit){
			super.insertString(offs, str, a);
		}
	}
}
