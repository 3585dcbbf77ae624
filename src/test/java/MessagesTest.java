/*
 * Checks the game's trade-offer messages and the Bluetooth framing of Levels. Offers are encoded
 * with MessageHandler and read back with Offer.read. Levels go through L2capConnectionHandler's
 * private sendMessage and readMessage, reached by reflection, over Link, which queues each sent
 * frame for receive to take in order. Each test starts from a fresh three-player game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.UUID;

import org.junit.Before;
import org.junit.Test;

/**
 * Trade offers as MessageHandler writes and reads them (messages 11 and 12), and Levels as
 * L2capConnectionHandler frames them for the Bluetooth link, over an in-memory 48-byte link.
 */
public class MessagesTest {

	Unit a, b, c;

	@Before
	public void newGame() throws Exception {
		Device.start();
		a = new AiPlayer("A", 3, 3, 3, 0);
		b = new AiPlayer("B", 3, 3, 3, 1);
		c = new AiPlayer("C", 3, 3, 3, 2);
		RulesTest.startGame(new Unit[] { a, b, c });
	}

	/** The device's side of an L2CAP channel with a 48-byte MTU: the frames sent, in order. */
	static final class Link implements L2CAPConnection {
		/**
		 * Frames in send order; send appends a copy and receive takes the first.
		 */
		final Vector frames = new Vector();

		public int getTransmitMTU() {
			return 48;
		}

		public int getReceiveMTU() {
			return 48;
		}

		public void send(byte[] frame) {
			frames.addElement(frame.clone());
		}

		/**
		 * Callers must check ready first, since elementAt throws on an empty queue. The buffer
		 * must be large enough for a whole frame.
		 */
		public int receive(byte[] buffer) {
			byte[] frame = (byte[]) frames.elementAt(0);
			frames.removeElementAt(0);
			System.arraycopy(frame, 0, buffer, 0, frame.length);
			return frame.length;
		}

		public boolean ready() {
			return !frames.isEmpty();
		}

		public void close() {
		}
	}

	static void send(Level level, Link link) throws Exception {
		Method send = L2capConnectionHandler.class.getDeclaredMethod("sendMessage", Level.class, L2CAPConnection.class);
		send.setAccessible(true);
		send.invoke(null, level, link);
	}

	static Level receive(Link link) throws Exception {
		Method read = L2capConnectionHandler.class.getDeclaredMethod("readMessage", L2CAPConnection.class);
		read.setAccessible(true);
		// A handler built with empty names only to call its instance method readMessage.
		return (Level) read.invoke(new L2capConnectionHandler("", "", null, 0), link);
	}

	@Test
	public void aTradeOfferGoesOutAsMessage11AndTheAnswersComeBackAsMessage12() throws Exception {
		Offer offer = new Offer(a, new int[] { 0, 0, 1, 0, 0 }, new int[] { 2, 0, 0, 0, 0 });
		byte[] msg = MessageHandler.encodeOffer(a, offer, false);
		assertEquals(11, msg[0]);
		// Offer.read starts after the message's first two bytes, the first of which is the type.
		Offer read = Offer.read(new DataInputStream(new ByteArrayInputStream(msg, 2, msg.length - 2)));
		assertSame(a, read.owner);
		assertArrayEquals(offer.offered, read.offered);
		assertArrayEquals(offer.requested, read.requested);

		SceneController.sendTradeOffer(a, offer);
		// c answers with an Offer holding no data, a refusal. b's mirrored offer, encoded with
		// true, goes out as message 12 and round-trips through the link before reaching the
		// handler.
		SceneController.sendTradeAnswer(c, new Offer(c));
		// b's acceptance comes over the Bluetooth link, as a client's message does
		Link link = new Link();
		send(MessageHandler.parseMessage(MessageHandler.encodeOffer(b, new Offer(b, offer.requested, offer.offered), true)), link);
		Level got = receive(link);
		assertEquals(12, got.getType());
		SceneController.getMessageHandler().handleMessage(got.getData(), true);

		Vector answers = SceneController.getTradeAnswers();
		// The test requires b's acceptance first, ahead of c's refusal, which was sent earlier.
		assertEquals(2, answers.size());
		Offer yes = (Offer) answers.elementAt(0);
		Offer no = (Offer) answers.elementAt(1);
		assertSame(b, yes.owner);
		assertArrayEquals(new int[] { 2, 0, 0, 0, 0 }, yes.offered);
		assertArrayEquals(new int[] { 0, 0, 1, 0, 0 }, yes.requested);
		assertTrue(offer.matches(yes) && yes.matches(offer));
		assertSame(c, no.owner);
		assertFalse(no.hasData());
		assertFalse(offer.matches(no) || no.matches(offer));
	}

