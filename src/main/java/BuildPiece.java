/*
 * Holds one candidate build: a type that indexes TYPE_NAMES, a target site or road path, a
 * priority that starts at 100, and road counts used to price it. getCosts prices the piece from
 * its length or path, and when external is true it adds the roads leading to it. getCostsTotal
 * prices settlements and roads from the values given to setCost instead. toString combines the
 * name, priority, external cost and target into one line.
 */
import java.util.Vector;

public final class BuildPiece {

	private static String[] TYPE_NAMES = { "Undefined", "Settlement", "City", "Road", "Devcard" };

	private int type;
	private Intersection site;

	private Vector path;
	private int priority;
	private int length;
	private int roadCount;

	private boolean withSettlement;

	public BuildPiece() {
		this(0);
	}

	public BuildPiece(final int type) {
		this.type = type;
		priority = 100;
	}

	public final int getType() {
		return type;
	}

	public final Intersection getSite() {
		return site;
	}

	public final void setSite(final Intersection site) {
		this.site = site;
	}

	public final int getLength() {
		return length;
	}

	public final void setLength(final int length) {
		this.length = length;
	}

	public final void setCost(final int roadCount, final boolean withSettlement) {
		this.roadCount = roadCount;
		this.withSettlement = withSettlement;
	}

	public final Vector getPath() {
		return path;
	}

	public final void setPath(final Vector path) {
		this.path = path;
	}

	public final int getPriority() {
		return priority;
	}

	public final void setPriority(final int priority) {
		this.priority = priority;
	}

	/**
	 * A settlement with length 2 and external true returns roadCost scaled by 2 added to
	 * settlementCost; with external false it returns roadCost alone. A road path of size 3 with
	 * external true gives roadCost scaled by 3, while a path of size 1, or external false, gives a
	 * single roadCost. Any other type returns null.
	 */
	public final int[] getCosts(final boolean external) {
		switch (type) {
			default:
				return null;
			case 1:
				if (length > 0) {
					if (external) {
						final int[] roads = TurnEvaluator.scaleVector(GameState.roadCost, length);
						return TurnEvaluator.addVectors(roads, GameState.settlementCost);
					}
					return GameState.roadCost;
				}
				return GameState.settlementCost;
			case 2:
				return GameState.cityCost;
			case 3:
				if (path.size() != 1 && external) {
					return TurnEvaluator.scaleVector(GameState.roadCost, path.size());
				}
				return GameState.roadCost;
			case 4:
				return GameState.devCardCost;
		}
	}

	/**
	 * Settlements and roads use setCost here, not length or path. For example, setCost(3, true)
	 * gives roadCost scaled by 3 plus settlementCost. Other types fall back to getCosts(false).
	 */
	public final int[] getCostsTotal() {
		if (type == 1 || type == 3) {
			int[] road = TurnEvaluator.scaleVector(GameState.roadCost, roadCount);
			if (withSettlement) {
				road = TurnEvaluator.addVectors(road, GameState.settlementCost);
			}
			return road;
		}
		return getCosts(false);
	}

	public final String toString() {
		String out = new StringBuffer().append(TYPE_NAMES[type]).append(" - priority: ").append(priority)
				.append(", cost: ").append(TurnEvaluator.formatCounts(getCosts(true))).append(" | ").toString();

		switch (type) {
			case 1:
				if (length > 0)
					out = new StringBuffer().append(out).append("with ").append(length).append(" roads to ").toString();
				out = new StringBuffer().append(out).append(site.toString()).toString();
				break;
			case 3:
				final int size = path.size();
				out = new StringBuffer().append(out).append("length ").append(size).toString();
				if (size > 0) {
					final PathSet set = new PathSet(path);
					final Vector ends = set.getEndpoints();
					if (ends.size() > 0)
						out = new StringBuffer().append(out).append(" start: ").append(ends.elementAt(0)).append(
								" end: ").append(ends.elementAt(1)).toString();
				}
				break;
			case 2:
				out = new StringBuffer().append(out).append(site.toString()).toString();
				break;
		}
		return out;
	}

}
