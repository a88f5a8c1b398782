/*
 * Draws line and multi-line features and places their labels. renderShape strokes the geometry
 * with its line style and, when the style asks for arrows, marks each member line with a dot at
 * its first vertex and a filled arrow head at its last. Labels with align 15 go through
 * setLinearTextLabel and getTextLinear, which build a screen-space path of about the text's width,
 * centred on the line. checkAngle orients that path so it runs left to right, and the path plus a
 * widened outline of it are stored on the LabelObject.
 */
package calnovan.view;

import calnovan.geom.AnyVertex;
import calnovan.geom.Coordinate;
import calnovan.geom.CoordinateSeq;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.view.style.LabelItem;
import calnovan.view.style.LabelObject;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.TextStyle;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

public class LineStringLayer extends FeatureLayer {

    public LineStringLayer(MapView view, LayerInfo info) {
        super(view, info);
    }

    public void renderShape(XGeometry geom, Style style, Graphics2D g2d) {
        LineStyle lineStyle = style.getLineStyle();
        drawPath(geom, lineStyle, g2d);
        if (lineStyle.isArrow()) {
            ScaleCtrl ctrl = mapView.getScaleCtrl();
            // Type 2 is cast to a single XLineString and type 5 to an XMultiLineString; any other
            // type is drawn as a path but gets no arrows.
            if (geom.getType() == 2) {
                CoordinateSeq[] seq = { ((XLineString) geom).getCoordinate() };
                drawArrow(seq, ctrl, lineStyle, g2d);
            } else if (geom.getType() == 5) {
                CoordinateSeq[] seq = ((XMultiLineString) geom).getCoordinate();
                drawArrow(seq, ctrl, lineStyle, g2d);
            }
        }
    }

    /**
     * Draws a dot at the start and an arrow head at the end of each line.
     * 
     * @param seq
     * @param ctrl
     * @param style
     * @param g2d
     */
    public static void drawArrow(CoordinateSeq[] seq, ScaleCtrl ctrl, LineStyle style, Graphics2D g2d) {
        g2d.setColor(style.getColor());
        Stroke st = style.getStroke();
        if (st != null)
            g2d.setStroke(st);
        int x, y, p1x, p1y, p2x, p2y;
        // Dot diameter grows with line width: a width of 2.0 gives 2*2+6 = 10 pixels, and the
        // arrow head below is built at w+2 = 12.
        int w = ((int) (style.getWidth() * 2.0f)) + 6;
        Coordinate start, p1, p2;
        for (int i = 0; i < seq.length; i++) {
            start = seq[i].get(0);
            x = (int) Math.floor(ctrl.toScreenX(start.x));
            y = (int) Math.floor(ctrl.toScreenY(start.y));
            g2d.fillOval(x - w / 2, y - w / 2, w, w);
            // Each sequence needs at least two coordinates, because the last two points set the
            // arrow's direction.
            p1 = seq[i].get(seq[i].size() - 2);
            p2 = seq[i].get(seq[i].size() - 1);
            p1x = (int) Math.floor(ctrl.toScreenX(p1.x));
            p1y = (int) Math.floor(ctrl.toScreenY(p1.y));
            p2x = (int) Math.floor(ctrl.toScreenX(p2.x));
            p2y = (int) Math.floor(ctrl.toScreenY(p2.y));
            double theta = Utility.findLineAngle(p2x, p2y, p1x, p1y);
            // The arrow shape is rotated by the angle between the last two screen points and then
            // moved to the final point, so its tip sits on the line end.
            AffineTransform at = AffineTransform.getTranslateInstance(p2x, p2y);
            at.rotate(theta);
            Shape shape = at.createTransformedShape(Utility.createArrow(w + 2, 10.0));
            g2d.fill(shape);
        }
    }

    public static void drawPath(Shape shape, LineStyle style, Graphics2D g2d) {
        g2d.setColor(style.getColor());
        Stroke st = style.getStroke();
        if (st != null)
            g2d.setStroke(st);
        // A null stroke from the style keeps whatever stroke g2d already has; renderShape passes
        // the XGeometry itself here as the Shape.
        g2d.draw(shape);
    }

    protected void setTextLabel(LabelObject label, TextStyle fntStyle, LabelItem[] labels, XGeometry geom,
            int mapScale, Graphics2D g2) {
        // align 15 places the label along the line
        if (fntStyle.getAlign() != 15) {
            super.setTextLabel(label, fntStyle, labels, geom, mapScale, g2);
            return;
        }
        setLinearTextLabel(label, fntStyle, labels, geom, mapScale, g2);
    }

    protected XLineString getLineForLinearLabel(XGeometry geom) {
        if (geom instanceof XMultiLineString)
            return ((XMultiLineString) geom).getLongest();
        return (XLineString) geom;
    }

