/*
 * Lets the user pick drawing tools for shapes on a MapView, edit the selected shape's line, fill,
 * font and opacity settings, and save all drawn shapes as one XML string. The constructor builds a
 * row of tool buttons plus four attribute bars, all hidden at first. Tool buttons go through
 * ToolButtonActionListener, which hides the bars and installs a new MapTool on the map. When the
 * EditGrShape tool reports a selected shape, performGrShapeSelectAction shows the matching bar and
 * loads its controls from that shape; control listeners then write changes back to the edited
 * shape and redraw. Save and image requests go out through one ActionListener with commands such
 * as "checkGrShapeTitle", "insertGrShape", "updateGrShape" and "reguestGrImage", and the host
 * answers a title check by calling setIsExist.
 */
package calnovan.map.ui;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.map.GUIUtil;
import calnovan.map.MapViewPane;
import calnovan.map.draw.DrawBox;
import calnovan.map.draw.DrawEllipse;
import calnovan.map.draw.DrawImage;
import calnovan.map.draw.DrawLine;
import calnovan.map.draw.DrawPencil;
import calnovan.map.draw.DrawPoly;
import calnovan.map.draw.DrawText;
import calnovan.map.draw.EditGrShape;
import calnovan.map.draw.GrImage;
import calnovan.map.draw.GrShape;
import calnovan.map.draw.GrText;
import calnovan.utils.LiteList;
import calnovan.utils.XMLUtil;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;
import calnovan.view.style.StrokeManager;
import calnovan.view.tool.MapTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Draw Pane-Tool Bar을 처리할 수 있는 기능을 제공한다.
 */
public class DrawToolBar extends JPanel {
    private static final long serialVersionUID = -1655676809905480428L;
    
    /**
     * Target width and height handed to PanelAnimator when the color palette is opened in
     * performColorClicked.
     */
    final int PALETTE_WIDTH  = 516;
    final int PALETTE_HEIGHT = 259;

    /**
     * Every handler reaches the MapView, its layered pane and the draw-tool visibility through
     * this pane.
     */
    private MapViewPane viewPane  = null;
    /**
     * Holds only the toggle buttons made by createToggleButton, so at most one drawing tool shows
     * as selected; the save and delete buttons are plain JButtons and stay outside it.
     */
    private ButtonGroup btnGroup  = new ButtonGroup();

    /*                        Component                           */
    private JToolBar   drawToolBar = null, fontToolBar = null, saveToolBar = null;
    // line
    private JComboBox cboLineType   = null, cboLineWidth = null;
    /**
     * The background of each swatch is the color shown to the user, and performColorClicked reads
     * it to seed the color palette.
     */
    private JPanel    panLineColor  = null, panFillColor = null;

    // Font
    private JComboBox cboFontName   = null, cboFontType = null;
    private JPanel    panFontColor  = null;
    private JTextField txtSaveName = null;           // 그리기 객체 이름  
    /**
     * Title the current drawing was saved or loaded under; performSaveApply compares the typed
     * name against it to choose between an update and a title check.
     */
    private String grShapeTitle    = null;
    private JButton   btnSaveApply = null;
    /**
     * Message label in the save bar, rewritten by showSaveToolBar, performSaveApply and
     * setIsExist.
     */
    private JLabel    txtGuide     = null;           // 안내메시지 
    
    
    // Opacity
    private JPanel     opacityToolBar = null;
    /**
     * Range 0 to 10, in tenths of opacity.
     */
    private JSlider    sliderOpacity  = null;
    
    /**
     * Created on the first swatch click and then reused; it lives in the view pane's popup layer,
     * not in this panel.
     */
    private ColorPanel colorPanel = null;
    
    /**
     * Created lazily by performTextToolAction or performGrTextModify; its bounds also supply the
     * screen position of a new text shape.
     */
    private JPanel      panTextInput  = null;
   
    
    
    private JTextField  txtGrText   = null;
    private JButton     btnTextInputApply = null;
    /**
     * Read by createToolBar, so it must be assigned before that call runs in the constructor.
     */
    private boolean drawImageEnable = false;
    
    
    /** 그리기객체 작업 관련 이벤트 리스너 
     *  - 저장, 이미지 요청 등의 요청을 전달한다.
     * */
    private ActionListener actionListener = null;
    
    /**
     * DrawToolBar를 생성한다.
     * @param viewPane
     */
    public DrawToolBar(MapViewPane viewPane) {
        // Image drawing is disabled in this form, so the DRAW_IMG button is not created.
        this(viewPane, false);
    }
    
    /**
     * DrawToolBar를 생성한다.
     * @param viewPane
     * @param isDrawImage
     */
    public DrawToolBar(MapViewPane viewPane, boolean isDrawImage) {
        // Set first because createToolBar on the next lines reads it to decide whether to add the
        // image button.
        drawImageEnable = isDrawImage;
        this.viewPane = viewPane;
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.add(createToolBar());
        this.add(drawToolBar = createDrawAttrBar());
        this.add(fontToolBar = createFontAttrBar());
        this.add(saveToolBar = createSaveToolBar());
        this.add(opacityToolBar = createOpacityBar());
        // All four attribute bars start hidden and appear only through the show methods.
        this.saveToolBar.setVisible(false);
        this.drawToolBar.setVisible(false);
        this.fontToolBar.setVisible(false);
        this.opacityToolBar.setVisible(false);
        this.setBackground(Color.WHITE);
    }
    
    /**
     * 그리기 객체 작업시 발생하는 이벤트를 처리하기 위한 기능을 설정한다.
     * @param actionListener
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
    
    /**
     * Action이벤트를 전달한다.
     * @param e ActionEvent 객체 
     */
    private void fireActionEvent(ActionEvent e) {
        // With no listener set, save and image requests are dropped without any notice.
        if(actionListener != null) actionListener.actionPerformed(e);
    }
   
