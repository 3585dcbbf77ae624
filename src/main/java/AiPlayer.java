/*
 * Runs a computer-controlled player. Each engine callback only queues a SubStateScreen for its
 * task, and the public action methods make the moves: they send them through SceneController and
 * then block in waitForEngine until the queued timed scenes drain. A turn is a small state machine
 * in playTurn. updateCandidates ranks BuildPiece goals, and computeBalance turns the top two goals
 * into the spare and balance vectors. Phase 0 builds, phase 1 walks the trade strategies chosen by
 * subPhase, phase 2 judges replies to a sent offer, and phase 3 waits until onTradeAnswers sets
 * phase 2. answerOffer, moveRobber, discardCards and takeFreeCard reuse the same TurnEvaluator
 * scoring.
 */
import java.util.Vector;

public final class AiPlayer extends Unit
{
	/**
	 * Recomputed by playTurn on every pass at level 5 and above; at lower levels they keep
	 * whatever value they were last given.
	 */
	public boolean skipArmyRace = false;
	public boolean skipRoadRace = false;

	/**
	 * One flag per player id, set when findRaceRival names that player as contesting the chosen
	 * settlement site and cleared at the start of every updateCandidates. The array has four
	 * slots, so player ids used here must be below 4.
	 */
	private boolean[] raceRivals = new boolean[4];

	/**
	 * BuildPiece goals ranked by updateCandidates; after sorting, element 0 is the top build that
	 * card plays, balance and trading all plan around.
	 */
	private Vector candidates;
	/**
	 * pathStart, target and bestPath are rebuilt by updateCandidates: the best distant target, the
	 * road end with the shortest path to it, and that path. addThreatCandidates reads them
	 * afterwards.
	 */
	private Intersection pathStart;
	private Intersection target;
	private Vector bestPath;

	/**
	 * Turn state: 0 builds, 1 trades, 2 judges offer replies, 3 waits for replies, as reported by
	 * isAwaitingAnswers.
	 */
	private int phase = 0;
	/**
	 * Static, so one counter is shared by every AiPlayer. It is reset when playTurn starts in
	 * phase 0, and phase 1 stops trading once it reaches 8.
	 */
	private static int tradeCount;
	/**
	 * Static. executePath zeroes it and counts each road it sends, and resolveCandidate reads it
	 * right after to work out the distance still left.
	 */
	private static int roadsBuilt = 0;
	/**
	 * Index of the next trade strategy phase 1 tries. It survives phase changes within a turn, so
	 * a rejected offer moves on instead of repeating.
	 */
	private int subPhase = 0;

	/**
	 * spare is the clamped difference between the hand and the top build's cost. When there are no
	 * candidates it is the resources array itself.
	 */
	private int[] spare;
	/**
	 * balance combines the top build's difference, passed through scaleVector with 6, and the
	 * second build's unscaled difference. Positive entries mark tradeable surplus and negative
	 * entries mark need.
	 */
	private int[] balance;

	/**
	 * The offer last sent to other players. makeBidScore uses it when judging replies, and it is
	 * cleared when playTurn leaves in phase 0.
	 */
	private Offer plan;
	private boolean busy = false;

	/**
	 * 2 when expansion exceeds aggression by at least two, 1 when aggression exceeds expansion by
	 * at least two, otherwise 0; computeDefaults reads it.
	 */
	public final int profile;

	public final int expansion, aggression;
	public final int level;

	/**
	 * None of these callbacks sends a move itself. Each prepares a SubStateScreen for its task and
	 * queues it with SceneController.
	 */
	public final void onSetupTurn()
	{
		SubStateScreen screen = new SubStateScreen(this);
		screen.beginSetup();
		SceneController.enqueueDialog(screen);
	}

	public final void onMainPhase()
	{
		SubStateScreen screen = new SubStateScreen(this);
		screen.beginMainPhase();
		SceneController.enqueueDialog(screen);
	}

	public final void onMoveRobber()
	{
		SubStateScreen screen = new SubStateScreen(this);
		screen.beginRobber();
		SceneController.enqueueDialog(screen);
	}

	public final void onFreeCard()
	{
		SubStateScreen screen = new SubStateScreen(this);
		screen.beginFreeResource();
		SceneController.enqueueDialog(screen);
	}

	public final void onDiscard(int count)
	{
		SubStateScreen screen = new SubStateScreen(this);
		screen.beginDiscard(count);
		SceneController.enqueueDialog(screen);
	}

	public final void onTradeOffer(Offer offer)
	{
		SubStateScreen screen = new SubStateScreen(this);
		screen.beginOfferReply(offer);
		SceneController.enqueueDialog(screen);
	}

	public final void onTurnStart()
	{
		SubStateScreen screen = new SubStateScreen(this);
		screen.beginTurnStart();
		SceneController.enqueueDialog(screen);
	}

	public AiPlayer(String name, int expansion, int aggression, int level, int colorId)
	{
		// Kind 1 is what countRivalCards checks with getKind() == 1 before casting another player
		// to AiPlayer.
		super(name, 1, colorId);
		this.expansion = expansion;
		this.aggression = aggression;
		this.level = level;

		candidates = new Vector();
		roadPaths = new Vector();

		// Example: expansion 5 and aggression 3 give 4 > 3, so profile 2. Expansion 4 and
		// aggression 3 fail both tests, so profile 0.
		if (expansion - 1 > aggression) profile = 2;
		else if (expansion < aggression - 1) profile = 1;
		else profile = 0;
	}

	public final void placeSetupPieces()
	{
		GameState game = SceneController.getGame();

		// ── first settlement ──
		Vector nodes = game.getBoard().getOpenVertices();
		// Sites are rescored on every placement because the open vertices change after each piece;
		// the flag is on only from level 3.
		scoreSites(nodes, level >= 3);

		nodes = HexBoard.sortVertices(nodes, this);
		// The last vertex of the sorted list is the one taken.
		Intersection first = (Intersection)
				nodes.lastElement();

		// Only when exactly one settlement already exists, which is the second setup piece, does
		// extended rules mode place a city instead.
		boolean extended = false;
		if (settlements.size() == 1)
		{
			extended = game.isExtendedRules();
		}

		if (extended) SceneController.sendCity(first, this, false);
		else SceneController.sendSettlement(first, this, false);
		// Blocks until the placement has been processed, so the open-vertex list read next no
		// longer offers that site.
		waitForEngine();

		// ── first road ──
		nodes = game.getBoard().getOpenVertices();
		scoreSites(nodes, level >= 3);
		nodes = HexBoard.sortVertices(nodes, this);

		Intersection anchor = null;
		Vector trail = null;
		ScreenSlot lastEdge = null;
		// Pops sites from the preferred end until one has a path from the new piece. The path's
		// last edge becomes the setup road; executePath also starts from the last element, the end
		// that joins the existing network.
		while (true)
		{
			anchor = (Intersection)
					nodes.lastElement();
			nodes.removeElementAt(nodes.size() - 1);

			trail = game.getBoard().findPath(first, anchor);
			if (trail != null)
				lastEdge = (ScreenSlot)
						trail.lastElement();

			if (lastEdge != null) break;
		}
		SceneController.sendRoad(lastEdge, this, false);
		waitForEngine();
		System.gc();
	}

