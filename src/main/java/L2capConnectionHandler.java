/*
 * Runs one Bluetooth L2CAP link on a worker thread in one of four roles: a listening handshake
 * service, an outgoing link to that handshake service, a listening client service, and an outgoing
 * link from the server side to such a client service. The constructors fix the role and the URL.
 * start() opens a notifier for the two listening roles, and connect() opens a link for the two
 * outgoing roles; each then runs run() on a new thread. run() accepts or uses the link, calls
 * processMessages() while connected, then closes the link and decides by role whether to stop or
 * accept again. Messages travel as a count byte followed by MTU-sized packets, sent one queued
 * message per pass, with a ping when idle and a drop after ten seconds without input.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;


public final class L2capConnectionHandler implements Runnable
{	
	/**
	 * Indexed by the role constants below and used only when building the diagnostic strings.
	 */
	private static final String roleNames[] = { "HANDSHAKE_SERVICE","TO_HANDSHAKE", "CLIENT_SERVICE", "TO_CLIENT" };
	
	// roles, indices into roleNames
	private static final int HANDSHAKE_SERVICE = 0;
	private static final int TO_HANDSHAKE = 1;
	private static final int CLIENT_SERVICE = 2;
	private static final int TO_CLIENT = 3;
	
	/**
	 * Opened only by start(), which is reached only in the two listening roles; it stays null in
	 * the outgoing roles.
	 */
	private L2CAPConnectionNotifier notifier;
	private ConnectionServer serviceListener;
	/**
	 * Outer loop condition of run(). run() sets it true; stop(), a failed accept or the role logic
	 * after a disconnect set it false. It is volatile because stop() runs on another thread.
	 */
	protected volatile boolean running = false;
	/**
	 * Inner message loop condition. disconnect(), stop() and exit() clear it from outside, and the
	 * worker clears it when processMessages() reports failure.
	 */
	private volatile boolean connected = false;
	private BluetoothConnection listener;
	private Thread worker;
	/**
	 * FIFO of outgoing Level messages. Callers append to it, and only the worker removes the head,
	 * after that message has been sent.
	 */
	private Vector outQueue;
	private L2CAPConnection l2cap_connection;
	
	private String server_url;
	private String handshake_url;
	private String serviceUrl;
	
	public String deviceName;
	
	protected String remoteAddr;
	protected String remoteName;
	
	private final int mRole;
	
	/**
	 * Assigned only by the TO_CLIENT constructor and stays 0 in the other roles; it is stamped on
	 * messages sent in the server roles.
	 */
	private int myClientIndex;
	
	/**
	 * Starts at 0, so the first idle pass sees a gap far above 5000 ms and pings at once.
	 */
	private long lastSendTime;
	/**
	 * -1 means nothing has been read yet, which keeps the 10-second receive timeout off until the
	 * first message arrives.
	 */
	private long lastReceiveTime = -1;
	
	/**
	 * Read only in the CLIENT_SERVICE disconnect branch, where true suppresses onHostLost().
	 */
	protected boolean stopping = false;
	
	protected int receivedCount = 0;
	protected int sentCount = 0;
	
	/**
	 * One static ping message shared by every handler; see makePing().
	 */
	private static Level ping;
	
	/**
	 * True only while the worker is blocked in acceptAndOpen(), so stop() knows it must close the
	 * notifier to release that call.
	 */
	private boolean accepting = false;
	
	/*
	 *  create a client service
	 */
	protected L2capConnectionHandler(UUID uuid, String serviceName, boolean auth, boolean autho, boolean enc, BluetoothConnection owner)
	{
		// Both MTUs are fixed at 48 bytes. The security flags are kept because
		// buildConnectionUrl() reads them when the stack gives no connection URL.
		this(CLIENT_SERVICE);
		
		listener = owner;
		
		// create server_url
		server_url = 
			"btl2cap://localhost:" +
			uuid.toString()
			+ ";name=" + serviceName
			+ ";ReceiveMTU=" + 48
			+ ";TransmitMTU=" + 48
			+ ";authenticate=" + auth
			+ ";authorize=" + autho
			+ ";encrypt=" + enc;
		
		isAuthor = autho;
		isAuth = auth;
		isEnc = enc;
		isMaster = false;
	}
	
	/**
	 * Assigned only by the CLIENT_SERVICE constructor; in every other role they stay false.
	 */
	private boolean isAuth;
	private boolean isAuthor;
	private boolean isEnc;
	private boolean isMaster;
	
	/*
	 * connect to a client service
	 */
	protected L2capConnectionHandler(String device, String service_url, ConnectionServer msgListener, int clientId)
	{
		// service_url is the URL the client advertised, and clientId is the slot this link reports
		// in onMessageSent.
		this(TO_CLIENT);
		serviceListener = msgListener;
		
		serviceUrl = service_url;
		deviceName = device;
		myClientIndex = clientId;
	}
	
	/*
	 *  create a handshake service
	 */
	protected L2capConnectionHandler(UUID uuid, String serviceName, boolean auth, boolean autho, boolean enc, ConnectionServer owner)
	{
		this(HANDSHAKE_SERVICE);
		
		server_url =
				"btl2cap://" +
				"localhost" +":" +
				uuid +
				";name=" + serviceName +
				";ReceiveMTU=" + 48 +
				";TransmitMTU=" + 48 +
				";authenticate=" + auth +
				";authorize=" + autho +
				";encrypt=" + enc;
		
		serviceListener = owner;
	}
	

	/*
	 *  local client connecting to handshake service
	 */
	protected L2capConnectionHandler(ServiceRecord record,BluetoothConnection owner)
	{
		this(TO_HANDSHAKE);

		// Asks the record for a URL with no authentication or encryption that does not require
		// master role. If this returns null, the URL is built from the host address and the
		// record's PSM.
		handshake_url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		if(handshake_url == null)
		{
			// lookup service URL: create server URL from adress, uuid and attributes
			RemoteDevice device = record.getHostDevice();
			String btaddress = device.getBluetoothAddress();
			
			// isAuth, isAuthor and isEnc are still false here because this constructor never sets
			// them, so the built URL requests no security.
			handshake_url = buildConnectionUrl(record, btaddress);
		}
		
		listener = owner;
	}
	
	private String buildConnectionUrl(ServiceRecord record, String btaddr)
	{
		// 69 is only the initial capacity; the buffer grows if needed.
		StringBuffer url = new StringBuffer(69);
		
		// protocol descriptor list: first entry is the L2CAP descriptor (UUID, PSM)
		DataElement protocolList = record.getAttributeValue(0x0004);
		Enumeration protocolEnum = (Enumeration)protocolList.getValue();
		DataElement elem = (DataElement)protocolEnum.nextElement();
		Enumeration psmEnum = (Enumeration)elem.getValue();
	
		// Skips the L2CAP UUID so the next element read is the PSM.
		psmEnum.nextElement();
		String psm = Integer.toHexString((int)((DataElement)psmEnum.nextElement()).getLong());

		// construct URL
		url.append("btl2cap");
		url.append("://");
		url.append(btaddr);
		url.append(":");
		// Left-pads the hex PSM to four digits. For example, PSM 0x41 gives "41", the loop runs
		// twice and the result is "0041"; PSM 0x1001 is left as is.
		for(int i = 4 - psm.length(); i != 0; i--)
		{
			psm="0"+psm;
		}
		url.append(psm);
		
		// append the URL parameters
		url.append(";ReceiveMTU=48");
		url.append(";TransmitMTU=48");
		url.append(";authenticate="+ isAuth);
		url.append(";authorize="+ isAuthor);
		url.append(";encrypt="+ isEnc);
		url.append(";master="+false);
		return url.toString();
	}
	
	private L2capConnectionHandler(int role)
	{
		mRole = role;
		
		outQueue  = new Vector();
	}

	protected final boolean start()
	{
		// Refuses to start while an earlier worker is still inside its run loop.
		if (worker != null && running)
		{
			new StringBuffer().append("starting thread failed: worker thread is still running (").append(roleNames[mRole]).append(")").toString();
			return false;
		}
		else
		{
			try
			{
				// open the connection to the service
				notifier = (L2CAPConnectionNotifier) Connector.open(server_url);
				
			}
			catch(Exception e)
			{
				new StringBuffer().append("failed to create connectionNotifier: ").append(e).toString();
				return false;
			}
			
			// Only the client service builds a registration message. It holds the service URL,
			// then this device's friendly name, each written by writeUTF as a 2-byte length
			// followed by modified UTF-8. It is stored on listener, so listener must be set; a
			// null listener throws and the method returns false.
			if(mRole == CLIENT_SERVICE)
			{
				try
				{
					// prepare the message with URL to service handler and friendly name
					LocalDevice device = null;
					if(listener != null)
						device = listener.localDevice;
					else if(serviceListener != null)
						device = serviceListener.localDevice;
					
					// The record exists because the notifier was opened above; getRecord() needs
					// that open notifier.
					ServiceRecord record = device.getRecord(notifier);
					String btaddress = device.getBluetoothAddress();
					
					String lookup = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
					new StringBuffer().append("URL System: ").append(lookup).toString();
					new StringBuffer().append("URL gen: ").append(buildConnectionUrl(record, btaddress)).toString();
					if(lookup == null)
					{
						lookup = buildConnectionUrl(record, btaddress);
					}
					String url=lookup;
					String name = LocalDevice.getLocalDevice().getFriendlyName();
					new StringBuffer().append("clientServiceUrl: ").append(url).toString();
					new StringBuffer().append("friendlyName: ").append(name).toString();
					ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
					DataOutputStream dataOut = new DataOutputStream(byteOut);
					dataOut.writeUTF(url);
					dataOut.writeUTF(name);
					listener.registrationMessage = new Level(byteOut.toByteArray(),-3,-2);
					dataOut.close();
					byteOut.close();
				}
				catch(Exception e)
				{
					new StringBuffer().append("failed to create registration message: ").append(e).toString();
					return false;
				}
			}
			
			// The thread runs run(); in the listening roles it starts by blocking in
			// acceptAndOpen().
			worker = new Thread(this);
			worker.start();
			
			return true;
		}
	}
	
	protected final boolean connect()
	{
		if (worker != null && running)
		{
			new StringBuffer().append("starting thread failed: worker thread is still running (").append(roleNames[mRole]).append(")").toString();
			return false;
		}
		else
		{
			// TO_CLIENT uses the URL the client advertised; TO_HANDSHAKE uses the URL resolved in
			// its constructor.
			String connectionUrl = mRole == TO_CLIENT ? serviceUrl : handshake_url;
			new StringBuffer().append(roleNames[mRole]).append(" connecting to: ").append(connectionUrl).toString();
			try
			{
				// connect to url (service or client)
				l2cap_connection = (L2CAPConnection)Connector.open(connectionUrl);
				// Set before the thread starts. The outgoing roles skip the accept step, so run()
				// goes straight into the message loop.
				connected = true;
				
				// Runs on the calling thread, before the worker exists.
				onConnected();
				
				worker = new Thread(this);
				worker.start();
				
				return true;
			}
			catch(Exception e)
			{
				new StringBuffer().append("connect failed: ").append(e).toString();
				
				// On failure no thread is started and both loop flags stay cleared.
				connected = false;
				running = false;
				
				if(listener != null)
				{
					if(listener.listener != null)
					{
					}
				}
				else if(serviceListener != null)
					new StringBuffer().append("couldnt connect client slot ").append(myClientIndex).toString();
				
				return false;
			}
		}
	}
	
	protected final void exit()
	{
		// Ends the inner message loop. running is left as it is, so in the listening roles run()
		// goes on to accept a new connection.
		connected = false;
		
		worker = null;
		
		new StringBuffer().append("stopped (").append(roleNames[mRole]).append(") ").append(mRole == TO_CLIENT ? "" + myClientIndex : "").toString();
	}
	
	public final void run() 
	{
		this.running = true;
		
		// Each outer pass is one connection: accept it (listening roles only), exchange messages
		// until the link drops, close it, then apply the role-specific outcome.
		while(this.running)
		{
			// we need to accept a connection
			if(mRole == CLIENT_SERVICE || mRole == HANDSHAKE_SERVICE)
			{ 
				// wait for connections
				try
				{
					accepting = true;
					new StringBuffer().append(roleNames[mRole]).append(" waiting for the service consumer to connect ... \\\\").toString();
					// Blocks until a peer connects or the notifier is closed.
					l2cap_connection = notifier.acceptAndOpen();
					accepting = false;
					connected = true;
					
					onConnected();
					
				}
				// handle connection failure
				catch(IOException e)
				{
					new StringBuffer().append(roleNames[mRole]).append(" accept and open failed: ").append(e).toString();
					
					// Clearing both flags ends the thread after the notifier is closed.
					running = false;
					connected = false;
				}
			}
			// message handling while connected
			while(this.connected)
			{
				// Each pass reads at most one incoming message and sends at most one queued
				// message or ping.
				boolean ok = this.processMessages();
				this.connected = this.connected && ok;
			}
			// cleanup after a disconnect
			if(l2cap_connection != null)
			{
				try
				{
					l2cap_connection.close();
					l2cap_connection = null;	
				}
				catch(IOException e)
				{
					new StringBuffer().append(roleNames[mRole]).append(" failed to close connection").toString();
				}
			}
			
			// TO_HANDSHAKE and TO_CLIENT end the thread here. CLIENT_SERVICE and HANDSHAKE_SERVICE
			// keep running true, so the loop returns to acceptAndOpen().
			if(mRole == TO_HANDSHAKE)
			{
				// stop this service consumer after exchanging service URLs with the service provider
				this.running = false;
			}
			else if(mRole == TO_CLIENT)
			{
				// report the lost client and stop
				serviceListener.onConnectionLost(this);
				this.running = false;
			}
			else if(mRole == CLIENT_SERVICE)
			{
				// notify about disconnect
				if(listener.listener != null && !stopping)
					listener.listener.onHostLost();
			}
			else if(mRole == HANDSHAKE_SERVICE)
				// start listening again
				serviceListener.acceptClient(remoteAddr);
			new StringBuffer().append(roleNames[mRole]).append(" END OF SERVICE LOOP - mIsRunning: ").append(this.running).toString();
		}
		
		// For the outgoing roles the notifier is null and nothing happens.
		closeNotifier();
		new StringBuffer().append(roleNames[mRole]).append(" THREAD ENDED").toString();
	}
	private void closeNotifier()
	{
		if(notifier != null)
		{
			try
			{
				// close the connection to stop accepting connections
				new StringBuffer().append(roleNames[mRole]).append(" closing connectionNotifier...").toString();
				notifier.close();
				// Nulling the field makes a second call a no-op, so both stop() and the end of
				// run() can call this method.
				notifier = null;
				new StringBuffer().append(roleNames[mRole]).append(" connectionNotifier closed").toString();
				new StringBuffer().append(roleNames[mRole]).append(" service stopped").toString();
			}
			catch(IOException e)
			{
				new StringBuffer().append(roleNames[mRole]).append(" stopping service failed: ").append(e).toString();
			}
		}
	}
	
	private boolean processMessages()
	{
		int skippedFrames = 0;
		boolean readable;
		try
		{
			// ready() reports whether a packet can be received without blocking, so the loop can
			// still send and ping when nothing has arrived.
			readable = l2cap_connection.ready();
		}
		catch(IOException e)
		{
			new StringBuffer().append(roleNames[mRole]).append(" error on connection.ready: ").append(e).toString();
			return false;
		}
		catch(NullPointerException e)
		{
			new StringBuffer().append(roleNames[mRole]).append(" mConnection is null (at ready())").toString();
			return false;
		}
		
		if(readable)
		{
			Level received = null;
			try
			{
				received = readMessage(l2cap_connection);
			}
			catch (Exception e)
			{
				new StringBuffer().append(roleNames[mRole]).append(" error receiving message: ").append(e).toString();
				return false;
			}
			
			// pings are not passed on
			if(received.getType() != -2)
			{
				try
				{
					// Type -2 marks a ping, which is only counted by lastReceiveTime inside
					// readMessage() and is neither counted here nor passed on.
					receivedCount++;
					// Server roles hand messages to the ConnectionServer and client roles to the
					// BluetoothConnection. Listener exceptions are caught so they do not drop the
					// link.
					switch(mRole)
					{
						case HANDSHAKE_SERVICE:
						case TO_CLIENT: // server
							serviceListener.dispatch(received);
							break;
						case TO_HANDSHAKE:
						case CLIENT_SERVICE: // client
							listener.onMessageReceived(received);
							break;
					}
				}
				catch(Exception e)
				{
					new StringBuffer().append(" error at BluListener.messageReceived(): ").append(e).toString();
				}
			}

		}
		
		long now = System.currentTimeMillis();
		// Receive timeout. For example, with lastReceiveTime = 1000 and now = 11001, the gap is
		// 10001 > 10000, so the method returns false and the link is closed.
		if(lastReceiveTime != -1 && now - lastReceiveTime > 10000)
			return false;
		
			
		// send a queued message
		if(!outQueue.isEmpty())
		{
			// The head is only peeked. It is removed after the send and the callback both succeed;
			// on an exception the method returns false with the message still queued.
			Level message = (Level)outQueue.firstElement();
			
			try
			{
				sendMessage(message, l2cap_connection);
				
				switch(mRole)
				{
					case HANDSHAKE_SERVICE:
					case TO_CLIENT:
						// Server roles report their client slot; client roles report -1.
						message.clientIndex = myClientIndex;
						serviceListener.onMessageSent(message);
						break;
					case TO_HANDSHAKE:
					case CLIENT_SERVICE:
						message.clientIndex = -1;
						listener.onMessageSent(message);
						break;
				}
				outQueue.removeElement(message);
				sentCount++;
				lastSendTime = System.currentTimeMillis();
			}
			catch (Exception e)
			{
				new StringBuffer().append(roleNames[mRole]).append(" send failed").toString();
				return false;
			}
		}
		else
		{
			try
			{
				long deltaTime = System.currentTimeMillis() - lastSendTime;
				// Pings only when nothing has been sent for more than 5000 ms and the queue is
				// empty.
				if(deltaTime > 5000)
				{
					// ping the client or service
					int id = -2;
					switch(mRole)
					{
						case HANDSHAKE_SERVICE:
							id = -3;
							break;
						case CLIENT_SERVICE:
							id = listener.getAssignedSlot();
							break;
						case TO_CLIENT:
							id = -1;
							break;
					}
					
					sendMessage(makePing(id), l2cap_connection);
					lastSendTime = System.currentTimeMillis();
				}
			}
			catch(Exception e)
			{
				new StringBuffer().append(roleNames[mRole]).append(" ping failed").toString();
				return false;
			}
		}
		// The loop polls without blocking, so yielding lets other threads run between passes.
		Thread.yield();
		
		return true;
	}

	private void onConnected()
	{
		if(listener!= null)
		{
			switch(mRole)
			{
				case CLIENT_SERVICE:
					listener.onHostConnected();
					break;
				case TO_HANDSHAKE:
					break;
			}
		}
		else if(serviceListener != null && mRole == TO_CLIENT)
			if(serviceListener.listener != null)
				serviceListener.listener.onConnected();
		
		new StringBuffer().append("connection established ").append(roleNames[mRole]).toString();
		try
		{
			// getFriendlyName(false) may return the cached name instead of querying the remote
			// device. On failure, remoteAddr and remoteName keep their earlier values.
			RemoteDevice rdev = RemoteDevice.getRemoteDevice(l2cap_connection);
			remoteAddr = rdev.getBluetoothAddress();
			remoteName = rdev.getFriendlyName(false);
		} 
		catch (IOException e){
			new StringBuffer().append("failed to get remote device bluetooth adress: ").append(e).toString();
		}
	}
	
	protected final void queueMessage(Level message)
	{
		// Can be called from any thread; Vector methods are synchronized. The message goes out on
		// a later worker pass.
		outQueue.addElement(message);
	}
	
	protected final void disconnect()
	{
		// Ends the inner loop only; run() then closes the link and applies the role outcome, for
		// example onConnectionLost for TO_CLIENT.
		connected = false;
	}
	
	protected final void stop()
	{
		new StringBuffer().append(roleNames[mRole]).append(" stopping service ... ").append(this).toString();
		running = false;
		connected = false;
		worker = null;
		// The worker may be blocked in acceptAndOpen(), which would not see the cleared flags, so
		// the notifier is closed to release it.
		if(accepting)
			closeNotifier();
	}
	
		private static byte[] receiveFrame(L2CAPConnection connection) throws IOException {
			byte[] frame = null;
			
			// The buffer is sized to the receive MTU and the frame is trimmed to the received
			// length. It returns null when the MTU is not positive.
			int mtu = connection.getReceiveMTU();
			
			  if (mtu > 0) {
			    byte[] buf = new byte[mtu];
			    int length = connection.receive(buf);
			    frame = new byte[length];
			    System.arraycopy(buf, 0, frame, 0, length);
			  }
			  return frame;
		}
	// read a message from a l2cap connection (a packet count followed by that many packets)
	private Level readMessage(L2CAPConnection connection) throws Exception{
			byte [][] packets = null;
			byte [] joined = null;
			int packetsCount = 0;
			try
			{
				byte [] header = receiveFrame(connection);
				// The first frame carries the packet count in its first byte, read unsigned (0 to
				// 255).
				packetsCount = header[0] & 0xFF;
				packets = new byte[packetsCount][];
			}
			catch(Exception e)
			{
				throw e;
			}
			int i = 0;
			try
			{
				for(; i < packetsCount; ++i)
				{
						packets[i] = receiveFrame(connection);
				}
	        }
			catch(Exception e)
			{
				new StringBuffer().append("failed to get packet number ").append(i).toString();
				throw e;
			}
			int offset=0, len = 0;
			
			// Assumes every packet is as long as the first. sendMessage() pads each packet to the
			// full MTU, so a 106-byte message over MTU 48 arrives as 3 packets and joins to 144
			// bytes, the last 38 of them zero.
			joined = new byte[(len = packets[0].length) * packets.length];

			for(int e = 0; e < packets.length; e++)
			{
				System.arraycopy(packets[e], 0, joined, offset, len);
				offset+=len;
			}

		ByteArrayInputStream byteIn = new ByteArrayInputStream(joined);
		DataInputStream dataIn = new DataInputStream(byteIn);
		
			Level msg = new Level(dataIn);
			
			dataIn.close();
			byteIn.close();
			
			// Updated only after a whole message, pings included, has been read; the receive
			// timeout uses this value.
			lastReceiveTime = System.currentTimeMillis();
		
			return msg;
	}
	
		
	// send a message over a l2cap connection (a packet count followed by MTU-sized packets)
	private static void sendMessage(Level message, L2CAPConnection connection) throws Exception{
			
			byte[] outgoingMessage;
			int mtu = connection.getTransmitMTU();
			
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteOut);

			// Layout: return address byte, type byte, 4-byte big-endian data length, then the
			// data. Null data writes length 0, so the message is 6 bytes and fits in one packet.
			dataOut.writeByte(message.returnAddress);
			dataOut.writeByte(message.type);

			
			if(message.data != null)
			{
				dataOut.writeInt(message.data.length);
				dataOut.write(message.data, 0, message.data.length);
			}
			else
			{
				dataOut.writeInt(0);
			}
			
			dataOut.flush();
			
			outgoingMessage = byteOut.toByteArray();
			
			dataOut.close();
			
			int offset = 0;
			Vector packets = new Vector();
			
			while(offset < outgoingMessage.length)
			{
				// Each packet is a full MTU array, so the tail of the last packet is zero padding.
				byte [] packet = new byte[mtu];
				
				System.arraycopy(outgoingMessage, offset, packet, 0, ((offset + mtu < outgoingMessage.length)?mtu:(outgoingMessage.length-offset)));
				
				packets.addElement(packet);
				
				offset += mtu;
			}

			// The packet count is sent as a single byte ahead of the packets; readMessage() reads
			// it back unsigned.
			connection.send(new byte[]{(byte) packets.size()});
			
			for(int i = 0; i < packets.size(); i++)
			{
				connection.send((byte[])packets.elementAt(i));
			}

	}
		
	// shared ping message, reused for every ping
	private static Level makePing(int returnAddress) {
		
		// Built once on first use and shared by all handlers, since the field is static.
		if(ping == null)
			ping = new Level(
					new byte[]{0}
				, -2, -2);
	
		// Overwrites the shared instance's return address on every call, so the returned object
		// always carries the latest caller's id.
		ping.returnAddress = returnAddress;
		return ping;
	}
	
	public final boolean isConnected()
	{
		return connected;
	}
}
