import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * The device list (CatanCanvas state 14): searches for devices, lets DeviceNameResolver
 * fill in their names, lists them and searches the picked one for the game's service.
 * When a game is found its record is kept in serviceRecord and the client lobby (state 15) follows.
 * States: 0 searching for devices, 1 reading their names, 2 list shown, 3 searching the picked device.
 */
public final class DeviceListScene implements DiscoveryCallback {

	final BluetoothDiscovery discovery;

	ServiceRecord serviceRecord;

	// one MenuItem per discovered device, in the order of discovery.getDiscoveredDevices()
	Vector deviceNames;

	int state = -1;

	private Panel panel;

	private volatile boolean searchDone;

	public DeviceListScene(BluetoothDiscovery discovery) {
		this.discovery = discovery;
		discovery.setListener(this);
		setState(0);
	}

	public final void setState(int newState) {
		if (panel != null) {
			panel.close();
		}
		state = newState;
		switch (newState) {
		case 0:
			panel = MapScreen.createPanel(LocaleStrings.getString(34), LocaleStrings.getString(72), 3);
			panel.open();
			CatanCanvas.setSlots(-1, 3);
			if (!discovery.startInquiry()) {
				setState(2);
				CatanCanvas.showMessage(LocaleStrings.getString(69), LocaleStrings.getString(71));
			}
			break;
		case 1:
			panel = MapScreen.createPanel(LocaleStrings.getString(34), LocaleStrings.getString(73), 3);
			panel.open();
			CatanCanvas.setSlots(-1, 3);
			new DeviceNameResolver(this, discovery.getDiscoveredDevices()).start();
			break;
		case 2:
			if (deviceNames == null || deviceNames.isEmpty()) {
				// nothing found: the left key searches again
				panel = MapScreen.createPanel(LocaleStrings.getString(34), LocaleStrings.getString(75), 3);
			} else {
				panel = new Panel(LocaleStrings.getString(74), 160, 120, 3, CatanCanvas.layout);
				for (int i = 0; i < deviceNames.size(); i++) {
					panel.addItem((MenuItem) deviceNames.elementAt(i));
				}
			}
			panel.open();
			CatanCanvas.setSlots(0, 3);
			break;
		case 3:
			RemoteDevice device = (RemoteDevice) discovery.getDiscoveredDevices().elementAt(panel.getSelectedIndex());
			panel = MapScreen.createPanel(LocaleStrings.getString(34), LocaleStrings.getString(76), 3);
			panel.open();
			CatanCanvas.setSlots(-1, 3);
			searchDone = false;
			discovery.searchServices(device, GameConnection.serverUuid);
			if (!discovery.isSearching()) {
				// the search could not start: no callback will come
				searchDone = true;
			}
			break;
		}
	}

	public final void handleInput() {
		if (KeyHandler.isJustPressed(10)) {
			CatanCanvas.setState(5);
			return;
		}
		switch (state) {
		case 2:
			if (deviceNames == null || deviceNames.isEmpty()) {
				if (KeyHandler.isJustPressed(9) || KeyHandler.isJustPressed(4)) {
					setState(0);
				}
			} else if (panel.handleInput()) {
				setState(3);
			}
			break;
		case 3:
			if (searchDone) {
				ServiceRecord[] records = discovery.getServiceRecords();
				if (records != null && records.length > 0) {
					serviceRecord = records[0];
					CatanCanvas.setState(15);
				} else {
					setState(2);
					CatanCanvas.showMessage(LocaleStrings.getString(69), LocaleStrings.getString(77));
				}
			}
			break;
		default:
			panel.handleInput();
			break;
		}
	}

	public final void leaveState() {
		discovery.setListener(null);
		if (discovery.isInquiring()) {
			discovery.stopInquiry();
		}
		if (discovery.isSearching()) {
			discovery.stopServiceSearch();
		}
		if (panel != null) {
			panel.close();
		}
	}

	public final void onDeviceDiscovered() {
		// show how many devices have answered so far
		panel.caption = new StringBuffer().append(LocaleStrings.getString(34)).append(" (")
				.append(discovery.getDiscoveredDevices().size()).append(')').toString();
	}

	public final void onInquiryCompleted() {
		if (state == 0) {
			setState(1);
		}
	}

	public final void onServiceSearchCompleted() {
		searchDone = true;
	}
}
