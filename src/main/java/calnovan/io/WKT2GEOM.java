package calnovan.io;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * <b>calnovan.io.WKT2GEOM</b>
 *
 * A Java class that can convert Geometry text string(or WKT) to Geometry object.
 */
public class WKT2GEOM {
 
    private static final String EMPTY = "EMPTY";
    private static final String COMMA = ",";
    private static final String L_PAREN = "(";
    private static final String R_PAREN = ")";

    /**
     * Replaced on every read call, so one instance must not parse two strings at the same time.
     */
    private StreamTokenizer tokenizer;

    /**
     * Convert a WKT String to XGeometry object.
     * 
     * @param    wkt : a WKT String
     * @return XGeometry : an XGeometry Object(instance of XPoint, XLineString, XPolygon, XMultiPoint, XMultiLineString, XMultiPolygon.)
     * @exception    Exception : operation exception
     */
    public static XGeometry convert(String wkt) throws Exception {
        // A fresh instance per call keeps the tokenizer state of separate conversions apart.
        WKT2GEOM cvt = new WKT2GEOM();
        return cvt.read(wkt);
    }

    /**
     * Convert a WKT String to XGeometry object.
     * 
     * @param    wkt : a WKT String
     * @return XGeometry : an XGeometry Object
     * @throws Exception 
     */
    public XGeometry read(String wkt) throws Exception {
        StringReader reader = new StringReader(wkt);
        try {
            tokenizer = new StreamTokenizer(reader);
            // set tokenizer to NOT parse numbers
            tokenizer.resetSyntax();
            // After resetSyntax every character is ordinary, so "(", ")" and "," come back as
            // single-character tokens, and any other unlisted character is rejected by
            // getNextWord.
            tokenizer.wordChars('a', 'z');
            tokenizer.wordChars('A', 'Z');
            tokenizer.wordChars(128 + 32, 255);
            // Digits, signs and the dot are word characters, so a coordinate such as "-12.5e3"
            // arrives as one word that Double.parseDouble converts. Letters are word characters
            // too, so the exponent marker stays inside the same word.
            tokenizer.wordChars('0', '9');
            tokenizer.wordChars('-', '-');
            tokenizer.wordChars('+', '+');
            tokenizer.wordChars('.', '.');
            // Every character up to and including the space separates tokens, line breaks
            // included.
            tokenizer.whitespaceChars(0, ' ');
            // Text from '#' to the end of the line is skipped.
            tokenizer.commentChar('#');
            return readGeometryTaggedText();
        } finally {
            reader.close();
        }
    }

    /**
     * Reads the geometry type tag and the geometry text that follows it.
     * 
     * @throws Exception
     *             if the geometry type is unknown or an unexpected token was encountered
     */
    private XGeometry readGeometryTaggedText() throws Exception {
        String type = null;
        try {
            // Only an I/O or parse failure while reading the type tag gives null. An unknown tag
            // throws below.
            type = getNextWord();
        } catch (IOException e) {
            return null;
        } catch (ParseException e) {
            return null;
        }

        // Tags match regardless of case, so "point" and "Point" both read as POINT.
        if (type.equalsIgnoreCase("POINT"))
            return readPointText();
        else if (type.equalsIgnoreCase("LINESTRING"))
            return readLineStringText();
        else if (type.equalsIgnoreCase("POLYGON"))
            return readPolygonText();
        else if (type.equalsIgnoreCase("MULTIPOINT"))
            return readMultiPointText();
        else if (type.equalsIgnoreCase("MULTILINESTRING"))
            return readMultiLineStringText();
        else if (type.equalsIgnoreCase("MULTIPOLYGON"))
            return readMultiPolygonText();
        else
            throw new Exception("Unknown geometry type: " + type);

    }

    /**
     * @return a <code>Point</code> specified by the next token in the stream
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if an unexpected token was encountered
     */
    private XPoint readPointText() throws Exception {
        String nextToken = getNextEmptyOrOpener();
        // EMPTY is rejected rather than returned as an empty geometry.
        if (nextToken.equals(EMPTY))
            throw new Exception("Coordinate is Empty...");
        // Exactly two ordinates are read. A third number makes getNextCloser throw.
        double x = getNextNumber();
        double y = getNextNumber();
        XPoint point = new XPoint(x, y);
        getNextCloser();
        return point;
    }

    /**
     * @return a <code>LineString</code> specified by the next token in the
     *         stream
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if an unexpected token was encountered
     */
    private XLineString readLineStringText() throws Exception {
        // The expected form is "(x y, x y, ...)" with at least one coordinate.
        CoordinateSeq seq = getCoordinates();
        return new XLineString(seq);
    }

