package calnovan.map.ui;

import calnovan.map.GUIUtil;
import calnovan.utils.Debug;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * <p>
 * Title: LegendIcon.java
 * </p>
 * <p>
 * Description: LegendTree 컴포넌트의 노드의 아이콘클래스로 Style을 보고 적당한형태로 표출
 * </p>
 */
public class LegendIcon implements Icon {
    /**
     * 레이어 범례 표현유형 - 포인트 유형
     */
    public static final int POINT = 0;
    /**
     * 레이어 범례 표현유형 - 선 유형
     */
    public static final int LINE = 1;
    /**
     * 레이어 범례 표현유형 - 면 유형
     */
    public static final int AREA = 2;
    /**
     * 레이어 범례 표현유형 - 이미지 유형
     */
    public static final int IMG = 3;

    private int width = 30;
    private int height = 14;
    private int type = -1;
    private Style style = null;
    private boolean withSymbol = false;

    static BufferedImage image = null;
    private String lyrName = "_undefined";
    static {
        // Loaded once per class and shared by all icons. If it is null, IMG icons draw only the
        // white box.
        image = new GUIUtil().loadImageJar("calnovan/map/ui/sat.gif");
    }

    /**
     * static method, 레이어유형에 따른 범례 유형을 반환
     * 
     * @param int LayerInfo 의 레이어 유형
     * @return 레이어 범례 유형
     */
    public static int getLegendType(int layerType) {
        // Maps layer types 1/4 to POINT, 2/5 to LINE, 3/6 to AREA and 100/200 to IMG. Any other
        // value gives -1, for which paintLegendIcon draws nothing.
        switch (layerType) {
        case 1:
        case 4:
            return POINT;

        case 2:
        case 5:
            return LINE;

        case 3:
        case 6:
            return AREA;

        case 100:
        case 200:
            return IMG;
        default:
            // 타입이 될 수 없는 범위를 반환
            return -1;
        }
    }

    /**
     * 생성자
     * 
     * @param lyr
     *            레이어명
     * @param type
     *            범례 유형
     * @param style
     *            스타일
     * @param w
     *            범례크기.width
     * @param h
     *            범례크기.height
     * @param withSymbol
     *            심볼포함여부 : 선, 면 유형에서 사용
     */
    public LegendIcon(String lyr, int type, Style style, int w, int h,
            boolean withSymbol) {
        this.lyrName = lyr;
        this.style = style;
        this.type = type;
        this.width = w;
        this.height = h;
        this.withSymbol = withSymbol;
    }

    /**
     * 생성자
     * 
     * @param lyr
     *            레이어명
     * @param type
     *            범례 유형
     * @param style
     *            스타일
     * @param withSymbol
     *            심볼포함여부 : 선, 면 유형에서 사용
     */
    public LegendIcon(String lyr, int type, Style style, boolean withSymbol) {
        this(lyr, type, style, 30, 14, withSymbol);
    }

    /**
     * 범례 Icon 사이즈 설정
     * 
     * @param w
     * @param h
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * 범례 Icon height 반환
     */
    public int getIconHeight() {
        return this.height;
    }

    /**
     * 범례 Icon width 반환
     */
    public int getIconWidth() {
        return this.width;
    }

    /**
     * 레이어 스타일 반환
     * 
     * @return Style
     */
    public Style getStyle() {
        return this.style;
    }

    /**
     * 레이어 스타일명 반환
     * 
     * @return String
     */
    public String getStyleName() {
        // Requires a non-null style.
        return this.style.getName();
    }

    /**
     * JTree 컴포넌트 처리시 사용
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing on a copy keeps the stroke and colour changes away from the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        this.paintLegendIcon(c, g2, x, y, this.withSymbol);
        g2.dispose();
    }

    /** 범례를 지정된 위치에 그린다. */
    public void draw(Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        // No component is available here, so the image observer passed down is null.
        this.paintLegendIcon(null, g2, x, y, this.withSymbol);
        g2.dispose();
    }

