package calnovan.map.ui;

import calnovan.map.GUIUtil;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.Sorter;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.ThemeStyle;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DropMode;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <p>Title: LegendTree.java</p>
 * <p>Description: Layer 정보로 구성된 트리창(범례창) </p>
 *
 */
public class LegendTree extends JTree {
    private static final long serialVersionUID = 5775160225478542650L;

    private TreeCheckingModel checkingModel;
    private ActionListener actionListener = null;
    private String title = "범례";

    /**
     * constructor
     */
    public LegendTree() {
        super();

        // The model is installed before the checking model is created so that the checking model
        // binds to it from the start.
        this.setModel(getNullTreeModel());
        this.setCheckingModel(new TreeCheckingModel(this.treeModel));
        this.setCellRenderer( new LegendTreeCellRenderer());

        this.addMouseListener(new NodeCheckListener());
        // 여러 Node를 불연속적으로 선택할 수 있게 한다
        selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // 각 노드 왼쪽에 붙어있는 (interior node를 위한?) 접힘->펼쳐짐 기호를 숨김
        this.setShowsRootHandles(false);

        // Drag소스 및 Drop타겟 설정
        this.setDragEnabled(true);
        this.setTransferHandler(new LegendTreeTransferHandler());
        this.setDropMode(DropMode.ON);
    } // LegendTree

    /**
     * 한장의 지도에 대한 정보(MapCfg)를 바탕으로 트리구조 구성
     * @param cfg 한장의 지도에 대한 구성 정보
     */

    public void init(MapCfg cfg) {
        if (cfg == null) {
            return;
        }
       // Swapping in a placeholder model first makes the checking model drop the old tree before
       // the new one is attached.
       if (getModel() != null) {
           this.setModel(getNullTreeModel());
        }
       this.setModel(getTreeModel(cfg));
       validateLayerTreeState(new TreePath(getModel().getRoot()));
       this.setBackground(Color.WHITE);
    }

    public void update(MapCfg cfg) {
        if (cfg == null) {
            return;
        }
       validateLayerTreeState(new TreePath(this.getModel().getRoot()));
    }
    
    /**
     * 현재 TreeModel을 다시 구성
     * @param cfg 한장의 지도에 대한 구성 정보
     */
    public void reset(MapCfg cfg) {
        if (cfg == null) {
            return;
        }
        // setModel(null) also clears the checking model's tree model through the override below.
        if (this.getModel() != null) {
            this.setModel(null);
         }
        this.setModel(getTreeModel(cfg));
        validateLayerTreeState(new TreePath(this.getModel().getRoot()));
        
    }

    /**
     * 한장의 지도에 대한 정보(MapCfg) 중 현재 스케일에 적용하는 정보만을 이용하여 트리구조를 구성
     * @deprecated
     * @param cfg
     *            한장의 지도에 대한 구성 정보
     */
    @Deprecated
    public void initxx(MapCfg cfg, int scale) {
        if (cfg == null) {
            return;
        }
       if (getModel() != null) {
            this.setModel(null);
         }
       this.setModel(getTreeModel(cfg, scale));
        validateLayerTreeState(new TreePath(getModel().getRoot()));
        this.expandAll();
     }

    /**
     * 한장의 지도구성정보를 이용하여 트리구조를 구성
     * 
     * @param cfg
     *            한장의 지도에 대한 구성 정보
     */

