/*
 * Hosts a Bluetooth L2CAP game session. One handler advertises the service and receives each
 * joining client's handshake. Each accepted client gets its own handler in a fixed array of slots
 * sized by the platform's connection limit. Messages with command -1 or higher, and commands -2
 * and -6, go to the GameConnection listener. A -3 handshake is stored and answered with the chosen
 * slot. acceptClient then reads it, opens a connection back to the client and starts a
 * ClientConnector for that slot.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;

public final class ConnectionServer {
	private L2capConnectionHandler handshakeService;

	private L2capConnectionHandler[] slots;

	private int maxConnections;

	private Level handshakeMessage;

	private String serviceName;

	private UUID serviceUuid;

	protected GameConnection listener;

	/**
	 * Slot chosen for the client being admitted; -2 means no slot is available.
	 */
	private int pendingSlot = -2;

	/**
	 * When set, position i holds the only address allowed into slot i; when null, any address goes
	 * to the first free slot.
	 */
	private String[] allowedAddresses;

	protected final LocalDevice localDevice;

	public ConnectionServer(String name, UUID serviceId,
			GameConnection listener) throws BluetoothStateException {
		this.listener = listener;
		this.serviceName = name;
		this.serviceUuid = serviceId;
		try {
			this.localDevice = LocalDevice.getLocalDevice();
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			this.maxConnections = BluetoothDiscovery.getMaxConnections();
			new StringBuffer().append("maxConnections = ")
					.append(this.maxConnections).toString();
			startService();
			// The slot count equals getMaxConnections, so it is 0 when that property cannot be
			// read.
			this.slots = new L2capConnectionHandler[this.maxConnections];
		} catch (Exception error) {
			throw error;
		}
	}

	public final void setAllowedAddresses(String[] addresses) {
		allowedAddresses = addresses;
	}

	public final String[] getConnectedAddresses() {
		String[] addresses = new String[slots.length];
		for (int i = 0; i < addresses.length; i++) {
			if (slots[i] != null) {
				addresses[i] = slots[i].remoteAddr;
			}
		}
		return addresses;
	}

	public final void setListener(GameConnection listener) {
		this.listener = listener;
	}

	public final int getSlotCount() {
		return this.slots.length;
	}

	/**
	 * A slot counts as valid only while it holds a handler with a device name.
	 */
	private boolean isValidSlot(int slotIndex) {
		if (slotIndex < 0 || slotIndex >= slots.length || slots[slotIndex] == null
				|| slots[slotIndex].deviceName == null) {
			return false;
		}
		return true;
	}

	public final boolean reconnectSlot(int slotIndex) {
		// Reconnects only a registered slot whose link is currently down and returns the handler's
		// connect result.
		if (isValidSlot(slotIndex) && !isSlotActive(slotIndex)) {
			return slots[slotIndex].connect();
		}
		return false;
	}

	public final void closeSlot(int slotIndex) {
		if (isValidSlot(slotIndex) && isSlotActive(slotIndex)) {
			slots[slotIndex].exit();
		}
	}

	public final boolean startService() {
		if (handshakeService != null) {
			return handshakeService.start();
		}
		this.handshakeService = new L2capConnectionHandler(serviceUuid, serviceName,
				false, false, false, this);
		return this.handshakeService.start();
	}

	public final void stopService() {
		if (handshakeService != null) {
			handshakeService.stop();
		}
	}

	public final void shutdown() {
		// With the listener cleared first, onConnectionLost has no one to notify while the slots
		// are closed.
		listener = null;
		this.stopService();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				slots[i].exit();
			}
		}
	}

	public final boolean isSlotActive(int slotIndex) {
		if (slotIndex >= 0 && slotIndex <= slots.length - 1
				&& slots[slotIndex] != null) {
			return slots[slotIndex].isConnected();
		}
		return false;
	}

	/**
	 * Without an allow list, picks the first slot that is empty or disconnected. With one, picks
	 * the index whose entry equals remoteAddress, whether or not that slot is in use; e.g. list
	 * {null, "A", "B"} and address "B" give slot 2.
	 */
	private void findFreeSlot(String remoteAddress) {
		if (allowedAddresses == null) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == null || !slots[i].isConnected()) {
					this.pendingSlot = i;
					return;
				}
			}
		} else {
			for (int i = 0; i < allowedAddresses.length; i++) {
				if (allowedAddresses[i] != null
						&& remoteAddress.equals(allowedAddresses[i])) {
					this.pendingSlot = i;
					return;
				}
			}
		}
		this.pendingSlot = -2;
	}

	public final void broadcast(Level msg, int exceptSlot) {
		// The one message object is queued to every filled slot except exceptSlot, connected or
		// not; pass -1 to include all.
		msg.returnAddress = -1;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && i != exceptSlot) {
				new StringBuffer().append("broadcast to ").append(i).toString();
				slots[i].queueMessage(msg);
			}
		}
	}

	public final void sendTo(int type, int slotIndex) {
		sendToSlot(new Level(type), slotIndex);
	}

	public final void sendToSlot(Level msg, int slotIndex) {
		if (slots[slotIndex] != null) {
			msg.returnAddress = -1;
			slots[slotIndex].queueMessage(msg);
		}
	}

	protected final void dispatch(Level msg) {
		if (msg.getCommand() < -1) {
			if (msg.getCommand() == -2) {
				if (this.listener != null) {
					this.listener.handleMessage(msg);
					return;
				}
			} else if (msg.getCommand() == -3) {
				this.handshakeMessage = msg;
				// The reply carries the slot number as a single byte: command -4 when a slot was
				// found, or -5 with -2 as the byte when none was.
				findFreeSlot(this.handshakeService.remoteAddr);
				this.handshakeService.queueMessage(new Level(new byte[] {
						(byte) this.pendingSlot }, this.pendingSlot != -2 ? -4
						: -5));
				return;
			} else if (msg.getCommand() == -6) {
				if (this.listener != null) {
					this.listener.handleMessage(msg);
					return;
				}
			} else {
				new StringBuffer().append("unknown message cmd: ")
						.append(msg.getCommand()).toString();
			}
		} else if (this.listener != null) {
			this.listener.handleMessage(msg);
		}
	}

	public final void onConnectionLost(L2capConnectionHandler client) {
		int foundSlot = -2;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i] == client) {
				foundSlot = i;
				break;
			}
		}
		L2capConnectionHandler lostClient = null;
		if (foundSlot >= 0 && foundSlot < slots.length
				&& slots[foundSlot] != null) {
			lostClient = slots[foundSlot];
		}
		// A handler marked stopping, as removeSlot does before exit, is being closed on purpose
		// and is not reported as lost.
		if (listener != null && lostClient != null && !lostClient.stopping) {
			new StringBuffer().append("connection to slot ").append(foundSlot)
					.append(" lost").toString();
			listener.onClientLost(foundSlot);
		}
	}

	public final void onMessageSent(Level msg) {
		// Only game messages, command -1 or above, are reported back; handshake traffic stays
		// internal.
		if (msg.getCommand() > -1 && this.listener != null) {
			this.listener.onMessageSent(msg);
		}
	}

	/**
	 * Does nothing until dispatch has stored a handshake. Advertising stops when there is only one
	 * slot or this client brings active links up to maxConnections. The handshake data holds the
	 * client's service URL and then its name as UTF strings; if they cannot be read, the client is
	 * not admitted and the handshake stays stored.
	 */
	protected final void acceptClient(String remoteAddress) {
		if (handshakeMessage == null) {
			return;
		}
		int activeCount = 0;
		for (int i = 0; i < slots.length; i++) {
			if (isSlotActive(i)) {
				activeCount++;
			}
		}
		if (slots.length == 1
				|| activeCount + 1 == this.maxConnections) {
			stopService();
		}
		String clientServiceUrl = null;
		String clientName = null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					handshakeMessage.data));
			clientServiceUrl = in.readUTF();
			clientName = in.readUTF();
			in.close();
			new StringBuffer().append("clientName: ").append(clientName)
					.toString();
			new StringBuffer().append("client service url: ")
					.append(clientServiceUrl).toString();
			// Records the device seen by the advertising handler in the saved-device list.
			BluetoothDiscovery.putSavedEntry(this.handshakeService.remoteAddr,
					this.handshakeService.remoteName);
		} catch (Exception e) {
			new StringBuffer()
					.append("failed to process client handshake data: ").append(
							e).toString();
			return;
		}
		findFreeSlot(remoteAddress);
		if (this.pendingSlot != -2) {
			int slotIndex = this.pendingSlot;
			// Both MTUs are fixed at 48 bytes on the connection back to the client.
			final String mtuParams = ";ReceiveMTU=48;TransmitMTU=48";
			final String serviceUrl = new StringBuffer()
					.append(clientServiceUrl).append(mtuParams).toString();

			// The new handler replaces whatever held this slot before, and clearing
			// handshakeMessage stops the same handshake from being accepted twice.
			L2capConnectionHandler clientConnection = new L2capConnectionHandler(
					clientName, serviceUrl, this, slotIndex);
			slots[slotIndex] = clientConnection;

			handshakeMessage = null;

			new StringBuffer().append("client registered at server, name: ")
					.append(clientConnection.deviceName).append(" slot: ").append(
							slotIndex).toString();

			ClientConnector connector = new ClientConnector(this,
					clientConnection, slotIndex);
			connector.start();
		}
	}

	public final void removeSlot(int slotIndex) {
		if (slots[slotIndex] != null) {
			// stopping is set before exit so onConnectionLost does not report this deliberate
			// close, and the cleared name makes isValidSlot reject the handler.
			slots[slotIndex].stopping = true;
			slots[slotIndex].deviceName = null;
			slots[slotIndex].exit();
			slots[slotIndex] = null;
		}
	}

	/**
	 * Requires a filled slot; an empty one throws.
	 */
	public final int getSentCount(int slotIndex) {
		return slots[slotIndex].sentCount;
	}
}
