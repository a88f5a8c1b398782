/*
 * Builds a Swing color chooser: a fixed table of colors painted as a grid of 16-pixel squares,
 * with four spinners below for red, green, blue and alpha. Releasing the mouse over a square
 * copies its color into the preview panel and the spinners. Any spinner change, from the user, a
 * click or reset, rebuilds the color from all four spinners, repaints the preview and passes the
 * color to the optional action listener as the event source. The constructor must run
 * initComponents before init, because init fills the swatch container and spinners that
 * initComponents creates.
 */
package calnovan.map.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple color picker made of a grid of color swatches and
 * spinners for the red, green, blue and alpha components.
 */
public class VColorPane extends JPanel {
    private static final long serialVersionUID = -1357284785161390341L;
    
    /**
     * Pixel offset of the grid's top-left corner, used both when painting squares and when turning
     * a mouse position back into a cell.
     */
    private static final int START_X = 0;
    
    private static final int START_Y = 0;
    
    /**
     * Kept in a field so the same listener instance stays attached to the swatch container.
     */
    private MouseListener mainSwatchListener;
    
    /**
     * The outer index selects the horizontal cell position and the inner index the vertical one,
     * so the grid is 12 cells wide and 19 tall; the first entry has alpha 0 and is painted as a
     * crossed white box, while Color(int) gives every other entry full alpha.
     */
    private static final Color[][] colors = { 
        { new Color(0, 0, 0, 0), new Color(0), new Color(13056), new Color(26112), new Color(39168), new Color(52224), new Color(65280), new Color(3342336), new Color(3355392), new Color(3368448), new Color(3381504), new Color(3394560), new Color(3407616), new Color(6684672), new Color(6697728), new Color(6710784), new Color(6723840), new Color(6736896), new Color(6749952)},     
        { new Color(3355443), new Color(51), new Color(13107), new Color(26163), new Color(39219), new Color(52275), new Color(65331), new Color(3342387), new Color(3355443), new Color(3368499), new Color(3381555), new Color(3394611), new Color(3407667), new Color(6684723), new Color(6697779), new Color(6710835), new Color(6723891), new Color(6736947), new Color(6750003)},  
        { new Color(6710886), new Color(102), new Color(13158), new Color(26214), new Color(39270), new Color(52326), new Color(65382), new Color(3342438), new Color(3355494), new Color(3368550), new Color(3381606), new Color(3394662), new Color(3407718), new Color(6684774), new Color(6697830), new Color(6710886), new Color(6723942), new Color(6736998), new Color(6750054)},
        { new Color(10066329), new Color(153), new Color(13209), new Color(26265), new Color(39321), new Color(52377), new Color(65433), new Color(3342489), new Color(3355545), new Color(3368601), new Color(3381657), new Color(3394713), new Color(3407769), new Color(6684825), new Color(6697881), new Color(6710937), new Color(6723993), new Color(6737049), new Color(6750105)},
        { new Color(13421772), new Color(204), new Color(13260), new Color(26316), new Color(39372), new Color(52428), new Color(65484), new Color(3342540), new Color(3355596), new Color(3368652), new Color(3381708), new Color(3394764), new Color(3407820), new Color(6684876), new Color(6697932), new Color(6710988), new Color(6724044), new Color(6737100), new Color(6750156)},
        { new Color(16777215), new Color(255), new Color(13311), new Color(26367), new Color(39423), new Color(52479), new Color(65535), new Color(3342591), new Color(3355647), new Color(3368703), new Color(3381759), new Color(3394815), new Color(3407871), new Color(6684927), new Color(6697983), new Color(6711039), new Color(6724095), new Color(6737151), new Color(6750207)},
        { new Color(16711680), new Color(10027008), new Color(10040064), new Color(10053120), new Color(10066176), new Color(10079232), new Color(10092288), new Color(13369344), new Color(13382400), new Color(13395456), new Color(13408512), new Color(13421568), new Color(13434624), new Color(16711680), new Color(16724736), new Color(16737792), new Color(16750848), new Color(16763904), new Color(16776960)},
        { new Color(65280), new Color(10027059), new Color(10040115), new Color(10053171), new Color(10066227), new Color(10079283), new Color(10092339), new Color(13369395), new Color(13382451), new Color(13395507), new Color(13408563), new Color(13421619), new Color(13434675), new Color(16711731), new Color(16724787), new Color(16737843), new Color(16750899), new Color(16763955), new Color(16777011)},
        { new Color(255), new Color(10027110), new Color(10040166), new Color(10053222), new Color(10066278), new Color(10079334), new Color(10092390), new Color(13369446), new Color(13382502), new Color(13395558), new Color(13408614), new Color(13421670), new Color(13434726), new Color(16711782), new Color(16724838), new Color(16737894), new Color(16750950), new Color(16764006), new Color(16777062)},
        { new Color(16776960), new Color(10027161), new Color(10040217), new Color(10053273), new Color(10066329), new Color(10079385), new Color(10092441), new Color(13369497), new Color(13382553), new Color(13395609), new Color(13408665), new Color(13421721), new Color(13434777), new Color(16711833), new Color(16724889), new Color(16737945), new Color(16751001), new Color(16764057), new Color(16777113)},
        { new Color(65535), new Color(10027212), new Color(10040268), new Color(10053324), new Color(10066380), new Color(10079436), new Color(10092492), new Color(13369548), new Color(13382604), new Color(13395660), new Color(13408716), new Color(13421772), new Color(13434828), new Color(16711884), new Color(16724940), new Color(16737996), new Color(16751052), new Color(16764108), new Color(16777164)},
        { new Color(16711935), new Color(10027263), new Color(10040319), new Color(10053375), new Color(10066431), new Color(10079487), new Color(10092543), new Color(13369599), new Color(13382655), new Color(13395711), new Color(13408767), new Color(13421823), new Color(13434879), new Color(16711935), new Color(16724991), new Color(16738047), new Color(16751103), new Color(16764159), new Color(16777215)}
    };
       
