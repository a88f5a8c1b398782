/*
 * Lets the user drag out a circle. The inherited box tool collects a center and an edge point.
 * While the user drags, this class paints a translucent circle with a radius label. On completion
 * it inserts a radius add-on and fires a "SearchRadius" event holding the center coordinate and
 * the world distance to the edge point. A left press first removes earlier "Srch" add-ons.
 */
package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnSrchRadius;
import calnovan.view.MapEvent;
import calnovan.view.SrchRadiusEvent;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class SrchRadius extends BoxTool {
    @Override
    public String getName() {
        return "SrchRadius";
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            mapView.removeAddOnTypes("Srch");
            mapView.redrawAddOnScreen();
        }
        super.mousePressed(e);
    }

    @Override
    protected void doAfterDrawBox() {
        Point2D.Double[] marks = getMarks();
        // With fewer than two marks, nothing is drawn or fired and the marks are left as they are.
        if(marks.length<2) {
            return;
        }
        double sx = marks[0].x;
        double sy = marks[0].y;
        double ex = marks[1].x;
        double ey = marks[1].y;
        AddOnSrchRadius plug = new AddOnSrchRadius("SrchRadius" + System.currentTimeMillis());
        plug.setVisible(true);
        plug.set(sx, sy, ex, ey);
        mapView.insertAddOnShape(plug);
        mapView.redrawAddOnScreen();
        eventSearchRadius(sx, sy, ex, ey);
        clearMarking();
    }

    private void eventSearchRadius(double sx, double sy, double ex, double ey) {
        // The radius is the Euclidean distance in world units. For example, center (0,0) and edge
        // (300,400) give 500.
        double dist = Point2D.distance(sx, sy, ex, ey);
        MapEvent event = new MapEvent(this, new SrchRadiusEvent(new Coordinate(sx,sy),dist), "SearchRadius");
        mapView.fireMapEvent(event);
    }

    @Override
    protected void drawBox(Graphics g, Point2D.Double[] pts) {
        // Color and stroke changes are made on a copy, so the caller's Graphics keeps its
        // settings.
        Graphics2D g2 = (Graphics2D) g.create();
        double radius = 0;
        int sx = 0, sy = 0, ex = 0, ey = 0;
        if (pts == null || pts.length == 0) {
            return;
        }
        ScaleCtrl mapCtrl = mapView.getScaleCtrl();
        // One mark means a drag in progress: the center comes from the mark and the edge from the
        // current end position in screen pixels. Converting the center to the view and back to
        // world rounds it to a whole pixel before the radius is measured.
        if (pts.length == 1) {
            sx = (int) mapCtrl.toViewX(pts[0].x);
            sy = (int) mapCtrl.toViewY(pts[0].y);
            ex = getEndX();
            ey = getEndY();
            radius = Point2D.distance(mapCtrl.toWorldX(sx), mapCtrl.toWorldY(sy),
                                      mapCtrl.toWorldX(ex), mapCtrl.toWorldY(ey));
        } else if (pts.length == 2) {
            // With two marks, the labeled radius is measured in world units directly, while the
            // drawn circle uses the truncated pixel positions.
            radius = Point2D.distance(pts[0].x, pts[0].y, pts[1].x, pts[1].y);
            sx = (int) mapCtrl.toViewX(pts[0].x);
            sy = (int) mapCtrl.toViewY(pts[0].y);
            ex = (int) mapCtrl.toViewX(pts[1].x);
            ey = (int) mapCtrl.toViewY(pts[1].y);
        } else {
            return;
        }
        // A zero-length screen radius draws neither the circle nor the label.
        if (sx == ex && sy == ey) {
            return;
        }
        LineStyle line = mapView.getLineStyle();
        FillStyle fill = mapView.getFillStyle();
        // This is the screen radius in whole pixels. The oval's bounding box is centered on (sx,
        // sy) and is 2*dis wide and high.
        int dis = (int) Point2D.distance(sx, sy, ex, ey);
        Color c = fill.getColor();
        // An alpha of 100 out of 255 keeps the fill color translucent, so the map stays visible
        // under the circle.
        g2.setColor(new Color(c.getRed(),c.getGreen(),c.getBlue(),100));
        g2.fillOval(sx - dis, sy - dis, dis * 2, dis * 2);
        g2.setColor(line.getColor());
        g2.setStroke(line.getStroke());
        g2.drawOval(sx - dis, sy - dis, dis * 2, dis * 2);
        g2.drawLine(sx, sy, ex, ey);
        StringBuilder sb = new StringBuilder(100);
        FontMetrics fm = g2.getFontMetrics(mapView.getTextStyle().getMaxFont());
        String pattern = "#######.##";
        // Radii of 1000 or more are shown in kilometres: 2500 becomes 2.5 with " km", while 750
        // keeps " m".
        if (radius >= 1000) {
            radius /= 1000;
            sb.append(radius <= 0 ? "0" : StrUtil.format(radius, pattern)).append(
                    " km");
        } else {
            sb.append(radius <= 0 ? "0" : StrUtil.format(radius, pattern)).append(
                    " m");
        }
        // Half the label's text width and a fixed height of 20 pixels are passed along, so the
        // bordered label is placed relative to the edge point.
        int xlen = fm.stringWidth(sb.toString()) / 2;
        int ylen = 20;
        int cx = ex;
        int cy = ey;
        CalcDist.drawBorderString(g2, sb.toString(), cx, cy, xlen, ylen,
                                  mapView);
        sb = null;
        g2.dispose();

    }
}
