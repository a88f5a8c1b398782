/*
 * Converts document positions between page millimetres, screen pixels at the toolkit's resolution,
 * and print points at 72 per inch. Every conversion is measured from the paper centre, so the
 * centre of the paper lands on the centre of the view or of the imageable area. The paper size has
 * to be set first, through setPaperSize or setPrintViewSize; calcViewSize then places the unscaled
 * page rectangle in the window, and calcScaledViewBound shrinks it by viewScale into scaledBounds.
 * The screen conversions read scaledBounds, which is null until setDesignViewSize or
 * setPrintViewSize has run, and the print conversions read pageFormat, which setPrintPageFormat
 * supplies.
 */
package calnovan.print;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.print.PageFormat;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public class DocCtrl {

    // 单位转换/////////////////////////////////////////////////////////////////////////////////
    public static final double MM2INCH = 0.0393701; // 毫米转为英寸
    public static final double INCH2MM = 25.4; // 英寸转为毫米
    public static final double PRINT_DPI = 72; // 打印分辨率

    // 成员///////////////////////////////////////////////////////////////////////////////////////
    protected double paperWidth = Double.MIN_VALUE; // 纸的大小（毫米）
    protected double paperHeight = Double.MIN_VALUE;
    protected Rectangle scrViewBounds = null; // 屏幕显示区域范围（设备坐标系屏幕像素）
    protected Rectangle scaledBounds = null; // 屏幕缩放后的
    protected PageFormat pageFormat = null; // 页面的大小
    protected double viewScale = 1.0; // 显示比例

    /**
     * The centre is rounded to whole millimetres; a 297 mm width gives 149.
     */
    private int paperCenterX = 0; // 纸的中心点
    private int paperCenterY = 0;

    // 构造函数///////////////////////////////////////////////////////////////////////////////////

    public DocCtrl() {
    }

    // 方法///////////////////////////////////////////////////////////////////////////////////////

    public int getOrientation() {
        // Square paper counts as portrait, because only a strictly wider sheet is landscape.
        if (paperWidth > paperHeight)
            return PageFormat.LANDSCAPE;
        else
            return PageFormat.PORTRAIT;
    }

    /**
     * The Dimension is read as millimetres, so only whole-millimetre sizes can be set here.
     */
    public void setPaperSize(Dimension dim) {
        paperWidth = dim.width;
        paperHeight = dim.height;
        paperCenterX = (int) Math.round(paperWidth * 0.5);
        paperCenterY = (int) Math.round(paperHeight * 0.5);
    }

    public double getPaperHeight() {
        return paperHeight;
    }

    public double getPaperWidth() {
        return paperWidth;
    }

    /**
     * Needs scrViewBounds, which is set by setDesignViewSize or setPrintViewSize.
     */
    public Dimension getPageBound() {
        return new Dimension(scrViewBounds.width, scrViewBounds.height);
    }

    public Rectangle getScaledBounds() {
        return scaledBounds;
    }

    public double getViewScale() {
        return viewScale;
    }

    public int getViewScaleFactor() {
        // Scales the view factor to an integer; a viewScale of 1.0 gives round(2834.6472) = 2835.
        return (int) Math.round(viewScale * 100 * 28.346472);
    }

    // 显示视图/设置显示大小及显示比例///////////////////////////////////////////////////////////

    // 显示比例
    public void setDesignViewScale(int percent) // 百分比范围：30～100
    {
        // A percentage outside 30 to 100 is ignored and the current scale is kept, so this path
        // never zooms above 1.
        if ((percent > 100) || (percent < 30))
            return;

        viewScale = percent / 100.0;
        calcScaledViewBound(viewScale);
    }

    // 显示大小（设备的分辨率）
    public void setDesignViewSize(int width, int height) {
        // The order matters: calcScaledViewBound reads the scrViewBounds that calcViewSize has
        // just computed.
        calcViewSize(width, height);
        calcScaledViewBound(viewScale);
    }

    // 计算显示窗口
    private void calcViewSize(int scrw, int scrh) {
        Rectangle rec = new Rectangle();
        // At 96 dpi a 210 mm sheet becomes round(210 × 96 × 0.0393701) = 794 pixels.
        int pWidth = mm2ScrPixel(paperWidth);
        int pHeight = mm2ScrPixel(paperHeight);

        // 窗口显示的屏幕中心点
        int cx = scrw / 2;
        int cy = scrh / 2;

        // The page rectangle is centred in the window. Its x or y becomes negative when the page
        // is larger than the window.
        rec = new Rectangle(cx - pWidth / 2, cy - pHeight / 2, pWidth, pHeight);
        scrViewBounds = rec;
    }

    // 打印显示视图
    public void setPrintViewSize(Dimension paper, Dimension scr) {
        // Picks a viewScale that fits the page inside the window with a 10-pixel margin while
        // keeping its proportions. For an 800×600 window and a 210×297 portrait sheet, the height
        // becomes 590 and the width (int)(590 × 210/297) = 417; that is narrower than 800, so it
        // is kept.
        setPaperSize(paper);
        calcViewSize(scr.width, scr.height);
        int mediaOrient = getOrientation();
        Dimension dim = new Dimension();

        if (mediaOrient == PageFormat.PORTRAIT) // 设置为纵向(以高做为尺度）
        {
            dim.height = scr.height - 10;
            dim.width = (int) (dim.height * (paperWidth / paperHeight));

            if (dim.width >= scr.width) {
                dim.width = scr.width - 10;
                dim.height = (int) (dim.width * (paperHeight / paperWidth));
            }
        } else // 设置为横向(以宽为尺度）
        {
            dim.width = scr.width - 10;
            dim.height = (int) (dim.width * (paperHeight / paperWidth));

            if (dim.height >= scr.height) {
                dim.height = scr.height - 10;
                dim.width = (int) (dim.height * (paperWidth / paperHeight));
            }
        }

        // 计算屏幕打印视图显示比例尺
        viewScale = (double) dim.width / (double) scrViewBounds.width;
        calcScaledViewBound(viewScale);
    }

    // 打印对象设置////////////////////////////////////////////////////////////////////////////////
    public void setPrintPageFormat(PageFormat format) {
        pageFormat = format;
    }

    // 屏幕显示的缩放比例（相应的对象才能显示）//////////////////////////////////////////////////
    private void calcScaledViewBound(double scale) {
        // Above 1, scaledBounds is assigned the same Rectangle object as scrViewBounds, so the
        // view does not grow.
        if (scale > 1) // 放大情况不进行缩放
        {
            scaledBounds = scrViewBounds;
            return;
        }

        // Shrinks around the page centre; a 794×1123 page at 0.5 becomes 397×562.
        int scaledWidth = (int) Math.round(scrViewBounds.width * scale);
        int scaledHeight = (int) Math.round(scrViewBounds.height * scale);

        // 窗口显示中心点
        int cx = scrViewBounds.x + scrViewBounds.width / 2;
        int cy = scrViewBounds.y + scrViewBounds.height / 2;

        scaledBounds = new Rectangle(cx - scaledWidth / 2, cy - scaledHeight / 2, scaledWidth, scaledHeight);
    }

    // 逻辑视图-->屏幕/////////////////////////////////////////////////////////////////////////
    public int toScrX(int x) {
        // Converts the millimetre offset from the paper centre to pixels and applies the zoom,
        // rounding twice. With a 210 mm width at 96 dpi and a scale of 0.5, x=0 gives an offset of
        // 105 mm, then 397 pixels, then 199, so the result lies 199 pixels left of the scaled
        // centre.
        int dx = paperCenterX - x;                              // 以页面中心为参照点
        int px = (int) Math.round(mm2ScrPixel(dx) * 1.0 * viewScale); // 屏幕像素尺寸

        return (int) ((scaledBounds.x + scaledBounds.width * 0.5) - px);
    }

    public int toScrY(int y) {
        int dy = paperCenterY - y;                              // 以页面中心为参照点
        int px = (int) Math.round(mm2ScrPixel(dy) * 1.0 * viewScale); // 屏幕像素尺寸

        return (int) (scaledBounds.y + scaledBounds.height * 0.5 - px);
    }

    // 逻辑视图-->打印/////////////////////////////////////////////////////////////////////////////
    public int toPrtX(int x) {
        // The fit scale is recomputed on every call from the imageable area and the paper size in
        // points. Taking the smaller of the two ratios keeps the page's proportions. The result is
        // centred on half the imageable width and does not add the imageable X offset.
        double pw = pageFormat.getImageableWidth(); //调整有关比例参数
        double ph = pageFormat.getImageableHeight();
        double scaleX = pw / (mm2PrtPixel(paperWidth) * 1.0);
        double scaleY = ph / (mm2PrtPixel(paperHeight) * 1.0);
        double newScrScale = Math.min(scaleX, scaleY);

        int dx = paperCenterX - x;                      // 以页面中心为参照点
        int px = (int) Math.round(mm2PrtPixel(dx) * 1.0 * newScrScale); // 打印像素尺寸

        return (int) (pw * 0.5) - px;
    }

    /**
     * Same fitting as toPrtX, applied to the vertical axis.
     */
    public int toPrtY(int y) {
        double pw = pageFormat.getImageableWidth(); //调整有关比例参数
        double ph = pageFormat.getImageableHeight();
        double scaleX = pw / (mm2PrtPixel(paperWidth) * 1.0);
        double scaleY = ph / (mm2PrtPixel(paperHeight) * 1.0);
        double newScrScale = Math.min(scaleX, scaleY);

        int dy = paperCenterY - y;                      // 以页面中心为参照点
        int px = (int) Math.round(mm2PrtPixel(dy) * 1.0 * newScrScale); // 打印像素尺寸
        return (int) (ph * 0.5) - px;
    }

    // 反向转换  ////////////////////////////////////////////////////////////////////////////
    public int toPageX(int x)// 屏幕-->页面
    {
        // Reverses toScrX: it removes the zoom, converts pixels to whole millimetres, and measures
        // from the paper centre. A round trip can therefore be off by about a millimetre.
        int dx = (int) ((scaledBounds.x + scaledBounds.width * 0.5 - x) * 1.0 / viewScale);
        int mm = scrPixel2MM(dx);
        return (int) (paperCenterX - mm);
    }

    public int toPageY(int y) // 屏幕-->页面
    {
        int dy = (int) ((scaledBounds.y + scaledBounds.height * 0.5 - y) * 1.0 / viewScale);
        int mm = scrPixel2MM(dy);
        return (int) (paperCenterY - mm);
    }

    // 有关大小转换工具/////////////////////////////////////////////////////////////////////////////////
    public static Dimension getViewSize(MediaSizeName sizeName, int orient) {
        // The millimetre sizes are truncated, so 215.9 becomes 215. The view adds 10 pixels to
        // each side length, and landscape swaps width and height.
        MediaSize size = MediaSize.getMediaSizeForName(sizeName);
        int width = (int) size.getX(MediaSize.MM);  // 获得毫米尺寸
        int height = (int) size.getY(MediaSize.MM);

        Dimension dim = new Dimension(mm2ScrPixel(width) + 10, mm2ScrPixel(height) + 10);

        if (orient == PageFormat.LANDSCAPE) // 横向
            dim.setSize(mm2ScrPixel(height) + 10, mm2ScrPixel(width) + 10);

        return dim;
    }

    public static Dimension getPaperSize(MediaSizeName sizeName) {
        MediaSize size = MediaSize.getMediaSizeForName(sizeName);
        // Returns the portrait size in whole millimetres; the caller swaps the values for
        // landscape.
        int width = (int) size.getX(MediaSize.MM);  // 获得毫米尺寸
        int height = (int) size.getY(MediaSize.MM);

        return new Dimension(width, height);
    }

    // 转换函数////////////////////////////////////////////////////////////////////////////////////////
    public static double prtPixel2MM(int pixel) {
        // 72 points per inch, so 72 points gives 25.4 mm.
        return pixel / PRINT_DPI * INCH2MM;
    }

    public static int scrPixel2MM(int pixel) {
        // Rounds to whole millimetres; at 96 dpi, 100 pixels gives round(26.46) = 26.
        int mm = (int) Math.round(pixel * 1.0 / Toolkit.getDefaultToolkit().
                                                       getScreenResolution() * INCH2MM);
        return mm;
    }

    public static int mm2ScrPixel(double mm) { // 毫米转屏幕像素粗略
        int pixels = (int) Math.round(mm * Toolkit.getDefaultToolkit().getScreenResolution() *
                MM2INCH);

        return pixels;
    }

    public static double mm2PrtPixel(double mm) { // 毫米转打印像素粗略
        // The value is rounded to a whole point even though it is returned as a double; 210 mm
        // gives 595.
        double pixels = Math.round(mm * PRINT_DPI * MM2INCH);

        return pixels;
    }

    // 屏幕字体与打印字体转换//////////////////////////////////////////////////////////////////////////
    public Font toPrtFont(Font font) {
        // Scales the font size by the ratio of print points to screen dpi; at 96 dpi a 12-point
        // font becomes 9.
        double fontScale = PRINT_DPI / (double) Toolkit.getDefaultToolkit().
                                                       getScreenResolution(); // 屏幕字体转化为打印用分辨率字体
        Font newFont = font.deriveFont((float) (font.getSize2D() * fontScale));

        return newFont;
    }

    public int getScrLabelViewSize(int size) {
        // 屏幕字体转化为标签显示尺寸
        float newSize = (float) (size * 2.0f / 3.0f);
        return (int) newSize;
    }

    public Font getScaledFont(Font font) {
        // The size follows the current zoom without rounding, so a 12-point font at 0.5 becomes
        // 6.0.
        float newSize = (float) (font.getSize2D() * viewScale);
        Font newFont = font.deriveFont((float) (newSize));

        return newFont;
    }
}
