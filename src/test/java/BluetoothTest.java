/*
 * Runs the game's Bluetooth play between two JVMs. This one hosts, and a child JVM started from
 * BluetoothClient joins over BlueCove's emulated stack, served by an EmuServer process that is
 * started on a free port before any test. The class setup sets the stack's system properties in
 * this JVM and passes the same values to the client as JVM options. The teardown shuts the stack
 * down, clears those properties and stops the server. The first test feeds join and leave messages
 * straight into the host connection; the second drives the host's frames while a reader thread
 * collects the client's STATE and PIECES lines from its output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;

/**
 * A host (this JVM) and a client (BluetoothClient, a second JVM) on BlueCove's emulated stack,
 * with an EmuServer of their own on a free localhost port.
 */
public class BluetoothTest {

	/**
	 * Builds a command for the JVM this test runs on. It uses Surefire's test class path when that
	 * property is set and the JVM's own class path otherwise. The props go before the main class,
	 * so they are JVM options, and the args go after it, so they reach main. Standard error is
	 * merged into standard output, so one reader of getInputStream sees both.
	 */
	static Process java(String mainClass, String[] args, String[] props) throws Exception {
		Vector cmd = new Vector();
		cmd.addElement(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		String cp = System.getProperty("surefire.test.class.path");
		cmd.addElement("-cp");
		cmd.addElement(cp != null ? cp : System.getProperty("java.class.path"));
		for (int i = 0; i < props.length; i++)
			cmd.addElement(props[i]);
		cmd.addElement(mainClass);
		for (int i = 0; i < args.length; i++)
			cmd.addElement(args[i]);
		String[] c = new String[cmd.size()];
		cmd.copyInto(c);
		return new ProcessBuilder(c).redirectErrorStream(true).start();
	}

	static String port;
	static Process emu;
	static String[] stack;

	@BeforeClass
	public static void startEmuServer() throws Exception {
		// Port 0 lets the OS pick a free port; the socket is closed at once so that the EmuServer
		// can bind the same number.
		ServerSocket free = new ServerSocket(0);
		port = String.valueOf(free.getLocalPort());
		free.close();
		emu = java("com.intel.bluetooth.emu.EmuServer", new String[] { "--port", port },
				new String[] { "-Dbluecove.emulator.properties=stubs/bluecove-emu.properties" });
		// Pairs of property name and value, read two at a time here and in stopEmuServer.
		stack = new String[] { "bluecove.stack", "emulator", "bluecove.emu.rmiRegistryHost", "localhost",
				"bluecove.emu.rmiRegistryPort", port };
		// Waits until the server accepts a connection, trying up to 100 times 100 ms apart, about
		// ten seconds in all; the properties are set only after this loop.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("localhost", Integer.parseInt(port)).close();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		for (int i = 0; i < stack.length; i += 2)
			System.setProperty(stack[i], stack[i + 1]);
	}

	@AfterClass
	public static void stopEmuServer() throws Exception {
		// The stack is shut down before its properties are cleared and the server is stopped;
		// waitFor returns only when the server process has ended.
		BlueCoveImpl.shutdown();
		for (int i = 0; i < stack.length; i += 2)
			System.clearProperty(stack[i]);
		emu.destroy();
		emu.waitFor();
	}

	/** A join request as GameConnection.sendJoinRequest writes it, arriving from the client in the slot. */
	static Level join(String name, int slot) throws Exception {
		// Example: join("A", 0) writes the name with writeUTF (two length bytes, then its modified
		// UTF-8 bytes) and one zero byte, and wraps them as a type-0 Level arriving from slot 0.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(name);
		out.writeByte(0);
		return new Level(bytes.toByteArray(), 0, slot);
	}

	@Test(timeout = 120000)
	public void aClientThatJoinsTheLobbyAgainKeepsItsOwnSeat() throws Exception {
		Device.start();
		// Recorded so the finally block can put the canvas back to 4 or 5 for the tests that
		// follow.
		int before = CatanCanvas.getState();
		Vector players = new Vector();
		players.addElement(new AiPlayer(LocaleStrings.getStringArray(0)[0], 4, 4, 2, 0));
		// The two NullScene entries are the seats a device can take; the assertions below cast
		// them to Unit and read their device slot.
		players.addElement(new NullScene());
		players.addElement(new NullScene());
		try {
			SceneController.connection = GameConnection.createServer("Host");
			CatanCanvas.openPlayerSession(null, players);
			assertTrue(Device.awaitState(13, 500));
			GameConnection host = SceneController.connection;
			// A from slot 0 and B from slot 1 join, then A leaves and B's join arrives a second
			// time. The asserts require B to stay where it sits, at index 2 with device slot 1,
			// while the seat A freed shows -10, the value the other test reads as a seat without a
			// device.
			host.handleMessage(join("A", 0));
			host.handleMessage(join("B", 1));
			host.handleMessage(new Level(null, 2, 0)); // A leaves: its seat is free again
			host.handleMessage(join("B", 1));
			assertEquals(-10, ((Unit) players.elementAt(1)).getDeviceSlot());
			assertEquals(1, ((Unit) players.elementAt(2)).getDeviceSlot());
		} finally {
			// Closing the connection and clearing the shared static field keeps the next test from
			// finding this host still open.
			if (SceneController.connection != null)
				SceneController.connection.close();
			SceneController.connection = null;
			CatanCanvas.setState(before == 4 ? 4 : 5);
		}
	}

	@Test(timeout = 300000)
	public void clientFindsJoinsLoadsAndExchangesGameMessagesWithTheHost() throws Exception {
		// Left unset until the try gets that far, so the finally block knows what to undo.
		Process client = null;
		int before = -1;
		try {
			// the host: a computer player, the Bluetooth seat and another computer player, in the host lobby (13)
			Device.start();
			before = CatanCanvas.getState();
			Vector players = new Vector();
			String[] names = LocaleStrings.getStringArray(0);
			players.addElement(new AiPlayer(names[0], 4, 4, 2, 0));
			players.addElement(new NullScene());
			players.addElement(new AiPlayer(names[2], 4, 4, 3, 1));
			SceneController.connection = GameConnection.createServer("Host");
			CatanCanvas.openPlayerSession(null, players);
			assertTrue(Device.awaitState(13, 500));

			// The client runs headless, with src/main/resources patched into the java.base module,
			// and points its emulated stack at the same EmuServer port as the host.
			client = java("BluetoothClient", new String[0], new String[] { "-Djava.awt.headless=true",
					"--patch-module", "java.base=" + new File("src/main/resources").getAbsolutePath(),
					"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
					"-Dbluecove.emu.rmiRegistryPort=" + port });
			final BufferedReader out = new BufferedReader(new InputStreamReader(client.getInputStream()));
			final Vector lines = new Vector();
			// Reads the client's merged output until the stream ends, keeping only STATE and
			// PIECES lines. The Vector's synchronized methods let the test loop read it while this
			// thread appends. Any read error, such as the stream closing when the client is
			// destroyed, just ends the thread.
			Thread reader = new Thread() {
				public void run() {
					try {
						for (String l; (l = out.readLine()) != null;)
							if (l.startsWith("STATE") || l.startsWith("PIECES"))
								lines.addElement(l);
					} catch (Exception e) {
					}
				}
			};
			// As a daemon the reader never keeps the test JVM alive.
			reader.setDaemon(true);
			reader.start();

			int fire = Device.canvas.getKeyCode(Canvas.FIRE);
			boolean hostSawClient = false, clientSawHost = false;
			// 220 seconds, inside the test's 300-second timeout, so the asserts below still run
			// and print the collected lines.
			long end = System.currentTimeMillis() + 220000;
			while (System.currentTimeMillis() < end && !(hostSawClient && clientSawHost)) {
				// Each frame is given an elapsed time of 100 before it runs.
				CatanCanvas.frameDelta = 100L;
				// The host starts the game only once its Bluetooth seat holds a device slot other
				// than -10 and the client has reported STATE 15, its lobby. Until then each pass
				// just runs a frame.
				if (CatanCanvas.getState() == 13 && players.elementAt(1) instanceof Unit
						&& ((Unit) players.elementAt(1)).getDeviceSlot() != -10 && lines.contains("STATE 15"))
					Device.press(fire); // the client is seated: start the game, the wait screen (16) follows
				else
					Device.frame();
				Thread.sleep(5);
				// Once the host is in state 9 with loading done, the client's settlement shows as
				// player 1 holding at least one.
				if (CatanCanvas.getState() == 9 && !CatanCanvas.loading)
					hostSawClient = SceneController.getGame().getPlayer(1).getSettlements().size() > 0;
				for (int i = 0; i < lines.size(); i++) {
					String l = (String) lines.elementAt(i);
					// Example: "PIECES 2,0" and "PIECES 0,3" count, but "PIECES 0,0" does not,
					// since it both starts with "PIECES 0," and ends with ",0".
					clientSawHost |= l.startsWith("PIECES") && (!l.startsWith("PIECES 0,") || !l.endsWith(",0"));
				}
			}
			assertTrue("client joined the lobby: " + lines, lines.contains("STATE 15"));
			assertTrue("client loaded the host's game: " + lines, lines.contains("STATE 9"));
			assertTrue("the host's players' settlements reached the client: " + lines, clientSawHost);
			assertTrue("the client's settlement reached the host: " + lines, hostSawClient);
			// a saved game keeps the client's device address, which seats that device again when it is loaded
			ByteArrayOutputStream saved = new ByteArrayOutputStream();
			// A round trip through writeGame and readGame: the reloaded seat must name the device
			// whose address the connection lists at that seat's device slot.
			GameState.writeGame(SceneController.getGame(), new DataOutputStream(saved));
			Unit seat = GameState.readGame(new DataInputStream(new ByteArrayInputStream(saved.toByteArray()))).getPlayer(1);
			assertNotNull(seat.getDeviceName());
			assertEquals(SceneController.connection.getPeerAddresses()[seat.getDeviceSlot()], seat.getDeviceName());
			// a device search lists the devices that answer it, not those of an earlier one
			BluetoothDiscovery search = new BluetoothDiscovery();
			// The first inquiry is waited out and must find one device, the client. After the
			// client process has ended, a new inquiry's list is read right after it starts and
			// must already be empty, so starting an inquiry must drop the earlier results.
			assertTrue(search.startInquiry());
			while (search.isInquiring())
				Thread.sleep(100);
			assertEquals(1, search.getDiscoveredDevices().size());
			client.destroy();
			client.waitFor();
			assertTrue(search.startInquiry());
			assertTrue(search.getDiscoveredDevices().isEmpty());
		} finally {
			// The client is destroyed before the host closes its connection, and waited for last,
			// after the canvas state is restored.
			if (client != null)
				client.destroy();
			if (SceneController.connection != null)
				SceneController.connection.close();
			SceneController.connection = null;
			CatanCanvas.setState(before == 4 ? 4 : 5); // as found: other tests may start from the sound question
			if (client != null)
				client.waitFor();
		}
	}
}
