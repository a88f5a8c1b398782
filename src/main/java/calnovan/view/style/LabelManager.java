/*
 * Collects the labels to draw and, unless collision checking is off, keeps each new label out of
 * space already taken by accepted labels. add drops labels that have no bounds or a non-positive
 * anchor, then either accepts the label at once or tests its Area against index, the bounds of
 * labels accepted under collision checking. Methods that touch the two lists are synchronized on
 * the manager and share one lock. Static helpers convert collision-level names to codes and back.
 */
package calnovan.view.style;

import calnovan.geom.Envelope;
import calnovan.utils.LiteList;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class LabelManager {
	public static final int ELEMENTS = 512;
	public static final int COLLISION_BY_MAP = 301;
	public static final int COLLISION_BY_LAYER = 302;
	public static final int NONE_COLLISION = 303;

	/**
	 * NONE, LAYER or MAP in any case map to their codes, any other text to -1, and a null argument
	 * throws NullPointerException; add treats -1 like a collision mode.
	 */
	public static int collisonLevel(String lv) {
		if (lv.equalsIgnoreCase("NONE"))
			return NONE_COLLISION;
		if (lv.equalsIgnoreCase("LAYER"))
			return COLLISION_BY_LAYER;
		if (lv.equalsIgnoreCase("MAP"))
			return COLLISION_BY_MAP;
		return -1;
	}

	public static String collisionLevel(int lv) {
		switch (lv) {
			case COLLISION_BY_MAP:
				return "MAP";
			case COLLISION_BY_LAYER:
				return "LAYER";
			case NONE_COLLISION:
				return "NONE";
			default:
				return null;
		}
	}

	/**
	 * Labels added with NONE_COLLISION are not recorded here, so they never block later labels.
	 */
	protected LiteList<Area> index = new LiteList<Area>();
	protected LiteList<LabelObject> labelElements = new LiteList<LabelObject>(ELEMENTS);

	public synchronized int size() {
		return labelElements.size();
	}

	public synchronized boolean isEmpty() {
		return labelElements.isEmpty();
	}

	public synchronized void clear() {
		index = new LiteList<Area>();
		labelElements.clear();
	}

	public synchronized LabelObject get(int x) {
		return labelElements.get(x);
	}

	/**
	 * Adds a new label object
	 */
	public synchronized void add(LabelObject label, int mode) {
		Area bound = label.getBounds();
		// A label with no bounds, or with an anchor at or below zero on either axis, is dropped
		// silently.
		if (bound == null || label.getAnnoX() <= 0 || label.getAnnoY() <= 0)
			return;
		if (mode == NONE_COLLISION) {
			labelElements.add(label);
		} else {
			// The first label to claim an area wins; a later overlapping label is discarded, not
			// moved.
			if (!collision(index, bound)) {
				labelElements.add(label);
				index.add(bound);
			}
		}
	}

	public static boolean collision(LiteList<Area> idx, Area label) {
		// The snapshot is walked as two halves in step, pairing arr[x] with arr[x + c], and for an
		// odd length the last area is tested first; five areas give c = 2, so arr[4] comes first,
		// then pairs (0, 2) and (1, 3), and an empty list returns false.
		Area[] arr = idx.toArray(new Area[idx.size()]);
		int c = arr.length / 2;
		if (arr.length % 2 == 1
				&& arr[arr.length - 1].getBounds2D().intersects(label.getBounds2D())) {
			Area tmp = new Area(label);
			tmp.intersect(arr[arr.length - 1]);
			if (!tmp.isEmpty()) {
				return true;
			}
		}
		for (int x = 0; x < c; x++) {
			Rectangle2D a1 = arr[x].getBounds2D();
			Rectangle2D a2 = arr[x + c].getBounds2D();
			Rectangle2D b = label.getBounds2D();
			// A bounding-box test gates the exact check, which intersects a copy so the label's
			// own Area is not altered.
			if (a1.intersects(b) || a2.intersects(b)) {
				Area tmp = new Area(label);
				tmp.intersect(arr[x]);
				if (!tmp.isEmpty()) {
					return true;
				}
				tmp = new Area(label);
				tmp.intersect(arr[x + c]);
				if (!tmp.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	public static Envelope envelope(Area shape) {
		Rectangle2D bounds = shape.getBounds2D();
		return new Envelope(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds
				.getMaxY());
	}
}
