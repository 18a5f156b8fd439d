/*
 * Turns the pixels of one exact ARGB value in an image into outline polygons with hole lists, and
 * reports progress as a ProgressMonitor. The constructor copies the image into an [x][y] grid
 * where matching pixels keep that value and all others become 1. run starts an ImageFill with
 * value 0 at each edge pixel still holding 1, then builds PolygonFinder objects until one finds no
 * start pixel. Each finder walks one shape's pixel edges as a corner list, moves repeated-corner
 * loops into its holes, fills from the shape with 0, then uses PolygonHoleFinder on the 1-regions
 * next to it. All finders read and write the one shared grid, so each search depends on the 0s
 * written before it.
 */
package de.fendedor.ivi.common.imageprocessing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.progress.ProgressMonitor;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class VectorizerImageToPolygon implements ProgressMonitor {
	/**
	 * Grid markers: 0 marks cleared or outside area, and 1 marks a non-matching pixel that has not
	 * been cleared yet.
	 */
	private static final int BACK_COLOR = 0;
	private static final int HOLE_COLOR = 1;

	/**
	 * Indexed [x][y]; each cell holds BACK_COLOR, HOLE_COLOR or colorSearch.
	 */
	private final int[][] srcBuffer;
	private final int colorSearch;

	private final int w;
	private final int h;

	enum Direction {
		X_UP, X_DOWN, Y_UP, Y_DOWN, STOP;
	}

	/**
	 * Volatile because cancel and the progress getters may be called from another thread while run
	 * works.
	 */
	private volatile boolean canceled = false;
	private final List<PolygonFinder> polygons = new ArrayList<PolygonFinder>();

	/**
	 * pixelDone grows by the pixel counts that ImageFill reports; isFinished compares it with
	 * pixelsCount.
	 */
	private volatile int pixelsCount;
	private volatile int pixelDone;

	public VectorizerImageToPolygon(BufferedImage image, int colorSearch) {
		// Both values are grid markers, so a search colour equal to either could not be told apart
		// from them.
		if (colorSearch == BACK_COLOR) throw new IllegalArgumentException("0 ist reserviert!");
		if (colorSearch == HOLE_COLOR) throw new IllegalArgumentException("1 ist reserviert!");

		this.w = image.getWidth();
		this.h = image.getHeight();
		this.colorSearch = colorSearch;

		pixelsCount = w * h;
		pixelDone = 0;

		srcBuffer = new int[w][h];

		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// The comparison is against the full ARGB int from getRGB, so only an exact match,
				// alpha included, counts.
				srcBuffer[x][y] = (image.getRGB(x, y) == colorSearch) ? colorSearch : 1;
			}
		}
	}

	@Override
	public boolean isFinished() {
		if ((pixelDone == pixelsCount) || canceled) {
			return true;
		}
		return false;
	}

	@Override
	public void cancel() {
		canceled = true;
	};

	@Override
	public int getProgress() {
		// Result is in tenths of a percent, 0 to 1000; the long cast keeps pixelDone * 1000 from
		// overflowing int on large images.
		return (int) ((long) pixelDone * 1000 / pixelsCount);
	}

	public synchronized void run() {
		// After a complete run, the polygon list is already filled, so a repeated call returns at
		// once.
		if (pixelDone == pixelsCount) return;

		// alles entfernen was am Rand steht
		// wird nicht als Polygon gewertet.
		for (int x = 0; x < w; x++) {
			if (canceled) return;
			// Each edge pixel still holding 1 starts a fill with BACK_COLOR, so regions touching
			// the edge are never later taken as holes.
			if (srcBuffer[x][0] == 1) countImageFill(new ImageFill(srcBuffer, 0, x, 0, 0, w - 1, 0, h - 1, false));
			if (srcBuffer[x][h - 1] == 1) countImageFill(new ImageFill(srcBuffer, 0, x, h - 1, 0, w - 1, 0, h - 1, false));
		}

		for (int y = 0; y < h; y++) {
			if (canceled) return;
			if (srcBuffer[0][y] == 1) countImageFill(new ImageFill(srcBuffer, 0, 0, y, 0, w - 1, 0, h - 1, false));
			if (srcBuffer[w - 1][y] == 1) countImageFill(new ImageFill(srcBuffer, 0, w - 1, y, 0, w - 1, 0, h - 1, false));
		}

		PolygonFinder f;
		// The (0,0) arguments are overwritten, because moveToPolygon rescans from row 0; the loop
		// ends at the first finder that found no acceptable start pixel.
		while ((f = new PolygonFinder(0, 0)).border.size() > 0) {
			if (canceled) return;
			polygons.add(f);
		}

		pixelDone = pixelsCount;
	}

	public List<PolygonFinder> getPolygons() {
		run();
		return polygons;
	}

	private void countImageFill(ImageFill imageFill) {
		pixelDone += imageFill.getFilledPixels();
	}

	public class PolygonFinder {
		int x;
		int y;

		int xStart;
		int yStart;

		/**
		 * Corner points, not pixel centres; a closed trace repeats its first corner at the end.
		 */
		List<Position> border = new ArrayList<Position>();
		List<List<Position>> holes = new ArrayList<List<Position>>();

		public List<Position> getBorder() {
			return border;
		}

		public List<List<Position>> getHoles() {
			return holes;
		}

		/**
		 * Traces first, then moves pinched loops out of border, then clears the shape; each stage
		 * returns early once cancel has been called.
		 */
		public PolygonFinder(int x, int y) {
			this.x = x;
			this.y = y;
			doIt();
			if (canceled) return;
			removeInclusion(border);
			if (canceled) return;
			rework();
		}

		void doIt() {
			// Im Array navigieren der entlang des Polygon geht
			Direction t = moveToPolygon();

			// A single pixel at (2,3) traces as (2,3), (2,4), (3,4), (3,3), (2,3): the walk goes
			// down its left side, right along its bottom, up its right side and left along its
			// top.
			for (;;) {
				if (canceled) return;
				switch (t) {
					case X_UP:
						t = moveXUp();
						break;
					case X_DOWN:
						t = moveXDown();
						break;
					case Y_UP:
						t = moveYUp();
						break;
					case Y_DOWN:
						t = moveYDown();
						break;
					case STOP:
						return;
				}
			}

		}

		void rework() {
			if (border.size() > 0) {
				Position p = border.get(0);
				// border.get(0) is the start pixel's upper-left corner, which equals that pixel's
				// own coordinates, so the fill starts inside the shape.
				countImageFill(new ImageFill(srcBuffer, VectorizerImageToPolygon.BACK_COLOR, p.getX(), p.getY(), 0, w - 1, 0, h - 1, true));
				PolygonHoleFinder f;
				// Each hole finder clears the hole it traced, so the next one finds a different
				// start pixel or none.
				while ((f = new PolygonHoleFinder(0, 0)).border.size() > 0) {
					holes.add(f.border);
				}
			}

		}

		public boolean matchesColor(int cx, int cy) {
			if (cx < 0 || cx >= w || cy < 0 || cy >= h) return false;
			if (srcBuffer[cx][cy] == colorSearch) return true;
			return false;
		}

		/**
		 * Needs the left neighbour to be BACK_COLOR, or the pixel to be in column 0, so tracing
		 * starts on the outer side of a shape.
		 */
		public boolean isAceptableStartPixel(int cx, int cy) {
			if (cx < 0 || cx >= w || cy < 0 || cy >= h) return false;
			if (srcBuffer[cx][cy] != colorSearch) return false;
			if (cx > 0 && srcBuffer[cx - 1][cy] != VectorizerImageToPolygon.BACK_COLOR) return false;
			return true;
		}

		void testFoldIllegalBorderColor(int lx, int ly) {
			// Checks the fields x and y, which each move method passes in as lx and ly, so check
			// and fill hit the same outside pixel.
			if (x < 0 || x >= w || y < 0 || y >= h) return;
			if (srcBuffer[x][y] == VectorizerImageToPolygon.HOLE_COLOR) countImageFill(new ImageFill(srcBuffer, BACK_COLOR, lx, ly, 0, w - 1, 0, h - 1, true));
		}

		Direction moveToPolygon() {
			for (y = 0; y < h; y++) {
				for (x = 0; x < w; x++) {
					if (canceled) return Direction.STOP;
					if (isAceptableStartPixel(x, y)) {
						border.add(new Position(x, y));
						xStart = x;
						yStart = y;
						// The walker stands one column left of the start pixel, with the shape on
						// its right side for the Y_UP walk.
						x--;
						return Direction.Y_UP;
					}
				}
			}
			return Direction.STOP;
		}

		Direction moveYUp() {
			// The loop can go one row past the grid, because matchesColor is false outside it,
			// which forces a turn; the exception is reached only if no turn happens.
			for (y++; y <= h; y++) {
				if (canceled) return Direction.STOP;
				// The shape pixel ahead has ended, so the outline turns along the bottom edge.
				if (!matchesColor(x + 1, y)) {
					if (add(x + 1, y)) return Direction.STOP;
					return Direction.X_UP;
				}
				else if (matchesColor(x, y)) {
					if (add(x + 1, y)) return Direction.STOP;
					y--;
					return Direction.X_DOWN;
				}
				testFoldIllegalBorderColor(x, y);
			}
			// Every move method ends this way, and all four use the same bound logic on their own
			// axis.
			throw new IllegalStateException("Implementierungsfehler!");
		}

		Direction moveYDown() {
			for (y--; y >= -1; y--) {
				if (canceled) return Direction.STOP;
				if (!matchesColor(x - 1, y)) {
					if (add(x, y + 1)) return Direction.STOP;
					return Direction.X_DOWN;
				}
				else if (matchesColor(x, y)) {
					if (add(x, y + 1)) return Direction.STOP;
					y++;
					return Direction.X_UP;
				}
				testFoldIllegalBorderColor(x, y);
			}
			throw new IllegalStateException("Implementierungsfehler!");
		}

		Direction moveXUp() {
			for (x++; x <= w; x++) {
				if (canceled) return Direction.STOP;
				if (!matchesColor(x, y - 1)) {
					if (add(x, y)) return Direction.STOP;
					return Direction.Y_DOWN;
				}
				else if (matchesColor(x, y)) {
					if (add(x, y)) return Direction.STOP;
					x--;
					return Direction.Y_UP;
				}
				testFoldIllegalBorderColor(x, y);
			}
			throw new IllegalStateException("Implementierungsfehler!");
		}

		Direction moveXDown() {
			for (x--; x >= -1; x--) {
				if (canceled) return Direction.STOP;
				if (!matchesColor(x, y + 1)) {
					if (add(x + 1, y + 1)) return Direction.STOP;
					return Direction.Y_UP;
				}
				else if (matchesColor(x, y)) {
					if (add(x + 1, y + 1)) return Direction.STOP;
					x++;
					return Direction.Y_DOWN;
				}
				testFoldIllegalBorderColor(x, y);
			}
			throw new IllegalStateException("Implementierungsfehler!");
		}

		/**
		 * Die UL hinzufügen. Entspricht nicht immer dem x,y
		 * 
		 * 
		 * @param cx
		 * @param cy
		 * @return true wenn der Start gefunden wurde.
		 */
		private boolean add(int cx, int cy) {
			border.add(new Position(cx, cy));
			// Reaching the first corner again closes the outline and ends doIt through STOP.
			if ((cx == xStart) && (cy == yStart)) return true; // Ende
			return false;
		}

		/**
		 * If a corner appears again later in the list, the points up to and including that repeat
		 * are moved into a new hole, and that hole is checked again recursively. The repeat of
		 * corner 0 at the very end is only the normal closing point, so it is left in place.
		 */
		private void removeInclusion(List<Position> poly) {
			for (int startIdx = 0; startIdx + 1 < poly.size(); startIdx++) {
				if (canceled) return;
				ListIterator<Position> iter = poly.listIterator(startIdx);
				final Position start = iter.next();
				Position current = null;
				while (iter.hasNext()) {
					if (canceled) return;
					current = iter.next();
					if (current.equals(start)) {
						break;
					}
				}

				// nextIndex differs from size only when the break happened before the last
				// element; the second test also catches a repeat found at the last element when
				// startIdx is not 0.
				if (iter.nextIndex() != poly.size() || startIdx != 0 && current.equals(start)) {
					iter = poly.listIterator(startIdx + 1);
					List<Position> hole = new ArrayList<Position>();
					hole.add(start);
					while (iter.hasNext()) {
						if (canceled) return;
						current = iter.next();
						iter.remove();
						hole.add(current);
						if (current.equals(start)) break;
					}
					holes.add(hole);
					removeInclusion(hole);
				}
			}
		}
	}

	/**
	 * Traces each region that contains a HOLE_COLOR pixel; it treats any cell that is not
	 * BACK_COLOR as inside.
	 */
	class PolygonHoleFinder extends PolygonFinder {
		public PolygonHoleFinder(int x, int y) {
			super(x, y);
		}

		@Override
		void rework() {
			if (border.size() > 0) {
				// Lochpixel neben jeder Randkante auffüllen
				Iterator<Position> iter = border.iterator();

				Position p2 = iter.next();
				Position p1;

				while (iter.hasNext()) {
					if (canceled) return;
					p1 = p2;
					p2 = iter.next();

					final int lx;
					final int ly;
					// The four cases pick the pixel on the traced region's side of each unit edge.
					// For example, a +x edge from (4,5) to (5,5) checks pixel (4,4).
					if (p1.getX() < p2.getX()) {
						lx = p1.getX();
						ly = p1.getY() - 1;
					}
					else if (p1.getX() > p2.getX()) {
						lx = p1.getX() - 1;
						ly = p1.getY();
					}
					else if (p1.getY() < p2.getY()) { // down
						lx = p1.getX();
						ly = p1.getY();
					}
					else if (p1.getY() > p2.getY()) { // up
						lx = p1.getX() - 1;
						ly = p1.getY() - 1;
					}
					else {
						throw new IllegalStateException("Die ersten zwei Punkte im Polygon sind gleich!");
					}

					// Filling the hole's pixels with BACK_COLOR stops the enclosing loop in rework
					// from finding this hole again.
					if (srcBuffer[lx][ly] == HOLE_COLOR) {
						countImageFill(new ImageFill(srcBuffer, BACK_COLOR, lx, ly, 0, w - 1, 0, h - 1, true));
					}
				}
			}
		}

		@Override
		public boolean matchesColor(int cx, int cy) {
			if (cx < 0 || cx >= w || cy < 0 || cy >= h) return false;
			if (srcBuffer[cx][cy] != BACK_COLOR) return true;
			return false;
		}

		@Override
		public boolean isAceptableStartPixel(int cx, int cy) {
			if (cx < 0 || cx >= w || cy < 0 || cy >= h) return false;
			if (srcBuffer[cx][cy] != HOLE_COLOR) return false;
			if (cx > 0 && srcBuffer[cx - 1][cy] != BACK_COLOR) return false;
			return true;
		}

		@Override
		void testFoldIllegalBorderColor(int lx, int ly) {
			// Beim Lochsuchen wird nichts aufgefüllt
		}

	}

	@Override
	public LocalizedString getDescription() {
		// No description is provided; callers get null.
		return null;
	}

	@Override
	public LocalizedString getCurrentStepDescription() {
		return null;
	}

}
