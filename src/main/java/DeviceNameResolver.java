/*
 * Runs as a thread that builds one menu item per discovered Bluetooth device and stores the list
 * in the owner. Each item is labelled with the device's friendly name, without forcing a new
 * remote query. When the list is done, it moves the owner from state 1 to state 2, but only if the
 * canvas state is still 14.
 */
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.RemoteDevice;

final class DeviceNameResolver extends Thread {

	private final Vector devices;
	private final DeviceListScene owner;

	DeviceNameResolver(DeviceListScene owner, Vector devices) {
		this.owner = owner;
		this.devices = devices;
	}
	public final void run() {
		owner.deviceNames =
			new Vector(devices.size());

		for (int i = 0; i < devices.size(); i++) {
			RemoteDevice device = null;
			try {
				device = (RemoteDevice)devices.elementAt(i);
				owner.deviceNames.addElement(MenuItem.createImageItem(null, device.getFriendlyName(false)));
			} catch (IOException e) {
				new StringBuffer().append("failed to get name from: ").append(device.getBluetoothAddress()).toString();
				// listed under its address, so that item i stays device i
				owner.deviceNames.addElement(MenuItem.createImageItem(null, device.getBluetoothAddress()));
			}
		}
		if (CatanCanvas.getState() == 14 && owner.state == 1) {
			owner.setState(2);
		}
	}
}
