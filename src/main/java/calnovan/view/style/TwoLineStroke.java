/*
 * Draws a line as two parallel bands, one on each side of the path, by passing tile shapes and a
 * spacing to the ShapeStroke constructor. getTwoLineShape picks the tiles and getAdvance picks the
 * spacing. Both switch on the same pattern codes, and an unknown code gets the solid tile with an
 * advance of 1.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class TwoLineStroke extends ShapeStroke {
  /**
   * The switches below match these codes as literal numbers, so a changed value must also be
   * changed in both of them.
   */
  public static final int SOLID = 11;
  public static final int DOT = 21;
  public static final int DASH = 31;
  public static final int DASH_DOT = 41;
  public static final int DASH_2DOT = 51;

  public TwoLineStroke(float width, int type) {
    super(getTwoLineShape(width, type), getAdvance(width, type), width);
  }

  private static float getAdvance(float width, int type) {
    float advance = 1f;

    switch (type) {
      case 11:
        advance = 1f;
        break;
      case 21:
        // With width 2, DOT gets an advance of 4 against a tile length of 2 from getTwoLineShape.
        advance = width * 2;
        break;
      case 31:
        // DASH tiles are 4×width long and advance 6×width, so for width 1 each step holds a 4-long
        // tile followed by 2 units of space.
        advance = width * 6;
        break;
      case 41:
        advance = width * 4;
        break;
      case 51:
        advance = width * 4;
    }

    return advance;
  }

  private static Shape[] getTwoLineShape(float width, int type) {
    Shape[] twoline = null;

    switch (type) {
      case 11:
        twoline = new Shape[1];
        twoline[0] = getTwoLine(width, 1f);
        break;
      case 21:
        twoline = new Shape[1];
        twoline[0] = getTwoLine(width, width);
        break;
      case 31:
        twoline = new Shape[1];
        twoline[0] = getTwoLine(width, width * 4);
        break;
      case 41:
        // DASH_DOT repeats a dash tile of 4×width and a dot tile of width, both with the 4×width
        // advance; DASH_2DOT adds a second dot.
        twoline = new Shape[2];
        twoline[0] = getTwoLine(width, width * 4);
        twoline[1] = getTwoLine(width, width);
        break;
      case 51:
        twoline = new Shape[3];
        twoline[0] = getTwoLine(width, width * 4);
        twoline[1] = getTwoLine(width, width);
        twoline[2] = getTwoLine(width, width);
        break;
      default:
        twoline = new Shape[1];
        twoline[0] = getTwoLine(width, 1f);
    }

    return twoline;
  }

  /**
   * Each band spans from half the width to the full width away from the path, on both sides. For
   * width 4 that gives y from -4 to -2 and from 2 to 4, leaving a 4-unit gap across the centre.
   * Each band is closed back to its start point.
   */
  private static Shape getTwoLine(float width, float offset) {
    GeneralPath shape = new GeneralPath();
    shape.moveTo(0f, -0.5f * width);
    shape.lineTo(offset, -0.5f * width);
    shape.lineTo(offset, -1f * width);
    shape.lineTo(0f, -1f * width);
    shape.lineTo(0f, -0.5f * width);

    shape.moveTo(0f, 0.5f * width);
    shape.lineTo(offset, 0.5f * width);
    shape.lineTo(offset, 1f * width);
    shape.lineTo(0f, 1f * width);
    shape.lineTo(0f, 0.5f * width);
    return shape;
  }
}
