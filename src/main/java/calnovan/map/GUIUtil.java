/*
 * Collects static Swing helpers for a map-style editor: image and icon loading, recursive
 * background and enable changes, centering a frame, and combo-box models for line, font, label,
 * layer-group, pattern, symbol and color-scheme choices. Relative image names are resolved against
 * the shared imageBase URL, so setImageBase should run before loadImage or loadIcon are given
 * relative names. Each getXxxModel builds a fresh DefaultComboBoxModel, and the matching
 * setXxxSelected scans that model for the entry whose value equals a stored setting. Only
 * loadImageInJar, loadImageJar and createImageIconInJar need an instance, since they look
 * resources up through getClass().getClassLoader().
 */
package calnovan.map;

import calnovan.map.ui.ColorThemeIcon;
import calnovan.map.ui.DefaultListNode;
import calnovan.map.ui.IconListCell;
import calnovan.map.ui.ImgTypeIcon;
import calnovan.map.ui.LegendIcon;
import calnovan.map.ui.LineTypeIcon;
import calnovan.utils.IOUtil;
import calnovan.view.LayerGroup;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.StrokeManager;
import calnovan.view.style.Style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * GUI 유틸 클래스
 *
 */
public class GUIUtil {

	public static final Color bgColor = Color.WHITE;

	/**
	 * Shared base for every relative name given to load and loadIcon; while it is null, those
	 * names must be complete URLs for new URL(base, spec) to succeed.
	 */
	public static URL imageBase = null;

	public static void setImageBase(URL u) {
		imageBase = u;
	}

	/**
	 * Runs load on a new thread and joins it right away, so the caller still blocks until loading
	 * ends; join also makes the thread's write to img visible here. If the join is interrupted,
	 * the exception is swallowed and whatever img holds at that moment, possibly null, is
	 * returned.
	 */
	public static BufferedImage loadImage(String filename) {
		
		ImageLoadThread loader = new ImageLoadThread(filename);
		loader.start();
		
		try {
			loader.join();
		} catch (Exception e) {
		}

		return loader.getImage();
	}
	
	static class ImageLoadThread extends Thread {
		BufferedImage img = null;
		String filename = null;
		public ImageLoadThread(String filename) {
			this.filename = filename;
		}
		
		public void run() {
			img = load(filename);
		}
		
		public BufferedImage getImage() {
			return this.img;
		}
	}
	
	private static BufferedImage load(String filename) {
		
		BufferedImage icon = null;
				
		// The whole stream is buffered in 4096-byte chunks before ImageIO decodes it from memory.
		// Any failure (bad URL, I/O error, unreadable image) is printed and the method returns
		// null.
		ByteArrayOutputStream bis = new ByteArrayOutputStream(); 
		InputStream is = null;
		try {
			URL url = new URL(imageBase,filename);
			is = url.openStream();
			int n;
			byte[] bytebuff = new byte[4096];
			while ((n =is.read(bytebuff)) > 0) {
				bis.write(bytebuff, 0, n);
			}
			icon = ImageIO.read(new ByteArrayInputStream(bis.toByteArray()));
		} catch (Exception ea) {
			ea.printStackTrace();
		} finally {
			IOUtil.close(is);
		}

		return icon;
	}
   

	public static ImageIcon loadIcon(String filename) {
		ImageIcon icon = null;
		try {
			// ".gif" is always appended, so a caller passes "zoom" to get imageBase-relative
			// "zoom.gif".
			URL url = new URL(imageBase, filename + ".gif");
			icon = new ImageIcon(url);
		} catch (Exception ea) {
			ea.printStackTrace();
		}

		return icon;
	}

	public static void setBackground(Container com, Color color) {
		com.setBackground(color);
		setChildrenBackground(com, color);
	}

	/**
	 * Depth-first: each child is recolored and then its own children, so the whole subtree under
	 * com ends with the same background. Every child is cast to Container for the recursive call.
	 */
	private static void setChildrenBackground(Container com, Color color) {
		Component[] components = com.getComponents();
		for (Component c : components) {
			c.setBackground(color);
			setChildrenBackground((Container) c, color);
		}
	}

