/*
 * Turns an XML request document into a Request tree, acting as a SAX handler that is fed by the
 * static parse method. startElement reads shared attributes from a req element, builds a new
 * request whenever a request element opens, and records its kind in status. Nested start tags then
 * add columns, bounds or setters according to that status. Text gathered by characters is read at
 * end tags for targets, clauses and values. Inside a transaction, each insert, update or delete is
 * moved into the transaction at its end tag. getRequest returns the transaction when there is one,
 * otherwise the last request built.
 */
package calnovan.io;

import calnovan.geom.Envelope;
import calnovan.utils.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class RequestParser extends DefaultHandler {

    /**
     * Values for status, which selects how nested elements are handled. No switch case handles
     * TRANSACTION_TAG, so nothing directly inside a transaction element is read until a child
     * request element opens.
     */
    private final int EXTENT_TAG = 10;
    private final int INSERT_TAG = 11;
    private final int UPDATE_TAG = 12;
    private final int DELETE_TAG = 13;
    private final int SELECT_TAG = 14;
    private final int EXECUTE_TAG = 16;
    private final int TRANSACTION_TAG = 100;
    /**
     * Text of the current element. It is emptied at every start tag, so at an end tag it holds
     * only the text since the latest start tag, which is an element's own text only when that
     * element has no children.
     */
    private StringBuilder buffer = null;
    private Request request = null;
    /**
     * Attributes of the req element, copied into every request created after it.
     * Attributes.getValue returns null for an absent attribute, and that null then replaces the
     * default.
     */
    private String node = "";
    private String crs = "-1";
    private String user = "calnovan";
    /**
     * Set when a transaction element opens and never cleared within the document, so every later
     * insert, update or delete is collected into it.
     */
    private Request transaction = null;
    private boolean isTransaction = false;
    /**
     * -1 until a request element opens; while it stays -1, both switches ignore every element.
     */
    private int status = -1;
    /**
     * Built at an update item start tag, then given its value and added at the matching end tag.
     */
    private XColumn upColumn = null;

    /**
     * Encodes xml as UTF-8 and runs parser over it, so parser must not be null. Any failure is
     * rethrown unchanged. The result may be null when the document holds no request element.
     */
    public static Request parse(String xml, RequestParser parser) throws Exception {
        InputStream is = null;
        RequestParser handler = parser;
        try {
            is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            XMLUtil.parseSAX(is, handler);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // Close failures are swallowed, including the NullPointerException when getBytes
                // failed and is was never assigned. The original exception therefore still
                // propagates.
                is.close();
            } catch (Exception ee) {
            }
            is = null;
        }
        return handler.getRequest();
    }

    @Override
    public void startDocument() throws SAXException {
        // Resets per-document state so one handler can parse several documents. crs and user are
        // not reset here, so they keep values from an earlier req element until a new one sets
        // them.
        this.buffer = new StringBuilder(8 * 1024);
        this.isTransaction = false;
        this.request = null;
        this.transaction = null;
        this.upColumn = null;
        this.status = -1;
        this.node = "";
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qname, Attributes atts) throws SAXException {
        // Cleared first so text from a previous element never appears in this one.
        this.buffer.setLength(0);
        // The req element must come before the request elements that should inherit its node, user
        // and crs.
        if (qname.equalsIgnoreCase("req")) {
            this.node = atts.getValue("node");
            this.user = atts.getValue("user");
            this.crs = atts.getValue("crs");
        }
        if (qname.equalsIgnoreCase("extent")) {
            this.request = new ReqExtent(node);
            this.request.setCRS(crs);
            this.request.setUser(user);
            this.status = EXTENT_TAG;
        } else if (qname.equalsIgnoreCase("insert")) {
            this.request = new ReqInsert(node);
            this.request.setCRS(crs);
            this.request.setUser(user);
            this.status = INSERT_TAG;
        } else if (qname.equalsIgnoreCase("update")) {
            this.request = new ReqUpdate(node);
            this.request.setCRS(crs);
            this.request.setUser(user);
            this.status = UPDATE_TAG;
        } else if (qname.equalsIgnoreCase("delete")) {
            this.request = new ReqDelete(node);
            this.request.setCRS(crs);
            this.request.setUser(user);
            this.status = DELETE_TAG;
        } else if (qname.equalsIgnoreCase("select")) {
            this.request = new ReqSelect(node);
            this.request.setCRS(crs);
            this.request.setUser(user);
            this.status = SELECT_TAG;
        } else if (qname.equalsIgnoreCase("execute")) {
            this.request = new ReqExecute(node);
            this.request.setCRS(crs);
            this.request.setUser(user);
            this.status = EXECUTE_TAG;
        } else if (qname.equalsIgnoreCase("transaction")) {
            this.transaction = new ReqTransaction(node);
            this.transaction.setCRS(crs);
            this.transaction.setUser(user);
            this.status = TRANSACTION_TAG;
            this.isTransaction = true;
        }
        // Integer.parseInt throws NumberFormatException when a type attribute is absent, and
        // Double.parseDouble throws NullPointerException for a missing coordinate. Either
        // exception ends the parse.
        switch (this.status) {
            case EXTENT_TAG:
                if (qname.equalsIgnoreCase("item")) {
                    ((ReqExtent) this.request).addColumn(new XColumn(atts.getValue("name"), Integer.parseInt(atts.getValue("type"))));
                } else if (qname.equalsIgnoreCase("bound")) {
                    ((ReqExtent) this.request).setBound(
                            Double.parseDouble(atts.getValue("minx")),
                            Double.parseDouble(atts.getValue("miny")),
                            Double.parseDouble(atts.getValue("maxx")),
                            Double.parseDouble(atts.getValue("maxy")));
                } else if (qname.equalsIgnoreCase("disjoint")) {
                    ((ReqExtent) this.request).setDisjoint(new Envelope(
                            Double.parseDouble(atts.getValue("minx")),
                            Double.parseDouble(atts.getValue("miny")),
                            Double.parseDouble(atts.getValue("maxx")),
                            Double.parseDouble(atts.getValue("maxy"))));
                }
                break;
            case INSERT_TAG:
                if (qname.equalsIgnoreCase("item")) {
                    ((ReqInsert) this.request).addColumn(new XColumn(atts.getValue("name"),
                            Integer.parseInt(atts.getValue("type"))));
                }
                break;
            case UPDATE_TAG:
                if (qname.equalsIgnoreCase("item")) {
                    // Only the name and type are known here; the item's value is its text,
                    // available at the item end tag.
                    this.upColumn = new XColumn(atts.getValue("name"), Integer.parseInt(atts.getValue("type")));
                } else if (qname.equalsIgnoreCase("setter")) {
                    ((ReqUpdate) this.request).addSetter(new XColumn("", Integer.parseInt(atts.getValue("type")), atts.getValue("value")));
                }
                break;
            case DELETE_TAG:
                if (qname.equalsIgnoreCase("setter")) {
                    ((ReqDelete) this.request).addSetter(new XColumn("", Integer.parseInt(atts.getValue("type")), atts.getValue("value")));
                }
                break;
            case SELECT_TAG:
                if (qname.equalsIgnoreCase("item")) {
                    ((ReqSelect) this.request).addColumn(new XColumn(atts.getValue("name"), Integer.parseInt(atts.getValue("type"))));
                } else if (qname.equalsIgnoreCase("setter")) {
                    ((ReqSelect) this.request).addSetter(new XColumn("", Integer.parseInt(atts.getValue("type")), atts.getValue("value")));
                }
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qname) throws SAXException {
        // Dispatches on the kind of the latest request element and uses trimmed buffer text. Empty
        // branches accept tags such as columns, bound, values and setter without doing anything.
        switch (this.status) {
            case EXTENT_TAG:
                if (qname.equalsIgnoreCase("target")) {
                    ((ReqExtent) this.request).setTargetName(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("columns")) {
                } else if (qname.equalsIgnoreCase("bound")) {
                } else if (qname.equalsIgnoreCase("clause")) {
                    ((ReqExtent) this.request).setClause(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("excepted")) {
                    ((ReqExtent) this.request).setExceptedKey(this.buffer.toString().trim());
                }
                break;
            case INSERT_TAG:
                if (qname.equalsIgnoreCase("target")) {
                    ((ReqInsert) this.request).setTargetName(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("value")) {
                    ((ReqInsert) this.request).addValue(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("insert") && this.isTransaction) {
                    ((ReqTransaction) this.transaction).addRequest(this.request);
                    this.request = null;
                }
                break;
            case UPDATE_TAG:
                if (qname.equalsIgnoreCase("target")) {
                    ((ReqUpdate) this.request).setTargetName(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("item")) {
                    // A column is added for each item end tag, so an update with two items
                    // contributes two values in document order.
                    this.upColumn.setValue(this.buffer.toString().trim());
                    ((ReqUpdate) this.request).addValue(this.upColumn);
                } else if (qname.equalsIgnoreCase("values")) {
                } else if (qname.equalsIgnoreCase("clause")) {
                    ((ReqUpdate) this.request).setClause(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("setter")) {
                } else if (qname.equalsIgnoreCase("update") && this.isTransaction) {
                    ((ReqTransaction) this.transaction).addRequest(this.request);
                    this.request = null;
                }
                break;
            case DELETE_TAG:
                if (qname.equalsIgnoreCase("target")) {
                    ((ReqDelete) this.request).setTargetName(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("clause")) {
                    ((ReqDelete) this.request).setClause(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("setter")) {
                } else if (qname.equalsIgnoreCase("delete") && this.isTransaction) {
                    ((ReqTransaction) this.transaction).addRequest(this.request);
                    this.request = null;
                }
                break;
            case SELECT_TAG:
                // Unlike insert, update and delete, a select end tag never moves the request into
                // a transaction.
                if (qname.equalsIgnoreCase("columns")) {
                } else if (qname.equalsIgnoreCase("target")) {
                    ((ReqSelect) this.request).setTargetName(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("clause")) {
                    ((ReqSelect) this.request).setClause(this.buffer.toString().trim());
                } else if (qname.equalsIgnoreCase("setter")) {
                }
                break;
            case EXECUTE_TAG:
                if (qname.equalsIgnoreCase("sql")) {
                    ((ReqExecute) this.request).setSQL(this.buffer.toString().trim());
                }
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text node across several calls, so chunks are appended rather than
        // assigned.
        this.buffer.append(ch, start, length);
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        // DefaultHandler ignores recoverable errors, so parsing carries on past them.
        super.error(e);
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        // DefaultHandler rethrows the exception, which stops parsing and surfaces from parse.
        super.fatalError(e);
    }

    public Request getRequest() {
        // A transaction takes precedence over any request built alongside it.
        if (this.transaction != null) {
            return this.transaction;
        }
        return this.request;
    }

    public void reset() {
        // After this, getRequest returns null until the next parse. node becomes null rather than
        // an empty string. status, isTransaction, crs and user are left as they were until
        // startDocument runs.
        this.transaction = null;
        this.request = null;
        this.node = null;
        this.upColumn = null;
        if (this.buffer != null) {
            this.buffer.setLength(0);
        }
    }
}
