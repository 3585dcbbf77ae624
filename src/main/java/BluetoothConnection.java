import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/** BluetoothConnection:
 *  Connection between devices <BR>
 * <BR>
 * <BR>
 *  The BluetoothConnection class connects devices <BR>
 *  and routes messages between them. <BR>
 * <BR>
 * @see          Level
  */

public  final class BluetoothConnection {

    /**
     * Stays -2 until the host's handshake (code -4) assigns a slot, so anything sent before then
     * carries -2 as its return address.
     */
    private int assignedSlot = -2;
    private ServiceRecord serviceRecord = null;
    private String  serviceName;
    private L2capConnectionHandler clientLink;
    private boolean clientStarted;
    protected GameConnection listener;
    private final UUID      serviceUuid;
    protected final LocalDevice localDevice = LocalDevice.getLocalDevice();

    protected Level registrationMessage;
    private L2capConnectionHandler serverLink;
    /**   BluetoothConnection:
     *    Creates an BluetoothConnection object <BR>
     * <BR>
     *    @param  aServiceRecord service record used by the server link
     *    @param  aServiceName name of the client service
     *    @param  aUuid uuid of the client service
     *    @param  aListener GameConnection listener interface
     */
    public BluetoothConnection(ServiceRecord aServiceRecord, final String aServiceName, final UUID aUuid, final GameConnection aListener) throws BluetoothStateException {
    	// Runs after the field initialisers, which already call LocalDevice.getLocalDevice();
    	// either call can throw BluetoothStateException before any field is assigned.
    	LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);

        new StringBuffer().append("maxConnections: ").append(BluetoothDiscovery.getMaxConnections()).toString();
        serviceName = aServiceName;
        serviceUuid = aUuid;
        listener = aListener;
        serviceRecord = aServiceRecord;
    }

    /**   listener:
     *    Sets GameConnection listener<BR>
     * <BR>
     *    @param aListener
     */
    public final void setListener(final GameConnection aListener) { listener = aListener; }

    /** startClientService:
     *  Starts the client service that the host connects back to<BR>
     * <BR>
     *  @return boolean result
     */
    public final boolean startClientService() {
        boolean answer = false;
        // Set even when start() fails; registerWithHost uses this flag to decide whether to wait
        // for the client handler to report running.
        clientStarted = true;

        // Repeated calls restart the same handler, so there is never more than one client service.
        if (clientLink == null) {
            clientLink = new L2capConnectionHandler (serviceUuid, serviceName, false, false, false, this);
            answer = clientLink.start();
        } else {
            answer = clientLink.start ();
        }
        return answer;
    }

    /** disconnect:
     *  Drops the listener and closes both links<BR>
     */
    public final void disconnect() {
        // Cleared first, so callbacks that arrive while the links shut down find no listener and
        // are dropped.
        listener = null;

        if (clientLink != null) {
            clientLink.stop();
            clientLink = null;
            // The flag is reset only when a client link existed.
            clientStarted = false;
        }
        if (serverLink != null) {
            serverLink.exit();
            serverLink = null;
        }
    }

    /** isConnected:
     *  Checks whether the client link is connected or not<BR>
     * <BR>
     *  @return boolean result of the Check
     */
    public final boolean isConnected () {
        // Null before startClientService and after disconnect.
        if (clientLink == null) return false;
        return clientLink.isConnected();
    }

    // ************************         Client

    public final void disconnectClient () {  clientLink.disconnect(); }

    /**   assignedSlot:
     *    Returns the index of the assignedslot <BR>
     * <BR>
     *    @return             assignedslot       . of BluetoothConnection
     */
    public final int getAssignedSlot () {   return assignedSlot;  }

    /** sendMessage:
     *  Sends a game message<BR>
     * <BR>
     *  @see    Level
     *  @param  message message to be sent
     */
    public final void sendMessage(final Level message) {
        message.returnAddress = assignedSlot;
        // This only queues the message; completion is reported later through onMessageSent.
        clientLink.queueMessage(message);
        new StringBuffer().append("message queued: ").append(message.toString()).toString();
    }

    protected final void onMessageSent(final Level message) {
        // Only codes of 0 and above reach the listener; negative codes are link control messages.
        if( message.getCode() > -1) {
            new StringBuffer().append("message sent: ").append(message.toString()).toString();
            if( listener != null ) listener.onMessageSent(message);
        }
    }

    protected final void onMessageReceived(final Level message) {
        // Codes below -1 are control messages. Code -1 and non-negative codes go to the listener
        // as game messages.
        if( message.getCode() < -1 ) {
            switch( message.getCode() ) {
            // Code -2 is ignored.
            case -2: break;
            case -4:
                // The first data byte is the slot, so the slot lies in -128..127. The host is
                // saved for reconnecting, and the server link is closed because registration is
                // finished. This relies on serverLink still being set.
                assignedSlot  =  message.data[0];
                BluetoothDiscovery.putSavedEntry(serverLink.remoteAddr, serverLink.remoteName);
                new StringBuffer().append("handshake service assigned slot index: ").append(assignedSlot).toString();
                serverLink.exit();
                break;
            // Code -5 is forwarded. Any other code below -2 falls through and is dropped.
            case -5:
                if( listener != null ) listener.handleMessage(message);
                break;
            }
        } else {
            if( listener != null ) listener.handleMessage(message);
        }
    }

    // ************************           Server

    public final boolean registerWithHost() {
        boolean answer = false;

        //    Incoming connections

        if (serverLink == null) {
            // Created once and reused on later registration attempts.
            serverLink = new L2capConnectionHandler (serviceRecord, this);
        }

        // Waits until the client handler reports running, so the host has a service to connect
        // back to.
        if (clientStarted) {
            int loop = 0;
            while (!(clientLink == null ? false : clientLink.running)) new StringBuffer().append("... waiting for client service to ").append(loop++).toString();
        }

        // Queued before connect() so the registration is the first message on the new link. The
        // caller must have set registrationMessage.
        serverLink.queueMessage(registrationMessage);
        answer = serverLink.connect();
        return answer;
    }

    protected final void onHostConnected() {
        if (listener != null) listener.sendJoinRequest(); }

    public final void sendDisconnectNotice()
    {
        // The payload is one 4-byte big-endian int, the client link's receivedCount, sent with
        // code -6.
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final DataOutputStream writer = new DataOutputStream(stream);
        try {
            writer.writeInt(clientLink.receivedCount);
        } catch (final IOException e) {}
        final Level message = new Level(stream.toByteArray(), -6);
        message.returnAddress = assignedSlot;
        clientLink.queueMessage(message);
    }
}
