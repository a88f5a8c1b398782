/*
 * A floating panel that lists a feature's attribute aliases and values in two columns under a
 * title bar with a close box. The constructor turns the given view point into a world coordinate
 * through the map's scale control, and reBounds turns it back, so the panel can be placed again
 * after the map view changes. Dragging the title moves the panel and stores a new world anchor.
 * init must run before the contents paint, since it computes lenName and lenValue, which
 * ContentsPane reads. Closing asks the MapViewPane to remove the panel by its hash key, and clear
 * detaches the listeners and drops references.
 */
package calnovan.map;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.io.XColumn;
import calnovan.view.style.StrokeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class InfoFrame extends JPanel {

	private static final long serialVersionUID = 6504458112453825025L;
	
	

	/**
	 * Height of one table row in pixels; the grey separator lines sit at each row's bottom.
	 */
	private static final int COLUMN_HEIGHT=20;
	private static final int SPACE_WIDTH=20;
	private static final int CELL_GAB=5;
	
	
	private String layerName="";
	private FontMetrics fm;
	/**
	 * Widest alias and widest value in pixels, each with CELL_GAB padding on both sides; set by
	 * init and read when painting.
	 */
	private int lenName=0;
	private int lenValue=0;
	private XColumn[] datas;
	private MapViewPane mapViewPane;
	/**
	 * Key passed back to MapViewPane when the close box is clicked.
	 */
	private String hashCode;
	private InfoFrameMouseMotionAdapter adapter=new InfoFrameMouseMotionAdapter();
	private InfoFrameMouseAdapter motion=new InfoFrameMouseAdapter();
	/**
	 * World position of the panel's top-left corner, converted to pixels again by reBounds.
	 */
	private Coordinate world=null;

	public InfoFrame(MapViewPane viewPane, String hash,Point p) {
		hashCode=hash;
		mapViewPane=viewPane;
		initComponents();
		ScaleCtrl ctrl=viewPane.getMapView().getScaleCtrl();
		world=new Coordinate(ctrl.toWorldX(p.x), ctrl.toWorldY(p.y));
		panContents.add(new ContentsPane(),BorderLayout.CENTER);
		btnClose.addMouseListener(motion);
		title.addMouseMotionListener(adapter);
		title.addMouseListener(adapter);
	}
	
	public Coordinate getWorldXY(){
		return world;
	}
	
	public void clear(){
		title.removeMouseListener(adapter);
		title.removeMouseMotionListener(adapter);
		btnClose.removeMouseListener(motion);
		datas=null;
		mapViewPane=null;
	}

	public Dimension init(String name, XColumn[] d,Graphics g) {
		layerName="  "+name;
		title.setText(layerName);
		datas = d;
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(StrokeManager.getManager().getDefaultLine());
		g2.setFont(new Font("Dialog", Font.PLAIN, 12));
		fm = g2.getFontMetrics();
		int boxWidth = 0;
		int boxHeight = 0;

		// With no attributes only the placeholder string is shown. The wider of the title and the
		// placeholder (chosen by character count, then measured) plus two SPACE_WIDTH gives the
		// width, and two rows (40) give the height. This path does not call setSize.
		if (datas == null || datas.length == 0) {
			String str=layerName.length()<"정보없음".length()?
					"정보없음":layerName;
			boxWidth = fm.stringWidth(str) + SPACE_WIDTH;
			boxHeight =2 * COLUMN_HEIGHT;
			boxWidth +=SPACE_WIDTH;
			return new Dimension(boxWidth, boxHeight);
		}

		for (int i = 0; i < datas.length; i++) {
			int tmp = fm.stringWidth(datas[i].getAlias());
			tmp += CELL_GAB * 2;
			lenName = lenName < tmp ? tmp : lenName;
			tmp = fm.stringWidth(datas[i].getValue());
			tmp += CELL_GAB * 2;
			lenValue = lenValue < tmp ? tmp : lenValue;
		}

		// Example: a widest alias of 60 px and a widest value of 80 px give lenName 70, lenValue
		// 90 and a width of 180. Three rows give a height of 3*20+20+4 = 84, returned as 88.
		boxWidth = lenName + lenValue + SPACE_WIDTH;
		boxHeight = (datas.length)* COLUMN_HEIGHT+COLUMN_HEIGHT+4;
		Dimension dim=new Dimension(boxWidth,boxHeight+4);
		super.setSize(dim);
		return dim;
	}
	
	class ContentsPane extends JPanel{
		private static final long serialVersionUID = -5379493403024637265L;
		public void update(Graphics g){
			paint(g);
		}
		public void paint(Graphics g) {
			Graphics2D g2=(Graphics2D) g.create();
			g2.setStroke(StrokeManager.getManager().getDefaultLine());
			Color line=Color.GRAY;
			g2.setFont(new Font("Dialog", Font.PLAIN, 12));
			fm = g2.getFontMetrics();

			if (datas == null || datas.length == 0) {
				g2.drawString("정보없음", CELL_GAB, 14);
				g2.dispose();
				return;
			}

			// The divider sits CELL_GAB to the right of the alias column. Values start at
			// CELL_GAB*3+lenName, one more CELL_GAB past the divider.
			g2.drawLine(lenName + CELL_GAB + CELL_GAB, 0, lenName + CELL_GAB
					+ CELL_GAB, getHeight());

			for (int i = 0; i < datas.length; i++) {
				g2.setColor(Color.BLACK);
				// Row i has its text baseline at 15+20i, and its separator is drawn at 20+20i, the
				// bottom of that row.
				g2.drawString(datas[i].getAlias(), CELL_GAB, 15
						+ COLUMN_HEIGHT * i);
				g2.drawString(datas[i].getValue(), CELL_GAB * 3 + lenName,
						15 + COLUMN_HEIGHT * i);
				g2.setColor(line);
				g2.drawLine(0, COLUMN_HEIGHT + COLUMN_HEIGHT * i, getWidth(),
						COLUMN_HEIGHT + COLUMN_HEIGHT * i);
				
			}
			g2.dispose();
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		jPanel2 = new JPanel();
		panTitleBar = new JPanel();
		title = new JLabel();
		jPanel5 = new JPanel();
		btnClose = new JCheckBox();
		panContents = new JPanel();

		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(290, 20));
		jPanel2.setLayout(new BorderLayout());

		panTitleBar.setBackground(new Color(245, 192, 1));
		panTitleBar.setPreferredSize(new Dimension(260, 20));
		panTitleBar.setLayout(new BorderLayout());

		title.setText("jLabel1");
		panTitleBar.add(title, BorderLayout.CENTER);

		jPanel2.add(panTitleBar, BorderLayout.CENTER);

		jPanel5.setLayout(new BorderLayout());

		btnClose.setContentAreaFilled(false);	
		try {
			// The close icon is decoded from embedded image bytes. If decoding fails the exception
			// is ignored and the box is left without this icon.
			ImageIcon clossIcon=new ImageIcon(ImageIO.read(new ByteArrayInputStream(GUIUtil.IMAGE_BYTES)));
			btnClose.setIcon(clossIcon);
		}
		catch (Exception e) {
		}
		btnClose.setIconTextGap(0);
		btnClose.setMargin(new Insets(0,0,0,0));

		jPanel5.add(btnClose, BorderLayout.CENTER);

		jPanel2.add(jPanel5, BorderLayout.EAST);

		panContents.setBackground(Color.WHITE);
		panContents.setBorder(BorderFactory.createEtchedBorder());
		panContents.setLayout(new BorderLayout());

		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());

		add(jPanel2, BorderLayout.NORTH);

		add(panContents, BorderLayout.CENTER);

	}

	class InfoFrameMouseAdapter extends MouseAdapter{
		public void mouseClicked(MouseEvent e) {
			if(!SwingUtilities.isLeftMouseButton(e)) return;
			// Only a left click closes; the panel is identified to the map pane by its hash key.
			mapViewPane.performRemoveInfoViewEvent(hashCode);
		}

	}
	
	public void reBounds(){
		ScaleCtrl ctrl=mapViewPane.getMapView().getScaleCtrl();
		Rectangle r=getBounds();
		// Converts the stored world anchor back to view pixels with the current scale control.
		// Only the position changes; the size is kept.
		r.x=(int) ctrl.toViewX(world.x);
		r.y=(int) ctrl.toViewY(world.y);
		setLocation(r.x,r.y);	
		mapViewPane.getMapView().redrawAddOnScreen();
	}

	
	class InfoFrameMouseMotionAdapter extends MouseAdapter{
		int sx=0;
		int sy=0;
		public void mouseDragged(MouseEvent e) {
			if(!SwingUtilities.isLeftMouseButton(e)) return;
			Rectangle r = InfoFrame.this.getBounds();
			// sx and sy are the press point inside the title label. The drag offset from that
			// point is added to the panel's location, and the new top-left corner is converted to
			// world coordinates so reBounds can restore it later.
			int xValue = e.getX() - sx;
			int yValue = e.getY() - sy;
			r.x += xValue;
			r.y += yValue;
			ScaleCtrl ctrl=InfoFrame.this.mapViewPane.getMapView().getScaleCtrl();
			world=new Coordinate(ctrl.toWorldX(r.x),ctrl.toWorldY(r.y));
			InfoFrame.this.setLocation(r.x,r.y);	
			// Requests an add-on screen redraw on the map view after each move.
			InfoFrame.this.mapViewPane.getMapView().redrawAddOnScreen();
		}
		
		public void mousePressed(MouseEvent e) {
			if(!SwingUtilities.isLeftMouseButton(e)) return;
	        sx=e.getX();
	        sy=e.getY();			
		}
	}
	
	private JCheckBox btnClose;
	private JPanel jPanel2;
	private JPanel jPanel5;
	private JPanel panContents;
	private JPanel panTitleBar;
	private JLabel title;

	public String getHashCode() {
		return hashCode;
	}
}
