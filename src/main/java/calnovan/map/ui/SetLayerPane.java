/*
 * Swing panel that edits one map layer's display settings and its default style. init takes a
 * MapCfg and a LayerInfo, puts working copies of the line, fill and symbol styles into fields,
 * fills the controls, and enables sections by the layer's geometry (point, line or polygon).
 * Control listeners change those working copies at once and repaint two preview panels; the three
 * color swatches share one VColorPane. Apply checks three min/max pairs, then updateStyle writes
 * the controls and working styles back into the LayerInfo and its default Style and notifies the
 * registered ActionListener. init must run before the panel is used, because the previews and
 * listeners read lyrInfo and the style fields.
 */
package calnovan.map.ui;

import calnovan.geom.Utility;
import calnovan.map.GUIUtil;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is laid out with absolute bounds. Its state lives in the layer and config references
 * set by init and in three working style objects that every listener and both previews share.
 */
public class SetLayerPane extends JPanel {

	private static final long serialVersionUID = -429159046674189027L;

	/**
	 * Map configuration passed to init. It supplies the group, pattern and symbol models, and
	 * pattern and symbol images are looked up in it by name.
	 */
	private MapCfg mapCfg = null;
	/**
	 * Layer being edited. updateStyle writes into it, and it is the source of every ActionEvent
	 * this panel sends.
	 */
	private LayerInfo lyrInfo = null;
	/**
	 * Single color chooser shared by the line, fill and symbol swatches. Each swatch click points
	 * it at that swatch and installs a listener that reads the color back.
	 */
	private VColorPane colorChooser = new VColorPane();
	/**
	 * Swatch whose background holds the current line color. The color listener copies that
	 * background into lineStyle.
	 */
	private JPanel btnLineColor = GUIUtil.createColorButton("LineColor");
	private JPanel btnFillColor = GUIUtil.createColorButton("FillColor");
	private JPanel btnSymColor = GUIUtil.createColorButton("SymColor");
	/**
	 * Preview painters built by the constructor. They are placed inside the placeholder panels
	 * panDrawPreview and panSymPreview.
	 */
	private JPanel drawPreview;
	private JPanel symPreview;

	/**
	 * Working styles edited by the controls. init gets them with clone() or the type's default,
	 * and updateStyle pushes them into the layer's Style with reset or set.
	 */
	private LineStyle lineStyle;
	private FillStyle fillStyle;
	private SymbolStyle symStyle;

	/**
	 * Receives the "layerStyleChanged", "layerStyleChanged2" and "setUpLayerCanceled" commands.
	 * When it is null, the panel sends nothing.
	 */
	private ActionListener actionListener = null;
	
	/**
	 * Double etched border that marks the swatch the color chooser is currently editing.
	 */
	private Border trueBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
			BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
	/**
	 * Single etched border for swatches that are not active. initComponents also uses it as each
	 * swatch's starting border.
	 */
	private Border falseBorder = BorderFactory.createEtchedBorder(
			EtchedBorder.RAISED);