	public final void playTurn()
	{
		waitForEngine();
		// Only a fresh turn resets the strategy index and trade counter. Re-entry in phase 2 after
		// an offer keeps them, so trading resumes where it stopped.
		if (phase == 0)
		{
			subPhase = 0;
			tradeCount = 0;
		}

		// The loop repeats build and trade passes until a step clears more (trade cap reached,
		// strategies exhausted, or an offer sent) or an alert forces a return.
		boolean more = true;
		while (true)
		{
			if (level >= 5)
			{
				skipArmyRace = false;
				skipRoadRace = false;

				GameState game = SceneController.getGame();

				// skipArmyRace is set when getYield(2) or getYield(1) is below 4. skipRoadRace is
				// set when someone else holds longest road and two more roads would pass the
				// 15-road limit used in executePath, e.g. 14 + 2 = 16.
				if (getYield(2) < 4
						|| getYield(1) < 4)
				{
					skipArmyRace = true;
				}

				if (game.getLongestRoadHolder() != getId())
				{
					int roadLen = getRoads().size();
					if (roadLen + 2 > 15)
					{
						skipRoadRace = true;
					}
				}
			}

			// Both are redone on every pass because each build or trade changes the hand, which
			// changes the ranking and the balance.
			updateCandidates();

			computeBalance();

			int res;
			switch (phase)
			{
				case 0:
				{
					// Development cards are played only in phase 0, and only with a top build to
					// aim for.
					if (canPlayCard() && candidates.size() != 0)
					{
						BuildPiece top = (BuildPiece)
								candidates.firstElement();

						// keep the turn for the road card when the top build relies on it
						if (!hasDevCard(1)
								|| top.getPriority() < 300
								|| (top.getType() != 1
								|| top.getLength() >= top.getSite().getDistance(getId()))
								&& top.getType() != 3)
						{
							if (hasDevCard(2) && canPlayCard())
							{
								// Each resource index is scored by how much card 2 could gather
								// from rivals. It takes all of it when it is the main shortage of
								// an urgent build and rivals hold 2 or more; otherwise a half,
								// third or quarter, matching the 2-, 3- and 4-for-1 bank rates
								// used in phase 1. Example: rivals hold 6, hasHarbour(i) is true,
								// so the score is 3. Ties keep the lower index, and a score of 0
								// plays nothing.
								int[] counts = countRivalCards(false);
								int bestPlayer = -1;
								int bestPotential = 0;
								int shortage = findShortage(true);

								for (int i = 0; i < counts.length; i++)
								{
									int potential = 0;

									if (counts[i] >= 2 && shortage == i && top.getPriority() >= 300)
									{
										potential = counts[i];
									}
									else if (counts[i] >= 4 && hasHarbour(i))
									{
										potential = counts[i] / 2;
									}
									else if (counts[i] >= 6 && hasHarbour(5))
									{
										potential = counts[i] / 3;
									}
									else if (counts[i] >= 8)
									{
										potential = counts[i] / 4;
									}

									if (potential > bestPotential)
									{
										bestPotential = potential;
										bestPlayer = i;
									}
								}

								if (bestPlayer != -1)
								{
									SceneController.sendDevCardPlay(this, 2);
									SceneController.sendMonopoly(this, bestPlayer);
									waitForEngine();
								}
							}

							if (hasDevCard(0) && canPlayCard())
							{
								// needs becomes the per-resource shortfall of the top build. Card
								// 0 is played only when the shortfall totals exactly 2. A single
								// missing card on an urgent build is turned into a request for two
								// of it, e.g. needs {0,1,0,0,0} becomes {0,2,0,0,0}.
								int[] needs = TurnEvaluator.subtractVectors(resources, top.getCosts(true));
								int total = 0;
								int found = -1;

								for (int i = 0; i < needs.length; i++)
								{
									if (needs[i] < 0)
									{
										found = i;
										needs[i] = -needs[i];
										total += needs[i];
									}
									else
									{
										needs[i] = 0;
									}
								}

								if (total == 1 && top.getPriority() >= 300)
								{
									needs[found] = 2;
									total = 2;
								}

								if (total == 2)
								{
									SceneController.sendDevCardPlay(this, 0);
									SceneController.sendTransfer(this, null, needs, this, false);
									waitForEngine();
								}
							}

							// Card 4 is played when shouldPlayKnight agrees, or regardless when
							// two or more are held. The robber is then moved unless the play
							// raised an alert.
							if (hasDevCard(4) && canPlayCard() && (
									shouldPlayKnight()
											|| (devCards[4] >= 2 && canPlayCard())))
							{
								SceneController.sendDevCardPlay(this, 4);
								if (!SceneController.isAlertShown())
								{
									moveRobber();
								}
							}
						}
					}

					if (SceneController.isAlertShown()) return;

					// Return codes: 1 means the goal could not proceed, 2 means roads were laid
					// but the goal is unfinished, 3 means something was built, and -42 means an
					// alert appeared. If the first goal fails, the second is tried; both failing,
					// or partial progress on the first, sends the turn to trading. A 2 or 3 from
					// the second goal repeats phase 0.
					res = resolveCandidate(0);
					if (res == -42) return;

					if (res == 1)
					{
						res = resolveCandidate(1);
						if (res == -42) return;

						if (res == 1) phase = 1;
					}
					else if (res == 2) phase = 1;
					break;
				}

				case 1:
				{
					// The cap counts bank trades and accepted offers together.
					if (tradeCount >= 8)
					{
						more = false;
						phase = 0;
						break;
					}

					// These are recomputed on each entry, so every strategy sees the hand left by
					// the previous trade. rivalsHave only counts cards that AI rivals show as
					// surplus.
					int surplus = findSurplus(true);
					int secondSurplus = findSurplus(false);
					int shortage = findShortage(true);
					int secondShortage = findShortage(false);
					int[] rivalsHave = countRivalCards(true);

					// 1: trade with the bank, 2: offer to the other players
					int tradeType = 0;
					int[] gets = new int[5];
					int[] gives = new int[5];

					// Strategies are tried in subPhase order until one fills gets and gives. A
					// player offer ends the call and waits in phase 3. A bank trade is done at
					// once and returns to phase 0 to try building again.
					while (true)
					{
						switch (subPhase)
						{
							case 0:
								// Strategy 0 offers one card of the top surplus for one of the
								// main shortage, and only if rivals hold that shortage.
								if (surplus != -1 && shortage != -1
										&& rivalsHave[shortage] > 0)
								{
									gets[shortage] = 1;
									gives[surplus] = 1;
									tradeType = 2;
								}
								break;

							case 1:
								if (secondSurplus != -1 && shortage != -1
										&& rivalsHave[shortage] > 0)
								{
									gets[shortage] = 1;
									gives[secondSurplus] = 1;
									tradeType = 2;
								}
								break;

							case 2:
							case 4:
								// Bank trades at 2:1 when hasHarbour is true for that surplus
								// resource and at least 2 are spare. The loop over i only ever
								// matches surplus or secondSurplus, whichever index comes first.
								if (shortage != -1)
								{
									for (int i = 0; i < 5; i++)
									{
										if ((surplus == i || secondSurplus == i)
												&& hasHarbour(i)
												&& spare[i] >= 2)
										{
											gets[shortage] = 1;
											gives[i] = 2;
											tradeType = 1;
											break;
										}
									}
								}
								break;

							case 3:
								// Buys one more of a harbour resource from players when exactly 1
								// is spare, topping it up to the 2 that strategy 4 needs. An
								// accepted offer here jumps straight to subPhase 4.
								if (level >= 4)
								{
									for (int i = 0; i < 5; i++)
									{
										if (secondSurplus != -1 && surplus == i
												&& hasHarbour(surplus)
												&& spare[surplus] == 1
												&& rivalsHave[surplus] > 0)
										{
											gets[surplus] = 1;
											gives[secondSurplus] = 1;
											tradeType = 2;
											break;
										}
										else if (surplus != -1 && secondSurplus == i
												&& hasHarbour(secondSurplus)
												&& spare[secondSurplus] == 1
												&& rivalsHave[secondSurplus] > 0)
										{
											gets[secondSurplus] = 1;
											gives[surplus] = 1;
											tradeType = 2;
											break;
										}
									}
								}
								break;

							case 5:
								// With more than 6 cards, offers two of a surplus without its own
								// harbour for one shortage card. Otherwise it offers one each of
								// both surpluses.
								if (shortage != -1 && totalResources() > 6
										&& rivalsHave[shortage] > 0)
								{
									if (surplus != -1 && spare[surplus] >= 2
											&& !hasHarbour(surplus))
									{
										gets[shortage] = 1;
										gives[surplus] = 2;
										tradeType = 2;
										break;
									}
									else if (surplus != -1 && secondSurplus != -1)
									{
										gets[shortage] = 1;
										gives[surplus] = 1;
										gives[secondSurplus] = 1;
										tradeType = 2;
									}
								}
								break;

							case 6:
								if (surplus != -1 && secondShortage != -1
										&& rivalsHave[secondShortage] > 0)
								{
									gets[secondShortage] = 1;
									gives[surplus] = 1;
									tradeType = 2;
								}
								break;

							case 7:
							case 9:
								// A 3:1 bank trade under hasHarbour(5) needs 3 spare, plus either
								// more than 6 cards or a race rival.
								if ((totalResources() > 6 || hasRaceRival()) && shortage != -1)
								{
									for (int i = 0; i < 5; i++)
									{
										if ((surplus == i || secondSurplus == i)
												&& hasHarbour(5)
												&& spare[i] >= 3)
										{
											gets[shortage] = 1;
											gives[i] = 3;
											tradeType = 1;
											break;
										}
									}
								}
								break;

							case 8:
								// Same top-up as strategy 3 but from 2 spare to the 3 that
								// strategy 9 needs.
								if (level >= 4 && (totalResources() > 6
										|| hasRaceRival()))
								{
									for (int i = 0; i < 5; i++)
									{
										if (secondSurplus != -1 && surplus == i
												&& hasHarbour(surplus)
												&& spare[surplus] == 2
												&& rivalsHave[surplus] > 0)
										{
											gets[surplus] = 1;
											gives[secondSurplus] = 1;
											tradeType = 2;
											break;
										}
										else if (surplus != -1 && secondSurplus == i
												&& hasHarbour(secondSurplus)
												&& spare[secondSurplus] == 2
												&& rivalsHave[secondSurplus] > 0)
										{
											gets[secondSurplus] = 1;
											gives[surplus] = 1;
											tradeType = 2;
											break;
										}
									}
								}
								break;

							case 10:
								// Only while racing a rival for a site: offers three of a surplus,
								// or two plus one of both surpluses, for one shortage card.
								if (shortage != -1 && totalResources() > 6
										&& hasRaceRival()
										&& rivalsHave[shortage] > 0)
								{
									if (surplus != -1 && spare[surplus] >= 3
											&& !hasHarbour(5))
									{
										gets[shortage] = 1;
										gives[surplus] = 3;
										tradeType = 2;
										break;
									}
									else if (surplus != -1 && secondSurplus != -1)
									{

										if (spare[surplus] >= 2)
										{
											gets[shortage] = 1;
											gives[surplus] = 2;
											gives[secondSurplus] = 1;
											tradeType = 2;
											break;
										}
										else if (spare[secondSurplus] >= 2)
										{
											gets[shortage] = 1;
											gives[surplus] = 1;
											gives[secondSurplus] = 2;
											tradeType = 2;
										}
									}
								}
								break;

							case 11:
							case 13:
								// A 4:1 bank trade, used only without hasHarbour(5), needs 4
								// spare.
								if ((totalResources() > 6 || hasRaceRival()) && shortage != -1)
								{
									for (int i = 0; i < 5; i++)
									{
										if ((surplus == i || secondSurplus == i)
												&& !hasHarbour(5)
												&& spare[i] >= 4)
										{
											gets[shortage] = 1;
											gives[i] = 4;
											tradeType = 1;
											break;
										}
									}
								}
								break;

							case 12:
								// Top-up from 3 spare. Case 13 is reached only when an accepted
								// case-12 offer sets subPhase to 13, because the increment below
								// stops the loop at 13.
								if (level >= 4 && (totalResources() > 6
										|| hasRaceRival()))
								{
									for (int i = 0; i < 5; i++)
									{
										if (secondSurplus != -1 && surplus == i
												&& hasHarbour(surplus)
												&& spare[surplus] == 3
												&& rivalsHave[surplus] > 0)
										{
											gets[surplus] = 1;
											gives[secondSurplus] = 1;
											tradeType = 2;
											break;
										}
										else if (surplus != -1 && secondSurplus == i
												&& hasHarbour(secondSurplus)
												&& spare[secondSurplus] == 3
												&& rivalsHave[secondSurplus] > 0)
										{
											gets[secondSurplus] = 1;
											gives[surplus] = 1;
											tradeType = 2;
											break;
										}
									}
								}
								break;

							default:
								break;
						}

						if (tradeType == 2)
						{
							// phase 3 makes isAwaitingAnswers true until onTradeAnswers moves the
							// turn to phase 2.
							plan = new Offer(this, gets, gives);
							SceneController.sendTradeOffer(this, plan);
							phase = 3;
							more = false;
							break;
						}

						if (tradeType == 1)
						{
							tradeCount++;
							// Gives go from this player to null and gets from null to this player,
							// two separate transfers for the bank trade.
							SceneController.sendSplitTransfer(this, gives, this, null, true);
							SceneController.sendSplitTransfer(this, gets, null, this, false);
							waitForEngine();
							phase = 0;
							break;
						}

						subPhase++;
						// Passing strategy 12 without a match ends trading for this turn.
						if (subPhase >= 13)
						{
							phase = 0;
							more = false;
							break;
						}
					}
					break;
				}

				case 2:
				{
					if (SceneController.countAcceptances() != 0)
					{
						Vector answers = SceneController.getTradeAnswers();
						Offer best = null;
						int bestScore = 0;

						int scored = 0;
						GameState game = SceneController.getGame();

						for (int i = 0; i < answers.size(); i++)
						{
							Offer offer = (Offer)
									answers.elementAt(i);

							if (offer.hasData())
							{

								// a player close to winning is only traded with when the offer completes our top build
								if (game.getVictoryPoints(offer.owner)
										+2 >= game.getVictoryGoal())
								{
									boolean accepted;
									accepted = false;

									// The exception applies only when this player is itself one
									// point from the goal and the trade would fully pay for a top
									// city or settlement.
									if (game.getTotalScore(this)
											+1 >= game.getVictoryGoal())
									{
										int[] proposed
												= TurnEvaluator.addVectors(getResources(), offer.gains);

										proposed = TurnEvaluator.subtractVectors(proposed, offer.costs);
										if (candidates.size() > 0)
										{
											loop:
											{
												BuildPiece top = (BuildPiece)
														candidates.elementAt(0);
												if (top.getType() == 2
														|| top.getType() == 1)
												{

													int[] topCosts = top.getCosts(true);

													for (int j = 0; j < 5; j++)
													{
														if (proposed[j] < topCosts[j])
														{
															accepted = false;
															break loop;
														}
													}

													accepted = true;
												}
											}
										}
									}

									if (!accepted) continue;
								}

								// The highest positive makeBidScore wins; equal positive scores
								// are settled by a coin flip. A score of 0 is never picked,
								// because bestScore starts at 0.
								scored = TurnEvaluator.makeBidScore(this, offer,
										balance, plan);

								if (scored > bestScore
										|| scored > 0 && scored == bestScore
										&& GameState.random.nextInt(2) == 0)
								{
									best = offer;
									bestScore = scored;
									scored = 0;
								}
							}
						}

						if (best != null)
						{
							tradeCount++;

							String desc = LocaleStrings.buildMessage(9,
									new String[]
											{getName(), best.owner.getName()});
							SceneController.queueTimedScene(new TimedPopup(
									LocaleStrings.getString(4), desc));

							SceneController.sendSplitTransfer(this, best.costs, this, best.owner, true);
							SceneController.sendSplitTransfer(this, best.gains, best.owner, this, false);
							waitForEngine();

							// Accepting an offer from a top-up strategy (3, 8 or 12) moves
							// straight to its bank trade in phase 1. After strategy 5 the index
							// moves on to 6. Any other accepted strategy keeps its index, so it
							// can run again after phase 0 builds.
							if (subPhase == 3 || subPhase == 8
									|| subPhase == 12)
							{
								subPhase++;
								phase = 1;
							}
							else
							{
								if (subPhase == 5) subPhase++;
								phase = 0;
							}
						}
						else
						{
							MessageHandler sender = SceneController.getMessageHandler();
							// No reply was worth taking: message 27 with this player's id is
							// handed to the message handler, and the next strategy follows.
							byte[] pkt = new byte[]
									{27, (byte) getId()};
							sender.handleMessage(pkt, true);

							subPhase++;
							phase = 1;
							waitForEngine();
						}
					}
					else
					{
						MessageHandler sender = SceneController.getMessageHandler();
						// Nobody accepted: message 26 with this player's id is sent instead, and
						// the next strategy follows.
						byte[] pkt = new byte[]
								{26, (byte) getId()};
						sender.handleMessage(pkt, true);

						subPhase++;
						phase = 1;
						waitForEngine();
					}

					// Cleared so replies to this offer cannot be scored again with the next one.
					SceneController.getTradeAnswers().removeAllElements();
					break;
				}

				default:
					break;
			}

			System.gc();
			if (more == false) break;
		}

		// plan is kept while an offer is pending so that replies can be scored against it.
		if (phase == 0) plan = null;
	}

