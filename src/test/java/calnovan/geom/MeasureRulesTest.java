/*
 * Drives CalcDist, CalcArea and SrchPoly with synthetic mouse presses on a real MapView. It checks
 * the label strings their overlays draw, the overlays and marks left after a refused close, and
 * the area event that a search polygon sends. setUp gives each test a fresh view. clicks installs
 * the tool and turns world points into presses, and labels draws every overlay into a Recorder
 * that keeps only the strings drawn. The expected numbers come from plain geometry on the clicked
 * points.
 */
package calnovan.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import calnovan.view.AddOnShape;
import calnovan.view.MapView;
import calnovan.view.SrchAreaEvent;
import calnovan.view.tool.CalcArea;
import calnovan.view.tool.CalcDist;
import calnovan.view.tool.LineTool;
import calnovan.view.tool.SrchPoly;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The measuring tools driven by mouse clicks on a map view where one pixel is one metre: the
 * labels their overlays draw, and the crossing rule that keeps an area polygon simple.
 */
class MeasureRulesTest {

	/**
	 * Rebuilt before each test, so overlays from one test never reach another.
	 */
	private MapView view;

	@BeforeEach
	void setUp() {
		view = new MapView();
		// 2000 x 2000 pixels over 2000 x 2000 metres, y up
		view.init( new ScaleCtrl( 2000, 2000, new Envelope( 0, 0, 2000, 2000 ), new Envelope( 0, 0, 2000, 2000 ), 1, 100000000 ) );
		// No test reads pixels from these screens, so their size is not checked.
		view.getAddOnScreen().resetScreen( 10, 10 );
		view.getOffScreen().resetScreen( 10, 10 );
	}

	/** Clicks at world (x, y); the last point of pts is clicked again as a double click. */
	private void clicks( LineTool tool, double... pts ) {
		view.setMapTool( tool );
		ScaleCtrl c = view.getScaleCtrl();
		for( int i = 0; i < pts.length; i += 2 ) {
			// Each point becomes one single press, rounded to the nearest pixel in press; at one
			// pixel per metre the rounding costs at most half a metre.
			press( tool, c.toScreenX( pts[i] ), c.toScreenY( pts[i + 1] ), 1 );
		}
		// The repeated press with click count 2 is the double click, after which the tests expect
		// the figure to be finished.
		press( tool, c.toScreenX( pts[pts.length - 2] ), c.toScreenY( pts[pts.length - 1] ), 2 );
	}

	private void press( LineTool tool, double x, double y, int count ) {
		// Button 1 with its down mask, at time 0 and not a popup trigger; only the position and
		// the click count vary.
		tool.mousePressed( new MouseEvent( view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, (int) Math.round( x ), (int) Math.round( y ), count, false, MouseEvent.BUTTON1 ) );
	}

	private List<String> labels() {
		Recorder g = new Recorder( new ArrayList<String>() );
		// Labels come in the order of getAddOnShape and, within one overlay, in the order that
		// overlay draws them.
		for( AddOnShape s : view.getAddOnShape() ) s.draw( view, g );
		return g.texts;
	}

	@Test
	void distanceLabelsRunningTotalAndSegment() {
		// The segments are 500 metres (300 by 400) and 1000 metres (800 by 600), so the labels
		// give the running total first, then the segment.
		clicks( new CalcDist(), 100, 100, 400, 500, 1200, 1100 );
		assertEquals( List.of( "500 m [500 m]", "1.5 km [1 km]" ), labels() );
	}

	@Test
	void areaLabelInSquareMetresAndSquareKilometres() {
		// A right triangle with legs 30 and 40 has an area of 600 square metres.
		clicks( new CalcArea(), 0, 0, 30, 0, 30, 40 );
		assertEquals( List.of( "600.0 ㎡" ), labels() );
		// A 2000 metre square covers 4,000,000 square metres, which is 4.0 square kilometres; only
		// this label is expected, so the first measurement's overlay no longer draws one.
		clicks( new CalcArea(), 0, 0, 2000, 0, 2000, 2000, 0, 2000 );
		assertEquals( List.of( "4.0 ㎢" ), labels() );
	}

