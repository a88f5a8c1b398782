/*
 * Fills MapCfg objects from outside sources: style XML from the _gmx_style target and images from
 * _gmx_image through a Connector, or images from files in a directory. Each remote call opens the
 * connector, executes a ReqSelect and reads a header. Status 50 counts as success; any other
 * status turns the returned rows into an exception message. A finally block always closes
 * connector, reader and request. ensureConnector rebuilds the broker connectors of a loaded
 * configuration against the URL of another broker connector.
 */
package calnovan.view.cfg;

import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqSelect;
import calnovan.io.XColumn;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.view.LayerInfo;
import calnovan.view.style.FillStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

public class MapCfgManager {

  public static void loadImages(MapCfg cfg, String path) throws Exception {
    for (Style s : cfg.getStyles().values()) {
      SymbolStyle symStyle = s.getSymbolStyle();
      String symbolName = symStyle == null ? null : symStyle.getName();
      if (!StrUtil.isEmpty(symbolName)) {
        // path is joined to the name by plain concatenation, so it must end with a separator. A
        // .png file is preferred, and .gif is tried only when no .png exists. A read failure
        // aborts the whole load.
        File f = new File(path + symbolName + ".png");
        if (!f.exists()) {
          f = new File(path + symbolName + ".gif");
        }
        try {
          BufferedImage img = ImageIO.read(f);
          symStyle.setImage(img);
        } catch (Exception e) {
          throw new Exception("SymbolImage is not found. > " + symbolName);
        }
      }
      FillStyle fillStyle = s.getFillStyle();
      String textureName = fillStyle == null ? null : fillStyle.getPaintName();
      // Styles without a texture skip the rest of this loop pass.
      if (StrUtil.isEmpty(textureName)) continue;
      // Hatch textures are generated from the fill colour and hatch size instead of being read
      // from disk.
      if (textureName.startsWith("@HATCH_")) {
        try {
          BufferedImage img = FillStyle.createHatch(textureName, fillStyle.getColor(), fillStyle.getHatchSize());
          fillStyle.setPaint(img);
        } catch (Exception e) {
          throw new Exception("PatternImage is not found. > " + textureName);
        }
      } else {
        File f = new File(path + textureName + ".png");
        if (!f.exists()) {
          f = new File(path + textureName + ".gif");
        }
        try {
          BufferedImage img = ImageIO.read(f);
          fillStyle.setPaint(img);
        } catch (Exception e) {
          throw new Exception("PatternImage is not found. > " + textureName);
        }
      }
    }
  }