    /**
     * Reads the rings of one polygon; the holes come first and the shell is the last element.
     */
    private CoordinateSeq[] readPolygonCoordinate() throws Exception {
        String nextToken = getNextEmptyOrOpener();
        if (nextToken.equals(EMPTY))
            throw new Exception("Coordinate is Empty...");
        
        // The first ring read is the shell, but it is appended after the holes. Example:
        // "((s),(h1),(h2))" gives [h1, h2, s], so the shell is always at length - 1.
        ArrayList<CoordinateSeq> rings = new ArrayList<CoordinateSeq>();
        CoordinateSeq shell = getCoordinates();
        nextToken = getNextCloserOrComma();
        while (nextToken.equals(COMMA)) {
            CoordinateSeq h = getCoordinates();
            rings.add(h);
            nextToken = getNextCloserOrComma();
        }
        rings.add(shell);
        return rings.toArray(new CoordinateSeq[rings.size()]);
    }
    
    /**
     * @return a <code>Polygon</code> specified by the next token in the
     *         stream
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if an unexpected token was encountered
     */
    private XPolygon readPolygonText() throws Exception {
        return new XPolygon(readPolygonCoordinate());
    }
    
    /**
     * @return a <code>MultiPoint</code> specified by the next token in the stream
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if an unexpected token was encountered
     */
    private XMultiPoint readMultiPointText() throws Exception {
        // Points are read as one flat list, "(1 2, 3 4)". The nested "((1 2), (3 4))" form fails,
        // because a number is expected where "(" appears.
        CoordinateSeq seq = getCoordinates();
        return new XMultiPoint(seq);
    }

    /**
     * @return a <code>MultiLineString</code> specified by the next token in
     *         the stream
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if an unexpected token was encountered
     */
    private XMultiLineString readMultiLineStringText() throws Exception {
        String nextToken = getNextEmptyOrOpener();
        
        if (nextToken.equals(EMPTY))
            throw new Exception("Coordinate is Empty...");
        
        ArrayList<CoordinateSeq> lines = new ArrayList<CoordinateSeq>();
        // At least one line is required.
        CoordinateSeq line = getCoordinates();
        lines.add(line);
        nextToken = getNextCloserOrComma();
        while (nextToken.equals(COMMA)) {
            line = getCoordinates();
            lines.add(line);
            nextToken = getNextCloserOrComma();
        }

        return new XMultiLineString(lines.toArray(new CoordinateSeq[lines.size()]));
    }

    /**
     * @return a <code>MultiPolygon</code> specified by the next token in the
     *         stream
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if an unexpected token was encountered
     */
    private XMultiPolygon readMultiPolygonText() throws Exception {
        String nextToken = getNextEmptyOrOpener();
        if (nextToken.equals(EMPTY))
            throw new Exception("Coordinate is Empty...");

        // rings collects every ring of every polygon in input order. idxOfShell records where each
        // polygon's shell sits in that flat list.
        ArrayList<CoordinateSeq> rings = new ArrayList<CoordinateSeq>();
        ArrayList<Integer> idxOfShell = new ArrayList<Integer>();
        CoordinateSeq[] seq = readPolygonCoordinate();
        for (CoordinateSeq s : seq) {
            rings.add(s);
        }
        int idx = seq.length -1;
        idxOfShell.add(new Integer(idx));

        nextToken = getNextCloserOrComma();
        while (nextToken.equals(COMMA)) {
            seq = readPolygonCoordinate();
            // Each polygon contributes its shell last, so adding its ring count to the previous
            // shell index lands on the new shell. Example: a polygon with one hole gives [h, s]
            // and index 1. A following polygon with no holes adds [s'] and index 1 + 1 = 2, so
            // shellIdx is {1, 2}.
            idx += seq.length;
            for (CoordinateSeq s : seq) {
                rings.add(s);
            }
            idxOfShell.add(new Integer(idx));
            nextToken = getNextCloserOrComma();
        }
        int[] shellIdx = new int[idxOfShell.size()];
        for (int x = 0; x < shellIdx.length; x++) {
            shellIdx[x] = idxOfShell.get(x);
        }
        return new XMultiPolygon(rings.toArray(new CoordinateSeq[rings.size()]), shellIdx);
    }

