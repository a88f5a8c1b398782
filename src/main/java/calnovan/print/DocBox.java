/*
 * Models a rectangle on the page whose two opposite corners are the start and end points it
 * inherits. It draws its outline on screen through the DocCtrl screen conversions, and on paper
 * through the print bounds. When focused, it adds a round handle at the middle of each side.
 * hasSnap tells which of those handles a page point lies on, and moveSnap moves that side by a
 * delta; both use the same four snap codes, so a code returned by one can be passed straight to
 * the other. selected hits only near the outline, and toXML writes the box as a Box element.
 */
package calnovan.print;

import calnovan.utils.XMLUtil;
import calnovan.view.style.StrokeManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class DocBox extends DocLine {

    public DocBox() {
        setID("DocBox_" + System.currentTimeMillis());
    }

    // Override：*******************************************************************************
    public void draw(Graphics2D g, DocCtrl ctrl) {
        // Work on a copy so the colour and stroke set here do not stay on the caller's Graphics;
        // the copy is released at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        int sx = ctrl.toScrX(getSX());
        int sy = ctrl.toScrY(getSY());
        int ex = ctrl.toScrX(getEX());
        int ey = ctrl.toScrY(getEY());

        // Both branches draw the same outline; focus only adds the handles, and drawFocus draws
        // the outline once more with the given colour.
        if (focus == true) {
            g2.setColor(lineColor);
            g2.setStroke(line);
            g2.draw(getScrBounds(ctrl));
            drawFocus(g2, lineColor, sx, sy, ex, ey, ctrl);
        } else {
            g2.setColor(lineColor);
            g2.setStroke(line);
            g2.draw(getScrBounds(ctrl));
        }

        g2.dispose();
    }

    /**
     * Each handle is a 10-pixel circle centred on a side midpoint, because r is half the diameter.
     * For sx=100, ex=200, sy=50, ey=150 the left handle's oval starts at (95, 95) and is centred
     * on (100, 100). The red fill is drawn first and the black ring after it, so the ring stays
     * visible on top.
     */
    protected void drawFocus(Graphics2D g2, Color c, int sx, int sy, int ex, int ey, DocCtrl ctrl) {
        g2.setColor(c);
        g2.draw(getScrBounds(ctrl));
        // Switch to the default stroke after the outline, so the handle rings do not take the
        // element's own line style.
        g2.setStroke(StrokeManager.getManager().getDefaultLine());

        int r = 5;
        g2.setColor(Color.RED);
        g2.fillOval(sx - r, sy + (ey - sy) / 2 - r, 10, 10); // 起点
        g2.fillOval(ex - r, sy + (ey - sy) / 2 - r, 10, 10); // 终点
        g2.fillOval(sx + (ex - sx) / 2 - r, sy - r, 10, 10); // 起点
        g2.fillOval(sx + (ex - sx) / 2 - r, ey - r, 10, 10); // 终点

        g2.setColor(Color.BLACK);
        g2.drawOval(sx - r, sy + (ey - sy) / 2 - r, 10, 10); // 起点
        g2.drawOval(ex - r, sy + (ey - sy) / 2 - r, 10, 10); // 终点
        g2.drawOval(sx + (ex - sx) / 2 - r, sy - r, 10, 10); // 起点
        g2.drawOval(sx + (ex - sx) / 2 - r, ey - r, 10, 10); // 终点
    }

    public void print(Graphics2D g, DocCtrl ctrl) {
        Graphics2D g2 = (Graphics2D) g.create();

        g2.setColor(lineColor);
        g2.setStroke(line);
        g2.draw(getPrtBounds(ctrl));

        g2.dispose();
    }

    // Override：*******************************************************************************
    public int hasSnap(int x, int y) {
        // Uses the stored coordinates directly, so x and y must be page coordinates, for example
        // from toPageX and toPageY, not screen pixels.
        int sx = getSX();
        int sy = getSY();
        int ex = getEX();
        int ey = getEY();

        // Side midpoints are tested in page units with a tolerance of 1. The codes are LEFT_SNAP for
        // the start-x side, RIGHT_SNAP for the end-x side, TOP_SNAP for the start-y side and
        // BOTTOM_SNAP for the end-y side; moveSnap takes the same codes.
        double d = Point2D.distance(sx, sy + (ey - sy) / 2, x, y); // 起点
        // The sides are tested in the order left, right, top, bottom, and the first match wins. On
        // a box with zero width the left and right handles coincide, so LEFT_SNAP is returned.
        if (d <= 1.0) return LEFT_SNAP;

        d = Point2D.distance(ex, sy + (ey - sy) / 2, x, y); // 终点
        if (d <= 1.0) return RIGHT_SNAP;

        d = Point2D.distance(sx + (ex - sx) / 2, sy, x, y); // 起点
        if (d <= 1.0) return TOP_SNAP;

        d = Point2D.distance(sx + (ex - sx) / 2, ey, x, y); // 终点
        if (d <= 1.0) return BOTTOM_SNAP;

        // NON_SNAP means no handle was hit; moveSnap changes nothing for it.
        return NON_SNAP;
    }

    // Override：*******************************************************************************
    public boolean selected(int px, int py) {
        // 得到顶点(先得到坐标（逻辑坐标<top,left><right,top><right,bottom><left,bottom><left,top>))
        double[] seq = new double[] { getSX(), getSY(), getEX(), getSY(), getEX(), getEY(),
                getSX(), getEY(), getSX(), getSY() };

        // 每个点的位置....
        int n = seq.length / 2;
        // x indexes the flat array and moves by 2 per point, so each pass reads one corner and the
        // next one.
        int x = 0;

        // 遍历每个点...
        for (int i = 0; i < n - 1; i++, x = x + 2) {
            double tx1 = seq[x];
            double ty1 = seq[x + 1];
            double tx2 = seq[x + 2];
            double ty2 = seq[x + 3];
            // Each of the four edges is tested with a tolerance of 1 page unit. A point strictly
            // inside the box, away from every edge, is not selected.
            double d = Line2D.ptSegDist(tx1, ty1, tx2, ty2, px, py);
            if (d <= 1.0) return true;
        }

        // 不满足条件...
        return false;
    }

    /**
     * Left and top move the start point, and right and bottom move the end point, each along one
     * axis only. For a start point of (10, 20), LEFT_SNAP with dx=5 and dy=3 gives (15, 20); dy is
     * ignored. Unknown codes change nothing.
     */
    public void moveSnap(int type, int dx, int dy) {
        switch (type) {
            case LEFT_SNAP:
                setStartPoint(getSX() + dx, getSY());
                break;
            case TOP_SNAP:
                setStartPoint(getSX(), getSY() + dy);
                break;
            case RIGHT_SNAP:
                setEndPoint(getEX() + dx, getEY());
                break;
            case BOTTOM_SNAP:
                setEndPoint(getEX(), getEY() + dy);
                break;
        }
    }

    // Override：*******************************************************************************
    public String toXML() {
        // The capacity is only an initial size; the builder grows as the attributes and child
        // elements are appended.
        StringBuilder sb = new StringBuilder(50);
        sb.append("<Box id=").append(XMLUtil.cvt(id));
        sb.append(" lineType=").append(XMLUtil.cvt(lineType));
        sb.append(" lineWidth=").append(XMLUtil.cvt(lineWidth)).append(">");
        sb.append(Utils.cvt("LineColor", lineColor));
        sb.append(Utils.cvt(getBounds()));
        sb.append("</Box>");

        return sb.toString();
    }

}
