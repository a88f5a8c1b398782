/*
 * A box that holds its own ARGB copy of a picture and stretches it to fill its bounds on screen
 * and on paper. Without a picture it draws a placeholder: the outline with both diagonals, plus
 * the centred word in msg on screen only. Unlike the plain box, a click anywhere inside the bounds
 * selects it, and focus handles are drawn in green. setImage fills the picture, and toXML writes
 * it back as Base64 PNG data inside the Image element.
 */
package calnovan.print;

import calnovan.utils.Base64Util;
import calnovan.utils.XMLUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class DocImage extends DocBox {

    /**
     * Stays null until setImage copies a picture in. The null check in draw, print and toXML
     * chooses between the picture and the placeholder.
     */
    protected BufferedImage img = null;
    private String msg = "Image";

    public DocImage() {
        setID("DocImage_" + System.currentTimeMillis());
    }

    public BufferedImage getImage() {
        return img;
    }

    // Override：***************************************************************************
    public void draw(Graphics2D g, DocCtrl ctrl) {
        Graphics2D g2 = (Graphics2D) g.create();
        int sx = ctrl.toScrX(getSX());
        int sy = ctrl.toScrY(getSY());
        int ex = ctrl.toScrX(getEX());
        int ey = ctrl.toScrY(getEY());

        if (img != null) {
            drawImage(img, g2, ctrl);
        } else {
            g2.setStroke(line);
            g2.setColor(lineColor);
            g2.draw(getScrBounds(ctrl));
            g2.setColor(Color.GRAY);
            g2.setStroke(new BasicStroke(0.25f));
            g2.drawLine(sx, sy, ex, ey);
            g2.drawLine(sx, ey, ex, sy);
            // The text is centred horizontally, with its baseline on the box's vertical middle, so
            // it sits just above the centre.
            int cx = sx + (ex - sx) / 2;
            int cy = sy + (ey - sy) / 2;
            // Style 1 is Font.BOLD.
            g2.setFont(new Font("Dialog", 1, 16));
            g2.setColor(Color.RED);
            int len = g2.getFontMetrics().stringWidth(msg);
            g2.drawString(msg, cx - len / 2, cy);
        }

        // Handles are drawn after the picture or placeholder so they stay on top; drawFocus also
        // redraws the outline in green.
        if (focus == true) drawFocus(g2, Color.GREEN, sx, sy, ex, ey, ctrl);

        g2.dispose();
    }

    private void drawImage(BufferedImage image, Graphics2D g2, DocCtrl ctrl) {
        // Converts opposite corners rather than scaling the size, so the picture covers exactly
        // the pixels between the converted edges.
        Rectangle imgRec = getBounds();

        int nx1 = ctrl.toScrX(imgRec.x);
        int ny1 = ctrl.toScrY(imgRec.y);
        int nx2 = ctrl.toScrX(imgRec.x + imgRec.width);
        int ny2 = ctrl.toScrY(imgRec.y + imgRec.height);
        Rectangle r = new Rectangle(nx1, ny1, nx2 - nx1, ny2 - ny1);

        g2.drawImage(image, r.x, r.y, r.width, r.height, null);
        g2.setStroke(line);
        g2.setColor(lineColor);
        g2.draw(getScrBounds(ctrl));
    }

    // Override：***************************************************************************
    public void print(Graphics2D g, DocCtrl ctrl) {
        Graphics2D g2 = (Graphics2D) g.create();

        if (img != null) {
            printImage(img, g2, ctrl);
        }

        // Mutually exclusive with the branch above. The printed placeholder has no text and uses
        // whatever stroke the caller's Graphics carries.
        if (img == null) {
            Rectangle rec = getBounds();
            int sx = ctrl.toPrtX(rec.x);
            int sy = ctrl.toPrtY(rec.y);
            int ex = ctrl.toPrtX(rec.x + rec.width);
            int ey = ctrl.toPrtY(rec.y + rec.height);
            g2.setColor(Color.GRAY);
            g2.draw(getPrtBounds(ctrl));
            g2.drawLine(sx, sy, ex, ey);
            g2.drawLine(sx, ey, ex, sy);
        }
        g2.dispose();
    }

    private void printImage(BufferedImage image, Graphics2D g2, DocCtrl ctrl) {
        Rectangle rec = getBounds();

        int nx1 = ctrl.toPrtX(rec.x);
        int ny1 = ctrl.toPrtY(rec.y);
        int nx2 = ctrl.toPrtX(rec.x + rec.width);
        int ny2 = ctrl.toPrtY(rec.y + rec.height);
        Rectangle r = new Rectangle(nx1, ny1, nx2 - nx1, ny2 - ny1);

        g2.drawImage(image, r.x, r.y, r.width, r.height, null);
        g2.setStroke(line);
        g2.setColor(lineColor);
        g2.draw(getPrtBounds(ctrl));
    }

    // Override：***************************************************************************
    public boolean selected(int px, int py) {
        return getBounds().contains(px, py);
    }

    public void setImage(BufferedImage img) {
        try {
            // The pixels are redrawn into a new ARGB buffer, so later changes to the caller's
            // image do not show here. A null argument fails at getWidth before the field is
            // touched; the exception is swallowed and the previous picture is kept.
            int w = img.getWidth();
            int h = img.getHeight();
            this.img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D ig = this.img.createGraphics();
            ig.drawImage(img, 0, 0, null);
            ig.dispose();
        } catch (Exception e) {
        }
    }

    // Override：****************************************************************************
    public String toXML() {
        StringBuilder sb = new StringBuilder(256);

        sb.append("<Image id=").append(XMLUtil.cvt(id));
        sb.append(" lineType=").append(XMLUtil.cvt(lineType));
        sb.append(" lineWidth=").append(XMLUtil.cvt(lineWidth)).append(">");
        sb.append(Utils.cvt("LineColor", lineColor));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // ImageIO.write rejects a null image with an exception, which is caught here. The
            // stream then stays empty and no ImgData element is written.
            ImageIO.write(img, "png", bytes);
        } catch (Exception e) {
        } finally {
            try {
                bytes.close();
            } catch (Exception e) {
            }
        }

        if (bytes != null & bytes.size() > 0) {
            sb.append("<ImgData><![CDATA[");
            sb.append(Base64Util.base64Encode(bytes.toByteArray()));
            sb.append("]]></ImgData>");
        }

        // The bounds follow the image data, so they are the last child of the element.
        sb.append(Utils.cvt(getBounds()));
        sb.append("</Image>");

        return sb.toString();
    }

}
