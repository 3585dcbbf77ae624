/*
 * Static helpers that an AI player uses to weigh its position, choose building sites, plan routes
 * and shape trades. The army, road and production scores compare the player with the strongest
 * rival, clamp the difference to -6..6 and look the result up in a per-profile table. Site choice
 * scores the open vertices for a unit and discounts each score by distance. Race detection walks
 * the shortest path toward a piece's site and calls getRaceMargin near its end, and that call
 * leaves the rival's id in the shared static raceRival. collectPath fills a unit's plannedSites,
 * and findBestTarget reads the plannedSites of rivals, so the order in which units plan matters.
 */
import java.util.Vector;

public final class TurnEvaluator {
	/**
	 * formatCounts prints one label per slot, so it can only format arrays of at most six entries.
	 */
	private static final String[] labels = { "L", "O", "G", "W", "B", "?" };
	// Rows are indexed by the AI profile, columns by the clamped difference to the best rival
	private static int[][] armyTable = 
		{ { 3, 3, 3, 8, 10, 10, 10, 8, 8, 4, 4, 1, 1 },
		  { 3, 3, 3, 11, 11, 11, 11, 8, 8, 4, 4, 1, 1 },
		  { 3, 3, 3, 3, 3, 7, 7, 7, 7, 4, 4, 1, 1 } };
	/**
	 * Each table has 13 columns, one for each output 0..12 of toTableIndex, and column 6 means a
	 * tie. The profile must be 0..2. For example, profile 2 with a road two longer than the best
	 * rival gives index 8, which scores 9.
	 */
	private static int[][] roadTable =
		{ { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 2 },
		  { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 2 },
		  { 6, 6, 9, 9, 11, 11, 11, 11, 9, 9, 2, 2, 2 } };		
	private static int[][] productionTable = 
		{ { 11, 11, 11, 9, 9, 9, 9, 9, 7, 7, 5, 5, 5 },
		  { 10, 10, 10, 9, 9, 9, 9, 9, 7, 7, 5, 5, 5 },
		  { 10, 10, 10, 10, 10, 10, 10, 8, 8, 5, 5, 5, 5 } };
	// Weight per distance, in thousandths
	private static final int[] distanceWeights = { 1000, 800, 640, 512, 410, 328, 262, 210, 168, 134, 107, 86 };
	/**
	 * Set as a side effect of nearestOtherDistance. It stays -1 when no other player's distance is
	 * below 999.
	 */
	private static int nearestPlayer = -1;	
	/**
	 * Copied from nearestPlayer by each getRaceMargin call, so it holds the rival from the most
	 * recent call. findRaceRival returns it.
	 */
	private static int raceRival = -1;
	