	@Test
	void crossingPointIsRefusedAndCrossingCloseDropsThePolygon() {
		CalcArea tool = new CalcArea();
		// the fourth point's edge would cross the first edge: it is left out
		clicks( tool, 0, 0, 100, 100, 100, 0, 0, 100 );
		// The edge from (100,0) to (0,100) meets the first edge at (50,50); what remains is the
		// triangle (0,0), (100,100), (100,0) with an area of 5000.
		assertEquals( List.of( "5000.0 ㎡" ), labels() );
		// closing from (200,50) back to (0,0) would cross the edge at x = 100: nothing is kept
		clicks( tool, 0, 0, 100, 0, 100, 100, 200, 50 );
		// The closing edge runs along y = x/4 and passes x = 100 at y = 25, inside the edge from
		// (100,0) to (100,100).
		assertEquals( 0, view.getAddOnShape().length );
		// The marks are gone as well, not only the overlay.
		assertEquals( 0, tool.getMarks().length );
		// the last point is refused, and closing from (200,50) would cross x = 100: nothing is kept
		clicks( tool, 0, 0, 100, 0, 100, 100, 200, 50, 50, 50 );
		// (50,50) is refused because the edge from (200,50) would meet x = 100 at (100,50).
		assertEquals( 0, view.getAddOnShape().length );
		// a polygon whose edges only meet at their shared corners is kept
		clicks( tool, 0, 0, 100, 0, 100, 100, 0, 100 );
		// Neighbouring edges share only a corner, which does not count as a crossing; the area is
		// 100 by 100, or 10000.
		assertEquals( List.of( "10000.0 ㎡" ), labels() );
	}

	@Test
	void searchPolygonLeavesOutTheCrossingPoint() {
		List<Object> events = new ArrayList<Object>();
		// Collects the object of every map event the view sends.
		view.setMapEventListener( e -> events.add( e.getEventObject() ) );
		clicks( new SrchPoly(), 0, 0, 100, 100, 100, 0, 0, 100 );
		// One event for the finished polygon and none for the refused point.
		assertEquals( 1, events.size() );
		XPolygon area = ( (SrchAreaEvent) events.get( 0 ) ).getArea();
		assertEquals( 5000, area.area(), 1e-9 );
		// The ring is closed by repeating the first point, and the refused (0,100) is not in it.
		assertEquals( "POLYGON((0.0 0.0,100.0 100.0,100.0 0.0,0.0 0.0))", area.toString() );
	}

	/** Records the strings drawn; everything else goes to an image. */
	static class Recorder extends Graphics2D {
		/**
		 * Shared with every Recorder that create makes, so strings drawn through a derived
		 * graphics land in the same list.
		 */
		final List<String> texts;
		/**
		 * A real image graphics gives working answers for fonts, metrics, transforms and clips;
		 * the tests read nothing from the image itself.
		 */
		final Graphics2D g = new BufferedImage( 10, 10, BufferedImage.TYPE_INT_ARGB ).createGraphics();

		Recorder( List<String> texts ) { this.texts = texts; }

