import java.util.Vector;

public final class AiPlayer extends Unit
{
	public boolean isWeak = false;
	public boolean isCrowded = false;

	private boolean[] usedSlots = new boolean[4];

	private Vector candidates;
	private Intersection bestTarget;
	private Intersection target;
	private Vector bestPath;

	private int phase = 0;
	private static int moveCount;
	private static int stepCount = 0;
	private int subPhase = 0;

	private int[] weights;
	private int[] threats;

	private Offer plan;
	private boolean finished = false;

	public final int rangeClass;

	public final int homeRank, awayRank;
	public final int level;

	public final void onSetupTurn()
	{
		SubStateScreen cs = new SubStateScreen(this);
		cs.beginWon();
		SceneController.enqueueDialog(cs);
	}

	public final void onMainPhase()
	{
		SubStateScreen ps = new SubStateScreen(this);
		ps.beginLost();
		SceneController.enqueueDialog(ps);
	}

	public final void onMoveRobber()
	{
		SubStateScreen gs = new SubStateScreen(this);
		gs.beginPaused();
		SceneController.enqueueDialog(gs);
	}

	public final void onFreeCard()
	{
		SubStateScreen ts = new SubStateScreen(this);
		ts.beginIntro();
		SceneController.enqueueDialog(ts);
	}

	public final void onDiscard(int slot)
	{
		SubStateScreen hs = new SubStateScreen(this);
		hs.beginTimed(slot);
		SceneController.enqueueDialog(hs);
	}

	public final void onTradeOffer(Offer offer)
	{
		SubStateScreen os = new SubStateScreen(this);
		os.beginWithEvent(offer);
		SceneController.enqueueDialog(os);
	}

	public final void onTurnStart()
	{
		SubStateScreen es = new SubStateScreen(this);
		es.beginGameOver();
		SceneController.enqueueDialog(es);
	}

	public AiPlayer(String name, int homeRank, int awayRank, int level, int colorId)
	{
		super(name, 1, colorId);
		this.homeRank = homeRank;
		this.awayRank = awayRank;
		this.level = level;

		candidates = new Vector();
		groupList = new Vector();

		if (homeRank - 1 > awayRank) rangeClass = 2;
		else if (homeRank < awayRank - 1) rangeClass = 1;
		else rangeClass = 0;
	}

