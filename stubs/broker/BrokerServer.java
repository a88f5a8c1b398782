// Stand-in for the map server (broker) that the applets need; see the class comment below.
package broker;

import calnovan.io.DataIO;
import calnovan.io.QueryDB;
import calnovan.io.ReqDelete;
import calnovan.io.ReqExtent;
import calnovan.io.ReqInsert;
import calnovan.io.ReqSelect;
import calnovan.io.ReqTransaction;
import calnovan.io.ReqUpdate;
import calnovan.io.Request;
import calnovan.io.RequestParser;
import calnovan.io.SelectDB;
import calnovan.io.UpdateDB;
import calnovan.io.XColumn;
import calnovan.utils.Zip;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the map server (broker) that the applets talk to; the real one can't be had. It
 * listens on 127.0.0.1 and answers, under any context path:
 * <ul>
 * <li>{@code …/PELBETRO?SVC=GetGmxMap&NODE=…}: the zipped request XML, run against PostgreSQL/PostGIS
 * (stubs/db); the reply is the stream that calnovan.io.DataInput reads, errors in-band;</li>
 * <li>{@code SVC=GetOpenMap&BODY=<tile url>}: a plain generated tile image for that URL, as are
 * {@code …/tiles/…} and any absolute URL asked of it as an HTTP proxy;</li>
 * <li>{@code SVC=GetMapImage}: stores the posted PNG and answers its path;</li>
 * <li>{@code SVC=GetLandInfo&pnu=…}: the land information XML of a parcel (GWSMAP's landinfourl);</li>
 * <li>{@code …/pelbetro/…}: the files of the web application folder's pelbetro/.</li>
 * </ul>
 * Usage: {@code BrokerServer [port [webapp folder]]}, 8080 and src/main/webapp by default. The
 * database comes from the system properties broker.jdbc, broker.user and broker.password.
 */
public class BrokerServer {

	private final String jdbc = System.getProperty("broker.jdbc", "jdbc:postgresql://127.0.0.1:5432/gmx");
	private final String user = System.getProperty("broker.user", "gmx");
	private final String password = System.getProperty("broker.password", "gmx");
	private final File webapp;

	public BrokerServer(File webapp) {
		this.webapp = webapp;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = start(port, new File(args.length > 1 ? args[1] : "src/main/webapp"));
		System.out.println("BrokerServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free one). */
	public static HttpServer start(int port, File webapp) throws Exception {
		BrokerServer broker = new BrokerServer(webapp);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", broker::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			HashMap<String, String> q = query(uri.getRawQuery());
			String svc = String.valueOf(q.get("SVC"));
			byte[] reply = null;
			String type = "application/octet-stream";
			if (uri.getHost() != null || path.contains("/tiles/")) {
				reply = tile(uri.toString());
				type = "image/png";
			} else if (path.endsWith("/PELBETRO") && svc.equals("GetGmxMap")) {
				reply = gmxMap(ex.getRequestBody().readAllBytes());
			} else if (path.endsWith("/PELBETRO") && svc.equals("GetOpenMap")) {
				reply = tile(String.valueOf(q.get("BODY")));
				type = "image/png";
			} else if (path.endsWith("/PELBETRO") && svc.equals("GetMapImage")) {
				File dir = new File(System.getProperty("java.io.tmpdir"), "gmx-mapimage");
				dir.mkdirs();
				File f = new File(dir, "map" + System.nanoTime() + ".png");
				Files.write(f.toPath(), ex.getRequestBody().readAllBytes());
				reply = (f.getPath() + "\n").getBytes("UTF-8");
				type = "text/plain; charset=UTF-8";
			} else if (path.endsWith("/PELBETRO") && svc.equals("GetLandInfo")) {
				reply = landInfo(q.get("pnu"));
				type = "text/xml; charset=UTF-8";
			} else if (path.contains("/pelbetro/")) {
				File root = new File(webapp, "pelbetro").getCanonicalFile();
				File f = new File(root, path.substring(path.indexOf("/pelbetro/") + 10)).getCanonicalFile();
				if (f.isFile() && f.getPath().startsWith(root.getPath() + File.separator)) {
					reply = Files.readAllBytes(f.toPath());
					String guess = URLConnection.guessContentTypeFromName(f.getName());
					if (guess != null) type = guess;
				}
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static HashMap<String, String> query(String raw) throws Exception {
		HashMap<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	/** Runs one GetGmxMap request; any failure is answered in-band with status '3'. */
	byte[] gmxMap(byte[] body) throws Exception {
		Connection con = null;
		try {
			Request req = RequestParser.parse(new String(Zip.unzip(body), "UTF-8"), new RequestParser());
			con = DriverManager.getConnection(jdbc, user, password);
			if (req instanceof ReqSelect) return select(con, (ReqSelect) req);
			if (req instanceof ReqExtent) return extent(con, (ReqExtent) req);
			if (req instanceof ReqTransaction) {
				ReqTransaction tr = (ReqTransaction) req;
				con.setAutoCommit(false);
				for (int i = 0; i < tr.getNumRequest(); i++) {
					write(con, tr.getRequest(i));
				}
				con.commit();
			} else if (!write(con, req)) {
				return DataOutput.error(Request.getTypeName(req.getType()) + " is not supported.");
			}
			return new DataOutput(DataIO.STATUS_OK).finish();
		} catch (Exception e) {
			if (con != null && !con.getAutoCommit()) con.rollback();
			return DataOutput.error(e.getMessage());
		} finally {
			if (con != null) con.close();
		}
	}

	private byte[] select(Connection con, ReqSelect req) throws Exception {
		StringBuilder sql = new StringBuilder("SELECT ");
		columns(sql, req.getColumns());
		sql.append(" FROM ").append(req.getTargetName());
		// the clause goes last and as it is: it may carry "order by" or a trailing ';'
		if (req.getClause() != null && req.getClause().length() > 1) sql.append(" WHERE ").append(req.getClause());
		SelectDB db = new SelectDB(con, sql.toString());
		for (int i = 0; i < req.getNumSetter(); i++) {
			bind(db, i + 1, req.getSetter(i));
		}
		return rows(db, req.getColumns());
	}

	private byte[] extent(Connection con, ReqExtent req) throws Exception {
		XColumn geom = XColumn.getGeom(req.getColumns().toArray(new XColumn[0]));
		StringBuilder sql = new StringBuilder("SELECT ");
		columns(sql, req.getColumns());
		sql.append(" FROM ").append(req.getTargetName());
		sql.append(" WHERE ").append(geom.getName()).append(" && ST_MakeEnvelope(?, ?, ?, ?, ST_SRID(")
				.append(geom.getName()).append(")) AND NOT ST_IsEmpty(").append(geom.getName()).append(")");
		if (req.getClause() != null && req.getClause().length() > 0) sql.append(" AND (").append(req.getClause()).append(")");
		SelectDB db = new SelectDB(con, sql.toString());
		db.setDouble(1, req.getMinX());
		db.setDouble(2, req.getMinY());
		db.setDouble(3, req.getMaxX());
		db.setDouble(4, req.getMaxY());
		return rows(db, req.getColumns());
	}

	/** The select list; a geometry item, whatever it gives, is sent as 2-D WKB. */
	private static void columns(StringBuilder sql, ArrayList<XColumn> cols) {
		for (int i = 0; i < cols.size(); i++) {
			XColumn c = cols.get(i);
			if (i > 0) sql.append(", ");
			if (c.isGeom()) sql.append("ST_AsBinary(ST_Force2D((").append(c.getName()).append(")::geometry))");
			else sql.append(c.getName());
		}
	}

	private static byte[] rows(SelectDB db, ArrayList<XColumn> cols) throws Exception {
		DataOutput out = new DataOutput(DataIO.STATUS_OK);
		out.setZipType(DataIO.COMPRESS);
		try {
			db.execute();
			next: while (db.next()) {
				for (int i = 1; i <= cols.size(); i++) {
					switch (cols.get(i - 1).getType()) {
					case 21: out.setByte(i, db.getByte(i)); break;
					case 22: out.setShort(i, db.getShort(i)); break;
					case 23: out.setInt(i, db.getInt(i)); break;
					case 24: out.setLong(i, db.getLong(i)); break;
					case 25: out.setFloat(i, db.getFloat(i)); break;
					case 26: out.setDouble(i, db.getDouble(i)); break;
					case 13:
					case 15:
						byte[] wkb = db.getWKB(i);
						// rows without a geometry are left out: the client can't read an empty one
						if (wkb == null) {
							out.dropRow();
							continue next;
						}
						if (cols.get(i - 1).getType() == 13) out.setBytes(i, wkb);
						else out.setGMX(i, wkb);
						break;
					case 28:
					case 40:
						byte[] b = db.getBytes(i);
						out.setBytes(i, b == null ? new byte[0] : b);
						break;
					default: out.setString(i, db.getString(i));
					}
				}
				out.endRow();
			}
		} finally {
			db.cleanUp();
		}
		return out.finish();
	}

	/** Runs an insert, update or delete; false for any other request. */
	private static boolean write(Connection con, Request req) throws Exception {
		UpdateDB db = new UpdateDB(con);
		try {
			if (req instanceof ReqInsert) {
				ReqInsert ins = (ReqInsert) req;
				StringBuilder sql = new StringBuilder("INSERT INTO ").append(ins.getTargetName()).append("(");
				StringBuilder marks = new StringBuilder();
				for (int i = 0; i < ins.getNumColumn(); i++) {
					sql.append(i > 0 ? ", " : "").append(ins.getColumn(i).getName());
					marks.append(i > 0 ? ", ?" : "?");
				}
				db.setQuery(sql.append(") VALUES(").append(marks).append(")").toString());
				for (int r = 0; r < ins.getNumRecord() - 1; r++) {
					String[] rec = ins.getRecord(r);
					for (int i = 0; i < rec.length; i++) {
						bind(db, i + 1, new XColumn("", ins.getColumn(i).getType(), rec[i]));
					}
					db.execute();
				}
			} else if (req instanceof ReqUpdate) {
				ReqUpdate up = (ReqUpdate) req;
				StringBuilder sql = new StringBuilder("UPDATE ").append(up.getTargetName()).append(" SET ");
				for (int i = 0; i < up.getNumValue(); i++) {
					sql.append(i > 0 ? ", " : "").append(up.getValue(i).getName()).append(" = ?");
				}
				if (up.getClause() != null && up.getClause().length() > 1) sql.append(" WHERE ").append(up.getClause());
				db.setQuery(sql.toString());
				for (int i = 0; i < up.getNumValue(); i++) {
					bind(db, i + 1, up.getValue(i));
				}
				for (int i = 0; i < up.getNumSetter(); i++) {
					bind(db, up.getNumValue() + i + 1, up.getSetter(i));
				}
				db.execute();
			} else if (req instanceof ReqDelete) {
				ReqDelete del = (ReqDelete) req;
				StringBuilder sql = new StringBuilder("DELETE FROM ").append(del.getTargetName());
				if (del.getClause() != null && del.getClause().length() > 1) sql.append(" WHERE ").append(del.getClause());
				db.setQuery(sql.toString());
				for (int i = 0; i < del.getNumSetter(); i++) {
					bind(db, i + 1, del.getSetter(i));
				}
				db.execute();
			} else {
				return false;
			}
			return true;
		} finally {
			db.cleanUp();
		}
	}

	/** Binds a value given as text by its column type. */
	private static void bind(QueryDB db, int idx, XColumn c) throws SQLException {
		String v = c.getValue();
		switch (c.getType()) {
		case 21: db.setByte(idx, Byte.parseByte(v)); break;
		case 22: db.setShort(idx, Short.parseShort(v)); break;
		case 23: db.setInt(idx, Integer.parseInt(v)); break;
		case 24: db.setLong(idx, Long.parseLong(v)); break;
		case 25: db.setFloat(idx, Float.parseFloat(v)); break;
		case 26: db.setDouble(idx, Double.parseDouble(v)); break;
		default: db.setString(idx, v);
		}
	}

	/** A plain tile: a colour of the URL's hash, a border and the URL's last path parts. */
	static byte[] tile(String url) throws Exception {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int h = url.hashCode();
		g.setColor(new Color(200 + (h & 0x1f), 210 + ((h >> 5) & 0x1f), 200 + ((h >> 10) & 0x1f)));
		g.fillRect(0, 0, 256, 256);
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, 255, 255);
		String[] parts = url.split("\\?")[0].split("/");
		StringBuilder name = new StringBuilder();
		for (int i = Math.max(0, parts.length - 3); i < parts.length; i++) {
			name.append('/').append(parts[i]);
		}
		g.drawString(name.toString(), 8, 128);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	/** The XML that pelbetro.gws.GWLandInfoTool reads, from table land_info. */
	byte[] landInfo(String pnu) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><토지정보>");
		try (Connection con = DriverManager.getConnection(jdbc, user, password)) {
			SelectDB db = new SelectDB(con, "SELECT addr, jiga, jimok, area, owngb, share_cnt, move_date, own_date FROM land_info WHERE pnu = ?");
			db.setString(1, pnu);
			db.execute();
			if (db.next()) {
				String[] tags = { "소재지", "공시지가", "지목명", "면적", "소유구분명", "공유인수", "최종토지이동일자", "최종소유권변동일자" };
				for (int i = 0; i < tags.length; i++) {
					if (i == 2) xml.append("<일필지기본>");
					String v = db.getString(i + 1).replace("&", "&amp;").replace("<", "&lt;");
					xml.append('<').append(tags[i]).append('>').append(v).append("</").append(tags[i]).append('>');
				}
				xml.append("</일필지기본>");
			}
			db.cleanUp();
		}
		return xml.append("</토지정보>").toString().getBytes("UTF-8");
	}
}