    private TreeModel getTreeModel(MapCfg cfg, int scale) {

        // 노드 유형: 0 = 루트, 1 = 그룹, 2 = 레이어, 4 = 테마
        DefaultMutableTreeNode treeNodes = new DefaultMutableTreeNode(
                new LayerNode(title, 0, null));
        DefaultMutableTreeNode groupNode = null;
        DefaultMutableTreeNode layerNode = null;

        LayerGroup[] lyrGroup = cfg.toLayerGroupArray();      
        for(LayerGroup group : lyrGroup ) {
           treeNodes.add(groupNode = new DefaultMutableTreeNode(
                   new LayerNode(group.getName(), 1, null)));
            LayerInfo[] lyr = cfg.toLayerInfoArray(group.getName());              
            // Walks the array backwards, so the last layer in the configuration becomes the first
            // child of its group.
            for (int j = lyr.length - 1; j >= 0; j--) {
                LayerInfo info = lyr[j];
                if (!info.isLayerVisible()) {
                    continue;
                }
                // Keeps only layers where minScale <= scale <= maxScale. Both ends are inclusive.
                if (info.getLayerMinScale() > scale) {
                    continue;
                }
                if (info.getLayerMaxScale() < scale) {
                    continue;
                }
            
                layerNode = new DefaultMutableTreeNode(new LayerNode(info,
                        2, GUIUtil.getLegendIcon(info
                                .getLayerName(), info.getLayerType(), info
                                .getDefaultStyle(), 40, 20, false)));
                groupNode.add(layerNode);
                if (info.isThemeStyle()) {
                    HashMap<String, ThemeStyle> hashmap = info.getThemeStyles();
                    if (hashmap != null && hashmap.size()>0) {
                        ArrayList<ThemeStyle> themes = new ArrayList<ThemeStyle>(hashmap.size());
                        themes.addAll(hashmap.values());
                        // Themes come out of a HashMap in no fixed order, so they are sorted
                        // before being added to keep the child order stable.
                        Sorter.sortThemeStyle(themes);
                        for( ThemeStyle gStyle : themes ) {    
                            layerNode.add(new DefaultMutableTreeNode(
                                    new LayerNode(info, gStyle.getThemeName(),
                                            gStyle.getThemeValue(),
                                            4,GUIUtil.getLegendIcon(info
                                                    .getLayerName(), info.getLayerType(), gStyle.getStyle(), 40, 20, false ))));
                        }
                    }
                }
            }        
        }
              
        return new DefaultTreeModel(treeNodes);
    }

    private TreeModel getTreeModel(MapCfg cfg) {

        DefaultMutableTreeNode treeNodes = new DefaultMutableTreeNode(
                new LayerNode(title, 0, null));
        DefaultMutableTreeNode groupNode = null;
        DefaultMutableTreeNode layerNode = null;
        
        LayerGroup[] lyrGroup = cfg.toLayerGroupArray();
        for(LayerGroup group: lyrGroup) {        
            treeNodes.add(groupNode = new DefaultMutableTreeNode(
                    new LayerNode(group.getName(), 1, null)));
            LayerInfo[] lyr = cfg.toLayerInfoArray(group.getName());
            //layer   
            for (int j = lyr.length - 1; j >= 0; j--) {
                LayerInfo info = lyr[j];
                layerNode = new DefaultMutableTreeNode(new LayerNode(info,
                        2, GUIUtil.getLegendIcon(info.getLayerName(), info.getLayerType(), info.getDefaultStyle(), 32, 16, false)));
                groupNode.add(layerNode);
                if (info.isThemeStyle()) {
                    HashMap<String, ThemeStyle> hashmap = info.getThemeStyles();
                    if (hashmap != null && hashmap.size()>0) {
                        ArrayList<ThemeStyle> themes = new ArrayList<ThemeStyle>(hashmap.size());
                        themes.addAll(hashmap.values());
                        Sorter.sortThemeStyle(themes);
                        for( ThemeStyle gStyle : themes ) {    
                            layerNode.add(new DefaultMutableTreeNode(
                                    new LayerNode(info, gStyle.getThemeName(),
                                            gStyle.getThemeValue(),
                                            4,GUIUtil.getLegendIcon(info
                                                    .getLayerName(), info.getLayerType(), gStyle.getStyle(), 32, 16, false))));
                        }
                    }
                }
            }        
        }
              
        return new DefaultTreeModel(treeNodes);
    }