  public static void loadImages(MapCfg cfg, String node, Connector con) throws Exception {
    ReqSelect reqSelect = new ReqSelect(node);
    // Columns are read back by position 1 to 3, in the order they are added here: type, name,
    // image.
    reqSelect.addColumn(new XColumn("_type", 27, ""));
    reqSelect.addColumn(new XColumn("_name", 27, ""));
    reqSelect.addColumn(new XColumn("_image", 40, ""));
    reqSelect.setTargetName("_gmx_image");
    DataInput resIn = new DataInput();
    ExByteBuffer byteBuf = ExByteBuffer.allocateDirect(8192);
    try {
      // デフォルトのテクスチャ画像を登録します。
      cfg.addPatternImage("@HATCH_H_LINE", FillStyle.createHatch("@HATCH_H_LINE", Color.BLUE, 2f));
      cfg.addPatternImage("@HATCH_V_LINE", FillStyle.createHatch("@HATCH_V_LINE", Color.BLUE, 2f));
      cfg.addPatternImage("@HATCH_F_SLASH", FillStyle.createHatch("@HATCH_F_SLASH", Color.BLUE, 2f));
      cfg.addPatternImage("@HATCH_B_SLASH", FillStyle.createHatch("@HATCH_B_SLASH", Color.BLUE, 2f));
      cfg.addPatternImage("@HATCH_GRID", FillStyle.createHatch("@HATCH_GRID", Color.BLUE, 2f));
      cfg.addPatternImage("@HATCH_DOT", FillStyle.createHatch("@HATCH_DOT", Color.BLUE, 2f));

      // 残りのテクスチャ・シンボル画像を読み込みます。
      con.open();
      con.execute(reqSelect, resIn, byteBuf);
      resIn.readHeader();

      // Any status other than 50 means the rows carry error text in their first column.
      if (resIn.getStatus() == 50) {
        while (resIn.readMore()) {
          String type = resIn.getString(1); // type
          String name = resIn.getString(2); // name
          BufferedImage img = resIn.getImage(3); // image
          // Rows of type S become symbol images and rows of type P become pattern images, in any
          // letter case; other types are ignored, and a repeated name replaces the earlier image.
          if (type.equalsIgnoreCase("S")) {
            cfg.addSymbolImage(name, img);
          } else if (type.equalsIgnoreCase("P")) {
            cfg.addPatternImage(name, img);
          }
        }
        // Binding runs only after every row is read, so a style may refer to an image from any
        // row.
        cfg.applySymbolPatternImages();
      } else {
        String errorMsg = "";
        while (resIn.readMore()) {
          errorMsg += resIn.getString(1);
        }
        throw new Exception(errorMsg);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      // Connector, reader and request are closed whether loading succeeded or threw.
      IOUtil.close(con, resIn, reqSelect);
    }
  }

  public static MapCfg loadDefaultStyle(String node, Connector con, String owner) throws Exception {
    ReqSelect reqSelect = new ReqSelect(node);
    reqSelect.addColumn(new XColumn("_contents", 27, ""));
    reqSelect.setTargetName("_gmx_style");
    // Selects only the owner's style marked as applied with 'T'; escapeQuote keeps a quote in the
    // owner name inside the SQL literal.
    reqSelect.setClause("_owner='" + escapeQuote(owner) + "' and _applied='T' ");
    return loadXML(node, con, reqSelect);
  }

  public static MapCfg loadStyle(String node, Connector con, String owner, String name) throws Exception {
    ReqSelect reqSelect = new ReqSelect(node);
    // Unlike loadDefaultStyle, this request also runs as the owner and picks the style by its
    // title.
    reqSelect.setUser(owner);
    reqSelect.addColumn(new XColumn("_contents", 27, ""));
    reqSelect.setTargetName("_gmx_style");
    reqSelect.setClause("_owner='" + escapeQuote(owner) + "' and _title='" + escapeQuote(name) + "'");
    return loadXML(node, con, reqSelect);
  }

  /**
   * 条件句の文字列リテラル用にシングルクォートをエスケープします.
   */
  private static String escapeQuote(String s) {
    // Doubles each single quote, so it's becomes it''s; null is returned unchanged.
    return s == null ? null : s.replace("'", "''");
  }

  private static MapCfg loadXML(String node, Connector con, ReqSelect reqSelect) throws Exception {
    DataInput resIn = new DataInput();
    ExByteBuffer byteBuf = ExByteBuffer.allocateDirect(8192);
    MapCfg cfg = new MapCfg();
    try {
      con.open();
      con.execute(reqSelect, resIn, byteBuf);
      resIn.readHeader();

      if (resIn.getStatus() == 50) {
        String xml = null;
        // Each row overwrites xml, so when several rows come back only the last row's contents are
        // parsed into the new MapCfg.
        while (resIn.readMore()) {
          xml = resIn.getString(1);
        }
        cfg.loadCfg(xml);
        return cfg;
      } else {
        String errorMsg = "";
        while (resIn.readMore()) {
          errorMsg += resIn.getString(1);
        }
        throw new Exception(errorMsg);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      IOUtil.close(con, resIn, reqSelect);
    }
  }

  /**
   * 引数のConnectorのURLを利用してConnectorを再生成します.
   * 
   * @throws Exception
   */
  public static void ensureConnector(MapCfg cfg, BrokerConnector conn) throws Exception {
    // Iterates a copy of the keys, so removing and re-adding entries does not disturb the map.
    // Every stored connector must be a BrokerConnector. Each one is replaced by a new connector
    // with the same name and broker node but the URL of conn, stored under its own name. Old
    // connectors are not destroyed.
    for (String key : cfg.getConnectorKeys()) {
      BrokerConnector con = (BrokerConnector) cfg.removeConnector(key);
      cfg.putConnector(con.getName(), new BrokerConnector(con.getName(), new URL(conn.getURL()), con
          .getBrokerNode()));
    }
    // Layer and index definitions get their own new connectors, separate from the objects now held
    // in the connector map.
    for (LayerInfo lyr : cfg.getLayerInfos()) {
      BrokerConnector con = (BrokerConnector) lyr.getConnector();
      lyr.setConnector(new BrokerConnector(con.getName(), new URL(conn.getURL()), con.getBrokerNode()));
    }
    for (LayerInfo lyr : cfg.getIndexInfos()) {
      BrokerConnector con = (BrokerConnector) lyr.getConnector();
      lyr.setConnector(new BrokerConnector(con.getName(), new URL(conn.getURL()), con.getBrokerNode()));
    }
  }
}
