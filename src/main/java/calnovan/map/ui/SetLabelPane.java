/*
 * Swing form that copies one layer's label settings into its controls in init and writes them back
 * only on Apply. Apply first checks that the minimum scale and font size do not exceed their
 * maximums. Then updateStyle builds LabelItems from the comma-separated columns and a new
 * TextStyle from the font, color, halo and offset controls, and sets the collision level on
 * mapCfg. The fill and halo swatches share one VColorPane, which is retargeted when a swatch is
 * clicked. init must run before Apply or Close, because both read the mapCfg and lyrInfo it sets.
 */
package calnovan.map.ui;

import calnovan.map.GUIUtil;
import calnovan.view.LayerInfo;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.LabelItem;
import calnovan.view.style.Style;
import calnovan.view.style.TextStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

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
import javax.swing.border.TitledBorder;

/**
 * Label tab of SetUpFrame. Edits one layer's label items (columns and scale range), visibility
 * and angle, the text style of its default Style, and the map-wide label collision level. Apply
 * writes them back and fires "labelStyleChanged" with the LayerInfo as source; Cancel fires
 * "setUpLabelCanceled". SetLayerPane.init runs first, so the layer has a default Style here.
 */
public class SetLabelPane extends JPanel {

	private static final long serialVersionUID = -6122307921841925405L;

	/**
	 * Both are set by init and are read again when Apply writes back.
	 */
	private MapCfg mapCfg = null;
	private LayerInfo lyrInfo = null;
	/**
	 * Receives "labelStyleChanged" and "setUpLabelCanceled"; while it is null, both events are
	 * dropped.
	 */
	private ActionListener actionListener = null;

	/**
	 * A single chooser edits whichever swatch was clicked last; the chosen colors live only as the
	 * swatches' backgrounds until updateStyle reads them.
	 */
	private VColorPane colorChooser = new VColorPane();
	private JPanel panColor = new JPanel(new BorderLayout());
	private JPanel btnFillColor = GUIUtil.createColorButton("FontColor");
	private JPanel btnHaloColor = GUIUtil.createColorButton("HaloColor");

