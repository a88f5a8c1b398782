/*
 * Renders IconListCell items in a JList as a panel holding one label with the item's icon and,
 * optionally, its text. One renderer instance is reused for every row, so each call resets colors,
 * alignment, gap and text from the current item.
 */
package calnovan.map.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class IconListCellRenderer extends JPanel implements ListCellRenderer {
	private static final long serialVersionUID = -2435150939113906114L;
	private JLabel icon;
	private JPanel pan;
	private Color evenRowColor = Color.WHITE;
	private Color oddRowColor = new Color(235, 235, 235);
	private boolean difColor = true;
	private boolean showText = false;
	private int horizontalAlign = SwingConstants.CENTER;
	
	public IconListCellRenderer(boolean difColor) {
		this();
		this.difColor = difColor;
	}
	
	/**
	 * Read on every render, so a change shows at the next repaint.
	 */
	public void setHorizontalAlignment(int align) {
		horizontalAlign = align;
	}
	
	public IconListCellRenderer(boolean difColor, boolean showText) {
		this();
		this.difColor = difColor;
		this.showText = showText;
	}
	
	public IconListCellRenderer() {
		this.setLayout(new BorderLayout());
		this.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		
		pan = new JPanel();
		pan.setLayout(new BorderLayout());
		
		icon = new JLabel();
		icon.setIconTextGap(0);
		icon.setOpaque(false);
		pan.add(icon, BorderLayout.CENTER);
		add(pan, BorderLayout.CENTER);
		
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// A null value returns the panel unchanged, still set up for whatever row was drawn
		// before.
		if (value == null) {
			return this;
		}
		
		if (isSelected) {
			this.setBackground(list.getSelectionBackground());
			this.setForeground(list.getSelectionForeground());
			pan.setBackground(list.getSelectionBackground());
			pan.setForeground(list.getSelectionForeground());
		} else {
			Color c = evenRowColor;
			if(difColor) {
				// Odd indexes get the white color and even ones the gray, so row 0 is gray and row
				// 1 white.
				c = (index & 1) == 1 ? evenRowColor : oddRowColor;
			}
			
			this.setBackground(c);
			this.setForeground(list.getForeground());
			pan.setBackground(c);
			pan.setForeground(c);
		}
		
	    // Any non-null value must be an IconListCell, or the cast throws.
	    IconListCell item = (IconListCell) value;
	    icon.setHorizontalAlignment(horizontalAlign);
	    icon.setIcon(item.getIcon());
	    
	    // Gap and text are set in both branches because the shared label keeps the previous row's
	    // settings.
	    if (showText) {
	    	icon.setIconTextGap(4);
	    	icon.setText(item.getValue());
	    } else {
	    	icon.setIconTextGap(0);
	    	icon.setText(null);
	    }
	    
	    return this;
	}
}
