/*
 * Encodes game actions into short byte messages, decodes and applies them, and relays them over
 * the connection when the game has remote players. Every message begins with a command byte and
 * the acting player's index. The static encode methods write each layout, and evaluateMessage
 * reads it back field by field in the same order, so a writer and its reader must change together.
 * handleMessage either applies a message at once or appends it to a FIFO that processNextMessage
 * drains one entry per call, then forwards it: a host sends roll results to everyone and relays
 * the rest with the sender's device slot, while a client sends everything to the host. A rolled
 * seven branches into a local, host or client handler, which queues dialogs, discards and the
 * robber move.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class MessageHandler {

	private final GameState game;

	/**
	 * Set once in the constructor: true when filterRemotePlayers finds any remote player. When it
	 * is false, connection is never assigned, so isHost and other connection calls only apply to
	 * networked games.
	 */
	private boolean networked = false;
	private GameConnection connection;
	/**
	 * FIFO of messages given to enqueueMessage, or to handleMessage with evaluateNow false;
	 * processNextMessage removes and evaluates the oldest one per call.
	 */
	private Vector pendingMessages = new Vector();
	/**
	 * Indexed by player: for a human, the number of humans on that player's device slot, counting
	 * itself; 0 for every non-human. isSelectable reads it.
	 */
	private final int[] humansPerController;

	/**
	 * A road message (command 6) sets it to the builder whose AI name was just shown, and a turn
	 * end (command 8) clears it, so consecutive roads by the same builder show the chat line only
	 * once.
	 */
	private Unit focusedPlayer = null; // null = no Player focused so far

	// constructor
	public MessageHandler(GameState game) { 
		this.game = game;
		humansPerController = new int[game.getPlayerCount()];

		int[] controllerIds = new int[game.getPlayerCount()];

		// Any remote player makes this a networked game; the connection then comes from
		// SceneController's static field.
		this.networked = SetupScreen.filterRemotePlayers(game.getPlayers()).isEmpty() == false;

		if (this.networked) {
			connection = SceneController.connection;

			// on a client, select the unit controlled by this connection
			if (!connection.isServerSide()) // isClient()
				selectInitialPlayer(connection.getLocalSlot());
		}

		// Device slots are copied first so that the counting loop below compares plain ints.
		for (int i = 0; i < game.getPlayerCount(); i++) {
			controllerIds[i] = game.getPlayer(i).getDeviceSlot();
		}

		// count the human players sharing the same device slot
		for (int i = 0; i < game.getPlayerCount(); i++) {
			// Example: humans at indices 0 and 2 on slot 1 and a human at index 1 on slot 3 give
			// counts 2, 1, 2; the inner loop includes i itself, so a lone human gets 1, and AI
			// entries stay 0.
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
		// The first player whose device slot equals the local slot becomes the table view's
		// current player; later matches are ignored.
		for (int i = 0; i < game.getPlayerCount(); i++) {
			Unit currentPlayer = game.getPlayer(i);
			if (currentPlayer.getDeviceSlot() == localSlot) {
				SceneController.getTableView().setCurrentPlayer(currentPlayer);
				break;
			}
		}
	}


	// true when this machine acts as the server
	public final boolean isHost() {
		// Uses connection, which is only assigned in networked games.
		return connection.isServerSide();
	}

	/**
	 * Writes a flag for kind 1 (AI) and, when it is set, the next name from the array chosen by
	 * the unit's portrait. Encoding advances the unit's phraseIndex cyclically: with 3 names and
	 * phraseIndex 2, the name at index 0 is sent next. The chosen array must not be empty, because
	 * the modulo needs a non-zero length.
	 */
	private static void writeOptionalName (DataOutputStream out, Unit forUnit, String[][] nameArray) throws IOException {
		// if forUnit is an AI, send the next name from the respective name array, too (for UI reasons)
		boolean isAI = forUnit.getKind() == 1;
		out.writeBoolean(isAI);
		if (isAI) {
			String[] names = nameArray[ forUnit.getPortrait() ];
			forUnit.phraseIndex = (forUnit.phraseIndex + 1) % names.length;
			out.writeUTF( names[ forUnit.phraseIndex ] );
		}
	}
	
	/**
	 * Counterpart of writeOptionalName: the string is read only when the flag is set, so this must
	 * run at the exact position where the writer put the name, after all fixed fields.
	 */
	private static void readOptionalName (DataInputStream in, Unit forUnit, String msgPrefix) throws IOException {
		boolean isAI = in.readBoolean();
		if (isAI) {
			String aiName = in.readUTF();
			SceneController.showChatLine(forUnit, msgPrefix, aiName, false);
		}
	}

	
	/**
	 * Layout: command 5, builder id, vertex, paid flag, optional AI name from nested array 1;
	 * evaluateMessage case 5 reads it in that order. The bytes are taken before close, and the
	 * result stays null if writing throws.
	 */
	public static byte[] encodeSettlement (Intersection site, Unit builder, boolean paid) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);

		byte[] msg = null;

		try {
			out.writeByte( 5 );
			out.writeByte(  builder.getId() );
			site.write(out);
			out.writeBoolean( paid );
			writeOptionalName( out, builder, LocaleStrings.getNestedArray(1) );
			msg = byteOut.toByteArray();
			out.close();
		} catch (IOException io) {
        	// internal error
		}

		return msg;
	}
	
	/**
	 * Same layout as a settlement but with command 7 and nested array 2; evaluateMessage case 7
	 * decodes it.
	 */
	public static byte[] encodeCity(Intersection site, Unit builder, boolean paid) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);

		byte[] msg = null;

		try {
			out.writeByte(7);
			out.writeByte(builder.getId());
			site.write(out);
			out.writeBoolean(paid);
			writeOptionalName( out, builder, LocaleStrings.getNestedArray(2));
			msg = byteOut.toByteArray();
			out.close();
		} catch (IOException io) {
        	// internal error
		}

		return msg;
	}

	/**
	 * Command 11 carries a new offer to readTradeOffer, and command 12 carries an answer to
	 * insertTradeAnswer. The offer body is written by Offer.write and read back by Offer.read.
	 */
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
	 * @param builder the Player that triggered the GameEvent
	 * @param paid whether the road's cost is paid
	 */
	public static byte[] encodeRoad(ScreenSlot road, Unit builder, boolean paid) {
		// Here the paid flag comes before the two road ends, unlike settlements and cities, where
		// it follows the vertex. Case 6 reads the fields in this order and rebuilds the road with
		// roadTo between the two vertices.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		byte[] msg = null;

		try {
			out.writeByte( 6 );
			out.writeByte( builder.getId() );
			out.writeBoolean(paid);
			road.getEnd(0).write(out);
			road.getEnd(1).write(out);
			writeOptionalName(out, builder, LocaleStrings.getNestedArray(0));
			msg = byteOut.toByteArray();
			out.close();
		} catch (IOException e) {
	        // internal error
		}
		return msg;
	}

	/**
	 * Layout: command 14, sender id, giver id or -1, receiver id or -1, five counts of one byte
	 * each, stolen flag, and a name only when stolen. readTransfer decodes a -1 as null. writeByte
	 * keeps only the low 8 bits and readByte sign-extends, so a count of 200 reads back as -56.
	 */
	public static byte[] encodeTransfer(Unit from, Unit giver, int[] counts, Unit receiver, boolean stolen) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		byte[] msg = null;

		try {
			out.writeByte( 14 );
			out.writeByte( from.getId()	);
			out.writeByte( giver != null ? giver.getId() : (byte)-1	);
			out.writeByte( receiver != null ? receiver.getId() : (byte)-1		);
			out.writeByte( counts[0] );
			out.writeByte( counts[1] );
			out.writeByte( counts[2] );
			out.writeByte( counts[3] );
			out.writeByte( counts[4] );
			out.writeBoolean( stolen );
			if (stolen)
				writeOptionalName(out, giver, LocaleStrings.getNestedArray(5));

			msg = byteOut.toByteArray();
			out.close();
		} catch (IOException e) {
	        // internal error
		}
		return msg;
	}

	// Message Length 2 
	public final byte[] encodeRollRequest(Unit withFocus) {
		// A local game or the host rolls immediately and produces the 4-byte command 10. A client
		// produces the 2-byte command 9, which the host's case 9 answers by rolling and handling a
		// command 10 itself.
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
		// Each call takes the next roll from the game state, so it must run exactly once per roll.
		// Layout: command 10, player index, first die, second die.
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

		// Local effects come before forwarding. When a host handles a command 9, the nested
		// handleMessage inside case 9 sends the resulting 10 to everyone before this call relays
		// the 9 itself.
		if (evaluateNow)
			evaluateMessage(msg);
		else
			enqueueMessage(msg);
		
		if (this.networked) {
			if (connection.isServerSide()) {
				// Roll results go to every connection. Other messages go through broadcast with
				// the device slot of the player in byte 1, so byte 1 must be a valid player index.
				if (msg[0] == 10) {
					connection.sendToAll( MessageHandler.parseMessage(msg) );
				} else {
					connection.broadcast(MessageHandler.parseMessage(msg),
												 	  game.getPlayer( msg[1] ).getDeviceSlot()   );
				}
			} else {// isClient
				connection.sendToHost( MessageHandler.parseMessage(msg) );
			}
		}

	}

	public final void enqueueMessage(byte[] msg) {
		pendingMessages.addElement(msg);
	}

	// handles one message and returns true if there was a message to handle left, false otherwise.
	public final boolean processNextMessage() {
		// Returns false on an empty queue, so callers can loop until it does.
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

		// Bytes 0 and 1 are always the command and the sender index, even for cases that ignore
		// the sender. A message that ends early raises IOException, which stops reading silently
		// after any effects already applied; an unknown command throws GameError.
		try {
			in = new DataInputStream(new ByteArrayInputStream( msg ));
			command = in.readByte();
			senderIndex = in.readByte();

			switch (command) {
				case 5:
					Unit settlementBuilder = game.getPlayer(senderIndex);
					Intersection placedAt = game.getBoard().readVertex(in);
					boolean settlementPaid = in.readBoolean();

					ActionTimer settlementTimer = new ActionTimer(settlementBuilder);
					settlementTimer.setSettlement(placedAt, settlementPaid);
					SceneController.queueTimedScene (settlementTimer);

					// apply game effects - if this is the first round
					if (game.getTurnRound() == 1)
						applyTokenEffects(settlementBuilder, placedAt, 1);

					// Read last because the encoders write the optional name after the fixed
					// fields.
					readOptionalName( in, settlementBuilder, LocaleStrings.getString(8));
					break;

				case 6:
					Unit builder = game.getPlayer(senderIndex);
					boolean roadPaid = in.readBoolean();
					ScreenSlot road = game.getBoard().readVertex(in).roadTo( game.getBoard().readVertex(in) );

					ActionTimer roadTimer = new ActionTimer(builder);
					roadTimer.setRoad( road, roadPaid );
					SceneController.queueTimedScene (roadTimer);

					if (in.readBoolean()) { // an AI name follows
						String aiName = in.readUTF();
						// show the name only once per focused player
						if (focusedPlayer != builder) {
							focusedPlayer = builder;
							SceneController.showChatLine( builder, LocaleStrings.getString(7), aiName, false);
						}
					}
					break;
		
				case 7:
					Unit cityBuilder = game.getPlayer(senderIndex);
					Intersection cityAt = game.getBoard().readVertex(in);
					boolean cityPaid = in.readBoolean();

					ActionTimer cityTimer = new ActionTimer(cityBuilder);
					cityTimer.setCity( cityAt, cityPaid );
					SceneController.queueTimedScene(cityTimer);

					// apply bonus game effects
					if (game.getTurnRound() == 1 && game.isExtendedRules())
						applyTokenEffects(cityBuilder, cityAt, 2);

					readOptionalName( in, cityBuilder, LocaleStrings.getString(9));
					break;

				case 8:
					// end the turn and advance to the next player
					SceneController.getActivePlayer().clearLog();
					SceneController.turnEndRequested = false;
					// The outgoing player is captured before advanceTurn, so finishUnitTurn
					// receives both the new active player and the previous one. focusedPlayer is
					// then cleared so that the next road's AI name is shown again.
					Unit previousPlayer = game.getCurrentPlayer();
					game.advanceTurn();
					SceneController.finishUnitTurn(SceneController.getActivePlayer(), previousPlayer);
					focusedPlayer = null;
					break;
		
				case 9:
					// Only a networked host answers a roll request; everywhere else command 9 is a
					// no-op.
					if (networked) {
						if (connection.isServerSide()) {

							byte[] retMsg = encodeDiceRoll(senderIndex);

							handleMessage(retMsg, true);
						}
					}
					break;

				case 10:
					byte firstDie = in.readByte();
					byte secondDie = in.readByte();

					DiceRoll roll = new DiceRoll(firstDie, secondDie);
					// The current player comes from the game, not from the sender byte; the seven
					// handlers get senderIndex, and onMainPhase runs after either branch.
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

					// Once the main phase starts, an open dialog is dismissed unless the current
					// player is an AI (kind 1).
					if (currentPlayer.getKind() != 1 && SceneController.getCurrentDialog() != null) {
						SceneController.getCurrentDialog().dismiss();
					}
					break;

				case 11:
					readTradeOffer(in, senderIndex);
					break;

				case 12:
					// Answers accumulate in SceneController. With four players, onTradeAnswers
					// runs when the third answer is stored, because the check is an exact
					// equality.
					SceneController.insertTradeAnswer(Offer.read(in));
					// all other players have answered
					if (SceneController.getTradeAnswers().size() == game.getPlayerCount() - 1)
						game.getCurrentPlayer().onTradeAnswers();
					break;

				case 13:
					readSplitTransfer(in, senderIndex);
					break;

				case 14:
					readTransfer(in);
					break;

				case 15:
					readDiscard(in, senderIndex);
					break;

				case 16:
					// cardType indexes string array 51. A remote owner's draw is also applied here
					// through drawDevCard, but only in networked games. A human owner's popup
					// names the card, while others only show the owner's name.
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
					// Every player except the owner gets the short notice, and the owner's log
					// records the card type; type 3 also triggers a victory check.
					SceneController.broadcastMessage(LocaleStrings.wrapString(3, cardOwner.getName()), excluded);
					cardOwner.addLog(LocaleStrings.buildMessage(1, new String[] { cardOwner.getName(), LocaleStrings.getStringArray(51)[cardType] }));

					if (cardType == 3) {
						SceneController.checkVictory(cardOwner);
					}
					break;

				case 17:
					Unit knightPlayer = game.getPlayer(senderIndex);
					// Only non-remote knight players start a robber move here; remote owners (kind
					// 2) are skipped.
					if (knightPlayer.getKind() != 2) {
						knightPlayer.onMoveRobber();
					}
					break;

				case 18:
					// The column and row bytes select the board cell, and the robber timer
					// animates the move there.
					byte col = in.readByte();
					byte row = in.readByte();
					Unit robberMover = game.getPlayer(senderIndex);
					Card card = game.getBoard().cellAt(col, row);

					ActionTimer robberTimer = new ActionTimer(robberMover);
					robberTimer.setRobber(card);
					SceneController.queueTimedScene(robberTimer);
					SceneController.broadcastMessage(LocaleStrings.wrapString(2, robberMover.getName()), null);
					break;

					case 19:
						Unit devUser = game.getPlayer(senderIndex);
						int devCardType = in.readByte();

						// The army holder is sampled before applyDevCardEffect. Only a type 4 card
						// that moves the holder to a real player (not -1) is announced and checked
						// for victory. Example: holder 1 becoming 3 announces it, while holder 1
						// staying 1 does nothing.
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
							// An AI user with chat enabled gets a random chat line; every other
							// case gets a popup.
							if (devUser.getKind() == 1 && SettingsStore.isChatOn()) {
								SceneController.showRandomChatLine(devUser, LocaleStrings.getString(10), LocaleStrings.getNestedArray(4), false);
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
						// A byte value of 1 means accepted, and any other value is a refusal. The
						// current dialog is dismissed either way, so a dialog must be open.
						boolean accepted = in.readByte() == 1;
						SceneController.getCurrentDialog().dismiss();
						if (!accepted) {
							String refusal = LocaleStrings.wrapString(17, game.getCurrentPlayer().getName());
							SceneController.enqueueDialog(new TimedPopup(LocaleStrings.getString(5), refusal));
						}
					}
					break;

				case 26:
					// Commands 26 and 27 differ only in the wrapped string (16 or 15) shown with
					// the sender's name.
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

	/**
	 * After the header come giver, receiver (-1 becomes null), a trade byte (1 means true) and
	 * five counts. The animation always plays in front, and when the trade byte is set
	 * recordRobberHit uses the giver's id, so a giver must be present then.
	 */
	private void readSplitTransfer(DataInputStream in, int senderIndex) throws IOException {
		Unit from = game.getPlayer(senderIndex);
		Unit giver = null, receiver = null;
		byte ownerIndex;

		if ((ownerIndex = in.readByte()) != -1)
			giver = game.getPlayer(ownerIndex);
		if ((ownerIndex = in.readByte()) != -1)
			receiver = game.getPlayer(ownerIndex);

		boolean isTrade = in.readByte() == 1;
		int []counts = new int[5];
		
		for (int i = 0; i < counts.length; i++)
			counts[i] = in.readByte();

		SceneController.queueTimedScene( new ResultAnimation(counts, giver, receiver, true, false) );
		if (isTrade)
			SceneController.getGame().recordRobberHit(giver.getId());
	}

	/**
	 * Decodes encodeTransfer. The initiator is the table view's current player, which decides
	 * whether the animation plays in front.
	 */
	private void readTransfer(DataInputStream in) throws IOException {
		byte ownerIndex;
		Unit giver = null;
		Unit initiator = SceneController.getTableView().getCurrentPlayer();
		Unit receiver = null;

		if ((ownerIndex = in.readByte()) != -1)
			giver = game.getPlayer(ownerIndex);
		if ((ownerIndex = in.readByte()) != -1)
			receiver = game.getPlayer(ownerIndex);

		int []counts = new int[5];
		for (int i = 0; i < counts.length; i++)
			counts[i] = in.readByte();

		boolean stolen = in.readBoolean();
		if (stolen) {
			// For a stolen transfer, the name is consumed before addIncome credits the giver's id
			// with the counts.
			readOptionalName(in, giver, LocaleStrings.getString(3) );
			game.addIncome( giver.getId(), counts);
			// last type that was exchanged
			int typeIndex = -1;
			// typeIndex ends at the highest index with a positive count: {0,2,0,1,0} gives 3. A
			// stolen transfer therefore needs a giver, a receiver and at least one positive count
			// for the log lookups.
			for (int i=0; i < counts.length; i++)
				if (counts[i] >= 1)
					typeIndex = i;
			// Both parties get their own log line and are excluded from the general broadcast.
			Vector involved = new Vector(2);
			involved.addElement(receiver);
			involved.addElement(giver);

			// display the log message
			receiver.addLog(     LocaleStrings.buildMessage(5, new String[] { LocaleStrings.getStringArray(50)[typeIndex], giver.getName() })     );
			giver.addLog( LocaleStrings.buildMessage(6,  new String[] { receiver.getName(), LocaleStrings.getStringArray(50)[typeIndex] })     );
			SceneController.broadcastMessage(     LocaleStrings.buildMessage(7, new String[] { receiver.getName(), giver.getName() })   , involved );
		}

		game.getCurrentPlayer();
        // True when the table view's current player is either side; for example, a transfer
        // between two other players plays out of front.
        boolean inFrontOfMe = (receiver == initiator || giver == initiator);
		SceneController.queueTimedScene( new ResultAnimation(counts, giver, receiver, inFrontOfMe, false) );
	}

	private void readDiscard(DataInputStream in, int senderIndex) throws IOException {
		Unit from = game.getPlayer( senderIndex );
		
		int []counts = new int[5];
		for (int i = 0; i < counts.length; i++)
			counts[i] = in.readByte();

        // Plays a discard animation with no receiver, then passes the discarded counts to
        // addIncome for the discarder.
        boolean inFrontOfMe = (from == SceneController.getTableView().getCurrentPlayer());
		SceneController.queueTimedScene( new ResultAnimation(counts, from, null, inFrontOfMe, true) );

		game.addIncome(from.getId(), counts);

    	if (networked) {
			boolean isLocalTurn;
    		// A client treats the turn as local only when the current player is human, while the
    		// host accepts any non-remote current player.
    		if (!connection.isServerSide()) // client test
    			isLocalTurn = game.getCurrentPlayer().getKind() == 0;
    		else
    			isLocalTurn = game.getCurrentPlayer().getKind() != 2;

			// A remote discarder during a local turn is removed from the SetupScreen2 waiting
			// dialog opened by onSevenRolledOnHost or onSevenRolledOnClient, so the current dialog
			// must be that dialog.
			if (from.getKind() == 2 && isLocalTurn)
				((SetupScreen2)SceneController.getCurrentDialog()).removeWaiting( (NullScene)from );
    	}
	}

	private NullScene[] findRemoteDiscarders () {
    	// collect the remote players (kind 2) holding more than 7
		Vector overLimit = new Vector(3);

		for(int i = 0; i < game.getPlayerCount(); i++) {
			Unit unit = game.getPlayer(i);
			// The threshold is strict: 8 resources qualifies and 7 does not. Every kind 2 unit
			// must be a NullScene for the copy below.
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
	 * @param senderIndex the index of the sending player
	 */
	private void readTradeOffer(DataInputStream in, int senderIndex) throws IOException {

		Offer offer = Offer.read(in);
		// In a local game, only an offer whose owner is the sender is processed.
		if (!networked) {
			if (game.getPlayer(senderIndex) == offer.owner) {
				Vector others = game.getTurnOrder();
				for (int i = 0; i < others.size(); i++) {
					Unit currentOther = (Unit) others.elementAt(i);
	
					// Every unit in the turn order gets onTradeOffer, but only humans on a shared
					// device (isSelectable) get an IntroScreen first.
					if (isSelectable( currentOther.getId() ) && currentOther.getKind() == 0 ) {
						String subject = LocaleStrings.buildMessage(10, new String[] {
								currentOther.getName(),
								offer.owner.getName()
						});
						SceneController.enqueueDialog(new IntroScreen(currentOther, subject));
					}
	
					currentOther.onTradeOffer(offer);
				}
	
				// confirmation
				if (offer.owner.getKind() == 0) {
					// A human owner's active PlacementScreen is enqueued, dismissed and cleared,
					// so activeScreen must be set at this point.
					SceneController.enqueueDialog (PlacementScreen.activeScreen);
					PlacementScreen.activeScreen.dismiss();
					PlacementScreen.activeScreen = null;
				} else if (offer.owner.getKind() == 1) {
					offer.owner.onMainPhase();
				}

			}
		} else { // networked

			if (connection.isServerSide()) {
				Vector others = game.getTurnOrder();

				// The host counts humans and shows IntroScreens only when there is more than one.
				// All humans get the offer before any AI.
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
									offer.owner.getName()
							});
							SceneController.enqueueDialog(new IntroScreen(currentOther, subject));
						}

						currentOther.onTradeOffer(offer);
					}
				}
				
				// then update AI players
				for (int i = 0; i < others.size(); i++) {
					Unit currentOther = (Unit) others.elementAt(i);
	
					if (currentOther.getKind() == 1) {
						System.out.println(">> cpu player: "+currentOther.getName() );
						currentOther.onTradeOffer(offer);
					}
				}
	
				if (offer.owner.getKind() == 0) {
					SceneController.enqueueDialog (PlacementScreen.activeScreen);
					PlacementScreen.activeScreen.dismiss();
					PlacementScreen.activeScreen = null;
				} else {
					if (offer.owner.getKind() == 1) {
						offer.owner.onMainPhase();
					} else if (offer.owner.getKind() == 2) {
						offer.owner.onMainPhase();
						SceneController.getCurrentDialog().dismiss();
					}
				}

			} else {// isClient
				Unit localPlayer = findLocalPlayer();
				// On a client, the offer is ignored when it comes from the local player. Otherwise
				// the local player responds, the current player (cast to NullScene) resumes its
				// main phase, and the dialog is dismissed.
				if (offer.owner != localPlayer ) {
					NullScene currentPlayer = (NullScene) game.getCurrentPlayer();
					localPlayer.onTradeOffer(offer);
					currentPlayer.onMainPhase();
					
					SceneController.getCurrentDialog().dismiss();
				}
			}
		}

	}
	
	private void applyTokenEffects(Unit unit, Intersection site, int increment) {

		// A site touches up to three hexes, and null hexes or types outside 0 to 4 are skipped.
		// Example: hexes of types 2 and 4 plus a null one queue two animations and raise entries 2
		// and 4 of the sumResourceHistory array by increment.
		int[] resourceTotals = game.sumResourceHistory();

		for (int i = 0; i < 3; i++) {
			Card hex = site.getHex(i);
			if (hex != null && hex.type >= 0 && hex.type < 5) {
				SceneController.queueTimedScene( new MoveAnimation(hex, site, unit, increment) );
				resourceTotals[hex.type] += increment;
			}
		}

	}

	public final boolean isSelectable(int playerId) {
		// Out-of-range ids return false. Otherwise a single human on its device (count 1) is not
		// selectable, while shared-device humans (2 or more) and non-humans (0) are.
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
		// Visits every player once, starting with the roller: with 4 players and roller 2, the
		// order is 2, 3, 0, 1.
		for (int i = robberIndex; i < robberIndex + total; i++) {
			Unit currentOppressed = game.getPlayer(i % total);
			int currentTotal = currentOppressed.totalResources();

			if (currentTotal > 7) {
				if (currentOppressed.getKind() == 0) { // if unit = Human Player
					busted++;
					msg = LocaleStrings.wrapString(4, currentOppressed.getName());
					SceneController.enqueueDialog( new IntroScreen(currentOppressed, msg) );
				}

				// Half is rounded down, so 9 resources discard 4 and 8 discard 4. AIs discard too,
				// but only humans count toward busted.
				int victimPayment = currentTotal / 2;
				currentOppressed.onDiscard(victimPayment);

				SceneController.broadcastMessage( LocaleStrings.buildMessage(3, new String[] { currentOppressed.getName(), String.valueOf(victimPayment) }), null );
			}
		}

		// The roller is told about busted humans, with an IntroScreen for a human and a timed
		// popup otherwise. The robber move comes only after all discards are queued.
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

		// Visits every player once, starting at startIndex and wrapping around. The check needs
		// exactly 5 idle turns, so the reset lets it trigger again only after the count climbs
		// back to 5.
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
    	// Returns the first human (kind 0) in index order, or null if there is none; clients treat
    	// it as the local player.
    	for (int i=0; i < game.getPlayerCount(); i++)
    		if (game.getPlayer(i).getKind() == 0)
    			return game.getPlayer(i);

    	return null;
	}

	public static Level parseMessage(byte[] msg) {
		// Wraps the whole message together with its command byte into the Level that connection
		// calls take.
		return new Level(msg,   msg[0]  );
	}
	
	// handles a rolled 7 on a client
	private void onSevenRolledOnClient(int robberIndex) {
		Unit controller = findLocalPlayer();

		// A local turn on a client means that the current player is human.
		boolean isLocalTurn = (game.getCurrentPlayer().getKind() == 0);
		Unit robber = game.getPlayer(robberIndex);

		String msg = LocaleStrings.wrapString(5, robber.getName());
		TimedPopup screen = new TimedPopup(LocaleStrings.getString(3),  msg);
		SceneController.enqueueDialog(screen);
		SceneController.broadcastMessage(msg, null);

		// Only during a local turn is a waiting dialog opened for the remote players that must
		// discard.
		if (isLocalTurn) {
			NullScene[] discarders = findRemoteDiscarders();
			System.out.println();
	    	// display the Screen if applicable.
			if (discarders.length > 0) {
				SetupScreen2 dialog = new SetupScreen2(5);
				dialog.setWaitingFor(discarders);
				SceneController.enqueueDialog( dialog );
			}
		}

		// Every player over 7 gets a popup here, including remote ones, but only the local
		// controller discards on this machine.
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

		// The robber is moved here only when it is the local player's turn.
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

		// When the roller is not remote, this machine opens the waiting dialog for remote
		// discarders; readDiscard, reached by command 15, removes each of them as its discard
		// arrives.
		boolean isLocalController = thief.getKind() != 2;
		if (isLocalController) {
			NullScene[] discarders = findRemoteDiscarders();
	    	// display the Screen if applicable.
			if (discarders.length > 0) {
				SetupScreen2 dialog = new SetupScreen2(5);
				dialog.setWaitingFor(discarders);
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

			// Remote units are skipped, so only local humans and AIs discard half here, and only
			// humans count as busted.
			if (unit.getKind() != 2 && total > 7) {
				if (unit.isHuman()) {
					bustedPlayer++;

					msg = LocaleStrings.wrapString(4, unit.getName());
					SceneController.enqueueDialog( new IntroScreen(unit, msg) );
				}

				unit.onDiscard( unit.totalResources() / 2 );
			}
		}

		// The bust notice goes only to a human thief.
		if (bustedPlayer > 0 && thief.getKind() == 0) {
			msg = LocaleStrings.wrapString(2, thief.getName());
			SceneController.enqueueDialog( new IntroScreen(thief, msg) );
		}

		// The robber is moved by the game's current player, not by the unit looked up from
		// robberIndex.
		game.getCurrentPlayer().onMoveRobber();
	}
	
}
