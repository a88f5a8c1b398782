/*
 * Holds one map configuration in memory: styles, connectors, layer groups, layer and index
 * definitions, symbol and texture images, extents, scale limits and a shared thread pool. loadCfg
 * fills it by SAX-parsing XML through a MapCfgParser bound to this object, and toXML writes the
 * state back out as XML. Images registered by name are bound into the styles later by
 * applySymbolPatternImages. destroy destroys the connectors, clears the definitions, shuts the
 * pool down and nulls several collections, so the object must not be used afterwards.
 */
package calnovan.view.cfg;

import calnovan.geom.Envelope;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DirectConnector;
import calnovan.utils.ExBufferManager;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelManager;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 地図の定義情報を保持するクラス.
 */
public class MapCfg {

  /**
   * Created only by createThreadPool and null until then; toXML reads its core size.
   */
  private ThreadPoolExecutor threadPool = null;
  private Envelope fullExtent = null;
  private Envelope initExtent = null;
  private int minScale = 0;
  private int maxScale = 0;
  private boolean drawWithAutoRefresh = true;
  /**
   * Starts with no collision handling; toXML writes it out through LabelManager.collisionLevel.
   */
  private int labelCollisionLevel = LabelManager.NONE_COLLISION;
  /**
   * Keyed by the names that SymbolStyle and FillStyle refer to; applySymbolPatternImages looks
   * styles up in this map and in patternImages.
   */
  private HashMap<String, BufferedImage> symbolImages = null;
  private HashMap<String, BufferedImage> patternImages = null;
  /**
   * Keyed by the name given to putConnector; clearConnectors destroys every value before removing
   * it.
   */
  private HashMap<String, Connector> connectors = null;
  private HashMap<String, Style> styles = null;
  private ArrayList<LayerGroup> layerGroups = null;
  private ArrayList<LayerInfo> layerInfos = null;
  private ArrayList<LayerInfo> indexInfos = null;
  /**
   * Default user name until setUserName replaces it.
   */
  private String userName = "_Default_User";

  /**
   * Set together with mgrConnector by setMgrConnector; nothing in this class reads either value
   * apart from their getters.
   */
  private String mgrNodeName;
  private Connector mgrConnector;

  /**
   * MapCfgを生成します.
   */
  public MapCfg(){
    // Every collection is created here, so the add and get methods need no null checks until
    // destroy nulls several of them.
    styles = new HashMap<String, Style>();
    connectors = new HashMap<String, Connector>();
    layerGroups = new ArrayList<LayerGroup>();
    layerInfos = new ArrayList<LayerInfo>();
    indexInfos = new ArrayList<LayerInfo>(5);
    symbolImages = new HashMap<String, BufferedImage>();
    patternImages = new HashMap<String, BufferedImage>();
  }

  /**
   * インデックス定義を追加します.
   * 
   * @param info インデックス定義情報
   */
  public void addIndexInfo(LayerInfo info) {
    indexInfos.add(info);
  }

  /**
   * レイヤグループを定義を追加します.
   * 
   * @param grp レイヤグループ
   */
  public void addLayerGroup(LayerGroup grp) {
    layerGroups.add(grp);
  }

  /**
   * レイヤ定義を追加します.
   * 
   * @param info レイヤ定義情報
   */
  public void addLayerInfo(LayerInfo info) {
    layerInfos.add(info);
  }

  /**
   * テクスチャ画像を登録します.
   * 
   * @param name テクスチャ画像識別名
   * @param img テクスチャ画像
   */
  public void addPatternImage(String name, BufferedImage img) {
    patternImages.put(name, img);
  }

  /**
   * スタイルを追加します.
   * 
   * @param style スタイル
   */
  public void addStyle(Style style) {
    // Keyed by the style's own name, so a later style with the same name replaces the earlier one.
    styles.put(style.getName(), style);
  }

  /**
   * シンボル画像を登録します.
   * 
   * @param name 画像識別名
   * @param img シンボル画像
   */
  public void addSymbolImage(String name, BufferedImage img) {
    symbolImages.put(name, img);
  }