	private int resolveCandidate(int index)
	{
		// An index past the end counts as failure, so with only one candidate the second try
		// returns 1 at once.
		if (candidates.size() <= index) return 1;

		BuildPiece bp = (BuildPiece)
				candidates.elementAt(index);
		int cost, result;

		// Urgent goals are deferred while the hand is under 8 cards and hasResources rejects the
		// full cost.
		if (bp.getPriority() >= 300
				&& totalResources() < 8
				&& !hasResources(bp.getCostsTotal()))
		{
			return 1;
		}

		switch (bp.getType())
		{
			case 1:
				// cost is the road distance to the site. Roads along the shortest path are built
				// first, then roadsBuilt is subtracted. Example: distance 2 with both roads laid
				// gives cost 0 and result 1, so a failed settlement reports 2. If only 1 road was
				// laid, 1 is returned.
				cost = bp.getSite().getDistance(getId());
				result = 0;

				if (cost > 0)
				{
					result = executePath(bp, TurnEvaluator.findShortestPath(bp.getSite(), this));

					if (result != 0) return result;

					cost -= roadsBuilt;

					if (roadsBuilt > 0) result = 1;
					else result = 0;
				}

				if (cost == 0)
				{
					if (GameState.canBuildSettlement(this)
							&& bp.getSite().canSettle())
					{
						SceneController.sendSettlement(bp.getSite(), this, true);
						waitForEngine();

						if (SceneController.isAlertShown()) return -42;
						return 3;
					}
					else if (result != 0) return 2;
				}
				break;

			case 2:
				if (GameState.canBuildCity(this))
				{

					SceneController.sendCity(bp.getSite(), this, true);

					waitForEngine();
					if (SceneController.isAlertShown()) return -42;
					return 3;
				}
				break;

			case 3:

				// A road goal counts as built (3) once its whole path succeeded; partial results
				// from executePath pass through unchanged.
				result = executePath(bp, bp.getPath());
				if (result != 0) return result;
				return 3;

			case 4:
				if (SceneController.getGame().canBuyDevCard(this))
				{
					SceneController.sendDevCardPurchase(this);

					waitForEngine();
					if (SceneController.isAlertShown()) return -42;
					return 3;
				}
				break;

			default:
				break;
		}

		return 1;
	}

