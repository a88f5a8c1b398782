/*
 * An outline-only index element: it is never selectable, and it draws and prints its bounds
 * straight onto the Graphics it is given.
 */
package calnovan.print;

import java.awt.Graphics2D;

public class DocIndexView extends DocIndex {

    public DocIndexView() {
        setID("DocIndexView_" + System.currentTimeMillis());
        msg = "DocIndexView";
    }

    // Override：*******************************************************************************
    public boolean selected(int px, int py) {
        return false;
    }

    public void draw(Graphics2D g, DocCtrl ctrl) {
        // No copy of the Graphics is made, so the stroke and colour set here stay on the caller's
        // Graphics afterwards.
        g.setStroke(line);
        g.setColor(lineColor);
        g.draw(getScrBounds(ctrl));
    }

    public void print(Graphics2D g, DocCtrl ctrl) {
        g.setStroke(line);
        g.setColor(lineColor);
        g.draw(getPrtBounds(ctrl));
    }

}