    /**
     * MapView에 배치된 AddOnShape중 GrShape(그리기객체)를 추출한다.
     * @return
     */
    private GrShape[] getGrShape() {
        // Keeps only the add-on shapes that are GrShape instances, in the order getAddOnShape
        // returns them; the result is an empty array when none exist.
        LiteList<GrShape> shp = new LiteList<GrShape>();
        AddOnShape[] shps = this.viewPane.getMapView().getAddOnShape();
        for(int i=0;i < shps.length;i++) {
            if(shps[i] instanceof GrShape)
                shp.add((GrShape)shps[i]);
        }
        return shp.toArray(new GrShape[shp.size()]);
    }
    
    /**
     * 화면에 배치된 객체(GrShape)를 DrawObject XML형태 문자열로 반환한다.
     * @return  DrawObject XML 형태
     */
    public String toXML() {
        // Wraps the view extent and each GrShape's own XML in a DrawObject root; attribute text
        // comes from XMLUtil.cvt, and no quotes are added here.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='UTF-8'?>");
        sb.append("<DrawObject>");
        // The current world extent of the view is written next to the shapes.
        Envelope ext = this.viewPane.getMapView().getScaleCtrl().getWorldExtent();
        sb.append("<Extent minx=").append(XMLUtil.cvt(ext.minx)).append(" miny=").append(XMLUtil.cvt(ext.miny))
        .append(" maxx=").append(XMLUtil.cvt(ext.maxx)).append(" maxy=").append(XMLUtil.cvt(ext.maxy)).append("/>");        

        GrShape[] shps = getGrShape();
        for(int i=0;i < shps.length;i++) {
            GrShape shp = shps[i];
            // The type is the simple class name, and the index is the position among GrShapes
            // only, so for add-ons [GrLine, non-shape, GrText] the text gets index 1.
            String type = shp.getClass().getSimpleName();
            sb.append("<GrShape type=").append(XMLUtil.cvt(type)).append(" index=").append(XMLUtil.cvt(i)).append(">");
            sb.append(shp.toXML());
            sb.append("</GrShape>");
        }
        sb.append("</DrawObject>");
        return sb.toString();
    }
    
    /**
     * 그리기 작업 도구버튼의 선택을 해제한다.
     */
    public void clearButtonSelection() {
        this.btnGroup.clearSelection();
    }
    
    /**
     * Text 입려창/ Color 창을 화면에서 숨긴다.
     */
    public void hidePallette() {
        // Only hides the popups; they stay in the layered pane for reuse.
        if(panTextInput != null && panTextInput.isVisible()) panTextInput.setVisible(false);
        if(colorPanel != null && colorPanel.isVisible()) {
            colorPanel.setVisible(false);
        }
    }
    
    /**
     * 저장 제목을 초기화하고 속성바들을 안 보이게 한다.
     */
    public void resetPallette() {
        // Clearing the stored title as well means the next save is treated as a new name and goes
        // through the title check.
        this.txtSaveName.setText("");
        this.grShapeTitle = "";
        hideAttributeBar();
    }
    
    /**
     * ToolBar(속성제어)를 화면에서 안 보이게 한다.
     */
    private void hideAttributeBar() {
        // updateUI on the view pane makes it lay out again after the bars change visibility.
        this.saveToolBar.setVisible(false);
        this.drawToolBar.setVisible(false);
        this.fontToolBar.setVisible(false);
        this.opacityToolBar.setVisible(false);
        this.viewPane.updateUI();
    }
    
    /**
     * 글꼴 작업 속성바를 보여준다.
     */
    public void showFontToolBar() {
        // Each show method hides all bars first, so only one bar is visible after it returns.
        this.hideAttributeBar();
        this.fontToolBar.setVisible(true);
    }
    
    /**
     * 그리기 작업 속성바를 보여준다. 
     */
    public void showDrawToolBar() {
        this.hideAttributeBar();
        this.drawToolBar.setVisible(true);
    }
    
    /** 그리기객체 저장 작업 속성바를 보여준다. */
    public void showSaveToolBar() {
        this.txtGuide.setText("    동일한 이름으로 저장시 기존정보를 덮어씁니다.");
        this.hideAttributeBar();
        // With no shapes on the map the name field and confirm button are disabled, so nothing can
        // be saved.
        int size = this.getGrShape().length;
        if(size == 0) {
            this.txtSaveName.setEnabled(false);
            this.btnSaveApply.setEnabled(false);
        } else {
            this.txtSaveName.setEnabled(true);
            this.btnSaveApply.setEnabled(true);
        }
        this.saveToolBar.setVisible(true);
    }
    
    /**
     * 그리기객체의 이름, 기존 Title로 저장되어 있는 그리기객체의 Title을 설정한다.
     * @param title
     */
    public void setGrShapeTitle(String title) {
        // A later save under this same name, ignoring case, sends updateGrShape instead of
        // checkGrShapeTitle.
        this.grShapeTitle = title;
        this.txtSaveName.setText(this.grShapeTitle);
    }

    /** GrImage ToolBar */
    public void showOpacityPanel() {
        this.hideAttributeBar();
        this.opacityToolBar.setVisible(true);
    }
   
    /**
     * 선 색상 패널의 배경색상을 설정한다.
     * @param c
     */
    public void setLineColor(Color c) {
        this.panLineColor.setBackground(c);
    }

    /**
     * 채우기 색상 패널의 배경색상을 설정한다.
     * @param c
     */
    public void setFillColor(Color c) {
        this.panFillColor.setBackground(c);
    }
 
    /**
     * 글꼴 색상 패널의 배경색상을 설정한다.
     * @param c
     */
    public void setFontColor(Color c) {
        this.panFontColor.setBackground(c);
    }
   
    /**
     * 이미지 투명도를 설정한다.
     * @param f 투명도 0.0~1.0 사이 값.
     */
    public void setImageOpacity(float f) {
        // Truncates to tenths: 0.75 gives slider value 7. The slider's change listener then writes
        // 0.7 back to an edited image once the value is not adjusting.
        this.sliderOpacity.getModel().setValue((int)(f * 10));
    }
    
    private void setToolSize(JComponent c, int w, int h) {
        // Setting both the preferred and the maximum size keeps toolbar layouts from stretching
        // the control.
        c.setPreferredSize(new Dimension(w, h));
        c.setMaximumSize(new Dimension(w, h));
    }
    
