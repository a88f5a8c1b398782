/*
 * Contract shared by the drawable map shapes: style properties, points in world coordinates, a
 * focus flag, hit tests that take a ScaleCtrl and a clicked pixel, screen and view focus
 * rendering, and XML serialization.
 */
package calnovan.map.draw;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * 绘制图形接口
 * 
 */
public interface GrShape {

	// 捕捉大小
	public static final int SNAP = 10;

	// 设置字体
	public void setFont(Font f);

	public Font getFont();

	// 字体色
	public void setFontColor(Color c);

	public Color getFontColor();

	// 线型
	public void setLineType(int type);

	public void setLineWidth(float w);

	public int getLineType();

	public float getLineWidth();

	// 线色
	public void setLineColor(Color c);

	public Color getLineColor();

	// 填充色
	public void setFillColor(Color c);

	public Color getFillColor();

	// 文字
	public void setText(String text);

	public String getText();

	// 坐标
	public void setPoints(Point2D.Double[] ps);

	public Point2D.Double[] getPoints();

	// 是否具有焦点
	public boolean hasFocus();

	public void setFocus(boolean s);

	// 捕捉一个顶点
	public int snapSelected(ScaleCtrl ctrl, int px, int py);

	// 选择
	public boolean selected(ScaleCtrl ctrl, int px, int py);

	// 屏幕焦点显示
	public void drawScreenFocus(MapView view, Graphics2D g2);

	// 视图焦点显示
	public void drawViewFocus(MapView view, Graphics2D g2);

	// GrShape转换为XML文件
	public String toXML();
}