	/**
	 * initComponents must run first, because panColor, panLineColor and the other placeholder
	 * panels are only created there. The swatches, chooser and previews are then added into their
	 * centers.
	 */
	public SetLayerPane() {
		initComponents();

		panColor.add(colorChooser, BorderLayout.CENTER);
		panLineColor.add(btnLineColor, BorderLayout.CENTER);
		panFillColor.add(btnFillColor, BorderLayout.CENTER);
		panSymColor.add(btnSymColor, BorderLayout.CENTER);
		drawPreview = createDrawPreview();
		panDrawPreview.add(drawPreview, BorderLayout.CENTER);
		symPreview = createSymPreview();
		panSymPreview.add(symPreview, BorderLayout.CENTER);
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * The text is prefixed with a space to pad it inside the etched label. updateUI re-applies the
	 * look and feel to this panel and its children.
	 */
	private void setMessage(String msg) {
		txtMsg.setText(" " + msg);
		updateUI();
	}
	
	/**
	 * Loads one layer into the panel and resets the working styles, so it can be called again for
	 * another layer.
	 */
	public void init(MapCfg cfg, LayerInfo info) {
		setMessage("설정 후 반드시 스타일목록 탭에서 저장을 하여야 합니다.");
		
		mapCfg = cfg;
		lyrInfo = info;

		// A layer without a default style gets a fresh one named after the layer, registered in
		// mapCfg and set on the layer. This is what lets updateStyle call getDefaultStyle without
		// checking for null, and the status message is replaced to say so.
		Style s = lyrInfo.getDefaultStyle();
		if(s == null) {
			s = Style.getDefaultStyle();
			s.setName(lyrInfo.getLayerName());
			mapCfg.addStyle(s);
			lyrInfo.setDefaultStyle(s);
			setMessage("지정된 스타일이 없습니다. 기본 스타일을 적용합니다.");
		}
		
		// Each working part is a clone of the stored part, or that type's default when the part is
		// absent. The controls therefore edit a separate object until Apply.
		lineStyle = s.getLineStyle()==null?LineStyle.getDefaultStyle():s.getLineStyle().clone();
		fillStyle = s.getFillStyle()==null?FillStyle.getDefaultStyle():s.getFillStyle().clone();

		symStyle = s.getSymbolStyle()==null?SymbolStyle.getDefaultStyle():s.getSymbolStyle().clone();
		
		// Layer fields are loaded before the type branches run, because the branches only toggle
		// enabled state and load the line and area controls.
		initLayerStyle();	

		// Only the matching branch sets enabled state. Point layers get just the symbol section,
		// line layers add line controls, and polygon layers add fill controls with the arrow
		// option disabled. For any other type, the controls keep whatever state they had before.
		if (LayerInfo.isPoint(lyrInfo.getLayerType())) {
			setLineEnabled(false);
			setAreaEnabled(false);
			setSymEnabled(true);
		} else if (LayerInfo.isLine(lyrInfo.getLayerType())) {
			setLineEnabled(true);
			setAreaEnabled(false);
			setSymEnabled(true);
			initLineType();
		} else if (LayerInfo.isPolygon(lyrInfo.getLayerType())) {
			setLineEnabled(true);
			// Polygons use the line settings only for their outline, so the direction-arrow option
			// is turned off right after setLineEnabled(true) enabled it.
			cboxLineArraw.setEnabled(false);
			setAreaEnabled(true);
			setSymEnabled(true);
			initAreaType();
		}

		// Symbol controls load last, so the angled checkbox rule in initSymbolType overrides the
		// setSymEnabled(true) calls above.
		initSymbolType();
	}

	/**
	 * Enables or disables the line widgets as a group. The swatch panel's enabled flag is checked
	 * again by its click handler.
	 */
	private void setLineEnabled(boolean v) {
		cboLineStyle.setEnabled(v);
		cboLineWidth.setEnabled(v);
		panLineColor.setEnabled(v);
		cboxLineArraw.setEnabled(v);
	}

	private void setAreaEnabled(boolean v) {
		panFillColor.setEnabled(v);
		cboPattern.setEnabled(v);
		spinFillOpacity.setEnabled(v);
	}

	/**
	 * Enables or disables every symbol widget. initSymbolType may disable the angled checkbox
	 * again afterwards.
	 */
	private void setSymEnabled(boolean v) {
		cboxSymVisible.setEnabled(v);
		spinSymMinSize.setEnabled(v);		
		spinSymMaxSize.setEnabled(v);
		cboxSymAngled.setEnabled(v);
		spinSymMinScale.setEnabled(v);		
		spinSymMaxScale.setEnabled(v);
		cboSymImage.setEnabled(v);	
		panSymColor.setEnabled(v);
		spinSymOpacity.setEnabled(v);
	}

	/**
	 * Fills the symbol section from the layer and symStyle. Setting the size and opacity spinners
	 * fires their change listeners, which write the same values straight back into symStyle.
	 */
	private void initSymbolType() {
		chgCheckBox(cboxSymVisible, lyrInfo.isSymbolVisible());
		String angleColumn = lyrInfo.getAngleColumn();
		// Rotating symbols only makes sense when the layer names an angle column. Without one, the
		// checkbox is cleared and disabled whatever the layer's angled flag says.
		if(angleColumn != null && !angleColumn.isEmpty())
			chgCheckBox(cboxSymAngled, lyrInfo.isAngledSymbol());
		else {
			cboxSymAngled.setSelected(false);
			cboxSymAngled.setEnabled(false);
		}
		
		((SpinnerNumberModel)spinSymMinSize.getModel()).setValue(symStyle.getMinSize());
		((SpinnerNumberModel)spinSymMaxSize.getModel()).setValue(symStyle.getMaxSize());
		((SpinnerNumberModel)spinSymOpacity.getModel()).setValue(symStyle.getOpacity());
		
		// Scale values below 10 are replaced by 100. For example, a stored 0 or 5 shows as 100,
		// while 10 or 25000 shows unchanged.
		int symMinScale = (lyrInfo.getSymbolMinScale() >= 10) ? lyrInfo.getSymbolMinScale() : 100;		
		((SpinnerNumberModel)spinSymMinScale.getModel()).setValue(symMinScale);
		int symMaxScale = (lyrInfo.getSymbolMaxScale() >= 10) ? lyrInfo.getSymbolMaxScale() : 100;		
		((SpinnerNumberModel)spinSymMaxScale.getModel()).setValue(symMaxScale);
		
		// Symbol icons are built at 30 by 30. Selection is matched by symStyle's name.
		cboSymImage.setModel(GUIUtil.getSymbolModel(mapCfg, 30, 30));
		cboSymImage.setRenderer(new IconListCellRenderer(false));
		GUIUtil.setSymbolSelected((DefaultComboBoxModel) cboSymImage.getModel(), symStyle.getName());
		
		Color c = symStyle.getColor();
		// A style with no color shows as fully transparent black (alpha 0) on the swatch instead
		// of passing null.
		c = (c == null) ? new Color(0, 0, 0, 0) : c;
		btnSymColor.setBackground(c);		
	}

	/**
	 * Loads the general layer settings. The group name is trimmed before matching, so getGroupName
	 * must not return null here.
	 */
	private void initLayerStyle() {
		chgCheckBox(cboxLayerVisible, lyrInfo.isLayerVisible());
		chgCheckBox(cboxSelectable, lyrInfo.isLayerSelectable());
		txtLayerName.setText(lyrInfo.getLayerName());
		cboGroup.setModel(GUIUtil.getLayerGroupModel(mapCfg));
		GUIUtil.setLayerGroupSelected((DefaultComboBoxModel) cboGroup.getModel(), lyrInfo.getGroupName().trim());
		((SpinnerNumberModel)spinLayerMinScale.getModel()).setValue(new Integer(lyrInfo.getLayerMinScale()));
		((SpinnerNumberModel)spinLayerMaxScale.getModel()).setValue(new Integer(lyrInfo.getLayerMaxScale()));
	}

	/**
	 * Line style and width are matched by their String.valueOf forms. For example, a width of 2.0f
	 * is looked up as "2.0" and type 1 as "1".
	 */
	private void initLineType() {
		cboLineStyle.setModel(GUIUtil.getLineStyleModel(false));
		cboLineStyle.setRenderer(new IconListCellRenderer(false));
		cboLineWidth.setModel(GUIUtil.getLineWidthModel());
		cboLineWidth.setRenderer(new IconListCellRenderer(false));
		GUIUtil.setLineStyleSelected((DefaultComboBoxModel) cboLineStyle.getModel(), String.valueOf(lineStyle.getType()));
		GUIUtil.setLineWidthSelected((DefaultComboBoxModel) cboLineWidth.getModel(), String.valueOf(lineStyle.getWidth()));

		// setSelected does not fire the checkbox's action listener, so this only shows lineStyle's
		// arrow flag without writing it back.
		chgCheckBox(cboxLineArraw, lineStyle.isArrow());
		btnLineColor.setBackground(lineStyle.getColor());
	}

	/**
	 * Polygon setup: fill color, pattern list with 40 by 40 icons, and the outline line settings
	 * through initLineType.
	 */
	private void initAreaType() {
		btnFillColor.setBackground(fillStyle.getColor());

		cboPattern.setModel(GUIUtil.getPatternModel(mapCfg, 40, 40));
		cboPattern.setRenderer(new IconListCellRenderer(false));
		
		initLineType();
		// Unchecks the arrow box after initLineType set it from lineStyle. Because setSelected
		// fires no action event, lineStyle's own arrow flag is left as it was.
		chgCheckBox(cboxLineArraw, false);

		// Fill opacity only applies to a pattern paint, so the spinner is enabled only when one is
		// set. Otherwise it shows 1.0 and stays disabled, overriding setAreaEnabled(true).
		if (fillStyle.getPaint() != null) {
			GUIUtil.setPatternSelected((DefaultComboBoxModel) cboPattern.getModel(), fillStyle.getPaintName());
			((SpinnerNumberModel) spinFillOpacity.getModel()).setValue(fillStyle.getOpacity());
			spinFillOpacity.setEnabled(true);
		} else {
			((SpinnerNumberModel) spinFillOpacity.getModel()).setValue(new Float(1.0f));
			spinFillOpacity.setEnabled(false);
		}
	}

	/**
	 * Writes the controls and working styles into lyrInfo and its default Style, then notifies the
	 * listener. It is only called from Apply after validation.
	 */
	private void updateStyle() {
		// The old visibility is captured before it is overwritten, so a change from hidden to
		// visible can be detected when the command is chosen below.
		boolean oldLayerVisible = lyrInfo.isLayerVisible();
		lyrInfo.setLayerVisible(cboxLayerVisible.isSelected());
		lyrInfo.setLayerName(txtLayerName.getText());
		lyrInfo.setLayerSelectable(cboxSelectable.isSelected());
		// The group combo's model holds LayerGroup items, and the layer stores only the group's
		// name.
		String grpName = ((LayerGroup)cboGroup.getSelectedItem()).getName();
		lyrInfo.setGroupName(grpName);
		int lyrMinScale = ((SpinnerNumberModel) spinLayerMinScale.getModel()).getNumber().intValue();
		int lyrMaxScale = ((SpinnerNumberModel) spinLayerMaxScale.getModel()).getNumber().intValue();
		lyrInfo.setLayerMinScale(lyrMinScale);
		lyrInfo.setLayerMaxScale(lyrMaxScale);
		
		lyrInfo.setSymbolVisible(cboxSymVisible.isSelected());
		lyrInfo.setAngledSymbol(cboxSymAngled.isSelected());
		int symMinScale = ((SpinnerNumberModel) spinSymMinScale.getModel()).getNumber().intValue();
		int symMaxScale = ((SpinnerNumberModel) spinSymMaxScale.getModel()).getNumber().intValue();
		lyrInfo.setSymbolMinScale(symMinScale);
		lyrInfo.setSymbolMaxScale(symMaxScale);
		
		// Non-null because init creates and attaches a default style when the layer had none.
		Style lyrStyle = lyrInfo.getDefaultStyle();
		
		// Picks one of two status messages depending on whether the layer uses theme styling.
		// Apply clears the message right after this method returns.
		if(lyrInfo.isThemeStyle()) 
			setMessage("주제색상이 활성화 되었으으로 주제색상 스타일이 적용됩니다.");
		else 
			setMessage("레이어 기본 스타일을 설정합니다.");
		
		// Each geometry keeps only the parts it uses: point layers drop line and fill, line layers
		// drop fill, and polygon layers keep all three. An existing part is updated in place with
		// reset; a missing part is replaced by the working object itself, and later edits in this
		// pane then change the stored style directly until the next init.
		if (LayerInfo.isPoint(lyrInfo.getLayerType())) {
			
			lyrStyle.setLineStyle(null);
			lyrStyle.setFillStyle(null);
			
			if(symStyle != null) {
				if(lyrStyle.getSymbolStyle() != null)
					lyrStyle.getSymbolStyle().reset(symStyle);
				else 
					lyrStyle.setSymbolStyle(symStyle);
			}
			
		} else if (LayerInfo.isLine(lyrInfo.getLayerType())) {
			
			lyrStyle.setFillStyle(null);
			
			if(lineStyle != null) {
				if(lyrStyle.getLineStyle() != null)
					lyrStyle.getLineStyle().reset(lineStyle);
				else 
					lyrStyle.setLineStyle(lineStyle);
			}
			
			if(symStyle != null) {
				if(lyrStyle.getSymbolStyle() != null)
					lyrStyle.getSymbolStyle().reset(symStyle);
				else 
					lyrStyle.setSymbolStyle(symStyle);
			}
			
		} else if (LayerInfo.isPolygon(lyrInfo.getLayerType())) {		
			
			// Polygon outline. It uses the same reset-or-attach rule as the line layer branch.
			if(lineStyle != null) {
				if(lyrStyle.getLineStyle() != null)
					lyrStyle.getLineStyle().reset(lineStyle);
				else 
					lyrStyle.setLineStyle(lineStyle);
			}
			
			if(fillStyle != null) {
				if(lyrStyle.getFillStyle() != null)
					lyrStyle.getFillStyle().reset(fillStyle);
				else 
					lyrStyle.setFillStyle(fillStyle);
			}
			
			// The polygon symbol part is reset or attached with symStyle directly, without the
			// null check used in the other branches.
			if(lyrStyle.getSymbolStyle() != null)
				lyrStyle.getSymbolStyle().reset(symStyle);
			else 
				lyrStyle.setSymbolStyle(symStyle);
		}
		
		// a layer that has just been made visible is reported with a separate command
		String cmd = "layerStyleChanged";
		// For example, a layer that was hidden and is now checked visible sends
		// "layerStyleChanged2". Every other case, including visible to hidden, sends
		// "layerStyleChanged".
		if(!oldLayerVisible && lyrInfo.isLayerVisible()) {
			cmd = "layerStyleChanged2";
		}
		
		if (actionListener != null) {
			// The source is lyrInfo, so the listener can get the edited layer from getSource().
			actionListener.actionPerformed(new ActionEvent(lyrInfo, ActionEvent.ACTION_PERFORMED, cmd));
		}
	}

	/**
	 * Builds the geometry preview. paint is overridden rather than paintComponent, so it draws
	 * over the whole panel area on a copied Graphics that is disposed on every return path.
	 */
	public final JPanel createDrawPreview() {
		JPanel panel = new JPanel() {

			private static final long serialVersionUID = 4436706287521153562L;

			@Override
			public void paint(Graphics g) {
				// Working on g.create() keeps the stroke, paint and color changes from leaking
				// into the caller's Graphics.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(new Color(255, 255, 255, 255));
				g2.clearRect(0, 0, this.getWidth(), this.getHeight());
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, this.getWidth(), this.getHeight());
				
				// A hidden layer is previewed as a blank white box. The checkbox is read directly,
				// so the preview follows it before Apply.
				if(!cboxLayerVisible.isSelected()) {
					g2.dispose();
					return;
				}
				
				// Polygon sample: a 55 by 55 square at (15,15). It is filled with the pattern
				// paint only when both the paint and its image exist; otherwise it uses the solid
				// fill color. It is then outlined with the line stroke and color.
				if (LayerInfo.isPolygon(lyrInfo.getLayerType())) {
					Rectangle rec = new Rectangle(15, 15, 55, 55);
					if (fillStyle.getPaint() != null && fillStyle.getPaintImage() != null) {
						g2.setPaint(fillStyle.getPaint());
					} else {
						g2.setColor(fillStyle.getColor());
					}
					g2.fill(rec);
					g2.setColor(lineStyle.getColor());
					g2.setStroke(lineStyle.getStroke());
					g2.draw(rec);
				} else if (LayerInfo.isLine(lyrInfo.getLayerType())) {
					// Line sample: a horizontal segment from (10,40) to (70,40) in the current
					// stroke and color. Point layers get no geometry sample here.
					Line2D.Double line = new Line2D.Double(10, 40, 70, 40);
					g2.setStroke(lineStyle.getStroke());
					g2.setColor(lineStyle.getColor());
					g2.draw(line);
					
					if(lineStyle.isArrow()) {
						// Marker size grows with line width. For width 2: w = 2*2+6 = 10, so the
						// start dot is a 10 pixel circle at (0,35), centered on (5,40).
						int w = (int) (2 * lineStyle.getWidth()) + 6;
						g2.fillOval(5 - w / 2, 40 - w / 2, w, w);
						// The arrowhead is built by Utility.createArrow, then moved to (80,40) and
						// rotated by the angle Utility.findLineAngle gives for the line from
						// (80,40) back to (5,40).
						double theta = Utility.findLineAngle(80, 40, 5, 40);
						AffineTransform at = AffineTransform.getTranslateInstance(80, 40);
						at.rotate(theta);
						Shape shape = at.createTransformedShape(Utility.createArrow(w+2, 10));
						g2.fill(shape);
					}
				}
				g2.dispose();
			}
		};

		return panel;
	}

