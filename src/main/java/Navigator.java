import java.util.Vector;

/**
 * The board cursor: moves a selection over vertices, edges or hexes in the direction of the
 * pressed key (KeyHandler 0 left, 1 right, 2 up, 3 down), using the screen positions of the
 * BoardView, and scrolls the zoomed map while a direction is held.
 */
public final class Navigator {

	/**
	 * Static, so advance and the other static helpers use the board and view of the last Navigator
	 * constructed.
	 */
	private static HexBoard board;
	private static BoardView view;

	public Navigator(HexBoard board, BoardView view) {
		Navigator.board = board;
		Navigator.view = view;
	}

	/** the direction just pressed, or -1 */
	private static int pressedDirection() {
		// When more than one direction is pressed in the same frame, the lowest number wins.
		for (int dir = 0; dir < 4; dir++) {
			if (KeyHandler.isJustPressed(dir))
				return dir;
		}
		return -1;
	}

	/**
	 * How far a point (dx, dy) away from the cursor lies in the direction,
	 * with the sideways offset counting double; -1 when it is not in that direction.
	 */
	private static int distance(int dir, int dx, int dy) {
		int along;
		int across;
		if (dir == 0) {
			along = -dx;
			across = dy;
		} else if (dir == 1) {
			along = dx;
			across = dy;
		} else if (dir == 2) {
			along = -dy;
			across = dx;
		} else {
			along = dy;
			across = dx;
		}
		if (along <= 0)
			return -1;
		// Example for dir 1 (right): a point at (10, -3) scores 10 + 2*3 = 16, and one at (4, 0)
		// scores 4, so the second wins. Points with along <= 0, the cursor's own position
		// included, never count.
		return along + 2 * Math.abs(across);
	}

	/** index of the point nearest to (x, y) in the direction, or -1 */
	private static int nearest(int dir, int x, int y, int[] xs, int[] ys) {
		int best = -1;
		int bestDistance = 0;
		for (int i = 0; i < xs.length; i++) {
			int d = distance(dir, xs[i] - x, ys[i] - y);
			// Only a strictly smaller distance replaces the best, so on a tie the earlier
			// candidate stays.
			if (d >= 0 && (best == -1 || d < bestDistance)) {
				best = i;
				bestDistance = d;
			}
		}
		return best;
	}

	private static Intersection nearestVertex(int dir, Vector candidates, Intersection cur) {
		int[] xs = new int[candidates.size()];
		int[] ys = new int[candidates.size()];
		for (int i = 0; i < xs.length; i++) {
			Intersection v = (Intersection) candidates.elementAt(i);
			xs[i] = view.getPieceX(v);
			ys[i] = view.getPieceY(v);
		}
		int best = nearest(dir, view.getPieceX(cur), view.getPieceY(cur), xs, ys);
		// With no candidate in that direction, or none at all, the cursor stays where it is.
		return best == -1 ? cur : (Intersection) candidates.elementAt(best);
	}

	/**
	 * Moves the player's free vertex cursor along a road to the neighbouring vertex
	 * in the pressed direction, and returns the cursor.
	 */
	public static Intersection advance(Unit unit) {
		Intersection cur = unit.getSelectedVertex();
		int dir = pressedDirection();
		if (dir == -1)
			return cur;
		Vector neighbours = new Vector(3);
		// A vertex has at most three roads; empty road slots are null and are skipped.
		for (int i = 0; i < 3; i++) {
			ScreenSlot road = cur.getRoad(i);
			if (road != null)
				neighbours.addElement(road.getOtherEnd(cur));
		}
		Intersection next = nearestVertex(dir, neighbours, cur);
		unit.setSelectedVertex(next);
		return next;
	}

	/** the candidate vertex nearest to cur in the pressed direction, otherwise cur */
	public final Intersection nearestNode(Vector candidates, Intersection cur) {
		int dir = pressedDirection();
		if (dir == -1)
			return cur;
		return nearestVertex(dir, candidates, cur);
	}

	/** the candidate edge nearest to cur in the pressed direction (by midpoints), otherwise cur */
	public final ScreenSlot nearestEdge(Vector candidates, ScreenSlot cur) {
		int dir = pressedDirection();
		if (dir == -1)
			return cur;
		int[] xs = new int[candidates.size()];
		int[] ys = new int[candidates.size()];
		for (int i = 0; i < xs.length; i++) {
			ScreenSlot edge = (ScreenSlot) candidates.elementAt(i);
			xs[i] = midX(edge);
			ys[i] = midY(edge);
		}
		int best = nearest(dir, midX(cur), midY(cur), xs, ys);
		return best == -1 ? cur : (ScreenSlot) candidates.elementAt(best);
	}

	private static int midX(ScreenSlot edge) {
		// Integer division: the midpoint is rounded toward zero.
		return (view.getPieceX(edge.getEnd(0)) + view.getPieceX(edge.getEnd(1))) / 2;
	}

	private static int midY(ScreenSlot edge) {
		return (view.getPieceY(edge.getEnd(0)) + view.getPieceY(edge.getEnd(1))) / 2;
	}

	/** the land hex nearest to cur in the pressed direction, otherwise cur */
	public final Card step(Card cur) {
		int dir = pressedDirection();
		if (dir == -1)
			return cur;
		Vector cells = board.getLandCells();
		int[] xs = new int[cells.size()];
		int[] ys = new int[cells.size()];
		for (int i = 0; i < xs.length; i++) {
			Card cell = (Card) cells.elementAt(i);
			xs[i] = view.getColumnX(cell.col);
			ys[i] = view.getCellY(cell.col, cell.row);
		}
		int best = nearest(dir, view.getColumnX(cur.col), view.getCellY(cur.col, cur.row), xs, ys);
		return best == -1 ? cur : (Card) cells.elementAt(best);
	}

	/** scrolls the zoomed map while a direction is held */
	public final void handleInput() {
		if (!view.isZoomed())
			return;
		// Opposite keys held together cancel out to 0 and do not scroll.
		int dx = (KeyHandler.isDown(1) ? 1 : 0) - (KeyHandler.isDown(0) ? 1 : 0);
		int dy = (KeyHandler.isDown(3) ? 1 : 0) - (KeyHandler.isDown(2) ? 1 : 0);
		if (dx != 0 || dy != 0)
			view.scrollBy(dx, dy);
	}
}