	/**
	 * maxOther starts at 0, so with no other players the difference is just the AI's own knight
	 * count. Example: own 2 and best rival 4 give -2, index 4, and profile 0 scores 10.
	 */
	public static int getArmyScore( AiPlayer ai ) {
		if ( ai.skipArmyRace )
			return 0;
		int ownKnights = ai.getKnightsPlayed();
		Vector players = SceneController.getGame().getPlayers();
		int maxOther = 0;
		for ( int idx = 0; idx < players.size(); ++idx ) {
			Unit other;
			// The identity check leaves the AI out of its own rival maximum.
			if ( ( other = (Unit)players.elementAt( idx ) ) == ai )
				continue;
			maxOther = Math.max( maxOther, other.getKnightsPlayed() );
		}
		int diff = toTableIndex( ownKnights - maxOther );
		return armyTable[ ai.profile ][ diff ];
	}
	public static int getRoadScore( AiPlayer ai ) {
		if ( ai.skipRoadRace )
			return 0;
		int ownRoad = ai.getLongestRoadLength();
		int maxOther = 0;
		Vector players = SceneController.getGame().getPlayers();
		for ( int idx = 0; idx < players.size(); ++idx ) {
			Unit other;
			if ( ( other = (Unit)players.elementAt( idx ) ) == ai )
				continue;
			maxOther = Math.max( maxOther, other.getLongestRoadLength() );
		}
		int diff = toTableIndex( ownRoad - maxOther );
		return roadTable[ ai.profile ][ diff ];
	}
	/**
	 * Unlike the army and road scores, this score has no skip flag and is always looked up.
	 */
	public static int getProductionScore( AiPlayer ai ) {
		int ownYield = ai.totalYield();
		Vector players = SceneController.getGame().getPlayers();
		int maxOther = 0;
		for ( int idx = 0; idx < players.size(); ++idx ) {
			Unit other;
			if ( ( other = (Unit)players.elementAt( idx ) ) == ai )
				continue;
			maxOther = Math.max( maxOther, other.totalYield() );
		}
		int diff = toTableIndex( ownYield - maxOther );
		return productionTable[ ai.profile ][ diff ];
	}	
	/**
	 * Clamps to -6..6 and then shifts by 6, so -9 becomes 0 and 3 becomes 9.
	 */
	private static int toTableIndex( int value ) {
		if ( value < -6 )
			value = -6;
		else
			if ( value > 6 )
				value = 6;
		return value + 6;
	}
	/**
	 * Scans player ids other than playerId. The strict comparison means a tie keeps the lowest id.
	 * Returns 999 and leaves nearestPlayer at -1 when no other player is closer than that.
	 */
	private static int nearestOtherDistance( Intersection site, int playerId ) {
		int nearest = 999;
		nearestPlayer = -1;
		for ( int idx = 0; idx < SceneController.getGame().getPlayerCount(); ++idx )
			if ( ( idx != playerId ) && ( site.getDistance( idx ) < nearest ) ) {
				nearest = site.getDistance( idx );
				nearestPlayer = idx;
			}
		return nearest;
	}
 	/**
 	 * The result is 10 when the unit and its nearest rival are the same distance away and both are
 	 * within 3. It is the difference nearest-own when that difference is at most 2 either way, and
 	 * 0 otherwise. Example: own 2 and nearest 1 give -1. A tie returns 10 first, so 0 always means
 	 * there is no race.
 	 */
 	public static int getRaceMargin( Intersection site, int playerId ) {
		int nearest = nearestOtherDistance( site, playerId );
		raceRival = nearestPlayer;
		int own = site.getDistance( playerId );
		if ( ( nearest <= 3 ) && ( own <= 3 ) ) {
			if ( own == nearest )
				return 10;
			if ( Math.abs( nearest - own ) <= 2 )
				return nearest - own; 
			return 0;
		}
		return 0;
	}
	/**
	 * Only open vertices within distance 3 qualify. The threshold is 50 when onlyGood is set and
	 * -1 otherwise. Because the comparison is strict, an earlier candidate wins a tie. Units of
	 * kind 1 are cast to AiPlayer, and their level decides the scoring flag.
	 */
	public static Intersection chooseNeighbor( Unit unit, Intersection exclude, boolean onlyGood ) {
		Vector candidates = SceneController.getGame().getBoard().getOpenVertices();
		if ( unit.getKind() == 1 )
			unit.scoreSites( candidates, ( (AiPlayer)unit ).level >= 3 );
		else
			unit.scoreSites( candidates, true );
		if ( null != exclude )
			if ( candidates.contains( exclude ) )
				candidates.removeElement( exclude );
		int bestScore = onlyGood ? 50 : -1;
		Intersection best = null;
		for ( int idx = 0; idx < candidates.size(); ++idx ) {
			Intersection site;
			int dist;
			if ( ( dist = ( site = (Intersection)candidates.elementAt( idx ) ).getDistance( unit.getId() ) ) <= 3 ) {
				// Distant sites are skipped when another player is much closer to them
				if ( ( dist > 1 ) && ( !unit.hasDevCard( 1 ) || !unit.canPlayCard() ) ) {
					int nearest = nearestOtherDistance( site, unit.getId() );
					// At distance 3 the site is skipped if a rival is at 0 or 1. At distance 2 it
					// is skipped only if a rival is already on it.
					if ( ( ( dist == 3 ) && ( nearest < 2 ) ) || ( ( dist == 2 ) && ( nearest == 0 ) ) )
						continue;
				}
				int score;
				// Integer division truncates the score. Example: a score of 80 at distance 2 gives
				// 80*640/1000 = 51, which just clears 50.
				if ( ( score = site.getScore( unit.getId() ) * TurnEvaluator.distanceWeights[ dist ] / 1000 ) > bestScore ) {
					best = site;
					bestScore = score;
				}
			}
		}
		return best;
	}
	/**
	 * Returns the id of the rival being raced for the piece's site, or -1 if there is none. Each
	 * match also sets the piece's cost through applyRaceCost. raceRival is read right after the
	 * getRaceMargin call that set it, so that call must come first.
	 */
	public static int findRaceRival( Unit unit, BuildPiece piece ) {
		Intersection site = piece.getSite();
		int id = unit.getId();
		int dist = site.getDistance( id );
		boolean rush = ( ( unit.hasDevCard( 1 ) ) && ( unit.canPlayCard() ) );
		// A tie at the site itself is costed over the full distance, including the settlement.
		if ( getRaceMargin( site, id ) == 10 ) {
			TurnEvaluator.applyRaceCost( dist, dist, piece, rush );
			return TurnEvaluator.raceRival;
		}
		// A site at distance 0 needs no route, so no race is reported.
		if ( dist < 1 )
			return -1;
		Vector path =  TurnEvaluator.findShortestPath( site, unit );
		if ( path == null )
			return -1;
		Intersection target1 = null;
		Intersection target2 = null;
		int margin1;
		// The assignment inside the condition runs first, so target1 is never null below. Margins
		// -1, 10 or 1 one step from the path's end count as a race when that vertex can still be
		// settled.
		if ( ( ( margin1 = getRaceMargin( target1 = TurnEvaluator.walkPath( path, site, 1 ), id ) ) == -1 ) || ( margin1 == 10 ) || ( margin1 == 1 ) )
			if ( target1.canSettle() ) {
				TurnEvaluator.applyRaceCost( dist, 1, piece, rush );
				return TurnEvaluator.raceRival;
			}
		// If target1 cannot be settled, margins -1 or -2 still count. A margin of -1 with a
		// settleable target was already handled above.
		if ( ( ( margin1 == -1 ) || ( margin1 == -2 ) ) && ( !target1.canSettle() ) ) {
			TurnEvaluator.applyRaceCost( dist, 1, piece, rush );
			return TurnEvaluator.raceRival;
		}
		// The second probe walks two steps back, and both of its branches also require rush.
		if ( dist >= 2 ) {
			int margin2;
			if ( ( margin2 = getRaceMargin( target2 = walkPath( path, site, 2 ), id ) ) == -2 )
				if ( target2.canSettle() && rush ) {
					TurnEvaluator.applyRaceCost( dist, 2, piece, rush );
					return TurnEvaluator.raceRival;
				}
			if ( ( margin2 == -2 ) || ( margin2 == -1 ) || ( margin2 == 10 ) )
				if ( !target2.canSettle() && rush ) {
					TurnEvaluator.applyRaceCost( dist, 2, piece, rush );
					return TurnEvaluator.raceRival;
				}					
		}
		return -1;
	}
	// Follows the path from start, stopping the given number of edges before its end
	public static Intersection walkPath( Vector path, Intersection start, int back ) {
		// Each edge moves current to its other end. When back is at least size, no edge is
		// followed and start is returned. Example: size 4 and back 1 follow three edges.
		int size = path.size();
		Intersection current = start;
		for ( int idx = 0; idx < size - back; ++idx ) {
			ScreenSlot edge;
			if ( ( edge = (ScreenSlot)path.elementAt( idx ) ).getEnd( 0 ) == current )
				current = edge.getEnd( 1 );
			else
				current = edge.getEnd( 0 ); 
		}		
		return current;
	}
	/**
	 * When limit < dist, the cost is limit+1 roads and no settlement. Otherwise it is dist roads
	 * plus a settlement. A rush removes two roads, floored at 0. Example: dist 3, limit 1 and a
	 * rush give 2 roads minus 2, which is 0.
	 */
	private static void applyRaceCost( int dist, int limit, BuildPiece piece, boolean rush ) {
		int roads = 0;
		boolean withSettlement = false;
		if ( limit < dist ) {
			roads = limit + 1;
		} else {
			roads = dist;
			withSettlement = true; 
		}
		if ( rush )
			roads = Math.max( 0, roads - 2 );
		piece.setCost( roads, withSettlement );
	}
	/**
	 * plannedSites is cleared first so that old plans do not block rivals in findBestTarget. The
	 * second neighbour excludes the first, and it is only sought if a first one exists.
	 */
	public static void planMoves( Unit unit, HexBoard board ) {
		unit.plannedSites.removeAllElements();
		Intersection first = null;
		if ( ( first = TurnEvaluator.chooseNeighbor( unit, null, true ) ) != null ) {
			TurnEvaluator.collectPath( first, unit, board );
			Intersection second;
			if ( ( second = TurnEvaluator.chooseNeighbor( unit, first, true ) ) != null )
				TurnEvaluator.collectPath( second, unit, board );
		}
	}
	/**
	 * Considers only distances 4..7. Within a pass, the nearest band that holds any site above the
	 * threshold wins, and the method returns at once. The first pass needs more than 50, the retry
	 * needs more than 6, and null means neither pass found a site.
	 */
	public static Intersection findBestTarget( Unit unit, Intersection exclude ) {
		GameState game = SceneController.getGame();
		Vector candidates = game.getBoard().getOpenVertices();
		if ( unit.getKind() == 1 )
			unit.scoreSites( candidates, ( (AiPlayer)unit ).level >= 3 );
		else
			unit.scoreSites( candidates, true );
		if ( null != exclude )
			if ( candidates.contains( exclude ) )
				candidates.removeElement( exclude );
		// Drop distant sites already planned by a rival
		for ( int idx = 0; idx < game.getPlayerCount(); ++idx ) {
			Unit rival;
			if ( ( rival = game.getPlayer( idx ) ) == unit )
				continue;
			for ( int idx2 = 0; idx2 < candidates.size(); ++idx2 ) {
				Intersection site;
				int dist;
				if ( ( dist = ( site = (Intersection)candidates.elementAt( idx2 ) ).getDistance( unit.getId() ) ) > 4 )
					if ( rival.plannedSites.indexOf( site ) >= 0 ) {
						// Stepping idx2 back makes up for the removal, so the element shifted into
						// this slot is still checked.
						candidates.removeElementAt( idx2 );
						--idx2;
					}
			}
		}
		int bestScore = 50;
		for ( int pass = 0; pass < 2; ++pass ) {
			Intersection best;
			best = null;
			for ( int dist = 4; dist < 8; ++dist ) {
				for ( int idx3 = 0; idx3 < candidates.size(); ++idx3 ) {
					int score;
					Intersection site;
					int d;
					if ( ( d = ( site = (Intersection)candidates.elementAt( idx3 ) ).getDistance( unit.getId() ) ) == dist ) {
						if ( ( score = site.getScore( unit.getId() ) * TurnEvaluator.distanceWeights[ d ] / 1000 ) > bestScore ) {
							best = site;
							bestScore = score;
						}
					}
				}
				if ( null != best )
					return best;
			}
			bestScore = 6;
		}
		return null;
	}
	/**
	 * Scores the unit's own settlements and keeps the highest positive score. Returns null when
	 * there are no settlements or none scores above 0.
	 */
	public static Intersection findCitySite( Unit unit ) {
		Vector candidates = unit.getSettlements();
		unit.scoreSites( candidates, false );
		Intersection best = null;
		int bestScore = 0;
		for ( int idx = 0; idx < candidates.size(); ++idx ) {
			Intersection site;
			if ( ( site = (Intersection)candidates.elementAt( idx ) ).getScore( unit.getId() ) > bestScore ) {
				best = site;
				bestScore = site.getScore( unit.getId() );
			}
		}
		return best;
	}	
	public static ScreenSlot lastEdge( Intersection site, Unit unit ) {
		Vector path;
		if ( ( path = TurnEvaluator.findShortestPath( site, unit ) ) != null )
			return (ScreenSlot)path.lastElement();
		return null;
	}
	/**
	 * Tries every vertex the unit can reach as a start and keeps the strictly shortest path. A
	 * one-edge path is returned at once. Returns null when no path exists.
	 */
	public static Vector findShortestPath( Intersection site, Unit unit ) {
		Vector targets = HexBoard.reachableVertices( unit );
		Vector shortest = null;
		int shortestLen = 999;
		for ( int idx = 0; idx < targets.size(); ++idx ) {
			Vector path = SceneController.getGame().getBoard().findPath( (Intersection)targets.elementAt( idx ), site );
			if ( null == path )
				continue;
			if ( ( path.size() < shortestLen ) ) {
				shortest = path;
				shortestLen = path.size();
			}
			if ( shortestLen == 1 )
				return shortest;
		}
		return shortest;
	}
	/**
	 * Gathers every path of minimal length from a reachable vertex to the target, so equal-length
	 * paths are all kept. If the target is itself reachable, bestLen becomes 0 and only the target
	 * is recorded.
	 */
	private static void collectPath( Intersection target, Unit unit, HexBoard board ) {
		Vector targets = HexBoard.reachableVertices( unit );
		Vector bestPaths = new Vector( 5 );
		int bestLen = 999;
		for ( int idx = 0; idx < targets.size(); ++idx ) {
			Intersection candidate;
			if ( ( candidate = (Intersection)targets.elementAt( idx ) ) == target ) {
				bestPaths.removeAllElements();
				bestLen = 0;
				break; 
			}
			Vector path;
			if ( ( null == ( path = board.findPath( candidate, target ) ) ) || ( path.size() > bestLen ) )
				continue;
			if ( path.size() < bestLen ) {
				bestPaths.removeAllElements();
				bestLen = path.size();
			}
			bestPaths.addElement( path );
		}
		Intersection current = target;
		// The target is added without a duplicate check, but the vertices along each path are
		// checked before they are added.
		unit.plannedSites.addElement( target );
		if ( bestLen > 0 )
			for ( int idx = 0; idx < bestPaths.size(); ++idx ) {
				Vector path = (Vector)bestPaths.elementAt( idx );
				current = target;
				for ( int idx2 = 0; idx2 < path.size(); ++idx2 ) {
					ScreenSlot edge;
					// Walks each path outward from the target, taking the end of each edge that is
					// not the current vertex.
					Intersection next = ( ( edge = (ScreenSlot)path.elementAt( idx2 ) ).getEnd( 0 ) == current) ?
							edge.getEnd( 1 ) : edge.getEnd( 0 );
					if ( unit.plannedSites.indexOf( next ) == -1 )
						unit.plannedSites.addElement( next );
					current = next;
				}
			}
	}
	/**
	 * Moves each element in front of the first earlier element with lower priority, which gives
	 * descending order. Because the comparison is strict, equal priorities keep their order.
	 * Example: [2,5,3] becomes [5,2,3], then [5,3,2].
	 */
	public static void sortByPriority( Vector pieces ) {
		for ( int idx = 1; idx < pieces.size(); ++idx ) {
			BuildPiece piece;
			int priority = ( piece = (BuildPiece)pieces.elementAt( idx ) ).getPriority();
			for ( int idx2 = 0; idx2 < idx; ++idx2 ) {
				if ( ( (BuildPiece)pieces.elementAt( idx2 ) ).getPriority() < priority ) {
					pieces.removeElementAt( idx );
					pieces.insertElementAt( piece, idx2 );
					break;
				}
			}
		}
	}
	/**
	 * total sums (gain-cost)*balance over five resources and is floored at 1. Example: gain
	 * [0,2,..], cost [1,0,..] and balance [-1,1,..] give 1+2 = 3. The checks below return 0 for
	 * offers that are rejected.
	 */
	public static int makeBidScore( Unit unit, Offer offer, int[] balance, Offer plan ) {
		int total = 0;
		for ( int idx = 0; idx < 5; ++idx )
			total = ( total + (offer.gain[idx] * balance[idx]) ) - (offer.cost[idx] * balance[idx]);
		int max = Math.max( 1, total );
		if ( plan != null ) {
			if ( offer.matches( plan ) )
				return max;
			int overlap = 0;
			for ( int idx = 0; idx < 5; ++idx )
				if ( ( plan.gain[idx] > 0 ) && ( offer.cost[idx] > 0 ) )
					++overlap;
			if ( overlap == 0 )
				return 0;
		}
		// Rejects an offer whose getsCount is more than three times its givesCount.
		if ( offer.getsCount > ( 3 * offer.givesCount ) )
			return 0;
		// The unit must already hold the amounts in offer.gain.
		if ( !unit.hasResources( offer.gain ) )
			return 0;
		int costKinds = 0;
		for ( int idx = 0; idx < 5; ++idx )
			if ( ( offer.cost[idx] > 0 ) && ( balance[idx] < 0 ) )
				++costKinds;
		int gainKinds = 0;
		for ( int idx = 0; idx < 5; ++idx )
			if ( ( offer.gain[idx] > 0 ) && ( balance[idx] > 0 ) )
				++gainKinds;
		// At least one cost resource must be one the unit lacks, and the number of gain resources
		// in surplus must reach getsCount.
		if ( ( costKinds < 1 ) || ( gainKinds < offer.getsCount ) )
			return 0;
		// An offer with getsCount of at least 2 is refused if it gains two or more of a resource
		// the unit has a harbour for.
		if ( offer.getsCount >= 2 )
			for ( int idx = 0; idx < 5; ++idx )
				if ( ( offer.gain[idx] >= 2 ) && ( unit.hasHarbour( idx ) ) )
					return 0;
		int capped;
		// Keeps a hand of more than 7 from staying above 7. Example: 9 cards with gets 2 and gives
		// 1 leave 8, which is rejected. With gets 3 it leaves 7, which is allowed.
		if ( ( offer.getsCount > offer.givesCount ) && ( unit.totalResources() > 7 ) ) {
			capped = ( unit.totalResources() - offer.getsCount ) + offer.givesCount;
			if ( capped > 7 )
				return 0;
		}
		return max;
	}
	/**
	 * Gives come from surplus slots, capped by what is available. Takes equal offer.cost on
	 * deficit slots. Returns null when there is nothing to give.
	 */
	public static Offer makeBid( Unit unit, Offer offer, int[] balance, int[] available ) {
		int[] gives = new int[ 5 ];		
		int[] takes = new int[ 5 ];
		for ( int idx = 0; idx < 5; ++idx ) {
			if ( balance[ idx ] > 0 )
				gives[ idx ] = Math.min( available[ idx ], offer.gain[ idx ] ); 
			if ( balance[ idx ] < 0 )
				takes[ idx ] = offer.cost[ idx ];
		}
		int giveSum;
		if ( ( giveSum = ArrayUtil.sum( gives ) ) == 0 )
			return null;
		// With nothing to take, the whole give sum is requested in the most negative slot. If no
		// slot is negative, null is returned.
		if ( ArrayUtil.sum( takes ) == 0 ) {
			int pick;
			if ( ( pick = indexOfMin( balance, true ) ) == -1 )
				return null;
			takes[ pick ] = giveSum;
		}
		int giveTotal = ArrayUtil.sum( gives );
		int takeTotal = ArrayUtil.sum( takes );
		int[] rank = ArrayUtil.copyArray( balance );
		// Trim the gives of the largest surplus until they no longer exceed the takes
		while ( giveTotal > takeTotal ) {
			int best = 0;
			int bestIdx = -1;
			for ( int idx = 0; idx < 5; ++idx ) {
				if ( ( gives[ idx ] > 0 ) && ( ( rank[ idx ] > best ) || ( ( rank[ idx ] == best ) && ( GameState.random.nextInt( 2 ) == 0 ) ) ) ) {
					best = rank[ idx ];
					bestIdx = idx;
				}
			}
			rank[ bestIdx ] = -1;
			gives[ bestIdx ] -= Math.min( gives[ bestIdx ], giveTotal - takeTotal );
			giveTotal = ArrayUtil.sum( gives );
		}
		return new Offer( unit, takes, gives );
	}
	/**
	 * Returns -1 when onlyNegative is set and no value is negative. The coin flip chooses between
	 * equal values, and values of 99999 or more are never chosen.
	 */
	public static int indexOfMin( int[] values, boolean onlyNegative ) {
		int min = 99999;
		int minIdx = -1;
		for ( int idx = 0; idx < values.length; ++idx )
			if ( ( ( values[ idx ] < 0 ) || ( !onlyNegative ) ) && ( ( values[ idx ] < min ) || ( ( values[ idx ] == min ) && ( GameState.random.nextInt( 2 ) == 0 ) ) ) ) {
				min = values[ idx ];
				minIdx = idx;
			}
		return minIdx;
	}
	/**
	 * Counts each building owner on the card's six vertices once, and only if the owner is in
	 * players. computeYields runs before totalYield. A yield of 4 or less doubles the value, and a
	 * yield of 5..6 multiplies it by 1.5. Owners not of kind 1 gain (aggression-1)/8 more.
	 * Example: value 10 with yield 5 gives 15, and aggression 3 adds 30/8 = 3, for 18.
	 */
	public static int sumValue( Card card, Vector players, int aggression ) {
		int total = 0;
		Vector owners = new Vector( players.size() );
		int production;
		for ( int idx = 0; idx < 6; ++idx ) {
			Intersection site;
			if ( ( ( site = card.getVertex( idx ) ).hasBuilding() ) && ( players.contains( site.getOwner() ) ) )
				if ( !owners.contains( site.getOwner() ) )
					owners.addElement( site.getOwner() );
		}
		for ( int idx = 0; idx < owners.size(); ++idx ) {
			int value;
			Unit owner = (Unit)owners.elementAt( idx );
			value = card.scoreFor( owner );
			owner.computeYields();
			if ( ( production = owner.totalYield() ) <= 4 )
				value <<= 1;
			else
				if ( ( production > 4 ) && ( production <= 6 ) )
					value = ( value * 3 ) / 2;
			if ( owner.getKind() != 1 )
				value += ( ( ( aggression - 1 ) * value ) / 8 );
			total += value;
		}
		return total;
	}
	/**
	 * The result takes its length from a, so b must be at least as long.
	 */
	public static int[] subtractVectors( int[] a, int[] b ) {
		int length;
		int[] result = new int[ length = a.length ];
		for ( int idx = 0; idx < length; ++idx )
			result[ idx ] = a[ idx ] - b[ idx ];
		return result;
	}
	public static int[] addVectors( int[] a, int[] b ) {
		int length;
		int[] result = new int[ length = a.length ];
		for ( int idx = 0; idx < length; ++idx )
			result[ idx ] = a[ idx ] + b[ idx ];
		return result;
	}
	public static int[] scaleVector( int[] values, int factor ) {
		int length;
		int[] result = new int[ length = values.length ];
		for ( int idx = 0; idx < length; ++idx )
			result[ idx ] = values[ idx ] * factor;
		return result;
	}
	public static int[] clampToZero( int[] values ) {
		int length;
		int[] result = new int[length = values.length ];
		for ( int idx = 0; idx < length; ++idx )
			if ( values[idx] < 0 )
				result[ idx ] = 0;
			else
				result[ idx ] = values[ idx ];
		return result;
	}
	/**
	 * Sums only the positive shortfalls. Example: values [1,1,0,0,0] and resources [0,3,0,0,0]
	 * give 1.
	 */
	public static int countMissing( Unit unit, int[] values ) {
		return ArrayUtil.sum( TurnEvaluator.clampToZero( TurnEvaluator.subtractVectors( values, unit.getResources() ) ) );
	}
	public static String formatCounts( int[] counts ) {
		StringBuffer buffer = new StringBuffer();
		for ( int idx = 0; idx < counts.length; ++idx )
			buffer.append( labels[ idx ] ).append( ":" ).append( counts[ idx ] ).append( "  " );
		return buffer.toString();
	}
}