  /**
   * 各スタイルにシンボルイメージ、テクスチャを設定します.
   * 
   * @throws Exception 画像が見つからない場合
   */
  void applySymbolPatternImages() throws Exception {
    // Meant to run after all images are registered; MapCfgManager calls it once the image rows are
    // read. Styles are handled one by one, so when an exception stops the loop, styles handled
    // earlier keep the images already set.
    for (Style s : getStyles().values()) {
      SymbolStyle symStyle = s.getSymbolStyle();
      String symbolName = symStyle == null ? null : symStyle.getName();
      // A symbol name that is non-empty and not '_undefined' in any letter case must be in
      // symbolImages, or the whole call fails with an exception that names it.
      if (!StrUtil.isEmpty(symbolName) && !symbolName.equalsIgnoreCase("_undefined")) {
        if (symbolImages.get(symbolName) == null) {
          throw new Exception("SymbolImage is not found. > " + symbolName);
        } else {
          symStyle.setImage(symbolImages.get(symbolName));
        }
      }
      FillStyle fillStyle = s.getFillStyle();
      String textureName = fillStyle == null ? null : fillStyle.getPaintName();
      if (!StrUtil.isEmpty(textureName) && !textureName.equalsIgnoreCase("_undefined")) {
        // Hatch names are not looked up. A fresh image is built from this fill's own colour and
        // hatch size, so a registered '@HATCH_GRID' image is never used here. Any failure while
        // building it is reported as a missing pattern.
        if (textureName.startsWith("@HATCH_")) {
          try {
            BufferedImage img = FillStyle.createHatch(textureName, fillStyle.getColor(), fillStyle.getHatchSize());
            fillStyle.setPaint(img);
          } catch (Exception e) {
            throw new Exception("PatternImage is not found. > " + textureName);
          }
        } else {
          // Any other texture name must have been registered through addPatternImage under exactly
          // the same name, because the lookup is case-sensitive.
          if (patternImages.get(textureName) == null) {
            throw new Exception("PatternImage is not found. > " + textureName);
          } else {
            fillStyle.setPaint(patternImages.get(textureName));
          }
        }
      }
    }
  }

  /**
   * Connectors are destroyed first, then styles, groups, layers and indexes are cleared; the
   * images and the thread pool are left untouched.
   */
  private void clear() {
    this.clearConnectors();
    this.clearStyles();
    this.clearLayerGroups();
    this.clearLayerInfos();
    this.clearIndexInfos();
  }

  /**
   * Connector定義を削除します.
   */
  public void clearConnectors() {
    if (connectors != null) {
      for (Connector c : connectors.values()) {
        // Each connector is destroyed and not just dropped, so a connector obtained earlier from
        // getConnector must not be used after this.
        c.destroy();
      }
      connectors.clear();
    }
  }

  /**
   * インデックス定義情報を削除します.
   */
  public void clearIndexInfos() {
    for (LayerInfo info : indexInfos) {
      // Each definition is cleared in place, which also affects any caller still holding the list
      // or one of its entries.
      info.clear();
      info = null;
    }
    indexInfos.clear();
  }

  /**
   * レイヤグループ定義の情報を削除します.
   */
  public void clearLayerGroups() {
    if (layerGroups != null) {
      layerGroups.clear();
    }
  }

  /**
   * レイヤ定義データを削除します.
   */
  public void clearLayerInfos() {
    if (layerInfos != null) {
      for (LayerInfo info : layerInfos) {
        info.clear();
        info = null;
      }
      layerInfos.clear();
    }
  }

  /**
   * スタイル定義を削除します.
   */
  public void clearStyles() {
    if (styles != null) {
      styles.clear();
    }
  }

  /**
   * ThreadPoolを生成します. TreadSizeは10-n に制限されます.
   * 
   * @param size スレッド数
   */
  public void createThreadPool(int size) {
    // Sizes below 10 are raised to 10; for example 4 gives 10 core and 10 maximum threads. The
    // queue holds at most 512 waiting tasks, and further submissions are rejected by the executor.
    if (size < 10)
      size = 10;
    // Core and maximum sizes are equal, so the 5-second keep-alive matters only once
    // destroyThreadPool lowers the core size.
    threadPool =
        new ThreadPoolExecutor(size, size, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(512));
    // The shared buffer manager is created only by the first pool, which passes 128000 and twice
    // its own size; later pools reuse the existing manager whatever their size.
    if (ExBufferManager.getManager() == null) {
      ExBufferManager.create(128000, size * 2, true);
    }
  }

  /**
   * このオブジェクトの後始末を行います.
   */
  public void destroy() {
    // clear must run before the maps are nulled, because clearConnectors needs the connector map
    // to destroy each entry.
    clear();
    destroyThreadPool();
    connectors = null;
    styles = null;
    layerGroups = null;
    layerInfos = null;
    threadPool = null;
    fullExtent = null;
    initExtent = null;
  }