    private TreeModel getNullTreeModel()
    {
        // The root holds a plain String, so the renderer shows no checkbox state for it and the
        // event handling ignores it.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("LegendTree");
        return new DefaultTreeModel(root);
    }

    /**
     * Sets the background of the tree and of its cell renderer.
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        TreeCellRenderer r = getCellRenderer();
        // The renderer must be a LegendTreeCellRenderer because of the cast that follows.
        if (r != null) {
            ((LegendTreeCellRenderer)r).setBackground(color);
        }
    }

    /**
     * Sets the TreeModel that will provide the data.
     */
    public void setModel(TreeModel newModel) {
        // do the default action
        super.setModel(newModel);

        // update the checking model
        if (checkingModel != null) {
            checkingModel.setTreeModel(newModel);
        }
    }

    /**
     * Returns the checking model being used by this tree.
     */
    TreeCheckingModel getCheckingModel() {
        return checkingModel;
    }

    /**
     * Sets the checking model to be used by this tree, also resetting the tree
     * model for the new model. A listener is added to the
     * <code>checkingModel</code> to update the tree when the checking state
     * changes.
     */
    public void setCheckingModel(TreeCheckingModel newCheckingModel) {
        // check old model
        TreeCheckingModel oldCheckingModel = this.checkingModel;
        if (oldCheckingModel != null) {
            // Detaching the old model's tree stops it from tracking this tree's nodes after it is
            // replaced.
            oldCheckingModel.setTreeModel(null); // this is important to do
        }

        // set the model
        this.checkingModel = newCheckingModel;

        // no model available
        if (checkingModel == null) return;
        checkingModel.setTreeModel(this.getModel());

        // this listener listens to checking changes
        checkingModel.addTreeCheckingListener(new TreeCheckingListener() {
            public void valueChanged(TreeCheckingEvent e) {
                performCheckboxValueChanged(e);
                repaint();
            }
        });
    }

    /**
     * Rendering 화면에서 체크박스에 이벤트 발생시 동작을 설정
     */
    private void performCheckboxValueChanged(TreeCheckingEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getLeadingPath()
                .getLastPathComponent();
        // Skips nodes whose user object is not a LayerNode, such as the placeholder root.
        if (!(node.getUserObject() instanceof LayerNode)) return;
        LayerNode layerNode = (LayerNode)node.getUserObject();
        if (layerNode != null) {
            String cmd= null;
            LayerInfo info = layerNode.getLayerInfo();

            switch (layerNode.getNodeType()) {
                 // 최상위 노드인 Root 노드가 선택된 경우
                case 0:
                    // Root and group nodes only fire a command, with the node name as the source.
                    // Listeners decide which layers change.
                    cmd = e.isChecked() ? "allLayerVisible" : "allLayerInvisible";
                    fireActionEvent(new ActionEvent("ROOT", ActionEvent.ACTION_PERFORMED,cmd));
                    break;
                // 레이어 그룹노드가 선택된 경우
                case 1:
                    cmd = e.isChecked() ? "layerGroupVisible" : "layerGroupInvisible";
                    fireActionEvent(new ActionEvent(layerNode.getName(), ActionEvent.ACTION_PERFORMED, cmd));
                    break;
                // 레이어가 선택된 경우
                case 2:
                    // Checking or unchecking a layer sets every one of its themes to the same
                    // state, so the children follow the parent.
                    info.setLayerVisible(e.isChecked());
                    if (info.isThemeStyle()) {
                        for(ThemeStyle theme : info.getThemeStyles().values()) {
                            theme.setVisible(e.isChecked());
                        }
                    }
                    fireActionEvent(new ActionEvent(info, ActionEvent.ACTION_PERFORMED, "layerVisibleChanged"));
                    break;
                // 레이어의 테마가 선택된 경우
                case 4:
                    // Checking a theme turns its hidden layer on. Unchecking the last visible
                    // theme turns the layer off. Anything else is reported as themeVisibleChanged.
                    // Example: with three themes where only this one was visible, unchecking it
                    // makes sameAll true and the layer is hidden.
                    boolean chk = e.isChecked();
                    // 현재 체크된 테마를 해당레이어의 테마목록에서 찾음
                    String key = layerNode.getAlias();
                    ThemeStyle s = info.getThemeStyles().get(key);
                    s.setVisible(chk);
                    // 동일 레이어의 테마가 모두 현재 체크 상태와 같은지 검사
                    boolean sameAll = true;
                    for( ThemeStyle theme : info.getThemeStyles().values()) {
                        if ( theme.isVisible() != chk) {
                            sameAll = false;
                            break;
                        }
                    }
                    // 테마가 체크되었는데 레이어가 꺼져 있으면 레이어도 체크
                    if (chk && !info.isLayerVisible()) {
                        info.setLayerVisible(chk);
                        fireActionEvent(new ActionEvent(info, ActionEvent.ACTION_PERFORMED, "layerVisibleChanged"));
                    }else if(!chk &&sameAll) {
                        // 레이어도 unchekc! 다른 테마가 모두 unchek상태임
                        info.setLayerVisible(chk);
                        fireActionEvent(new ActionEvent(info, ActionEvent.ACTION_PERFORMED, "layerVisibleChanged"));
                    }else {
                        fireActionEvent(new ActionEvent(info, ActionEvent.ACTION_PERFORMED, "themeVisibleChanged"));
                        
                    }
                    break;
                // 그외의 경우 처리하지 않음
                default:
                    break;
            }
        }
    }