	/**
	 * Builds the symbol preview: one sample at the minimum size centered at x=20 and one at the
	 * maximum size centered at x=100, both centered vertically.
	 */
	public final JPanel createSymPreview() {
		JPanel panel = new JPanel() {

			private static final long serialVersionUID = -6489723175666052597L;

			@Override
			public void paint(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(new Color(255, 255, 255, 255));
				g2.clearRect(0, 0, this.getWidth(), this.getHeight());
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, this.getWidth(), this.getHeight());				

				// Hidden symbols preview as blank, following the checkbox before Apply.
				if(!cboxSymVisible.isSelected()) {
					g2.dispose();
					return;
				}
				
				int min, max;
				int mincx, maxcx;
				int mincy, maxcy;
				
				min = symStyle.getMinSize();
				max = symStyle.getMaxSize();
				mincx = 20;
				// The vertical center comes from the panel's current height. For example, a height
				// of 70 gives 35, so a 20 pixel minimum sample's box starts at (10,25).
				mincy = this.getHeight() / 2;
				maxcx = 100;
				maxcy = this.getHeight() / 2;
				
				double angle = Math.toRadians(-45.0);
				boolean angled = cboxSymAngled.isSelected();

				// Point layers with no symbol image show filled circles in the symbol color. Every
				// other case draws the symbol image scaled to each size, including line and
				// polygon layers.
				if (LayerInfo.isPoint(lyrInfo.getLayerType()) && symStyle.getImage() == null) {
					
					// min/2 is integer division. For example, size 15 gives a box starting 7
					// pixels left of and above the center, not 7.5.
					Ellipse2D.Double minE = new Ellipse2D.Double(mincx - min / 2, mincy - min / 2, min, min);
					Ellipse2D.Double maxE = new Ellipse2D.Double(maxcx - max / 2, maxcy - max / 2, max, max);
					g2.setColor(symStyle.getColor());
					g2.fill(minE);
					g2.fill(maxE);
					
				} else {
					// Each sample is rotated -45 degrees about its own center and rotated back
					// right after. Without the reverse rotation, the second sample would be drawn
					// under both transforms.
					if (angled) {
						g2.rotate(angle, mincx, mincy);
						g2.drawImage(symStyle.getImage(), mincx - min / 2, mincy - min / 2, min, min, null);
						g2.rotate(-angle, mincx, mincy);
						g2.rotate(angle, maxcx, maxcy);
						g2.drawImage(symStyle.getImage(), maxcx - max / 2, maxcy - max / 2, max, max, null);
						g2.rotate(-angle, maxcx, maxcy);
					} else {
						g2.drawImage(symStyle.getImage(), mincx - min / 2, mincy - min / 2, min, min, null);
						g2.drawImage(symStyle.getImage(), maxcx - max / 2, maxcy - max / 2, max, max, null);
					}
				}				
								
				g2.dispose();
			}
		};