	private void updateCandidates()
	{
		target = null;
		pathStart = null;
		bestPath = new Vector();
		target = TurnEvaluator.findBestTarget(this, null);

		if (null != target)
		{
			// 999 means no path found yet. When two road ends tie, the earlier one is kept.
			int minDist = 999;
			for (int i = 0; i < roadEnds.size(); i++)
			{
				Intersection start = (Intersection)
						roadEnds.elementAt(i);

				Vector candidatePath
						= SceneController.getGame().getBoard().findPath(start, target);

				if (null != candidatePath
						&& candidatePath.size() < minDist)
				{
					bestPath = candidatePath;
					pathStart = start;
					minDist = candidatePath.size();
				}
			}
		}

		candidates.removeAllElements();
		clearRaceRivals();

		int roadScore = TurnEvaluator.getRoadScore(this);
		int armyScore = TurnEvaluator.getArmyScore(this);
		int productionScore = TurnEvaluator.getProductionScore(this);

		// With 5 settlements only a city upgrade is ranked, at priority 400, and the method
		// returns before sorting.
		if (getSettlements().size() == 5)
		{
			Intersection spot = TurnEvaluator.findCitySite(this);
			BuildPiece bp = new BuildPiece(2);
			bp.setSite(spot);
			bp.setPriority(400);
			candidates.addElement(bp);
			return;
		}

		Intersection settleSite;
		int vpGap = SceneController.getGame().getVictoryGoal() - SceneController.getGame().getTotalScore(this);

		// One point from the goal and at most one card short of a settlement: a random settlement
		// site at 520 outranks everything else.
		if (vpGap == 1 && TurnEvaluator.countMissing(this, GameState.settlementCost) <= 1)
		{
			Vector sites = getSettlementSites();

			if (sites.size() > 0)
			{
				Intersection spot = (Intersection)
						sites.elementAt(GameState.random.nextInt(sites.size()));
				BuildPiece bp = new BuildPiece(1);
				bp.setSite(spot);
				bp.setPriority(520);
				candidates.addElement(bp);
			}
		}

		settleSite = null;

		if (getSettlements().size() < 5)
		{
			boolean far = false;
			// The near site from chooseNeighbor is preferred. far marks the findBestTarget
			// fallback, which is never checked for a race rival.
			settleSite = TurnEvaluator.chooseNeighbor(this, null, true);

			if (settleSite == null)
			{
				far = true;
				settleSite = TurnEvaluator.findBestTarget(this, null);
			}

			if (settleSite != null)
			{

				int rival = -1;
				BuildPiece bp = new BuildPiece(1);
				bp.setSite(settleSite);

				if (!far && level >= 2)
				{
					rival = TurnEvaluator.findRaceRival(this, bp);
				}

				int dist = settleSite.getDistance(getId());

				// A contested site is flagged and fixed at priority 300. Its length drops by the
				// two free roads of card 1 when that card is playable, e.g. distance 3 becomes 1.
				if (rival != -1)
				{
					raceRivals[rival] = true;

					if (hasDevCard(1) && canPlayCard())
					{
						dist = Math.max(0, dist - 2);
					}
				}

				bp.setLength(dist);
				bp.setPriority(rival != -1 ? 300 : productionScore * 10);
				candidates.addElement(bp);

				Intersection second = null;

				if (!far)
				{
					second = TurnEvaluator.chooseNeighbor(this, settleSite, true);
				}

				if (second == null)
				{
					second = TurnEvaluator.findBestTarget(this, settleSite);
				}

				if (second != null)
				{
					bp = new BuildPiece(1);
					bp.setSite(second);
					bp.setLength(second.getDistance(getId()));
					// The second site is weighted 9 against 10, so it ranks just below an
					// uncontested first site.
					bp.setPriority(productionScore * 9);
					candidates.addElement(bp);
				}
			}
		}

		Intersection upgrade = TurnEvaluator.findCitySite(this);
		if (null != upgrade)
		{
			int urgency = 0;
			BuildPiece city = new BuildPiece(2);
			city.setSite(upgrade);

			// Upgrade priority is 510 near victory. Otherwise it is productionScore*10 when there
			// is no settlement goal, or just above or below the settlement depending on the gain
			// in site score.
			if (vpGap == 1 && TurnEvaluator.countMissing(this, GameState.cityCost) <= 1)
			{
				city.setPriority(510);
			}
			else if (settleSite == null)
			{
				city.setPriority(productionScore * 10);
			}
			else
			{
				int origPts = settleSite.getScore(getId());
				int newPts = upgrade.getScore(getId());

				// Percentage gain of the city site over the settlement site. Example: 50 against
				// 40 gives 125 - 100 = 25; with expansion 3 the gate is 12, so the city gets +5.
				urgency = newPts * 100 / origPts - 100;

				int gate = (expansion - 1) * 6;

				if (urgency > gate)
				{
					city.setPriority(productionScore * 10 + 5);
				}
				else city.setPriority(productionScore * 10 - 5);
			}
			candidates.addElement(city);
		}

		if (candidates.size() == 0)
		{
			// Last resort: chooseNeighbor with false, at half weight.
			settleSite = TurnEvaluator.chooseNeighbor(this, null, false);
			if (settleSite != null)
			{
				BuildPiece bp = new BuildPiece(1);
				bp.setSite(settleSite);
				bp.setLength(settleSite.getDistance(getId()));
				bp.setPriority(productionScore * 5);
				candidates.addElement(bp);
			}
		}

		if (armyScore > 0)
		{
			BuildPiece bp = new BuildPiece(4);
			bp.setPriority(armyScore * 10);
			candidates.addElement(bp);
		}

		if (roadScore > 0 && target != null
				&& bestPath.size() > 0)
		{
			BuildPiece bp = new BuildPiece(3);
			bp.setPath(bestPath);
			bp.setPriority(roadScore * 10);
			candidates.addElement(bp);
		}

		if (level >= 2)
		{
			// Any exception is dropped. Candidates already added before it stay in the list and
			// are sorted as usual.
			try { addThreatCandidates(); }
			catch (Exception exc) { }
		}

		TurnEvaluator.sortByPriority(candidates);
		// An urgent top goal becomes the only candidate, so balance and building concentrate on it
		// alone.
		if (candidates.size() > 1)
		{
			BuildPiece top = (BuildPiece)
					candidates.firstElement();
			if (top.getPriority() >= 300)
			{
				candidates = new Vector(1);
				candidates.addElement(top);
			}
		}
	}

