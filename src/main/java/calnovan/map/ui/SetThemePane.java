/*
 * A Swing form that builds a per-value or per-range style theme for one map layer and writes it
 * back into the layer's LayerInfo and the shared MapCfg. init must run first: it stores the config
 * and layer, makes sure a default style exists, fills the combo boxes and reloads any saved theme
 * into the table. The "make" button fills tableDatas, the list of five-cell rows behind tblScheme,
 * from unique values or from a min/max split of the chosen column. The user can then edit icons in
 * place through the card editors and the shared colour chooser. Apply turns each row into a Style
 * and reports the change through the registered ActionListener.
 */
package calnovan.map.ui;

import calnovan.io.XColumn;
import calnovan.map.GUIUtil;
import calnovan.view.LayerInfo;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.ThemeStyle;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 테마를 설정합니다.
 *
 */
public class SetThemePane extends JPanel {
	private static final long serialVersionUID = 3632029997871391324L;
	
	/**
	 * VALUE_THEME_WIDTH and RANGE_THEME_WIDTH are passed to the GUIUtil scheme-model factories.
	 * MAX_VALID_VALUE_COUNT caps how many unique values makeValueTheme accepts. INITIAL_ROWHEIGHT
	 * is the pixel height of each table row, tall enough for the icons.
	 */
	private final int VALUE_THEME_WIDTH=12, RANGE_THEME_WIDTH=27, MAX_VALID_VALUE_COUNT=200, INITIAL_ROWHEIGHT=30;
	/**
	 * Column indices into each tableDatas row; they must stay in the same order as columnNames,
	 * types and canEdit, because the table model indexes all of them by the same column number.
	 */
	private final int NAME_COLUMN=0, VALUE_COLUMN=1, SYMBOL_COLUMN=2, LINE_COLUMN=3, FILL_COLUMN=4;
	/**
	 * Backing store of the table model: each entry is an Object[5] of name, value string,
	 * ImgTypeIcon, LineTypeIcon and FillTypeIcon, and the icon cells may be null for layer types
	 * without that style.
	 */
	private ArrayList<Object[]> tableDatas = new ArrayList<Object[]>();
	/**
	 * Header texts for the five columns, in the NAME..FILL order.
	 */
	private String[] columnNames = new String[] {"이름", "값(범위)", "심볼", "그리기", "채우기"};
	/**
	 * Column classes reported by getColumnClass, again in the NAME..FILL order.
	 */
	@SuppressWarnings("rawtypes")
	private Class[] types = new Class[] {String.class, String.class, ImgTypeIcon.class, LineTypeIcon.class, FillTypeIcon.class};
	/**
	 * Every column is editable, so name and value cells use the table's default text editor while
	 * the icon columns are edited through the cards.
	 */
	private boolean[] canEdit = new boolean[] {true, true, true, true, true};
	/**
	 * Both stay null until init is called, and every handler that touches lyrInfo or mapCfg
	 * depends on init having run.
	 */
	private MapCfg mapCfg = null;
	private LayerInfo lyrInfo = null;
	/**
	 * One colour chooser serves all three cards; each show*Card call retargets it to that card's
	 * colour button and replaces its listener.
	 */
	private VColorPane colorChooser = new VColorPane();
	/**
	 * The background colour of each of these panels is the current colour for its card, and the
	 * chooser listeners copy it into the selected icon.
	 */
	private JPanel btnLineColor = GUIUtil.createColorButton("LineColor");
	private JPanel btnFillColor = GUIUtil.createColorButton("FillColor");
	private JPanel btnSymColor = GUIUtil.createColorButton("SymColor");
	/**
	 * Receives "themeStyleChanged" after Apply and "setUpThemeCanceled" after Close, both with
	 * lyrInfo as the event source.
	 */
	private ActionListener actionListener = null;
	
	

    /** Creates new form SetThemePane */
    public SetThemePane() {
        // The components must exist before anything else here, because the lines below add panels
        // to them and set models and renderers on them.
        initComponents();
        panColor.add(colorChooser, BorderLayout.CENTER);
        panLineColor.add(btnLineColor, BorderLayout.CENTER);
        panFillColor.add(btnFillColor, BorderLayout.CENTER);
        panSymColor.add(btnSymColor, BorderLayout.CENTER);
        
        // Runs after initComponents has installed the table model, since it looks up the five
        // columns by index.
        setTableRenderer();
        cboLineStyle.setModel(GUIUtil.getLineStyleModel(false));
        cboLineStyle.setRenderer(new IconListCellRenderer(false));
        
        cboLineWidth.setModel(GUIUtil.getLineWidthModel());
        cboLineWidth.setRenderer(new IconListCellRenderer(false));
        
        cboSymImage.setRenderer(new IconListCellRenderer(false));
        cboPattern.setRenderer(new IconListCellRenderer(false));
        
        
        // The value-scheme model matches rdoValue, which initComponents selects by default.
        cboThemePattern.setModel(GUIUtil.getValueSchemeModel(VALUE_THEME_WIDTH));
        cboThemePattern.setRenderer(new IconListCellRenderer(false));
        
        // With the checkbox initially unselected, this disables every theme control until init
        // restores a saved theme or the user ticks the box.
        cboxThemeEnabledActionPerformed(null);
        hideAllCard();
    }

