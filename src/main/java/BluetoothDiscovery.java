/*
 * Wraps the JSR-82 discovery agent for two tasks: a general inquiry that collects nearby remote
 * devices, and a service search on one device for a single UUID. The agent calls back into the
 * DiscoveryListener methods here. Those update the device list, the inquiring and searching flags
 * and the collected service records, then notify the optional DiscoveryCallback. Static helpers
 * also keep a short list of recently seen address and name pairs, which can be written to and read
 * back from a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothDiscovery implements DiscoveryListener {

	private LocalDevice localDevice = null;

	private DiscoveryAgent discoveryAgent = null;

	/**
	 * Holds RemoteDevice objects found by the current inquiry, with no duplicate addresses;
	 * cleared when a new inquiry starts.
	 */
	private volatile Vector discoveredDevices = new Vector();

	private boolean inquiring = false;

	/**
	 * Records from the latest service search, accumulated across servicesDiscovered callbacks;
	 * null until any arrive.
	 */
	private ServiceRecord[] serviceRecords = null;

	private boolean searching = false;

	/**
	 * Transaction id of the running service search, or -1 when none is known.
	 */
	private int searchTransactionId = -1;

	/**
	 * Most recent saved devices, oldest first, kept to 5 by putSavedEntry.
	 */
	private static Vector savedEntries = new Vector(5);

	/**
	 * Attribute ids requested with each service search.
	 */
	private static final int[] searchAttributeIds = new int[] { 256, 257, 258, 11 };

	private DiscoveryCallback listener;

	public BluetoothDiscovery() throws BluetoothStateException {
		localDevice = LocalDevice.getLocalDevice();
		discoveryAgent = localDevice.getDiscoveryAgent();
	}

	public final void setListener(DiscoveryCallback listener) {
		this.listener = listener;
	}

	public final void stopInquiry() {
		discoveryAgent.cancelInquiry(this);
	}

	public final void stopServiceSearch() {
		if (searchTransactionId >= 0) {
			discoveryAgent.cancelServiceSearch(searchTransactionId);
		}
	}

	public final boolean startInquiry() {
		return beginInquiry(DiscoveryAgent.GIAC);
	}

	/**
	 * Refuses to start while an inquiry is flagged as running or when the local device cannot be
	 * obtained; clears the previous results before asking the agent.
	 */
	private boolean beginInquiry(int accessCode) {
		if (inquiring) {
			return false;
		}
		try {
			LocalDevice.getLocalDevice();
		} catch (BluetoothStateException e) {
			return false;
		}
		try {
			discoveredDevices.removeAllElements();
			if (discoveryAgent.startInquiry(accessCode, this)) {
				inquiring = true;
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			inquiring = false;
			return false;
		}
	}

	public final void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
		// Devices whose major device class shares no bit with 1536 are ignored entirely.
		if ((cod.getMajorDeviceClass() & 1536) == 0) {
			return;
		}
		boolean already = false;
		for (int i = 0; i < discoveredDevices.size(); i++) {
			RemoteDevice dev = (RemoteDevice) discoveredDevices.elementAt(i);
			if (dev.getBluetoothAddress()
					.equals(device.getBluetoothAddress())) {
				already = true;
				break;
			}
		}
		if (!already) {
			discoveredDevices.addElement(device);
		}
		// The listener is told on every accepted callback, including repeats of a device already
		// in the list.
		if (listener != null) {
			listener.onDeviceDiscovered();
			new StringBuffer().append("device discovered: ").append(
					device.getBluetoothAddress()).toString();
		}
	}

	/**
	 * Only a normal completion notifies the listener; a terminated or failed inquiry just clears
	 * the flag.
	 */
	public final void inquiryCompleted(int code) {
		inquiring = false;

		switch (code) {
		case INQUIRY_COMPLETED:
			if (listener != null) {
				listener.onInquiryCompleted();
			}
			return;
		default:
		}
	}

	public final void searchServices(RemoteDevice device, UUID uuid) {
		// Drops earlier records so results from this search are not mixed with the previous one.
		searching = true;
		serviceRecords = null;
		final UUID[] uuids = new UUID[] { uuid };
		try {
			searchTransactionId = discoveryAgent.searchServices(searchAttributeIds,
					uuids, device, this);
		} catch (BluetoothStateException e) {
			// On failure the flag is cleared and no completion callback follows.
			searching = false;
		}
	}

	public final void serviceSearchCompleted(int transId, int reason) {
		searching = false;
		searchTransactionId = -1;
		if (listener != null) {
			listener.onServiceSearchCompleted();
		}
	}

	/**
	 * Appends each batch to the earlier ones; e.g. batches of 2 and then 3 records give an array
	 * of 5 in arrival order.
	 */
	public final void servicesDiscovered(int transId, ServiceRecord[] records) {
		if (serviceRecords != null) {
			ServiceRecord[] all = new ServiceRecord[serviceRecords.length + records.length];
			System.arraycopy(serviceRecords, 0, all, 0, serviceRecords.length);
			System.arraycopy(records, 0, all, serviceRecords.length, records.length);
			records = all;
		}
		serviceRecords = records;
	}

	public final boolean isInquiring() {
		return this.inquiring;
	}

	public final boolean isSearching() {
		return this.searching;
	}

	public final Vector getDiscoveredDevices() {
		return this.discoveredDevices;
	}

	public final ServiceRecord[] getServiceRecords() {
		return this.serviceRecords;
	}

	public static boolean isBluetoothAvailable() {
		try {
			LocalDevice localDevice = LocalDevice.getLocalDevice();
			localDevice.getDiscoveryAgent();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Updates the name when the address is already saved, keeping its position; otherwise appends
	 * and, past 5 entries, removes the oldest at index 0. Null arguments are ignored.
	 */
	public static void putSavedEntry(String address, String name) {
		if (address == null || name == null) {
			return;
		}
		boolean already = false;
		for (int i = 0; i < savedEntries.size(); i++) {
			SavedDevice entry = (SavedDevice) savedEntries.elementAt(i);
			if (entry.getAddress().compareTo(address) == 0) {
				entry.setName(name);
				already = true;
				break;
			}
		}
		if (already) {
			return;
		}
		savedEntries.addElement(new SavedDevice(address, name));
		if (savedEntries.size() > 5) {
			savedEntries.removeElementAt(0);
		}
	}

	/**
	 * Record layout: one count byte, then address and name as UTF strings per entry. The list is
	 * replaced before reading, so a read that fails midway leaves only the entries read so far; a
	 * missing record leaves the current list untouched.
	 */
	public static void loadSavedEntries(String recordName) {
		DataInputStream in = null;
		int n = 0;
		SavedDevice entry;
		try {
			final byte[] array = RecordStoreUtil.loadRecord(recordName);
			if (array == null) {
				return;
			}
			in = new DataInputStream(new ByteArrayInputStream(array));
			n = in.readByte();
			savedEntries = new Vector(n);
			for (int i = 0; i < n; i++) {
				entry = new SavedDevice(in.readUTF(), in.readUTF());
				savedEntries.addElement(entry);
			}
			in.close();
		} catch (Exception e) {
			return;
		}
	}

	public static void storeSavedEntries(String recordName) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dataOutputStream = null;
		byte[] record = null;
		SavedDevice entry = null;
		try {
			baos = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(baos);
			// The count is written as one byte, matching the readByte in loadSavedEntries.
			dataOutputStream.writeByte(savedEntries.size());
			for (int i = 0; i < savedEntries.size(); i++) {
				entry = (SavedDevice) savedEntries.elementAt(i);
				dataOutputStream.writeUTF(entry.getAddress());
				dataOutputStream.writeUTF(entry.getName());
			}
			record = baos.toByteArray();
			dataOutputStream.close();
			RecordStoreUtil.saveRecord(recordName, record);
		} catch (Exception e) {
			return;
		}
	}

	public static Vector getSavedEntries() {
		return savedEntries;
	}

	/**
	 * Returns the platform's limit on simultaneous connections, or 0 if the property is missing or
	 * not a number.
	 */
	public static int getMaxConnections() {
		try {
			return Integer.parseInt(LocalDevice
					.getProperty("bluetooth.connected.devices.max"));
		} catch (Exception e) {
			new StringBuffer()
					.append("failed to get maxConnections Property: ").append(
							e).toString();
		}
		return 0;
	}
}