    private JPanel createTextInputPanel() {
        JPanel panel = new JPanel();
        txtGrText = new JTextField();
        btnTextInputApply = new JButton();

        panel.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        // Null layout with absolute bounds; the button ends at x 191, which leaves a 7-pixel
        // margin inside the 198-wide bounds callers give the panel.
        panel.setLayout(null);
        
        // Placeholder only; both callers overwrite it before showing the panel.
        txtGrText.setText("문자 입력");
        txtGrText.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        panel.add(txtGrText);
        txtGrText.setBounds(7, 6, 120, 22);
        
        btnTextInputApply.setText("적용");
        btnTextInputApply.setIconTextGap(0);
        btnTextInputApply.setMargin(new Insets(0, 0, 0, 0));
        panel.add(btnTextInputApply);
        btnTextInputApply.setBounds(131, 6, 60, 22);
        btnTextInputApply.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                performTextInputApply(e);
            }
        });
        
        // Hidden until a text tool or text edit positions and shows it.
        panel.setVisible(false);
        GUIUtil.setBackground(panel, GUIUtil.bgColor);
        return panel;
    }
    
    private JToolBar createSaveToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setBorderPainted(false);
        toolBar.setOpaque(false);
        toolBar.add(new JLabel("제목 : "));
        txtSaveName = new JTextField();
        txtSaveName.setDocument(new JTextFieldLimit(10));
        setToolSize(txtSaveName, 100, 26);
        toolBar.add(txtSaveName);
       
        btnSaveApply = new JButton("확인");
        // The listener calls performSaveApply directly, whatever action command the button has.
        btnSaveApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performSaveApply(e);
            }
        });
        setToolSize(btnSaveApply, 60, 26);
        btnSaveApply.setActionCommand("SAVE_OK");
        btnSaveApply.setToolTipText("그리기 객체 저장.");
        btnSaveApply.setIconTextGap(0);
        btnSaveApply.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSaveApply.setVerticalTextPosition(SwingConstants.BOTTOM);
        JPanel pan = new JPanel();
        pan.setLayout(new BorderLayout());
        pan.add(btnSaveApply);
        toolBar.add(pan);
       
        // Starts empty; save flows write guide messages here.
        toolBar.add(txtGuide = new JLabel(""));
        return toolBar;
    }
     
    
    private JToolBar createFontAttrBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setBorderPainted(false);
        toolBar.setOpaque(false);
        toolBar.add(new JLabel("글꼴 : "));
        // The model and its entries come from GUIUtil; the selected item is read as a String in
        // performFontNameSelect.
        cboFontName = new JComboBox(GUIUtil.getFontNameModel());
        cboFontName.addActionListener(new ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performFontNameSelect(evt);
            }
        });
        setToolSize(cboFontName, 100, 26);
        toolBar.add(cboFontName);
        toolBar.add(new JLabel("  "));
        cboFontType = new JComboBox(GUIUtil.getFontStyleModel());
        cboFontType.addActionListener(new ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performFontTypeSelect(evt);
            }
        });
        setToolSize(cboFontType, 100, 26);
        toolBar.add(cboFontType);
        
        toolBar.add(new JLabel("  "));
        JPanel pan = new JPanel();
        pan.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        pan.setLayout(new BorderLayout());
        // The font swatch reuses the fill-style swatch and starts black.
        panFontColor = createFillColorPanel();
        setToolSize(pan, 50, 26);
        panFontColor.setBackground(Color.BLACK);
        panFontColor.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                // The mode string tells the shared ColorChooserActionListener which attribute the
                // next applied color sets.
                performColorClicked(e, panFontColor, "FONT");
            }
        });
        pan.add(panFontColor);
        toolBar.add(pan);
        return toolBar;
    }

    private JToolBar createDrawAttrBar() {
        JToolBar toolBar = new JToolBar();
        //Adds the components to the toolBar.
        toolBar.setFloatable(false);
        toolBar.setBorderPainted(false);
        toolBar.setOpaque(false);

        toolBar.add(new JLabel("그리기 : "));
        // Entries must be IconListCell items whose values parse as int, because
        // performLineTypeSelect casts and parses them.
        cboLineType = new JComboBox(GUIUtil.getLineStyleModel(true));
        cboLineType.addActionListener(new ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performLineTypeSelect(evt);
            }
        });
        setToolSize(cboLineType, 100, 26);
        cboLineType.setRenderer(new IconListCellRenderer());
        toolBar.add(cboLineType);
        toolBar.add(new JLabel("  "));
        
        // Entries must be IconListCell items whose values parse as float; see
        // performLineWidthSelect.
        cboLineWidth = new JComboBox(GUIUtil.getLineWidthModel());
        cboLineWidth.addActionListener(new ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performLineWidthSelect(evt);
            }
        });
        setToolSize(cboLineWidth, 60, 26);
        cboLineWidth.setRenderer(new IconListCellRenderer());
        toolBar.add(cboLineWidth);
        
        // 선색
        toolBar.add(new JLabel("  "));
        JPanel pan = new JPanel();
        pan.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        pan.setLayout(new BorderLayout());
        // The line swatch draws strokes in its color, unlike the fill swatch, which paints a solid
        // block.
        panLineColor = createLineColorPanel();
        setToolSize(pan, 50, 26);
        // Magenta is shown only until a selected shape loads its own colors.
        panLineColor.setBackground(Color.MAGENTA);
        panLineColor.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                performColorClicked(e, panLineColor, "LINE");
            }
        });
        pan.add(panLineColor);
        toolBar.add(pan);
        
        // 채우기 색
        toolBar.add(new JLabel("  "));
        // The fill swatch's wrapper panel is hidden for shapes without a fill in
        // performGrShapeSelectAction.
        pan = new JPanel();
        pan.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        pan.setLayout(new BorderLayout());
        panFillColor = createFillColorPanel();
        setToolSize(pan, 50, 26);
        panFillColor.setBackground(Color.MAGENTA);
        panFillColor.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                performColorClicked(e, panFillColor, "FILL");
            }
        });
        pan.add(panFillColor);
        toolBar.add(pan);
        return toolBar;
    }
    
    /*          GrImage Control Bar          */
    public JPanel createOpacityBar() {
        // Slider from 0 to 10 starting at 0; its change listener also fires for changes made in
        // code, such as setImageOpacity and setGrImageImage.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(new JLabel("투명도 : "), BorderLayout.WEST);
        sliderOpacity = new JSlider(JSlider.HORIZONTAL, 0, 10, 0);
        sliderOpacity.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        setToolSize(sliderOpacity, 200, 26);
        sliderOpacity.addChangeListener(new javax.swing.event.ChangeListener(){
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                performOpacityChanged(evt);
            }
        });
        panel.add(sliderOpacity, BorderLayout.CENTER);
        return panel;
    }
  
    public JPanel createLineColorPanel() {
        // Swatch that shows a transparent color (alpha 0) as a red X on white, and any other color
        // as a top line, a bottom line and a diagonal drawn in that color.
        JPanel panel = new JPanel() {
            private static final long serialVersionUID = 5266952995021591327L;
            @Override public void paint(Graphics g) {
                int x = 0;
                int y = 0;
                int width = getWidth();
                int height = getHeight();
                
                // Drawing on a copy of the Graphics keeps stroke and color changes from leaking to
                // the caller; the copy is disposed at the end.
                Graphics2D g2 = (Graphics2D)g.create();
                Color c = getBackground();
                if(c.getAlpha() == 0) {
                    g2.setColor(Color.WHITE);
                    g2.fillRect(0, 0, getWidth(), getHeight());
                    g2.setColor(Color.RED);
                    g2.setStroke(StrokeManager.getManager().getDefaultLine());
                    g2.drawLine(2, 2, getWidth()-2, getHeight()-2);
                    g2.drawLine(getWidth()-2, 2, 2, getHeight()-2);
                } else {
                    g2.setColor(new Color(255, 255, 255, 255));
                    g2.clearRect(0, 0, getWidth(), getHeight());
                    g2.setColor(getBackground());
                    g2.setStroke(StrokeManager.getManager().getDefaultLine());
                    g2.drawLine(x+3, y+3, x+width-3, y+3);
                    g2.drawLine(x+3, y+height-3, x+width-3, y+height-3);
                    g2.drawLine(x+3, y+3, x+width-3, y+height-3);
                }
                g2.dispose();
            }
        };
        return panel;
    }
    
    public JPanel createFillColorPanel() {
        // Same transparent-color X as the line swatch, but any other color fills the whole area.
        JPanel panel = new JPanel() {
            private static final long serialVersionUID = 8100391657070938117L;

            @Override
            public void paint(Graphics g) {
                Graphics2D g2 = (Graphics2D)g.create();
                Color c = getBackground();
                if(c.getAlpha() == 0) {
                    g2.setColor(Color.WHITE);
                    g2.fillRect(0, 0, getWidth(), getHeight());
                    g2.setColor(Color.RED);
                    g2.setStroke(StrokeManager.getManager().getDefaultLine());
                    g2.drawLine(2, 2, getWidth()-2, getHeight()-2);
                    g2.drawLine(getWidth()-2, 2, 2, getHeight()-2);
                } else {
                    g2.setColor(new Color(255, 255, 255, 255));
                    g2.clearRect(0, 0, getWidth(), getHeight());
                    g2.setColor(getBackground());
                    g2.fillRect(0, 0, getWidth(), getHeight());
                }
                g2.dispose();
                
            }
        };
        return panel;
    }
    
    Insets margin = new Insets(0, 0, 0, 0);
    /**
     * Builds the button row: close, six drawing tools, the optional image tool, select, then save
     * and delete, with blank labels as spacers.
     */
    private JPanel createToolBar() {
        JPanel toolBar = new JPanel();
        //Create the toolBar.
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        toolBar.setBackground(Color.WHITE);

        toolBar.add(new JLabel(""));
        JButton btnClose = null;
        // Closing hides the whole draw tool through the view pane instead of changing any map
        // tool.
        toolBar.add(btnClose = createWideButton("DRAW_CLOSE", "d-11", "닫기"));
        btnClose.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                viewPane.setDrawToolVisible(false);
            }
        });
        toolBar.add(new JLabel("  "));
        JToggleButton toggle = null;
        JButton       btn = null;
        
        ToolButtonActionListener btnListener = new ToolButtonActionListener();
        // Each action command here must match a branch in ToolButtonActionListener; the icon id
        // becomes the "d/f-" and "d/t-" icon paths.
        toolBar.add(toggle = createToggleButton("DRAW_PENCIL", "d-1", "자유곡선그리기"));
        toggle.addActionListener(btnListener);
        toolBar.add(toggle = createToggleButton("DRAW_LINE", "d-2", "선그리기"));
        toggle.addActionListener(btnListener);
        toolBar.add(toggle = createToggleButton("DRAW_POLY", "d-3", "다각형그리기"));
        toggle.addActionListener(btnListener);
        toolBar.add(toggle = createToggleButton("DRAW_BOX", "d-4", "사각형그리기"));
        toggle.addActionListener(btnListener);
        toolBar.add(toggle = createToggleButton("DRAW_CIRCLE", "d-5", "원그리기"));
        toggle.addActionListener(btnListener);
        toolBar.add(toggle = createToggleButton("DRAW_TEXT", "d-6", "문자입력"));
        toggle.addActionListener(btnListener);
        
        // Present only when image drawing was enabled in the constructor.
        if(drawImageEnable) {
            toolBar.add(toggle = createToggleButton("DRAW_IMG", "d-7", "이미지추가"));
            toggle.addActionListener(btnListener);
        }
        
        toolBar.add(toggle = createToggleButton("DRAW_SELECT", "d-8", "그리기객체선택"));
        toggle.addActionListener(btnListener);
        // save or Delete
        toolBar.add(new JLabel("  "));
        // Plain buttons, so they never stay pressed; their handlers also clear the toggle
        // selection.
        toolBar.add(btn = createButton("DRAW_SAVE", "d-9", "저장하기"));
        btn.addActionListener(btnListener);
        toolBar.add(btn = createButton("DRAW_DEL", "d-10", "선택객체삭제"));
        btn.addActionListener(btnListener);
        toolBar.add(new JLabel("  "));
        return toolBar;
    }
    
    static Insets zeroInsets = new Insets(0, 0, 0, 0);
    /**
     * The "d/f-" icon is the normal face, and the "d/t-" icon serves for both the selected and
     * rollover faces.
     */
    private JToggleButton createToggleButton(String cmd, String icon, String toolTip) {
        ImageIcon img2 = GUIUtil.loadIcon("d/t-"+icon);
        JToggleButton tb = new JToggleButton(GUIUtil.loadIcon("d/f-"+icon));
        this.btnGroup.add(tb);
        
        tb.setSelectedIcon(img2);
        tb.setRolloverIcon(img2);
        tb.setActionCommand(cmd);
        tb.setText(null);
        tb.setToolTipText(toolTip);
        tb.setContentAreaFilled(false);
        this.setToolSize(tb, 24, 24);
        tb.setMargin(zeroInsets);
        tb.setIconTextGap(0);

        return tb;
    }
    
    /**
     * Same as createToggleButton, except it is not added to the button group and the "d/t-" icon
     * is used for rollover and rollover-selected.
     */
    private JButton createButton(String cmd, String icon, String toolTip) {
        JButton tb = new JButton(GUIUtil.loadIcon("d/f-"+icon));
        ImageIcon img2 = GUIUtil.loadIcon("d/t-"+icon);
        tb.setRolloverSelectedIcon(img2);
        tb.setRolloverIcon(img2);
        tb.setActionCommand(cmd);
        tb.setText(null);
        tb.setToolTipText(toolTip);
        tb.setContentAreaFilled(false);
        this.setToolSize(tb, 24, 24);
        tb.setMargin(zeroInsets);
        tb.setIconTextGap(0);

        return tb;
    }
    
    /**
     * Like createButton but 30 pixels wide, used for the close button.
     */
    private JButton createWideButton(String cmd, String icon, String toolTip) {
        JButton tb = new JButton(GUIUtil.loadIcon("d/f-"+icon));
        ImageIcon img2 = GUIUtil.loadIcon("d/t-"+icon);
        tb.setRolloverSelectedIcon(img2);
        tb.setRolloverIcon(img2);
        tb.setActionCommand(cmd);
        tb.setText(null);
        tb.setToolTipText(toolTip);
        tb.setContentAreaFilled(false);
        this.setToolSize(tb, 30, 24);
        tb.setMargin(zeroInsets);
        tb.setIconTextGap(0);

        return tb;
    }
    
    /**
     * Shared by all tool buttons. Each press hides the bars, drops focus from any shape being
     * edited and hides the popups before dispatching on the action command. Every press installs a
     * fresh tool instance, so the previous tool's state is discarded.
     */
    class ToolButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            MapView map = viewPane.getMapView();
            MapTool curTool = map.getMapTool();
            hideAttributeBar();
            
            if(curTool instanceof EditGrShape) {
                GrShape shp = ((EditGrShape)curTool).getEditedGrShape();
                if(shp != null) {
                    shp.setFocus(false);
                }
            }

            hidePallette();
            
            if(e.getActionCommand().equalsIgnoreCase("DRAW_PENCIL")) {
                map.setMapTool(new DrawPencil());
            } else if(e.getActionCommand().equalsIgnoreCase("DRAW_LINE")) {
                map.setMapTool(new DrawLine());
            } else if(e.getActionCommand().equalsIgnoreCase("DRAW_POLY")) {
                map.setMapTool(new DrawPoly());
            } else if(e.getActionCommand().equalsIgnoreCase("DRAW_BOX")) {
                map.setMapTool(new DrawBox());
            } else if(e.getActionCommand().equalsIgnoreCase("DRAW_CIRCLE")) {
                map.setMapTool(new DrawEllipse());
            } else if(e.getActionCommand().equalsIgnoreCase("DRAW_TEXT")) {
                // The text tool reports where the user clicked through this listener, which opens
                // the text input popup there.
                DrawText tool = new DrawText();
                tool.setActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        performTextToolAction(e);
                    }
                });
                map.setMapTool(tool);
            } else if(e.getActionCommand().equalsIgnoreCase("DRAW_IMG")) {
                // The image tool reports its finished marks, and performImageToolAction turns them
                // into a GrImage.
                DrawImage tool = new DrawImage();
                tool.setActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        performImageToolAction(e);
                    }
                });
                map.setMapTool(tool);
             
            } else if(e.getActionCommand().equalsIgnoreCase("DRAW_SELECT")) {
                // The edit tool reports each selected shape, and performGrShapeSelectAction shows
                // and loads the matching bar.
                EditGrShape tool = new EditGrShape();
                tool.setActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        performGrShapeSelectAction(e);
                    }
                });
                map.setMapTool(tool);
            } else if(e.getActionCommand().equalsIgnoreCase("DRAW_DEL")) {
                // Delete acts only while the edit tool holds a shape; otherwise it returns early
                // and skips the final redraw. The shape is removed by its add-on name and the tool
                // is reset so it no longer refers to it.
                clearButtonSelection();
                MapTool tool = map.getMapTool();
                if(!(tool instanceof EditGrShape)) return;
                GrShape shape = ((EditGrShape)tool).getEditedGrShape();
                if(shape != null) {
                    map.removeAddOnShape(((AddOnShape)shape).getName());
                    map.getMapTool().reset();
                    map.redrawAddOnScreen();
                }
                
            } else if(e.getActionCommand().equalsIgnoreCase("DRAW_SAVE")) {
                clearButtonSelection();
                showSaveToolBar();
            }
            // Runs for every command except the early return in delete.
            map.redrawAddOnScreen();
        }
    }

    /* =============================   
     *   그리기 객체 속성제어  
     * =============================   */
    public void performFontTypeSelect(ActionEvent e) {
        // Attribute handlers react only to "comboBoxChanged" and ignore other combo commands such
        // as edit events.
        if(!e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) return;
        MapView map = this.viewPane.getMapView();
        MapTool tool = map.getMapTool();
        if(!(tool instanceof EditGrShape)) return;
        GrShape shape = ((EditGrShape)tool).getEditedGrShape();
        // Matches on the simple class name "GrText" rather than instanceof, so a subclass with
        // another name is skipped.
        if(shape != null && shape.getClass().getSimpleName().equalsIgnoreCase("GrText")) {
            DefaultListNode node = (DefaultListNode)cboFontType.getSelectedItem();
            Font font = shape.getFont();
            // The node value goes to Font.deriveFont, which keeps the font's other attributes.
            font = font.deriveFont(node.getValue());
            shape.setFont(font);
            map.redrawAddOnScreen();
        }
    }
    public void performFontNameSelect(ActionEvent e) {
        if(!e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) return;
        MapView map = this.viewPane.getMapView();

        MapTool tool = map.getMapTool();
        if(!(tool instanceof EditGrShape)) return;
        GrShape shape = ((EditGrShape)tool).getEditedGrShape();
        if(shape != null && shape.getClass().getSimpleName().equalsIgnoreCase("GrText")) {
            // Only the family changes; the current style and size are carried over into the new
            // Font.
            String fName = (String)cboFontName.getSelectedItem();
            Font font = shape.getFont();
            int style = font.getStyle();
            int size = font.getSize();
            shape.setFont(new Font(fName, style, size));
            map.redrawAddOnScreen();
        }
    }
    
    
    
    public void performLineWidthSelect(ActionEvent e) {
        if(!e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) return;
        MapView map = this.viewPane.getMapView();
        MapTool tool = map.getMapTool();
        if(!(tool instanceof EditGrShape)) return;
        GrShape shape = ((EditGrShape)tool).getEditedGrShape();
        if(shape != null) {
            IconListCell cell = (IconListCell)cboLineWidth.getSelectedItem();
            // The cell value is parsed as a float, so "1.5" sets width 1.5; a non-numeric value
            // throws NumberFormatException.
            shape.setLineWidth(Float.parseFloat(cell.getValue()));
            map.redrawAddOnScreen();
        }
    }
    
    public void performLineTypeSelect(ActionEvent e) {
        if(!e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) return;
        MapView map = this.viewPane.getMapView();
        MapTool tool = map.getMapTool();
        if(!(tool instanceof EditGrShape)) return;
        GrShape shape = ((EditGrShape)tool).getEditedGrShape();
        if(shape != null) {
            IconListCell cell = (IconListCell)cboLineType.getSelectedItem();
            // Parsed as an int line type code; a non-numeric value throws NumberFormatException.
            shape.setLineType(Integer.parseInt(cell.getValue()));
            map.redrawAddOnScreen();
        }
    }

    /**
     * 그리기 객체 선택시의 동작
     * @param e
     */
    public void performGrShapeSelectAction(ActionEvent e) {
        // The edit tool sends the selected shape itself as the event source, and the action
        // command tells which kind of edit is wanted.
        GrShape shape = (GrShape)e.getSource();
        if(shape == null) return;
        String name = shape.getClass().getSimpleName();
        if(name.equalsIgnoreCase("GrText")) {
            performGrTextSelectAction(shape, e.getActionCommand());
        } else if(name.equalsIgnoreCase("GrImage")) {
            performGrImageSelectAction(shape, e.getActionCommand());
         } else {
            showDrawToolBar();
            // Combos are matched by string, so a width of 2.0f is looked up as "2.0".
            GUIUtil.setLineStyleSelected((DefaultComboBoxModel)cboLineType.getModel(), String.valueOf(shape.getLineType()));
            GUIUtil.setLineWidthSelected((DefaultComboBoxModel)cboLineWidth.getModel(), String.valueOf(shape.getLineWidth()));
            setLineColor(shape.getLineColor());
            // Lines and pencil strokes hide the fill swatch's wrapper panel; every other shape
            // shows it again.
            if(name.equalsIgnoreCase("GrLine")
                    ||name.equalsIgnoreCase("GrPencil")) panFillColor.getParent().setVisible(false);
            else panFillColor.getParent().setVisible(true);
            Color c = shape.getFillColor();
            // A null fill leaves the swatch showing the previous color.
            if(c != null) setFillColor(c);
        }
    }
    
    /**
     * 문자객체 수정처리
     * @param shape
     * @param cmd 수정모드(문자속성수정/문자입력수정)
     */
    private void performGrTextSelectAction(GrShape shape, String cmd) {
        // "EDIT_GrText" opens the text input for the content; any other command shows the font bar
        // for styling.
        if(cmd.equalsIgnoreCase("EDIT_GrText")) {
            performGrTextModify(shape);
        } else {
            showFontToolBar();
            GUIUtil.setFontStyleSelected((DefaultComboBoxModel)cboFontType.getModel(), shape.getFont().getStyle());
            setFontColor(shape.getFontColor());
            GUIUtil.setFontNameSelected((DefaultComboBoxModel)cboFontName.getModel(), shape.getFont().getName());
        }
    }

    /**
     * 이미지객체 수정처리
     * @param shape
     * @param cmd 수정모드(이미지변경/이미지투명도수정)
     */
    private void performGrImageSelectAction(GrShape shape, String cmd) {
        // "EDIT_GrImage" asks the host for a new image; any other command shows the opacity
        // slider.
        if(cmd.equalsIgnoreCase("EDIT_GrImage")) {
            performGrImageModify(shape);
        } else {
            showOpacityPanel();
            // Loading the slider fires its change listener, which writes the value back rounded
            // down to a tenth: 0.75 becomes 0.7.
            setImageOpacity(((GrImage)shape).getOpacity());
        }
    }


    /**
     * 색상창 보여줌.
     * @param e
     */
    public void performColorClicked(MouseEvent e, JPanel p, String mode) {
        // On first use the palette goes into the popup layer with zero bounds; PanelAnimator later
        // grows it to the palette size.
        JLayeredPane layeredPane = this.viewPane.getLayeredPane();
        if(colorPanel == null) {
            colorPanel = new ColorPanel();
            layeredPane.add(colorPanel, JLayeredPane.POPUP_LAYER);
            colorPanel.setActionListener(new ColorChooserActionListener());
            colorPanel.setVisible(false);
            colorPanel.setBounds(0, 0, 0, 0);
        }
        ((ColorChooserActionListener)colorPanel.getActionListener()).setCommand(mode);
        colorPanel.setVisible(true);
        colorPanel.reset(p.getBackground());
        
        // Averages the wrapper's x and the swatch's x within it: wrapper at 300 and swatch at 2
        // give 151. The y is the wrapper's top.
        int px = (p.getParent().getBounds().x + p.getBounds().x)/2;
        int py = p.getParent().getBounds().y;
        
        new PanelAnimator(colorPanel, px, py, PALETTE_WIDTH, PALETTE_HEIGHT).start();
    }
    
    /**
     * Receives palette events; cmd is the mode from the last swatch click ("LINE", "FILL" or
     * "FONT").
     */
    class ColorChooserActionListener implements ActionListener {
        String cmd = null;
        
        public ColorChooserActionListener() {
        }

        public void setCommand(String cmd) {
            this.cmd = cmd;
        }
        
        public void actionPerformed(ActionEvent e) {
            MapView map = viewPane.getMapView();
            MapTool tool = map.getMapTool();
            // Without the edit tool active every command is ignored, close included.
            if(!(tool instanceof EditGrShape)) return;
            if (e.getActionCommand().equalsIgnoreCase("COLOR_CLOSE")) {
                // Close Event Here
                colorPanel.setVisible(false);
                colorPanel.setBounds(0, 0, 0, 0);
            } else if (e.getActionCommand().equalsIgnoreCase("COLOR_APPLY")) {
                // The palette sends the chosen Color as the event source.
                Color c = (Color)e.getSource();
                GrShape shape = ((EditGrShape)tool).getEditedGrShape();
                // The shape and the swatch both take the color, so the bar stays in step with the
                // shape.
                if(shape != null && cmd != null) {
                    if(cmd.equalsIgnoreCase("LINE")) {
                        shape.setLineColor(c);
                        panLineColor.setBackground(c);
                    } else if(cmd.equalsIgnoreCase("FILL")) {
                        shape.setFillColor(c);
                        panFillColor.setBackground(c);
                    } else if(cmd.equalsIgnoreCase("FONT")) {
                        shape.setFontColor(c);
                        panFontColor.setBackground(c);
                    }
                    map.redrawAddOnScreen();
                }
            }
            // Focus goes back to the map after each palette event so map key and mouse handling
            // continue.
            map.grabFocus();
            map.requestFocus(false);
        }
    }
    
    /**
     * 문자열 입력창  보여줌.
     * @param e
     */
    public void performTextToolAction(ActionEvent e) {
        // The text tool's start point, in view pixels, becomes the top-left of the input popup.
        DrawText tool = (DrawText)e.getSource();
        int px = tool.getStartX();
        int py = tool.getStartY();
        if(panTextInput == null) {
            panTextInput = createTextInputPanel();
            this.viewPane.getLayeredPane().add(panTextInput, JLayeredPane.POPUP_LAYER);
            panTextInput.setBounds(px, py, 198, 30);
        }
        // The field is reset on each new placement; the popup bounds are set again because it may
        // already exist from an earlier use.
        txtGrText.setText("문자입력");
        panTextInput.setBounds(px, py, 198, 30);
        panTextInput.setVisible(true);
        txtGrText.requestFocus();
        viewPane.updateUI();
    }
    
    /**
     * Builds a GrText whose box is 120 by 40 pixels converted to world units, from the given view
     * point. Example: at 2 world units per pixel, width is 240. The name uses the current
     * millisecond, so two texts made in the same millisecond share a name.
     */
    private void createGrText(int px, int py, MapView map, String text) {
        ScaleCtrl ctrl = map.getScaleCtrl();
        long millis = System.currentTimeMillis();
        GrText grText = new GrText("GrText_"+millis);
        double width = ctrl.toWorldX(120) - ctrl.toWorldX(0);
        double height = ctrl.toWorldY(0) - ctrl.toWorldY(40);
        double sx = ctrl.toWorldX(px);
        double sy = ctrl.toWorldY(py);
        double ex = sx + width;
        double ey = sy + height;

        Point2D.Double[] pts = new Point2D.Double[] {
                new Point2D.Double(sx, sy),
                new Point2D.Double(ex, ey)
        };
        grText.setPoints(pts);
        grText.setText(text);
        grText.setVisible(true);
        map.insertAddOnShape(grText);
        map.redrawAddOnScreen();
    }
    /**
     * Text 입력처리 
     * @param e
     */
    public void performTextInputApply(ActionEvent e) {
        String text = txtGrText.getText();
        // Blank or whitespace-only input is ignored and the popup stays open.
        if(text == null || text.trim().length() == 0) return;
        MapView map = viewPane.getMapView();
        MapTool tool = map.getMapTool();
        if(tool instanceof DrawText) {
            Rectangle rec = panTextInput.getBounds();
            // Uses the popup's bottom-left corner, y plus its 30-pixel height, as the text's start
            // point.
            createGrText(rec.x, rec.y+rec.height, map, text);
        } else if(tool instanceof EditGrShape) {
            GrShape shape = ((EditGrShape)tool).getEditedGrShape();
            if(shape != null) {
                shape.setText(text);
                shape.setFocus(false);
            }
            // Resetting the edit tool ends the text edit once the new text is applied.
            map.getMapTool().reset();
        }
        panTextInput.setVisible(false);
        viewPane.updateUI();
        map.redrawAddOnScreen();
        map.grabFocus();
        map.requestFocus(false);
    }

    /**
     * Loads the font bar from the shape, then places the text popup at the view position of the
     * shape's first point, with its current text.
     */
    public void performGrTextModify(GrShape shape) {
        showFontToolBar();
        GUIUtil.setFontStyleSelected((DefaultComboBoxModel)cboFontType.getModel(), shape.getFont().getStyle());
        setFontColor(shape.getFontColor());
        GUIUtil.setFontNameSelected((DefaultComboBoxModel)cboFontName.getModel(), shape.getFont().getName());

        ScaleCtrl ctrl = this.viewPane.getMapView().getScaleCtrl();
        // The world-to-view result is truncated to whole pixels by the int cast.
        int sx = (int)ctrl.toViewX(shape.getPoints()[0].x);
        int sy = (int)ctrl.toViewY(shape.getPoints()[0].y);
        if(panTextInput == null) {
            panTextInput = createTextInputPanel();
            this.viewPane.getLayeredPane().add(panTextInput, JLayeredPane.POPUP_LAYER);
            panTextInput.setBounds(sx, sy, 198, 30);
        }
        txtGrText.setText(shape.getText());
        panTextInput.setBounds(sx, sy, 198, 30);
        panTextInput.setVisible(true);
        txtGrText.requestFocus();
        viewPane.updateUI();
    }
    
    /**
     * The host answers an image request by calling this; the image goes to the shape held by the
     * active image or edit tool. With the edit tool active, the held shape must be a GrImage for
     * the cast.
     */
    public void setGrImageImage(BufferedImage img) {
        MapView map = viewPane.getMapView();
        MapTool tool = map.getMapTool();
        if(tool == null) return;
        if(tool instanceof DrawImage) {
            ((DrawImage)tool).getDrawedGrShape().setImage(img);
        } else if(tool instanceof EditGrShape) {
            ((GrImage)((EditGrShape)tool).getEditedGrShape()).setImage(img);
        }
        // Moving the slider to 10 fires its listener, which sets full opacity (1.0) when the edit
        // tool is active.
        sliderOpacity.setValue(10);
    }
    

    /**
     * Creates a GrImage from the image tool's marks and asks the host for its picture. The shape
     * is attached to the tool before the event fires, so a host that calls setGrImageImage during
     * the event finds it through getDrawedGrShape. Only then is it inserted and the tool reset.
     */
    public void performImageToolAction(ActionEvent e) {
        MapView map = viewPane.getMapView();
        DrawImage tool = (DrawImage)e.getSource();
        long millis = System.currentTimeMillis();
        GrImage grImage = new GrImage("GrImage_"+millis);
        grImage.setPoints(tool.getMarks());
        viewPane.updateUI();
        tool.setDrawedGrShape(grImage);
        // The command is spelled "reguestGrImage", and listeners must match that exact string.
        fireActionEvent(new ActionEvent(grImage, ActionEvent.ACTION_PERFORMED, "reguestGrImage"));
        grImage.setVisible(true);
        grImage.setFocus(false);
        map.insertAddOnShape(grImage);
        map.grabFocus();
        map.requestFocus(false);
        map.getMapTool().reset();
        map.redrawAddOnScreen();
    }

    /**
     * Asks the host for a replacement image for an existing shape; the reply through
     * setGrImageImage takes the edit-tool branch.
     */
    public void performGrImageModify(GrShape shape) {
        MapView map = viewPane.getMapView();
        fireActionEvent(new ActionEvent(shape, ActionEvent.ACTION_PERFORMED, "reguestGrImage"));
        map.grabFocus();
        map.requestFocus(false);
        map.redrawAddOnScreen();
    }
    
    public void performOpacityChanged(javax.swing.event.ChangeEvent e) {
        MapView map = viewPane.getMapView();
        MapTool tool = map.getMapTool();
        if(!(tool instanceof EditGrShape)) return;
        JSlider source = (JSlider)e.getSource();
        // Applies only once the drag ends; slider value 7 becomes opacity 0.7f.
        if (!source.getValueIsAdjusting()) {
            int opacityTenths = source.getValue();
            GrShape shape = ((EditGrShape)tool).getEditedGrShape();
            if(shape != null) {
                // A selected shape that is not an image is left unchanged.
                if (shape instanceof GrImage == false) return;
                ((GrImage)shape).setOpacity((float)(opacityTenths / 10.0));
                map.redrawAddOnScreen();
            }
        }
    }
    
    
    /**
     * The host's answer to checkGrShapeTitle. A duplicate only shows a message and keeps the save
     * bar open; otherwise the name becomes the title and insertGrShape is fired with a String
     * array of title and XML.
     */
    public void setIsExist(String title, boolean isExist) {
        if(isExist) {
            this.txtGuide.setText("    중복된 이름이 있습니다.");
        } else {
            grShapeTitle = title;
            fireActionEvent(new ActionEvent(new String[] {grShapeTitle,this.toXML()}, ActionEvent.ACTION_PERFORMED, "insertGrShape"));
            this.hideAttributeBar();
        }
    }
    
    /**
     * Rejects a blank name, resets any active edit tool and redraws before building the XML, then
     * chooses between an update and a title check.
     */
    public void performSaveApply(ActionEvent e) {
        this.txtGuide.setText("    동일한 이름으로 저장시 기존정보를 덮어씁니다.");
        String newName = this.txtSaveName.getText().trim();
        if(newName.length() == 0) {
            this.txtGuide.setText("    저장할 제목을 입력하세요.");
            return;
        }
        MapView map = this.viewPane.getMapView();
        MapTool tool = map.getMapTool();
        if(tool instanceof EditGrShape) {
            tool.reset();
            map.redrawAddOnScreen();
        }
        // Same name ignoring case ("Map1" vs "map1") sends updateGrShape right away. After
        // resetPallette the title is empty, so a non-blank name always goes to the title check.
        if(grShapeTitle != null && newName.equalsIgnoreCase(grShapeTitle)) {
            fireActionEvent(new ActionEvent(new String[] {grShapeTitle,this.toXML()}, ActionEvent.ACTION_PERFORMED, "updateGrShape"));
            this.hideAttributeBar();
        } else {
            // Only the name is sent; the save finishes when the host calls setIsExist.
            fireActionEvent(new ActionEvent(newName, ActionEvent.ACTION_PERFORMED, "checkGrShapeTitle"));
        }
    }
    
}