	private void addThreatCandidates()
	{

		// Walks this player's longest-road groups. The first settleable joined vertex with a race
		// margin of 10, 1 or 2 becomes a 320 settlement goal, and the whole search ends at that
		// first hit.
		groupLoop:
		for (int i = 0; i < longestRoads.size(); i++)
		{
			PathSet group = (PathSet)
					longestRoads.elementAt(i);
			Vector verts = group.getJoined();

			for (int j = 0; j < verts.size(); j++)
			{
				Intersection spot = (Intersection)
						verts.elementAt(j);

				if (spot.canSettle())
				{
					int margin = TurnEvaluator.getRaceMargin(spot, getId());
					if (margin == 10 || margin == 1 || margin == 2)
					{
						BuildPiece bp = new BuildPiece(1);
						bp.setSite(spot);
						bp.setPriority(320);
						int cost = spot.getDistance(getId());

						if (hasDevCard(1) && canPlayCard())
						{
							cost = Math.max(0, cost - 2);
						}

						bp.setLength(cost);
						candidates.addElement(bp);
						break groupLoop;
					}
				}
			}
		}

		int holder = SceneController.getGame().getLongestRoadHolder();
		// When another player holds longest road and has more than goal minus 3 points, a
		// settleable vertex on their first road group at distance 0 or 1 becomes a 210 goal.
		// Length is set only for distance 1.
		if (holder != -1 && holder != getId())
		{
			Unit rival = SceneController.getGame().getPlayer(holder);
			if (SceneController.getGame().getVictoryPoints(rival)
					> SceneController.getGame().getVictoryGoal() - 3)
			{
				PathSet group = (PathSet)
						rival.getLongestRoads().elementAt(0);
				Vector verts = group.getJoined();

				for (int i = 0; i < verts.size(); i++)
				{
					Intersection spot = (Intersection)
							verts.elementAt(i);

					if (spot.canSettle()
							&& spot.getDistance(getId()) < 2)
					{
						BuildPiece bp = new BuildPiece(1);
						bp.setSite(spot);

						if (spot.getDistance(getId()) == 1)
						{
							bp.setLength(1);
						}

						bp.setPriority(210);
						candidates.addElement(bp);
						break;
					}
				}
			}
		}

		if (hasRoadLink())
		{
			int windowSize = getLinkedLength();
			// The window collects the joined vertices of both linked paths and the link path, plus
			// endpoints 0 and 2 of each linked path. Every qualifying vertex is added at 330, with
			// no early stop.
			Vector window = new Vector(windowSize);

			for (int i = 0; i < firstLinkedPath.getJoined().size(); i++)
			{
				window.addElement(firstLinkedPath.getJoined().elementAt(i));
			}
			window.addElement(firstLinkedPath.getEndpoints().elementAt(0));
			window.addElement(firstLinkedPath.getEndpoints().elementAt(2));

			for (int i = 0; i < secondLinkedPath.getJoined().size(); i++)
			{
				window.addElement(secondLinkedPath.getJoined().elementAt(i));
			}
			window.addElement(secondLinkedPath.getEndpoints().elementAt(0));
			window.addElement(secondLinkedPath.getEndpoints().elementAt(2));

			for (int i = 0; i < getLinkPath().getJoined().size(); i++)
			{
				window.addElement(getLinkPath().getJoined().elementAt(i));
			}

			for (int i = 0; i < window.size(); i++)
			{
				Intersection spot = (Intersection)
						window.elementAt(i);
				int margin = TurnEvaluator.getRaceMargin(spot, getId());

				if (spot.canSettle()
						&& (margin == 10 || margin == 1 || margin == 2))
				{
					BuildPiece bp = new BuildPiece(1);
					bp.setSite(spot);
					bp.setPriority(330);
					candidates.addElement(bp);
				}
			}
		}

		// The remaining checks need a path start from updateCandidates and a longest road of at
		// least 4.
		if (pathStart == null) return;
		if (getLongestRoadLength() < 4) return;

		int margin = TurnEvaluator.getRaceMargin(pathStart, getId());

		if (margin == 10 && pathStart.canSettle())
		{
			BuildPiece bp = new BuildPiece(1);
			bp.setSite(pathStart);
			bp.setPriority(310);
			bp.setCost(0, true);
			candidates.addElement(bp);
		}

		// probe is the vertex walkPath returns one step along bestPath from target. Its margin
		// picks between a settlement goal and a road goal on the last two edges of bestPath.
		Intersection probe = TurnEvaluator.walkPath(bestPath, target, 1);
		margin = TurnEvaluator.getRaceMargin(probe, getId());

		if (margin == -1 && probe.canSettle())
		{
			BuildPiece bp = new BuildPiece(1);
			bp.setSite(probe);
			bp.setLength(1);
			bp.setPriority(310);

			if (canPlayCard() && hasDevCard(1))
			{
				bp.setCost(0, true);
			}
			else bp.setCost(1, true);
			candidates.addElement(bp);
		}

		if (margin == -1 || margin == 10 || margin == 1)
		{
			if (!probe.canSettle())
			{
				BuildPiece bp = new BuildPiece(3);
				Vector lastEdges = new Vector(2);
				// Reads the last two edges, so bestPath must hold at least two here.
				lastEdges.addElement(bestPath.elementAt(bestPath.size() - 2));
				lastEdges.addElement(bestPath.elementAt(bestPath.size() - 1));
				bp.setPath(lastEdges);
				bp.setPriority(310);

				if (canPlayCard() && hasDevCard(1))
				{
					bp.setCost(0, false);
				}
				else bp.setCost(2, false);
				candidates.addElement(bp);
			}
		}

		// Two steps along, a settlement goal is added only when card 1 can be played at once.
		probe = TurnEvaluator.walkPath(bestPath, target, 2);
		margin = TurnEvaluator.getRaceMargin(probe, getId());

		if (margin == -2 && probe.canSettle()
				&& canPlayCard() && hasDevCard(1))
		{
			BuildPiece bp = new BuildPiece(1);
			bp.setSite(probe);
			bp.setLength(2);
			bp.setPriority(310);
			bp.setCost(0, true);
			candidates.addElement(bp);
		}

		if (margin == -1 || margin == 0)
		{
			if (probe.canSettle()
					&& canPlayCard() && hasDevCard(1))
			{
				BuildPiece bp = new BuildPiece(1);
				bp.setSite(probe);
				bp.setPriority(310);
				bp.setCost(0, true);
				candidates.addElement(bp);
			}
		}
	}

