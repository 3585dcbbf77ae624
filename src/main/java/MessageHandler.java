import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class MessageHandler {

	private final GameState game;

	private boolean networked = false;
	private GameConnection connection;
	private Vector pendingMessages = new Vector();
	private final int[] humansPerController;

	private Unit focusedPlayer = null; // null = no Player focused so far

	// constructor
	public MessageHandler(GameState game) { 
		this.game = game;
		humansPerController = new int[game.getPlayerCount()];

		int[] controllerIds = new int[game.getPlayerCount()];

		this.networked = SetupScreen.filterRemotePlayers(game.getPlayers()).isEmpty() == false;

		if (this.networked) {
			connection = SceneController.connection;

			// on a client, select the unit controlled by this connection
			if (!connection.isServerSide()) // isClient()
				selectInitialPlayer(connection.getLocalSlot());
		}

		for (int i = 0; i < game.getPlayerCount(); i++) {
			controllerIds[i] = game.getPlayer(i).getDeviceSlot();
		}

		// count the human players sharing the same subtype value
		for (int i = 0; i < game.getPlayerCount(); i++) {
			if (game.getPlayer(i).getKind() == 0) { // checks if player type is "human"
				for (int j = 0; j < game.getPlayerCount(); j++) {
					if (game.getPlayer(j).getKind() == 0 && controllerIds[i] == controllerIds[j])
						humansPerController[i]++;
				}
			}
		}
	}

	// Private helper functions
	private void selectInitialPlayer(int localSlot) {
		for (int i = 0; i < game.getPlayerCount(); i++) {
			Unit currentPlayer = game.getPlayer(i);
			if (currentPlayer.getDeviceSlot() == localSlot) {
				SceneController.getUnitSelector().setCurrentPlayer(currentPlayer);
				break;
			}
		}
	}


	// true when this machine acts as the server
	public final boolean isHost() {
		return connection.isServerSide();
	}

	private static void writeOptionalName (DataOutputStream out, Unit forUnit, String[][] nameArray) throws IOException {
		// if forUnit is an AI, send the next name from the respective name array, too (for UI reasons)
		boolean isAI = forUnit.getKind() == 1;
		out.writeBoolean(isAI);
		if (isAI) {
			String[] names = nameArray[ forUnit.getType() ];
			forUnit.phraseIndex = (forUnit.phraseIndex + 1) % names.length;
			out.writeUTF( names[ forUnit.phraseIndex ] );
		}
	}
	
	private static void readOptionalName (DataInputStream in, Unit forUnit, String msgPrefix) throws IOException {
		boolean isAI = in.readBoolean();
		if (isAI) {
			String aiName = in.readUTF();
			SceneController.sendMessage(forUnit, msgPrefix, aiName, false);
		}
	}

	
	public static byte[] encodeSetup (Intersection p, Unit setupFor, boolean lengthenStreet) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);

		byte[] msg = null;

		try {
			out.writeByte( 5 );
			out.writeByte(  setupFor.getId() );
			p.write(out);
			out.writeBoolean( lengthenStreet );
			writeOptionalName( out, setupFor, LocaleStrings.getNestedArray(1) );
			msg = byteOut.toByteArray();
			out.close();
		} catch (IOException io) {
        	// internal error
		}

		return msg;
	}
	
	public static byte[] encodeUpdate(Intersection p, Unit setupFor, boolean lengthenStreet) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);

		byte[] msg = null;

		try {
			out.writeByte(7);
			out.writeByte(setupFor.getId());
			p.write(out);
			out.writeBoolean(lengthenStreet);
			writeOptionalName( out, setupFor, LocaleStrings.getNestedArray(2));
			msg = byteOut.toByteArray();
			out.close();
		} catch (IOException io) {
        	// internal error
		}

		return msg;
	}

	public static byte[] encodeOffer(Unit from, Offer offer, boolean isAnswer) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		byte[] msg = null;

		try {
			out.writeByte(isAnswer ? 12 : 11);
			out.writeByte( from.getId() );
			offer.write(out);

			msg = byteOut.toByteArray();
			out.close();
		} catch (IOException io) {
        	// internal error
		}

		return msg;
	}

	/**
	 * @param owner the Player that triggered the GameEvent
	 * @param current flag sent along with the move
	 */
	public static byte[] encodeMove(ScreenSlot actionData, Unit owner, boolean current) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		byte[] msg = null;

		try {
			out.writeByte( 6 );
			out.writeByte( owner.getId() );
			out.writeBoolean(current);
			actionData.getEnd(0).write(out);
			actionData.getEnd(1).write(out);
			writeOptionalName(out, owner, LocaleStrings.getNestedArray(0));
			msg = byteOut.toByteArray();
			out.close();
		} catch (IOException e) {
	        // internal error
		}
		return msg;
	}

	public static byte[] encodeTransfer(Unit from, Unit to, int[] buildIndices, Unit onRobberyFor, boolean toNullStack) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		byte[] msg = null;

		try {
			out.writeByte( 14 );
			out.writeByte( from.getId()	);
			out.writeByte( to != null ? to.getId() : (byte)-1	);
			out.writeByte( onRobberyFor != null ? onRobberyFor.getId() : (byte)-1		);
			out.writeByte( buildIndices[0] );
			out.writeByte( buildIndices[1] );
			out.writeByte( buildIndices[2] );
			out.writeByte( buildIndices[3] );
			out.writeByte( buildIndices[4] );
			out.writeBoolean( toNullStack );
			if (toNullStack)
				writeOptionalName(out, to, LocaleStrings.getNestedArray(5));

			msg = byteOut.toByteArray();
			out.close();
		} catch (IOException e) {
	        // internal error
		}
		return msg;
	}

	// Message Length 2 
	public final byte[] encodeRollRequest(Unit withFocus) {
		if (!networked || connection.isServerSide()) {
			// roll locally
			return encodeDiceRoll(withFocus.getId());
		} else { // isClient
			// ask the server to roll
			return new byte[] { 9, (byte) withFocus.getId() };
		}
	}

	// package size 4
	private byte[] encodeDiceRoll(int playerIndex) {
		DiceRoll roll = game.nextRoll();
		
		return new byte[] {
				10,
				(byte)playerIndex,
				(byte)roll.firstDie,
				(byte)roll.secondDie
		};
	}

	/**
	 * handle the specified message and forward it when networked
	 * @param msg
	 * @param evaluateNow whether the message is evaluated now (true) or queued until previous messages are handled (false)
	 */
	public final void handleMessage(byte[] msg, boolean evaluateNow) {

		if (evaluateNow)
			evaluateMessage(msg);
		else
			enqueueMessage(msg);
		
		if (this.networked) {
			if (connection.isServerSide()) {
				if (msg[0] == 10) {
					connection.sendPacket( MessageHandler.parseMessage(msg) );
				} else {
					connection.broadcast(MessageHandler.parseMessage(msg),
												 	  game.getPlayer( msg[1] ).getDeviceSlot()   );
				}
			} else {// isClient
				connection.sendRaw( MessageHandler.parseMessage(msg) );
			}
		}

	}

	public final void enqueueMessage(byte[] msg) {
		pendingMessages.addElement(msg);
	}

	// handles one message and returns true if there was a message to handle left, false otherwise.
	public final boolean processNextMessage() {
		if (pendingMessages.isEmpty())
			return false;
		else {
			byte[] msg = (byte[]) pendingMessages.firstElement();
			pendingMessages.removeElementAt(0);
			evaluateMessage(msg);
			return true;
		}
	}

	/**
	 * Interprets the supplied message executing the appropriate action
	 */
	private void evaluateMessage(byte[] msg) {

		DataInputStream in;
        byte command;
        byte senderIndex;

		try {
			in = new DataInputStream(new ByteArrayInputStream( msg ));
			command = in.readByte();
			senderIndex = in.readByte();

			switch (command) {
				case 5:
					Unit forNormalSetup = game.getPlayer(senderIndex);
					Intersection placedAt = game.getBoard().readVertex(in);
					boolean fromCombat = in.readBoolean();

					ActionTimer normalTimer = new ActionTimer(forNormalSetup);
					normalTimer.setSettlement(placedAt, fromCombat);
					SceneController.openMenu (normalTimer);

					// apply game effects - if this is the first round
					if (game.getTurnRound() == 1)
						applyTokenEffects(forNormalSetup, placedAt, 1);

					readOptionalName( in, forNormalSetup, LocaleStrings.getString(8));
					break;

				case 6:
					Unit builder = game.getPlayer(senderIndex);
					boolean success = in.readBoolean();
					ScreenSlot data = game.getBoard().readVertex(in).roadTo( game.getBoard().readVertex(in) );

					ActionTimer tertiaryTimer = new ActionTimer(builder);
					tertiaryTimer.setRoad( data, success );
					SceneController.openMenu (tertiaryTimer);

					if (in.readBoolean()) { // an AI name follows
						String choice = in.readUTF();
						// show the name only once per focused player
						if (focusedPlayer != builder) {
							focusedPlayer = builder;
							SceneController.sendMessage( builder, LocaleStrings.getString(7), choice, false);
						}
					}
					break;
		
				case 7:
					Unit forBonusSetup = game.getPlayer(senderIndex);
					Intersection p = game.getBoard().readVertex(in);
					boolean bonusSplit = in.readBoolean();

					ActionTimer bonusTimer = new ActionTimer(forBonusSetup);
					bonusTimer.setCity( p, bonusSplit );
					SceneController.openMenu(bonusTimer);

					// apply bonus game effects
					if (game.getTurnRound() == 1 && game.isExtendedRules())
						applyTokenEffects(forBonusSetup, p, 2);

					readOptionalName( in, forBonusSetup, LocaleStrings.getString(9));
					break;

				case 8:
					// end the turn and advance to the next player
					SceneController.getActivePlayer().clearLog();
					SceneController.turnEndRequested = false;
					Unit previousPlayer = game.getCurrentPlayer();
					game.advanceTurn();
					SceneController.finishUnitTurn(SceneController.getActivePlayer(), previousPlayer);
					focusedPlayer = null;
					break;
		
				case 9:
					if (networked) {
						if (connection.isServerSide()) {

							byte[] retMsg = encodeDiceRoll(senderIndex);

							handleMessage(retMsg, true);
						}
					}
					break;

				case 10:
					byte result0 = in.readByte();
					byte result1 = in.readByte();

					DiceRoll roll = new DiceRoll(result0, result1);
					Unit currentPlayer = game.getCurrentPlayer();

					SceneController.enqueueDialog (new SplashScreen( roll ));
					if (roll.sum != 7) {
						String message = LocaleStrings.buildMessage(2, new String[] {
								currentPlayer.getName(),
								String.valueOf( roll.sum )
						});

						SceneController.broadcastMessage(message, null);
						SceneController.produceResources(roll.sum);
					} else {
						// robber has been rolled
						if (networked) {
							if (connection.isServerSide())
								onSevenRolledOnHost(senderIndex);
							else
								onSevenRolledOnClient(senderIndex);
						} else
							onSevenRolledLocally(senderIndex);
					}

					currentPlayer.onMainPhase();

					if (currentPlayer.getKind() != 1 && SceneController.getCurrentDialog() != null) {
						SceneController.getCurrentDialog().dismiss();
					}
					break;

				case 11:
					readPlayerUpdate(in, senderIndex);
					break;

				case 12:
					SceneController.insertTradeAnswer(Offer.read(in));
					// all other players have answered
					if (SceneController.getTradeAnswers().size() == game.getPlayerCount() - 1)
						game.getCurrentPlayer().onTradeAnswers();
					break;

				case 13:
					readPlacementResult(in, senderIndex);
					break;

				case 14:
					readTransfer(in);
					break;

				case 15:
					readUnitMove(in, senderIndex);
					break;

				case 16:
					byte cardType = in.readByte();
					Unit cardOwner = game.getPlayer(senderIndex);
					if (networked && cardOwner.getKind() == 2) {
						game.drawDevCard(cardOwner);
					}

					TimedPopup popup;
					if (cardOwner.getKind() == 0) {
						String notice = LocaleStrings.wrapString(1, LocaleStrings.getStringArray(51)[cardType]);
						popup = new TimedPopup(LocaleStrings.getString(6), notice);
					} else {
						String notice = LocaleStrings.wrapString(3, cardOwner.getName());
						popup = new TimedPopup(LocaleStrings.getString(6), notice);
					}
					SceneController.enqueueDialog(popup);

					// everyone except the card owner gets the short message
					Vector excluded = new Vector();
					excluded.addElement(cardOwner);
					SceneController.broadcastMessage(LocaleStrings.wrapString(3, cardOwner.getName()), excluded);
					cardOwner.addLog(LocaleStrings.buildMessage(1, new String[] { cardOwner.getName(), LocaleStrings.getStringArray(51)[cardType] }));

					if (cardType == 3) {
						SceneController.checkVictory(cardOwner);
					}
					break;

				case 17:
					Unit resumed = game.getPlayer(senderIndex);
					if (resumed.getKind() != 2) {
						resumed.onMoveRobber();
					}
					break;

				case 18:
					byte firstIndex = in.readByte();
					byte secondIndex = in.readByte();
					Unit cardHolder = game.getPlayer(senderIndex);
					Card card = game.getBoard().cellAt(firstIndex, secondIndex);

					ActionTimer cardTimer = new ActionTimer(cardHolder);
					cardTimer.setRobber(card);
					SceneController.openMenu(cardTimer);
					SceneController.broadcastMessage(LocaleStrings.wrapString(2, cardHolder.getName()), null);
					break;

					case 19:
						Unit devUser = game.getPlayer(senderIndex);
						int devCardType = in.readByte();

						int oldArmyHolder = game.getLargestArmyHolder();
						game.applyDevCardEffect(devUser, devCardType);
						String logText = LocaleStrings.buildMessage(0,
								new String[] { devUser.getName(), LocaleStrings.getStringArray(51)[devCardType] });

						if (devUser.getKind() != 0) {
							TimedPopup message = new TimedPopup(LocaleStrings.getString(6), logText);
							SceneController.enqueueDialog(message);
						}

						SceneController.broadcastMessage(logText, null);

						int newArmyHolder;
						if (devCardType == 4 && (newArmyHolder = game.getLargestArmyHolder()) != oldArmyHolder && newArmyHolder != -1) {
							if (devUser.getKind() == 1 && SettingsStore.isChatOn()) {
								SceneController.sendRandomLine(devUser, LocaleStrings.getString(10), LocaleStrings.getNestedArray(4), false);
							} else {
								TimedPopup message = new TimedPopup(LocaleStrings.getString(10),
										LocaleStrings.wrapString(0, devUser.getName()));

								SceneController.enqueueDialog(message);
							}
							SceneController.checkVictory(devUser);
						}
						break;
		
				// just ensures the delivery of the message for timing issues
				case 20:
					break;

				case 21:
					if (networked) {
						boolean accepted = in.readByte() == 1;
						SceneController.getCurrentDialog().dismiss();
						if (!accepted) {
							String refusal = LocaleStrings.wrapString(17, game.getCurrentPlayer().getName());
							SceneController.enqueueDialog(new TimedPopup(LocaleStrings.getString(5), refusal));
						}
					}
					break;

				case 26:
					SceneController.enqueueDialog(new TimedPopup(LocaleStrings.getString(4), LocaleStrings.wrapString(16, game.getPlayer(senderIndex).getName())));
					break;

				case 27:
					SceneController.enqueueDialog(new TimedPopup(LocaleStrings.getString(4), LocaleStrings.wrapString(15, game.getPlayer(senderIndex).getName())));
					break;

				default:
					throw new GameError("GameServer.evaluateMessage() unknown command (" + command + ") found!");
			}
		} catch (IOException io) {
			// malformed message: ignored
		}
	}

	private void readPlacementResult(DataInputStream in, int senderIndex) throws IOException {
		Unit from = game.getPlayer(senderIndex);
		Unit thief = null, loser = null;
		byte ownerIndex;

		if ((ownerIndex = in.readByte()) != -1)
			thief = game.getPlayer(ownerIndex);
		if ((ownerIndex = in.readByte()) != -1)
			loser = game.getPlayer(ownerIndex);

		boolean cardStolen = in.readByte() == 1;
		int []buildIndices = new int[5];
		
		for (int i = 0; i < buildIndices.length; i++)
			buildIndices[i] = in.readByte();

		SceneController.openMenu( new ResultAnimation(buildIndices, thief, loser, true, false) );
		if (cardStolen)
			SceneController.getGame().recordRobberHit(thief.getId());
	}

	private void readTransfer(DataInputStream in) throws IOException {
		byte ownerIndex;
		Unit participant = null;
		Unit initiator = SceneController.getUnitSelector().getCurrentPlayer();
		Unit other = null;

		if ((ownerIndex = in.readByte()) != -1)
			participant = game.getPlayer(ownerIndex);
		if ((ownerIndex = in.readByte()) != -1)
			other = game.getPlayer(ownerIndex);

		int []buildIndices = new int[5];
		for (int i = 0; i < buildIndices.length; i++)
			buildIndices[i] = in.readByte();

		boolean cardStolen = in.readBoolean();
		if (cardStolen) {
			readOptionalName(in, participant, LocaleStrings.getString(3) );
			game.addIncome( participant.getId(), buildIndices);
			// last type that was exchanged
			int typeIndex = -1;
			for (int i=0; i < buildIndices.length; i++)
				if (buildIndices[i] >= 1)
					typeIndex = i;
			Vector involved = new Vector(2);
			involved.addElement(other);
			involved.addElement(participant);

			// display the log message
			other.addLog(     LocaleStrings.buildMessage(5, new String[] { LocaleStrings.getStringArray(50)[typeIndex], participant.getName() })     );
			participant.addLog( LocaleStrings.buildMessage(6,  new String[] { other.getName(), LocaleStrings.getStringArray(50)[typeIndex] })     );
			SceneController.broadcastMessage(     LocaleStrings.buildMessage(7, new String[] { other.getName(), participant.getName() })   , involved );
		}

		game.getCurrentPlayer();
        boolean inFrontOfMe = (other == initiator || participant == initiator);
		SceneController.openMenu( new ResultAnimation(buildIndices, participant, other, inFrontOfMe, false) );
	}

	private void readUnitMove(DataInputStream in, int senderIndex) throws IOException {
		Unit from = game.getPlayer( senderIndex );
		
		int []buildIndices = new int[5];
		for (int i = 0; i < buildIndices.length; i++)
			buildIndices[i] = in.readByte();

        boolean inFrontOfMe = (from == SceneController.getUnitSelector().getCurrentPlayer());
		SceneController.openMenu( new ResultAnimation(buildIndices, from, null, inFrontOfMe, true) );

		game.addIncome(from.getId(), buildIndices);

    	if (networked) {
			boolean isRemote;
    		if (!connection.isServerSide()) // client test
    			isRemote = game.getCurrentPlayer().getKind() == 0;
    		else
    			isRemote = game.getCurrentPlayer().getKind() != 2;

			if (from.getKind() == 2 && isRemote)
				((SetupScreen2)SceneController.getCurrentDialog()).removeWaiting( (NullScene)from );
    	}
	}

	private NullScene[] findEligibleUnits () {
    	// collect the units of subtype 2 holding more than 7
		Vector overLimit = new Vector(3);

		for(int i = 0; i < game.getPlayerCount(); i++) {
			Unit unit = game.getPlayer(i);
			boolean mustDiscard = unit.getKind() == 2 && unit.totalResources() > 7;

			if (mustDiscard)
				overLimit.addElement(unit);
		}

		NullScene[] copy = new NullScene[overLimit.size()];
		for (int i = 0; i < overLimit.size(); i++) {
			copy[i] = (NullScene) overLimit.elementAt(i);
        }

		return copy;
	}

	/**
	 * reads an offer and passes it to the players concerned
	 * @param in the byte stream of the message
	 * @param currentPlayerIndex the index of the sending player
	 */
	private void readPlayerUpdate(DataInputStream in, int currentPlayerIndex) throws IOException {

		Offer picked = Offer.read(in);
		if (!networked) {
			if (game.getPlayer(currentPlayerIndex) == picked.owner) {
				Vector others = game.getTurnOrder();
				for (int i = 0; i < others.size(); i++) {
					Unit currentOther = (Unit) others.elementAt(i);
	
					if (isSelectable( currentOther.getId() ) && currentOther.getKind() == 0 ) {
						String subject = LocaleStrings.buildMessage(10, new String[] {
								currentOther.getName(),
								picked.owner.getName()
						});
						SceneController.enqueueDialog(new IntroScreen(currentOther, subject));
					}
	
					currentOther.onTradeOffer(picked);
				}
	
				// confirmation
				if (picked.owner.getKind() == 0) {
					SceneController.enqueueDialog (PlacementScreen.activeScreen);
					PlacementScreen.activeScreen.dismiss();
					PlacementScreen.activeScreen = null;
				} else if (picked.owner.getKind() == 1) {
					picked.owner.onMainPhase();
				}

			}
		} else { // networked

			if (connection.isServerSide()) {
				Vector others = game.getTurnOrder();

				int humanCount = 0;
				for (int i = 0; i < game.getPlayerCount(); i++)
					if (game.getPlayer(i).getKind() == 0)
						humanCount++;
				
				// first pass the offer to the human players
				for (int i = 0; i < others.size(); i++) {
					Unit currentOther = (Unit) others.elementAt(i);
	
					if (currentOther.getKind() == 0 ) {
						if (humanCount > 1) {
							String subject = LocaleStrings.buildMessage(10, new String[] {
									currentOther.getName(),
									picked.owner.getName()
							});
							SceneController.enqueueDialog(new IntroScreen(currentOther, subject));
						}

						currentOther.onTradeOffer(picked);
					}
				}
				
				// then update AI players
				for (int i = 0; i < others.size(); i++) {
					Unit currentOther = (Unit) others.elementAt(i);
	
					if (currentOther.getKind() == 1) {
						System.out.println(">> cpu player: "+currentOther.getName() );
						currentOther.onTradeOffer(picked);
					}
				}
	
				if (picked.owner.getKind() == 0) {
					SceneController.enqueueDialog (PlacementScreen.activeScreen);
					PlacementScreen.activeScreen.dismiss();
					PlacementScreen.activeScreen = null;
				} else {
					if (picked.owner.getKind() == 1) {
						picked.owner.onMainPhase();
					} else if (picked.owner.getKind() == 2) {
						picked.owner.onMainPhase();
						SceneController.getCurrentDialog().dismiss();
					}
				}

			} else {// isClient
				Unit localPlayer = findLocalPlayer();
				if (picked.owner != localPlayer ) {
					NullScene currentPlayer = (NullScene) game.getCurrentPlayer();
					localPlayer.onTradeOffer(picked);
					currentPlayer.onMainPhase();
					
					SceneController.getCurrentDialog().dismiss();
				}
			}
		}

	}
	
	private void applyTokenEffects(Unit unit, Intersection inSection, int increment) {

		int[] resourceTotals = game.sumResourceHistory();

		for (int i = 0; i < 3; i++) {
			Card e = inSection.getHex(i);
			if (e != null && e.type >= 0 && e.type < 5) {
				SceneController.openMenu( new MoveAnimation(e, inSection, unit, increment) );
				resourceTotals[e.type] += increment;
			}
		}

	}

	public final boolean isSelectable(int playerId) {
		if (playerId < 0 || playerId >= game.getPlayerCount() )
			return false;

		return humansPerController[playerId] != 1;
	}

	public final boolean isNetworked() {
		return networked;
	}


	/**
	 * handles a rolled 7 in a local game: halves the holdings above 7 and shows the messages
	 * @param robberIndex the index of the player that rolled
	 */
	private void onSevenRolledLocally(int robberIndex) {
		Unit actionTaker = game.getPlayer(robberIndex);
		String msg = LocaleStrings.wrapString(5, actionTaker.getName());

		if (actionTaker.getKind() != 0) {
			TimedPopup screen = new TimedPopup(LocaleStrings.getString(3),  msg);
			SceneController.enqueueDialog(screen);
		}

		SceneController.broadcastMessage(msg, null);
		int busted = 0;

		int total = game.getPlayerCount();
		for (int i = robberIndex; i < robberIndex + total; i++) {
			Unit currentOppressed = game.getPlayer(i % total);
			int currentTotal = currentOppressed.totalResources();

			if (currentTotal > 7) {
				if (currentOppressed.getKind() == 0) { // if unit = Human Player
					busted++;
					msg = LocaleStrings.wrapString(4, currentOppressed.getName());
					SceneController.enqueueDialog( new IntroScreen(currentOppressed, msg) );
				}

				int victimPayment = currentTotal / 2;
				currentOppressed.onDiscard(victimPayment);

				SceneController.broadcastMessage( LocaleStrings.buildMessage(3, new String[] { currentOppressed.getName(), String.valueOf(victimPayment) }), null );
			}
		}

		if (busted > 0) {
			msg = LocaleStrings.wrapString(2, actionTaker.getName());
			if (actionTaker.getKind() == 0)
				SceneController.enqueueDialog( new IntroScreen(actionTaker, msg) );
			else
				SceneController.enqueueDialog( new TimedPopup(actionTaker, LocaleStrings.getString(3), msg, false) );
		}

		actionTaker.onMoveRobber();

	}

	// notifies and resets every player whose idle turn count reached 5
	public final void checkIdlePlayers(int startIndex) {

		for (int j = startIndex; j < startIndex + game.getPlayerCount(); j++) {
			Unit current = game.getPlayer( j % game.getPlayerCount() );
			int idleTurns = game.getIdleTurns(current);

			if (idleTurns == 5) {
				
				String msg = LocaleStrings.wrapString(6, current.getName());
				if (current.getKind() == 0) {
					SceneController.enqueueDialog( new IntroScreen(current, msg) );
				} else { // is not Human turn
					SceneController.enqueueDialog(new TimedPopup(current, LocaleStrings.getString(1), msg, false));
				}
				current.onFreeCard();

				// reset the failed turns number
				game.resetIdleTurns(current);
			}
		}
	}

	private Unit findLocalPlayer() {
    	for (int i=0; i < game.getPlayerCount(); i++)
    		if (game.getPlayer(i).getKind() == 0)
    			return game.getPlayer(i);

    	return null;
	}

	public static Level parseMessage(byte[] msg) {
		return new Level(msg,   msg[0]  );
	}
	
	// handles a rolled 7 on a client
	private void onSevenRolledOnClient(int robberIndex) {
		Unit controller = findLocalPlayer();

		boolean isLocalTurn = (game.getCurrentPlayer().getKind() == 0);
		Unit robber = game.getPlayer(robberIndex);

		String msg = LocaleStrings.wrapString(5, robber.getName());
		TimedPopup screen = new TimedPopup(LocaleStrings.getString(3),  msg);
		SceneController.enqueueDialog(screen);
		SceneController.broadcastMessage(msg, null);

		if (isLocalTurn) {
			NullScene[] bannedStacks = findEligibleUnits();
			System.out.println();
	    	// display the Screen if applicable.
			if (bannedStacks.length > 0) {
				SetupScreen2 dialog = new SetupScreen2(5);
				dialog.setWaitingFor(bannedStacks);
				SceneController.enqueueDialog( dialog );
			}
		}

		for (int i = 0; i < game.getPlayerCount(); i++) {
			int total = game.getPlayer(i).totalResources();

			if ( total > 7) {
				msg = LocaleStrings.wrapString(4, game.getPlayer(i).getName());
				screen = new TimedPopup (LocaleStrings.getString (3),  msg);
				SceneController.enqueueDialog( screen );
			}
		}

		if (controller.totalResources() > 7)
			controller.onDiscard( controller.totalResources() / 2 );

		if (isLocalTurn)
			controller.onMoveRobber();
	}

	// handles a rolled 7 on the server
	private void onSevenRolledOnHost(int robberIndex) {
		Unit thief = game.getPlayer(robberIndex);

		String msg = LocaleStrings.wrapString(5, thief.getName());
		SceneController.broadcastMessage(msg, null);

		TimedPopup screen = new TimedPopup(LocaleStrings.getString(3),  msg);
		SceneController.enqueueDialog(screen);

		boolean isLocalController = thief.getKind() != 2;
		if (isLocalController) {
			NullScene[] bannedStacks = findEligibleUnits();
	    	// display the Screen if applicable.
			if (bannedStacks.length > 0) {
				SetupScreen2 dialog = new SetupScreen2(5);
				dialog.setWaitingFor(bannedStacks);
				SceneController.enqueueDialog( dialog );
			}
		}

		for (int i = 0; i < game.getPlayerCount(); i++) {
			Unit listed = game.getPlayer(i);
			int total = listed.totalResources();

			if (total > 7)
				SceneController.enqueueDialog( new TimedPopup(LocaleStrings.getString(3), LocaleStrings.wrapString(4, listed.getName())) );
		}

		int bustedPlayer = 0;

		for (int i = 0; i < game.getPlayerCount(); i++) {

			Unit unit = game.getPlayer(i);
			int total = unit.totalResources();

			if (unit.getKind() != 2 && total > 7) {
				if (unit.isHuman()) {
					bustedPlayer++;

					msg = LocaleStrings.wrapString(4, unit.getName());
					SceneController.enqueueDialog( new IntroScreen(unit, msg) );
				}

				unit.onDiscard( unit.totalResources() / 2 );
			}
		}

		if (bustedPlayer > 0 && thief.getKind() == 0) {
			msg = LocaleStrings.wrapString(2, thief.getName());
			SceneController.enqueueDialog( new IntroScreen(thief, msg) );
		}

		game.getCurrentPlayer().onMoveRobber();
	}
	
}
