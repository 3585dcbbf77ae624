/**
 * Told by BluetoothDiscovery about the progress of a device inquiry and a service search.
 */
interface DiscoveryCallback {

	void onDeviceDiscovered();

	void onInquiryCompleted();

	void onServiceSearchCompleted();
}
