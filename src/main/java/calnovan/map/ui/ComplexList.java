/*
 * A JList of ComplexListNode rows, each drawn by a ComplexListCellRenderer as a check box, a title
 * and three buttons. One mouse listener finds the row under the pointer by dividing y by the
 * renderer's preferred height. It then moves the point into cell coordinates and asks the renderer
 * which part it hits. Moves pick a tooltip from tipText. Presses mark the node's pressed button
 * and send an ActionEvent, whose command names the part hit, to the single registered listener.
 * The clear and lookup methods cast the model to DefaultListModel of ComplexListNode, so any other
 * model or item type throws ClassCastException.
 */
package calnovan.map.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class ComplexList extends JList<Object>{

	private static final long serialVersionUID = -3779563999756332190L;
	
	/**
	 * Holds at most one listener; setActionListener replaces it instead of adding another.
	 */
	private ActionListener actionListener = null;
	/**
	 * Shared with the inner mouse listener, which uses its preferred height as the row height and
	 * its hit tests to find the part pressed.
	 */
	ComplexListCellRenderer renderer = null;

	
	/**
	 * Fixes the renderer's preferred size at 200x26, so the mouse listener treats each row as 26
	 * pixels high. The same listener object is registered for both clicks and motion.
	 */
	public ComplexList(ComplexListCellRenderer r){
		renderer = r;
		renderer.setPreferredSize(new Dimension(200,26));
		setCellRenderer(renderer);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setBackground(Color.WHITE);
		
		CellCheckedListener event = new CellCheckedListener();
		addMouseListener(event);
		addMouseMotionListener(event);

	}
	/**
	 * Passes the color on to the renderer so the cell panels match the list; the null and type
	 * checks mean that without a ComplexListCellRenderer only the list itself is colored.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		ListCellRenderer<?> r = getCellRenderer();
		if(r!=null && r instanceof ComplexListCellRenderer ){
			((ComplexListCellRenderer)r).setBackground(color);
		}
	}
	/**
	 * Replaces any earlier listener; passing null stops all events.
	 */
	public void setActionListener(ActionListener listener){
		if(actionListener!=null){
			actionListener = null;
		}
		actionListener = listener;
	}
	
	/**
	 * Does nothing when no listener is set.
	 */
	void fireActionEvent(ActionEvent e){
		if(actionListener != null)actionListener.actionPerformed(e);
	}
	
	/**
	 * Clears the pressed-button mark on every node, so no row draws a selected button.
	 */
	public void clearButtonState(){
		DefaultListModel<?> listModel = (DefaultListModel<?>)getModel();
		
		for(int i=0; i<listModel.size(); i++){
			ComplexListNode node = (ComplexListNode)listModel.get(i);
			node.setSelectedButtonIndex(-1);
		}
	}
	
	/**
	 * Scans the model in order and returns the first checked node, or null when none is checked or
	 * the model is empty.
	 */
	public ComplexListNode getCheckedNode(){
		DefaultListModel<?> listModel = (DefaultListModel<?>)getModel();
		
		for(int i=0; i<listModel.size(); i++){
			ComplexListNode node = (ComplexListNode)listModel.get(i);
			if(node.isChecked()){
				return node;
			}
		}
		return null;
	}
	
	public void clearCheckedState(){
		DefaultListModel<?> listModel = (DefaultListModel<?>)getModel();
		
		for(int i=0; i<listModel.size(); i++){
			ComplexListNode node = (ComplexListNode)listModel.get(i);
			node.setChecked(false);
		}
	}
	
	/**
	 * Sets every node back to removable, so the delete button is allowed on all rows again.
	 */
	public void clearRemoveState(){
		DefaultListModel<?> listModel = (DefaultListModel<?>)getModel();
		
		for(int i=0; i<listModel.size(); i++){
			ComplexListNode node = (ComplexListNode)listModel.get(i);
			node.setRemovable(true);
		}
	}

	
	/**
	 * Tooltips by part: 0 check box, 1 execute button, 2 rename button, 3 delete button.
	 */
	String[] tipText = {"","","",""};
	/**
	 * Ignores null or any array whose length is not 4 and keeps the previous texts; the array
	 * itself is kept as given.
	 */
	public void setToolTipText(String[] txt){
		if(txt == null) return;
		if(txt.length != 4) return;
		tipText = txt;
	}
	private class CellCheckedListener extends MouseAdapter{

		
		@Override
		public void mouseMoved(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			
			// With 26-pixel rows, y=60 gives row 2; getCellBounds returns null past the last item,
			// which clears the tooltip.
			int row = y / renderer.getPreferredSize().height;
			Rectangle rect = getCellBounds(row,row);
			if(rect == null){
				setToolTipText("");								
				return;
			}
			
			// Coordinates are made relative to the cell because the renderer's child bounds are in
			// its own panel space; the check box is tested first, then the three buttons left to
			// right.
			if(renderer.isCheckedNodeClicked(x-rect.x, y-rect.y)){		
				setToolTipText(tipText[0]);				
			}else if(renderer.isExecuteClicked(x-rect.x, y-rect.y)){
				setToolTipText(tipText[1]);
			}else if(renderer.isChangeNameClicked(x-rect.x, y-rect.y)){
				setToolTipText(tipText[2]);				
			}else if(renderer.isDeleteClicked(x-rect.x, y-rect.y)){
				setToolTipText(tipText[3]);
			}else{
				setToolTipText("");
			}					
		}
			
		@Override
		public void mousePressed(MouseEvent e) {
			// Resets every node first, so at most one row shows a pressed button after this press.
			clearButtonState();
			
			int x = e.getX();
			int y = e.getY();
			
			int row = y / renderer.getPreferredSize().height;
			Rectangle rect = getCellBounds(row,row);
			if(rect == null) return;
			// The pressed row becomes the selection, which the action listeners read.
			setSelectedIndex(row);
			
			if(renderer.isCheckedNodeClicked(x-rect.x, y-rect.y)){
				// Acts on the row computed above.
				ComplexListNode node = (ComplexListNode)getModel().getElementAt(row);
				
				// A check box press only clears the button mark and reports "checkedClicked" with
				// the node as source; the node's checked flag is not changed here.
				node.setSelectedButtonIndex(-1);
				repaint();
				fireActionEvent(new ActionEvent(node,ActionEvent.ACTION_PERFORMED,"checkedClicked"));
				
			}else if(renderer.isExecuteClicked(x-rect.x, y-rect.y)){
				ComplexListNode node = (ComplexListNode)getModel().getElementAt(row);
				node.setSelectedButtonIndex(ComplexListNode.BTN_PERFORM);
				repaint();	
				fireActionEvent(new ActionEvent(node,ActionEvent.ACTION_PERFORMED,"executeClicked"));
			}else if(renderer.isChangeNameClicked(x-rect.x, y-rect.y)){
				
				ComplexListNode node = (ComplexListNode)getModel().getElementAt(row);
				// Rename is reported only for editable nodes; otherwise the event carries the
				// string "NullChecked" as source rather than the node.
				if(node.isEditable()){
					node.setSelectedButtonIndex(ComplexListNode.BTN_RENAME);
					repaint();
					fireActionEvent(new ActionEvent(node,ActionEvent.ACTION_PERFORMED,"renameClicked"));
				}else{
					fireActionEvent(new ActionEvent("NullChecked",ActionEvent.ACTION_PERFORMED,"nullClicked"));
				}
				
			}else if(renderer.isDeleteClicked(x-rect.x, y-rect.y)){

				ComplexListNode node = (ComplexListNode)getModel().getElementAt(row);
				// Delete needs both editable and removable; the renderer greys the button by
				// removable alone.
				if(node.isEditable() && node.isRemovable()){
					node.setSelectedButtonIndex(ComplexListNode.BTN_DELETE);
					repaint();
					fireActionEvent(new ActionEvent(node,ActionEvent.ACTION_PERFORMED,"removeClicked"));
				}else{
					fireActionEvent(new ActionEvent("NullChecked",ActionEvent.ACTION_PERFORMED,"nullClicked"));
				}
			}else{
				// A press on the title area or the border reports "nullClicked", but the row stays
				// selected.
				fireActionEvent(new ActionEvent("NullChecked",ActionEvent.ACTION_PERFORMED,"nullClicked"));
			}	
			
			repaint();		
		}
	}
}