    /**
     * Notify all listeners of the ActionEvent that has occurred.
     */
    void fireActionEvent(ActionEvent e) {
        // Only one listener is held, and setActionListener replaces it. With none set, events are
        // dropped.
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }
    /**
     * 체크여부에 따라 범례트리의 상태변경
     */
    public void validateLayerTreeState(TreePath path)
    {
        // The user object must be a LayerNode. The placeholder root from getNullTreeModel holds a
        // String, so only call this on a model built by getTreeModel.
        DefaultMutableTreeNode m = (DefaultMutableTreeNode) path.getLastPathComponent();
        LayerNode layerTreeNode = (LayerNode) m.getUserObject();
        // 현재 노드가 레이어 인 경우
        if (layerTreeNode.getNodeType() == 2) {
            LayerInfo lyrInfo = layerTreeNode.getLayerInfo();
            if (lyrInfo.isLayerVisible() )  {
                // 레이어 버튼이 체크된 상태로 변경
                this.getCheckingModel().checkPath(path);
            } else {
                // 레이어 버튼이 언체크상태로 변경
                this.getCheckingModel().uncheckPath(path);
            }
        }else if (layerTreeNode.getNodeType() == 4) {
            LayerInfo info = layerTreeNode.getLayerInfo();
            String key = layerTreeNode.getAlias();
            ThemeStyle s = info.getThemeStyles().get(key);
            //레이어가 체크시에만 테마를 체크하고, 레이어가 언체크시 모든 테마 언체크
            if (info.isLayerVisible() ) {
                if (s.isVisible()) {
                    this.getCheckingModel().checkPath(path);
                }else {
                    this.getCheckingModel().uncheckPath(path);
                }
            }else {
                this.getCheckingModel().uncheckPath(path);
            }
        }
               
        TreePath childPath;
        for (TreePath cpath : getCheckingModel().getChildrenPath(path)){
            childPath = cpath;
            validateLayerTreeState(childPath);
        }
    }

    /**
     * LegendTree 의 모든 노드를 펼친다
     */
    public void expandAll() {
        // Row 0 is the root. Expansion is recursive over every descendant.
        expandSubTree(this.getPathForRow(0));
    }

