package calnovan.view.tool;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XPolygon;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnSrchBox;
import calnovan.view.MapEvent;
import calnovan.view.SrchAreaEvent;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * <p>조회박스(조회사각형 표시) 기능을 확장한다.</p>
 * 
 *
 */
public class SrchBox extends BoxTool {
  
  public String getName() {
    return "SrchBox";
  }
  
  public void mousePressed(MouseEvent e) {
    if (SwingUtilities.isLeftMouseButton(e)) {
      // A left press removes earlier search add-ons of type "Srch" before a new box is started.
      mapView.removeAddOnTypes("Srch");
      mapView.redrawAddOnScreen();
    }
    super.mousePressed(e);
  }
  
  /**
   * @override
   */
  protected void doAfterDrawBox() {
    //최대/최소 좌표값을 구한다.
    Point2D.Double[] marks = this.getMarks();
    if (marks.length < 2) {
      return;
    }
    // marks[0] supplies the min corner and marks[1] the max corner. With fewer than two marks
    // nothing happens.
    double minx = marks[0].x;
    double miny = marks[0].y;
    double maxx = marks[1].x;
    double maxy = marks[1].y;
    //조회사각형을 색인화된 형태로 출력한다.
    AddOnSrchBox plug = new AddOnSrchBox("SrchBox" + System.currentTimeMillis());
    plug.setVisible(true);
    plug.set(minx, miny, maxx, maxy);
    mapView.insertAddOnShape(plug);
    mapView.redrawAddOnScreen();

    //조회사각형 모양을 읽어서 조회이벤트를 발생한다.
    //조회사각형을 그렸을 때에만 이 기능을 구현한다.
    eventSearchRectangle(minx, miny, maxx, maxy);
    
    //이벤트 처리가 끝나면, 임시영역에 그려져 있는
    //도형을 지워준다.
    clearMarking();//조회영역 그리는 초기 작업을 끝낸다.
  }
  
  /**
   * MapView 조회개체(폴리곤 모양) 표출을 이벤트를 발생.
   * 
   * @param minx
   * @param miny
   * @param maxx
   * @param maxy
   */
  private void eventSearchRectangle(double minx, double miny,
      double maxx, double maxy) {
    //발생-이벤트 얻어온 형태의 객체를 기본 데이터로 가지고 있으며,
    //해당 정보가 무슨 형태인지 구분하기 위한 구분-문자열로 구성된다.
    //조회사각형 모양을 읽어서 조회이벤트를 발생시킨다.
    CoordinateSeq seq = new CoordinateSeq(5);
    // Five points: four corners clockwise from (minx, maxy), then the first one repeated to close
    // the ring.
    seq.append(minx, maxy);
    seq.append(maxx, maxy);
    seq.append(maxx, miny);
    seq.append(minx, miny);
    seq.append(minx, maxy);
    MapEvent event = new MapEvent(this, new SrchAreaEvent(new XPolygon(seq)), "SearchRectangle");

    //직접 발생시키는 대신 MapEvent에 의해 발생되었다고 MapView에 알린다.
    //이벤트 발생시키면 MapView가 모든 Listener들에게 알린다.
    mapView.fireMapEvent(event);
  }

  /**
   * 롤-백 그로 부속한 정보 처리 전에 사각형을 그려주는 기능.
   * 
   * @override
   * @param g
   * @param area 면적
   * @param sx 시작좌표 x
   * @param sy 시작좌표 y
   * @param ex 끝 좌표 x
   * @param ey 끝 좌표 y
   */
  protected void drawBox0(Graphics g, double area, int sx, int sy, int ex, int ey) {
    LineStyle line = mapView.getLineStyle();
    FillStyle fill = mapView.getFillStyle();

    //가이드 출력을 위한 새 Canvas 객체를 확보한다.
    Graphics2D g2 = (Graphics2D)g.create();
    
    //영역 사각형 그린다.
    Color c = fill.getColor().brighter();
    g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 100));
    g2.fillRect(sx, sy, (ex - sx), (ey - sy));
    g2.setColor(line.getColor());
    g2.drawRect(sx, sy, (ex - sx), (ey - sy));
    
    StringBuilder sb = new StringBuilder();
    // Areas of 1,000,000 m² and more are shown in km², so 2,500,000 becomes "2.5 ㎢". Zero or
    // negative areas print "0".
    if (area >= 1E06) {
      area = area / 1E06;
      sb.append("").append((area <= 0.0) ? "0" : StrUtil.format(area, "#######.##")).append(" ㎢");
    } else {
      sb.append("").append((area <= 0.0) ? "0" : StrUtil.format(area, "#######.##")).append(" ㎡");
    }
    // 면적 문자열의 출력 위치를 구한다.
    FontMetrics fm = g2.getFontMetrics(mapView.getTextStyle().getMaxFont());
    int  xlen = fm.stringWidth(sb.toString()) / 2;
    int  ylen = 20;
    // The label is centred on the box and 10 pixels lower. xlen is half the text width, used for
    // centring.
    int cx = Math.abs(sx + (ex - sx)/2);
    int cy = Math.abs(sy + (ey - sy)/2) + 10;
    
    //테두리를 처리한 면적 출력
    CalcDist.drawBorderString(g2, sb.toString(), cx, cy, xlen, ylen, mapView);
    sb.setLength(0); sb = null;
    //가이드 출력을 위한 새 Canvas 객체를 해제한다.
    g2.dispose();
  }
}