    protected void setLinearTextLabel(LabelObject label, TextStyle fntStyle, LabelItem[] labels, XGeometry geom,
            int mapScale, Graphics2D g2) {
        // setValue is applied to this clone, not to labels[0]; only the first label item is ever
        // used.
        LabelItem lbl = (LabelItem) labels[0].clone();
        // The scale limits are inclusive, so a map scale exactly equal to min or max still gets a
        // label.
        if (mapScale < lbl.getMinScale() || mapScale > lbl.getMaxScale())
            return;
        /********************** set labels **********************/
        String value = null;
        try {
            value = geom.get(lbl.getColumn()).toString();
            lbl.setValue(value);
        } catch (Exception e) {
            Debug.debug(IOUtil.getStackTrace(e));
        }
        // A failed column read is only logged and leaves value null, so this check also skips the
        // label in that case.
        if (StrUtil.isEmpty(value))
            return;
        FontMetrics fm = g2.getFontMetrics(fntStyle.getScaledFont());
        // Ten pixels of padding are added so the path is slightly longer than the text.
        int strWidth = fm.stringWidth(value) + 10;
        int strHeight = fm.getHeight();
        GeneralPath linear = getTextLinear(getLineForLinearLabel(geom), strWidth);
        g2.setStroke(new BasicStroke(1.0f));
        // The path is stroked with round caps at twice the font height, and that area is added to
        // the label bounds so other labels can avoid it.
        Stroke st = new BasicStroke(strHeight * 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        label.expandBounds(new Area(st.createStrokedShape(linear)));
        label.setTextStyle(fntStyle);
        label.setText(new LabelItem[] { lbl });
        label.setTextPath(linear);
    }

    private GeneralPath getTextLinear(XLineString line, int txtLength) {
        CoordinateSeq seq = ScaleCtrl.toScreen(line.getCoordinate(), mapView.getScaleCtrl());
        checkAngle(seq);
        double lineLength = Utility.length(seq);
        // When the line is no longer than the text, the whole screen line is used as the text
        // path.
        if (lineLength <= txtLength) {
            return seq.toPath();
        }
        AnyVertex mp = Utility.getAwayPoint(seq, lineLength / 2);
        Dimension size = mapView.getSize();
        int x1 = 0, y1 = 0, x2 = x1 + size.width, y2 = y1 + size.height;
        // If the line's midpoint is off the view, the line is clipped to the view rectangle and
        // the longest visible piece is used, so the label lands where it can be seen.
        if (mp.getX() < x1 || mp.getY() < y1 || mp.getX() > x2 || mp.getY() > y2) {
            CoordinateSeq[] visibleParts = Utility.intersects(seq, new Envelope(x1, y1, x2, y2));
            if (visibleParts != null && visibleParts.length > 0) {
                XMultiLineString mline = new XMultiLineString(visibleParts);
                seq = mline.getLongest().getCoordinate();
                checkAngle(seq);
                lineLength = Utility.length(seq);
                if (lineLength <= txtLength)
                    return seq.toPath();
            }
        }
        double halfLineLength = lineLength / 2;
        // txtLength is an int, so halving truncates before widening: 51 becomes 25.
        double halfTxtLength = txtLength / 2;
        // Example: lineLength 200 and txtLength 60 put start at distance 70 and end at 130, a
        // 60-pixel stretch centred on the midpoint.
        double dist = halfLineLength - halfTxtLength;
        AnyVertex start = Utility.getAwayPoint(seq, dist);
        dist = halfLineLength + halfTxtLength;
        AnyVertex end = Utility.getAwayPoint(seq, dist);
        GeneralPath linear = new GeneralPath(GeneralPath.WIND_NON_ZERO, seq.size());
        linear.moveTo(start.getX(), start.getY());
        // Vertices from the one after start's index up to end's index are added, so the text path
        // follows any bends between the two cut points.
        int sIndex = start.getGeomVertexIndex() + 1;
        int eIndex = end.getGeomVertexIndex();
        for (int x = sIndex; x <= eIndex; x++) {
            linear.lineTo(seq.getX(x), seq.getY(x));
        }
        linear.lineTo(end.getX(), end.getY());
        return linear;
    }

    private void checkAngle(CoordinateSeq seq) {
        Coordinate cd1 = seq.get(0), cd2 = seq.get(seq.size() - 1);
        // Lines whose first and last points are equal, such as closed rings, are left as they are.
        if (cd1.equals(cd2))
            return;
        double theta = Utility.findLineAngle(cd1.x, cd1.y, cd2.x, cd2.y);
        // When the end-to-end angle is outside [-π/2, π/2], the sequence is reversed, so the path
        // runs from left to right on screen.
        if (theta < -Math.PI / 2) {
            theta += Math.PI;
            CoordinateSeq.reverse(seq);
        }
        if (theta > Math.PI / 2) {
            theta -= Math.PI;
            CoordinateSeq.reverse(seq);
        }
    }

}