    /**
     * 지정된 노드 이하의 모든 노트를 펼친다
     * @param path TreePath
     */
    private void expandSubTree(TreePath path) {
        expandPath(path);
        Object node = path.getLastPathComponent();
        int childrenNumber = getModel().getChildCount(node);
        TreePath childrenPath[] = new TreePath[childrenNumber];
        for (int childIndex = 0; childIndex < childrenNumber; ++childIndex) {
            childrenPath[childIndex] = path.pathByAddingChild((Object)
            getModel().getChild(node, childIndex));
            expandSubTree(childrenPath[childIndex]);
        }
    }
    /**
     * 레이어그룹 노드만 펼친다
     */
    protected void expandLayerGroup() {
        expandSubLayer(this.getPathForRow(0));
    }

    /**
     * 지정된 노드 이하 레이어 그룹노드만 펼친다
     * @param path TreePath
     */
    private void expandSubLayer(TreePath path) {
        Object node = path.getLastPathComponent();
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        LayerNode layerTreeNode = (LayerNode)((DefaultMutableTreeNode) treeNode).getUserObject();

        // Stops at layer nodes, so groups expand but layers keep their theme children collapsed.
        if ((layerTreeNode == null) || (layerTreeNode.getNodeType() == 2)) {
            return;
        }
        expandPath(path);
        int childrenNumber = getModel().getChildCount(node);
        TreePath childrenPath[] = new TreePath[childrenNumber];
        for(int childIndex = 0; childIndex < childrenNumber; ++childIndex) {
            childrenPath[childIndex] = path.pathByAddingChild((Object)
            getModel().getChild(node, childIndex));
            expandSubLayer(childrenPath[childIndex]);
        }
    }

    // -----------------------------------------------------------------------
    // Inner Class(es): NodeCheckListener
    // -----------------------------------------------------------------------
    /**
     * 마우스이벤트 처리용 인너클래스로, 트리에 추가된다. 마우스가 클릭 되었을 때 체크박스 영역이면 해당 Node의 체크상태를 바꾼다.
     */
    private class NodeCheckListener extends MouseAdapter {

        /**
         * The mouse listed was clicked. Now determine if it happened on a node.
         * If so, update the status of the tree nodes.
         */
        public void mouseClicked(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();

            int row = getRowForLocation(x, y);
            if (row == -1) { return; }
       
            Rectangle rect = getRowBounds(row);
            if (rect == null) { return; }

            // Retrieve the appropriate entity for this node.
            TreePath p = getSelectionPath();
            if (p == null) {
                return;
            }           
            clearButtonState();

            // Requires exactly the left button with no modifier keys held. Shift-click or
            // ctrl-click is ignored.
            if (e.getModifiers() == e.BUTTON1_MASK) {
                LegendTreeCellRenderer renderer = (LegendTreeCellRenderer)LegendTree.this.getCellRenderer();
                // The point is made relative to the row's top-left corner because the renderer's
                // child bounds are in cell coordinates.
                if (renderer.isCheckBoxClicked(x - rect.x, y - rect.y)) {
                    getCheckingModel().toggleCheckingPath(getPathForRow(row));
                }
                LegendTree.this.updateUI();
                LegendTree.this.repaint();              
            }
        }
    }

    private void clearButtonState(){
        clearButtonState(this.getPathForRow(0));
    }

    private void clearButtonState(TreePath path) {
        Object node = path.getLastPathComponent();
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        if (treeNode == null) {
            return;
        }
        int childrenNumber = getModel().getChildCount(node);
        TreePath[] childrenPath = new TreePath[childrenNumber];
        for (int childIndex = 0; childIndex < childrenNumber; ++childIndex) {
            childrenPath[childIndex] = path.pathByAddingChild((Object)getModel().getChild(node, childIndex));
            clearButtonState(childrenPath[childIndex]);
        }
    }

    /**
     * 범례트리에서 발생되는 이벤트를 감지하는 리스너를 설정한다
     */
    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }
} // LegendTree