	/**
	 * Folds pairs of fType codes onto four LegendIcon kinds: 1 or 4 gives 0, 2 or 5 gives 1, 3 or
	 * 6 gives 2, 100 or 200 gives 3. For example, fType 5 yields kind 1. Any other code returns
	 * null, so callers must handle a missing icon.
	 */
	public static Icon getLegendIcon(String name, int fType, Style style, int w, int h, boolean sym) {

		switch (fType) {
		case 1:
		case 4:
			return new LegendIcon(name, 0, style, w, h, sym);
		case 2:
		case 5:
			return new LegendIcon(name, 1, style, w, h, sym);
		case 3:
		case 6:
			return new LegendIcon(name, 2, style, w, h, sym);
		case 100:
		case 200:	
			return new LegendIcon(name, 3, style, w, h, sym);
		default:
			return null;
		}
	}


	public ImageIcon createImageIconInJar(String filename){
		BufferedImage img = loadImageInJar(filename);
		// Falls back to an empty ImageIcon rather than null, so a missing resource yields a blank
		// icon instead of an exception at the caller.
		return img == null ? new ImageIcon() : new ImageIcon(img);
	}
	
	/**
	 * Unlike loadImageInJar, url is a full classpath path with no prefix added. When the resource
	 * is absent, getResource gives null, the resulting exception is caught and printed, and null
	 * is returned.
	 */
	public BufferedImage loadImageJar(String url){
		BufferedImage img = null;
		try (InputStream in = getClass().getClassLoader().getResource(url).openStream()) {
			img = ImageIO.read(in);
		} catch (Exception ea) {
			ea.printStackTrace();
		}

		return img;
	}
	
	/**
	 * filename is relative to calnovan/map/icon/ on the classpath. Returns null if it is not found.
	 */
	public BufferedImage loadImageInJar(String filename){
		String url = "calnovan/map/icon/"+filename;
		BufferedImage img = null;
		try (InputStream in = getClass().getClassLoader().getResource(url).openStream()) {
			img = ImageIO.read(in);
		} catch (Exception ea) {
			ea.printStackTrace();
		}

		return img;
	}