	private int executePath(BuildPiece bp, Vector pathEdges)
	{
		int freeRoads = 0;
		// Reset before any road is sent, so the caller reads the count for this call alone.
		roadsBuilt = 0;

		// Urgent goals spend card 1 first, giving two roads without payment.
		if (bp.getPriority() >= 300
				&& canPlayCard() && hasDevCard(1))
		{
			SceneController.sendDevCardPlay(this, 1);
			freeRoads = 2;
			waitForEngine();
		}

		// Roads are laid from the last element down to the first.
		for (int i = pathEdges.size() - 1; i >= 0; i--)
		{
			if (!GameState.canBuildRoad(this))
			{
				// A road that cannot be paid for goes ahead only on a free road under 15 roads.
				// Stopping before any road returns 1; stopping after some returns 2.
				if (freeRoads <= 0 || getRoads().size() >= 15)
				{

					if (i == pathEdges.size() - 1) return 1;
					return 2;
				}
			}

			ScreenSlot edge = (ScreenSlot)
					pathEdges.elementAt(i);

			// The post-decrement makes the flag true only once the free roads are spent. Example:
			// freeRoads 2 sends false, false, then true for the third road.
			SceneController.sendRoad(edge, this, freeRoads-- <= 0);
			roadsBuilt++;
			waitForEngine();

			if (SceneController.isAlertShown()) return -42;
		}

		// A free road left unused after the path is spent toward the next target beyond bp's site.
		// If there is no target, or it is already reached, it goes to a random free edge next to
		// the network. Only one such road is sent.
		if (freeRoads > 0
				&& getRoads().size() < 15)
		{
			Intersection target = TurnEvaluator.chooseNeighbor(this,
					bp.getSite(), true);

			if (target == null)
			{
				target = TurnEvaluator.findBestTarget(this, bp.getSite());
			}

			ScreenSlot edge = null;

			if (target == null || target.getDistance(getId()) <= 0)
			{

				Vector free = HexBoard.adjacentFreeEdges(this);
				if (free.size() > 0)
				{
					edge = (ScreenSlot) free.elementAt(GameState.random.nextInt(free.size()));
				}
			}
			else edge = TurnEvaluator.lastEdge(target, this);

			if (edge != null)
			{

				SceneController.sendRoad(edge, this, false);

				waitForEngine();
				if (SceneController.isAlertShown()) return -42;
			}
		}

		return 0;
	}

	public final int[] computeDefaults()
	{
		int[] defaults = super.computeDefaults();
		// profile 1 adds 7 to indexes 1, 2 and 3; profile 2 adds 7 to 0 and 4.
		if (profile == 1)
		{
			defaults[2] += 7;
			defaults[3] += 7;
			defaults[1] += 7;
		}
		else if (profile == 2)
		{
			defaults[4] += 7;
			defaults[0] += 7;
		}
		return defaults;
	}

	private void computeBalance()
	{

		spare = resources;
		balance = new int[5];

		if (candidates.size() != 0)
		{
			BuildPiece next = (BuildPiece)
					candidates.elementAt(0);
			int[] delta = TurnEvaluator.subtractVectors(resources, next.getCosts(true));

			spare = TurnEvaluator.clampToZero(delta);
			balance = TurnEvaluator.scaleVector(delta, 6);

			// The second goal uses getCosts(false) and enters balance without scaling.
			if (candidates.size() != 1)
			{
				next = (BuildPiece)
						candidates.elementAt(1);
				delta = TurnEvaluator.subtractVectors(resources, next.getCosts(false));
				balance = TurnEvaluator.addVectors(balance, delta);
			}
		}
	}

