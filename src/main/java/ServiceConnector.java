import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * The client lobby (CatanCanvas state 15). State 5 connects to the host found in the
 * device list, in a worker thread: GameConnection.createClient with the player's own name and
 * avatar (SetupScreen), then the client service and the registration with the host's handshake
 * service. State 0: joined, waiting for the host to start the game (set by GameConnection when
 * the host's link comes up and when it acknowledges the join). The host's message 4 then loads
 * the game (LoadGameThread), which closes this lobby.
 */
public final class ServiceConnector implements Runnable {

	private final ServiceRecord record;

	private String hostName;

	private Panel panel;

	private int state = -1;

	private volatile boolean connecting;

	// discovery is the search that found the host; the lobby needs only its record
	public ServiceConnector(ServiceRecord record, BluetoothDiscovery discovery) {
		this.record = record;
		// Until loadDevices finds a friendly name, the host is shown by its address.
		this.hostName = record.getHostDevice().getBluetoothAddress();
	}

	public final void setState(int newState) {
		// Entering the same state again is ignored, so the worker thread starts only once per
		// entry to state 5.
		if (newState == state) {
			return;
		}
		state = newState;
		// The previous state's panel is closed before the new one opens.
		close();
		switch (newState) {
		case 5:
			panel = MapScreen.createPanel(hostName, LocaleStrings.getString(101), 3);
			panel.open();
			CatanCanvas.setSlots(-1, -1);
			// Set before the thread starts, so the cancel key is ignored from the first frame on.
			connecting = true;
			new Thread(this).start();
			break;
		case 0:
			panel = MapScreen.createPanel(hostName, LocaleStrings.getString(102), 3);
			panel.open();
			CatanCanvas.setSlots(-1, 1);
			break;
		}
	}

	// connects to the host (state 5)
	public final void run() {
		SetupScreen setup = CatanCanvas.getSetupScreen();
		GameConnection connection = GameConnection.createClient(setup.getClientName(), record, setup.getClientPortrait());
		// Stored even when null, so a failed attempt replaces any earlier connection.
		SceneController.connection = connection;
		if (connection == null || !connection.startClientService() || !connection.registerWithHost()) {
			// A failure at any of the three steps shows the same dialog; handleInput then leaves
			// the lobby on any answer.
			GameConnection.showMessage(8);
		} else if (state == 5) {
			// registered: the host dials back, until then the join can be cancelled
			CatanCanvas.setSlots(-1, 1);
		}
		// Cleared whether the join worked or not. The field is volatile because handleInput reads
		// it on the game thread.
		connecting = false;
	}

	/**
	 * Takes the devices the search found and names the host after the one the game runs on.
	 */
	public final void loadDevices(Vector remoteDevices) {
		String address = record.getHostDevice().getBluetoothAddress();
		for (int i = 0; i < remoteDevices.size(); i++) {
			RemoteDevice device = (RemoteDevice) remoteDevices.elementAt(i);
			if (address.equals(device.getBluetoothAddress())) {
				try {
					// false: the cached name is asked for. An IOException falls back to the
					// address.
					hostName = device.getFriendlyName(false);
				} catch (IOException e) {
					hostName = address;
				}
				if (panel != null) {
					panel.caption = hostName;
				}
				break;
			}
		}
	}

	public final void handleInput() {
		if (GameConnection.isDialogShowing()) {
			// connection failed, refused or lost: any answer leaves the lobby
			if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(10)) {
				GameConnection.dismissDialog();
				CatanCanvas.setState(5);
			} else {
				GameConnection.activeDialog.handleInput();
			}
			return;
		}
		// While the worker is still connecting, the cancel key does nothing.
		if (!connecting && KeyHandler.isJustPressed(10)) {
			// tell the host this player leaves
			SceneController.connection.sendLeaveAndWait();
			CatanCanvas.setState(5);
			return;
		}
		panel.handleInput();
	}

	// leaving state 15: the connection lives on as SceneController.connection
	public final void shutdown() {
		close();
		panel = null;
	}

	public final void close() {
		if (panel != null) {
			panel.close();
		}
	}
}