	private JCheckBox cboxLabelVisible = new JCheckBox("보기");
	private JCheckBox cboxLabelAngled = new JCheckBox("회전");
	private JTextField txtColumns = new JTextField();
	/**
	 * Scales run from 0 to Integer.MAX_VALUE in steps of 100; one min/max pair is shared by every
	 * LabelItem that Apply builds.
	 */
	private JSpinner spinMinScale = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 100));
	private JSpinner spinMaxScale = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 100));
	private JComboBox cboFontName = new JComboBox();
	private JComboBox cboFontStyle = new JComboBox();
	private JComboBox cboMinSize = new JComboBox();
	private JComboBox cboMaxSize = new JComboBox();
	/**
	 * Halo width from 0 to 10 in steps of 0.5, stored as a float on Apply.
	 */
	private JSpinner spinHaloSize = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 10.0, 0.5));
	private JSpinner spinXOffset = new JSpinner(new SpinnerNumberModel(0, -100, 100, 1));
	private JSpinner spinYOffset = new JSpinner(new SpinnerNumberModel(0, -100, 100, 1));
	private JComboBox cboAlign = new JComboBox();
	private JComboBox cboCollision = new JComboBox();
	private JLabel txtMsg = new JLabel();
	private JButton btnApply = new JButton("적용");
	private JButton btnCancel = new JButton("닫기");

	public SetLabelPane() {
		initComponents();
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * The message shows in the red, etched strip beside the buttons; updateUI repaints the pane
	 * after the change.
	 */
	private void setMessage(String msg) {
		txtMsg.setText(" " + msg);
		updateUI();
	}

	/**
	 * Loads the layer's label settings into the controls. Nothing is written before Apply.
	 */
	public void init(MapCfg cfg, LayerInfo info) {
		setMessage("설정 후 반드시 스타일목록 탭에서 저장을 하여야 합니다.");
		mapCfg = cfg;
		lyrInfo = info;

		// A missing min font is shown as 12-point plain Dialog, and a missing max font as the min
		// font, so the size range then holds one size.
		TextStyle ts = TextStyle.check(lyrInfo.getDefaultStyle().getTextStyle());
		Font minFont = ts.getMinFont() == null ? new Font("Dialog", Font.PLAIN, 12) : ts.getMinFont();
		Font maxFont = ts.getMaxFont() == null ? minFont : ts.getMaxFont();

		cboxLabelVisible.setSelected(lyrInfo.isLabelVisible());
		String angleColumn = lyrInfo.getAngleColumn();
		// 회전 라벨은 각도 컬럼이 있는 레이어만 설정할 수 있다.
		boolean angled = angleColumn != null && !angleColumn.isEmpty();
		// The box is checked only when the layer has an angle column and is flagged angled;
		// otherwise it stays unchecked, and Apply then stores the label as not angled.
		cboxLabelAngled.setSelected(angled && lyrInfo.isAngledLabel());
		cboxLabelAngled.setEnabled(angled);

		// Columns are joined with commas, the reverse of the split in updateStyle; items on NAME
		// and CODE show as "NAME,CODE".
		StringBuilder sb = new StringBuilder();
		LabelItem[] items = lyrInfo.getLabelItems();
		if (items != null) {
			for (LabelItem item : items) {
				if (sb.length() > 0) sb.append(",");
				sb.append(item.getColumn());
			}
		}
		txtColumns.setText(sb.toString());
		int[] scale = LabelItem.getVisibleScale(items);
		// When getVisibleScale gives null, the layer's own scale range is shown instead.
		spinMinScale.setValue(scale == null ? lyrInfo.getLayerMinScale() : scale[0]);
		spinMaxScale.setValue(scale == null ? lyrInfo.getLayerMaxScale() : scale[1]);

		// Each init installs fresh models, so the selections made below come only from this
		// layer's style.
		cboFontName.setModel(GUIUtil.getFontNameModel());
		GUIUtil.setFontNameSelected((DefaultComboBoxModel) cboFontName.getModel(), minFont.getFamily());
		cboFontStyle.setModel(GUIUtil.getFontStyleModel());
		GUIUtil.setFontStyleSelected((DefaultComboBoxModel) cboFontStyle.getModel(), minFont.getStyle());
		cboMinSize.setModel(GUIUtil.getFontSizeModel());
		GUIUtil.setFontSizeSelected((DefaultComboBoxModel) cboMinSize.getModel(), minFont.getSize());
		cboMaxSize.setModel(GUIUtil.getFontSizeModel());
		GUIUtil.setFontSizeSelected((DefaultComboBoxModel) cboMaxSize.getModel(), maxFont.getSize());

		// A missing fill color is shown as black, and Apply will store that black.
		btnFillColor.setBackground(ts.getFillColor() == null ? Color.BLACK : ts.getFillColor());
		// Without a halo the swatch is transparent (alpha 0), which Apply stores as no halo.
		btnHaloColor.setBackground(ts.isHalo() ? ts.getHaloColor() : new Color(0, 0, 0, 0));
		spinHaloSize.setValue((double) ts.getHaloSize());
		spinXOffset.setValue(ts.getXOffset());
		spinYOffset.setValue(ts.getYOffset());

		// The alignment choices differ between line layers and other layer types.
		cboAlign.setModel(GUIUtil.getTextAlignModel(LayerInfo.isLine(lyrInfo.getLayerType())));
		GUIUtil.setTextAlignSelected((DefaultComboBoxModel) cboAlign.getModel(), ts.getAlign());
		cboCollision.setModel(GUIUtil.getTextCollisionModel());
		GUIUtil.setTextCollisionSelected((DefaultComboBoxModel) cboCollision.getModel(), mapCfg.getLabelCollisionLevel());
	}

	/**
	 * Pushes the controls into lyrInfo, its default Style's text style and mapCfg, then notifies
	 * the listener. The text style is reset in place, so theme styles sharing it follow.
	 */
	private void updateStyle() {
		// Every column gets the same scale range; empty and blank entries are dropped, so " NAME,
		// ,CODE" gives two items, and empty text gives an empty array.
		int minScale = ((Number) spinMinScale.getValue()).intValue();
		int maxScale = ((Number) spinMaxScale.getValue()).intValue();
		String[] cols = txtColumns.getText().split(",");
		ArrayList<LabelItem> list = new ArrayList<LabelItem>();
		for (String col : cols) {
			if (col.trim().length() > 0) {
				list.add(new LabelItem(col.trim(), minScale, maxScale));
			}
		}
		lyrInfo.setLabelItems(list.toArray(new LabelItem[list.size()]));
		lyrInfo.setLabelVisible(cboxLabelVisible.isSelected());
		lyrInfo.setAngledLabel(cboxLabelAngled.isSelected());

		// A halo swatch with alpha 0, as init sets when the style has no halo, is stored as null;
		// any other alpha keeps the color.
		Color halo = btnHaloColor.getBackground();
		TextStyle ts = new TextStyle((String) cboFontName.getSelectedItem(),
				((DefaultListNode) cboFontStyle.getSelectedItem()).getValue(),
				((DefaultListNode) cboMinSize.getSelectedItem()).getValue(),
				((DefaultListNode) cboMaxSize.getSelectedItem()).getValue(),
				btnFillColor.getBackground(),
				halo.getAlpha() == 0 ? null : halo,
				((Number) spinHaloSize.getValue()).floatValue());
		ts.setOffset(((Number) spinXOffset.getValue()).intValue(), ((Number) spinYOffset.getValue()).intValue());
		ts.setAlign(((DefaultListNode) cboAlign.getSelectedItem()).getValue());

		Style lyrStyle = lyrInfo.getDefaultStyle();
		if (lyrStyle.getTextStyle() != null)
			lyrStyle.getTextStyle().reset(ts);
		else
			lyrStyle.setTextStyle(ts);

		// The collision level belongs to the whole map, so Apply on one layer changes it for every
		// layer.
		mapCfg.setLabelCollisionLevel(((DefaultListNode) cboCollision.getSelectedItem()).getValue());

		if (actionListener != null) {
			// The event's source is the LayerInfo, not this pane, so the listener can tell which
			// layer changed.
			actionListener.actionPerformed(new ActionEvent(lyrInfo, ActionEvent.ACTION_PERFORMED, "labelStyleChanged"));
		}
	}

	private void btnCancelActionPerformed(ActionEvent evt) {
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(lyrInfo, ActionEvent.ACTION_PERFORMED, "setUpLabelCanceled"));
		}
	}

	/**
	 * Validates the scale and font size ranges; equal minimum and maximum pass.
	 */
	private void btnApplyActionPerformed(ActionEvent evt) {
		// On a failed check only the message and focus change, and nothing is written.
		if (((Number) spinMinScale.getValue()).intValue() > ((Number) spinMaxScale.getValue()).intValue()) {
			setMessage("라벨 유효축척 최소값은 최대값보다 작거나 같아야 합니다.");
			spinMinScale.getEditor().requestFocus();
			return;
		}
		// Sizes are compared by their list-node values; equal sizes pass.
		if (((DefaultListNode) cboMinSize.getSelectedItem()).getValue() > ((DefaultListNode) cboMaxSize.getSelectedItem()).getValue()) {
			setMessage("글자 크기 최소값은 최대값보다 작거나 같아야 합니다.");
			cboMinSize.requestFocus();
			return;
		}
		updateStyle();
		// The empty message leaves the single leading space that setMessage adds.
		setMessage("");
	}

	// The shared color chooser is retargeted to the clicked swatch.
	private void colorMouseClicked(JPanel btn, String title) {
		((TitledBorder) panColor.getBorder()).setTitle(title);
		colorChooser.reset(btn);
		// The listener is cleared, so a chosen color only repaints the swatch; nothing reaches the
		// style until Apply.
		colorChooser.setActionListener(null);
		updateUI();
	}

	private void add(JPanel pan, Component c, int x, int y, int w, int h) {
		pan.add(c);
		c.setBounds(x, y, w, h);
	}

	private void initComponents() {
		// Null layout: each child is placed only by the bounds given through the add helper.
		setLayout(null);

		JPanel panItem = new JPanel(null);
		panItem.setBorder(BorderFactory.createTitledBorder("라벨"));
		add(panItem, cboxLabelVisible, 10, 20, 60, 24);
		add(panItem, cboxLabelAngled, 80, 20, 60, 24);
		add(panItem, new JLabel("컬럼:"), 10, 50, 40, 24);
		add(panItem, txtColumns, 60, 50, 270, 24);
		add(panItem, new JLabel("유효축척:"), 10, 80, 60, 24);
		add(panItem, spinMinScale, 70, 80, 110, 24);
		add(panItem, new JLabel("~"), 185, 80, 15, 24);
		add(panItem, spinMaxScale, 200, 80, 110, 24);
		add(panItem, new JLabel("겹침:"), 10, 110, 40, 24);
		add(panItem, cboCollision, 60, 110, 200, 24);
		// The label box sits top left, the font box below it at y 150, the color chooser to the
		// right at x 345, and the buttons at y 411.
		panItem.setBounds(0, 0, 342, 145);
		add(panItem);

		JPanel panFont = new JPanel(null);
		panFont.setBorder(BorderFactory.createTitledBorder("글꼴"));
		add(panFont, new JLabel("글꼴:"), 10, 20, 40, 24);
		add(panFont, cboFontName, 60, 20, 150, 24);
		add(panFont, cboFontStyle, 215, 20, 115, 24);
		add(panFont, new JLabel("크기:"), 10, 50, 40, 24);
		add(panFont, cboMinSize, 60, 50, 70, 24);
		add(panFont, new JLabel("~"), 135, 50, 15, 24);
		add(panFont, cboMaxSize, 150, 50, 70, 24);
		add(panFont, new JLabel("색상:"), 10, 80, 40, 24);
		add(panFont, btnFillColor, 60, 80, 30, 24);
		add(panFont, new JLabel("외곽:"), 100, 80, 40, 24);
		add(panFont, btnHaloColor, 140, 80, 30, 24);
		add(panFont, spinHaloSize, 180, 80, 60, 24);
		add(panFont, new JLabel("위치:"), 10, 110, 40, 24);
		add(panFont, spinXOffset, 60, 110, 60, 24);
		add(panFont, spinYOffset, 125, 110, 60, 24);
		add(panFont, new JLabel("정렬:"), 195, 110, 40, 24);
		add(panFont, cboAlign, 235, 110, 95, 24);
		panFont.setBounds(0, 150, 342, 145);
		add(panFont);

		panColor.setBorder(BorderFactory.createTitledBorder("글자 색상"));
		panColor.add(colorChooser, BorderLayout.CENTER);
		panColor.setBounds(345, 0, 225, 295);
		add(panColor);

		JPanel panButtons = new JPanel(null);
		txtMsg.setForeground(new Color(255, 51, 0));
		txtMsg.setBorder(BorderFactory.createEtchedBorder());
		add(panButtons, btnApply, 5, 0, 60, 24);
		add(panButtons, btnCancel, 70, 0, 60, 24);
		add(panButtons, txtMsg, 140, 0, 429, 24);
		panButtons.setBounds(0, 411, 570, 33);
		add(panButtons);

		// A click on either swatch points the shared chooser at it and retitles the chooser's
		// border.
		btnFillColor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				colorMouseClicked(btnFillColor, "글자 색상");
			}
		});
		btnHaloColor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				colorMouseClicked(btnHaloColor, "외곽선 색상");
			}
		});
		// Apply validates before writing, and Close only notifies the listener.
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnApplyActionPerformed(evt);
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});
	}
}