    /**
     * Count of vertical cells, used as the bound for the loop variable named row and as the clamp
     * for the inner array index.
     */
    public final int NUM_COLUMNS = 19;

    /**
     * Count of horizontal cells, used as the bound for the loop variable named col and as the
     * clamp for the outer array index.
     */
    public final int NUM_ROWS = 12;
    
    /**
     * Cell edge in pixels; with the one-pixel gap each cell takes 17 pixels, so 12 cells span 204
     * pixels and 19 cells span 323, fitting the 208 by 326 swatch container.
     */
    public final int SIZE = 16;
    
    public final int GAB = 1;

    /**
     * Panel whose background shows the current color; replaced by init and reset and painted by
     * both listeners.
     */
    JPanel preview = null;

    /**
     * May stay null, in which case color changes only update the preview.
     */
    ActionListener actionListener = null;
    
    private JLabel jLabel2;

    private JLabel jLabel3;

    private JLabel jLabel4;

    private JLabel jLabel5;

    private JPanel panSwatch;

    private JSpinner spinAlpha;

    private JSpinner spinBlue;

    private JSpinner spinGreen;

    private JSpinner spinRed;
    
    /**
     * Picks the swatch under the released mouse position, marks it and
     * updates the preview and the spinners.
     */
    class SwatchMouseListener extends MouseAdapter implements Serializable {

        private static final long serialVersionUID = -5032476129803090028L;

        @Override
        public void mouseReleased(MouseEvent e) {
            // Ignores releases outside the swatch container, for example when the button is
            // pressed inside and released after dragging out.
            if (e.getX() < START_X || e.getY() < START_Y || 
                e.getX() > panSwatch.getWidth()-START_X || 
                e.getY() > panSwatch.getHeight()-START_Y) {
                    return;
            }
            // Integer division by the 17-pixel pitch maps a position to a cell, e.g. x = 40 gives
            // 40 / 17 = 2; clamping keeps positions in the border or past the last cell on a valid
            // index.
            int column = Math.min((e.getX() - START_X) / (SIZE + GAB), NUM_ROWS-1);
            int row = Math.min((e.getY() - START_Y) / (SIZE + GAB), NUM_COLUMNS-1);
            // Outer index is the horizontal cell, matching how paint reads the same table.
            Color color = colors[column][row];
            preview.setBackground(color);

            // The outline is drawn directly on the container's graphics, so it lasts only until
            // the next repaint.
            Rectangle r = panSwatch.getVisibleRect();
            Graphics g = panSwatch.getGraphics();
            g.setColor(Color.black);

            // For column 2 and row 3 with a visible rectangle at the origin, x = 1 + 34 = 35 and y
            // = 1 + 51 = 52.
            int y = GAB + r.y + row * (SIZE + GAB);
            int x = GAB + r.x + column * (SIZE + GAB);

            // The outline is one pixel larger than a square, so it sits in the surrounding gap.
            g.drawRect(x + START_X, y + START_Y, SIZE + GAB, SIZE + GAB);
            g.dispose();
            // Each value that differs from the current one fires the shared change listener, so
            // one click can notify the action listener up to four times with partly updated colors
            // before the last spinner is set.
            spinRed.setValue(new Integer(color.getRed()));
            spinGreen.setValue(new Integer(color.getGreen()));
            spinBlue.setValue(new Integer(color.getBlue()));
            spinAlpha.setValue(new Integer(color.getAlpha()));
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Requests a repaint of the whole pane so an outline left by an earlier click is
            // cleared.
            repaint();
        }
    }
    
