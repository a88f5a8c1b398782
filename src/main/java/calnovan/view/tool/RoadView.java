/*
 * Map tool that places a road-view marker on the map and lets the user drag it with the left
 * button, while a middle-button drag zooms instead. activate replaces any existing RoadView add-on
 * with a new one at the world point under the view centre, and deactivate destroys it. A press on
 * the marker lifts it out of the add-on layer, and while it is lifted drawDefaultMapToolEvent
 * paints it on each repaint. On release the marker is reinserted and a "RoadViewSelected" map
 * event carrying its base is fired. The findLocate flag links these handlers.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.AddOnRoadView;
import calnovan.view.MapEvent;
import calnovan.view.MapView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class RoadView extends MapTool {
  
  private BufferedImage imgIcon = null;
  private BufferedImage imgView = null;
  
  /**
   * The one marker owned by this tool; it is null before activate and after deactivate.
   */
  AddOnRoadView addOn = null;
  /**
   * True only from a press that hits the marker until the next release; it decides whether drags
   * move the marker and whether the tool overlay draws it.
   */
  boolean        findLocate = false;
  
  public RoadView(BufferedImage icon, BufferedImage view) {
    this.imgIcon = icon;
    this.imgView = view;
  }

  public void activate(MapView map) {
    super.activate(map);
    // Removing by type first means repeated activation leaves only one RoadView marker on the map.
    mapView.removeAddOnTypes("RoadView");
    addOn = new AddOnRoadView("RoadView", imgIcon, imgView);
    addOn.setVisible(true);
    ScaleCtrl ctrl = mapView.getScaleCtrl();
    // The marker starts at the view centre; for example, an 800x600 view places it at the world
    // point of pixel (400, 300).
    addOn.locate(ctrl.toWorldX(mapView.getWidth()/2),
        ctrl.toWorldY(mapView.getHeight()/2));
    mapView.insertAddOnShape(addOn);
    mapView.redrawAddOnScreen();
  }
  
  /**
   * setMapView을 지워주고 색인화된 AddOnShape 객체를 삭제한다.
   */
  public void deactivate() {
    if (addOn != null) {
      addOn.destroy();
      addOn = null;
    }
    if (mapView != null) {
      // Takes the marker out of the map's add-on list so it is no longer drawn after the tool is
      // switched.
      mapView.removeAddOnShape(AddOnRoadView.class);
      mapView.redrawAddOnScreen();
    }
    super.deactivate();
  }

  public String getName() {
    return "RoadView";
  }
  
  /**
   * 마우스 누름이 발생, 표지를 이동시키기 위해 마우스 이벤트 시작점으로 선택한다.
   */
  public void mousePressed(MouseEvent e) {
    //마우스 좌표를 초기화한다.
    //표지 위를 누른 경우에만 이동 대상으로 선택한다.
    int x = e.getX(); cur_x = x; end_x = x; start_x = x;
    int y = e.getY(); cur_y = y; end_y = y; start_y = y;
    
    // State 12 marks a middle-button press: mouseDragged then skips marker moves, and
    // mouseReleased zooms to the box from the press point to the release point.
    if (SwingUtilities.isMiddleMouseButton(e)) {
      state = 12;
    }
    
    ScaleCtrl ctrl = mapView.getScaleCtrl();
    
    if (mapView != null && addOn != null) {
      // The marker is removed from the add-on layer while it is dragged, so its old position
      // disappears and only the tool overlay shows it.
      if (addOn.contain(cur_x, cur_y, ctrl)) {
        mapView.removeAddOnShape(AddOnRoadView.class);
        mapView.redrawAddOnScreen();
        findLocate = true;
        mapView.repaint();
      }
    }
  }
  
  public void mouseDragged(MouseEvent e) {
    cur_x = e.getX(); end_x = e.getX();
    cur_y = e.getY(); end_y = e.getY();
    
    ScaleCtrl ctrl = mapView.getScaleCtrl();
    
    if (state != 12) {
      if (findLocate) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          // The offset is the world distance moved since the last drag event, not since the press.
          double dx = ctrl.toWorldX(getEndX()) - ctrl.toWorldX(getStartX());
          double dy = ctrl.toWorldY(getEndY()) - ctrl.toWorldY(getStartY());
          //표지 위치를 이동
          addOn.moveTo(dx, dy);
          // Resetting the start point makes each moveTo apply only the new increment; for example,
          // drags to +3 and then +5 pixels move the marker 3 and then 2.
          start_x = cur_x; start_y = cur_y;
        } 
      }
    }
    
    mapView.repaint();
  }

  /**
   * 마우스 떼기 이벤트 발생, 표지를 다시 추가한다.
   */
  public void mouseReleased(MouseEvent e) {
    cur_x = e.getX(); end_x = e.getX();
    cur_y = e.getY(); end_y = e.getY();
    
    // After the zoom, reset and state -1 end the middle-button drag so later drags move the marker
    // again.
    if (state == 12) {
      zoom(start_x, start_y, end_x, end_y);
      mapView.repaint();
      reset();
      state = -1;
    }
    
    // Reinserting the marker hands its drawing back to the add-on layer, and the event tells
    // listeners where it was dropped.
    if (findLocate) {
      if (mapView != null) {
        mapView.insertAddOnShape(addOn);
        mapView.redrawAddOnScreen();
        findLocate = false;
        mapView.fireMapEvent(
            new MapEvent(this, addOn.getBase(), "RoadViewSelected"));
      }
    }
  }
  
  protected void drawDefaultMapToolEvent(Graphics g) {
    if (findLocate) {
      if (mapView != null) {
        // The marker is painted at its moving position before the inherited overlay is drawn.
        addOn.drawOnScreen(mapView, (Graphics2D)g);
      }
    }
    super.drawDefaultMapToolEvent(g);
  }
  
}
