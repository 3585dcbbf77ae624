/**
 * A recent Bluetooth peer: its address and friendly name, kept by BluetoothDiscovery
 * in the BLUETOOTH_SETTINGS record.
 */
final class SavedDevice {

	private final String address;

	private String name;

	SavedDevice(String address, String name) {
		this.address = address;
		this.name = name;
	}

	public final String getAddress() {
		return address;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