    public VColorPane() {
        // Instantiate and start the components 
        initComponents();
        // A null view makes init create its own preview panel.
        init(null);
    }
    
    /**
     * Points the picker at a new preview panel and loads that panel's background into the
     * spinners.
     */
    public void reset(JPanel view) {
        if (view == null)
            view = new JPanel();
        
        // The color is read before the preview is swapped so the spinners start from the new
        // view's own background.
        Color initColor = view.getBackground();
        preview = view;
        
        // The casts rely on init having installed SpinnerNumberModel instances; the change
        // listener stays attached because only values change, and each change repaints and
        // notifies through the new preview.
        SpinnerNumberModel spinRedModel = (SpinnerNumberModel) spinRed.getModel();
        spinRedModel.setValue(initColor.getRed());
        SpinnerNumberModel spinGreenModel = (SpinnerNumberModel) spinGreen.getModel();
        spinGreenModel.setValue(initColor.getGreen());
        SpinnerNumberModel spinBlueModel = (SpinnerNumberModel) spinBlue.getModel();
        spinBlueModel.setValue(initColor.getBlue());
        SpinnerNumberModel spinAlphaModel = (SpinnerNumberModel) spinAlpha.getModel();
        spinAlphaModel.setValue(initColor.getAlpha());
    }

    private void init(JPanel view) {
        // The painted grid fills the center of the bordered container, which also receives the
        // mouse listener.
        panSwatch.add(createSwatchPanel(), BorderLayout.CENTER);
        
        if (view == null)
            view = new JPanel();
        Color initColor = view.getBackground();
        preview = view;
        
        // Listens on the container rather than the painted grid, so positions are measured in the
        // container's coordinates.
        mainSwatchListener = new SwatchMouseListener();
        panSwatch.addMouseListener(mainSwatchListener);
        
        // Show the initial color in the preview
        preview.setBackground(initColor);

        // New models run from 0 to 255 in steps of 1 and are installed before the listener is
        // added, so setting the starting values sends no color event.
        spinRed.setModel(new SpinnerNumberModel(initColor.getRed(), 0, 255, 1));
        spinGreen.setModel(new SpinnerNumberModel(initColor.getGreen(), 0, 255, 1));
        spinBlue.setModel(new SpinnerNumberModel(initColor.getBlue(), 0, 255, 1));
        spinAlpha.setModel(new SpinnerNumberModel(initColor.getAlpha(), 0, 255, 1));

        // One listener is shared by all four models because it rereads every spinner on each
        // change.
        SpinChangeListener l = new SpinChangeListener();
        spinRed.getModel().addChangeListener(l);
        spinGreen.getModel().addChangeListener(l);
        spinBlue.getModel().addChangeListener(l);
        spinAlpha.getModel().addChangeListener(l);
    }

    /**
     * Sets the listener notified when the color changes.
     */
    public void setActionListener(ActionListener l) {
        actionListener = l;
    }

