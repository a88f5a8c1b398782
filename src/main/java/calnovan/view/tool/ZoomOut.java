/*
 * Zooms the map out on a single or double left click or on release of a dragged rectangle, passing
 * an enlarged screen rectangle to the inherited zoom call. A click uses a rectangle 1.25 times the
 * view size around the click point. A drag extends the dragged box by a full view size on each
 * side. Any exception is discarded.
 */
package calnovan.view.tool;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ZoomOut extends MapTool {
    public String getName()
    {
        return "ZoomOut";
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() > 2) {
            return;
        }
        try {
            int width = mapView.getWidth();
            int height = mapView.getHeight();
            // For example, an 800x600 view clicked at (400,300) gives width 1000 and height 750,
            // so the rectangle is (-100,-75)-(900,675) and more of the map fits in the view.
            width = width + width / 4;
            height = height + height / 4;
            int x1 = e.getX() - width / 2;
            int y1 = e.getY() - height / 2;
            int x2 = x1 + width;
            int y2 = y1 + height;
            zoom(x1, y1, x2, y2);
        }
        catch (Exception ex){}

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        try {
            int width = mapView.getWidth();
            int height = mapView.getHeight();
            if (checkExtent()) {
                checkRatio();
                // The left edge is end_x minus the width and the right edge is start_x plus the
                // width. In an 800-wide view, a drag from 300 to 500 gives -300 to 1100, a
                // 1400-pixel span, so a smaller drag zooms out further.
                int x1 = -(width - end_x);
                int y1 = -(height - end_y);
                int x2 = width + start_x;
                int y2 = height + start_y;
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
        if (state != 12 && state != 13) {
            drawZoomEvent(g);
        }
    }
}