	public final void placeSetupPieces()
	{
		GameState game = SceneController.getGame();

		// ── first settlement ──
		Vector nodes = game.getBoard().getOpenVertices();
		applyAll(nodes, level >= 3);

		nodes = HexBoard.sortVertices(nodes, this);
		Intersection first = (Intersection)
				nodes.lastElement();

		boolean extended = false;
		if (settlements.size() == 1)
		{
			extended = game.isExtendedRules();
		}

		if (extended) SceneController.sendCity(first, this, false);
		else SceneController.sendSettlement(first, this, false);
		waitForEngine();

		// ── first road ──
		nodes = game.getBoard().getOpenVertices();
		applyAll(nodes, level >= 3);
		nodes = HexBoard.sortVertices(nodes, this);

		Intersection anchor = null;
		Vector trail = null;
		ScreenSlot lastEdge = null;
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
		if (phase == 0)
		{
			subPhase = 0;
			moveCount = 0;
		}

		boolean more = true;
		while (true)
		{
			if (level >= 5)
			{
				isWeak = false;
				isCrowded = false;

				GameState game = SceneController.getGame();

				if (getYield(2) < 4
						|| getYield(1) < 4)
				{
					isWeak = true;
				}

				if (game.getLongestRoadHolder() != getId())
				{
					int roadLen = getRoads().size();
					if (roadLen + 2 > 15)
					{
						isCrowded = true;
					}
				}
			}

			updateCandidates();
			for (int i = 0; i < candidates.size(); i++)
			{
				candidates.elementAt(i);
			}

			computeThresholds();

			int res;
			switch (phase)
			{
				case 0:
				{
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
								int[] counts = countEnemyStrength(false);
								int bestPlayer = -1;
								int bestPotential = 0;
								int weakRank = findWorstSlot(true);

								for (int i = 0; i < counts.length; i++)
								{
									int potential = 0;

									if (counts[i] >= 2 && weakRank == i && top.getPriority() >= 300)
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
									SceneController.sendDistribution(this, bestPlayer);
									waitForEngine();
								}
							}

							if (hasDevCard(0) && canPlayCard())
							{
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

							if (hasDevCard(4) && canPlayCard() && (
									shouldAttack()
											|| (devCards[4] >= 2 && canPlayCard())))
							{
								SceneController.sendDevCardPlay(this, 4);
								if (!SceneController.isAlertShown())
								{
									moveUnit();
								}
							}
						}
					}

					if (SceneController.isAlertShown()) return;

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
					if (moveCount >= 8)
					{
						more = false;
						phase = 0;
						break;
					}

					int bestTrade = findBestSlot(true);
					int altTrade = findBestSlot(false);
					int weakSlot = findWorstSlot(true);
					int altWeak = findWorstSlot(false);
					int[] enemyHas = countEnemyStrength(true);

					// 1: trade with the bank, 2: offer to the other players
					int tradeType = 0;
					int[] give = new int[5];
					int[] bid = new int[5];

					while (true)
					{
						switch (subPhase)
						{
							case 0:
								if (bestTrade != -1 && weakSlot != -1
										&& enemyHas[weakSlot] > 0)
								{
									give[weakSlot] = 1;
									bid[bestTrade] = 1;
									tradeType = 2;
								}
								break;

							case 1:
								if (altTrade != -1 && weakSlot != -1
										&& enemyHas[weakSlot] > 0)
								{
									give[weakSlot] = 1;
									bid[altTrade] = 1;
									tradeType = 2;
								}
								break;

							case 2:
							case 4:
								if (weakSlot != -1)
								{
									for (int i = 0; i < 5; i++)
									{
										if ((bestTrade == i || altTrade == i)
												&& hasHarbour(i)
												&& weights[i] >= 2)
										{
											give[weakSlot] = 1;
											bid[i] = 2;
											tradeType = 1;
											break;
										}
									}
								}
								break;

							case 3:
								if (level >= 4)
								{
									for (int i = 0; i < 5; i++)
									{
										if (altTrade != -1 && bestTrade == i
												&& hasHarbour(bestTrade)
												&& weights[bestTrade] == 1
												&& enemyHas[bestTrade] > 0)
										{
											give[bestTrade] = 1;
											bid[altTrade] = 1;
											tradeType = 2;
											break;
										}
										else if (bestTrade != -1 && altTrade == i
												&& hasHarbour(altTrade)
												&& weights[altTrade] == 1
												&& enemyHas[altTrade] > 0)
										{
											give[altTrade] = 1;
											bid[bestTrade] = 1;
											tradeType = 2;
											break;
										}
									}
								}
								break;

							case 5:
								if (weakSlot != -1 && totalResources() > 6
										&& enemyHas[weakSlot] > 0)
								{
									if (bestTrade != -1 && weights[bestTrade] >= 2
											&& !hasHarbour(bestTrade))
									{
										give[weakSlot] = 1;
										bid[bestTrade] = 2;
										tradeType = 2;
										break;
									}
									else if (bestTrade != -1 && altTrade != -1)
									{
										give[weakSlot] = 1;
										bid[bestTrade] = 1;
										bid[altTrade] = 1;
										tradeType = 2;
									}
								}
								break;

							case 6:
								if (bestTrade != -1 && altWeak != -1
										&& enemyHas[altWeak] > 0)
								{
									give[altWeak] = 1;
									bid[bestTrade] = 1;
									tradeType = 2;
								}
								break;

							case 7:
							case 9:
								if ((totalResources() > 6 || hasUsedSlot()) && weakSlot != -1)
								{
									for (int i = 0; i < 5; i++)
									{
										if ((bestTrade == i || altTrade == i)
												&& hasHarbour(5)
												&& weights[i] >= 3)
										{
											give[weakSlot] = 1;
											bid[i] = 3;
											tradeType = 1;
											break;
										}
									}
								}
								break;

							case 8:
								if (level >= 4 && (totalResources() > 6
										|| hasUsedSlot()))
								{
									for (int i = 0; i < 5; i++)
									{
										if (altTrade != -1 && bestTrade == i
												&& hasHarbour(bestTrade)
												&& weights[bestTrade] == 2
												&& enemyHas[bestTrade] > 0)
										{
											give[bestTrade] = 1;
											bid[altTrade] = 1;
											tradeType = 2;
											break;
										}
										else if (bestTrade != -1 && altTrade == i
												&& hasHarbour(altTrade)
												&& weights[altTrade] == 2
												&& enemyHas[altTrade] > 0)
										{
											give[altTrade] = 1;
											bid[bestTrade] = 1;
											tradeType = 2;
											break;
										}
									}
								}
								break;

							case 10:
								if (weakSlot != -1 && totalResources() > 6
										&& hasUsedSlot()
										&& enemyHas[weakSlot] > 0)
								{
									if (bestTrade != -1 && weights[bestTrade] >= 3
											&& !hasHarbour(5))
									{
										give[weakSlot] = 1;
										bid[bestTrade] = 3;
										tradeType = 2;
										break;
									}
									else if (bestTrade != -1 && altTrade != -1)
									{

										if (weights[bestTrade] >= 2)
										{
											give[weakSlot] = 1;
											bid[bestTrade] = 2;
											bid[altTrade] = 1;
											tradeType = 2;
											break;
										}
										else if (weights[altTrade] >= 2)
										{
											give[weakSlot] = 1;
											bid[bestTrade] = 1;
											bid[altTrade] = 2;
											tradeType = 2;
										}
									}
								}
								break;

							case 11:
							case 13:
								if ((totalResources() > 6 || hasUsedSlot()) && weakSlot != -1)
								{
									for (int i = 0; i < 5; i++)
									{
										if ((bestTrade == i || altTrade == i)
												&& !hasHarbour(5)
												&& weights[i] >= 4)
										{
											give[weakSlot] = 1;
											bid[i] = 4;
											tradeType = 1;
											break;
										}
									}
								}
								break;

							case 12:
								if (level >= 4 && (totalResources() > 6
										|| hasUsedSlot()))
								{
									for (int i = 0; i < 5; i++)
									{
										if (altTrade != -1 && bestTrade == i
												&& hasHarbour(bestTrade)
												&& weights[bestTrade] == 3
												&& enemyHas[bestTrade] > 0)
										{
											give[bestTrade] = 1;
											bid[altTrade] = 1;
											tradeType = 2;
											break;
										}
										else if (bestTrade != -1 && altTrade == i
												&& hasHarbour(altTrade)
												&& weights[altTrade] == 3
												&& enemyHas[altTrade] > 0)
										{
											give[altTrade] = 1;
											bid[bestTrade] = 1;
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
							plan = new Offer(this, give, bid);
							SceneController.sendTradeOffer(this, plan);
							phase = 3;
							more = false;
							break;
						}

						if (tradeType == 1)
						{
							moveCount++;
							SceneController.sendSplitTransfer(this, bid, this, null, true);
							SceneController.sendSplitTransfer(this, give, null, this, false);
							waitForEngine();
							phase = 0;
							break;
						}

						subPhase++;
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
						Vector events = SceneController.getTradeAnswers();
						Offer best = null;
						int bestScore = 0;

						int scored = 0;
						GameState game = SceneController.getGame();

						for (int i = 0; i < events.size(); i++)
						{
							Offer offer = (Offer)
									events.elementAt(i);

							if (offer.hasData())
							{

								// a player close to winning is only traded with when the offer completes our top build
								if (game.getVictoryPoints(offer.owner)
										+2 >= game.getVictoryGoal())
								{
									boolean accepted;
									accepted = false;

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

													int[] cst = top.getCosts(true);

													for (int j = 0; j < 5; j++)
													{
														if (proposed[j] < cst[j])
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

								scored = TurnEvaluator.makeBidScore(this, offer,
										threats, plan);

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
							moveCount++;

							String desc = LocaleStrings.buildMessage(9,
									new String[]
											{getName(), best.owner.getName()});
							SceneController.openMenu(new TimedPopup(
									LocaleStrings.getString(4), desc));

							SceneController.sendSplitTransfer(this, best.costs, this, best.owner, true);
							SceneController.sendSplitTransfer(this, best.gains, best.owner, this, false);
							waitForEngine();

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
							MessageHandler ph = SceneController.getPacketSender();
							byte[] pkt = new byte[]
									{27, (byte) getId()};
							ph.handleMessage(pkt, true);

							subPhase++;
							phase = 1;
							waitForEngine();
						}
					}
					else
					{
						MessageHandler ph = SceneController.getPacketSender();
						byte[] pkt = new byte[]
								{26, (byte) getId()};
						ph.handleMessage(pkt, true);

						subPhase++;
						phase = 1;
						waitForEngine();
					}

					SceneController.getTradeAnswers().removeAllElements();
					break;
				}

				default:
					break;
			}

			System.gc();
			if (more == false) break;
		}

		if (phase == 0) plan = null;
	}

	private int resolveCandidate(int round)
	{
		if (candidates.size() <= round) return 1;

		BuildPiece bp = (BuildPiece)
				candidates.elementAt(round);
		int cost, path;

		if (bp.getPriority() >= 300
				&& totalResources() < 8
				&& !hasResources(bp.getCostsTotal()))
		{
			return 1;
		}

		switch (bp.getType())
		{
			case 1:
				cost = bp.getSite().getDistance(getId());
				path = 0;

				if (cost > 0)
				{
					path = executePath(bp, TurnEvaluator.findShortestPath(bp.getSite(), this));

					if (path != 0) return path;

					cost -= stepCount;

					if (stepCount > 0) path = 1;
					else path = 0;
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
					else if (path != 0) return 2;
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

				path = executePath(bp, bp.getPath());
				if (path != 0) return path;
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
		bestTarget = null;
		bestPath = new Vector();
		target = TurnEvaluator.findBestTarget(this, null);

		if (null != target)
		{
			int minDist = 999;
			for (int i = 0; i < targetsList.size(); i++)
			{
				Intersection start = (Intersection)
						targetsList.elementAt(i);

				Vector candidatePath
						= SceneController.getGame().getBoard().findPath(start, target);

				if (null != candidatePath
						&& candidatePath.size() < minDist)
				{
					bestPath = candidatePath;
					bestTarget = start;
					minDist = candidatePath.size();
				}
			}
		}

		candidates.removeAllElements();
		clearUsedSlots();

		int defenseScore = TurnEvaluator.getDefenseScore(this);
		int attackScore = TurnEvaluator.getAttackScore(this);
		int speedScore = TurnEvaluator.getSpeedScore(this);

		if (getSettlements().size() == 5)
		{
			Intersection spot = TurnEvaluator.findBestAround(this);
			BuildPiece bp = new BuildPiece(2);
			bp.setSite(spot);
			bp.setPriority(400);
			candidates.addElement(bp);
			return;
		}

		Intersection fallback;
		int vpGap = SceneController.getGame().getVictoryGoal() - SceneController.getGame().getTotalScore(this);

		if (vpGap == 1 && TurnEvaluator.evaluateVector(this, GameState.settlementMask) <= 1)
		{
			Vector s = getSettlementSites();

			if (s.size() > 0)
			{
				Intersection spot = (Intersection)
						s.elementAt(GameState.random.nextInt(s.size()));
				BuildPiece bp = new BuildPiece(1);
				bp.setSite(spot);
				bp.setPriority(520);
				candidates.addElement(bp);
			}
		}

		fallback = null;

		if (getSettlements().size() < 5)
		{
			boolean urgent = false;
			fallback = TurnEvaluator.chooseNeighbor(this, null, true);

			if (fallback == null)
			{
				urgent = true;
				fallback = TurnEvaluator.findBestTarget(this, null);
			}

			if (fallback != null)
			{

				int slot = -1;
				BuildPiece bp = new BuildPiece(1);
				bp.setSite(fallback);

				if (!urgent && level >= 2)
				{
					slot = TurnEvaluator.selectAction(this, bp);
				}

				int dist = fallback.getDistance(getId());

				if (slot != -1)
				{
					usedSlots[slot] = true;

					if (hasDevCard(1) && canPlayCard())
					{
						dist = Math.max(0, dist - 2);
					}
				}

				bp.setLength(dist);
				bp.setPriority(slot != -1 ? 300 : speedScore * 10);
				candidates.addElement(bp);

				Intersection second = null;

				if (!urgent)
				{
					second = TurnEvaluator.chooseNeighbor(this, fallback, true);
				}

				if (second == null)
				{
					second = TurnEvaluator.findBestTarget(this, fallback);
				}

				if (second != null)
				{
					bp = new BuildPiece(1);
					bp.setSite(second);
					bp.setLength(second.getDistance(getId()));
					bp.setPriority(speedScore * 9);
					candidates.addElement(bp);
				}
			}
		}

		Intersection upgrade = TurnEvaluator.findBestAround(this);
		if (null != upgrade)
		{
			int urgency = 0;
			BuildPiece city = new BuildPiece(2);
			city.setSite(upgrade);

			if (vpGap == 1 && TurnEvaluator.evaluateVector(this, GameState.cityMask) <= 1)
			{
				city.setPriority(510);
			}
			else if (fallback == null)
			{
				city.setPriority(speedScore * 10);
			}
			else
			{
				int origPts = fallback.getScore(getId());
				int newPts = upgrade.getScore(getId());

				urgency = newPts * 100 / origPts - 100;

				int gate = (homeRank - 1) * 6;

				if (urgency > gate)
				{
					city.setPriority(speedScore * 10 + 5);
				}
				else city.setPriority(speedScore * 10 - 5);
			}
			candidates.addElement(city);
		}

		if (candidates.size() == 0)
		{
			fallback = TurnEvaluator.chooseNeighbor(this, null, false);
			if (fallback != null)
			{
				BuildPiece bp = new BuildPiece(1);
				bp.setSite(fallback);
				bp.setLength(fallback.getDistance(getId()));
				bp.setPriority(speedScore * 5);
				candidates.addElement(bp);
			}
		}

		if (attackScore > 0)
		{
			BuildPiece bp = new BuildPiece(4);
			bp.setPriority(attackScore * 10);
			candidates.addElement(bp);
		}

		if (defenseScore > 0 && target != null
				&& bestPath.size() > 0)
		{
			BuildPiece bp = new BuildPiece(3);
			bp.setPath(bestPath);
			bp.setPriority(defenseScore * 10);
			candidates.addElement(bp);
		}

		if (level >= 2)
		{
			try { addThreatCandidates(); }
			catch (Exception exc) { }
		}

		TurnEvaluator.sortByPriority(candidates);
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

		groupLoop:
		for (int i = 0; i < groups.size(); i++)
		{
			PathSet ps = (PathSet)
					groups.elementAt(i);
			Vector verts = ps.getJoined();

			for (int j = 0; j < verts.size(); j++)
			{
				Intersection spot = (Intersection)
						verts.elementAt(j);

				if (spot.canSettle())
				{
					int port = TurnEvaluator.getBonus(spot, getId());
					if (port == 10 || port == 1 || port == 2)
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
		if (holder != -1 && holder != getId())
		{
			Unit rival = SceneController.getGame().getPlayer(holder);
			if (SceneController.getGame().getVictoryPoints(rival)
					> SceneController.getGame().getVictoryGoal() - 3)
			{
				PathSet ps = (PathSet)
						rival.getGroups().elementAt(0);
				Vector verts = ps.getJoined();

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

		if (hasCombo())
		{
			int windowSize = getComboValue();
			Vector window = new Vector(windowSize);

			for (int i = 0; i < bestGroup.getJoined().size(); i++)
			{
				window.addElement(bestGroup.getJoined().elementAt(i));
			}
			window.addElement(bestGroup.getEndpoints().elementAt(0));
			window.addElement(bestGroup.getEndpoints().elementAt(2));

			for (int i = 0; i < partnerGroup.getJoined().size(); i++)
			{
				window.addElement(partnerGroup.getJoined().elementAt(i));
			}
			window.addElement(partnerGroup.getEndpoints().elementAt(0));
			window.addElement(partnerGroup.getEndpoints().elementAt(2));

			for (int i = 0; i < getComboGroup().getJoined().size(); i++)
			{
				window.addElement(getComboGroup().getJoined().elementAt(i));
			}

			for (int i = 0; i < window.size(); i++)
			{
				Intersection spot = (Intersection)
						window.elementAt(i);
				int port = TurnEvaluator.getBonus(spot, getId());

				if (spot.canSettle()
						&& (port == 10 || port == 1 || port == 2))
				{
					BuildPiece bp = new BuildPiece(1);
					bp.setSite(spot);
					bp.setPriority(330);
					candidates.addElement(bp);
				}
			}
		}

		if (bestTarget == null) return;
		if (getLongestRoadLength() < 4) return;

		int port = TurnEvaluator.getBonus(bestTarget, getId());

		if (port == 10 && bestTarget.canSettle())
		{
			BuildPiece bp = new BuildPiece(1);
			bp.setSite(bestTarget);
			bp.setPriority(310);
			bp.setCost(0, true);
			candidates.addElement(bp);
		}

		Intersection probe = TurnEvaluator.walkPath(bestPath, target, 1);
		port = TurnEvaluator.getBonus(probe, getId());

		if (port == -1 && probe.canSettle())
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

		if (port == -1 || port == 10 || port == 1)
		{
			if (!probe.canSettle())
			{
				BuildPiece bp = new BuildPiece(3);
				Vector chk = new Vector(2);
				chk.addElement(bestPath.elementAt(bestPath.size() - 2));
				chk.addElement(bestPath.elementAt(bestPath.size() - 1));
				bp.setPath(chk);
				bp.setPriority(310);

				if (canPlayCard() && hasDevCard(1))
				{
					bp.setCost(0, false);
				}
				else bp.setCost(2, false);
				candidates.addElement(bp);
			}
		}

		probe = TurnEvaluator.walkPath(bestPath, target, 2);
		port = TurnEvaluator.getBonus(probe, getId());

		if (port == -2 && probe.canSettle()
				&& canPlayCard() && hasDevCard(1))
		{
			BuildPiece bp = new BuildPiece(1);
			bp.setSite(probe);
			bp.setLength(2);
			bp.setPriority(310);
			bp.setCost(0, true);
			candidates.addElement(bp);
		}

		if (port == -1 || port == 0)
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
		int stepsLeft = 0;
		stepCount = 0;

		if (bp.getPriority() >= 300
				&& canPlayCard() && hasDevCard(1))
		{
			SceneController.sendDevCardPlay(this, 1);
			stepsLeft = 2;
			waitForEngine();
		}

		for (int i = pathEdges.size() - 1; i >= 0; i--)
		{
			if (!GameState.canBuildRoad(this))
			{
				if (stepsLeft <= 0 || getRoads().size() >= 15)
				{

					if (i == pathEdges.size() - 1) return 1;
					return 2;
				}
			}

			ScreenSlot slot = (ScreenSlot)
					pathEdges.elementAt(i);

			SceneController.sendRoad(slot, this, stepsLeft-- <= 0);
			stepCount++;
			waitForEngine();

			if (SceneController.isAlertShown()) return -42;
		}

		if (stepsLeft > 0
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
		int[] d = super.computeDefaults();
		if (rangeClass == 1)
		{
			d[2] += 7;
			d[3] += 7;
			d[1] += 7;
		}
		else if (rangeClass == 2)
		{
			d[4] += 7;
			d[0] += 7;
		}
		return d;
	}

	private void computeThresholds()
	{

		int[] current = resources;
		weights = resources;
		threats = new int[5];

		if (candidates.size() != 0)
		{
			BuildPiece next = (BuildPiece)
					candidates.elementAt(0);
			int[] delta = TurnEvaluator.subtractVectors(current, next.getCosts(true));

			weights = TurnEvaluator.clampToZero(delta);
			threats = TurnEvaluator.scaleVector(delta, 6);

			if (candidates.size() != 1)
			{
				next = (BuildPiece)
						candidates.elementAt(1);
				delta = TurnEvaluator.subtractVectors(resources, next.getCosts(false));
				threats = TurnEvaluator.addVectors(threats, delta);
			}
		}
	}

	public final void applyPlan(Offer proposal)
	{
		updateCandidates();
		computeThresholds();

		int idx = proposal.owner.getId();

		if (usedSlots[idx])
		{
			Offer no = new Offer(this);
			SceneController.sendTradeAnswer(this, no);
			return;
		}

		if (SceneController.getGame().getVictoryPoints(proposal.owner)
				+2 >= SceneController.getGame().getVictoryGoal())
		{
			Offer no = new Offer(this);
			SceneController.sendTradeAnswer(this, no);
			return;
		}

		if (TurnEvaluator.makeBidScore(this, proposal, threats, null) > 0)
		{
			Offer yes = new Offer(this, proposal.gains, proposal.costs);
			SceneController.sendTradeAnswer(this, yes);
			return;
		}

		Offer counter = TurnEvaluator.makeBid(this, proposal, threats, weights);
		if (counter != null)
		{
			SceneController.sendTradeAnswer(this, counter);
			return;
		}

		Offer nope = new Offer(this);
		SceneController.sendTradeAnswer(this, nope);
		System.gc();
	}

	private int findBestSlot(boolean first)
	{
		int bestVal = 0;
		int bestRank = -1;
		int altVal = 0;
		int altRank = -1;

		for (int i = 0; i < 5; i++)
		{
			if (threats[i] > 0 && weights[i] > 0)
			{
				if (threats[i] > bestVal)
				{
					altVal = bestVal;
					altRank = bestRank;
					bestVal = threats[i];
					bestRank = i;
				}
				else if (threats[i] > altVal)
				{
					altVal = threats[i];
					altRank = i;
				}
			}
		}

		if (first) return bestRank;
		return altRank;
	}

	private int findWorstSlot(boolean first)
	{
		int worstVal = 0;
		int worstRank = -1;
		int altVal = 0;
		int altRank = -1;

		for (int i = 0; i < 5; i++)
		{
			if (threats[i] < -2)
			{
				if (threats[i] < worstVal)
				{
					altVal = worstVal;
					altRank = worstRank;
					worstVal = threats[i];
					worstRank = i;
				}
				else if (threats[i] < altVal)
				{
					altVal = threats[i];
					altRank = i;
				}
			}
		}

		if (first) return worstRank;
		return altRank;
	}

	public final int[] selectDefense()
	{
		waitForEngine();
		computeThresholds();
		int idx = TurnEvaluator.indexOfMin(threats, false);

		int[] pick = new int[5];
		pick[idx] = 1;

		SceneController.sendSplitTransfer(this, pick, null, this, false);
		waitForEngine();

		System.gc();
		return pick;
	}

	public final int[] allocateUnits(int count)
	{
		waitForEngine();
		int remaining = count;

		int[] allotment = new int[5];
		int[] dice = computeResourceWeights();
		int[] rank = new int[5];
		int allocated = 0;

		for (int i = 0; i < 5; i++)
		{
			int best = 0;
			for (int j = 1; j < 5; j++)
			{
				if (dice[j] > dice[best]) best = j;
			}
			rank[4 - i] = best;
			dice[best] = -1;
		}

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

	public final boolean isMoving()
	{
		if (phase == 3) return true;
		return false;
	}

	private boolean shouldAttack()
	{
		Unit incumbent = null;
		boolean flag = false;

		GameState game = SceneController.getGame();
		Vector order= game.getTurnOrder();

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
				if (incumbent.getKnightsPlayed() == getKnightsPlayed())
				{
					flag = true;
				}
			}
			else if (getKnightsPlayed() == 2)
			{
				flag = true;
			}
		}
		else if (incumbent == this)
		{
			for (int i = 0; i < order.size(); i++)
			{
				Unit candidate = (Unit)
						order.elementAt(i);

				if (candidate.getKnightsPlayed() == getKnightsPlayed())
				{
					flag = true;
					break;
				}
			}
		}

		if (!flag)
		{

			int defScore = TurnEvaluator.getDefenseScore(this);
			int atkScore = TurnEvaluator.getAttackScore(this);
			int spdScore = TurnEvaluator.getSpeedScore(this);

			if (atkScore > defScore && atkScore > spdScore
					&& game.getTurnRound()
					>= 6 && game.getLargestArmyHolder() != -1)
			{
				flag = true;
			}
		}

		Vector targets;

		if (!flag)
		{
			Card tile = game.getBoard().getRobber();

			if (tile.type >= 0
					&& tile.scoreFor(this) >= 5)
			{
				flag = true;
			}
		}

		if (!flag)
		{
			targets = game.findRobberHexes(this, false);
			targets = filterReachable(targets, game.getPlayers());

			if (!targets.isEmpty())
			{
				incumbent = (Unit)
						targets.firstElement();

				if (incumbent.totalResources() > 0)
				{

					updateCandidates();
					computeThresholds();
					int worstWeight = findWorstSlot(true);

					if (worstWeight != -1)
					{
						if (incumbent.getResource(worstWeight) << 1
								>= incumbent.totalResources())
						{
							flag = true;
						}
					}
				}
			}
		}

		return flag;
	}

	public final void moveUnit()
	{
		Vector adjacent,enemies,cinched;
		Card ball;
		Unit target = null;

		waitForEngine();

		GameState game = SceneController.getGame();

		enemies = game.getPlayers();

		adjacent = game.findRobberHexes(this, false);
		cinched = filterReachable(adjacent, enemies);

		if (adjacent.isEmpty())
		{
			adjacent = game.findRobberHexes(this, true);
			cinched = filterReachable(adjacent, enemies);
		}

		if (!cinched.isEmpty())
		{
			target = (Unit)
					cinched.firstElement();

			if (target == this)
			{
				Vector sites = adjacent;
				Unit self = this;
				Vector list = new Vector();
				list.addElement(self);

				Card closest = null;
				int bestDist = 999;

				for (int i = 0; i < sites.size(); i++)
				{
					Card site = (Card)
							sites.elementAt(i);
					if (site.isOwnedBy(self))
					{

						int dist = TurnEvaluator.sumValue(site, list, awayRank);
						if (dist < bestDist)
						{
							bestDist = dist;
							closest = site;
						}
					}
				}
				ball = closest;
			}
			else ball = pickTargetFor(target, adjacent, cinched);
		}
		else if (adjacent.isEmpty())
		{

			ball = game.getBoard().getDesert();
		}
		else
		{
			int seed = GameState.random.nextInt(adjacent.size());
			ball = (Card) adjacent.elementAt(seed);
		}

		SceneController.sendRobberMove(this, ball);
		waitForEngine();

		if (target != null && target != this)
		{
			SceneController.stealRandomCard(this, target);
			waitForEngine();
		}

		System.gc();
	}

	private Vector filterReachable(Vector tiles,
								 Vector candidates)
	{

		Vector hits = new Vector();
		for (int i = 0; i < candidates.size(); i++)
		{
			Unit u = (Unit)
					candidates.elementAt(i);

			for (int j = 0; j < tiles.size(); j++)
			{
				Card t = (Card)
						tiles.elementAt(j);

				if (t.isOwnedBy(u))
				{
					hits.addElement(u);
					break;
				}
			}
		}
		return pickNearest(hits);
	}

	private Vector pickNearest(Vector units)
	{

		GameState game = SceneController.getGame();
		Vector leaders = new Vector();

		if (!units.isEmpty())
		{
			int threshold = game.getVictoryGoal();
			for (int i = threshold - 1; i > threshold - 4 && leaders.size() ==0; i--)
			{
				leaders = game.filterByScore(i, units);
				if (!leaders.isEmpty()) break;
			}

			if (leaders.isEmpty())
			{
				leaders = game.filterRivals(2, units, this);
			}

			if (leaders.isEmpty())
			{
				computeResourceWeights();
				int s = maxWeightIndex();

				for (int i = 0; i < units.size(); i++)
				{
					Unit u = (Unit)
							units.elementAt(i);
					int weak = u.getResource(s);
					int us = u.totalResources();
					if (us > 0 && (weak * 36) / us >= 12)
					{
						leaders.addElement(u);
					}
				}
			}

			if (leaders.isEmpty())
			{

				Unit best = (Unit)
						units.firstElement();
				for (int i = 0; i < units.size(); i++)
				{
					Unit candidate = (Unit)
							units.elementAt(i);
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
			int pick = GameState.random.nextInt(leaders.size());
			result.addElement(leaders.elementAt(pick));
		}
		return result;
	}

	private Card pickTargetFor(Unit u,
							 Vector sites,
							 Vector everyone)
	{

		Card best = null;
		int bestScore = 0;
		for (int i = 0; i < sites.size(); i++)
		{
			Card s = (Card)
					sites.elementAt(i);
			if (s.isOwnedBy(u))
			{
				int score = TurnEvaluator.sumValue(s, everyone, awayRank);
				if (score > bestScore)
				{
					bestScore = score;
					best = s;
				}
			}
		}
		return best;
	}

	private static void waitForEngine()
	{
		while (SceneController.hasPendingMenus())
		{
			Thread.yield();
		}
	}

	private boolean hasUsedSlot()
	{
		for (int i = 0; i < SceneController.getGame().getPlayerCount(); i++)
		{
			if (usedSlots[i])
			{
				return true;
			}
		}
		return false;
	}

	private void clearUsedSlots()
	{
		for (int i = 0; i < usedSlots.length; i++)
		{
			usedSlots[i] = false;
		}
	}

	public final void takeAction()
	{
		if (shouldAttack())
		{
			SceneController.sendDevCardPlay(this, 4);
			if (SceneController.isAlertShown()) return;
			moveUnit();
		}

		SceneController.sendSnapshot(this);
		System.gc();
	}

	private int[] countEnemyStrength(boolean compute)
	{

		GameState game = SceneController.getGame();
		int[] result = new int[5];

		for (int i = 0; i < game.getPlayerCount(); i++)
		{
			Unit op = game.getPlayer(i);
			if (op != this)
			{
				AiPlayer sim = null;
				if (compute && op.getKind() == 1)
				{
					sim = (AiPlayer) op;
					sim.computeThresholds();
				}

				for (int j = 0; j < 5; j++)
				{
					if (sim == null || sim.threats[j] > 0)
					{
						result[j] += op.getResource(j);
					}
				}
			}
		}
		return result;
	}

	public final void onTradeAnswers()
	{
		phase = 2;
	}

	public final boolean isFinished()
	{
		return finished;
	}

	public final void setFinished(boolean z)
	{
		finished = z;
	}
}
