/*
 * Draws every ComplexListNode row with one reused panel: a check box on the left, the title in the
 * middle and three icon check boxes acting as buttons on the right. Each
 * getListCellRendererComponent call resets the shared children from the node it gets. The
 * is...Clicked methods test a cell-relative point against the children's current bounds, so they
 * follow the layout of the last painted cell. Icons are loaded through GUIUtil, with "f-" plus the
 * name for the normal state and "t-" plus the name for the selected state.
 */
package calnovan.map.ui;

import calnovan.map.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ComplexListCellRenderer extends JPanel 
	implements ListCellRenderer
{

	private static final long serialVersionUID = -4634636677826887909L;
	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
	
	/**
	 * Index order matches ComplexListNode.BTN_PERFORM, BTN_RENAME and BTN_DELETE (0, 1, 2), placed
	 * west, center and east.
	 */
	private JCheckBox[] buttons = {new JCheckBox(), new JCheckBox(), new JCheckBox()};
	private JCheckBox btnChecked = new JCheckBox();
	private JPanel panButtons	= new JPanel();	
	private JPanel panTitle	= new JPanel();
	private JLabel txtTitle = new JLabel();
	private Insets insets = new Insets(0,0,0,0);
	
	/**
	 * Needs at least four icon names: 0 for the check box, 1 to 3 for the buttons. A name such as
	 * "home" loads "f-home" and "t-home".
	 */
	public ComplexListCellRenderer(String[] icons){				
		panButtons.setLayout(new BorderLayout());
		btnChecked.setMargin(insets);
		for(int x=0; x<buttons.length; x++){
			buttons[x].setMargin(insets);
		}
		panButtons.add(buttons[0], BorderLayout.WEST);
		panButtons.add(buttons[1], BorderLayout.CENTER);
		panButtons.add(buttons[2], BorderLayout.EAST);
		
		btnChecked.setIcon(GUIUtil.loadIcon("f-"+icons[0]));
		buttons[0].setIcon(GUIUtil.loadIcon("f-"+icons[1]));
		buttons[1].setIcon(GUIUtil.loadIcon("f-"+icons[2]));
		buttons[2].setIcon(GUIUtil.loadIcon("f-"+icons[3]));
		btnChecked.setSelectedIcon(GUIUtil.loadIcon("t-"+icons[0]));
		buttons[0].setSelectedIcon(GUIUtil.loadIcon("t-"+icons[1]));
		buttons[1].setSelectedIcon(GUIUtil.loadIcon("t-"+icons[2]));
		buttons[2].setSelectedIcon(GUIUtil.loadIcon("t-"+icons[3]));
		
		panTitle.setLayout(new BorderLayout(0,0));
		panTitle.add(txtTitle,BorderLayout.CENTER);
		
		setLayout(new BorderLayout(0,0));
				
		add(btnChecked,BorderLayout.WEST);
		add(panTitle,BorderLayout.CENTER);
		add(panButtons,BorderLayout.EAST);
		
		setChildCompColor(getBackground());
	}
	
	/**
	 * Applies one color to the panel and all its children so no child shows a different
	 * background.
	 */
	private void setChildCompColor(Color c){
		setBackground(c);
		panButtons.setBackground(c);
		panTitle.setBackground(c);
		btnChecked.setBackground(c);
		for(int x=0; x<buttons.length; x++){
			buttons[x].setBackground(c);
		}
	}
	
	/**
	 * The isSelected and cellHasFocus flags are not used; a value that is not a ComplexListNode
	 * returns the panel unchanged from the previous row.
	 */
	public Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		// Re-applied on every call because ComplexList.setBackground may change the panel color,
		// and the unchecked branch below recolors panTitle.
		setChildCompColor(getBackground());
		
		if(!(value instanceof ComplexListNode)) return this;
		
		ComplexListNode node = (ComplexListNode)value;
		
		buttons[ComplexListNode.BTN_RENAME].setEnabled(node.isEditable());
		buttons[ComplexListNode.BTN_DELETE].setEnabled(node.isRemovable());
		// The panel is shared by all rows, so every button is cleared before the node's mark is
		// applied. The mark must be -1 or 0 to 2; for example BTN_RENAME (1) selects the middle
		// button.
		for(int x=0; x<buttons.length; x++){
			buttons[x].setSelected(false);
		}
		int idx = node.getSelectedButtonIndex();
		if(idx != -1) buttons[idx].setSelected(true); 
		
		
		txtTitle.setText(node.getTitle());
		
		// For a FavoriteNode the check box shows its home flag instead of its checked flag.
		if(node instanceof FavoriteNode){
			boolean isHome = ((FavoriteNode)node).isHome();
			btnChecked.setSelected(isHome);
		}else{
			btnChecked.setSelected(node.isChecked());
		}
		
		
		Border border = null;
		// A checked node gets a blue title and a 2-pixel border in the list's selection color;
		// others get a 1-pixel empty border.
		if(node.isChecked()){
			txtTitle.setForeground(Color.BLUE);
			border = BorderFactory.createLineBorder(list.getSelectionBackground(),2);
		}else{
			txtTitle.setForeground(Color.BLACK);
			panTitle.setBackground(list.getBackground());
			panTitle.setForeground(list.getForeground());
			
			border =  NO_FOCUS_BORDER;
		}		
		
		setBorder(border);
		return this;
	}	
	
	
	/**
	 * btnChecked is a direct child, so its bounds are already in the cell coordinates that
	 * ComplexList passes.
	 */
	public boolean isCheckedNodeClicked(int x, int y){
		return btnChecked.getBounds().contains(x,y); 
	}
	
	public boolean isExecuteClicked(int x, int y){
		// The buttons sit inside panButtons, so their bounds are shifted by the panel's origin.
		// For example, panel x=140 and button x=20 with width 20 give a hit range of x 160 to 179.
		Rectangle boxRec = panButtons.getBounds();
		Rectangle textRec = buttons[0].getBounds();
		Rectangle chk = new Rectangle(boxRec.x + textRec.x,
									  boxRec.y + textRec.y,
									  textRec.width,
									  textRec.height);
		
		return chk.contains(x,y);
	}
	
	/**
	 * Same offset test as isExecuteClicked, applied to the middle button.
	 */
	public boolean isChangeNameClicked(int x, int y){
		Rectangle boxRec = panButtons.getBounds();
		Rectangle textRec = buttons[1].getBounds();
		Rectangle chk = new Rectangle(boxRec.x + textRec.x,
									  boxRec.y + textRec.y,
									  textRec.width,
									  textRec.height);
		
		return chk.contains(x,y);
	}
	
	/**
	 * Same offset test as isExecuteClicked, applied to the right-hand button.
	 */
	public boolean isDeleteClicked(int x, int y){
		Rectangle boxRec = panButtons.getBounds();
		Rectangle textRec = buttons[2].getBounds();
		Rectangle chk = new Rectangle(boxRec.x + textRec.x,
									  boxRec.y + textRec.y,
									  textRec.width,
									  textRec.height);
		
		return chk.contains(x,y);
	}
}
