/*
 * Collects polygon vertices through the inherited area tool. Once the mark count passes two, it
 * draws the marks as a search polygon add-on and fires a "SearchPolygon" event with a closed ring.
 * A left press with no marks yet first removes earlier "Srch" add-ons, so a new polygon replaces
 * old search shapes.
 */
package calnovan.view.tool;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XPolygon;
import calnovan.view.AddOnSrchPoly;
import calnovan.view.MapEvent;
import calnovan.view.SrchAreaEvent;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class SrchPoly extends CalcArea {
    @Override
    public String getName() {
        return "SrchPoly";
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            try {
                // Clearing only when no marks exist keeps the vertices of a polygon already being
                // drawn. Any exception from the removal is swallowed so the press still reaches
                // the parent tool.
                if (marks.size() == 0) {
                    mapView.removeAddOnTypes("Srch");
                    mapView.redrawAddOnScreen();
                }
            } catch (Exception ex) {
            }
        }
        super.mousePressed(e);
    }

    @Override
    protected void doAfterDrawLine(Point2D.Double pt) {
        if (isMarking()) {
            addUnCrossedMark(pt,true);
            // Drawing, firing and clearing happen together as soon as a third mark is held, so
            // marking restarts after each polygon.
            if (marks.size() > 2) {
                AddOnSrchPoly plug = new AddOnSrchPoly(
                        "SrchPoly" + System.currentTimeMillis());
                plug.setVisible(true);
                plug.set(getMarks());
                mapView.insertAddOnShape(plug);
                mapView.redrawAddOnScreen();
                eventSearchPolygon(getMarks());
                clearMarking();
            }
        }
    }

    private void eventSearchPolygon(Point2D.Double[] marks) {
        CoordinateSeq seq = new CoordinateSeq(marks.length);
        for(Point2D.Double p : marks) {
            seq.append(p.x,p.y);
        }
        // The ring is closed when the first and last marks differ: marks A, B, C become the
        // sequence A, B, C, A.
        if(marks[0].x!=marks[marks.length -1].x || marks[0].y!=marks[marks.length -1].y){
            seq.append(marks[0].x,marks[0].y);
        }
        MapEvent event = new MapEvent(this, new SrchAreaEvent(new XPolygon(seq)), "SearchPolygon");
        mapView.fireMapEvent(event);
    }
}