    /**
     * Returns the listener notified when the color changes.
     */
    public ActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Rebuilds the color from all four spinner models whenever any one of them changes.
     */
    class SpinChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            int r = ((SpinnerNumberModel)spinRed.getModel()).getNumber().intValue();
            int g = ((SpinnerNumberModel)spinGreen.getModel()).getNumber().intValue();
            int b = ((SpinnerNumberModel)spinBlue.getModel()).getNumber().intValue();
            int a = ((SpinnerNumberModel)spinAlpha.getModel()).getNumber().intValue();
            // A new Color is built from the four values; the spinner ranges keep each one within 0
            // to 255, as the Color constructor requires.
            preview.setBackground(new Color(r, g, b, a));
            preview.repaint();
            if (actionListener!=null) {
                // The Color itself is the event source, so a listener reads the chosen color with
                // getSource().
                actionListener.actionPerformed(new ActionEvent(new Color(r, g, b, a), ActionEvent.ACTION_PERFORMED, "colorChanged"));
            }
        }
    }

    /**
     * Creates the swatch panel with all the colors in it.
     */
    public JPanel createSwatchPanel() {
        // make the swatch panel with all the colors
        JPanel panel = new JPanel() {
            
            private static final long serialVersionUID = -853990195976898260L;

            @Override
            public void paint(Graphics g) {
                // first paint background
                g.setColor(getBackground());
                // Clearing the full area first hides any outline drawn by a click.
                g.fillRect(0, 0, getWidth(), getHeight());
                // The loop named row moves down and reads the inner index; col moves across and
                // reads the outer index.
                for (int row = 0; row < NUM_COLUMNS; row++) {
                    int y = START_Y + row * (SIZE + GAB);
                    for (int col = 0; col < NUM_ROWS; col++) {
                        int x = START_X + col * (SIZE + GAB);
                        // The transparent first entry would look like the background, so it is
                        // shown as a white box with a red cross.
                        if (row == 0 && col == 0) {
                            // draw white box with red cross to indicate
                            // transparent
                            g.setColor(Color.WHITE);
                            g.fillRect(x, y, SIZE, SIZE);
                            g.setColor(Color.RED);
                            g.drawLine(x + 1, y + 1, x + SIZE - 2, y + SIZE - 2);
                            g.drawLine(x + SIZE - 2, y + 1, x + 1, y + SIZE - 2);
                        } else {
                            g.setColor(colors[col][row]);
                            g.fillRect(x, y, SIZE, SIZE);
                        }
                    }
                }
            }
        };
        return panel;
    }

    /** 
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        panSwatch = new JPanel();
        spinRed = new JSpinner();
        jLabel2 = new JLabel();
        spinGreen = new JSpinner();
        jLabel3 = new JLabel();
        spinBlue = new JSpinner();
        jLabel4 = new JLabel();
        spinAlpha = new JSpinner();
        jLabel5 = new JLabel();

        // With no layout manager every child is positioned by the absolute bounds set below.
        setLayout(null);

        panSwatch.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        panSwatch.setLayout(new BorderLayout());
        add(panSwatch);
        // Grid area on top, labels at y = 330 and spinners at y = 350 below it.
        panSwatch.setBounds(0, 0, 208, 326);

        spinRed.setPreferredSize(new java.awt.Dimension(60, 18));
        add(spinRed);
        // Spinners are 52 pixels wide at x = 0, 52, 104 and 156, so together they span the
        // 208-pixel grid width.
        spinRed.setBounds(0, 350, 52, 24);

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Green");
        jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel2.setIconTextGap(0);
        jLabel2.setPreferredSize(new java.awt.Dimension(20, 20));
        add(jLabel2);
        jLabel2.setBounds(50, 330, 60, 24);

        spinGreen.setPreferredSize(new java.awt.Dimension(60, 18));
        add(spinGreen);
        spinGreen.setBounds(52, 350, 52, 24);

        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("Blue");
        jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel3.setIconTextGap(0);
        jLabel3.setPreferredSize(new java.awt.Dimension(20, 20));
        add(jLabel3);
        jLabel3.setBounds(100, 330, 60, 24);

        spinBlue.setPreferredSize(new java.awt.Dimension(60, 18));
        add(spinBlue);
        spinBlue.setBounds(104, 350, 52, 24);

        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("Alpha");
        jLabel4.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel4.setIconTextGap(0);
        jLabel4.setPreferredSize(new java.awt.Dimension(20, 20));
        add(jLabel4);
        jLabel4.setBounds(150, 330, 60, 24);

        spinAlpha.setPreferredSize(new java.awt.Dimension(60, 18));
        add(spinAlpha);
        spinAlpha.setBounds(156, 350, 52, 24);

        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        // This label sits at x = 0 above the red spinner, left of the green, blue and alpha
        // labels.
        jLabel5.setText("Red");
        jLabel5.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel5.setIconTextGap(0);
        jLabel5.setPreferredSize(new java.awt.Dimension(20, 20));
        add(jLabel5);
        jLabel5.setBounds(0, 330, 60, 24);

    }
}