	public static JPanel createColorButton(String name) {
		// getName is overridden to return the captured name, so calling setName on the panel never
		// changes what getName reports.
		JPanel panel = new JPanel() {
			private static final long serialVersionUID = 5275638587170529811L;

			@Override
			public String getName() {
				return name;
			}

			@Override
			public void paint(Graphics g) {
				super.paint(g);
				// Works on a copy of the Graphics so the color and stroke set here do not carry
				// over to other painting. After super.paint, the whole panel is filled white, then
				// either filled with the background color or, for a fully transparent background,
				// crossed with a red X inset 2 pixels from the corners.
				Graphics2D g2 = (Graphics2D) g.create();
				Color c = getBackground();
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, getWidth(), getHeight());
				// 투명색이면 빨간 X 표시
				if (c.getAlpha() == 0) {
					g2.setColor(Color.RED);
					g2.setStroke(StrokeManager.getManager().getDefaultLine());
					g2.drawLine(2, 2, getWidth() - 2, getHeight() - 2);
					g2.drawLine(getWidth() - 2, 2, 2, getHeight() - 2);
				} else {
					g2.setColor(c);
					g2.fillRect(0, 0, getWidth(), getHeight());
				}
				g2.dispose();
			}
		};
		return panel;
	}

	public static DefaultComboBoxModel<IconListCell> getLineStyleModel(boolean isSimple) {
		DefaultComboBoxModel<IconListCell> model = new DefaultComboBoxModel<IconListCell>();

		// Each cell's value is the line type written as a decimal string, which is what
		// setLineStyleSelected compares against.
		int[] types = isSimple ? StrokeManager.getBasicLineTypes() : StrokeManager
				.getAllLineTypes();
		for (int i = 0; i < types.length; i++) {
			float w = getWidth(types[i]);
			model.addElement(new IconListCell(new LineTypeIcon(types[i],
					Color.BLACK, w, 80, 24), String.valueOf(types[i])));
		}
		return model;
	}

	/**
	 * Preview stroke width by line type: 300 to 302 draw at 3.5, 600 to 605 at 2.5, and every
	 * other type at 2.0.
	 */
	private static float getWidth(int t) {
		switch (t) {
		case 300:
		case 301:
		case 302:
			return 3.5f;
		case 600:
		case 601:
		case 602:
		case 603:
		case 604:
		case 605:
			return 2.5f;
		default:
			return 2.0f;
		}
	}

	/**
	 * Selects the first cell whose value matches type ignoring case. If nothing matches, the
	 * model's current selection is left as it was.
	 */
	public static void setLineStyleSelected(DefaultComboBoxModel<?> model, String type) {

		int size = model.getSize();
		IconListCell cell = null;
		for (int i = 0; i < size; i++) {
			cell = (IconListCell) model.getElementAt(i);
			if (cell.getValue().equalsIgnoreCase(type)) {
				model.setSelectedItem(cell);
				break;
			}
		}
	}
	
	/**
	 * Cell values come from String.valueOf on these Floats, so they read "0.25", "1.0", "2.0" and
	 * so on; setLineWidthSelected therefore needs "1.0", not "1", to select width 1.
	 */
	private static final Float[] arrayLineWidth = {new Float(0.25),new Float(1),new Float(2),new Float(3),new Float(4),new Float(5),new Float(6),new Float(7),new Float(8)};

	public static DefaultComboBoxModel<IconListCell> getLineWidthModel() {
		DefaultComboBoxModel<IconListCell> model = new DefaultComboBoxModel<IconListCell>();
		model = new DefaultComboBoxModel<IconListCell>();
		for (int i = 0; i < arrayLineWidth.length; i++) {
			// Every width preview uses line type 100 on a 60x24 icon, so only the width differs
			// between entries.
			model.addElement(new IconListCell(new LineTypeIcon(100,
					Color.BLACK, arrayLineWidth[i], 60, 24), String.valueOf(arrayLineWidth[i])));
		}
		return model;
	}

	public static void setLineWidthSelected(DefaultComboBoxModel<?> model, String width) {
		int size = model.getSize();
		IconListCell cell = null;
		for (int i = 0; i < size; i++) {
			cell = (IconListCell) model.getElementAt(i);
			if (cell.getValue().equalsIgnoreCase(width)) {
				model.setSelectedItem(cell);
				break;
			}
		}
	}

	public static DefaultComboBoxModel<String> getFontNameModel() {
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		String font;
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		// DefaultComboBoxModel selects the first element added, so the first font family stays
		// selected unless a family named "Dialog" (any case) is found, which then takes the
		// selection.
		for (String name : ge.getAvailableFontFamilyNames()) {
			font = name;
			model.addElement(font);
			if(font.equalsIgnoreCase("Dialog")){
				model.setSelectedItem(font);
			}
		}

		return model;
	}

	public static void setFontNameSelected(DefaultComboBoxModel<?> model, String s) {
		int size = model.getSize();
		for (int i = 0; i < size; i++) {
			String fontName = (String) model.getElementAt(i);
			if (fontName.equalsIgnoreCase(s)) {
				model.setSelectedItem(fontName);
				break;
			}
		}
	}

	public static DefaultComboBoxModel<DefaultListNode> getFontStyleModel() {
		DefaultComboBoxModel<DefaultListNode> model = new DefaultComboBoxModel<DefaultListNode>();
		// Values 0 to 3 are the same numbers as java.awt.Font's PLAIN, BOLD, ITALIC and
		// BOLD|ITALIC, so a Font style int can be passed straight to setFontStyleSelected.
		DefaultListNode selected = new DefaultListNode(0, "PLAIN");

		model.addElement(selected);
		model.addElement(new DefaultListNode(1, "BOLD"));
		model.addElement(new DefaultListNode(2, "ITALIC"));
		model.addElement(new DefaultListNode(3, "BOLD_ITALIC"));
		model.setSelectedItem(selected);
		return model;
	}

	public static void setFontStyleSelected(DefaultComboBoxModel<?> model, int s) {

		int size = model.getSize();
		DefaultListNode cell = null;
		for (int i = 0; i < size; i++) {
			cell = (DefaultListNode) model.getElementAt(i);
			if (cell.getValue() == s) {
				model.setSelectedItem(cell);
				break;
			}
		}
	}

	public static DefaultComboBoxModel<DefaultListNode> getTextCollisionModel() {
		DefaultComboBoxModel<DefaultListNode> model = new DefaultComboBoxModel<DefaultListNode>();
		// Values: 303 shows all labels (the default), 302 hides labels that overlap within a
		// layer, 301 hides labels that overlap on the map.
		DefaultListNode selected = new DefaultListNode(303, "모든 라벨 보이기");
		model.addElement(selected);
		model.addElement(new DefaultListNode(302, "레이어 겹침라벨 감추기"));
		model.addElement(new DefaultListNode(301, "맵 겹침라벨 감추기"));
		model.setSelectedItem(selected);
		return model;
	}

	public static void setTextCollisionSelected(DefaultComboBoxModel<?> model, int s) {
		int size = model.getSize();
		DefaultListNode cell = null;
		for (int i = 0; i < size; i++) {
			cell = (DefaultListNode) model.getElementAt(i);
			if (cell.getValue() == s) {
				model.setSelectedItem(cell);
				break;
			}
		}
	}
	
	public static DefaultComboBoxModel<DefaultListNode> getTextAlignModel(boolean isLine) {
		DefaultComboBoxModel<DefaultListNode> model = new DefaultComboBoxModel<DefaultListNode>();
		// Center (11) is the default, with 10 for left and 12 for right; the "linear" option (15)
		// is added only when isLine is true.
		DefaultListNode selected = new DefaultListNode(11, "가운데");
		model.addElement(selected);
		model.addElement(new DefaultListNode(10, "왼쪽"));
		model.addElement(new DefaultListNode(12, "오른쪽"));
		if(isLine){
			model.addElement(new DefaultListNode(15, "선형"));
		}
		model.setSelectedItem(selected);
		return model;
	}
	
	public static void setTextAlignSelected(DefaultComboBoxModel<?> model, int s) {
		int size = model.getSize();
		DefaultListNode cell = null;
		for (int i = 0; i < size; i++) {
			cell = (DefaultListNode) model.getElementAt(i);
			if (cell.getValue() == s) {
				model.setSelectedItem(cell);
				break;
			}
		}
	}	
	
	

	/**
	 * Fifteen sizes from 8 to 127; the first added, 8, becomes the model's default selection.
	 */
	private static final int[] arrayFontSize = {8,9,10,11,12,14,16,18,20,24,32,48,72,112,127};

	public static DefaultComboBoxModel<DefaultListNode> getFontSizeModel() {
		DefaultComboBoxModel<DefaultListNode> model = new DefaultComboBoxModel<DefaultListNode>();
		model = new DefaultComboBoxModel<DefaultListNode>();
		for (int i = 0; i < arrayFontSize.length; i++) {
			model.addElement(new DefaultListNode(arrayFontSize[i],
					String.valueOf(arrayFontSize[i])));
		}
		return model;
	}

	/**
	 * Matches on the int value, so a size not in arrayFontSize, such as 13, leaves the selection
	 * unchanged.
	 */
	public static void setFontSizeSelected(DefaultComboBoxModel<?> model, int fsize) {

		int size = model.getSize();
		DefaultListNode cell = null;
		for (int i = 0; i < size; i++) {
			cell = (DefaultListNode) model.getElementAt(i);
			if (cell.getValue() == fsize) {
				model.setSelectedItem(cell);
				break;
			}
		}
	}



	/**
	 * Recurses only into JComponent children and sets each child's state before its parent's;
	 * children of non-Swing containers are not visited.
	 */
	public static void setEnabledComponent(Component[] com, boolean v) {
	
		for (int x = 0; x < com.length; x++) {
			if (com[x] instanceof JComponent) {
	
				Component[] child = ((JComponent) com[x]).getComponents();

				if (child != null) {
					if (child.length > 0) {
						setEnabledComponent(child, v);
					}
				}
			}
			com[x].setEnabled(v);
		}
	}



	public static void moveCenter(JFrame f) {
		// Uses the bounds of the screen the frame is on, so it centers on that monitor. The frame
		// must already be sized, because its current size drives the math.
		Rectangle screenRect = f.getGraphicsConfiguration().getBounds();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(f.getGraphicsConfiguration());
		
		// Centers where the frame fits and pins it to the screen's left or top edge where it does
		// not. For example, screen x 0, width 1920 and frame width 800 give 0 + 960 - 400 = 560.
		int centerWidth = (int) ((screenRect.width  < f.getSize().width) ? screenRect.x : screenRect.x + screenRect.width/2  - f.getSize().width/2 );
		int centerHeight = (int) ((screenRect.height  < f.getSize().height) ? screenRect.y : screenRect.y + screenRect.height/2  -f.getSize().height/2);

		
		//창 상단이 화면 상단 인셋보다 위로 올라가지 않도록 
		centerHeight = centerHeight < screenInsets.top ? screenInsets.top : centerHeight;
		
		f.setLocation(centerWidth, centerHeight);
		

	}

	public static DefaultComboBoxModel<?> getLayerGroupModel(MapCfg mapCfg) {
		LayerGroup[] lyrGroup = mapCfg.toLayerGroupArray();
		DefaultComboBoxModel<?> model = null;
		// A null group array yields an empty model rather than null.
		if (lyrGroup != null) {
			model = new DefaultComboBoxModel<LayerGroup>(lyrGroup);
		} else {
			model = new DefaultComboBoxModel<LayerGroup>();
		}
		return model;
	}

	/**
	 * Compares group names ignoring case and selects the first match; with no match, the selection
	 * stays as it was.
	 */
	public static void setLayerGroupSelected(DefaultComboBoxModel<?> model, String name) {
		int size = model.getSize();
		LayerGroup grp = null;
		for (int i = 0; i < size; i++) {
			grp = (LayerGroup)	model.getElementAt(i);
			if (grp.getName().equalsIgnoreCase(name)) {
				model.setSelectedItem(grp);
				break;
			}
		}
	}
	

	public static DefaultComboBoxModel<IconListCell> getPatternModel(MapCfg mapCfg, int w, int h) {
		DefaultComboBoxModel<IconListCell> model = new DefaultComboBoxModel<IconListCell>();
		// The first entry has value "_undefined" and no image, so passing "_undefined" to
		// setPatternSelected selects a blank choice; the remaining entries follow getPatternNames
		// order, each showing its pattern image.
		model.addElement(new IconListCell(new ImgTypeIcon(null,w, h), "_undefined"));
		for (String name : mapCfg.getPatternNames()) {
			model.addElement(new IconListCell(new ImgTypeIcon(name, mapCfg.getPatternImage(name), null,w, h), name));
		}
		return model;
	}

	public static void setPatternSelected(DefaultComboBoxModel<?> model, String name) {

		int size = model.getSize();
		IconListCell cell = null;
		for (int i = 0; i < size; i++) {
			cell = (IconListCell) model.getElementAt(i);
			if (cell.getValue().equalsIgnoreCase(name)) {
				model.setSelectedItem(cell);
				break;
			}
		}
	}

	public static DefaultComboBoxModel<IconListCell> getSymbolModel(MapCfg mapCfg, int w, int h) {

		DefaultComboBoxModel<IconListCell> model = new DefaultComboBoxModel<IconListCell>();
		// Built like the pattern model: a leading "_undefined" blank entry followed by one image
		// cell per symbol name.
		model.addElement(new IconListCell(new ImgTypeIcon(null, w, h), "_undefined"));
		for (String name : mapCfg.getSymbolNames()) {
			model.addElement(new IconListCell(new ImgTypeIcon(name,
					mapCfg.getSymbolImage(name), null,w,h), name));
		}
		return model;
	}

	public static void setSymbolSelected(DefaultComboBoxModel<?> model, String name) {

		int size = model.getSize();
		IconListCell cell = null;
		for (int i = 0; i < size; i++) {
			cell = (IconListCell) model.getElementAt(i);
			if (cell.getValue().equalsIgnoreCase(name)) {
				model.setSelectedItem(cell);
				break;
			}
		}
	}
	
	
	/**
	 * One cell per value scheme, with the index as a string for its value. It uses ColorThemeIcon
	 * with 102, where the range model below uses 101.
	 */
	public static DefaultComboBoxModel<IconListCell> getValueSchemeModel(int w) {
		int size = ColorThemeIcon.valueSchemeSize();
		DefaultComboBoxModel<IconListCell> model = new DefaultComboBoxModel<IconListCell>();
		for (int i = 0; i < size; i++) {
			model.addElement(new IconListCell(new ColorThemeIcon(i, 102,w), String.valueOf(i)));
		}
		return model;
	}
	
	public static DefaultComboBoxModel<IconListCell> getRangeSchemeModel(int w) {
		int size = ColorThemeIcon.rangeSchemeSize();
		DefaultComboBoxModel<IconListCell> model = new DefaultComboBoxModel<IconListCell>();
		for (int i = 0; i < size; i++) {
			model.addElement(new IconListCell(new ColorThemeIcon(i, 101,w), String.valueOf(i)));
		}
		return model;
	}

	
	/**
	 * Public and non-final, so every user of the class shares this array and can reassign or
	 * change it.
	 */
	public static byte[] IMAGE_BYTES = {
		-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
		0, 0, 0, 16, 0, 0, 0, 16, 8, 6, 0, 0, 0, 31, -13, -1,
		97, 0, 0, 1, 7, 73, 68, 65, 84, 120, -38, -91, -109, 49, -78, 65,
		65, 16, 69, -83, -50, 26, 4, 74, -84, -108, 72, 34, -95, 74, 33, 35,
		-79, 0, 27, -96, 4, -94, -1, -45, 39, -77, 4, 53, -103, 5, -40, -62,
		-47, 119, -26, -67, 49, -104, -95, -22, -1, -96, -85, -35, -37, -73, -17, -12,
		-21, 46, 45, -96, -11, -97, -120, 63, 126, 127, 14, 49, -86, 118, -101, 20,
		-105, -8, -84, -127, 68, 110, -77, -31, 85, -100, -29, -33, 12, -68, 104, -67,
		-122, -37, 13, -73, 90, 69, -79, -25, 13, 123, -34, -22, 13, -1, 100, 16,
		-101, -81, 87, 112, 14, 46, 23, -36, 98, -31, -59, -54, -62, -98, -73, 122,
		99, -14, 58, -63, -52, -117, -25, 115, 56, -97, -31, 116, -126, -86, 122, -124,
		-80, -15, -86, -41, 19, -52, 114, 59, 8, 38, -29, 49, 28, -113, -80, -33,
		-61, 110, 23, -78, 97, -15, 77, 115, 113, -119, -115, 9, -125, 1, 116, -69,
		-48, -23, -124, 108, 56, 109, -2, 124, -123, 94, 15, -6, 125, 80, 86, 115,
		-115, -59, 127, -65, -126, 94, -98, 78, 97, 56, 12, 38, -62, -54, -62, -58,
		-69, -57, 36, -103, 43, 76, 38, -80, -35, -62, 114, 25, -60, -11, -117, 126,
		34, -103, -118, -73, -70, 116, -27, 43, -116, 70, 65, -108, 124, 115, -100, 76,
		-68, -43, -65, 95, -95, 126, 33, 89, 88, -106, -1, 120, -123, 116, -37, 37,
		-66, -8, 103, -54, 52, 103, -7, 39, -125, -65, -58, 29, 120, 118, -79, -75,
		58, -13, 6, 27, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
	}; 
	

}
