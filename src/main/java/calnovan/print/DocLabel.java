/*
 * A box that shows one line of text inside its bounds, with its own font, text colour and
 * alignment code. On screen the font is scaled by the view zoom; for print it is converted to the
 * 72-dpi print resolution. Both paths share drawString, which places the text and then the outline
 * over it. A null font or colour is replaced with the defaults when drawn. Selection covers the
 * whole box, and toXML writes text, alignment, font and colours.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DocLabel extends DocBox {

    protected String text = "Label";
    protected Font font = new Font("Dialog", Font.PLAIN, 12);
    protected Color fontColor = Color.BLACK;
    /**
     * 10 selects left alignment in drawString, so new labels start left-aligned.
     */
    protected int align = 10;

    public DocLabel() {
        setID("DocLabel_" + System.currentTimeMillis());
    }

    public int getAlign() {
        return align;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public String getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setText(String text, int align) {
        this.text = text;
        this.align = align;
    }

    public void setAlign(int txt) {
        align = txt;
    }

    public void setFont(Font f) {
        font = f;
    }

    public void setFontColor(Color c) {
        fontColor = c;
    }

    public boolean selected(int px, int py) {
        return getBounds().contains(px, py);
    }

    public void draw(Graphics2D g, DocCtrl ctrl) {
        Graphics2D g2 = (Graphics2D) g.create();
        // The default is stored back into the field, so getFont returns it from then on.
        if (font == null) {
            font = new Font("Dialog", Font.PLAIN, 12);
        }
        if (fontColor == null) {
            fontColor = Color.BLACK;
        }

        // Handles are painted first, so the text and the outline are drawn over them.
        if (focus == true) {
            int sx = ctrl.toScrX(getSX());
            int sy = ctrl.toScrY(getSY());
            int ex = ctrl.toScrX(getEX());
            int ey = ctrl.toScrY(getEY());

            drawFocus(g2, Color.GREEN, sx, sy, ex, ey, ctrl);
        }

        drawString(g2, ctrl, ctrl.getScaledFont(font), getScrBounds(ctrl));

        g2.setStroke(line);
        g2.setColor(lineColor);
        g2.draw(getScrBounds(ctrl));

        g2.dispose();
    }


    public void print(Graphics2D g, DocCtrl ctrl) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (font == null) {
            font = new Font("Dialog", Font.PLAIN, 12);
        }
        if (fontColor == null) {
            fontColor = Color.BLACK;
        }

        // The print font is converted from screen to print resolution and does not depend on the
        // view zoom.
        drawString(g2, ctrl, ctrl.toPrtFont(font), getPrtBounds(ctrl));

        g2.setStroke(line);
        g2.setColor(lineColor);
        g2.draw(getPrtBounds(ctrl));

        g2.dispose();
    }

    protected void drawString(Graphics2D g2, DocCtrl ctrl, Font fnt, Rectangle bound) {
        // Null or empty text draws nothing, but the outline is still drawn by the caller.
        if (text == null || text.length() == 0) {
            return;
        }
        g2.setColor(fontColor);
        g2.setFont(fnt);
        FontMetrics fm = g2.getFontMetrics();
        Rectangle rec = fm.getStringBounds(text, g2).getBounds();

        // 11：居中，10：左对齐，其他：右对齐
        int sx = bound.x + 2;
        if (align == 11) {
            // Centring example: a bound at x=10 with width 100 and a 30-pixel text gives 10 + 50 −
            // 15 = 45.
            sx = (int) (bound.x + (bound.width / 2 - rec.width / 2));
        } else if (align == 10) {
            // Left alignment ends up 4 pixels inside the left edge, because 2 pixels were already
            // added above.
            sx = sx + 2;
        } else {
            sx = bound.x + bound.width - 2 - rec.width;
        }
        // Approximates vertical centring of the baseline. With a bound at y=100, height 40 and
        // text height 16, the baseline is 100 + 20 + 4 + 1 = 125.
        int sy = bound.y + (bound.height / 2 + (rec.height / 4) + 1);
        g2.drawString(text, sx, sy);
    }

    public String toXML() {
        // Unlike the plain box, the label also writes its text and alignment as attributes, and
        // its font and font colour as child elements.
        StringBuilder sb = new StringBuilder(50);
        sb.append("<Label id=").append(XMLUtil.cvt(id));
        sb.append(" text=").append(XMLUtil.cvt(text));
        sb.append(" align=").append(XMLUtil.cvt(align));
        sb.append(" lineType=").append(XMLUtil.cvt(lineType));
        sb.append(" lineWidth=").append(XMLUtil.cvt(lineWidth)).append(">");
        sb.append(Utils.cvt("LineColor", lineColor));
        sb.append(Utils.cvt(font));
        sb.append(Utils.cvt("FontColor", fontColor));
        sb.append(Utils.cvt(getBounds()));
        sb.append("</Label>");

        return sb.toString();
    }

}