    /**
     * 지정한 위치에 범례 표현
     * 
     * @param c
     * @param g2
     * @param x
     * @param y
     * @param withSymbol
     */
    private void paintLegendIcon(Component c, Graphics2D g2, int x, int y,
            boolean withSymbol) {
        switch (type) {
        case LegendIcon.POINT:
            if (style == null) {
                Debug.debug("Style not found " + this.lyrName);
                return;
            }
            SymbolStyle symStyle = ((Style)style).getSymbolStyle();
            if (symStyle == null) {
                return;
            }
            BufferedImage img = symStyle.getImage();
            // A symbol image takes priority. A colour fills a square only when there is no image.
            if (img != null) {
                drawSymbol(c, g2, img, x, y);
            } else {
                Color color = symStyle.getColor();
                if (color != null) {
                    g2.setColor(symStyle.getColor());
                    Rectangle bnd = getSymbolBound(x, y, symStyle.getMaxSize());
                    g2.fill(bnd);
                }
            }
            break;
        case LegendIcon.LINE:
            if (style == null) {
                Debug.debug("Style not found " + this.lyrName);
                return;
            }
            LineStyle lineStyle = style.getLineStyle();
            if (lineStyle == null) {
                Debug.debug("LineStyle not found " + this.lyrName);
                return;
            }
            g2.setStroke(lineStyle.getStroke());
            g2.setColor(lineStyle.getColor());
            // Draws a horizontal line through the vertical middle, inset 1px at each end. At the
            // default 30x14 it runs from (x+1,y+7) to (x+29,y+7).
            g2.drawLine(x + 1, y + height / 2, x + width - 1, y + height / 2);

            if (withSymbol) {
                symStyle = style.getSymbolStyle();
                if (symStyle != null) {
                    drawSymbol(c, g2, symStyle.getImage(), x, y);
                }
            }
            break;
        case LegendIcon.AREA:
            if (style == null) {
                Debug.debug("Style not found " + this.lyrName);
                return;
            }
            FillStyle fillStyle = style.getFillStyle();
            if (fillStyle == null) {
                Debug.debug("FillStyle not found " + this.lyrName);
                return;
            }
            lineStyle = style.getLineStyle();
            if (lineStyle == null) {
                Debug.debug("LineStyle not found " + this.lyrName);
                return;
            }
            // A Paint such as a pattern takes priority over a plain fill colour.
            if (fillStyle.getPaint() != null) {
                g2.setPaint(fillStyle.getPaint());
            } else {
                g2.setColor(fillStyle.getColor());
            }
            // The rectangle is inset 1px on each side, so the default 30x14 gives 28x12 at
            // (x+1,y+1).
            Rectangle r = new Rectangle(x + 1, y + 1, width - 2, height - 2);
            g2.fill(r);

            // The outline is drawn after the fill so the border stays on top.
            g2.setStroke(lineStyle.getStroke());
            g2.setColor(lineStyle.getColor());
            g2.draw(r);

            // The symbol is drawn last so it sits over the line or fill.
            if (withSymbol) {
                symStyle = style.getSymbolStyle();
                if (symStyle != null) {
                    drawSymbol(c, g2, symStyle.getImage(), x, y);
                }
            }
            break;

        case LegendIcon.IMG:
            g2.setColor(Color.WHITE);
            g2.fillRect(x + 1, y + 1, width - 2, height - 2);
            if (image != null) {
                // The image is inset 2px inside the white box, so the default size gives a 26x10
                // area.
                g2.drawImage(image, x + 2, y + 2, width - 4, height - 4, null);
            }
            break;
        default:
            break;

        }
    }

    /**
     * 심볼영역
     * 
     * @param x
     *            시작점x
     * @param y
     *            시작점y
     * @param size
     *            심볼영역크기.width (현재 높이를 구함)
     * @return
     */
    private Rectangle getSymbolBound(int x, int y, int size) {
        int cx = x + width / 2;
        int cy = y + height / 2;

        int newHeight = height - 2;
        // The size cancels out, so the width equals newHeight and the bound is a square centred in
        // the icon. For example, with x=0, y=0, width 32 and height 16: cx=16, cy=8, side 14,
        // giving Rectangle(9,1,14,14).
        int newWidth = (int) (size * 1.0 * ((newHeight * 1.0) / (size * 1.0)));
        return new Rectangle(cx - newWidth / 2, cy - newHeight / 2, newWidth,
                newHeight);
    }

    /**
     * 심볼을 지정한 위치에 표현
     * 
     * @param c
     * @param g2
     * @param img
     * @param x
     * @param y
     */
    private void drawSymbol(Component c, Graphics2D g2, BufferedImage img,
            int x, int y) {
        if (img == null) {
            return;
        }
        Rectangle bnd = getSymbolBound(x, y, img.getWidth());
        g2.drawImage(img, bnd.x, bnd.y, bnd.width, bnd.height, c);
    }

}