	public final void answerOffer(Offer proposal)
	{
		updateCandidates();
		computeBalance();

		int idx = proposal.owner.getId();

		// rivalFlags were just refreshed by updateCandidates, so a player racing for the same site
		// is always declined.
		if (raceRivals[idx])
		{
			SceneController.sendTradeAnswer(this, new Offer(this));
			return;
		}

		// Proposers within two points of the goal are declined, the same gate playTurn applies.
		if (SceneController.getGame().getVictoryPoints(proposal.owner)
				+2 >= SceneController.getGame().getVictoryGoal())
		{
			SceneController.sendTradeAnswer(this, new Offer(this));
			return;
		}

		if (TurnEvaluator.makeBidScore(this, proposal, balance, null) > 0)
		{
			// Accepting mirrors the proposal: its gains become this player's costs and its costs
			// become this player's gains.
			SceneController.sendTradeAnswer(this, new Offer(this, proposal.gains, proposal.costs));
			return;
		}

		// makeBid may build a counter-offer from balance and spare; null falls through to a
		// decline.
		Offer counter = TurnEvaluator.makeBid(this, proposal, balance, spare);
		if (counter != null)
		{
			SceneController.sendTradeAnswer(this, counter);
			return;
		}

		SceneController.sendTradeAnswer(this, new Offer(this));
		System.gc();
	}

	private int findSurplus(boolean first)
	{
		int bestVal = 0;
		int bestRank = -1;
		int altVal = 0;
		int altRank = -1;

		for (int i = 0; i < 5; i++)
		{
			// Only resources with positive balance and at least one spare card count. Example:
			// balance {6,-12,3,0,0} with spare {2,0,1,0,0} gives first 0 and second 2. The result
			// is -1 when nothing qualifies.
			if (balance[i] > 0 && spare[i] > 0)
			{
				if (balance[i] > bestVal)
				{
					altVal = bestVal;
					altRank = bestRank;
					bestVal = balance[i];
					bestRank = i;
				}
				else if (balance[i] > altVal)
				{
					altVal = balance[i];
					altRank = i;
				}
			}
		}

		if (first) return bestRank;
		return altRank;
	}

	private int findShortage(boolean first)
	{
		int worstVal = 0;
		int worstRank = -1;
		int altVal = 0;
		int altRank = -1;

		for (int i = 0; i < 5; i++)
		{
			// Only deficits below -2 count. Example: balance {-3,-12,0,0,0} gives worst 1 and
			// second 0. Ties keep the lower index as worst.
			if (balance[i] < -2)
			{
				if (balance[i] < worstVal)
				{
					altVal = worstVal;
					altRank = worstRank;
					worstVal = balance[i];
					worstRank = i;
				}
				else if (balance[i] < altVal)
				{
					altVal = balance[i];
					altRank = i;
				}
			}
		}

		if (first) return worstRank;
		return altRank;
	}

	public final int[] takeFreeCard()
	{
		waitForEngine();
		computeBalance();
		// The single card is taken from null into this player's hand, at the index indexOfMin
		// picks from balance.
		int idx = TurnEvaluator.indexOfMin(balance, false);

		int[] pick = new int[5];
		pick[idx] = 1;

		SceneController.sendSplitTransfer(this, pick, null, this, false);
		waitForEngine();

		System.gc();
		return pick;
	}

	public final int[] discardCards(int count)
	{
		waitForEngine();
		int remaining = count;

		int[] allotment = new int[5];
		int[] weights = computeResourceWeights();
		int[] rank = new int[5];
		int allocated = 0;

		// Selection sort by computeResourceWeights, highest weight placed into rank[4]. rank[0] is
		// the least wanted resource, and ties go to the lower index.
		for (int i = 0; i < 5; i++)
		{
			int best = 0;
			for (int j = 1; j < 5; j++)
			{
				if (weights[j] > weights[best]) best = j;
			}
			rank[4 - i] = best;
			weights[best] = -1;
		}

		// Discards whole stacks from the least wanted resource upward until count is met. Example:
		// count 4, with 3 of rank[0] and 2 of rank[1], discards 3 then 1.
		for (int i = 0; i < 5; i++)
		{
			if (remaining <= allocated) break;
			if (remaining - allocated < resources[rank[i]])
			{
				allotment[rank[i]] = remaining - allocated;
				allocated = remaining;
			}
			else
			{
				allotment[rank[i]] = resources[rank[i]];
				allocated += resources[rank[i]];
			}
		}

		SceneController.sendDiscard(this, allotment);
		waitForEngine();
		System.gc();
		return allotment;
	}

	public final boolean isAwaitingAnswers()
	{
		if (phase == 3) return true;
		return false;
	}

	private boolean shouldPlayKnight()
	{
		Unit incumbent = null;
		boolean playKnight = false;

		GameState game = SceneController.getGame();
		Vector order= game.getTurnOrder();

		// The tests run in order and stop at the first that sets playKnight.
		if (!hasDevCard(4) || !canPlayCard())
			return false;

		if (game.getLargestArmyHolder() != -1)
		{
			incumbent = game.getPlayer(game.getLargestArmyHolder());
		}

		if (incumbent != this)
		{
			if (incumbent != null)
			{
				// Another holder with exactly our knight count, or no holder while we have played
				// exactly 2, means play.
				if (incumbent.getKnightsPlayed() == getKnightsPlayed())
				{
					playKnight = true;
				}
			}
			else if (getKnightsPlayed() == 2)
			{
				playKnight = true;
			}
		}
		else if (incumbent == this)
		{
			// While we hold the army, play when anyone in turn order matches our knight count.
			for (int i = 0; i < order.size(); i++)
			{
				Unit candidate = (Unit)
						order.elementAt(i);

				if (candidate.getKnightsPlayed() == getKnightsPlayed())
				{
					playKnight = true;
					break;
				}
			}
		}

		if (!playKnight)
		{

			int roadScore = TurnEvaluator.getRoadScore(this);
			int armyScore = TurnEvaluator.getArmyScore(this);
			int productionScore = TurnEvaluator.getProductionScore(this);

			// Plays when army is the strongest strategy score, from round 6 on, and someone holds
			// largest army.
			if (armyScore > roadScore && armyScore > productionScore
					&& game.getTurnRound()
					>= 6 && game.getLargestArmyHolder() != -1)
			{
				playKnight = true;
			}
		}

		Vector targets;

		if (!playKnight)
		{
			Card tile = game.getBoard().getRobber();

			// Plays when the robber sits on a tile with type >= 0 that scores at least 5 for this
			// player.
			if (tile.type >= 0
					&& tile.scoreFor(this) >= 5)
			{
				playKnight = true;
			}
		}

		if (!playKnight)
		{
			targets = game.findRobberHexes(this, false);
			targets = chooseVictim(targets, game.getPlayers());

			if (!targets.isEmpty())
			{
				incumbent = (Unit)
						targets.firstElement();

				if (incumbent.totalResources() > 0)
				{

					// This refreshes the shared candidates, raceRivals and balance as a side
					// effect.
					updateCandidates();
					computeBalance();
					int shortage = findShortage(true);

					if (shortage != -1)
					{
						// The victim must hold at least half their hand in our main shortage, e.g.
						// 3 of 6 since 3 << 1 = 6 >= 6.
						if (incumbent.getResource(shortage) << 1
								>= incumbent.totalResources())
						{
							playKnight = true;
						}
					}
				}
			}
		}

		return playKnight;
	}

