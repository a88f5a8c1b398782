/*
 * Shifts imagery (OpenMap) layers by the world distance between two clicked points and shows their
 * current offsets. mouseClicked works on the marking state inherited from LineTool. A single left
 * click while not marking starts a new mark list with that point. A later single left click while
 * exactly two marks are held ends marking, takes mark 1 minus mark 0 as the increment, and adds it
 * to every visible OpenMap layer. drawMapToolEvent lists each visible OpenMap layer's offsets in a
 * translucent box at the top right of the view. After an offset change, resetExtent redraws the
 * map with the new values.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.OpenMap;
import calnovan.view.OpenMapLayer;
import calnovan.view.OpenMapLayerInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * <p>
 * 두 점을 찍어 영상이미지(OpenMap) 레이어의 오프셋을 조정한다.
 * </p>
 * 
 */
public class SatPanTool extends LineTool {

  /**
   * MapTool 생성자 호출.
   */
  public SatPanTool() {
    super();
  }

  public String getName() {
    return "SatPanTool";
  }

  public int getType() {
    return 200;
  }

  /**
   * @override
   */
  public void drawMapToolEvent(Graphics g) {
    if (mapView == null) {
      return;
    }
    super.drawMapToolEvent(g);

    ArrayList<String> list = new ArrayList<String>();

    int size = mapView.getLayerSize();
    for (int x = 0; x < size; x++) {
      MapLayer lyr = mapView.getLayer(x);
      LayerInfo info = lyr.getLayerInfo();
      if (info.isLayerVisible()) {
        if (info.getLayerType() == LayerInfo.LAYER_OPENMAP) {
          OpenMapLayer mapLayer = (OpenMapLayer) lyr;
          OpenMap openMap = mapLayer.getOpenMapProvider();

          // The layer name and the offsets are joined by ">" so the drawing loop can split them
          // into two columns. Horizontal shows the ye offset and vertical the xn offset, each to
          // two decimals; for example, 1.5 prints as "1.50(m)".
          String entry =
            info.getLayerName() + " >"
              + "   가로: "
              + String.format("%.2f(m)", openMap.getYeOffset()) + "   세로: "
              + String.format("%.2f(m)", openMap.getXnOffset());

          list.add(entry);
        }
      }
    }
    // If no imagery layer is visible, no box is drawn at all.
    if (list.isEmpty())
      return;

    //draw mess
    int cx = mapView.getWidth() - 400;
    // The box is 14 pixels per layer line plus 20; with two layers it is 48 pixels tall and 400
    // wide, right-aligned to the view.
    int h = list.size() * 14 + 20;
    int sy = 5;
    g.setColor(new Color(0, 102, 0, 120));
    g.fillRect(cx, sy, 400, h);
    sy += 14;
    cx += 10;
    g.setFont(new Font("Dialog", Font.PLAIN, 12));
    g.setColor(Color.YELLOW);
    g.drawString("영상이미지 오프셋", cx, sy);
    // The loop starts at 1 so the title takes the first line; layer x is drawn x*14 pixels below
    // it, with names at cx and values 120 pixels to the right.
    for (int x = 1; x <= list.size(); x++) {
      String[] parts = list.get(x-1).split(">");
      g.drawString(parts[0], cx, sy + x * 14);
      g.drawString(" = " + parts[1], cx+120, sy + x * 14);
    }
  }

  /**
   * 두 번째 좌표를 찍으면 두 좌표의 차이만큼 오프셋을 설정한다.
   */
  public void mouseClicked(MouseEvent e) {
    super.mouseClicked(e);
    
    // Only left clicks change the marking; other buttons are left to the superclass.
    if (!SwingUtilities.isLeftMouseButton(e)) {
      return;
    }

    ScaleCtrl ctrl = mapView.getScaleCtrl();

    int clickCount = e.getClickCount();
    Point2D.Double pt = 
      new Point2D.Double(ctrl.toWorldX(e.getX()),ctrl.toWorldY(e.getY()));

    if (clickCount == 1) {
      if (isMarking() == false) {
        clearMarking();
        setMarking(true);
        // 첫번째 클릭한 좌표를 저장, 시작좌표
        addMark(pt);
      } else if (getMarkSize() == 2) {
        doAfterDrawLine(pt);
        setMarking(false);
        if (this.marks.size() >= 2) {
          // The x difference becomes the horizontal (ye) increment and the y difference the
          // vertical (xn) one; marks (100,200) and (103,196) give ye=3 and xn=-4.
          double yeOffset = this.marks.get(1).x - this.marks.get(0).x;
          double xnOffset = this.marks.get(1).y - this.marks.get(0).y;
          setOpenMapOffsetValue(xnOffset, yeOffset);
        }
        // Clearing the marks also removes the cursor's last drawn point, so the next single click
        // starts a new pair.
        clearMarking(); //여기서 커서의 마지막 좌표표시도 지워준다.
      }
    } else if (clickCount >= 2) {
      // A double click stops marking without applying any offset.
      setMarking(false);
    }

    mapView.repaint();
  }
  
  /**
   * @param xn 세로 방향 오프셋 증가량
   * @param ye 가로 방향 오프셋 증가량
   */
  private void setOpenMapOffsetValue(double xn, double ye) {
    //보이는 OpenMap 레이어를 찾는다.
    int size = mapView.getLayerSize();
    // Every visible OpenMap layer receives the same shift.
    for (int x=0; x < size; x++) {
      MapLayer lyr = mapView.getLayer(x);
      LayerInfo info = lyr.getLayerInfo();
      if (info.isLayerVisible()) {
        if (info.getLayerType() == LayerInfo.LAYER_OPENMAP) {
          OpenMapLayer mapLayer = (OpenMapLayer)lyr;
          OpenMap openMap = mapLayer.getOpenMapProvider();
          OpenMapLayerInfo selected = (OpenMapLayerInfo)info;
          
          // Increments are added to the provider's current offsets, so repeated moves accumulate,
          // and the same totals are written to both the layer info and the provider.
          double xnOffset = xn + openMap.getXnOffset();
          double yeOffset = ye + openMap.getYeOffset();
          //레이어 정보에 Offset 설정
          selected.setOffset(xnOffset, yeOffset);
          //이미지 로딩을 위한 Offset 설정
          openMap.setXYOffset(xnOffset, yeOffset);
        }
      }
    }
    
    //지도 다시 그리기.
    mapView.resetExtent();
  }
}