		/**
		 * Both String overloads record the text and ignore the position; the iterator and
		 * glyph-vector overloads record nothing.
		 */
		public void drawString( String s, int x, int y ) { texts.add( s ); }
		public void drawString( String s, float x, float y ) { texts.add( s ); }
		/**
		 * The new Recorder gets its own image graphics, so a transform, font or colour set on this
		 * one does not carry over.
		 */
		public Graphics create() { return new Recorder( texts ); }
		/**
		 * Shapes are really rendered, so a stroke or shape that throws still fails the test.
		 */
		public void draw( Shape s ) { g.draw( s ); }
		/**
		 * Image calls draw nothing and report the image as complete.
		 */
		public boolean drawImage( Image img, AffineTransform xform, ImageObserver obs ) { return true; }
		public void drawImage( BufferedImage img, BufferedImageOp op, int x, int y ) { }
		public void drawRenderedImage( RenderedImage img, AffineTransform xform ) { }
		public void drawRenderableImage( RenderableImage img, AffineTransform xform ) { }
		public void drawString( AttributedCharacterIterator it, int x, int y ) { }
		public void drawString( AttributedCharacterIterator it, float x, float y ) { }
		public void drawGlyphVector( GlyphVector gv, float x, float y ) { }
		public void fill( Shape s ) { g.fill( s ); }
		public boolean hit( Rectangle rect, Shape s, boolean onStroke ) { return g.hit( rect, s, onStroke ); }
		public GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
		public void setComposite( Composite comp ) { g.setComposite( comp ); }
		public void setPaint( Paint paint ) { g.setPaint( paint ); }
		public void setStroke( Stroke s ) { g.setStroke( s ); }
		public void setRenderingHint( RenderingHints.Key key, Object value ) { g.setRenderingHint( key, value ); }
		public Object getRenderingHint( RenderingHints.Key key ) { return g.getRenderingHint( key ); }
		public void setRenderingHints( Map<?, ?> hints ) { g.setRenderingHints( hints ); }
		public void addRenderingHints( Map<?, ?> hints ) { g.addRenderingHints( hints ); }
		public RenderingHints getRenderingHints() { return g.getRenderingHints(); }
		public void translate( int x, int y ) { g.translate( x, y ); }
		public void translate( double tx, double ty ) { g.translate( tx, ty ); }
		public void rotate( double theta ) { g.rotate( theta ); }
		public void rotate( double theta, double x, double y ) { g.rotate( theta, x, y ); }
		public void scale( double sx, double sy ) { g.scale( sx, sy ); }
		public void shear( double shx, double shy ) { g.shear( shx, shy ); }
		public void transform( AffineTransform tx ) { g.transform( tx ); }
		public void setTransform( AffineTransform tx ) { g.setTransform( tx ); }
		public AffineTransform getTransform() { return g.getTransform(); }
		public Paint getPaint() { return g.getPaint(); }
		public Composite getComposite() { return g.getComposite(); }
		public void setBackground( Color color ) { g.setBackground( color ); }
		public Color getBackground() { return g.getBackground(); }
		public Stroke getStroke() { return g.getStroke(); }
		public void clip( Shape s ) { g.clip( s ); }
		public FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
		public Color getColor() { return g.getColor(); }
		public void setColor( Color c ) { g.setColor( c ); }
		public void setPaintMode() { g.setPaintMode(); }
		public void setXORMode( Color c1 ) { g.setXORMode( c1 ); }
		public Font getFont() { return g.getFont(); }
		public void setFont( Font font ) { g.setFont( font ); }
		/**
		 * Real font metrics, so label widths are measured as they would be on a real component.
		 */
		public FontMetrics getFontMetrics( Font f ) { return g.getFontMetrics( f ); }
		public Rectangle getClipBounds() { return g.getClipBounds(); }
		public void clipRect( int x, int y, int width, int height ) { g.clipRect( x, y, width, height ); }
		public void setClip( int x, int y, int width, int height ) { g.setClip( x, y, width, height ); }
		public Shape getClip() { return g.getClip(); }
		public void setClip( Shape clip ) { g.setClip( clip ); }
		public void copyArea( int x, int y, int width, int height, int dx, int dy ) { }
		public void drawLine( int x1, int y1, int x2, int y2 ) { g.drawLine( x1, y1, x2, y2 ); }
		public void fillRect( int x, int y, int width, int height ) { g.fillRect( x, y, width, height ); }
		/**
		 * Clearing and the rounded, oval, arc and polygon primitives draw nothing; only draw,
		 * fill, drawLine and fillRect reach the image.
		 */
		public void clearRect( int x, int y, int width, int height ) { }
		public void drawRoundRect( int x, int y, int w, int h, int aw, int ah ) { }
		public void fillRoundRect( int x, int y, int w, int h, int aw, int ah ) { }
		public void drawOval( int x, int y, int width, int height ) { }
		public void fillOval( int x, int y, int width, int height ) { }
		public void drawArc( int x, int y, int w, int h, int sa, int aa ) { }
		public void fillArc( int x, int y, int w, int h, int sa, int aa ) { }
		public void drawPolyline( int[] x, int[] y, int n ) { }
		public void drawPolygon( int[] x, int[] y, int n ) { }
		public void fillPolygon( int[] x, int[] y, int n ) { }
		public boolean drawImage( Image img, int x, int y, ImageObserver o ) { return true; }
		public boolean drawImage( Image img, int x, int y, int w, int h, ImageObserver o ) { return true; }
		public boolean drawImage( Image img, int x, int y, Color c, ImageObserver o ) { return true; }
		public boolean drawImage( Image img, int x, int y, int w, int h, Color c, ImageObserver o ) { return true; }
		public boolean drawImage( Image img, int a, int b, int c, int d, int e, int f, int h, int i, ImageObserver o ) { return true; }
		public boolean drawImage( Image img, int a, int b, int c, int d, int e, int f, int h, int i, Color c2, ImageObserver o ) { return true; }
		/**
		 * Does nothing, so the image graphics behind this Recorder stays usable after a caller
		 * disposes it.
		 */
		public void dispose() { }
	}
}