	public final void moveRobber()
	{
		Vector hexes,players,victims;
		Card hex;
		Unit target = null;

		waitForEngine();

		GameState game = SceneController.getGame();

		players = game.getPlayers();

		hexes = game.findRobberHexes(this, false);
		victims = chooseVictim(hexes, players);

		// Falls back to findRobberHexes with true when the first search finds no tiles.
		if (hexes.isEmpty())
		{
			hexes = game.findRobberHexes(this, true);
			victims = chooseVictim(hexes, players);
		}

		if (!victims.isEmpty())
		{
			target = (Unit)
					victims.firstElement();

			// When this player is picked as victim, the robber goes on its own tile with the
			// lowest sumValue and nothing is stolen.
			if (target == this)
			{
				Vector list = new Vector();
				list.addElement(this);

				Card safest = null;
				int leastLoss = 999;

				for (int i = 0; i < hexes.size(); i++)
				{
					Card cell = (Card)
							hexes.elementAt(i);
					if (cell.isOwnedBy(this))
					{

						int loss = TurnEvaluator.sumValue(cell, list, aggression);
						if (loss < leastLoss)
						{
							leastLoss = loss;
							safest = cell;
						}
					}
				}
				hex = safest;
			}
			else hex = pickRobberHex(target, hexes, victims);
		}
		else if (hexes.isEmpty())
		{

			// With no tiles at all, the robber goes to the desert.
			hex = game.getBoard().getDesert();
		}
		else
		{
			hex = (Card) hexes.elementAt(GameState.random.nextInt(hexes.size()));
		}

		SceneController.sendRobberMove(this, hex);
		waitForEngine();

		// A card is stolen only from another player, after the move has been processed.
		if (target != null && target != this)
		{
			SceneController.stealRandomCard(this, target);
			waitForEngine();
		}

		System.gc();
	}

	private Vector chooseVictim(Vector hexes,
								 Vector players)
	{

		Vector hits = new Vector();
		// Each player is listed at most once, if any given tile belongs to them.
		for (int i = 0; i < players.size(); i++)
		{
			Unit player = (Unit)
					players.elementAt(i);

			for (int j = 0; j < hexes.size(); j++)
			{
				Card hex = (Card)
						hexes.elementAt(j);

				if (hex.isOwnedBy(player))
				{
					hits.addElement(player);
					break;
				}
			}
		}
		return pickVictim(hits);
	}

	private Vector pickVictim(Vector players)
	{

		GameState game = SceneController.getGame();
		Vector leaders = new Vector();

		if (!players.isEmpty())
		{
			int threshold = game.getVictoryGoal();
			// Tiers: players one, two or three points short of the goal, first nonempty tier wins;
			// then filterRivals; then holders of our most wanted resource; then whoever holds most
			// cards.
			for (int i = threshold - 1; i > threshold - 4 && leaders.size() ==0; i--)
			{
				leaders = game.filterByScore(i, players);
				if (!leaders.isEmpty()) break;
			}

			if (leaders.isEmpty())
			{
				leaders = game.filterRivals(2, players, this);
			}

			if (leaders.isEmpty())
			{
				computeResourceWeights();
				int wanted = maxWeightIndex();

				for (int i = 0; i < players.size(); i++)
				{
					Unit player = (Unit)
							players.elementAt(i);
					int held = player.getResource(wanted);
					int total = player.totalResources();
					// Requires at least a third of the hand in that resource, e.g. 2 of 6 gives 72
					// / 6 = 12.
					if (total > 0 && (held * 36) / total >= 12)
					{
						leaders.addElement(player);
					}
				}
			}

			if (leaders.isEmpty())
			{

				Unit best = (Unit)
						players.firstElement();
				for (int i = 0; i < players.size(); i++)
				{
					Unit candidate = (Unit)
							players.elementAt(i);
					if (best.totalResources() < candidate.totalResources())
					{
						best = candidate;
					}
				}
				leaders.addElement(best);
			}
		}

		Vector result = new Vector();
		if (!leaders.isEmpty())
		{
			// Returns one randomly chosen leader, or an empty Vector when no player was given.
			int pick = GameState.random.nextInt(leaders.size());
			result.addElement(leaders.elementAt(pick));
		}
		return result;
	}

	private Card pickRobberHex(Unit victim,
							 Vector hexes,
							 Vector victims)
	{

		Card best = null;
		int bestScore = 0;
		for (int i = 0; i < hexes.size(); i++)
		{
			Card hex = (Card)
					hexes.elementAt(i);
			if (hex.isOwnedBy(victim))
			{
				int score = TurnEvaluator.sumValue(hex, victims, aggression);
				// Only positive sumValue scores count, so best stays null if none is above 0.
				if (score > bestScore)
				{
					bestScore = score;
					best = hex;
				}
			}
		}
		return best;
	}

	private static void waitForEngine()
	{
		// Spins on Thread.yield while SceneController reports timed scenes. It returns only after
		// whatever drains those scenes has run.
		while (SceneController.hasTimedScenes())
		{
			Thread.yield();
		}
	}

	private boolean hasRaceRival()
	{
		// Bounded by the player count, while clearRaceRivals clears all four slots.
		for (int i = 0; i < SceneController.getGame().getPlayerCount(); i++)
		{
			if (raceRivals[i])
			{
				return true;
			}
		}
		return false;
	}

	private void clearRaceRivals()
	{
		for (int i = 0; i < raceRivals.length; i++)
		{
			raceRivals[i] = false;
		}
	}

	public final void startTurn()
	{
		// A knight may be played before rolling; an alert from it ends the turn start before the
		// roll.
		if (shouldPlayKnight())
		{
			SceneController.sendDevCardPlay(this, 4);
			if (SceneController.isAlertShown()) return;
			moveRobber();
		}

		SceneController.sendRoll(this);
		System.gc();
	}

	private int[] countRivalCards(boolean onlySurplus)
	{

		GameState game = SceneController.getGame();
		int[] result = new int[5];

		for (int i = 0; i < game.getPlayerCount(); i++)
		{
			Unit rival = game.getPlayer(i);
			if (rival != this)
			{
				AiPlayer rivalAi = null;
				// AI rivals contribute only the resources their own balance shows as positive.
				// Computing that overwrites their spare and balance. Other players count in full.
				if (onlySurplus && rival.getKind() == 1)
				{
					rivalAi = (AiPlayer) rival;
					rivalAi.computeBalance();
				}

				for (int j = 0; j < 5; j++)
				{
					if (rivalAi == null || rivalAi.balance[j] > 0)
					{
						result[j] += rival.getResource(j);
					}
				}
			}
		}
		return result;
	}

	public final void onTradeAnswers()
	{
		// The next playTurn enters phase 2 to judge the collected replies.
		phase = 2;
	}

	public final boolean isBusy()
	{
		return busy;
	}

	public final void setBusy(boolean busy)
	{
		this.busy = busy;
	}
}
