/*
 * Lets the user pick two map points with single left clicks, draws a line between them as a map
 * add-on and fires a "SearchCross" map event that carries both points in world coordinates. Press
 * and release only record screen positions in the inherited fields. The click handler converts
 * each click through the view's scale control and collects marks until two exist. It then draws,
 * fires and clears the marks. A double click ends marking without firing anything.
 */
package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.view.AddOnSrchCross;
import calnovan.view.MapEvent;
import calnovan.view.SrchCrossEvent;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class SrchCross extends LineTool {
    @Override
    public String getName() {
        return "SrchCross";
    }

    @Override
    public int getType() {
        return 200;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        cur_x = end_x = start_x = e.getX();
        cur_y = end_y = start_y = e.getY();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        cur_x = end_x = e.getX();
        cur_y = end_y = e.getY();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        // Cross add-ons already on the view are removed before the click is handled, so each new
        // pick starts from a cleared layer.
        mapView.removeAddOnShape(AddOnSrchCross.class);
        mapView.redrawAddOnScreen();
        ScaleCtrl ctrl = mapView.getScaleCtrl();
        int clickCount = e.getClickCount();
        Point2D.Double pt = new Point2D.Double(ctrl.toWorldX(e.getX()),
            ctrl.toWorldY(e.getY()));
        if (clickCount == 1) {
            // A click outside a marking session starts a fresh one. Otherwise the point joins the
            // marks already collected.
            if(!isMarking())
            {
                clearMarking();
                setMarking(true);
            }
            addMark(pt);
            // Only the first two marks are used. For example, clicks at world (10,20) and then
            // (30,40) give a line and an event from (10,20) to (30,40), and the marks are then
            // cleared for the next pair.
            if (getMarkSize()>= 2) {
                doAfterDrawLine(marks.get(0).x,marks.get(0).y,marks.get(1).x,marks.get(1).y);
                eventSearchCross(marks.get(0).x,marks.get(0).y,marks.get(1).x,marks.get(1).y);
                clearMarking();
            }
        } else if (clickCount >= 2) {
            setMarking(false);
        }
        mapView.repaint();
    }

    private void eventSearchCross(double sx, double sy, double ex, double ey) {
        MapEvent event = new MapEvent(this, new SrchCrossEvent(new Coordinate(sx,sy),new Coordinate(ex,ey)), "SearchCross");
        mapView.fireMapEvent(event);
    }

    protected void doAfterDrawLine(double sx, double sy, double ex, double ey) {
        AddOnSrchCross plug = new AddOnSrchCross("CROSS" +
            System.currentTimeMillis());
        plug.setVisible(true);
        plug.set(sx, sy, ex, ey);
        mapView.insertAddOnShape(plug);
        mapView.redrawAddOnScreen();
    }
}