    /**
     * Returns the next <code>CoordinateSeq</code> in the stream.
     * <p>
     * The next token must be <code>(</code>; an empty set indicated by the <code>EMPTY</code> keyword is rejected.
     * 
     * @return the next sequence of coordinates in the stream
     * @throws Exception
     *             if <code>EMPTY</code> or an unexpected token was encountered
     */
    private CoordinateSeq getCoordinates() throws Exception {
        String nextToken = getNextEmptyOrOpener();
        if (nextToken.equals(EMPTY))
            throw new Exception("Coordinate is Empty...");
        CoordinateSeq seq = new CoordinateSeq();
        // Every coordinate has exactly two numbers. A Z value makes getNextCloserOrComma throw.
        double x = getNextNumber();
        double y = getNextNumber();
        seq.append(x, y);

        nextToken = getNextCloserOrComma();
        while (nextToken.equals(COMMA)) {
            x = getNextNumber();
            y = getNextNumber();
            seq.append(x, y);
            nextToken = getNextCloserOrComma();
        }
        return seq;
    }

    /**
     * Parses the next number in the stream. ASSUMES tokens are of the form <number><delim>
     * or <number><delim> <number> (ie. tightly coupled followed by whitespace)
     * @return Parsed number
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if an unexpected token was encountered
     */
    private double getNextNumber() throws Exception {
        // Numbers arrive as word tokens because of the syntax set in read. Any other token type
        // falls through to the error below.
        int type = tokenizer.nextToken();
        switch (type) {
        case StreamTokenizer.TT_WORD: {
            try {
                return Double.parseDouble(tokenizer.sval);
            } catch (NumberFormatException ex) {
                throw new Exception("Invalid number: " + tokenizer.sval);
            }
        }
        default: {
        }
        }
        String tokenStr = tokenString();
        throw new Exception("Expected number but found " + tokenStr);
    }

    /**
     * Returns the next &quot;)&quot; in the stream.
     * 
     * @return the next String token in the stream, which should be
     *         <code>)</code>
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if an unexpected token was encountered (ie. non ')')
     */
    private String getNextCloser() throws Exception {
        String nextWord = getNextWord();
        if (nextWord.equals(R_PAREN)) {
            return nextWord;
        }
        String tokenStr = tokenString();
        throw new Exception("Expected ) but found " + tokenStr);
    }

    /**
     * Return the next &quot;,&quot; or &quot;)&quot; in the stream.
     * 
     * @return the next String token in the stream, which should be either
     *         <code>,</code> or <code>)</code>
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if an unexpected token was encountered (ie. not * ')' or ',')
     */
    private String getNextCloserOrComma() throws Exception {
        String nextWord = getNextWord();
        if (nextWord.equals(COMMA) || nextWord.equals(R_PAREN)) {
            return nextWord;
        }
        String tokenStr = tokenString();
        throw new Exception("Expected , or ) but found " + tokenStr);
    }

    /**
     * Returns the next EMPTY or opener "(" in the stream.
     * 
     * @return the next String in the stream
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if the next token is not EMPTY or opener
     */
    private String getNextEmptyOrOpener() throws Exception {
        String nextWord = getNextWord();
        if (nextWord.equals(EMPTY) || nextWord.equals(L_PAREN)) {
            return nextWord;
        }
        String tokenStr = tokenString();
        throw new Exception("Expected EMPTY or ( but found " + tokenStr);
    }

    /**
     * Returns the next word in the stream.
     * 
     * @return the next word in the stream; EMPTY is returned in uppercase
     * @throws IOException
     *             if an I/O error occurs
     * @throws ParseException
     *             if the next token is not a word
     */
    private String getNextWord() throws Exception {
        // Only EMPTY is normalised to upper case. Other words keep their original case, which is
        // why type tags are compared ignoring case.
        int type = tokenizer.nextToken();
        switch (type) {
        case StreamTokenizer.TT_WORD:
            String word = tokenizer.sval;
            if (word.equalsIgnoreCase(EMPTY))
                return EMPTY;
            return word;
        // Parentheses and commas are ordinary characters, so the token type is the character
        // itself.
        case '(':
            return L_PAREN;
        case ')':
            return R_PAREN;
        case ',':
            return COMMA;
        }
        // End of input and any ordinary character other than "(", ")" and "," land here.
        String tokenStr = tokenString();
        throw new Exception("Expected word but found " + tokenStr);
    }

    private String tokenString() {
        switch (tokenizer.ttype) {
        // With numeric parsing cleared by resetSyntax and line ends not significant, the first two
        // cases are not produced under the syntax set in read.
        case StreamTokenizer.TT_NUMBER:
            return "<NUMBER>";
        case StreamTokenizer.TT_EOL:
            return "End-of-Line";
        case StreamTokenizer.TT_EOF:
            return "End-of-Stream";
        case StreamTokenizer.TT_WORD:
            return "'" + tokenizer.sval + "'";
        }
        // An ordinary character's token type is its own character code.
        return "'" + (char) tokenizer.ttype + "'";
    }

}
