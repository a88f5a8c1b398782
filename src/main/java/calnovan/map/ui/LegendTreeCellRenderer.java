package calnovan.map.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * <p>Title: LegendTreeCellRenderer.java</p>
 * <p>Description: LegendTree에서 CheckBox와 아이콘,Label이 출력되는 방식을 설정</p>
 *
 */
public class LegendTreeCellRenderer extends JPanel implements TreeCellRenderer
{
    private static final long serialVersionUID = -5414061716808351629L;

    protected QuadCheckBox checkBox = new QuadCheckBox();

    protected DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer();

    // -----------------------------------------------------------------------
    // Constructor(s)
    // -----------------------------------------------------------------------
    /**
     * This is the default constructor
     */
    public LegendTreeCellRenderer()
    {
        super();
        setLayout(new BorderLayout(0, 0));
        // The checkbox is at the west edge, which keeps its bounds at the cell's left for
        // hit-testing in isCheckBoxClicked.
        add(checkBox, BorderLayout.WEST);
        add(cellRenderer, BorderLayout.CENTER);
        // The children start with the panel's background and are given it again on every render.
        checkBox.setBackground(getBackground());
        cellRenderer.setBackground(getBackground());
    }

    /**
     * This method returns the width of the check box and the tree cell renderer.
     *
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // The width is the sum of both parts and the height is the taller one. For example, a
        // 16x16 checkbox and a 50x20 label give 66x20.
        Dimension d_check = checkBox.getPreferredSize();
        Dimension d_label = cellRenderer.getPreferredSize();
        int width = d_check.width + d_label.width;
        int height = (d_check.height < d_label.height) ? d_label.height : d_check.height;
        
        return new Dimension(width, height);
    }

    /**
     * This is the only method defined by TreeCellRenderer. This method updates
     * all available values and returns this instance.
     *
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
     *      java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree,
            Object object, boolean selected, boolean expanded, boolean leaf,
            int row, boolean hasFocus){

        checkBox.setBackground(getBackground());
        cellRenderer.setBackground(getBackground());
        // One panel is reused for every row, so checkbox state, icon and background are set again
        // on each call.
        if (((DefaultMutableTreeNode)object).getUserObject() instanceof LayerNode) {
            LayerNode obj = (LayerNode) ((DefaultMutableTreeNode)object).getUserObject();
            checkBox.setVisible(true);
            TreeCheckingModel checkingModel = ((LegendTree) tree).getCheckingModel();

            TreePath path = tree.getPathForRow(row);
            boolean checked = checkingModel.isPathChecked(path);
            // Greyed means partly checked. A checked path that is also greyed shows the
            // grey-checked state, and an unchecked path is unchecked whether greyed or not.
            boolean greyed = checkingModel.isPathGreyed(path);
            if (checked && !greyed) {
                checkBox.setState(QuadButtonModel.State.CHECKED);
            }
            if (checked && greyed) {
                checkBox.setState(QuadButtonModel.State.GREY_CHECKED);
            }
            if (!checked){
                checkBox.setState(QuadButtonModel.State.UNCHECKED);
            }

            this.setLeafIcon(obj.getIcon());
            if (selected) {
                this.setBackground(cellRenderer.getBackgroundSelectionColor());
            }else{
                this.setBackground(cellRenderer.getBackgroundNonSelectionColor());
            }
        }

        // leaf is always passed as true, so the label uses the leaf icon, which was just set to
        // this node's legend icon.
        cellRenderer.getTreeCellRendererComponent(tree, object, selected, expanded, true, row,  hasFocus);

        return this;
    }

    // -----------------------------------------------------------------------
    // Instance Method(s)
    // -----------------------------------------------------------------------
    /**
     * Returns whether the given point lies in the check box portion of this cell.
     */
    public boolean isCheckBoxClicked(int x, int y) {
        return checkBox.getBounds().contains(x, y);
    }

    /**
     * Returns whether the given point lies in the label portion of this cell.
     */
    public boolean isLabelClicked(int x, int y) {
        return cellRenderer.getBounds().contains(x, y);
    }

    /**
     * Sets the background; a ColorUIResource (default) is replaced by null.
     */
    public void setBackground(Color color) {
        // A null background makes the panel take its parent's colour, so a look-and-feel default
        // does not hide the tree background.
        if(color instanceof ColorUIResource) {
            color = null;
        }
        super.setBackground(color);
    }

    /**
     * Sets the icon used while a node is visible and has children and is not a
     * leaf.
     */
    public void setOpenIcon(Icon newIcon) {
        cellRenderer.setOpenIcon(newIcon);
    }

    /**
     * Sets the icon used when a node is visible, and has children, but is not
     * expanded.
     */
    public void setClosedIcon(Icon newIcon) {
        cellRenderer.setClosedIcon(newIcon);
    }

    /**
     * Sets the icon used for leaf nodes.
     */
    public void setLeafIcon(Icon newIcon) {
        cellRenderer.setLeafIcon(newIcon);
    }

} // LegendTreeCellRenderer