		return panel;
	}

	/**
	 * Same effect as setSelected(b). Like that call, it fires no ActionEvent, so the checkbox
	 * listeners are not run.
	 */
	private void chgCheckBox(JCheckBox chkBox, boolean b) {
		if (b)
			chkBox.setSelected(true);
		else
			chkBox.setSelected(false);
	}

    /**
     * Builds the fixed layout with null layouts and absolute bounds: the layer section at the top
     * left, the drawing section below it, the symbol section below that, the color panel on the
     * right and the button/message bar at the bottom. Section titles, labels and tooltips are set
     * as escaped string literals.
     */
    private void initComponents() {
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        txtLayerName = new JTextField();
        jLabel5 = new JLabel();
        cboGroup = new JComboBox<LayerGroup>();
        cboxSelectable = new JCheckBox();
        jLabel1 = new JLabel();
        spinLayerMinScale = new JSpinner();
        jLabel4 = new JLabel();
        spinLayerMaxScale = new JSpinner();
        cboxLayerVisible = new JCheckBox();
        cboxLineArraw = new JCheckBox();
        panColor = new JPanel();
        jPanel1 = new JPanel();
        jLabel16 = new JLabel();
        cboLineStyle = new JComboBox();
        jLabel22 = new JLabel();
        panLineColor = new JPanel();
        jLabel14 = new JLabel();
        panFillColor = new JPanel();
        jLabel21 = new JLabel();
        panDrawPreview = new JPanel();
        cboPattern = new JComboBox();
        jLabel24 = new JLabel();
        spinFillOpacity = new JSpinner();
        cboLineWidth = new JComboBox();
        jLabel26 = new JLabel();
        jPanel3 = new JPanel();
        txtMsg = new JLabel();
        btnCancel = new JButton();
        btnApply = new JButton();
        jPanel4 = new JPanel();
        cboxSymAngled = new JCheckBox();
        jLabel23 = new JLabel();
        spinSymMaxSize = new JSpinner();
        jLabel6 = new JLabel();
        spinSymMinSize = new JSpinner();
        jLabel17 = new JLabel();
        panSymColor = new JPanel();
        jLabel2 = new JLabel();
        spinSymMinScale = new JSpinner();
        jLabel7 = new JLabel();
        spinSymMaxScale = new JSpinner();
        jLabel25 = new JLabel();
        spinSymOpacity = new JSpinner();
        cboSymImage = new JComboBox();
        jLabel18 = new JLabel();
        panSymPreview = new JPanel();
        cboxSymVisible = new JCheckBox();

        setLayout(null);

        // Layer section: visibility, name, group, mouse-selectable flag and the valid scale range.
        jPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "\uB808\uC774\uC5B4", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("Dialog", 0, 12)));
        jPanel2.setLayout(null);

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("\uB808\uC774\uC5B4\uBA85: ");
        jPanel2.add(jLabel3);
        jLabel3.setBounds(80, 20, 60, 24);

        txtLayerName.setToolTipText("\uB808\uC774\uC5B4\uBA85\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        // The name field is read-only, so Apply's empty-name check only fails when the layer
        // itself has an empty name.
        txtLayerName.setEditable(false);
        jPanel2.add(txtLayerName);
        txtLayerName.setBounds(140, 20, 190, 24);

        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText("\uADF8\uB8F9: ");
        jPanel2.add(jLabel5);
        jLabel5.setBounds(100, 50, 40, 24);

        cboGroup.setToolTipText("\uB808\uC774\uC5B4 \uADF8\uB8F9\uC744 \uBCC0\uACBD\uD569\uB2C8\uB2E4.");
        jPanel2.add(cboGroup);
        cboGroup.setBounds(140, 50, 190, 24);

        cboxSelectable.setText("\uB9C8\uC6B0\uC2A4 \uC120\uD0DD");
        cboxSelectable.setToolTipText("\uB808\uC774\uC5B4 \uB9C8\uC6B0\uC2A4 \uC120\uD0DD \uAC00\uB2A5\uC5EC\uBD80\uB97C \uC124\uC815\uD569\uB2C8\uB2E4.");
        cboxSelectable.setMargin(new Insets(2, 0, 2, 2));
        jPanel2.add(cboxSelectable);
        cboxSelectable.setBounds(10, 50, 90, 24);

        jLabel1.setText("\uC720\uD6A8\uCD95\uCC99:");
        jLabel1.setIconTextGap(0);
        jPanel2.add(jLabel1);
        jLabel1.setBounds(10, 80, 60, 24);

        // Initial value 100, range 1 to 900,000,000, step 100. The maximum-scale spinner uses the
        // same model settings.
        spinLayerMinScale.setModel(new SpinnerNumberModel(100, 1, 900000000, 100));
        spinLayerMinScale.setToolTipText("\uB808\uC774\uC5B4\uBCF4\uC774\uAE30 \uC720\uD6A8\uCD95\uCC99 \uCD5C\uC18C\uAC12(1:xxxx)\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        jPanel2.add(spinLayerMinScale);
        spinLayerMinScale.setBounds(70, 80, 120, 24);

        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("~");
        jPanel2.add(jLabel4);
        jLabel4.setBounds(190, 80, 20, 24);

        spinLayerMaxScale.setModel(new SpinnerNumberModel(100, 1, 900000000, 100));
        spinLayerMaxScale.setToolTipText("\uB808\uC774\uC5B4\uBCF4\uC774\uAE30 \uC720\uD6A8\uCD95\uCC99 \uCD5C\uB300\uAC12(1:xxxx)\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        jPanel2.add(spinLayerMaxScale);
        spinLayerMaxScale.setBounds(210, 80, 120, 24);

        cboxLayerVisible.setText("\uBCF4\uAE30");
        cboxLayerVisible.setToolTipText("\uB808\uC774\uC5B4 \uBCF4\uC774\uAE30 \uC5EC\uBD80\uB97C \uC124\uC815\uD569\uB2C8\uB2E4.");
        cboxLayerVisible.setMargin(new Insets(2, 0, 2, 2));
        // Visibility is not stored until Apply. The listener only repaints the geometry preview,
        // which reads the checkbox itself.
        cboxLayerVisible.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cboxLayerVisibleActionPerformed(evt);
            }
        });
        jPanel2.add(cboxLayerVisible);
        cboxLayerVisible.setBounds(10, 20, 60, 24);

        add(jPanel2);
        jPanel2.setBounds(0, 0, 342, 117);

        // Right-hand color panel. It uses BorderLayout so the constructor can put the chooser in
        // its center, and its TitledBorder is retitled whenever a swatch is clicked.
        panColor.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "\uC0C9\uC0C1", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("Dialog", 0, 12)));
        panColor.setLayout(new BorderLayout());
        add(panColor);
        panColor.setBounds(349, 0, 222, 405);

        // Drawing section: line type and width, direction arrow, line and fill swatches, pattern,
        // fill opacity and the geometry preview.
        jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "\uADF8\uB9AC\uAE30", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("Dialog", 0, 12)));
        jPanel1.setLayout(null);

        jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel16.setText("\uC120:");
        jPanel1.add(jLabel16);
        jLabel16.setBounds(10, 20, 16, 24);

        cboLineStyle.setToolTipText("\uC120 \uBAA8\uC591\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        cboLineStyle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cboLineStyleActionPerformed(evt);
            }
        });
        jPanel1.add(cboLineStyle);
        cboLineStyle.setBounds(28, 20, 65, 24);

        cboLineWidth.setToolTipText("\uC120 \uAD75\uAE30\uB97C \uC124\uC815\uD569\uB2C8\uB2E4.");
        cboLineWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cboLineWidthActionPerformed(evt);
            }
        });
        jPanel1.add(cboLineWidth);
        cboLineWidth.setBounds(95, 20, 50, 24);

        cboxLineArraw.setText("\uC120 \uBC29\uD5A5 \uD45C\uC2DC");
        cboxLineArraw.setToolTipText("\uC120\uC758 \uC2DC\uC791\uC810,\uB05D\uC810,\uBC29\uD5A5\uC744 \uD45C\uC2DC\uD569\uB2C8\uB2E4.");
        cboxLineArraw.setMargin(new Insets(2, 0, 2, 2));
        cboxLineArraw.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cboxLineArrawActionPerformed(evt);
            }
        });
        jPanel1.add(cboxLineArraw);
        cboxLineArraw.setBounds(10, 50, 100, 24);

        jLabel22.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel22.setText("\uC120\uC0C9: ");
        jPanel1.add(jLabel22);
        jLabel22.setBounds(10, 80, 32, 24);

        // This starting background is only visible until the constructor adds the swatch panel in
        // its center; the colors shown come from btnLineColor and the other swatches.
        panLineColor.setBackground(new Color(204, 204, 255));
        panLineColor.setBorder(falseBorder);
        panLineColor.setToolTipText("\uC120 \uC0C9\uC0C1\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        // A click makes this swatch the target of the shared color chooser.
        panLineColor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                panLineColorMouseClicked(evt);
            }
        });
        panLineColor.setLayout(new BorderLayout());
        jPanel1.add(panLineColor);
        panLineColor.setBounds(40, 80, 30, 24);

        jLabel14.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel14.setText("\uBA74\uC0C9: ");
        jPanel1.add(jLabel14);
        jLabel14.setBounds(70, 80, 40, 24);

        panFillColor.setBackground(new Color(204, 255, 204));
        panFillColor.setBorder(falseBorder);
        panFillColor.setToolTipText("\uCC44\uC6B0\uAE30 \uC0C9\uC0C1\uC744 \uC124\uC815\uD569\uB2C8\uB2E4. \uD328\uD134\uC801\uC6A9\uC2DC \uD328\uD134 \uC774\uBBF8\uC9C0\uC758 \uC0C9\uC0C1\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        panFillColor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                panFillColorMouseClicked(evt);
            }
        });
        panFillColor.setLayout(new BorderLayout());
        jPanel1.add(panFillColor);
        panFillColor.setBounds(110, 80, 30, 24);

        jLabel21.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel21.setText("\uD22C\uBA85:");
        jPanel1.add(jLabel21);
        jLabel21.setBounds(150, 80, 30, 24);

        // Placeholder that receives drawPreview from the constructor. Listeners repaint this
        // container, which repaints the preview inside it.
        panDrawPreview.setBackground(new Color(255, 255, 255));
        panDrawPreview.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        panDrawPreview.setToolTipText("\uADF8\uB9AC\uAE30 \uBBF8\uB9AC\uBCF4\uAE30 \uC785\uB2C8\uB2E4.");
        panDrawPreview.setLayout(new BorderLayout());
        jPanel1.add(panDrawPreview);
        panDrawPreview.setBounds(240, 20, 90, 85);

        cboPattern.setToolTipText("\uCC44\uC6B0\uAE30 \uD328\uD134 \uC774\uBBF8\uC9C0\uB97C \uC124\uC815\uD569\uB2C8\uB2E4. ");
        cboPattern.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cboPatternActionPerformed(evt);
            }
        });
        jPanel1.add(cboPattern);
        // Taller than the other combos, so the 40 by 40 pattern icons fit.
        cboPattern.setBounds(165, 20, 70, 50);

        jLabel24.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel24.setText("\uD134 ");
        jPanel1.add(jLabel24);
        jLabel24.setBounds(150, 40, 20, 20);

        // Float model from 0.0 to 1.0 in steps of 0.1. It starts disabled because opacity only
        // applies once a pattern is chosen.
        spinFillOpacity.setModel(new SpinnerNumberModel(new Float(1.0f), new Float(0.0f), new Float(1.0f), new Float(0.1f)));
        spinFillOpacity.setToolTipText("\uD328\uD134 \uC774\uBBF8\uC9C0\uC758 \uD22C\uBA85\uB3C4\uB97C \uC124\uC815\uD569\uB2C8\uB2E4.");
        spinFillOpacity.setEnabled(false);
        spinFillOpacity.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinFillOpacityStateChanged(evt);
            }
        });
        jPanel1.add(spinFillOpacity);
        spinFillOpacity.setBounds(185, 80, 50, 24);

        jLabel26.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel26.setText("\uD328 ");
        jPanel1.add(jLabel26);
        jLabel26.setBounds(150, 20, 20, 20);

        add(jPanel1);
        jPanel1.setBounds(0, 123, 342, 116);

        // Bottom bar holding Apply, Close and the status label.
        jPanel3.setLayout(null);

        txtMsg.setForeground(new Color(255, 51, 0));
        // Placeholder text. init replaces it through setMessage before the panel is used.
        txtMsg.setText("jLabel3");
        txtMsg.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.add(txtMsg);
        txtMsg.setBounds(140, 0, 429, 24);

        btnCancel.setText("\uB2EB\uAE30");
        btnCancel.setToolTipText("\uC124\uC815\uC815\uBCF4\uB97C \uC801\uC6A9\uD558\uC9C0 \uC54A\uACE0 \uCC3D\uC744 \uB2EB\uC2B5\uB2C8\uB2E4.");
        btnCancel.setMaximumSize(new Dimension(570, 230));
        btnCancel.setPreferredSize(new Dimension(60, 25));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel3.add(btnCancel);
        btnCancel.setBounds(70, 0, 60, 24);

        btnApply.setText("\uC801\uC6A9");
        btnApply.setToolTipText("\uB808\uC774\uC5B4 \uC124\uC815\uC815\uBCF4\uB97C \uC801\uC6A9 \uD569\uB2C8\uB2E4.");
        btnApply.setMaximumSize(new Dimension(570, 230));
        btnApply.setPreferredSize(new Dimension(60, 25));
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnApplyActionPerformed(evt);
            }
        });
        jPanel3.add(btnApply);
        btnApply.setBounds(5, 0, 60, 24);

        add(jPanel3);
        jPanel3.setBounds(0, 411, 570, 33);

        // Symbol section: visibility, size range, rotation, scale range, image, color, opacity and
        // the symbol preview.
        jPanel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "\uC2EC\uBCFC", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, new Font("Dialog", 0, 12)));
        jPanel4.setLayout(null);

        cboxSymAngled.setText("\uD68C\uC804");
        cboxSymAngled.setToolTipText("\uC2EC\uBCFC\uC774\uBBF8\uC9C0 \uD68C\uC804\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        cboxSymAngled.setMargin(new Insets(2, 0, 2, 2));
        cboxSymAngled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cboxSymAngledActionPerformed(evt);
            }
        });
        jPanel4.add(cboxSymAngled);
        cboxSymAngled.setBounds(280, 20, 50, 24);

        jLabel23.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel23.setText("\uD06C\uAE30:");
        jLabel23.setIconTextGap(0);
        jPanel4.add(jLabel23);
        jLabel23.setBounds(70, 20, 40, 24);

        // Symbol sizes range from 10 to 60 in steps of 2, starting at 20. The minimum-size spinner
        // uses the same model.
        spinSymMaxSize.setModel(new SpinnerNumberModel(20, 10, 60, 2));
        spinSymMaxSize.setToolTipText("\uC2EC\uBCFC \uC720\uD6A8\uCD95\uCC99\uB0B4 \uAC00\uBCC0\uD06C\uAE30 \uCD5C\uB300\uAC12\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        spinSymMaxSize.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinSymMaxSizeStateChanged(evt);
            }
        });
        jPanel4.add(spinSymMaxSize);
        spinSymMaxSize.setBounds(190, 20, 50, 24);

        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText("~");
        jPanel4.add(jLabel6);
        jLabel6.setBounds(160, 20, 30, 24);

        spinSymMinSize.setModel(new SpinnerNumberModel(20, 10, 60, 2));
        spinSymMinSize.setToolTipText("\uC2EC\uBCFC \uC720\uD6A8\uCD95\uCC99\uB0B4 \uAC00\uBCC0\uD06C\uAE30 \uCD5C\uC18C\uAC12\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        spinSymMinSize.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinSymMinSizeStateChanged(evt);
            }
        });
        jPanel4.add(spinSymMinSize);
        spinSymMinSize.setBounds(110, 20, 50, 24);

        jLabel17.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel17.setText("\uC0C9\uC0C1:");
        jPanel4.add(jLabel17);
        jLabel17.setBounds(10, 125, 30, 24);

        panSymColor.setBackground(new Color(255, 204, 204));
        panSymColor.setBorder(falseBorder);
        panSymColor.setToolTipText("\uC2EC\uBCFC\uC774\uBBF8\uC9C0 \uC0C9\uC0C1\uC744 \uC784\uC758\uB85C \uC124\uC815\uD569\uB2C8\uB2E4.");
        panSymColor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                panSymColorMouseClicked(evt);
            }
        });
        panSymColor.setLayout(new BorderLayout());
        jPanel4.add(panSymColor);
        panSymColor.setBounds(40, 125, 30, 24);

        jLabel2.setText("\uC720\uD6A8\uCD95\uCC99: ");
        jLabel2.setIconTextGap(0);
        jPanel4.add(jLabel2);
        jLabel2.setBounds(10, 50, 60, 24);

        // Symbol scale range uses the same 1 to 900,000,000 model as the layer scales.
        // initSymbolType replaces values under 10 with 100 when loading.
        spinSymMinScale.setModel(new SpinnerNumberModel(100, 1, 900000000, 100));
        spinSymMinScale.setToolTipText("\uC2EC\uBCFC \uBCF4\uC774\uAE30 \uC720\uD6A8\uCD95\uCC99 \uCD5C\uC18C\uAC12(1:xxxx)\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        jPanel4.add(spinSymMinScale);
        spinSymMinScale.setBounds(70, 50, 120, 24);

        jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel7.setText("~");
        jPanel4.add(jLabel7);
        jLabel7.setBounds(190, 50, 20, 24);

        spinSymMaxScale.setModel(new SpinnerNumberModel(100, 1, 900000000, 100));
        spinSymMaxScale.setToolTipText("\uC2EC\uBCFC \uBCF4\uC774\uAE30 \uC720\uD6A8\uCD95\uCC99 \uCD5C\uB300\uAC12(1:xxxx)\uC744 \uC124\uC815\uD569\uB2C8\uB2E4.");
        jPanel4.add(spinSymMaxScale);
        spinSymMaxScale.setBounds(210, 50, 120, 24);

        jLabel25.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel25.setText("\uD22C\uBA85:");
        jPanel4.add(jLabel25);
        jLabel25.setBounds(80, 125, 30, 24);

        // Symbol opacity: Float model from 0.0 to 1.0 in steps of 0.1. The symbol-image handler
        // enables or disables it.
        spinSymOpacity.setModel(new SpinnerNumberModel(new Float(1.0f), new Float(0.0f), new Float(1.0f), new Float(0.1f)));
        spinSymOpacity.setToolTipText("\uC2EC\uBCFC\uC774\uBBF8\uC9C0 \uD22C\uBA85\uB3C4\uB97C \uC124\uC815\uD569\uB2C8\uB2E4.");
        spinSymOpacity.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinSymOpacityStateChanged(evt);
            }
        });
        jPanel4.add(spinSymOpacity);
        spinSymOpacity.setBounds(110, 125, 50, 24);

        cboSymImage.setToolTipText("\uC2EC\uBCFC \uC774\uBBF8\uC9C0\uB97C \uC124\uC815\uD569\uB2C8\uB2E4.");
        cboSymImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cboSymImageActionPerformed(evt);
            }
        });
        jPanel4.add(cboSymImage);
        cboSymImage.setBounds(40, 80, 80, 40);

        jLabel18.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel18.setText("\uC2EC\uBCFC:");
        jLabel18.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabel18.setIconTextGap(0);
        jPanel4.add(jLabel18);
        jLabel18.setBounds(10, 80, 30, 24);

        // Placeholder that receives symPreview from the constructor.
        panSymPreview.setBackground(new Color(255, 255, 255));
        panSymPreview.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        panSymPreview.setToolTipText("\uC2EC\uBCFC \uBBF8\uB9AC\uBCF4\uAE30 \uC785\uB2C8\uB2E4.");
        panSymPreview.setLayout(new BorderLayout());
        jPanel4.add(panSymPreview);
        panSymPreview.setBounds(170, 80, 160, 70);

        cboxSymVisible.setText("\uBCF4\uAE30");
        cboxSymVisible.setToolTipText("\uC2EC\uBCFC\uC774\uBBF8\uC9C0 \uBCF4\uC774\uAE30\uB97C \uC124\uC815\uD569\uB2C8\uB2E4.");
        cboxSymVisible.setMargin(new Insets(2, 0, 2, 2));
        cboxSymVisible.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cboxSymVisibleActionPerformed(evt);
            }
        });
        jPanel4.add(cboxSymVisible);
        cboxSymVisible.setBounds(10, 20, 50, 24);

        add(jPanel4);
        jPanel4.setBounds(0, 245, 342, 160);

    }

    /**
     * Only tells the listener that editing was canceled, with the layer as source. Nothing in
     * lyrInfo is changed here.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
    	if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(lyrInfo, ActionEvent.ACTION_PERFORMED, "setUpLayerCanceled"));
		}
    }

    /**
     * Checks the name and three min/max pairs in order. The first failure shows a message, focuses
     * the offending minimum spinner and returns, so nothing is written. Equal values pass. For
     * example, a layer minimum of 5000 with a maximum of 1000 is rejected.
     */
    private void btnApplyActionPerformed(ActionEvent evt) {
    	String lyrName = txtLayerName.getText();
        if(lyrName == null || lyrName.isEmpty()) {
    		setMessage("레이어 이름을 설정하세요.");
    		txtLayerName.requestFocus();
    		return;
    	}
        
        // The spinner models hold Integer values, so casting the Object to int unboxes them.
        int lyrMinSize = (int) spinLayerMinScale.getModel().getValue();
        int lyrMaxSize = (int) spinLayerMaxScale.getModel().getValue();
        if(lyrMinSize > lyrMaxSize) {
        	setMessage("레이어 유효축척 최소값은 최대값보다 작거나 같아야 합니다.");
        	spinLayerMinScale.getEditor().requestFocus();
        	return;
        }

        int symMinSize = (int) spinSymMinSize.getModel().getValue();
        int symMaxSize = (int) spinSymMaxSize.getModel().getValue();
        if(symMinSize > symMaxSize) {
        	setMessage("심볼 사이즈 최소값은 최대값보다 작거나 같아야 합니다.");
        	spinSymMinSize.getEditor().requestFocus();
        	return;
        }

        int symMinScale = (int) spinSymMinScale.getModel().getValue();
        int symMaxScale = (int) spinSymMaxScale.getModel().getValue();
        if(symMinScale > symMaxScale) {
        	setMessage("심볼 유효축척 최소값은 최대값보다 작거나 같아야 합니다.");
        	spinSymMinScale.getEditor().requestFocus();
        	return;
        }

        // Clears the message afterwards, which replaces the one updateStyle just set.
        updateStyle();
        setMessage("");
    }

    /**
     * The selected cell's value string is parsed as an int line type and stored in lineStyle
     * immediately. A non-numeric value would throw NumberFormatException.
     */
    private void cboLineStyleActionPerformed(ActionEvent evt) {
    	int lineType = Integer.parseInt((((IconListCell) cboLineStyle.getModel().getSelectedItem()).getValue()));
		lineStyle.setType(lineType);
		drawPreview.repaint();
    }

    /**
     * Each size spinner updates only its own end of the range, taking the other end from symStyle.
     * Min not above max is only enforced on Apply.
     */
    private void spinSymMaxSizeStateChanged(ChangeEvent evt) {
    	int size = ((SpinnerNumberModel)spinSymMaxSize.getModel()).getNumber().intValue();
        symStyle.setSize(symStyle.getMinSize(), size);
        panSymPreview.repaint();
    }

    private void spinSymMinSizeStateChanged(ChangeEvent evt) {
    	int size = ((SpinnerNumberModel)spinSymMinSize.getModel()).getNumber().intValue();
        symStyle.setSize(size, symStyle.getMaxSize());
        panSymPreview.repaint();
    }

    /**
     * Ignores any action command other than "comboBoxChanged", so events such as "comboBoxEdited"
     * do not change the fill.
     */
    private void cboPatternActionPerformed(ActionEvent evt) {
    	if(!evt.getActionCommand().equalsIgnoreCase("comboBoxChanged"))
    		return;
    	
    	IconListCell node = (IconListCell) cboPattern.getSelectedItem();
		// An empty icon stands for "no pattern". Paint and name are cleared and opacity is
		// disabled, so the preview falls back to the solid fill color.
		if(((ImgTypeIcon) node.getIcon()).isEmpty()) {
			fillStyle.setPaintName(null);
			fillStyle.setPaint(null);
			spinFillOpacity.setEnabled(false);
		} else {
			String name = ((IconListCell) cboPattern.getModel().getSelectedItem()).getValue();
			fillStyle.setPaintName(name);
			// The pattern image is looked up in mapCfg by the cell's value, which is also kept as
			// the paint name used to reselect it in initAreaType.
			fillStyle.setPaint(mapCfg.getPatternImage(name));
			spinFillOpacity.setEnabled(true);
		}
		
		panDrawPreview.repaint();
		
    }

    /**
     * Stores the new fill opacity in fillStyle right away and repaints the geometry preview.
     */
    private void spinFillOpacityStateChanged(ChangeEvent evt) {
    	float b = ((SpinnerNumberModel) spinFillOpacity.getModel()).getNumber().floatValue();
        fillStyle.setOpacity(b);
        panDrawPreview.repaint();
    }

    private void cboLineWidthActionPerformed(ActionEvent evt) {
    	// The width cell's value is parsed as a float. For example, "1.5" gives 1.5f, which also
    	// scales the arrow markers in the preview.
    	float lineWidth = Float.parseFloat((((IconListCell) cboLineWidth.getModel().getSelectedItem()).getValue()));
		lineStyle.setWidth(lineWidth);
		drawPreview.repaint();
    }

    private void spinSymOpacityStateChanged(ChangeEvent evt) {
    	float op = ((SpinnerNumberModel)spinSymOpacity.getModel()).getNumber().floatValue();
    	symStyle.setOpacity(op);
    	panSymPreview.repaint();
    }

    /**
     * Same filter and empty-icon rule as the pattern combo. With no image, point layers preview as
     * colored circles and opacity is disabled.
     */
    private void cboSymImageActionPerformed(ActionEvent evt) {
    	if(!evt.getActionCommand().equalsIgnoreCase("comboBoxChanged"))
    		return;
    	
    	IconListCell node = (IconListCell) cboSymImage.getSelectedItem();
		if(((ImgTypeIcon) node.getIcon()).isEmpty()) {
			symStyle.setName(null);
			symStyle.setImage(null);
			spinSymOpacity.setEnabled(false);
		} else {
			String name = ((IconListCell) cboSymImage.getModel().getSelectedItem()).getValue();
			
			symStyle.setName(name);
			// The symbol image is looked up in mapCfg by name, and the same name is used to
			// reselect it in initSymbolType.
			symStyle.setImage(mapCfg.getSymbolImage(name));				
			spinSymOpacity.setEnabled(true);				
		}
		panSymPreview.repaint();
    }

    /**
     * Clicks are ignored while the swatch is disabled for this layer type. Otherwise the panel is
     * retitled, the clicked swatch is highlighted, and the shared chooser is pointed at this
     * swatch.
     */
    private void panLineColorMouseClicked(MouseEvent evt) {
    	if(!panLineColor.isEnabled())
			return;
        ((TitledBorder)panColor.getBorder()).setTitle("라인 색상");
        panLineColor.setBorder(trueBorder);
        panFillColor.setBorder(falseBorder);
        panSymColor.setBorder(falseBorder);
        updateUI();
        
        colorChooser.reset(btnLineColor);
		// The listener reads the chosen color from btnLineColor's background, copies it into
		// lineStyle and repaints the geometry preview.
		colorChooser.setActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                lineStyle.setColor(btnLineColor.getBackground());
                panDrawPreview.repaint();
                updateUI();
            }
        });
    }

    /**
     * Fill swatch click. It works like the line swatch but targets btnFillColor and fillStyle.
     */
    private void panFillColorMouseClicked(MouseEvent evt) {
    	if(!panFillColor.isEnabled())
			return;    	
        ((TitledBorder) panColor.getBorder()).setTitle("채우기 색상");
        panLineColor.setBorder(falseBorder);
        panFillColor.setBorder(trueBorder);
        panSymColor.setBorder(falseBorder);
        updateUI();
        
        colorChooser.reset(btnFillColor);
		colorChooser.setActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                fillStyle.setColor(btnFillColor.getBackground());
                panDrawPreview.repaint();
                updateUI();
            }
        });
    }

    /**
     * Symbol swatch click. The color goes into symStyle and the symbol preview is not repainted
     * here.
     */
    private void panSymColorMouseClicked(MouseEvent evt) {
    	if(!panSymColor.isEnabled())
			return;
    	((TitledBorder) panColor.getBorder()).setTitle("심볼이미지 색상");
        panLineColor.setBorder(falseBorder);
        panFillColor.setBorder(falseBorder);
        panSymColor.setBorder(trueBorder);
        updateUI();
        
        colorChooser.reset(btnSymColor);
		colorChooser.setActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                symStyle.setColor(btnSymColor.getBackground());
                updateUI();
            }
        });    	
    }

    /**
     * The rotation flag is stored only on Apply. The preview reads the checkbox directly, so a
     * repaint is enough.
     */
    private void cboxSymAngledActionPerformed(ActionEvent evt) {
    	panSymPreview.repaint();
    }

    /**
     * Symbol visibility is also read straight from the checkbox by the preview and stored only on
     * Apply.
     */
    private void cboxSymVisibleActionPerformed(ActionEvent evt) {
    	panSymPreview.repaint();
    }

    private void cboxLayerVisibleActionPerformed(ActionEvent evt) {
    	panDrawPreview.repaint();
    }

    /**
     * Unlike the visibility checkboxes, the arrow flag is written into lineStyle immediately, so
     * the preview and Apply both see it.
     */
    private void cboxLineArrawActionPerformed(ActionEvent evt) {
    	if(lineStyle!=null) {
    		lineStyle.setArrow(cboxLineArraw.isSelected());
    	}
    	panDrawPreview.repaint();
    }

    private JButton btnApply;
    private JButton btnCancel;
    /**
     * Holds LayerGroup items from GUIUtil.getLayerGroupModel. updateStyle casts the selection to
     * that type.
     */
    private JComboBox cboGroup;
    private JComboBox cboLineStyle;
    private JComboBox cboLineWidth;
    private JComboBox cboPattern;
    private JComboBox cboSymImage;
    /**
     * Read directly by the geometry preview and by updateStyle.
     */
    private JCheckBox cboxLayerVisible;
    private JCheckBox cboxSelectable;
    private JCheckBox cboxSymAngled;
    private JCheckBox cboxSymVisible;
    /**
     * Direction-arrow option. Polygon layers disable it in init.
     */
    private JCheckBox cboxLineArraw;
    private JLabel jLabel1;
    private JLabel jLabel14;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel2;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    /**
     * Hosts the shared color chooser. Its border must stay a TitledBorder, because the swatch
     * click handlers cast it to retitle it.
     */
    private JPanel panColor;
    private JPanel panDrawPreview;
    private JPanel panFillColor;
    private JPanel panLineColor;
    private JPanel panSymColor;
    private JPanel panSymPreview;
    private JSpinner spinFillOpacity;
    private JSpinner spinLayerMaxScale;
    private JSpinner spinLayerMinScale;
    private JSpinner spinSymMaxScale;
    private JSpinner spinSymMaxSize;
    private JSpinner spinSymMinScale;
    private JSpinner spinSymMinSize;
    private JSpinner spinSymOpacity;
    private JTextField txtLayerName;
    /**
     * Status line written only through setMessage.
     */
    private JLabel txtMsg;
}
