/*
 * Builds a draggable panel with a title bar, a close control and three tabs for layer, label and
 * theme-colour settings, placed inside a given container. The constructor lays out the widgets,
 * creates the three setting panes and wires the mouse handlers. After that, init fills every pane
 * from a map config and layer info, and setActionListener shares one listener with the panel and
 * all panes. A left click on the close control only fires a "setUpFrameClosed" action event;
 * hiding the panel is left to that listener.
 */
package calnovan.map.ui;

import calnovan.map.GUIUtil;
import calnovan.view.LayerInfo;
import calnovan.view.cfg.MapCfg;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class SetUpFrame extends JPanel{
	private static final long serialVersionUID = -2131205660323736044L;
	/**
	 * Public size constants for callers; the class itself never reads them.
	 */
	public static final int WIDTH = 575;
	public static final int HEIGHT= 490;
	
	private JCheckBox btnClose;
	private JPanel jPanel2;
	private JPanel jPanel5;
	private JTabbedPane tabbedPane;
	private JPanel panTitleBar;
	private JLabel title;
	/**
	 * Its width and height bound where title-bar dragging may move the panel.
	 */
	private JComponent container;
	
	/**
	 * Null until setActionListener is called; close clicks are dropped while it stays null.
	 */
	private ActionListener actionListener = null;
	
	private FrameMotionAdapter frameEvent = new FrameMotionAdapter();
	private FrameCloseAdapter closeEvent = new FrameCloseAdapter();
	private SetLayerPane layerPane = null;
	private SetLabelPane labelPane = null;
	private SetThemePane themePane = null;
	
	public SetUpFrame(JComponent container){
		this.container = container;
		// initComponents has to run first because it creates tabbedPane, btnClose and title, which
		// the lines below use.
		initComponents();
		layerPane = new SetLayerPane();
		labelPane = new SetLabelPane();
		themePane = new SetThemePane();
		
		tabbedPane.addTab("레이어", layerPane);
		tabbedPane.addTab("라벨", labelPane);
		tabbedPane.addTab("주제색상", themePane);
		// The check box is driven through a mouse listener, and its selected state is never read
		// here.
		btnClose.addMouseListener(closeEvent);
		// One adapter takes both motion and press events, because mousePressed records the grab
		// point that mouseDragged measures against.
		title.addMouseMotionListener(frameEvent);
		title.addMouseListener(frameEvent);
	}
	
	/**
	 * Every pane gets the same config and layer info, and the first tab is reselected so the panel
	 * reopens on it each time.
	 */
	public void init(MapCfg cfg, LayerInfo lyrInfo){
		layerPane.init(cfg, lyrInfo);
		labelPane.init(cfg, lyrInfo);
		themePane.init(cfg, lyrInfo);
		tabbedPane.setSelectedIndex(0);
	}
	
	public void setActionListener(ActionListener actionListener){
		this.actionListener = actionListener;
		// The listener is handed on as is, so events raised inside the panes reach it directly
		// rather than through fireActionEvent.
		layerPane.setActionListener(actionListener);
		labelPane.setActionListener(actionListener);
		themePane.setActionListener(actionListener);
	}
	
	private void fireActionEvent(ActionEvent e){
		if(actionListener != null){
			actionListener.actionPerformed(e);
		}
	}
	
	// Notifies the listener when the close button is clicked
	class FrameCloseAdapter extends MouseAdapter{
		public void mouseClicked(MouseEvent e){
			if(!SwingUtilities.isLeftMouseButton(e)) return;
			fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "setUpFrameClosed"));
		}
	}
	
	// Moves the panel when the title bar is dragged, keeping it inside the container
	class FrameMotionAdapter extends MouseAdapter{
		/**
		 * Grab point in title-label coordinates, recorded on each left press.
		 */
		int sx = 0, sy = 0;
		public void mouseDragged(MouseEvent e){
			if(!SwingUtilities.isLeftMouseButton(e)) return;
			// The label moves with the panel, so e.getX() - sx is the pointer's travel since the
			// last move. A step on an axis is cancelled when the panel already sticks out past
			// that side. For example, with container width 800, r.x 300 and width 575, the right
			// edge is 875 > 800, so a rightward step becomes 0 while a leftward one still applies.
			Rectangle r = getBounds();
			int xValue = e.getX() - sx;
			int yValue = e.getY() - sy;
			if(xValue > 0 && r.x+r.width > container.getWidth()) xValue = 0;
			if(xValue < 0 && r.x < 0) xValue = 0;
			if(yValue > 0 && r.y+r.height > container.getHeight()) yValue = 0;
			if(yValue < 0 && r.y < 0) yValue = 0;
			r.x += xValue;
			r.y += yValue;
			setLocation(r.x, r.y);
		}
		
		public void mousePressed(MouseEvent e){
			if(!SwingUtilities.isLeftMouseButton(e)) return;
			sx = e.getX();
			sy = e.getY();
		}
	}
	
	private void initComponents() {
		jPanel2 = new JPanel();
		panTitleBar = new JPanel();
		title = new JLabel();
		jPanel5 = new JPanel();
		btnClose = new JCheckBox();
		tabbedPane = new JTabbedPane();
		
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new java.awt.Dimension(290, 20));
		jPanel2.setLayout(new BorderLayout());
		
		panTitleBar.setBackground(new java.awt.Color(127, 157, 185));
		panTitleBar.setPreferredSize(new java.awt.Dimension(260, 20));
		panTitleBar.setLayout(new BorderLayout());
		
		title.setText("  레이어 스타일 설정");
		panTitleBar.add(title, BorderLayout.CENTER);
		
		jPanel2.add(panTitleBar, BorderLayout.CENTER);
		
		jPanel5.setLayout(new BorderLayout());
		btnClose.setContentAreaFilled(false);
		// The icon is decoded from GUIUtil's bytes, and any failure while reading them is caught.
		try{
			ImageIcon clossIcon = new ImageIcon(ImageIO.read(new ByteArrayInputStream(GUIUtil.IMAGE_BYTES)));
	        btnClose.setIcon(clossIcon);
		}catch(Exception ex) {
			// the close button simply stays without an icon
		}
		
		btnClose.setIconTextGap(0);
		btnClose.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jPanel5.add(btnClose, BorderLayout.CENTER);
		
		jPanel2.add(jPanel5, BorderLayout.EAST);

		// The title row sits above the tabbed pane, which takes all remaining space.
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		add(jPanel2, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}
}