	@Test
	public void aRemotePlayersWaitStillQueuedWhenItsTurnEndsGivesWayToTheNextPlayer() {
		// a's turn as a remote player's (NullScene) starts while a popup still shows: its wait queues behind it
		SceneController.enqueueDialog(new TimedPopup("", ""));
		SceneController.enqueueDialog(new SetupScreen2(a.getId()));
		SceneController.advanceDialog();
		// a's end of turn arrives before the popup has timed out: the popup runs to its end, then the wait gives way
		SceneController.getGame().advanceTurn();
		SceneController.finishUnitTurn(b, a);
		assertTrue(SceneController.getCurrentDialog() instanceof TimedPopup);
		long delta = CatanCanvas.frameDelta;
		// Three ticks with a frame time of 100000 let the popup time out and the queued dialogs
		// move on; the turn must then be B's, at substate 0.
		CatanCanvas.frameDelta = 100000L;
		for (int i = 0; i < 3; i++)
			SceneController.tick();
		CatanCanvas.frameDelta = delta;
		assertTrue(String.valueOf(SceneController.getCurrentDialog()).indexOf("player: B, substate:0") >= 0);
	}

	@Test
	public void anOfferMatchesOnlyItsMirror() {
		Offer offer = new Offer(a, new int[] { 0, 0, 1, 0, 0 }, new int[] { 2, 0, 0, 0, 0 });
		// An offer never matches itself; the other two differ from the mirror in the amount given
		// back or in asking for an extra kind.
		assertFalse(offer.matches(offer));
		assertFalse(offer.matches(new Offer(b, new int[] { 1, 0, 0, 0, 0 }, new int[] { 0, 0, 1, 0, 0 })));
		assertFalse(offer.matches(new Offer(b, new int[] { 2, 0, 0, 0, 0 }, new int[] { 0, 0, 1, 1, 0 })));
	}

	@Test
	public void aLevelGoesOutInFramesOf48BytesAfterAFrameCountAndIsReadBackWhole() throws Exception {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		Link link = new Link();
		// Example: 100 data bytes plus a 6-byte header (slot 2, type 4, length 100 as a big-endian
		// int) make 106 bytes. These fill three 48-byte frames, so a one-byte count frame {3}
		// comes first, 4 frames in all. The second frame starts 2, 4, 0, 0, 0, 100, then the data
		// 0, 1.
		send(new Level(data, 4, 2), link);
		assertEquals(4, link.frames.size());
		assertArrayEquals(new byte[] { 3 }, (byte[]) link.frames.elementAt(0));
		byte[] head = (byte[]) link.frames.elementAt(1);
		assertEquals(48, head.length);
		assertArrayEquals(new byte[] { 2, 4, 0, 0, 0, 100, 0, 1 }, new byte[] { head[0], head[1], head[2], head[3], head[4], head[5], head[6], head[7] });
		Level got = receive(link);
		assertEquals(4, got.getType());
		assertEquals(2, got.getSlot());
		assertArrayEquals(data, got.getData());

		// A Level with no data still sends the count frame and one frame holding the header.
		send(new Level(-2), link);
		assertEquals(2, link.frames.size());
		got = receive(link);
		assertEquals(-2, got.getType());
		assertEquals(0, got.getData().length);

		// a saved game's board can take more than 127 frames: the count is read unsigned
		data = new byte[200 * 48];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i / 48);
		// 9600 data bytes plus the 6 header bytes need 201 frames, 202 with the count frame; 201
		// read as a signed byte would be negative.
		send(new Level(data, 4, 1), link);
		assertEquals(202, link.frames.size());
		got = receive(link);
		assertArrayEquals(data, got.getData());
	}

	@Test
	public void aServiceAskedForAuthenticationAndEncryptionRegistersWithThem() throws Exception {
		Field url = L2capConnectionHandler.class.getDeclaredField("server_url");
		url.setAccessible(true);
		UUID uuid = new UUID("2077331091ce11dc83140800200c9a66", false);
		// Casting null picks between the client constructor (BluetoothConnection) and the host one
		// (ConnectionServer). The three booleans after the name come out as authenticate,
		// authorize and encrypt, in that order, at the URL's end.
		String client = (String) url.get(new L2capConnectionHandler(uuid, "c", true, false, true, (BluetoothConnection) null));
		assertTrue(client, client.endsWith(";authenticate=true;authorize=false;encrypt=true"));
		String host = (String) url.get(new L2capConnectionHandler(uuid, "h", true, true, false, (ConnectionServer) null));
		assertTrue(host, host.endsWith(";authenticate=true;authorize=true;encrypt=false"));
	}
}
