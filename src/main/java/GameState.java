/*
 * Holds one match's rule settings, players, turn sequence, decks and statistics, and applies
 * building, dev-card and income actions to them. Build methods deduct costs, add pieces through
 * Unit, then refresh board distances, longest road and move plans before broadcasting a message.
 * advanceTurn moves play along a snake order for the first two rounds. Victory points are derived
 * on demand from pieces and the two bonus holders, and readGame and writeGame stream every field
 * in one fixed order that both must share.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameState {
	/**
	 * Cost vectors indexed by the five resource types, the same indexing used by resourceHistory
	 * and the gain arrays in accumulateIncome.
	 */
	public static final int[] settlementCost = {1, 0, 1, 1, 1};
	public static final int[] cityCost = {0, 3, 2, 0, 0};
	public static final int[] roadCost = {1, 0, 0, 0, 1};
	public static final int[] devCardCost = {0, 1, 1, 1, 0};
	public static final java.util.Random random = new java.util.Random();
	/**
	 * Copies of each dev-card kind, 25 in all, matching the deck's capacity; kind 3 counts as
	 * hidden victory points and kind 4 is the kind applyDevCardEffect counts toward the army.
	 */
	private static int[] devCardCounts = { 2, 2, 2, 5, 14 };
	/**
	 * Indexed by dice sum 2..12: how many of the 36 two-die outcomes give that sum, e.g. 7 has 6.
	 */
	public static final int[] diceSumWeights = new int[]{0, 0, 1, 2, 3, 4, 5, 6, 5, 4, 3, 2, 1};

	private final Vector players = new Vector(4);
	private int currentPlayer = -1;
	private final HexBoard board;
	private int turnRound = 0;
	private int turnIndex = 0;
	private boolean extendedRules = false;
	private int victoryGoal = 10;
	private int robberMode = 0;
	private int idleBonusRule = 0;
	private int diceMode = 0;
	private int longestRoadHolder = -1;
	private int largestArmyHolder = -1;
	private int knightsPlayed = 0;
	private final Vector diceDeck = new Vector(36);
	private DiceRoll lastRoll = null;
	private final Vector devCardDeck = new Vector(25);
	/**
	 * Cards bought during the current turn, per kind; they reach the buyer's hand only in
	 * advanceTurn.
	 */
	private final int[] devCardsBought = new int[5];
	private int devCardsBoughtTotal = 0;
	private final int[] rollCounts = new int[13];
	private final int[][] resourceHistory = new int[4][5];
	private final int[] incomeTotal = new int[4];
	private final int[] robberHits = new int[4];
	private final int[] idleTurns = new int[4];
	/**
	 * Last score and its text per player id, so the text getters create a new String only when the
	 * score changes; the initial "0" texts match the initial 0 scores.
	 */
	private final int[] cachedVictoryPoints = {0, 0, 0, 0};
	private final String[] cachedVictoryPointsText = {"0", "0", "0", "0"};
	private final int[] cachedTotalScore = {0, 0, 0, 0};
	private final String[] cachedTotalScoreText = {"0", "0", "0", "0"};
	/**
	 * The other players in play order, starting after the current one.
	 */
	private final Vector turnOrder = new Vector(3);

	public static boolean canBuildSettlement(Unit actor) {
		final Vector sites = actor.getSettlementSites();
		// Per-player limits: five settlements here, four cities and fifteen roads below.
		if (actor.hasResources(settlementCost) && !sites.isEmpty() && actor.getSettlements().size() < 5) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean canBuildSettlementAt(Intersection site, Unit actor) {
		if (actor.hasResources(settlementCost) && actor.getSettlements().size() < 5 && site.canSettle()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean canBuildCity(Unit actor) {
		final Vector settlements = actor.getSettlements();
		if (actor.hasResources(cityCost) && !settlements.isEmpty() && actor.getCities().size() < 4) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean canBuildRoad(Unit actor) {
		Vector freeEdges = HexBoard.adjacentFreeEdges(actor);
		if (actor.hasResources(roadCost) && !freeEdges.isEmpty() && actor.getRoads().size() < 15) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean canBuyDevCard(Unit actor) {
		if (actor.hasResources(devCardCost) && !devCardDeck.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mode 0 rolls two independent dice; modes 1 and 2 take the front of the dice deck and refill
	 * it as soon as it empties, so the next call finds a roll. Mode 1 deals all 36 pairs per deck,
	 * mode 2 only 31 because refillDeck strips five after shuffling. The deck must already be
	 * filled, which setDiceMode or readGame does.
	 */
	public final DiceRoll nextRoll() {
		DiceRoll nextRoll = null;
		switch (diceMode) {
			case 0:
				nextRoll = DiceRoll.pick(1 + random.nextInt(6) + 1 + random.nextInt(6));
				break;
			case 1:
				nextRoll = (DiceRoll) diceDeck.firstElement();
				diceDeck.removeElementAt(0);
				if (diceDeck.isEmpty()) {
					refillDeck(diceDeck, 0);
				}
				break;
			case 2:
				nextRoll = (DiceRoll) diceDeck.firstElement();
				diceDeck.removeElementAt(0);
				if (diceDeck.isEmpty()) {
					refillDeck(diceDeck, 5);
				}
				break;
		}
		return nextRoll;
	}

	public final void setLastRoll(DiceRoll roll) {
		lastRoll = roll;
		// rollCounts is indexed by the sum itself, so slots 0 and 1 stay zero.
		++rollCounts[roll.sum];
	}

	/**
	 * Rebuilds the deck with all 36 ordered die pairs, shuffles, then drops stripCount entries
	 * from the end, so those outcomes are absent until the next refill.
	 */
	private static void refillDeck(Vector deck, int stripCount) {
		deck.removeAllElements();
		for (int i = 1; i <= 6; ++i) {
			for (int j = 1; j <= 6; ++j) {
				deck.addElement(new DiceRoll(i, j));
			}
		}

		ArrayUtil.shuffle(deck);

		for (int i = 0; i < stripCount; ++i) {
			deck.removeElementAt(deck.size() - 1);
		}

	}

	public final int[] getRollCounts() {
		return rollCounts;
	}

	public final DiceRoll getLastRoll() {
		return lastRoll;
	}

	public final int[] sumResourceHistory() {
		int[] total = new int[5];
		// Adds only the rows of joined players, though the table has four.
		for (int i = 0; i < players.size(); ++i) {
			for (int j = 0; j < total.length; ++j) {
				total[j] += resourceHistory[i][j];
			}
		}
		return total;
	}

	public final int[] getResourceHistory(int playerId) {
		return resourceHistory[playerId];
	}

	public final int getIncomeTotal(int playerId) {
		return incomeTotal[playerId];
	}

	public final int getRobberHits(int playerId) {
		return robberHits[playerId];
	}

	public final int[] getDevCardsBought() {
		return devCardsBought;
	}

	public final int getDevCardsBoughtTotal() {
		return devCardsBoughtTotal;
	}

	/**
	 * Any mode other than 1 or 2 falls back to plain random rolls; deck modes start from a fresh
	 * deck.
	 */
	public final void setDiceMode(int mode) {
		if (mode == 1) {
			refillDeck(diceDeck, 0);
			diceMode = mode;
		} else if (mode == 2) {
			refillDeck(diceDeck, 5);
			diceMode = mode;
		} else {
			diceMode = 0;
		}

	}

	public final void setIdleBonusRule(int rule) {
		idleBonusRule = rule;
	}

	public final int getIdleBonusRule() {
		return idleBonusRule;
	}

	public GameState(HexBoard board) {
		this.board = board;

		// Builds the 25-card deck of kind numbers in order, then shuffles; drawDevCard takes cards
		// from its end.
		for (int i = 0; i < devCardCounts.length; ++i) {
			for (int j = 0; j < devCardCounts[i]; ++j) {
				devCardDeck.addElement(new Integer(i));
			}
		}

		ArrayUtil.shuffle(devCardDeck);
	}

	public final void setVictoryGoal(int target) {
		victoryGoal = target;
	}

	public final void setExtendedRules(boolean enabled) {
		extendedRules = enabled;
	}

	public final boolean isExtendedRules() {
		return extendedRules;
	}

	public final void setRobberMode(int mode) {
		robberMode = mode;
	}

	public final HexBoard getBoard() {
		return board;
	}

	/**
	 * Skips the hex holding the robber and hexes barred by isRobberAllowed; with anyPlayer false,
	 * hexes for which isOwnedBy(actor) holds are skipped too.
	 */
	public final Vector findRobberHexes(Unit actor, boolean anyPlayer) {
		Vector available = new Vector();
		Vector cells = board.getLandCells();
		Card robber = board.getRobber();

		for (int i = 0; i < cells.size(); ++i) {
			Card cell;
			if ((cell = (Card) cells.elementAt(i)) != robber
					&& isRobberAllowed(cell)) {
				if (anyPlayer) {
					available.addElement(cell);
				} else if (!cell.isOwnedBy(actor)) {
					available.addElement(cell);
				}
			}
		}

		return available;
	}

	/**
	 * In robber mode 1 a hex is protected when any of its six corners carries a building whose
	 * owner has at most 2 public points, or 3 under extended rules; e.g. an owner with 3 points
	 * protects it only under extended rules.
	 */
	private boolean isRobberAllowed(Card hex) {
		int protectedPoints = extendedRules ? 3 : 2;
		if (robberMode == 1) {
			for (int i = 0; i < 6; ++i) {
				Intersection vertex;
				if ((vertex = hex.getVertex(i)).hasBuilding()
						&& getVictoryPoints(vertex.getOwner()) <= protectedPoints) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Ids follow join order and index players; the first player added becomes current, and
	 * selection starts at cell (3, 3).
	 */
	public final void addPlayer(Unit player) {
		final int id = players.size();
		player.setId(id);
		players.addElement(player);
		if (currentPlayer == -1) {
			currentPlayer = id;
		}
		player.setSelectedVertex(board.cellAt(3, 3).getVertex(0));
		player.setSelectedCell(board.cellAt(3, 3));
		rebuildTurnOrder(currentPlayer);
	}

	public final Unit getCurrentPlayer() {
		if (currentPlayer != -1) {
			return this.getPlayer(currentPlayer);
		} else {
			return null;
		}
	}

	public final Unit getPlayer(int id) {
		return (Unit) players.elementAt(id);
	}

	public final Vector getPlayers() {
		return players;
	}

	public final Vector getTurnOrder() {
		return turnOrder;
	}

	public final Vector filterByScore(int score, Vector in) {
		Vector ref = new Vector();

		for (int i = 0; i < in.size(); ++i) {
			Unit subject;
			if (getVictoryPoints(subject = (Unit) in.elementAt(i)) == score) {
				ref.addElement(subject);
			}
		}

		return ref;
	}

	/**
	 * Keeps each player other than except whose public points minus 2 reach except's total
	 * including hidden points; e.g. against a total of 5, a rival at 7 is kept and one at 6 is
	 * not.
	 */
	public final Vector filterRivals(int threshold, Vector in, Unit except) {
		Vector out = new Vector();

		for (int i = 0; i < in.size(); ++i) {
			Unit rival;
			if ((rival = (Unit) in.elementAt(i)) != except
					&& getVictoryPoints(rival) - 2 >= getTotalScore(except)) {
				out.addElement(rival);
			}
		}

		return out;
	}

	public final int getPlayerCount() {
		return players.size();
	}

	/**
	 * This turn's bought cards move to the current player's hand before the player changes. With
	 * four players and player 0 starting, turns run 0,1,2,3 then 3,2,1,0 then 0,1,2,3: wrapping
	 * into round 1 keeps player 3 and reverses direction, and wrapping into round 2 keeps player 0
	 * and turns forward again.
	 */
	public final void advanceTurn() {
		lastRoll = null;
		devCardsBoughtTotal = 0;

		for (int i = 0; i < devCardsBought.length; ++i) {
			for (int j = 0; j < devCardsBought[i]; ++j) {
				this.getCurrentPlayer().addDevCard(i);
			}

			devCardsBought[i] = 0;
		}

		++turnIndex;
		if (turnIndex == players.size()) {
			++turnRound;
			turnIndex = 0;
		}

		boolean advance = true;
		boolean forward = true;
		if (turnRound == 1) {
			forward = false;
			if (turnIndex == 0) {
				advance = false;
			}
		} else if (turnRound == 2 && turnIndex == 0) {
			advance = false;
		}

		if (advance) {
			int offset = forward ? 1 : players.size() - 1;
			this.setCurrentPlayer(this.getPlayer((currentPlayer + offset)
					% players.size()));
		}

	}

	public final void setCurrentPlayer(Unit player) {
		currentPlayer = player.getId();
		rebuildTurnOrder(currentPlayer);
	}

	/**
	 * Lists the total-1 other players after startId, wrapping; with four players and startId 2
	 * this gives 3, 0, 1.
	 */
	private void rebuildTurnOrder(int startId) {
		turnOrder.removeAllElements();
		int total = players.size();

		for (int i = startId + 1; i < startId + total; ++i) {
			Unit follower = this.getPlayer(i % total);
			turnOrder.addElement(follower);
		}

	}

	/**
	 * deduct false places the road at no cost. Distances are refreshed before road lengths are
	 * read. A non-holder whose road length is at least 2 triggers the full recount across players,
	 * which can move the bonus; otherwise only the owner's length is recomputed on the board.
	 */
	public final void buildRoad(ScreenSlot road, Unit actor, boolean deduct) {
		if (deduct) {
			actor.subtractResources(roadCost);
		}

		actor.addRoad(road);
		this.updateDistances();
		Unit owner = road.getOwner();
		if (owner.getId() != longestRoadHolder && owner.getLongestRoadLength() >= 2) {
			this.updateLongestRoad();
		} else {
			board.updateLongestRoad(owner);
		}

		this.planPlayerMoves();
		SceneController.broadcastMessage(LocaleStrings.wrapString(10,
				actor.getName()), null);
	}

	public final void buildSettlement(Intersection junction, Unit actor,
			boolean deduct, boolean initial) {
		if (deduct) {
			actor.subtractResources(settlementCost);
		}

		actor.addSettlement(junction);
		this.updateDistances();
		// Unlike buildRoad, this always runs the full longest-road recount.
		this.updateLongestRoad();
		this.planPlayerMoves();
		SceneController.broadcastMessage(LocaleStrings.wrapString(11,
				actor.getName()), null);
	}

	public final void buildCity(Intersection site, Unit actor, boolean deduct,
			boolean initial) {
		if (deduct) {
			actor.subtractResources(cityCost);
		}

		actor.addCity(site);
		SceneController.broadcastMessage(LocaleStrings.wrapString(12,
				actor.getName()), null);
	}

	/**
	 * Precondition: the deck is not empty, as canBuyDevCard checks, since lastElement throws on an
	 * empty Vector. The card stays in devCardsBought until advanceTurn.
	 */
	public final int drawDevCard(Unit actor) {
		final Integer card = (Integer) devCardDeck.lastElement();
		devCardDeck.removeElementAt(devCardDeck.size() - 1);
		final int kind;
		++devCardsBought[kind = card.intValue()];
		++devCardsBoughtTotal;
		actor.subtractResources(devCardCost);
		return kind;
	}

	/**
	 * For kind 4 the leader search starts at 0, so players with no knights tie at first and are
	 * displaced by anyone with more. A sole leader with at least 3 takes the army, a tie at the
	 * top leaves the holder unchanged, and a top count below 3 clears it.
	 */
	public final void applyDevCardEffect(Unit holder, int kind) {
		holder.useDevCard(kind);
		if (kind == 4) {
			++knightsPlayed;
			Vector leaders = new Vector();
			int knightsLeader = 0;

			for (int i = 0; i < players.size(); ++i) {
				final Unit rival;
				final int knights;
				if ((knights = (rival = this.getPlayer(i))
						.getKnightsPlayed()) == knightsLeader) {
					leaders.addElement(rival);
				} else if (knights > knightsLeader) {
					leaders.removeAllElements();
					leaders.addElement(rival);
					knightsLeader = knights;
				}
			}

			if (knightsLeader >= 3) {
				if (leaders.size() == 1) {
					largestArmyHolder = ((Unit) leaders.firstElement()).getId();
				}
			} else {
				largestArmyHolder = -1;
			}
		}

	}

	public final Vector getDevCardDeck() {
		return devCardDeck;
	}

	/**
	 * Settlements give 1 and cities 2 of the resource of each adjacent hex showing number and not
	 * holding the robber. The gain always enters resourceHistory; the idle counter grows by one
	 * unless any resource was gained, which resets it. apply false records without paying out.
	 */
	public final void accumulateIncome(int number, boolean apply) {
		for (int i = 0; i < players.size(); ++i) {
			Unit subject = (Unit) players.elementAt(i);
			final int[] gain = new int[5];
			countAdjacent(subject.getSettlements(), number, 1, gain);
			countAdjacent(subject.getCities(), number, 2, gain);
			++idleTurns[i];

			for (int j = 0; j < gain.length; ++j) {
				resourceHistory[i][j] += gain[j];
				if (gain[j] > 0) {
					idleTurns[i] = 0;
				}
			}

			if (apply) {
				this.getPlayer(i).addResources(gain);
			}
		}

	}

	public final void addIncome(int playerId, int[] gain) {
		incomeTotal[playerId] += ArrayUtil.sum(gain);
	}

	public final void recordRobberHit(int playerId) {
		++robberHits[playerId];
	}

	public final int getIdleTurns(Unit subject) {
		return idleTurns[subject.getId()];
	}

	public final void resetIdleTurns(Unit subject) {
		idleTurns[subject.getId()] = 0;
	}

	/**
	 * Checks up to three hexes per vertex; null hexes and negative types are skipped, and the hex
	 * type indexes totals.
	 */
	private void countAdjacent(Vector sites, int number, int factor, int[] totals) {
		final Card robber = board.getRobber();

		for (int i = 0; i < sites.size(); ++i) {
			Intersection vertex = (Intersection) sites.elementAt(i);

			for (int j = 0; j < 3; ++j) {
				Card hex;
				if ((hex = vertex.getHex(j)) != null
						&& hex.type >= 0
						&& hex != robber
						&& hex.getNumber() == number) {
					totals[hex.type] += factor;
				}
			}
		}

	}

	public final int getTurnRound() {
		return turnRound;
	}

	public final void resetTurnRound(int i) {
		turnRound = 1;
	}

	public final int getTurnIndex() {
		return turnIndex;
	}

	public final int getVictoryGoal() {
		return victoryGoal;
	}

	/**
	 * 1 per settlement, 2 per city, 2 for each bonus held; e.g. 3 settlements, 1 city and longest
	 * road give 3 + 2 + 2 = 7.
	 */
	public final int getVictoryPoints(Unit holder) {
		int total = 0;
		total += holder.getSettlements().size();
		total += 2 * holder.getCities().size();
		if (holder.getId() == longestRoadHolder) {
			total += 2;
		}

		if (holder.getId() == largestArmyHolder) {
			total += 2;
		}

		return total;
	}

	public final String getVictoryPointsText(Unit holder) {
		final int score = this.getVictoryPoints(holder);
		final int id = holder.getId();
		if (score != cachedVictoryPoints[id]) {
			cachedVictoryPointsText[id] = String.valueOf(score);
			cachedVictoryPoints[id] = score;
		}

		return cachedVictoryPointsText[id];
	}

	public final int getTotalScore(Unit holder) {
		return this.getVictoryPoints(holder)
				+ this.getHiddenVictoryPoints(holder);
	}

	public final String getTotalScoreText(Unit holder) {
		final int score = this.getTotalScore(holder);
		final int id = holder.getId();
		if (score != cachedTotalScore[id]) {
			cachedTotalScoreText[id] = String.valueOf(score);
			cachedTotalScore[id] = score;
		}

		return cachedTotalScoreText[id];
	}

	/**
	 * Kind-3 cards count as hidden points; for the current player, kind-3 cards bought this turn
	 * and still in devCardsBought count as well.
	 */
	public final int getHiddenVictoryPoints(Unit holder) {
		return this.getCurrentPlayer() == holder ? holder.getDevCards()[3]
				+ devCardsBought[3] : holder.getDevCards()[3];
	}

	public final int getLongestRoadHolder() {
		return longestRoadHolder;
	}

	public final int getLargestArmyHolder() {
		return largestArmyHolder;
	}

	/**
	 * Recomputes every player's road length and finds the top length and who shares it. At 5 or
	 * more a sole leader takes the bonus; on a tie a holder among the tied keeps it, no holder
	 * stays none, and a holder outside the tie loses it. Below 5 no one holds it.
	 */
	public final void updateLongestRoad() {
		Vector ties = new Vector();
		int leaderLength = 0;

		for (int i = 0; i < players.size(); ++i) {
			final Unit subject;
			board.updateLongestRoad(subject = this.getPlayer(i));
			final int len;
			if ((len = subject.getLongestRoadLength()) == leaderLength) {
				ties.addElement(subject);
			} else if (len > leaderLength) {
				ties.removeAllElements();
				ties.addElement(subject);
				leaderLength = len;
			}
		}

		if (leaderLength >= 5) {
			if (ties.size() == 1) {
				longestRoadHolder = ((Unit) ties.firstElement()).getId();
				return;
			}

			if (ties.size() <= 1
					|| longestRoadHolder == -1
					|| ties.contains(this.getPlayer(longestRoadHolder))) {
				return;
			}
		}

		longestRoadHolder = -1;
	}

	/**
	 * For each vertex, the board traversal runs before each player's distance is computed there.
	 */
	public final void updateDistances() {
		Vector junctions = board.getVertices();

		for (int i = 0; i < junctions.size(); ++i) {
			Intersection corner;
			board.traverse(corner = (Intersection) junctions.elementAt(i));

			for (int pid = 0; pid < players.size(); ++pid) {
				corner.computeDistance(this.getPlayer(pid));
			}
		}

	}

	public final void planPlayerMoves() {
		// Plans start only from round 2, after rounds 0 and 1.
		if (turnRound >= 2) {
			for (int i = 0; i < players.size(); ++i) {
				TurnEvaluator.planMoves(this.getPlayer(i), board);
			}
		}

	}

	/**
	 * Reads fields in exactly the order writeGame writes them, so changing one means changing
	 * both. Small values travel as single signed bytes, so holder ids of -1 survive the round
	 * trip.
	 */
	public static GameState readGame(DataInputStream in) throws IOException {
		HexBoard board = HexBoard.readBoard(in);
		GameState game = new GameState(board);
		game.turnRound = in.readInt();
		game.turnIndex = in.readByte();
		game.currentPlayer = in.readByte();
		game.diceDeck.removeAllElements();

		int len = in.readByte();
		int i;
		byte d1;
		for (i = 0; i < len; ++i) {
			d1 = in.readByte();
			byte d2 = in.readByte();
			game.diceDeck.addElement(new DiceRoll(d1, d2));
		}

		game.devCardDeck.removeAllElements();
		len = in.readByte();

		for (i = 0; i < len; ++i) {
			d1 = in.readByte();
			game.devCardDeck.addElement(new Integer(d1));
		}

		game.knightsPlayed = in.readByte();

		for (i = 0; i < game.devCardsBought.length; ++i) {
			game.devCardsBought[i] = in.readByte();
		}

		// This total is not stored; it is derived from the per-kind counts.
		game.devCardsBoughtTotal = ArrayUtil.sum(game.devCardsBought);

		for (i = 0; i < game.rollCounts.length; ++i) {
			game.rollCounts[i] = in.readByte();
		}

		for (i = 0; i < game.resourceHistory.length; ++i) {
			for (int j = 0; j < 5; ++j) {
				game.resourceHistory[i][j] = in.readInt();
			}
		}

		for (i = 0; i < game.idleTurns.length; ++i) {
			game.idleTurns[i] = in.readInt();
		}

		for (i = 0; i < game.incomeTotal.length; ++i) {
			game.incomeTotal[i] = in.readInt();
		}

		for (i = 0; i < game.robberHits.length; ++i) {
			game.robberHits[i] = in.readInt();
		}

		game.largestArmyHolder = in.readByte();
		game.longestRoadHolder = in.readByte();
		game.extendedRules = in.readBoolean();
		game.victoryGoal = in.readByte();
		game.robberMode = in.readByte();
		game.diceMode = in.readByte();
		game.idleBonusRule = in.readByte();
		len = in.readByte();

		// addPlayer reassigns ids in stream order and keeps the current player already read, since
		// it is no longer -1; it also resets each player's selection to cell (3, 3).
		for (i = 0; i < len; ++i) {
			game.addPlayer(Unit.load(in, board));
		}

		// Recomputes road lengths once all players are loaded, which may change the holder read
		// above.
		game.updateLongestRoad();
		return game;
	}

	public static void writeGame(GameState game, DataOutputStream out)
			throws IOException {
		HexBoard.writeBoard(out, game.board);
		out.writeInt(game.turnRound);
		out.writeByte(game.turnIndex);
		out.writeByte(game.currentPlayer);
		out.writeByte(game.diceDeck.size());

		int i;
		for (i = 0; i < game.diceDeck.size(); ++i) {
			DiceRoll r = (DiceRoll) game.diceDeck.elementAt(i);
			out.writeByte(r.firstDie);
			out.writeByte(r.secondDie);
		}

		out.writeByte(game.devCardDeck.size());

		for (i = 0; i < game.devCardDeck.size(); ++i) {
			out.writeByte(((Integer) game.devCardDeck.elementAt(i)).intValue());
		}

		out.writeByte(game.knightsPlayed);

		for (i = 0; i < game.devCardsBought.length; ++i) {
			out.writeByte(game.devCardsBought[i]);
		}

		for (i = 0; i < game.rollCounts.length; ++i) {
			out.writeByte(game.rollCounts[i]);
		}

		for (i = 0; i < game.resourceHistory.length; ++i) {
			for (int j = 0; j < 5; ++j) {
				out.writeInt(game.resourceHistory[i][j]);
			}
		}

		for (i = 0; i < game.idleTurns.length; ++i) {
			out.writeInt(game.idleTurns[i]);
		}

		for (i = 0; i < game.incomeTotal.length; ++i) {
			out.writeInt(game.incomeTotal[i]);
		}

		for (i = 0; i < game.robberHits.length; ++i) {
			out.writeInt(game.robberHits[i]);
		}

		out.writeByte(game.largestArmyHolder);
		out.writeByte(game.longestRoadHolder);
		out.writeBoolean(game.extendedRules);
		out.writeByte(game.victoryGoal);
		out.writeByte(game.robberMode);
		out.writeByte(game.diceMode);
		out.writeByte(game.idleBonusRule);
		out.writeByte(game.players.size());

		for (i = 0; i < game.players.size(); ++i) {
			game.getPlayer(i).save(out);
		}

	}
}
