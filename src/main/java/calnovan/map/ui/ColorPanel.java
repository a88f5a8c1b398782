/*
 * Color chooser panel on an absolute layout, with a 19 by 12 swatch grid, a preview box, four 0 to
 * 255 spinners for red, green, blue and alpha, and Apply and Close buttons. Clicking a swatch
 * paints the preview, outlines the cell and pushes the color into the spinners. Any spinner change
 * rebuilds the color from all four spinners, so the preview background always holds the current
 * color. The buttons report that color to the one registered ActionListener as the event source.
 * initComponents must run before init, because init fills the containers and spinners it creates.
 */
package calnovan.map.ui;

import calnovan.map.GUIUtil;
import calnovan.view.style.StrokeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorPanel  extends JPanel {

	private static final long serialVersionUID = -7030794396948072827L;

	/**
	 * Offset of the grid inside the swatch panel; both are 0, so cell (row, column) starts at
	 * (column*21, row*21).
	 */
	private static final int START_X = 0;
	private static final int START_Y = 0;

	/**
	 * Listener that init registers on panSwatch; it turns mouse releases into swatch selections.
	 */
	private MouseListener mainSwatchListener;

	/**
	 * Palette indexed [row][column], with 12 rows of 19 colors to match NUM_ROWS and NUM_COLUMNS.
	 * Entry [0][0] has alpha 0 and is painted as a white cell with a red cross rather than in its
	 * own color.
	 */
	private static final Color colors[][] = {
			{new Color(0,0,0,0), new Color(0x000000), new Color(0x003300), new Color(0x006600), new Color(0x009900), new Color(0x00CC00), new Color(0x00FF00), new Color(0x330000), new Color(0x333300), new Color(0x336600), new Color(0x339900), new Color(0x33CC00), new Color(0x33FF00), new Color(0x660000), new Color(0x663300), new Color(0x666600), new Color(0x669900), new Color(0x66CC00), new Color(0x66FF00) },
			{new Color(0x333333), new Color(0x000033), new Color(0x003333), new Color(0x006633), new Color(0x009933), new Color(0x00CC33), new Color(0x00FF33), new Color(0x330033), new Color(0x333333), new Color(0x336633), new Color(0x339933), new Color(0x33CC33), new Color(0x33FF33), new Color(0x660033), new Color(0x663333), new Color(0x666633), new Color(0x669933), new Color(0x66CC33), new Color(0x66FF33) },
			{new Color(0x666666), new Color(0x000066), new Color(0x003366), new Color(0x006666), new Color(0x009966), new Color(0x00CC66), new Color(0x00FF66), new Color(0x330066), new Color(0x333366), new Color(0x336666), new Color(0x339966), new Color(0x33CC66), new Color(0x33FF66), new Color(0x660066), new Color(0x663366), new Color(0x666666), new Color(0x669966), new Color(0x66CC66), new Color(0x66FF66) },
			{new Color(0x999999), new Color(0x000099), new Color(0x003399), new Color(0x006699), new Color(0x009999), new Color(0x00CC99), new Color(0x00FF99), new Color(0x330099), new Color(0x333399), new Color(0x336699), new Color(0x339999), new Color(0x33CC99), new Color(0x33FF99), new Color(0x660099), new Color(0x663399), new Color(0x666699), new Color(0x669999), new Color(0x66CC99), new Color(0x66FF99) },
			{new Color(0xCCCCCC), new Color(0x0000CC), new Color(0x0033CC), new Color(0x0066CC), new Color(0x0099CC), new Color(0x00CCCC), new Color(0x00FFCC), new Color(0x3300CC), new Color(0x3333CC), new Color(0x3366CC), new Color(0x3399CC), new Color(0x33CCCC), new Color(0x33FFCC), new Color(0x6600CC), new Color(0x6633CC), new Color(0x6666CC), new Color(0x6699CC), new Color(0x66CCCC), new Color(0x66FFCC) },
			{new Color(0xFFFFFF), new Color(0x0000FF), new Color(0x0033FF), new Color(0x0066FF), new Color(0x0099FF), new Color(0x00CCFF), new Color(0x00FFFF), new Color(0x3300FF), new Color(0x3333FF), new Color(0x3366FF), new Color(0x3399FF), new Color(0x33CCFF), new Color(0x33FFFF), new Color(0x6600FF), new Color(0x6633FF), new Color(0x6666FF), new Color(0x6699FF), new Color(0x66CCFF), new Color(0x66FFFF) },
			{new Color(0xFF0000), new Color(0x990000), new Color(0x993300), new Color(0x996600), new Color(0x999900), new Color(0x99CC00), new Color(0x99FF00), new Color(0xCC0000), new Color(0xCC3300), new Color(0xCC6600), new Color(0xCC9900), new Color(0xCCCC00), new Color(0xCCFF00), new Color(0xFF0000), new Color(0xFF3300), new Color(0xFF6600), new Color(0xFF9900), new Color(0xFFCC00), new Color(0xFFFF00) },
			{new Color(0x00FF00), new Color(0x990033), new Color(0x993333), new Color(0x996633), new Color(0x999933), new Color(0x99CC33), new Color(0x99FF33), new Color(0xCC0033), new Color(0xCC3333), new Color(0xCC6633), new Color(0xCC9933), new Color(0xCCCC33), new Color(0xCCFF33), new Color(0xFF0033), new Color(0xFF3333), new Color(0xFF6633), new Color(0xFF9933), new Color(0xFFCC33), new Color(0xFFFF33) },
			{new Color(0x0000FF), new Color(0x990066), new Color(0x993366), new Color(0x996666), new Color(0x999966), new Color(0x99CC66), new Color(0x99FF66), new Color(0xCC0066), new Color(0xCC3366), new Color(0xCC6666), new Color(0xCC9966), new Color(0xCCCC66), new Color(0xCCFF66), new Color(0xFF0066), new Color(0xFF3366), new Color(0xFF6666), new Color(0xFF9966), new Color(0xFFCC66), new Color(0xFFFF66) },
			{new Color(0xFFFF00), new Color(0x990099), new Color(0x993399), new Color(0x996699), new Color(0x999999), new Color(0x99CC99), new Color(0x99FF99), new Color(0xCC0099), new Color(0xCC3399), new Color(0xCC6699), new Color(0xCC9999), new Color(0xCCCC99), new Color(0xCCFF99), new Color(0xFF0099), new Color(0xFF3399), new Color(0xFF6699), new Color(0xFF9999), new Color(0xFFCC99), new Color(0xFFFF99) },
			{new Color(0x00FFFF), new Color(0x9900CC), new Color(0x9933CC), new Color(0x9966CC), new Color(0x9999CC), new Color(0x99CCCC), new Color(0x99FFCC), new Color(0xCC00CC), new Color(0xCC33CC), new Color(0xCC66CC), new Color(0xCC99CC), new Color(0xCCCCCC), new Color(0xCCFFCC), new Color(0xFF00CC), new Color(0xFF33CC), new Color(0xFF66CC), new Color(0xFF99CC), new Color(0xFFCCCC), new Color(0xFFFFCC) },
			{new Color(0xFF00FF), new Color(0x9900FF), new Color(0x9933FF), new Color(0x9966FF), new Color(0x9999FF), new Color(0x99CCFF), new Color(0x99FFFF), new Color(0xCC00FF), new Color(0xCC33FF), new Color(0xCC66FF), new Color(0xCC99FF), new Color(0xCCCCFF), new Color(0xCCFFFF), new Color(0xFF00FF), new Color(0xFF33FF), new Color(0xFF66FF), new Color(0xFF99FF), new Color(0xFFCCFF), new Color(0xFFFFFF) }
	};
	/**
	 * Each cell is SIZE pixels with a GAB-pixel gap, a pitch of 21. So 19 columns take 399 pixels
	 * and 12 rows take 252, which fits the 402 by 255 bounds of panSwatch.
	 */
	public final int NUM_COLUMNS = 19;
	public final int NUM_ROWS = 12;
	public final int SIZE = 20;
	public final int GAB = 1;

	// 프리뷰 패널
	JPanel preview = null;

	// 액션 리스너
	ActionListener actionListener = null;

	/**
	 * Components are created and placed first, then filled and wired with light gray as the
	 * starting color.
	 */
	public ColorPanel() {
		this.initComponents();
		this.init(Color.LIGHT_GRAY);
		
		GUIUtil.setBackground(this, GUIUtil.bgColor);
	}

	/**
	 * Sets the preview and all four spinners, alpha included, to initColor. Each setValue that
	 * changes a value fires the shared SpinChangeListener, which rebuilds the color from all four
	 * spinners. The preview may pass through mixed colors, but once the last spinner is set it
	 * shows initColor.
	 */
	public void reset(Color initColor){
		// 프리뷰에 칠한다.
			preview.setBackground(initColor);
			preview.repaint();

			SpinnerNumberModel spinRedModel = (SpinnerNumberModel)spinRed.getModel();
			spinRedModel.setValue(initColor.getRed());

			SpinnerNumberModel spinGreenModel = (SpinnerNumberModel)spinGreen.getModel();
			spinGreenModel.setValue(initColor.getGreen());

			SpinnerNumberModel spinBlueModel = (SpinnerNumberModel)spinBlue.getModel();
			spinBlueModel.setValue(initColor.getBlue());

			SpinnerNumberModel spinAlphaModel = (SpinnerNumberModel)spinAlpha.getModel();
			spinAlphaModel.setValue(initColor.getAlpha());
	}
	
	private void init(Color initColor){

		// 색상 선택 패널
		panSwatch.add(this.createSwatchPanel(), BorderLayout.CENTER);

		// 프리뷰 패널
		jPanel1.add(this.preview = this.createPreviewPanel(), BorderLayout.CENTER);

		// 색상 스위치 패널 마우스 리스너
		mainSwatchListener = new SwatchMouseListener();
		// The listener sits on the swatch container, and SwatchMouseListener finds the cell from
		// the event's x and y.
		panSwatch.addMouseListener(mainSwatchListener);

		// 프리뷰에 칠한다.
		preview.setBackground(initColor);

		// 스피너 모델 설정
		spinRed.setModel(new SpinnerNumberModel(initColor.getRed(), 0, 255, 1));
		spinGreen.setModel(new SpinnerNumberModel(initColor.getGreen(), 0, 255, 1));
		spinBlue.setModel(new SpinnerNumberModel(initColor.getBlue(), 0, 255, 1));
		spinAlpha.setModel(new SpinnerNumberModel(initColor.getAlpha(), 0, 255, 1));

		// 변경 리스너 추가
		SpinChangeListener l = new SpinChangeListener();
		spinRed.getModel().addChangeListener(l);
		spinGreen.getModel().addChangeListener(l);
		spinBlue.getModel().addChangeListener(l);
		spinAlpha.getModel().addChangeListener(l);
	}


	/**
	 * 액션 리스너
	 * @param l ActionListener
	 */
	public void setActionListener(ActionListener l){
		this.actionListener = l;
	}

	/**
	 * 액션 리스너 반환
	 * @return ActionListener;
	 */
	public ActionListener getActionListener(){
		return this.actionListener;
	}


	/**
	 * Rebuilds the preview color from all four spinner values whenever any one of them changes.
	 * The models keep each value within 0 to 255, the range the Color constructor accepts.
	 */
	class SpinChangeListener implements ChangeListener{
		@Override
		public void stateChanged(ChangeEvent e) {

			int r = ((SpinnerNumberModel)spinRed.getModel()).getNumber().intValue();
			int g = ((SpinnerNumberModel)spinGreen.getModel()).getNumber().intValue();
			int b = ((SpinnerNumberModel)spinBlue.getModel()).getNumber().intValue();
			int a = ((SpinnerNumberModel)spinAlpha.getModel()).getNumber().intValue();

			preview.setBackground(new Color(r,g,b,a));
			preview.repaint();

		}

	}

	class SwatchMouseListener extends MouseAdapter implements Serializable{

		private static final long serialVersionUID = -3694671144629965562L;

		@Override
		public void mouseReleased(MouseEvent e) {

			// Accepts only releases inside the swatch container; because START_X and START_Y are
			// 0, the test is 0..width and 0..height.
			if ((e.getX() >= START_X) &&
					(e.getY() >= START_Y) &&
					(e.getX() <= panSwatch.getWidth() - START_X) &&
					(e.getY() <= panSwatch.getHeight() - START_Y)){

				// The cell index is the pixel offset divided by the 21-pixel pitch, clamped to the
				// last row and column so releases in the border past the grid still map to a cell.
				// For example, x=50 and y=30 give column 2, row 1.
				int column = Math.min((e.getX() - START_X) / (SIZE + GAB), NUM_COLUMNS-1);
				int row = Math.min((e.getY() - START_Y ) / (SIZE + GAB), NUM_ROWS-1);

				Color color = colors[row][column];
				preview.setBackground(color);
				preview.repaint();
				// The chosen cell is outlined directly through getGraphics, shifted by the visible
				// rectangle. The outline is not part of paint, so it vanishes on the next repaint.
				Rectangle r = panSwatch.getVisibleRect();
				Graphics g = panSwatch.getGraphics();
				g.setColor(Color.black);
				int y = GAB +  r.y + row * (SIZE + GAB);
				int x = GAB + r.x + column * (SIZE + GAB);
				g.drawRect(x + START_X, y + START_Y, SIZE + GAB, SIZE + GAB);
				g.dispose();

				// Setting the spinners fires SpinChangeListener, which repaints the preview from
				// the spinner values. Alpha is set too, so choosing the transparent cell gives
				// alpha 0.
				spinRed.setValue(new Integer(color.getRed()));
				spinGreen.setValue(new Integer(color.getGreen()));
				spinBlue.setValue(new Integer(color.getBlue()));
				spinAlpha.setValue(new Integer(color.getAlpha()));
			}

		}

		@Override
		public void mousePressed(MouseEvent e){
			// Repaints the whole panel when a new press starts, which erases the outline left by
			// the previous release.
			repaint();
		}

	}


	/**
	 * The preview comes from GUIUtil.createColorButton. Only its background is used, both as the
	 * displayed color and as the source of the action events.
	 */
	public JPanel createPreviewPanel(){
		JPanel p = GUIUtil.createColorButton("ColorPreview");
		return p;
	}



	/**
	 * The swatch panel has no child components; it paints the whole grid itself, filling its
	 * background first and then drawing each cell at (column*21, row*21).
	 */
	public JPanel createSwatchPanel(){

		// 색상 스위치 생성
		JPanel panel = new JPanel(){

			private static final long serialVersionUID = 1205003218884328006L;

		@Override
		public void paint(Graphics g) {

	            // Draws on a copy of the Graphics, so the stroke and color changes stay out of the
	            // caller's context; the copy is disposed at the end.
	            Graphics2D g2 = (Graphics2D)g.create();
		    g2.setColor(getBackground());
		    g2.fillRect(0, 0, getWidth(), getHeight());
		    g2.setStroke(StrokeManager.getManager().getDefaultLine());

		    for (int row = 0; row < NUM_ROWS; row++) {
		    	int y = START_Y + (row * (SIZE + GAB));
				for (int column = 0; column < NUM_COLUMNS; column++) {
					int x = START_X + (column * (SIZE + GAB));
					// The alpha-0 entry would show nothing if filled in its own color, so it gets
					// a visible marker instead.
					if ((row == 0) && (column == 0)) {
						// 투명색 칸은 흰 바탕에 빨간 X로 표시
						g2.setColor(Color.WHITE);
						g2.fillRect(x, y, SIZE, SIZE);
						g2.setColor(Color.RED);
						g2.drawLine(x + 1, y + 1, (x + SIZE) -2, (y + SIZE) -2);
						g2.drawLine((x + SIZE) -2, y + 1, x + 1, (y + SIZE) -2);
					} else {
						g2.setColor(colors[row][column]);
						g2.fillRect(x, y, SIZE, SIZE);
					}
				}
		    }
		    g2.dispose();
		  }
		};
		return panel;
	}

	/**
	 * The panel has no layout manager, so each child's position and size come only from setBounds
	 * and not from the preferred sizes set here.
	 */
	private void initComponents() {
        panSwatch = new JPanel();
        jPanel1 = new JPanel();
        spinRed = new JSpinner();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        spinGreen = new JSpinner();
        jLabel3 = new JLabel();
        spinBlue = new JSpinner();
        jLabel4 = new JLabel();
        spinAlpha = new JSpinner();
        btnCancel = new JButton();
        btnApply = new JButton();

        setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        setLayout(null);

        panSwatch.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        panSwatch.setLayout(new BorderLayout());
        add(panSwatch);
        panSwatch.setBounds(2, 2, 402, 255);

        jPanel1.setBackground(new Color(255, 204, 204));
        jPanel1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        jPanel1.setPreferredSize(new Dimension(4, 50));
        jPanel1.setLayout(new BorderLayout());
        add(jPanel1);
        jPanel1.setBounds(410, 2, 100, 50);

        spinRed.setPreferredSize(new Dimension(60, 18));
        add(spinRed);
        spinRed.setBounds(450, 60, 60, 23);

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Red:");
        jLabel1.setPreferredSize(new Dimension(20, 20));
        add(jLabel1);
        jLabel1.setBounds(410, 60, 40, 23);

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("Green:");
        jLabel2.setPreferredSize(new Dimension(20, 20));
        add(jLabel2);
        jLabel2.setBounds(410, 90, 40, 23);

        spinGreen.setPreferredSize(new Dimension(60, 18));
        add(spinGreen);
        spinGreen.setBounds(450, 90, 60, 23);

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Blue:");
        jLabel3.setPreferredSize(new Dimension(20, 20));
        add(jLabel3);
        jLabel3.setBounds(410, 120, 40, 23);

        spinBlue.setPreferredSize(new Dimension(60, 18));
        add(spinBlue);
        spinBlue.setBounds(450, 120, 60, 23);

        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("Alpha:");
        jLabel4.setPreferredSize(new Dimension(20, 20));
        add(jLabel4);
        jLabel4.setBounds(410, 150, 40, 23);

        spinAlpha.setPreferredSize(new Dimension(60, 18));
        add(spinAlpha);
        spinAlpha.setBounds(450, 150, 60, 23);

        // Close and Apply both only forward to the registered listener; neither one hides or
        // changes the panel.
        btnCancel.setText("닫기");
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        add(btnCancel);
        btnCancel.setBounds(420, 220, 80, 30);

        btnApply.setText("적용");
        btnApply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnApplyActionPerformed(evt);
            }
        });
        add(btnApply);
        btnApply.setBounds(420, 180, 80, 30);
    }

    /**
     * Sends the current preview color as the event source with command COLOR_CLOSE; nothing is
     * sent if no listener is set.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
    	if (actionListener != null) {
    		actionListener.actionPerformed(new ActionEvent(preview.getBackground(), ActionEvent.ACTION_FIRST, "COLOR_CLOSE"));
    	}
    }

    /**
     * Same as close, but with command COLOR_APPLY; the receiver reads the chosen Color from
     * getSource.
     */
    private void btnApplyActionPerformed(ActionEvent evt) {
    	if (actionListener != null){
    		actionListener.actionPerformed(new ActionEvent(preview.getBackground(), ActionEvent.ACTION_FIRST, "COLOR_APPLY"));
    	}
    }
    
    // Variables declaration - do not modify
    private JButton btnApply;
    private JButton btnCancel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel panSwatch;
    private JSpinner spinAlpha;
    private JSpinner spinBlue;
    private JSpinner spinGreen;
    private JSpinner spinRed;
    // End of variables declaration


}