    /**
     * set renderers of the scheme table
     */
    private void setTableRenderer () {
		// Header text is centred through the table header's shared default renderer; each body
		// column gets its own renderer instance so the alignment can be set per column.
		tblScheme.setRowHeight(INITIAL_ROWHEIGHT);
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) tblScheme.getTableHeader().getDefaultRenderer(); 
		renderer.setHorizontalAlignment(JLabel.CENTER);        
		renderer = new DefaultTableCellRenderer(); 
		renderer.setHorizontalAlignment(JLabel.CENTER);
		tblScheme.getColumnModel().getColumn(NAME_COLUMN).setCellRenderer( renderer );
		renderer = new DefaultTableCellRenderer(); 
		renderer.setHorizontalAlignment(JLabel.CENTER);
		tblScheme.getColumnModel().getColumn(VALUE_COLUMN).setCellRenderer( renderer );
		// The three icon columns use the icon renderer, which draws the cell value as an icon and
		// shows no text.
		renderer = getIconCellRenderer();
		renderer.setHorizontalAlignment(JLabel.CENTER);
		tblScheme.getColumnModel().getColumn(SYMBOL_COLUMN).setCellRenderer( renderer );
		renderer = getIconCellRenderer();
		renderer.setHorizontalAlignment(JLabel.CENTER);
		tblScheme.getColumnModel().getColumn(LINE_COLUMN).setCellRenderer( renderer );
		renderer = getIconCellRenderer();
		renderer.setHorizontalAlignment(JLabel.CENTER);
		tblScheme.getColumnModel().getColumn(FILL_COLUMN).setCellRenderer( renderer );
    }
    
    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns the
     * notifications off.
     */
    public void setActionListener(ActionListener l) {
        this.actionListener=l;
    }
    
    
    /**
     * set the message
     */
    private void setMessage(String txt) {
        // The leading space keeps the text off the etched border of the label.
        txtMsg.setText(" "+txt);
    }
    
    /**
     * update style of layer
     */
    private void updateStyle() {
        // With the theme disabled or the table empty, only the layer's theme flag is cleared and
        // listeners are told; theme styles that are already registered stay in lyrInfo and mapCfg.
        if(!cboxThemeEnabled.isSelected()||tblScheme.getRowCount()==0) {
            lyrInfo.setThemeStyle(false);
            if(actionListener!=null) actionListener.actionPerformed(new ActionEvent(lyrInfo, ActionEvent.ACTION_FIRST, "themeStyleChanged"));
            return;
        }
        // remove prev theme styles
        Style defaultStyle = lyrInfo.getDefaultStyle();
        // The names of the default, selected and searched styles are collected, using an empty
        // string when a style is missing, so the cleanup below never removes one of these from
        // mapCfg even if a theme entry refers to it.
        Style selectedStyle = lyrInfo.getSelectedStyle();
        Style searchedStyle = lyrInfo.getSearchedStyle();
        String defaultStyleName = (defaultStyle==null)?"":defaultStyle.getName();
        String selectedStyleName = (selectedStyle==null)?"":selectedStyle.getName();
        String searchedStyleName = (searchedStyle==null)?"":searchedStyle.getName();
        // Compares names case-insensitively, e.g. a theme entry named "ROADS" is kept when the
        // default style is called "roads".
        if(lyrInfo.getThemeStyles()!=null) {
            Iterator<ThemeStyle> it = lyrInfo.getThemeStyles().values().iterator();
            while(it.hasNext()) {
                String name = it.next().getStyle().getName();
                if(!defaultStyleName.equalsIgnoreCase(name)
                        &&!selectedStyleName.equalsIgnoreCase(name)
                        &&!searchedStyleName.equalsIgnoreCase(name))
                    mapCfg.removeStyle(name);
            }            
        }
        // Clears the layer's theme entries only after their styles have been dropped from mapCfg
        // above, because the loop reads them through getThemeStyles.
        lyrInfo.removeThemeStyle();
        // Rows are rebuilt in table order, and the row index x becomes both the style-name suffix
        // and the order passed to ThemeStyle.
        int row = tblScheme.getRowCount();
        for(int x=0; x<row; x++) {
            String name = (String)tblScheme.getValueAt(x, NAME_COLUMN);
            String value = (String)tblScheme.getValueAt(x, VALUE_COLUMN);
            // Rows with an empty name or value, such as rows freshly added through the popup menu,
            // are skipped but still use up their index x.
            if(name==null||name.isEmpty()||value==null||value.isEmpty()) continue;
            // open the first and last range up to the integer limits
            if(rdoRange.isSelected()) {
                try {
                    // Worked example for level 4 over 0..100: the first row "~0" splits into ""
                    // and "0" and becomes "-2147483648~0"; the last row "75~" splits into just
                    // "75", because split drops the trailing empty string, and becomes
                    // "75~2147483647"; the middle rows are kept as they are.
                    String[] arr = value.split("~");
                    if(x==0) 
                        value = Integer.MIN_VALUE+"~"+arr[1].trim();
                    else if(x==row-1)
                        value = arr[0].trim()+"~"+Integer.MAX_VALUE;
                } catch(Exception e) {
                    // A value that cannot be split this way is skipped, and range mode stays on.
                    continue;
                }
            }
            
            // The style name is the layer's z-index, an underscore and the row index, e.g. z-index
            // 3 and row 2 give "3_2".
            Style s = new Style(""+lyrInfo.getZIndex()+"_"+x);
            // Each icon is merged with the matching part of the default style; the chk* methods
            // replace a null icon, which is what getLineTheme and getFillTheme put in the table
            // for layer types without that part, with a fully transparent one.
            s.setSymbolStyle(chkSymStyle(defaultStyle.getSymbolStyle(), (ImgTypeIcon)tblScheme.getValueAt(x, SYMBOL_COLUMN)));
            s.setLineStyle(chkLineStyle(defaultStyle.getLineStyle(), (LineTypeIcon)tblScheme.getValueAt(x, LINE_COLUMN)));
            s.setFillStyle(chkFillStyle(defaultStyle.getFillStyle(), (FillTypeIcon)tblScheme.getValueAt(x, FILL_COLUMN)));
            // The text style is not themed; every row shares the layer's default text style.
            s.setTextStyle(lyrInfo.getDefaultStyle().getTextStyle());
            mapCfg.addStyle(s);
            lyrInfo.addThemeStyle(value, new ThemeStyle(name, value, s, true, x));
        }
        // The theme column is read from the combo box at apply time, so changing the column after
        // building the table retags the existing rows with the new column.
        XColumn field = (XColumn)((DefaultComboBoxModel)cboThemeItem.getModel()).getSelectedItem();
        lyrInfo.setThemeColumn(field.getName());
        lyrInfo.setThemeStyle(true);
        // The range flag follows the radio button at apply time, not the mode the table was built
        // in.
        if(rdoRange.isSelected()) lyrInfo.setRangeTheme(true);
        else lyrInfo.setRangeTheme(false);
        // Notifies the registered listener last, after the layer holds the new styles, column and
        // flags.
        if(actionListener!=null) actionListener.actionPerformed(new ActionEvent(lyrInfo, ActionEvent.ACTION_FIRST, "themeStyleChanged"));
    }
    
    /**
     * check if there is not valid information for this style
     * @param dStyle symbol style of default style
     * @param icon changed symbol style icon
     * @return new symbol style for theme layer
     */
    private SymbolStyle chkSymStyle(SymbolStyle dStyle, ImgTypeIcon icon) {
        // A null icon, or one that reports isNull, becomes a transparent (alpha 0) symbol icon of
        // 10 by 10 with no name or image, so the code below always has an icon to read.
        if(icon==null||icon.isNull()) icon = new ImgTypeIcon(null, null, new Color(0, 204, 204, 0), 10, 10);
        // A missing default symbol style is replaced by SymbolStyle's default so the size, opacity
        // and offset can still be copied.
        if(icon!=null&&dStyle==null) dStyle = SymbolStyle.getDefaultStyle();
        // Name, colour and image come from the table icon; min and max size, opacity and offset
        // come from the default style.
        SymbolStyle style = new SymbolStyle(icon.getName(), dStyle.getMinSize(), dStyle.getMaxSize(), icon.getColor(), dStyle.getOpacity());
        style.setImage(icon.getPureImage());
        style.setOffset(dStyle.getXOffset(), dStyle.getYOffset());
        return style;
    }
    
    /**
     * check if there is not valid information for this style
     * @param dStyle line style of default style
     * @param icon changed line style icon
     * @return new line style for theme layer
     */
    private LineStyle chkLineStyle(LineStyle dStyle, LineTypeIcon icon) {
        // A null or isNull icon becomes a transparent line icon with type 100 and width 1.0.
        if(icon==null||icon.isNull()) icon = new LineTypeIcon(100, new Color(0, 204, 204, 0),1.0f);
        if(dStyle==null&&icon!=null) dStyle = LineStyle.getDefaultStyle();
        // The resulting line style takes type, width and colour only from the icon.
        LineStyle style = new LineStyle(icon.getType(), icon.getWidth(), icon.getColor(), false);
        return style;
    }
    
    /**
     * check if there is not valid information for this style
     * @param dStyle fill style of default style
     * @param icon changed fill style icon
     * @return new fill style for theme layer
     */
    private FillStyle chkFillStyle(FillStyle dStyle, FillTypeIcon icon) {
        // A null or isNull icon becomes a transparent fill icon with no paint name or pattern
        // image.
        if(icon==null||icon.isNull()) icon = new FillTypeIcon(new Color(0, 204, 204, 0), null, null);
        if(dStyle==null&&icon!=null) dStyle = FillStyle.getDefaultStyle();
        // Colour and pattern come from the icon and opacity from the default style.
        FillStyle style = new FillStyle(icon.getColor(), icon.getPaintName(), dStyle.getOpacity());
        style.setPaint(icon.getPaintImage());
        return style;
    }
    
    
    /**
     * set data for the map layer
     * @param cfg MapCfg object
     * @param info layer object
     */
    public void init(MapCfg cfg, LayerInfo info) {
        // Must be called before the pane is used; it stores the config and layer that updateStyle,
        // the make-theme methods and the click handlers read.
        setMessage("");
        this.mapCfg=cfg;
        this.lyrInfo=info;
        // A layer without a default style gets a new one named after the layer, registered in
        // mapCfg, so the later code can call getDefaultStyle without a null check.
        Style s=lyrInfo.getDefaultStyle();
        if(s==null) {
            s=Style.getDefaultStyle();
            s.setName(lyrInfo.getLayerName());
            mapCfg.addStyle(s);
            lyrInfo.setDefaultStyle(s);
            setMessage("지정된 스타일이 없습니다. 기본 스타일을 적용합니다.");
        }
        // The symbol and pattern choices are built from mapCfg and therefore can only be filled
        // after the config is known.
        cboSymImage.setModel(GUIUtil.getSymbolModel(mapCfg, 32, 32));
        cboPattern.setModel(GUIUtil.getPatternModel(mapCfg, 32, 32));
        setMessage("항목의 값 또는 값의 범위에 따른 주제 스타일을 생성합니다.");
        // Replacing the model resets the selected theme column; setThemeFieldModel below picks the
        // saved one again.
        cboThemeItem.setModel(getThemeColumnModel());
        // The old rows are dropped even when the layer has no saved theme.
        tableDatas.clear();
        ThemeStyle[] themeStyle = lyrInfo.toThemeArray();
        // Returns early when the layer has no active theme, leaving the checkbox and mode controls
        // as they were.
        if(!lyrInfo.isThemeStyle()||themeStyle==null||themeStyle.length==0) return;
        cboxThemeEnabled.setSelected(true);
        cboxThemeEnabledActionPerformed(null);
        // Restores the saved theme column by case-insensitive name match.
        setThemeFieldModel((DefaultComboBoxModel)cboThemeItem.getModel(), lyrInfo.getThemeColumn());
        // A range theme with level L is written as L+1 rows (one first, L-1 middle, one last),
        // which is why the spinner below is set to the row count minus one; e.g. 5 saved rows give
        // level 4.
        if(lyrInfo.isRangeTheme()) {
            rdoRange.setSelected(true);
            spinRangeLevel.setEnabled(true);
            // The spinner is restored to the level, one less than the number of saved rows. The
            // spinner model clamps values outside 2..9.
            spinRangeLevel.setValue(new Integer(themeStyle.length-1));
            cboThemePattern.setModel(GUIUtil.getRangeSchemeModel(RANGE_THEME_WIDTH));
        } else {
            spinRangeLevel.setEnabled(false);
            rdoValue.setSelected(true);
            cboThemePattern.setModel(GUIUtil.getValueSchemeModel(VALUE_THEME_WIDTH));
        }
        // Brings the scheme model and spinner state in line with the radio button selected just
        // above.
        rdoValueActionPerformed(null);
        // Saved rows are turned back into table icons; range rows show the integer limits that
        // updateStyle put into the first and last values.
        for(int x=0; x<themeStyle.length; x++) {
            String name = themeStyle[x].getThemeName();
            String value = themeStyle[x].getThemeValue();
            Style style = themeStyle[x].getStyle();
            Object[] rec = new Object[] {
                name, value, 
                getSymTheme(style.getSymbolStyle()), getLineTheme(style.getLineStyle()),
                getFillTheme(style.getFillStyle())
            };
            tableDatas.add(rec);
        }
        // The model fires no change event when tableDatas changes directly, so the table is
        // refreshed by hand.
        tblScheme.updateUI();
        updateUI();
    }
    
    
    /**
     * create the table icon for a symbol style
     */
    private ImgTypeIcon getSymTheme(SymbolStyle style) {
        // A missing symbol style still gets an icon built with the no-argument constructor, so the
        // cell is not empty.
        if(style==null) return new ImgTypeIcon();
        return new ImgTypeIcon(style.getName(), style.getImage(), style.getColor(), 24, 24);
    }
    
    /**
     * create the table icon for a line style, null for point layers
     */
    private LineTypeIcon getLineTheme(LineStyle style) {
        // Point layers get no line icon, so their line cells render blank and double-clicking them
        // does nothing.
        if(LayerInfo.isPoint(lyrInfo.getLayerType())) return null;
        if(style==null) return new LineTypeIcon();
        return new LineTypeIcon(style.getType(), style.getColor(), style.getWidth());
    }
    
    /**
     * create the table icon for a fill style, null for non polygon layers
     */
    private FillTypeIcon getFillTheme(FillStyle style) {
        // Only polygon layers get a fill icon; for other layer types the fill cell stays null.
        if(!LayerInfo.isPolygon(lyrInfo.getLayerType())) return null;
        if(style==null) return new FillTypeIcon();
        return new FillTypeIcon(style.getColor(), style.getPaintName(), style.getPaintImage());
    }
    
    
    
    /**
     * hide all style cards
     */
    private void hideAllCard() {
        ((CardLayout)panCard.getLayout()).show(panCard, "NullCard");
        // "NullCard" is the empty panel, and disabling all three editors keeps a leftover combo
        // box from writing into a table cell.
        setSymCardEnabled(false);
        setLineCardEnabled(false);
        setFillCardEnabled(false);
    }
    
    /**
     * show symbol style card
     */
    private void showSymCard() {
        // Only the symbol editor is enabled, so only the symbol combo and colour act on the table.
        setSymCardEnabled(true);
        setLineCardEnabled(false);
        setFillCardEnabled(false);
        ((CardLayout)panCard.getLayout()).show(panCard, "SymCard");
        if(!panSymColor.isEnabled()) return;
        ((TitledBorder)panColor.getBorder()).setTitle("심볼이미지 색상");
        // Points the shared chooser at the symbol colour button, whose background the double-click
        // handler set from the icon's colour.
        colorChooser.reset(btnSymColor);
        colorChooser.updateUI();
        colorChooser.repaint();
        // The listener writes only when the selected cell is still in the symbol column, so a
        // colour chosen after moving to another column is not applied.
        colorChooser.setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int column=tblScheme.getSelectedColumn();
                int row=tblScheme.getSelectedRow();
                if(column!=SYMBOL_COLUMN){
                    updateUI();
                    return;
                }
                // The icon is changed in place inside its tableDatas row; no model event is fired,
                // so the table is repainted with updateUI.
                ImgTypeIcon icon = (ImgTypeIcon)tblScheme.getValueAt(row, column);
                icon.setColor(btnSymColor.getBackground());
                tblScheme.updateUI();
                updateUI();
            }
        });
    }
    
    /**
     * show line style card
     */
    private void showLineCard() {
        setSymCardEnabled(false);
        setLineCardEnabled(true);
        setFillCardEnabled(false);
        ((CardLayout)panCard.getLayout()).show(panCard, "LineCard");
        if(!panLineColor.isEnabled()) return;
        ((TitledBorder)panColor.getBorder()).setTitle("라인 색상");
        colorChooser.reset(btnLineColor);
        colorChooser.updateUI();
        colorChooser.repaint();
        colorChooser.setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int column=tblScheme.getSelectedColumn();
                int row=tblScheme.getSelectedRow();
                if(column!=LINE_COLUMN) {
                    updateUI();
                    return;
                }
                // A fully transparent colour (alpha 0) clears the icon's stroke; any other colour
                // also copies the current type and width from the two line combo boxes.
                LineTypeIcon icon = (LineTypeIcon)tblScheme.getValueAt(row, column);
                Color c = btnLineColor.getBackground();
                if(c.getAlpha()==0) {
                    icon.setStroke(null);
                } else {
                    // The IconListCell value strings are parsed as an int line type and a float
                    // width.
                    int lineType = Integer.parseInt(((IconListCell)cboLineStyle.getModel().getSelectedItem()).getValue());
                    icon.setType(lineType);
                    float width = Float.parseFloat(((IconListCell)cboLineWidth.getModel().getSelectedItem()).getValue());
                    icon.setWidth(width);
                    icon.setColor(btnLineColor.getBackground());
                }
                tblScheme.updateUI();
                updateUI();
            }
        });
    }
    
    /**
     * show fill style card
     */
    private void showFillCard() {
        setSymCardEnabled(false);
        setLineCardEnabled(false);
        setFillCardEnabled(true);
        ((CardLayout)panCard.getLayout()).show(panCard, "FillCard");
        if(!panFillColor.isEnabled()) return;
        ((TitledBorder)panColor.getBorder()).setTitle("면 색상");
        colorChooser.reset(btnFillColor);
        colorChooser.updateUI();
        colorChooser.repaint();
        colorChooser.setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int column=tblScheme.getSelectedColumn();
                int row=tblScheme.getSelectedRow();
                if(column!=FILL_COLUMN) {
                    updateUI();
                    return;
                }
                
                FillTypeIcon icon = (FillTypeIcon)tblScheme.getValueAt(row, column);
                icon.setColor(btnFillColor.getBackground());
                tblScheme.updateUI();
                updateUI();
            }
        });
    }
    
    
    /**
     * set enable for all option
     */
    private void setThemeEnabled(boolean v) {
        // Turns the three style editors, the table, the make button, the pattern and column combos
        // and the mode radios on or off together.
        setSymCardEnabled(v);
        setLineCardEnabled(v);
        setFillCardEnabled(v);
        jScrollPane1.setEnabled(v);
        tblScheme.setEnabled(v);
        btnMakeTheme.setEnabled(v);
        cboThemePattern.setEnabled(v);
        // The spinner is only ever disabled here; enabling it is left to rdoValueActionPerformed,
        // which turns it on just in range mode.
        if(!v) spinRangeLevel.setEnabled(v);
        rdoRange.setEnabled(v);
        rdoValue.setEnabled(v);
        cboThemeItem.setEnabled(v);
        tblScheme.setEnabled(v);
    }
    
    /**
     * set enable for symbol option
     */
    private void setSymCardEnabled(boolean v) {
        // The colour panel's enabled state is what show*Card checks before wiring the colour
        // chooser.
        cboSymImage.setEnabled(v);
        panSymColor.setEnabled(v);
    }
    
    /**
     * set enable for line option
     */
    private void setLineCardEnabled(boolean v) {
        cboLineStyle.setEnabled(v);
        cboLineWidth.setEnabled(v);
        panLineColor.setEnabled(v);
    }
    
    /**
     * set enable for fill option
     */
    private void setFillCardEnabled(boolean v) {
        cboPattern.setEnabled(v);
        panFillColor.setEnabled(v);
    }
    
    /**
     * get Theme Column Model
     * @return combo box model of the columns usable for a theme
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private DefaultComboBoxModel getThemeColumnModel() {
        // Lists only the columns that can carry a theme; the element objects themselves are put
        // into the model so the handlers can read their names later.
        XColumn[] allColumns=lyrInfo.getExtentColumns();

        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for(int idx=0; idx< allColumns.length; idx++) {
            XColumn c = allColumns[idx];
            // Annotation position and geometry columns are skipped by a case-insensitive name
            // check.
            String colName = c.getColName().toLowerCase();
            if(colName.equals("_annox")
            || colName.equals("_annoy")
            || colName.equals("_geometry")) continue;
            // skip column types that cannot be themed
            if(c.getType()==15
            || c.getType()==40
            || c.getType()==13) continue;
            // Columns keep the order in which getExtentColumns returns them.
            model.addElement(c);
        }
        return model;
    }
    
    /**
     * set selected theme column
     */
    private void setThemeFieldModel(DefaultComboBoxModel model, String column) {
        // Selects the first element whose name matches case-insensitively; if none matches, the
        // selection stays as the model had it.
        int size = model.getSize();
        for(int i=0; i<size; i++) {
            XColumn cell = (XColumn)model.getElementAt(i);
            if(cell.getName().equalsIgnoreCase(column)) {
                model.setSelectedItem(cell);
                break;
            }
        }
    }
    
    /**
     * get ItemTable model
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private AbstractTableModel getTableModel() {
        // The model reads and writes tableDatas directly, so any change to that list or to its row
        // arrays shows after a repaint.
        AbstractTableModel model = new AbstractTableModel() {            
            private static final long serialVersionUID = 4094043634746367568L;
            public int getColumnCount() { return columnNames.length; }
            // The row count follows the list size, so rows added or cleared elsewhere appear
            // without any model event.
            public int getRowCount() { return tableDatas.size(); }
            public Object getValueAt(int row, int col) {
               return tableDatas.get(row)[col];
            }
            public String getColumnName(int column) {
               return columnNames[column];
            }
            public Class getColumnClass(int c) { return types[c]; }
            public boolean isCellEditable(int rowIndex, int columnIndex) {
               return canEdit [columnIndex];
            }
            public void setValueAt(Object aValue, int row, int column) {
               // A cell edit replaces the object in the row array and fires a cell update, unlike
               // the in-place icon changes made by the card handlers.
               tableDatas.get(row)[column] = aValue;
               fireTableCellUpdated(row, column);
            }
        };
        return model;
    }
    
    /**
     * get icon renderer
     */
	private DefaultTableCellRenderer getIconCellRenderer() {
        // The cell value is used only as the icon; null gives a blank cell.
        return new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 4106210008274931442L;
            public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
                if(value!=null) 
                    setIcon((Icon)value);
                else setIcon(null);
                // Passing null as the value to the superclass keeps the label from showing the
                // icon object's text next to the image.
                return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }
        };
    }
    
    /**
     * create range value theme style
     */
    @SuppressWarnings("rawtypes")
	private void makeRangeTheme() {
        // The range bounds come from SetUpManager for the selected column; ranges[0] is used as
        // the minimum and ranges[1] as the maximum.
        XColumn field = (XColumn)((DefaultComboBoxModel)cboThemeItem.getModel()).getSelectedItem();
        SetUpManager mgr = new SetUpManager();
        // A null result stops the build and reports the column in the message; the table has
        // already been cleared by the caller.
        Number[] ranges = mgr.getRangeValue(lyrInfo,field.getName());
        if(ranges==null){
            setMessage(field+" 항목에서 범위값을 가져올 수 없거나 실패했습니다.");
            return;
        }
        // The spinner model limits the level to 2..9.
        int level = ((SpinnerNumberModel)spinRangeLevel.getModel()).getNumber().intValue();
        IconListCell node = (IconListCell)((DefaultComboBoxModel)cboThemePattern.getModel()).getSelectedItem();
        // The selected pattern entry's value string is parsed as the scheme number for
        // ColorThemeIcon.getRangeScheme.
        Color[] colorScheme = ColorThemeIcon.getRangeScheme(Integer.parseInt(node.getValue()));
        
        // get default style
        Style dStyle = lyrInfo.getDefaultStyle();
        // Point layers colour the symbol on every row, line layers the line and polygon layers the
        // fill; the parts are cloned so that recolouring per row never changes the layer's default
        // style.
        if(LayerInfo.isPoint(lyrInfo.getLayerType())) {
            SymbolStyle sym = dStyle.getSymbolStyle();
            // A point layer always gets a symbol, falling back to SymbolStyle's default.
            sym = (sym==null)?SymbolStyle.getDefaultStyle():sym.clone();
            addRangeThemeRows(sym, null, null, colorScheme, ranges, level, true);
        } else if(LayerInfo.isLine(lyrInfo.getLayerType())) {
            SymbolStyle sym = dStyle.getSymbolStyle();
            LineStyle line = dStyle.getLineStyle();
            // On line and polygon layers the symbol stays null when the default has none, and only
            // the main part gets a default when it is missing.
            sym = (sym==null)?null:sym.clone();
            line = (line==null)?LineStyle.getDefaultStyle():line.clone();
            addRangeThemeRows(sym, line, null, colorScheme, ranges, level, false);
        } else if(LayerInfo.isPolygon(lyrInfo.getLayerType())) {
            SymbolStyle sym = dStyle.getSymbolStyle();
            LineStyle line = dStyle.getLineStyle();
            FillStyle fill = dStyle.getFillStyle();
            sym = (sym==null)?null:sym.clone();
            line = (line==null)?null:line.clone();
            fill = (fill==null)?FillStyle.getDefaultStyle():fill.clone();
            addRangeThemeRows(sym, line, fill, colorScheme, ranges, level, false);
        } 
        // A layer that is not a point, line or polygon adds no rows, leaving the table empty.
        tblScheme.updateUI();
        colorScheme=null;
        updateUI();
    }
    
    /**
     * create the table rows of a range theme
     * @param sym symbol style
     * @param line line style
     * @param fill fill style
     * @param colorScheme color scheme
     * @param ranges range value
     * @param level range level
     */
	private void addRangeThemeRows(SymbolStyle sym, LineStyle line, FillStyle fill, Color[] colorScheme, Number[] ranges, int level, boolean symFill) {
        // Adds level+1 rows: an open-ended first row, level-1 middle rows and an open-ended last
        // row; e.g. bounds 0 and 100 at level 4 give "~0", "0~25", "25~50", "50~75" and "75~".
        Object[] rec = null;
        // Colors are taken from the tail of the scheme, so the scheme must hold at least level
        // colors. With 9 colors and level 4, the first row uses index 4, the middle rows use 5, 6
        // and 7, and the last row uses 8. At level 9 no lighter color is left for the first row,
        // which then shares index 0 with the first middle row.
        Color themeColor = colorScheme[Math.max(0, colorScheme.length-level-1)];
        // On the first row the symbol colour is set only for point layers; the middle and last
        // rows set it whenever the symbol already has a colour.
        if(sym!=null&&sym.getColor()!=null&&symFill) sym.setColor(themeColor);
        if(line!=null) line.setColor(themeColor.darker());
        if(fill!=null) fill.setColor(alphaColor(themeColor));
        // make first range schema
        String item = "";
        // Name and value both start as the same range text; the first row's text uses only the
        // minimum, and stays empty if ranges[0] is neither a Long nor a Double.
        if(ranges[0] instanceof Long) 
            item="~"+ranges[0].longValue();
        else if(ranges[0] instanceof Double) 
            item="~"+ranges[0].doubleValue();
        rec = new Object[] {
            item,item,
            getSymTheme(sym), getLineTheme(line), getFillTheme(fill)
        };
        tableDatas.add(rec);
        // For Long bounds the step uses integer division and truncates, e.g. 0..10 at level 3
        // gives a step of 3 and rows "0~3", "3~6" and a last row "6~", so the truncated remainder
        // falls in the open last row.
        Number gab = null;
        if(ranges[0] instanceof Long) {
            long min = ranges[0].longValue();
            long max = ranges[1].longValue();
            // The Long or Double type of ranges[0] decides whether the steps and range texts are
            // whole numbers or decimals.
            gab = new Long((max-min)/level);
        } else {
            double min = ranges[0].doubleValue();
            double max = ranges[1].doubleValue();
            gab = new Double((max-min)/level);
        }
        // make middle
        for(int i=0; i<level-1; i++) {
            // Middle row i covers min+step*i to min+step*(i+1); the loop runs level-1 times, so at
            // level 2 there is one middle row.
            if(gab instanceof Long) {
                long min = ranges[0].longValue();
                long ins = gab.longValue();
                min = min+(ins*i);
                long max = min+ins;
                item = min+"~"+max;
            } else if(gab instanceof Double) {
                double min = ranges[0].doubleValue();
                double ins = gab.doubleValue();
                min = min+(ins*i);
                double max = min+ins;
                item = min+"~"+max;
            }
            // The middle row i uses scheme index length-level+i and climbs toward the end of the
            // scheme.
            themeColor = colorScheme[colorScheme.length-level+i];
            // A fresh icon set is built from the styles' current colours, and AWT Color is
            // immutable, so recolouring the same style objects for the next row leaves earlier
            // rows as they are.
            if(sym!=null&&sym.getColor()!=null) sym.setColor(themeColor);
            if(line!=null) line.setColor(themeColor.darker());
            if(fill!=null) fill.setColor(alphaColor(themeColor));
            rec = new Object[] {
                item,item,
                getSymTheme(sym), getLineTheme(line), getFillTheme(fill)
            };
            tableDatas.add(rec);
        }
        // make last
        if(ranges[1] instanceof Long) {
            // The last row starts at min+step*(level-1), the end of the last middle row, and has
            // no upper bound until updateStyle fills in the integer limit.
            long max = ranges[0].longValue();
            long ins = gab.longValue();
            max = max+(ins*(level-1));
            item = max+"~";
        } else if(ranges[1] instanceof Double) {
            double max = ranges[0].doubleValue();
            double ins = gab.doubleValue();
            max = max+(ins*(level-1));
            item = max+"~";
        }
        // The last row always takes the final scheme colour.
        themeColor = colorScheme[colorScheme.length-1];
        if(sym!=null&&sym.getColor()!=null) sym.setColor(themeColor);
        if(line!=null) line.setColor(themeColor.darker());
        if(fill!=null) fill.setColor(alphaColor(themeColor));
        rec = new Object[] {
            item,item,
            getSymTheme(sym), getLineTheme(line), getFillTheme(fill)
        };
        // The list now holds exactly level+1 rows, the count init relies on when it restores the
        // spinner.
        tableDatas.add(rec);
    }
    
    /**
     * create unique value theme
     */
    @SuppressWarnings("rawtypes")
	private void makeValueTheme() {
        // The value count is checked before any values are fetched, so a column with too many
        // distinct values fails fast.
        XColumn field = (XColumn)((DefaultComboBoxModel)cboThemeItem.getModel()).getSelectedItem();
        SetUpManager mgr = new SetUpManager();
        // A count of 0 means there are no values or the lookup failed; either way nothing is
        // built.
        int values = mgr.getValueCount(lyrInfo, field.getName());
        if(values==0) {
            setMessage(field+" 항목의 유일값이 없거나 가져오는데 실패했습니다.");
            return;
        }
        // More than 200 distinct values (MAX_VALID_VALUE_COUNT) are refused, with the limit shown
        // in the message.
        if(values>MAX_VALID_VALUE_COUNT) {
            setMessage(field+" 항목의 유일값 개수가 허용범위(<="+MAX_VALID_VALUE_COUNT+")를 초과 하였습니다.");
            return;
        }
        // The fetched list is checked again, since it can be empty even when the count was
        // positive.
        String[] themes = mgr.getValues(lyrInfo, field.getName());
        if(themes.length==0) {
            setMessage(field+" 항목의 유일값이 없거나 가져오는데 실패했습니다.");
            return;
        }
        IconListCell node = (IconListCell)((DefaultComboBoxModel)cboThemePattern.getModel()).getSelectedItem();
        // As with ranges, the pattern entry's value is parsed as the scheme number, here for
        // getValueScheme.
        Color[] colorScheme = ColorThemeIcon.getValueScheme(Integer.parseInt(node.getValue()));
        
        // get default style
        Style dStyle = lyrInfo.getDefaultStyle();
        // Same per-layer-type choice of cloned style parts as makeRangeTheme.
        if(LayerInfo.isPoint(lyrInfo.getLayerType())) {
            SymbolStyle sym = dStyle.getSymbolStyle();
            sym = (sym==null)?SymbolStyle.getDefaultStyle():sym.clone();
            addValueThemeRows(sym, null, null, colorScheme, themes, true);
        } else if(LayerInfo.isLine(lyrInfo.getLayerType())) {
            SymbolStyle sym = dStyle.getSymbolStyle();
            LineStyle line = dStyle.getLineStyle();
            sym = (sym==null)?null:sym.clone();
            line = (line==null)?LineStyle.getDefaultStyle():line.clone();
            addValueThemeRows(sym, line, null, colorScheme, themes, false);
        } else if(LayerInfo.isPolygon(lyrInfo.getLayerType())) {
            SymbolStyle sym = dStyle.getSymbolStyle();
            LineStyle line = dStyle.getLineStyle();
            FillStyle fill = dStyle.getFillStyle();
            sym = (sym==null)?null:sym.clone();
            line = (line==null)?null:line.clone();
            fill = (fill==null)?FillStyle.getDefaultStyle():fill.clone();
            addValueThemeRows(sym, line, fill, colorScheme, themes, false);
        }
        tblScheme.updateUI();
        updateUI();
    }
    
    /**
     * unique value theme
     * @param sym symbol style
     * @param line line style
     * @param fill fill style
     */
	private void addValueThemeRows(SymbolStyle sym, LineStyle line, FillStyle fill, Color[] colorScheme, String[] themes, boolean symFill) {
        Object[] rec = null;
        Color themeColor = null;
        // cIdx walks the scheme and wraps to 0, so with 5 colours the sixth value reuses the first
        // colour.
        int cIdx = 0;
        for(int i=0; i<themes.length; i++) {
            String item = themes[i];
            // The index is advanced and wrapped right after each use, so it never goes past the
            // scheme's last colour.
            themeColor = colorScheme[cIdx];cIdx++;
            if(cIdx>=colorScheme.length) cIdx=0;
            // The symbol is recoloured only on point layers; line and polygon layers keep the
            // symbol colour of the default style.
            if(sym!=null&&symFill) sym.setColor(themeColor);
            if(line!=null) line.setColor(themeColor.darker());
            if(fill!=null) fill.setColor(alphaColor(themeColor));
            rec = new Object[] {
                item,item,
                getSymTheme(sym), getLineTheme(line), getFillTheme(fill)
            };
            tableDatas.add(rec);
        }
    }
    
    
    /**
     * Keeps the RGB and sets alpha to 100 out of 255, so fills are partly see-through; e.g. (255,
     * 0, 0) becomes (255, 0, 0, 100).
     */
    private Color alphaColor(Color c) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), 100);
    }
    
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the whole form with absolute bounds: a titled attribute panel with the controls,
        // the table and the card editors, the colour panel on the right and a button row at the
        // bottom.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel2 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        cboThemeItem = new javax.swing.JComboBox();
        cboxThemeEnabled = new javax.swing.JCheckBox();
        cboThemePattern = new javax.swing.JComboBox();
        btnMakeTheme = new javax.swing.JButton();
        panCard = new javax.swing.JPanel();
        cardSymPane = new javax.swing.JPanel();
        jLabel18 = new javax.swing.JLabel();
        cboSymImage = new javax.swing.JComboBox();
        jLabel17 = new javax.swing.JLabel();
        panSymColor = new javax.swing.JPanel();
        cardLinePane = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        cboLineStyle = new javax.swing.JComboBox();
        jLabel15 = new javax.swing.JLabel();
        cboLineWidth = new javax.swing.JComboBox();
        jLabel22 = new javax.swing.JLabel();
        panLineColor = new javax.swing.JPanel();
        cardFillPane = new javax.swing.JPanel();
        jLabel19 = new javax.swing.JLabel();
        cboPattern = new javax.swing.JComboBox();
        jLabel20 = new javax.swing.JLabel();
        panFillColor = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        spinRangeLevel = new javax.swing.JSpinner();
        rdoRange = new javax.swing.JRadioButton();
        rdoValue = new javax.swing.JRadioButton();
        jLabel9 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblScheme = new javax.swing.JTable();
        panColor = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        txtMsg = new javax.swing.JLabel();
        btnCancel = new javax.swing.JButton();
        btnApply = new javax.swing.JButton();

        // A null layout means every child is placed only by the setBounds calls below.
        setLayout(null);

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "속성", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.TOP, new java.awt.Font("Dialog", 0, 12)));
        jPanel2.setLayout(null);

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel5.setText("주제 항목:");
        jLabel5.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabel5.setIconTextGap(0);
        jPanel2.add(jLabel5);
        jLabel5.setBounds(80, 20, 60, 24);

        cboThemeItem.setToolTipText("테마스타일을 적용할 필드항목을 선택합니다.");
        jPanel2.add(cboThemeItem);
        cboThemeItem.setBounds(150, 20, 180, 24);

        cboxThemeEnabled.setText("사용");
        cboxThemeEnabled.setToolTipText("조건별로 테마스타일을 적용합니다");
        cboxThemeEnabled.setMargin(new java.awt.Insets(2, 0, 2, 2));
        cboxThemeEnabled.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cboxThemeEnabledActionPerformed(evt);
            }
        });
        jPanel2.add(cboxThemeEnabled);
        cboxThemeEnabled.setBounds(10, 20, 50, 24);

        cboThemePattern.setToolTipText("적용할 스타일 패턴을 선택합니다.");
        jPanel2.add(cboThemePattern);
        cboThemePattern.setBounds(10, 80, 260, 24);

        btnMakeTheme.setText("확인");
        btnMakeTheme.setToolTipText("항목 및 분류조건을 가지고 테마스타일 미리보기를 생성합니다.");
        btnMakeTheme.setEnabled(false);
        btnMakeTheme.setIconTextGap(0);
        btnMakeTheme.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnMakeTheme.setMaximumSize(new java.awt.Dimension(52, 24));
        btnMakeTheme.setMinimumSize(new java.awt.Dimension(52, 24));
        btnMakeTheme.setPreferredSize(new java.awt.Dimension(52, 24));
        btnMakeTheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMakeThemeActionPerformed(evt);
            }
        });
        jPanel2.add(btnMakeTheme);
        btnMakeTheme.setBounds(280, 80, 52, 24);

        // The names used when adding cards here ("SymCard", "LineCard", "FillCard", "NullCard")
        // are the keys that the show*Card and hideAllCard methods pass to CardLayout.show.
        panCard.setLayout(new java.awt.CardLayout());

        cardSymPane.setName("SymCard");
        cardSymPane.setLayout(null);

        jLabel18.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel18.setText("심볼 이미지 :");
        jLabel18.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jLabel18.setIconTextGap(0);
        cardSymPane.add(jLabel18);
        jLabel18.setBounds(0, 0, 80, 24);

        cboSymImage.setToolTipText("심볼 이미지를 설정합니다.");
        cboSymImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cboSymImageActionPerformed(evt);
            }
        });
        cardSymPane.add(cboSymImage);
        cboSymImage.setBounds(80, 0, 100, 40);

        jLabel17.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel17.setText("색상:");
        cardSymPane.add(jLabel17);
        jLabel17.setBounds(200, 0, 30, 24);

        panSymColor.setBackground(new java.awt.Color(255, 255, 255));
        panSymColor.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panSymColor.setToolTipText("심볼이미지 색상을 임의로 설정합니다.");
        panSymColor.setLayout(new java.awt.BorderLayout());
        cardSymPane.add(panSymColor);
        panSymColor.setBounds(240, 0, 80, 40);

        panCard.add(cardSymPane, "SymCard");

        cardLinePane.setName("LineCard");
        cardLinePane.setLayout(null);

        jLabel16.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel16.setText("라인: ");
        cardLinePane.add(jLabel16);
        jLabel16.setBounds(0, 0, 32, 24);

        cboLineStyle.setToolTipText("선 모양을 설정합니다.");
        cboLineStyle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cboLineStyleActionPerformed(evt);
            }
        });
        cardLinePane.add(cboLineStyle);
        cboLineStyle.setBounds(30, 0, 100, 40);

        jLabel15.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel15.setText("굵기: ");
        cardLinePane.add(jLabel15);
        jLabel15.setBounds(140, 0, 32, 24);

        cboLineWidth.setToolTipText("선 굵기를 설정합니다.");
        cboLineWidth.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cboLineWidthActionPerformed(evt);
            }
        });
        cardLinePane.add(cboLineWidth);
        cboLineWidth.setBounds(170, 0, 80, 40);

        jLabel22.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel22.setText("색: ");
        cardLinePane.add(jLabel22);
        jLabel22.setBounds(260, 0, 20, 24);

        panLineColor.setBackground(new java.awt.Color(204, 204, 255));
        panLineColor.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panLineColor.setToolTipText("선 색상을 설정합니다.");
        panLineColor.setLayout(new java.awt.BorderLayout());
        cardLinePane.add(panLineColor);
        panLineColor.setBounds(280, 0, 40, 40);

        panCard.add(cardLinePane, "LineCard");

        cardFillPane.setName("FillCard");
        cardFillPane.setLayout(null);

        jLabel19.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel19.setText("패턴 이미지 :");
        jLabel19.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jLabel19.setIconTextGap(0);
        cardFillPane.add(jLabel19);
        jLabel19.setBounds(0, 0, 80, 24);

        cboPattern.setToolTipText("채우기 패턴 이미지를 설정합니다.");
        cboPattern.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cboPatternActionPerformed(evt);
            }
        });
        cardFillPane.add(cboPattern);
        cboPattern.setBounds(80, 0, 100, 40);

        jLabel20.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel20.setText("색상:");
        cardFillPane.add(jLabel20);
        jLabel20.setBounds(200, 0, 30, 24);

        panFillColor.setBackground(new java.awt.Color(255, 204, 204));
        panFillColor.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        panFillColor.setToolTipText("채우기 패턴 이미지 색상을 임의로 설정합니다.");
        panFillColor.setLayout(new java.awt.BorderLayout());
        cardFillPane.add(panFillColor);
        panFillColor.setBounds(240, 0, 80, 40);

        panCard.add(cardFillPane, "FillCard");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 320, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 40, Short.MAX_VALUE)
        );

        // The empty jPanel1 is the "NullCard", shown when no icon cell is being edited.
        panCard.add(jPanel1, "NullCard");

        jPanel2.add(panCard);
        panCard.setBounds(10, 355, 320, 40);

        jLabel7.setText("범위단계:");
        jLabel7.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabel7.setIconTextGap(0);
        jPanel2.add(jLabel7);
        jLabel7.setBounds(220, 50, 60, 24);

        // The level runs from 2 to 9 in steps of 1 and starts at 2.
        spinRangeLevel.setModel(new javax.swing.SpinnerNumberModel(2, 2, 9, 1));
        spinRangeLevel.setToolTipText("값의범위에 따른 스타일 적용시 분류 단계를 설정합니다.");
        spinRangeLevel.setEnabled(false);
        jPanel2.add(spinRangeLevel);
        spinRangeLevel.setBounds(280, 50, 50, 24);

        // Both radios share buttonGroup1, so exactly one mode is selected; value mode is the
        // default.
        buttonGroup1.add(rdoRange);
        rdoRange.setText("값의 범위");
        rdoRange.setToolTipText("항목 값의 빔위에 따른 테마스타일을 생성합니다.");
        rdoRange.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoRangeActionPerformed(evt);
            }
        });
        jPanel2.add(rdoRange);
        rdoRange.setBounds(110, 50, 80, 23);

        buttonGroup1.add(rdoValue);
        rdoValue.setSelected(true);
        rdoValue.setText("값");
        rdoValue.setToolTipText("항목의 값에 따른 테마스타일을 생성합니다.");
        rdoValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoValueActionPerformed(evt);
            }
        });
        jPanel2.add(rdoValue);
        rdoValue.setBounds(70, 50, 40, 23);

        jLabel9.setText("분류 조건:");
        jLabel9.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabel9.setIconTextGap(0);
        jPanel2.add(jLabel9);
        jLabel9.setBounds(10, 50, 60, 24);

        // The table uses the model backed by tableDatas.
        tblScheme.setModel(getTableModel());
        tblScheme.setToolTipText("테마스타일 미리보기 입니다.");
        // Single selection matches the handlers, which each read one selected row and column.
        tblScheme.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tblScheme.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tblSchemeMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tblScheme);

        jPanel2.add(jScrollPane1);
        jScrollPane1.setBounds(10, 110, 320, 240);

        add(jPanel2);
        jPanel2.setBounds(0, 0, 342, 405);

        panColor.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "색상", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.TOP, new java.awt.Font("Dialog", 0, 12)));
        panColor.setLayout(new java.awt.BorderLayout());
        add(panColor);
        panColor.setBounds(349, 0, 222, 405);

        jPanel3.setLayout(null);

        txtMsg.setForeground(new java.awt.Color(204, 51, 0));
        txtMsg.setText("jLabel3");
        txtMsg.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel3.add(txtMsg);
        txtMsg.setBounds(140, 0, 429, 24);

        btnCancel.setText("닫기");
        btnCancel.setToolTipText("설정정보를 적용하지 않고 창을 닫습니다.");
        btnCancel.setMaximumSize(new java.awt.Dimension(570, 230));
        btnCancel.setPreferredSize(new java.awt.Dimension(60, 25));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel3.add(btnCancel);
        btnCancel.setBounds(70, 0, 60, 24);

        btnApply.setText("적용");
        btnApply.setToolTipText("설정정보를 적용 합니다.");
        btnApply.setMaximumSize(new java.awt.Dimension(570, 230));
        btnApply.setPreferredSize(new java.awt.Dimension(60, 25));
        btnApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnApplyActionPerformed(evt);
            }
        });
        jPanel3.add(btnApply);
        btnApply.setBounds(5, 0, 60, 24);

        add(jPanel3);
        jPanel3.setBounds(0, 411, 570, 33);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The cards are hidden first, then the theme controls follow the checkbox.
     */
    private void cboxThemeEnabledActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cboxThemeEnabledActionPerformed
        hideAllCard();
        // setThemeEnabled(false) also turns off the range spinner; enabling leaves the spinner as
        // it was.
        if(cboxThemeEnabled.isSelected()) setThemeEnabled(true);
        else setThemeEnabled(false);
    }//GEN-LAST:event_cboxThemeEnabledActionPerformed

    private void rdoValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoValueActionPerformed
        // Shared by both radio buttons: range mode gets range schemes and an active spinner, value
        // mode gets value schemes and a disabled spinner.
        if(rdoRange.isSelected()) {
            cboThemePattern.setModel(GUIUtil.getRangeSchemeModel(RANGE_THEME_WIDTH));
            spinRangeLevel.setEnabled(true);
        } else if(rdoValue.isSelected()) {
            cboThemePattern.setModel(GUIUtil.getValueSchemeModel(VALUE_THEME_WIDTH));
            spinRangeLevel.setEnabled(false);
        }
    }//GEN-LAST:event_rdoValueActionPerformed

    private void rdoRangeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoRangeActionPerformed
        // Both radios route to one handler, which reads the selection state rather than the event.
        rdoValueActionPerformed(evt);
    }//GEN-LAST:event_rdoRangeActionPerformed

    private void btnMakeThemeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMakeThemeActionPerformed
        // Rebuilds the table from scratch: closes any open card, drops every current row including
        // manual edits, then builds in the selected mode.
        setMessage("");
        hideAllCard();
        setSymCardEnabled(false);
        setLineCardEnabled(false);
        setFillCardEnabled(false);
        boolean valueSelected=rdoValue.isSelected();
        boolean rangeSelected=rdoRange.isSelected();
        // The rows are cleared and the table refreshed before the build, so a failed build leaves
        // an empty table.
        tableDatas.clear();
        tblScheme.updateUI();
        // This hint is overwritten by the make methods' failure messages when the build stops
        // early.
        setMessage("테이블 항목을 더블클릭 하면 편집을 할 수 있습니다.");
        if(valueSelected)
            makeValueTheme();
        else if(rangeSelected)
            makeRangeTheme();
    }//GEN-LAST:event_btnMakeThemeActionPerformed

    /**
     * Appends a row for the popup menu; a selected cell is required, but the new row always goes
     * to the end of the list rather than next to the selection.
     */
    private void addTableRow() {
        int column=tblScheme.getSelectedColumn();
        int row=tblScheme.getSelectedRow();
        // Without a selected cell no row is added and only a hint is shown.
        if(column<0||row<0) {
            setMessage("항목을 추가할 행을 먼저 선택하세요.");
            return;
        }
        // Prints the selected row and column to standard output.
        System.out.println("befor row"+row+" /col  "+column);
        Style dStyle = lyrInfo.getDefaultStyle();
        SymbolStyle symStyle = null;
        LineStyle lineStyle = null;
        FillStyle fillStyle = null;
        if(LayerInfo.isPoint(lyrInfo.getLayerType())) {
            symStyle = dStyle.getSymbolStyle();
            symStyle = (symStyle==null)?SymbolStyle.getDefaultStyle():symStyle.clone();
        } else if(LayerInfo.isLine(lyrInfo.getLayerType())) {
            symStyle = dStyle.getSymbolStyle();
            lineStyle = dStyle.getLineStyle();
            symStyle = (symStyle==null)?null:symStyle.clone();
            lineStyle = (lineStyle==null)?LineStyle.getDefaultStyle():lineStyle.clone();
        } else if(LayerInfo.isPolygon(lyrInfo.getLayerType())) {
            symStyle = dStyle.getSymbolStyle();
            lineStyle = dStyle.getLineStyle();
            fillStyle = dStyle.getFillStyle();
            symStyle = (symStyle==null)?null:symStyle.clone();
            lineStyle = (lineStyle==null)?null:lineStyle.clone();
            fillStyle = (fillStyle==null)?FillStyle.getDefaultStyle():fillStyle.clone();
        } 
        // The new row has empty name and value, so updateStyle skips it until both are typed in;
        // its icons come from clones of the default style.
        Object[] added = new Object[] {
            "", "", getSymTheme(symStyle), getLineTheme(lineStyle), getFillTheme(fillStyle)
        };
        // The model reads the list size directly, so the repaint below is enough to show the new
        // row.
        tableDatas.add(added);
        tblScheme.updateUI();
        updateUI();
    }
    
    /**
     * get add menu item
     * @return menu item that adds a table row
     */
    private JMenuItem getAddMenuItem() {
        // Each right-click builds a new menu item bound to addTableRow.
        JMenuItem item = new JMenuItem("항목추가");
        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addTableRow();
            }
        });
        return item;
    }
    
    /**
     * Routes table clicks: right click opens the add-row popup, a single click shows a hint, and a
     * double click on an icon cell opens the matching editor card.
     */
    private void tblSchemeMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tblSchemeMouseClicked
        // The chooser's listener and target are cleared first, so a colour picked after this click
        // cannot reach a cell through a card opened earlier.
        colorChooser.setActionListener(null);
        colorChooser.reset(null);
        // Every click closes the open card; only a double click on an icon cell opens one again.
        hideAllCard();
        if(!tblScheme.isEnabled()) return;
        // The popup is shown at the click point inside the table.
        if(SwingUtilities.isRightMouseButton(evt)) {
            JPopupMenu pop = new JPopupMenu();
            pop.add(getAddMenuItem());
            pop.show(tblScheme, evt.getX(), evt.getY());
            return;
        }
        // Single clicks end here with a hint, because editing starts only on a double click.
        if(evt.getClickCount()<2) {
            setMessage("테이블 항목을 더블클릭 하면 편집을 할 수 있습니다.");
            return;
        }
        // The selection is read instead of the click point, relying on the single-selection mode
        // set on the table.
        int column=tblScheme.getSelectedColumn();
        int row=tblScheme.getSelectedRow();
        switch(column) {
            // Name and value cells are left to the table's own text editor.
            case NAME_COLUMN:
            case VALUE_COLUMN:
                return;
            case SYMBOL_COLUMN:
                // A null symbol icon sets the symbol colour to transparent and opens no card.
                ImgTypeIcon icon=(ImgTypeIcon)tblScheme.getValueAt(row, column);
                if(icon==null) {
                    btnSymColor.setBackground(new Color(0, 0, 0, 0));
                    return;
                }
                String name=icon.getName();
                // An icon without a name selects the "_undefined" entry, which is also the name
                // cboSymImageActionPerformed gives an icon when an empty image is chosen.
                if(name==null||name.isEmpty()) name="_undefined";
                GUIUtil.setSymbolSelected((DefaultComboBoxModel)cboSymImage.getModel(), name);
                btnSymColor.setBackground(icon.getColor()==null?(new Color(0, 0, 0, 0)):icon.getColor());
                btnSymColor.repaint();
                showSymCard();
                break;
            case LINE_COLUMN:
                // Point layers have no line icon, so nothing opens for the line column.
                if(LayerInfo.isPoint(lyrInfo.getLayerType()))
                    return;
                LineTypeIcon licon=(LineTypeIcon)tblScheme.getValueAt(row, column);
                if(licon==null) return;
                GUIUtil.setLineStyleSelected((DefaultComboBoxModel)cboLineStyle.getModel(), String.valueOf(licon.getType()));
                GUIUtil.setLineWidthSelected((DefaultComboBoxModel)cboLineWidth.getModel(), String.valueOf(licon.getWidth()));
                btnLineColor.setBackground(licon.getColor());
                btnLineColor.repaint();
                showLineCard();
                break;
            case FILL_COLUMN:
                if(!LayerInfo.isPolygon(lyrInfo.getLayerType()))
                    return;
                FillTypeIcon ficon=(FillTypeIcon)tblScheme.getValueAt(row, column);
                if(ficon==null) return;
                // The pattern name picks the combo entry, falling back to "_undefined" like the
                // symbol case; a null colour is shown as transparent.
                name=ficon.getPaintName();
                if(name==null||name.isEmpty()) name="_undefined";
                GUIUtil.setPatternSelected((DefaultComboBoxModel)cboPattern.getModel(), name);
                Color c=ficon.getColor();
                if(c==null) c=new Color(0, 0, 0, 0);
                btnFillColor.setBackground(c);
                btnFillColor.repaint();
                showFillCard();
                break;
        }
        updateUI();
    }//GEN-LAST:event_tblSchemeMouseClicked

    /**
     * Writes the chosen symbol image into the selected symbol icon, or clears it when the chosen
     * entry's icon is empty.
     */
    private void cboSymImageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cboSymImageActionPerformed
        // Only "comboBoxChanged" events are handled; other action commands from the combo are
        // ignored.
        if(!evt.getActionCommand().equalsIgnoreCase("comboBoxChanged")) return;
        int column=tblScheme.getSelectedColumn();
        int row=tblScheme.getSelectedRow();
        if(column!=SYMBOL_COLUMN){
            updateUI();
            return;
        }
        ImgTypeIcon icon = (ImgTypeIcon)tblScheme.getValueAt(row, column);
        IconListCell node = (IconListCell)cboSymImage.getSelectedItem();
        // An entry whose icon is empty sets the name to "_undefined" and removes the image;
        // otherwise the entry's value becomes the name and its image is copied.
        if(((ImgTypeIcon)node.getIcon()).isEmpty()) {
            icon.setName("_undefined");
            icon.setImage(null);
        } else {
            String name = ((IconListCell)cboSymImage.getModel().getSelectedItem()).getValue();
            icon.setName(name);
            icon.setImage(((ImgTypeIcon)node.getIcon()).getPureImage());
        }
        tblScheme.updateUI();
        updateUI();
    }//GEN-LAST:event_cboSymImageActionPerformed

    /**
     * Updates only the line type of the selected line icon, parsed as an int from the entry's
     * value; other columns just repaint.
     */
    private void cboLineStyleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cboLineStyleActionPerformed
        if(!evt.getActionCommand().equalsIgnoreCase("comboBoxChanged")) return;
        int column=tblScheme.getSelectedColumn();
        int row=tblScheme.getSelectedRow();
        if(column!=LINE_COLUMN){
            updateUI();
            return;
        }
        LineTypeIcon icon = (LineTypeIcon)tblScheme.getValueAt(row, column);
        // The type comes from the model's selected IconListCell value string.
        int lineType = Integer.parseInt(((IconListCell)cboLineStyle.getModel().getSelectedItem()).getValue());
        icon.setType(lineType);
        tblScheme.updateUI();
        updateUI();
    }//GEN-LAST:event_cboLineStyleActionPerformed

    /**
     * Updates only the width of the selected line icon, parsed as a float from the entry's value.
     */
    private void cboLineWidthActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cboLineWidthActionPerformed
        if(!evt.getActionCommand().equalsIgnoreCase("comboBoxChanged")) return;
        int column=tblScheme.getSelectedColumn();
        int row=tblScheme.getSelectedRow();
        if(column!=LINE_COLUMN){
            updateUI();
            return;
        }
        LineTypeIcon icon = (LineTypeIcon)tblScheme.getValueAt(row, column);
        float lineWidth = Float.parseFloat(((IconListCell)cboLineWidth.getModel().getSelectedItem()).getValue());
        icon.setWidth(lineWidth);
        tblScheme.updateUI();
        updateUI();
    }//GEN-LAST:event_cboLineWidthActionPerformed

    /**
     * The fill version of cboSymImageActionPerformed: it sets the pattern name and image of the
     * selected fill icon, or "_undefined" and no image for an empty entry.
     */
    private void cboPatternActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cboPatternActionPerformed
        if(!evt.getActionCommand().equalsIgnoreCase("comboBoxChanged")) return;
        int column=tblScheme.getSelectedColumn();
        int row=tblScheme.getSelectedRow();
        if(column!=FILL_COLUMN){
            updateUI();
            return;
        }
        FillTypeIcon icon = (FillTypeIcon)tblScheme.getValueAt(row, column);
        IconListCell node = (IconListCell)cboPattern.getSelectedItem();
        // The pattern entries hold ImgTypeIcon icons, and isEmpty on that icon decides whether the
        // fill pattern is cleared.
        if(((ImgTypeIcon)node.getIcon()).isEmpty()) {
            icon.setPaintName("_undefined");
            icon.setPaint(null);
        } else {
            String name = ((IconListCell)cboPattern.getModel().getSelectedItem()).getValue();
            icon.setPaintName(name);
            icon.setPaint(((ImgTypeIcon)node.getIcon()).getPureImage());
        }
        tblScheme.updateUI();
        updateUI();
    }//GEN-LAST:event_cboPatternActionPerformed

    /**
     * Close only notifies the listener; anything already written by Apply, or by init when it
     * created a default style, stays in lyrInfo and mapCfg.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // The event carries lyrInfo as its source so the receiver knows which layer was being
        // edited.
        if(actionListener!=null) actionListener.actionPerformed(new ActionEvent(lyrInfo, ActionEvent.ACTION_FIRST, "setUpThemeCanceled"));
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * Apply writes the current table into the layer through updateStyle, then clears the message
     * line.
     */
    private void btnApplyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnApplyActionPerformed
        // updateStyle fires "themeStyleChanged" itself, so no separate notification is needed
        // here.
        updateStyle();
        setMessage("");
    }//GEN-LAST:event_btnApplyActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnApply;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnMakeTheme;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JPanel cardFillPane;
    private javax.swing.JPanel cardLinePane;
    private javax.swing.JPanel cardSymPane;
    private javax.swing.JComboBox cboLineStyle;
    private javax.swing.JComboBox cboLineWidth;
    private javax.swing.JComboBox cboPattern;
    private javax.swing.JComboBox cboSymImage;
    private javax.swing.JComboBox cboThemeItem;
    private javax.swing.JComboBox cboThemePattern;
    private javax.swing.JCheckBox cboxThemeEnabled;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel panCard;
    private javax.swing.JPanel panColor;
    private javax.swing.JPanel panFillColor;
    private javax.swing.JPanel panLineColor;
    private javax.swing.JPanel panSymColor;
    private javax.swing.JRadioButton rdoRange;
    private javax.swing.JRadioButton rdoValue;
    private javax.swing.JSpinner spinRangeLevel;
    private javax.swing.JTable tblScheme;
    private javax.swing.JLabel txtMsg;
    // End of variables declaration//GEN-END:variables
}