  /**
   * ThreadPoolの後始末を行います.
   */
  public void destroyThreadPool() {
    if (threadPool == null) {
      return;
    } else {
      try {
        // Queued tasks are discarded first, the core size drops to 0 and a short keep-alive lets
        // idle threads end, then shutdownNow interrupts running tasks. Exceptions are swallowed so
        // that destroy still goes on; the field itself is only nulled by destroy.
        threadPool.getQueue().clear();
        threadPool.setCorePoolSize(0);
        threadPool.setKeepAliveTime(100, TimeUnit.MILLISECONDS);
        threadPool.shutdownNow();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Connectorを返します.
   * 
   * @param name Connector識別名
   * @return Connector
   */
  public Connector getConnector(String name) {
    return connectors.get(name);
  }

  /**
   * Connector名リストを返します.
   * 
   * @return Connector名リスト
   */
  public String[] getConnectorKeys() {
    // Returns a copy of the keys, so callers may remove or add connectors while iterating it, as
    // MapCfgManager.ensureConnector does.
    return connectors.keySet().toArray(new String[connectors.size()]);
  }

  /**
   * フルエキステントを返します.
   * 
   * @return フルエキステント
   */
  public Envelope getFullExtent() {
    return fullExtent;
  }

  /**
   * インデックス定義リストを返します.
   * 
   * @return インデックス定義リスト
   */
  public ArrayList<LayerInfo> getIndexInfos() {
    // Returns the live list and not a copy, and getLayerGroups and getLayerInfos do the same:
    // changes made through these lists change this configuration.
    return this.indexInfos;
  }

  /**
   * インデックス定義サイズを返します.
   * 
   * @return インデックス定義サイズ
   */
  public int getIndexInfoSize() {
    return indexInfos.size();
  }

  /**
   * 初期エキステントを返します.
   * 
   * @return 初期エキステント
   */
  public Envelope getInitExtent() {
    return initExtent;
  }

  public int getLabelCollisionLevel() {
    return labelCollisionLevel;
  }

  /**
   * レイヤグループ定義リストを返します.
   * 
   * @return レイヤグループ定義リスト
   */
  public ArrayList<LayerGroup> getLayerGroups() {
    return this.layerGroups;
  }

  /**
   * レイヤグループ定義サイズを返します.
   */
  public int getLayerGroupSize() {
    return layerGroups.size();
  }

  /**
   * レイヤ定義リストを返します.
   * 
   * @return レイヤ定義リスト
   */
  public ArrayList<LayerInfo> getLayerInfos() {
    // MapCfgManager.ensureConnector replaces connectors on the entries of this live list in place.
    return this.layerInfos;
  }

  /**
   * レイヤ定義サイズを返します.
   * 
   * @return レイヤ定義サイズ
   */
  public int getLayerInfoSize() {
    return this.layerInfos.size();
  }

  /**
   * 最大表示縮尺を返します.
   * 
   * @return 最大表示縮尺
   */
  public int getMaxScale() {
    return maxScale;
  }

  public Connector getMgrConnector() {
    return mgrConnector;
  }

  public String getMgrNodeName() {
    return mgrNodeName;
  }

  /**
   * 最小表示縮尺を返します.
   * 
   * @return 最小表示縮尺
   */
  public int getMinScale() {
    return minScale;
  }

  /**
   * テクスチャ画像を返します.
   * 
   * @param key テクスチャ画像識別名
   * @return テクスチャ画像
   */
  public BufferedImage getPatternImage(String key) {
    return patternImages.get(key);
  }

  /**
   * 登録済みのテクスチャ画像識別名を返します.
   * 
   * @return テクスチャ画像識別名
   */
  public String[] getPatternNames() {
    return patternImages.keySet().toArray(new String[patternImages.size()]);
  }

  /**
   * スタイルを返します.
   * 
   * @param name スタイル名
   * @return スタイル
   */
  public Style getStyle(String name) {
    return styles.get(name);
  }

  /**
   * スタイルマップを返します.
   * 
   * @return スタイルマップ
   */
  public HashMap<String, Style> getStyles() {
    return styles;
  }

  /**
   * スタイルサイズを返します.
   * 
   * @return スタイルサイズ
   */
  public int getStyleSize() {
    return styles.size();
  }

  /**
   * シンボル画像を返します.
   * 
   * @param key 画像識別名
   * @return シンボル画像
   */
  public BufferedImage getSymbolImage(String key) {
    return symbolImages.get(key);
  }

  /**
   * 登録済みのシンボル画像識別名を返します.
   * 
   * @return 画像識別名
   */
  public String[] getSymbolNames() {
    return symbolImages.keySet().toArray(new String[symbolImages.size()]);
  }

  /**
   * ThreadPoolを返します.
   * 
   * @return ThreadPool
   */
  public ThreadPoolExecutor getThreadPool() {
    return this.threadPool;
  }

  public String getUserName() {
    return userName;
  }

  public boolean isDrawWithAutoRefresh() {
    return drawWithAutoRefresh;
  }

  /**
   * A MapCfgParser bound to this object receives the SAX events and fills this configuration. The
   * stream is not closed here; the caller keeps ownership of it.
   */
  public void loadCfg(InputStream is) throws Exception {
    XMLUtil.parseSAX(is, new MapCfgParser(this));
  }

  /**
   * XML形式の地図定義アプリケーションを取り込みます.
   * 
   * @param xml 地図定義アプリケーションのXML文字列
   */
  public void loadCfg(String xml) throws Exception {
    // The string is converted to UTF-8 bytes before parsing, so the parser always reads it as
    // UTF-8.
    InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
    this.loadCfg(is);
  }

  /**
   * XML形式の地図定義アプリケーションを取り込みます.
   * 
   * @param url 地図定義アプリケーションファイルのURL
   */
  public void loadCfg(URL url) throws Exception {
    // Opens the URL's stream and parses it the same way as the stream overload.
    this.loadCfg(url.openStream());
  }

  /**
   * Connectorを登録します.
   * 
   * @param name Connector名
   * @param conn Connector
   */
  public void putConnector(String name, Connector conn) {
    // Replaces any connector already stored under this name without destroying it.
    connectors.put(name, conn);
  }

  /**
   * Connectorを削除します.
   * 
   * @param name Connector名
   * @return このConnector名に対応していたConnector またはNULL値
   */
  public Connector removeConnector(String name) {
    // The removed connector is not destroyed; the caller takes over responsibility for it.
    return connectors.remove(name);
  }

  /**
   * スタイルを削除します.
   * 
   * @param name スタイル名
   */
  public void removeStyle(String name) {
    styles.remove(name);
  }

  public void setDrawWithAutoRefresh(boolean d) {
    drawWithAutoRefresh = d;
  }

  /**
   * フルエキステント情報を設定します.
   * 
   * @param fullExtent フルエキステント
   */
  public void setFullExtent(Envelope fullExtent) {
    this.fullExtent = fullExtent;
  }

  /**
   * 初期エキステントを設定します.
   * 
   * @param initExtent 初期エキステント
   */
  public void setInitExtent(Envelope initExtent) {
    this.initExtent = initExtent;
  }

  public void setLabelCollisionLevel(int l) {
    labelCollisionLevel = l;
  }

  /**
   * 最大表示縮尺を設定します.
   * 
   * @param maxScale 最大表示縮尺
   */
  public void setMaxScale(int maxScale) {
    this.maxScale = maxScale;
  }

  public void setMgrConnector(String node, Connector con) {
    mgrNodeName = node;
    mgrConnector = con;
  }

  /**
   * 最小表示縮尺を設定します.
   * 
   * @param minScale 最小表示縮尺
   */
  public void setMinScale(int minScale) {
    this.minScale = minScale;
  }

  public void setUserName(String u) {
    userName = u;
  }

  public LayerInfo[] toIndexInfoArray() {
    // Returns a sorted copy in LayerInfo's natural ordering; the stored list keeps its insertion
    // order.
    LayerInfo[] infos = indexInfos.toArray(new LayerInfo[indexInfos.size()]);
    Arrays.sort(infos);
    return infos;
  }

  public LayerGroup[] toLayerGroupArray() {
    // Returns a copy sorted by LayerGroup's natural ordering, with the stored list left unchanged.
    LayerGroup[] group = layerGroups.toArray(new LayerGroup[layerGroups.size()]);
    Arrays.sort(group);
    return group;
  }

  /**
   * レイヤ定義情報を配列型式で返します. 
   * 
   * @return LayerInfo配列 
   */
  public LayerInfo[] toLayerInfoArray() {
    LayerInfo[] infos = layerInfos.toArray(new LayerInfo[layerInfos.size()]);
    Arrays.sort(infos);
    return infos;
  }

  /**
   * 指定グループに属するレイヤ定義情報を配列型式で返します.
   * 
   * @param grp レイヤグループ名
   * @return LayerInfo配列
   */
  public LayerInfo[] toLayerInfoArray(String grp) {
    // grp must not be null. Matching is case-insensitive, and a layer whose group name is null
    // never matches.
    ArrayList<LayerInfo> list = new ArrayList<LayerInfo>();
    for (LayerInfo info : layerInfos) {
      if (grp.equalsIgnoreCase(info.getGroupName())) {
        list.add(info);
      }
    }
    LayerInfo[] infos = list.toArray(new LayerInfo[list.size()]);
    Arrays.sort(infos);
    return infos;
  }

  public String toXML() {
    StringBuilder sb = new StringBuilder();
    // fullExtent, initExtent and the thread pool must be set before this call, because their
    // fields are read directly. Output order is: styles, then the map definition (extents, scale,
    // pool size, drawing flags, connectors), then optional index definitions, then groups and
    // layers. Attribute values go through XMLUtil.cvt.
    sb.append("<?xml version='1.0' encoding='UTF-8'?>")
        .append("<MapConfiguration>")
        .append("<StyleDefinition>");
        for (Style s : styles.values()) {
          sb.append(s.toXML());
        }
    sb.append("</StyleDefinition>")
        .append("<MapDefinition>")
        .append("<FullExtent minx=")
        .append(XMLUtil.cvt(fullExtent.minx))
        .append(" miny=")
        .append(XMLUtil.cvt(fullExtent.miny))
        .append(" maxx=")
        .append(XMLUtil.cvt(fullExtent.maxx))
        .append(" maxy=")
        .append(XMLUtil.cvt(fullExtent.maxy))
        .append("/>")
        .append("<InitExtent minx=")
        .append(XMLUtil.cvt(initExtent.minx))
        .append(" miny=")
        .append(XMLUtil.cvt(initExtent.miny))
        .append(" maxx=")
        .append(XMLUtil.cvt(initExtent.maxx))
        .append(" maxy=")
        .append(XMLUtil.cvt(initExtent.maxy))
        .append("/>")
        .append("<Scale min=")
        .append(XMLUtil.cvt(minScale))
        .append(" max=")
        .append(XMLUtil.cvt(maxScale))
        .append("/>")
        .append("<ThreadPool value=")
        .append(XMLUtil.cvt(threadPool.getCorePoolSize()))
        .append("/>")
        .append("<DrawWithAutoRefresh value=")
        .append(XMLUtil.cvt(drawWithAutoRefresh))
        .append("/>")
        .append("<LabelCollisionLevel value=")
        .append(XMLUtil.cvt(LabelManager.collisionLevel(labelCollisionLevel)))
        .append("/>")
        .append("<Connectors>");
    // Only DirectConnector and BrokerConnector entries are written; a connector of any other type
    // is left out of the output.
    for (Connector xc : connectors.values()) {
      if (xc instanceof DirectConnector) {
        DirectConnector con = (DirectConnector) xc;
        sb.append("<DirectConnector name =")
            .append(XMLUtil.cvt(con.getName()))
            .append(" host=")
            .append(XMLUtil.cvt(con.getHost()))
            .append(" port=")
            .append(XMLUtil.cvt(con.getPort()))
            .append("/>");
      } else if (xc instanceof BrokerConnector) {
        BrokerConnector con = (BrokerConnector) xc;
        sb.append("<BrokerConnector name =")
            .append(XMLUtil.cvt(con.getName()))
            .append(" url=")
            .append(XMLUtil.cvt(con.getURL()))
            .append(" node=")
            .append(XMLUtil.cvt(con.getBrokerNode()))
            .append("/>");
      }
    }
    sb.append("</Connectors>").append("</MapDefinition>");
    // The IndexDefinition element is written only when at least one index definition exists.
    if (indexInfos != null && indexInfos.size() > 0) {
      sb.append("<IndexDefinition>");
      for (LayerInfo info : indexInfos) {
        sb.append(info.toIndexXML());
      }
      sb.append("</IndexDefinition>");
    }
    sb.append("<LayerDefinition>")
        .append("<LayerGroup>");
    // Groups are written in insertion order, each with its name and index, and layers follow in
    // their stored order.
    for (LayerGroup grp : layerGroups) {
      sb.append("<GroupItem name=")
          .append(XMLUtil.cvt(grp.getName()))
          .append(" index=")
          .append(XMLUtil.cvt(grp.getIndex()))
          .append("/>");
    }
    sb.append("</LayerGroup>");
    for (LayerInfo info : layerInfos) {
      sb.append(info.toLayerXML());
    }
    sb.append("</LayerDefinition>")
        .append("</MapConfiguration>");
    return sb.toString();
  }
}
