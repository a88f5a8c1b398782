/*
 * Builds a print-preview panel with a top toolbar (printer, paper and form combos, a scale field
 * and print), a vertical map toolbar, and a scrolled PrintMapView. After construction, init fills
 * the three combos as a cascade (printer, then papers, then forms) and wires listeners so that
 * each change rebuilds the combos below it and re-derives the page. ensurePageFormat turns the
 * three current selections into a FormDefine and a PageFormat for the view. Toolbar buttons pass
 * through MenuAction into executeCommand.
 */
package calnovan.print;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.map.GUIUtil;
import calnovan.map.ViewResizable;
import calnovan.print.tool.PrtPanTool;
import calnovan.print.tool.PrtZoomIn;
import calnovan.print.tool.PrtZoomOut;
import calnovan.utils.XMLUtil;
import calnovan.view.LayerInfo;
import calnovan.view.LineStringLayer;
import calnovan.view.MLineStringLayer;
import calnovan.view.MPolygonLayer;
import calnovan.view.MapEvent;
import calnovan.view.MapEventListener;
import calnovan.view.MapLayer;
import calnovan.view.PolygonLayer;
import calnovan.view.cfg.MapCfg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class PrintViewPane extends JPanel implements ViewResizable {
	private static final long serialVersionUID = 1505365798426168493L;
	protected ButtonGroup mapBtnGroup = new ButtonGroup();
	protected JTextField txtScale = null;
	protected JComboBox cboPrinter = null;
	protected JComboBox cboMediaSizeName = null;
	protected JComboBox cboFormType = null;
	protected PrintMapView viewPane;
	protected MapCfg mapCfg;
	protected FormDefine[] formDefines;
	/**
	 * Set by each ensurePageFormat call. It is null until init has run with at least one form.
	 */
	protected FormDefine selectedFormDefine = null;
	/**
	 * A private copy of the caller's variables. It is pushed into every form that later becomes
	 * selected.
	 */
	protected HashMap<String, String> docVarValues;

	/**
	 * Builds the whole component tree. The combos stay empty and disabled until init supplies
	 * forms.
	 */
	public PrintViewPane() {
		createComponent();
	}

	/**
	 * Copies the map, so later changes to the caller's map are not seen. A null argument throws at
	 * values.size(). The watermark is looked up as "waterMark" and then as "WaterMark", and it may
	 * end up null. The forms receive these values only on the next ensurePageFormat call.
	 */
	public void setDocVarValue(HashMap<String, String> values) {
		if (this.docVarValues != null) {
			this.docVarValues.clear();
			this.docVarValues = null;
		}
		this.docVarValues = new HashMap<String, String>(values.size());
		this.docVarValues.putAll(values);

		String watermark = this.docVarValues.get("waterMark");
		if (watermark == null)
			watermark = this.docVarValues.get("WaterMark");

		this.viewPane.setWaterMarkString(watermark);
	}

	public FormDefine getSelectedFormDefine() {
		return selectedFormDefine;
	}

	public PrintMapView getPrintView() {
		return this.viewPane;
	}

	/**
	 * Called through ViewResizable. It recomputes the page format from the current selections and
	 * hands it to the view.
	 */
	public void resized() {
		resetPageFormat();
	}

	/**
	 * Each stored variable is set on the form under the same id. If variables are stored, form
	 * must be non-null.
	 */
	private void setSelectedFormDefine(FormDefine form) {
		this.selectedFormDefine = form;

		if (this.docVarValues != null) {
			for (String id : this.docVarValues.keySet()) {
				this.selectedFormDefine.setDocVarValue(id,
						this.docVarValues.get(id));
			}
		}
	}

	/**
	 * Each call registers new listeners on all three combos, so repeated calls stack them. The
	 * combos are filled top-down because every lower model is built from the selection above it.
	 */
	public void init(FormDefine[] forms, MapCfg cfg, Envelope extent, String indexLayer) {
		this.formDefines = forms;
		// With no forms, only a guide message is shown and the combos stay disabled.
		if (this.formDefines == null || this.formDefines.length == 0) {
			viewPane.setGuideText("화면폼 정보를 찾을 수 없습니다.");
			return;
		}

		this.cboPrinter.setModel(Utils.getPrinterModel());
		this.cboPrinter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only selection changes ("comboBoxChanged") are handled. Other action commands,
				// such as the edit command, are ignored.
				if (!e.getActionCommand().equalsIgnoreCase("comboBoxChanged"))
					return;
				// The paper name is captured before the model is replaced so getMediaSizeModel can
				// receive it as the preferred choice for the new printer.
				String selectedMediaName = ((MediaSizeNode)cboMediaSizeName.getSelectedItem()).getMediaSizeName().toString();
				cboMediaSizeName.removeAllItems();
				cboMediaSizeName.setModel(
						FormDefine.getMediaSizeModel( (( PrinterNode )cboPrinter.getSelectedItem()).getService(),
								formDefines, selectedMediaName)
				);
				// Replacing the paper model fires no action event, so the form list is rebuilt here.
				String typeName = (String)cboFormType.getSelectedItem();
				cboFormType.removeAllItems();
				cboFormType.setModel( FormDefine.getFormModel(formDefines,
							((MediaSizeNode)cboMediaSizeName.getSelectedItem()).getMediaSizeName(), typeName) );
				// Runs only after all three combos hold the new cascade, because ensurePageFormat
				// reads all of them.
				PrintViewPane.this.resetPageFormat();
			}
		});
		// The first paper list is built for the initially selected printer, with no preferred
		// paper.
		this.cboMediaSizeName.setModel(
				FormDefine.getMediaSizeModel( (( PrinterNode )this.cboPrinter.getSelectedItem()).getService(), 
						this.formDefines, null) 
		);

		this.cboMediaSizeName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) {
					MediaSizeNode node = (MediaSizeNode)cboMediaSizeName.getSelectedItem();
					// An empty paper model has no selection, and in that case the form list is
					// left alone.
					if (node == null)
						return;
					// The current form type is passed along so the rebuilt list can prefer the
					// same type.
					String typeName = (String)cboFormType.getSelectedItem();
					cboFormType.removeAllItems();
					cboFormType.setModel( FormDefine.getFormModel(formDefines, 
								((MediaSizeNode)cboMediaSizeName.getSelectedItem()).getMediaSizeName(), typeName) );
					PrintViewPane.this.resetPageFormat();
				}
			}
		});

		// The first form list is built for the first selected paper, with no preferred type.
		this.cboFormType.setModel( FormDefine.getFormModel(this.formDefines,
				((MediaSizeNode) this.cboMediaSizeName.getSelectedItem())
						.getMediaSizeName(), null));

		this.cboFormType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equalsIgnoreCase("comboBoxChanged")) {
					// A rebuild can momentarily leave no form selected, and then there is nothing
					// to lay out.
					if (cboFormType.getSelectedItem() == null) return;
					PrintViewPane.this.resetPageFormat();
				}
			}
		});
		
		// The combos are enabled only once every model and listener is in place.
		this.cboPrinter.setEnabled(true);
		this.cboMediaSizeName.setEnabled(true);
		this.cboFormType.setEnabled(true);
		
		initPrintView(cfg, extent, indexLayer);
	}

	/* 페이지 정보를 설정하고 출력화면을 초기화 한다. */
	protected void initPrintView(MapCfg cfg, Envelope extent, String idxLayer) {
		// Must come before viewPane.initPrintView, because it also sets selectedFormDefine, which
		// is passed below.
		PrintPageFormat pageFormat = ensurePageFormat();

		initMapLayer(cfg);
		// The index layer is optional, and a null name skips it.
		if (idxLayer != null)
			initIndexLayer(cfg, idxLayer);
		this.viewPane.initPrintView(pageFormat, this.selectedFormDefine, cfg, extent);
		// Pan is the starting tool, which matches the MOVE toggle that createToggleButton
		// preselects.
		this.viewPane.setMapTool(new PrtPanTool());
	}

	/**
	 * Finds the layer by a case-insensitive name match among the config's index layers, and the
	 * first match wins. An unknown name leaves the view without an index layer.
	 */
	private void initIndexLayer(MapCfg cfg, String idxLayer) {
		LayerInfo idxInfo = null;
		for (LayerInfo info : cfg.getIndexInfos()) {
			if (info.getLayerName().equalsIgnoreCase(idxLayer)) {
				idxInfo = info;
				break;
			}
		}
		if (idxInfo == null)
			return;

		// Forces the layer to draw at every scale (0 to Integer.MAX_VALUE), without labels, and to
		// load fully.
		idxInfo.setLayerVisible(true);
		idxInfo.setLabelVisible(false);
		idxInfo.setLayerMinScale(0);
		idxInfo.setLayerMaxScale(Integer.MAX_VALUE);
		idxInfo.setFullLoading(true);

		MapLayer indexLayer = null;
		// 선/면 형태의 레이어만 색인 레이어로 표시한다.
		switch (idxInfo.getLayerType()) {
		case 2:
			indexLayer = new LineStringLayer(viewPane, idxInfo);
			break;
		case 3:
			indexLayer = new PolygonLayer(viewPane, idxInfo);
			break;
		case 5:
			indexLayer = new MLineStringLayer(viewPane, idxInfo);
			break;
		case 6:
			indexLayer = new MPolygonLayer(viewPane, idxInfo);
			break;
		default:
			break;
		}
		// For a type outside 2, 3, 5 and 6, indexLayer stays null and null is still passed to the
		// view.
		viewPane.setIndexLayer(indexLayer);
	}

	private void initMapLayer(MapCfg cfg) {
		// The scale control is sized from the view's current width and height, so the numbers
		// depend on whether the view has been laid out yet.
		ScaleCtrl ctrl = new ScaleCtrl(viewPane.getWidth(), viewPane.getHeight(),
				cfg.getInitExtent(), cfg.getFullExtent(), cfg.getMinScale(),
				cfg.getMaxScale());

		viewPane.setLabelCollisionMode(cfg.getLabelCollisionLevel());
		viewPane.init(ctrl);
		viewPane.setAutoRefresh(cfg.isDrawWithAutoRefresh());
		viewPane.setThreadPoolExecutor(cfg.getThreadPool());

		// Layers are added in config order and then re-ordered by sortLayer.
		for (LayerInfo info : cfg.getLayerInfos())
			viewPane.addLayer(info);
		viewPane.sortLayer();
	}

	/**
	 * Shared by resized() and the three combo listeners.
	 */
	private void resetPageFormat() {
		PrintPageFormat pageFormat = ensurePageFormat();
		this.viewPane.resetPrintFormat(pageFormat, this.selectedFormDefine);
	}

	/**
	 * Each combo must hold a selection, or a cast or call here throws. The form is chosen by paper
	 * name plus form type, and its direction gives the orientation attribute. If the printer call
	 * throws, the exception is swallowed and the result keeps a null PageFormat, although its
	 * media name is still set.
	 */
	protected PrintPageFormat ensurePageFormat() {
		PrintPageFormat pageFormat = null;
		PrintService ps = ((PrinterNode) this.cboPrinter.getSelectedItem()).getService();
		MediaSizeName mediaName = ((MediaSizeNode) this.cboMediaSizeName.getSelectedItem()).getMediaSizeName();
		FormDefine form = FormDefine.getFormDefine(this.formDefines,
				mediaName.toString(), (String) this.cboFormType.getSelectedItem());

		// Side effect: this updates selectedFormDefine and copies the document variables into it.
		setSelectedFormDefine(form);

		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(mediaName);
		aset.add(Utils.getMediaOrientation(form.getDirection()));

		if (pageFormat == null)
			pageFormat = new PrintPageFormat();

		// The PrinterJob is used only to ask the chosen printer for a PageFormat that fits these
		// attributes, and nothing is printed here.
		PrinterJob pj = PrinterJob.getPrinterJob();
		try {
			pj.setPrintService(ps);
			pageFormat.setFormat(pj.getPageFormat(aset));
		} catch (Exception e) {
		}

		pageFormat.setMediaSizeName(mediaName);
		return pageFormat;
	}

	/**
	 * The toolbars are built before viewPane exists. Their actions reach viewPane only when
	 * clicked, which happens after it is created below.
	 */
	public void createComponent() {
		this.setLayout(new BorderLayout());

		add(createTopToolBar(), BorderLayout.NORTH);
		add(createMapToolBar(), BorderLayout.WEST);

		viewPane = new PrintMapView();
		viewPane.setBackground(Color.LIGHT_GRAY);

		JScrollPane scrollPane = new JScrollPane(viewPane);
		add(scrollPane, BorderLayout.CENTER);
		viewPane.paintNow();

		viewPane.setMapEventListener(new MapEventListener() {
			public void performMapEvent(final MapEvent evt) {
				if (evt.getEventString().equalsIgnoreCase("ScaleFactor")) {
					// invokeLater moves the text update onto the event dispatch thread, whichever
					// thread raised the event.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							txtScale.setText(evt.getEventObject().toString());
						}
					});
				}
			}
		});
	}

	/**
	 * The three toggles share mapBtnGroup, so only one tool stays selected. The three plain
	 * buttons run one-shot extent commands.
	 */
	protected JToolBar createMapToolBar() {
		ButtonToolBar toolBar = new ButtonToolBar();
		toolBar.setMargin(zeroInsets);
		toolBar.setOrientation(JToolBar.VERTICAL);
		toolBar.setFloatable(false);

		createToggleButton(toolBar, mapBtnGroup, "ZOOM_IN", "zoomin", "지도확대");
		createToggleButton(toolBar, mapBtnGroup, "ZOOM_OUT", "zoomout", "지도축소");
		createToggleButton(toolBar, mapBtnGroup, "MOVE", "move", "지도이동");

		toolBar.addSeparator();
		createButton(toolBar, "FULL", "full", "전체화면");
		createButton(toolBar, "PREV", "prev", "이전화면");
		createButton(toolBar, "NEXT", "next", "다음화면");
		return toolBar;
	}

	protected JToolBar createTopToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setLayout(new FlowLayout(FlowLayout.LEADING));

		JLabel lblPrinter = new JLabel("프린터:");
		toolBar.add(lblPrinter);

		cboPrinter = new JComboBox();
		cboPrinter.setPreferredSize(new Dimension(200, 24));
		toolBar.add(cboPrinter);
		// All three combos start disabled, and init enables them after filling them.
		cboPrinter.setEnabled(false);

		JLabel lblMediaSize = new JLabel("용지:");
		toolBar.add(lblMediaSize);

		cboMediaSizeName = new JComboBox();
		cboMediaSizeName.setPreferredSize(new Dimension(160, 24));
		toolBar.add(cboMediaSizeName);
		cboMediaSizeName.setEnabled(false);

		cboFormType = new JComboBox();
		cboFormType.setPreferredSize(new Dimension(100, 24));
		toolBar.add(cboFormType);
		cboFormType.setEnabled(false);

		toolBar.add(new JLabel("축척 1:"));
		
		txtScale = new JTextField();
		// verify always passes, so the check happens in shouldYieldFocus. Text that does not parse
		// as an int, such as "12a", an empty field or "3000000000", turns red and keeps the focus.
		txtScale.setInputVerifier(new InputVerifier(){
			public boolean shouldYieldFocus(JComponent input){
				JTextField tf = (JTextField)input;
				tf.setForeground(Color.BLACK);
				boolean valid = false;
				try{
					Integer.parseInt(tf.getText());
					valid = true;
				} catch(Exception e) {
					tf.setForeground(Color.RED);
					valid = false;
				}
				return valid;
			}
			
			public boolean verify(JComponent input) {
				return true;
			}
		});
		txtScale.setPreferredSize(new Dimension(80, 24));
		toolBar.add(txtScale);
		
		JButton btnScale = new JButton("");
		btnScale.setPreferredSize(new Dimension(40, 24));
		// setAction takes text and tooltip from the action ("SET_SCALE" and none), so both are set
		// again afterwards.
		btnScale.setAction(new MenuAction(this, "SET_SCALE", null));
		btnScale.setToolTipText("해당 축척으로 이동합니다.");
		btnScale.setText("이동");
		btnScale.setBorder( BorderFactory.createEtchedBorder() );
		toolBar.add(btnScale);
		
		toolBar.addSeparator();
		
		JButton btnPrint = new JButton("인쇄");
		btnPrint.setPreferredSize(new Dimension(40, 24));
		btnPrint.setAction(new MenuAction(this, "RUN_PRINT", null));
		btnPrint.setToolTipText("지도를 프린터로 인쇄합니다.");
		btnPrint.setText("인쇄");
		btnPrint.setBorder( BorderFactory.createEtchedBorder() );
		toolBar.add(btnPrint);		
		
		return toolBar;
	}

	/**
	 * A 1-pixel margin on every side, shared by every toolbar button.
	 */
	static Insets zeroInsets = new Insets(1, 1, 1, 1);

	protected class ButtonToolBar extends JToolBar {
		private static final long serialVersionUID = -7261678960310724262L;
		public ButtonToolBar() {}

		/**
		 * Copies name, icon, enabled state and tooltip from the action before linking the button
		 * with setAction.
		 */
		JToggleButton addToggleButton(Action a) {
			JToggleButton tb = new JToggleButton(
					(String) a.getValue(Action.NAME),
					(Icon) a.getValue(Action.SMALL_ICON));
			tb.setMargin(zeroInsets);
			tb.setText(null);
			tb.setEnabled(a.isEnabled());
			tb.setToolTipText((String) a.getValue(Action.SHORT_DESCRIPTION));
			tb.setAction(a);
			add(tb);
			return tb;
		}

		JButton addButton(Action a) {
			JButton tb = new JButton((String) a.getValue(Action.NAME),
					(Icon) a.getValue(Action.SMALL_ICON));
			tb.setMargin(zeroInsets);
			tb.setText(null);
			tb.setEnabled(a.isEnabled());
			tb.setToolTipText((String) a.getValue(Action.SHORT_DESCRIPTION));
			tb.setAction(a);
			add(tb);
			return tb;
		}
	}

	private ImageIcon loadImage(String filename) {
		return GUIUtil.loadIcon(filename);
	}

	public JToggleButton createToggleButton(ButtonToolBar tbar, ButtonGroup group, String name, String iconPath, String toolTip) {
		ImageIcon iconImg = loadImage(iconPath);
		// The rollover image is the same name with "roll_" in front, for example "zoomin" becomes
		// "roll_zoomin".
		ImageIcon iconRollImg = loadImage("roll_" + iconPath);

		MenuAction action = new MenuAction(this, name, iconImg);
		JToggleButton tb = tbar.addToggleButton(action);
		// The rollover image doubles as the selected icon, so the active tool stays highlighted.
		tb.setSelectedIcon(iconRollImg);
		tb.setRolloverIcon(iconRollImg);

		if (group != null)
			group.add(tb);

		tb.setActionCommand(name);
		// Only MOVE starts selected, which matches the pan tool that initPrintView installs.
		tb.setSelected(name.equalsIgnoreCase("MOVE"));
		// setAction in addToggleButton put the action name back as the button text, so the text is
		// cleared again to leave the button icon-only.
		tb.setText(null);
		tb.setToolTipText(toolTip);

		tb.setBorder(BorderFactory.createEtchedBorder());
		return tb;
	}

	public JButton createButton(ButtonToolBar tbar, String name, String iconPath, String toolTip) {
		ImageIcon iconImg = loadImage(iconPath);
		ImageIcon iconRollImg = loadImage("roll_" + iconPath);

		MenuAction action = new MenuAction(this, name, iconImg);
		JButton tb = tbar.addButton(action);
		// Plain buttons have no selected state, so only the rollover icon is set.
		tb.setRolloverIcon(iconRollImg);

		tb.setActionCommand(name);
		tb.setText(null);
		tb.setToolTipText(toolTip);
		tb.setBorder(BorderFactory.createEtchedBorder());
		return tb;
	}

	/**
	 * Carries only the command name, and the behaviour lives in executeCommand of the given pane.
	 */
	public class MenuAction extends AbstractAction {
		private static final long serialVersionUID = -772465888947703145L;
		PrintViewPane frame;
		String cmd = "";

		public MenuAction(PrintViewPane pelbetro, String action) {
			super(action);
			frame = pelbetro;
			cmd = action;
		}

		public MenuAction(PrintViewPane pelbetro, String action, Icon icon) {
			super(action, icon);
			frame = pelbetro;
			cmd = action;
		}

		public void actionPerformed(ActionEvent e) {
			frame.executeCommand(cmd);
		}
	}

	/**
	 * Commands are compared case-insensitively, and an unknown command does nothing.
	 */
	public void executeCommand(String cmd) {
		if (cmd.equalsIgnoreCase("ZOOM_IN")) {
			viewPane.setMapTool(new PrtZoomIn());
		} else if (cmd.equalsIgnoreCase("ZOOM_OUT")) {
			viewPane.setMapTool(new PrtZoomOut());
		} else if (cmd.equalsIgnoreCase("MOVE")) {
			viewPane.setMapTool(new PrtPanTool());
		} else if (cmd.equalsIgnoreCase("FULL")) {
			viewPane.fullExtent();
		} else if (cmd.equalsIgnoreCase("PREV")) {
			viewPane.prevExtent();
		} else if (cmd.equalsIgnoreCase("NEXT")) {
			viewPane.nextExtent();
		} else if (cmd.equalsIgnoreCase("SET_SCALE")) {
			// For example, "5000" becomes moveExtent(5000). Text that is not a number is ignored,
			// and the view keeps its current extent.
			try {
				int scale = Integer.parseInt(txtScale.getText());
				viewPane.moveExtent(scale);
			} catch (Exception e) {}
		} else if (cmd.equalsIgnoreCase("RUN_PRINT")) {
			// There is no printer selection until init fills the combo, so printing is skipped
			// until then.
			if (cboPrinter == null || cboPrinter.getSelectedItem() == null) {
				return;
			}
			PrintService ps = ((PrinterNode) cboPrinter.getSelectedItem())
					.getService();
			viewPane.runPrint(ps);
		}
	}

	/**
	 * Loads 20 templates, four for each of A4, A3, A2, A1 and A0 (portrait or landscape, basic or
	 * extended), in this order. A template that fails to load is left out, so the array can be
	 * shorter.
	 */
	public static FormDefine[] loadDefaultForm() {
		PrintXMLHandler parser = new PrintXMLHandler();
		ArrayList<FormDefine> list = new ArrayList<FormDefine>();
		loadRXML("세로기본", "template_a4_port.rxml", parser, list);
		loadRXML("가로기본", "template_a4_land.rxml", parser, list);
		loadRXML("세로확장", "template_a4_ext_port.rxml", parser, list);
		loadRXML("가로확장", "template_a4_ext_land.rxml", parser, list);
		loadRXML("세로기본", "template_a3_port.rxml", parser, list);
		loadRXML("가로기본", "template_a3_land.rxml", parser, list);
		loadRXML("세로확장", "template_a3_ext_port.rxml", parser, list);
		loadRXML("가로확장", "template_a3_ext_land.rxml", parser, list);
		loadRXML("세로기본", "template_a2_port.rxml", parser, list);
		loadRXML("가로기본", "template_a2_land.rxml", parser, list);
		loadRXML("세로확장", "template_a2_ext_port.rxml", parser, list);
		loadRXML("가로확장", "template_a2_ext_land.rxml", parser, list);
		loadRXML("세로기본", "template_a1_port.rxml", parser, list);
		loadRXML("가로기본", "template_a1_land.rxml", parser, list);
		loadRXML("세로확장", "template_a1_ext_port.rxml", parser, list);
		loadRXML("가로확장", "template_a1_ext_land.rxml", parser, list);
		loadRXML("세로기본", "template_a0_port.rxml", parser, list);
		loadRXML("가로기본", "template_a0_land.rxml", parser, list);
		loadRXML("세로확장", "template_a0_ext_port.rxml", parser, list);
		loadRXML("가로확장", "template_a0_ext_land.rxml", parser, list);
		return list.toArray(new FormDefine[list.size()]);
	}

	/**
	 * Loads a template from calnovan/print/form/ on the class path.
	 */
	private static void loadRXML(String name, String file, PrintXMLHandler parser,
			ArrayList<FormDefine> list) {
		InputStream is = null;
		try {
			is = PrintViewPane.class.getClassLoader().getResource("calnovan/print/form/" + file).openStream();
			XMLUtil.parseSAX(is, parser);
			// Type and document are read right after parsing because the same parser is reused for
			// the next file.
			list.add(new FormDefine(name, parser.getType(), parser.getDocObject()));
		} catch (Exception e) {
		} finally {
			try {
				// is is still null when the resource was missing, and the resulting exception is
				// swallowed here.
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
