/*
 * Zooms the map in, either on a single or double left click or on release of a dragged rectangle.
 * Both paths pass a screen rectangle to the inherited zoom call. Any exception is discarded so the
 * event handler never throws.
 */
package calnovan.view.tool;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ZoomIn extends MapTool {
    public String getName()
    {
        return "ZoomIn";
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() > 2) {
            return;
        }
        try {
            int scrWidth = mapView.getWidth();
            int scrHeight = mapView.getHeight();
            // The target rectangle is half the view's size and centered on the click. An 800x600
            // view clicked at (400,300) gives (200,150)-(600,450), so the map shows half the width
            // it did.
            int x1 = e.getX() - scrWidth / 4;
            int y1 = e.getY() - scrHeight / 4;
            int x2 = x1 + scrWidth / 2;
            int y2 = y1 + scrHeight / 2;
            zoom(x1, y1, x2, y2);
        }
        catch (Exception ex){}

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        try {
            if (checkExtent()) {
                checkRatio();
                // The drag corners are copied before reset clears the drag state, and the zoom
                // then uses the copies.
                int x1 = start_x;
                int y1 = start_y;
                int x2 = end_x;
                int y2 = end_y;
                reset();
                zoom(x1, y1, x2, y2);
            }
            reset();
            mapView.repaint();
        }
        catch (Exception ex){}

    }

    @Override
    public void drawMapToolEvent(Graphics g) {
        super.drawMapToolEvent(g);
        // The zoom rectangle is drawn in every state except 12 and 13.
        if (state != 12 && state != 13) {
            drawZoomEvent(g);
        }
    }
}
