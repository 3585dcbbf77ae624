/*
 * Manages one Bluetooth multiplayer link, either as host around a ConnectionServer or as client
 * around a BluetoothConnection, depending on which factory built it. The transports call back into
 * handleMessage, onMessageSent, onClientLost and onHostLost. handleMessage dispatches on message
 * type to seat joining clients, run the leave handshake, show modal dialogs, or pass game data to
 * SceneController's MessageHandler. One static dialog, activeDialog together with shownMessage, is
 * shared by all instances; showMessage replaces any open dialog. sendLeaveAndWait counts the leave
 * messages still pending and spins until onMessageSent drains them or 15 seconds pass.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * After construction exactly one of serverHandler and client is non-null, matching isServer.
 * Host-only calls such as broadcast, sendToAll, stopService, setPlayers and sendBoard go through
 * serverHandler. Client calls such as sendToHost, sendMessage and getLocalSlot go through client.
 */
public final class GameConnection
{
   /**
    * Public so that other code can use it. Each host's ConnectionServer is registered under it.
    */
   public static final UUID serverUuid = new UUID("720e0b6691cd11dc83140800200c9a66", false);
   private static UUID clientUuid = new UUID("2077331091ce11dc83140800200c9a66", false);
   /**
    * Non-null exactly while a message dialog is open. Several handlers skip showing a new message
    * while it is set.
    */
   static Panel activeDialog;
   private final boolean isServer;
   private final String playerName;
   private final int playerType;
   ConnectionServer serverHandler;
   private BluetoothConnection client;
   private Vector players;
   /**
    * Number of leave messages (type 2) not yet reported sent. onMessageSent decrements it and
    * sendLeaveAndWait polls it.
    */
   private int pendingCount = 0;
   /**
    * Once true, onClientLost and onHostLost ignore further link losses, so a deliberate leave is
    * not reported as a drop.
    */
   private boolean closing = false;
   /**
    * Set instead of showing a dialog when the other side leaves while CatanCanvas.loading is true.
    * Read through hasPeerLeft.
    */
   private boolean peerLeft = false;
   /**
    * Type of the open dialog, or -1 when none is open. Types 0 and 7 get different soft keys and
    * input handling from the rest.
    */
   private static int shownMessage = -1;
   
   /**
    * The int parameter only separates this host constructor's signature from the client one.
    */
   private GameConnection(String name, int unused) throws BluetoothStateException
   {
      this.isServer = true;
      this.playerName = name;
      this.playerType = 0;
      
      this.serverHandler = new ConnectionServer("CATAN SERVER", serverUuid, this);
      this.client = null;
   }
   
   private GameConnection(ServiceRecord server, String name, int playerType) throws BluetoothStateException
   {
      this.isServer = false;
      this.playerName = name;
      this.playerType = playerType;
      
      this.serverHandler = null;
      this.client = new BluetoothConnection(server, name, clientUuid, this);
   }
   
   public static GameConnection createServer(String name) throws BluetoothStateException
   {
      return new GameConnection(name, 0);
   }
   
   /**
    * Unlike createServer, any construction exception is swallowed here and null is returned, so
    * callers must check the result.
    */
   public static GameConnection createClient(String name, ServiceRecord server, int playerType)
   {
      try
      {
         return new GameConnection(server, name, playerType);
      }
      catch (Exception e) {}
      
      return null;
   }
   
   /**
    * Closes any open dialog first. A host shuts down its server and returns. A client disconnects.
    * Nulling the fields makes a second call do nothing.
    */
   public final void close()
   {
      if (activeDialog != null) dismissDialog();
      if (this.serverHandler != null)
      {
         this.serverHandler.shutdown();
         this.serverHandler = null;
         return;
      }
      if (this.client != null)
      {
         this.client.disconnect();
         this.client = null;
      }
   }
   
   public final void sendJoinRequest()
   {
      if (this.client != null)
      {
         if (activeDialog != null) dismissDialog();
         // The join is sent only in state 15. The payload is a UTF name followed by one type byte,
         // which the host's type 0 branch reads back in that order.
         if (CatanCanvas.getState() == 15)
         {
            CatanCanvas.lobbyScreen.setState(0);
            byte[] data = null;
            try
            {
               ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
               DataOutputStream dataStream = new DataOutputStream(byteStream);
               dataStream.writeUTF(this.playerName);
               dataStream.writeByte(this.playerType);
               data = byteStream.toByteArray();
               dataStream.close();
            }
            catch (Exception e) { }
            this.client.sendMessage(new Level(data, 0));
         }
      }
   }

   /**
    * The reaction depends on state. In 13 the slot's menu entry is cleared and a silent retry
    * starts. In 16 a retry that reports failure starts if no dialog is open. In 9, before victory,
    * the other peers get type 22, message 0 is shown, and a retry starts.
    */
   public final void onClientLost(int slot)
   {
      if (this.closing) return;
      if (CatanCanvas.getState() == 13)
      {
         CatanCanvas.playerSelectMenu.setOption(null, slot);
         startReconnect(slot, false);
         return;
      }
      if (CatanCanvas.getState() == 16)
      {
         if (activeDialog == null)
         {
            startReconnect(slot, true);
            return;
         }
      }
      else if (CatanCanvas.getState() == 9)
      {
         if (activeDialog == null && !SceneController.isVictoryReached())
         {
            broadcast(new Level(22), slot);
            showMessage(0);
            startReconnect(slot, true);
         }
      }
   }
   
   private void startReconnect(int slot, boolean reportFailure)
   {
      new RetryThread(this, slot, reportFailure).start();
   }
   
   // a client's link to this host came up: the client sends its join request itself
   public final void onConnected()
   {
   }
   
   /**
    * Shows message 0 in state 15, or in state 9 before victory, unless a dialog is already open.
    * The disconnect notice is then always sent.
    */
   public final void onHostLost()
   {
      if (this.closing) return;
      if (CatanCanvas.getState() == 15)
      {
         if (activeDialog == null)
         {
            showMessage(0);
         }
      }
      else if (CatanCanvas.getState() == 9)
      {
         if (activeDialog == null && !SceneController.isVictoryReached())
         {
            showMessage(0);
         }
      }
      this.client.sendDisconnectNotice();
   }
   
   public final void handleMessage(Level message)
   {
      int type = message.getType();
      // The host compares the count in the payload with what it recorded sending to that slot. For
      // example, 12 sent and 12 reported broadcasts 23; any other report broadcasts 24 and shows
      // message 1. A failed read leaves -1, which is compared the same way.
      if (type == -6)
      {
         int receivedCount = -1;
         try
         {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(message.getData()));
            receivedCount = dis.readInt();
            dis.close();
         }
         catch (IOException e) {}
         if (this.serverHandler.getSentCount(message.getSlot()) != receivedCount)
         {
            sendToAll(new Level(24));
            showMessage(1);
         }
         else
         {
            sendToAll(new Level(23));
         }
         return;
      }
      if (type == -5)
      {
         Check.check(!this.isServer);
         showMessage(5);
         return;
      }
      if (type == -2) return;
      // Join requests are acted on only in state 13; in any other state they are ignored.
      if (type == 0)
      {
         if (CatanCanvas.getState() == 13)
         {
            String name = null;
            byte playerType = -1;
            try
            {
               DataInputStream dis = new DataInputStream(new ByteArrayInputStream(message.getData()));
               name = dis.readUTF();
               playerType = dis.readByte();
            }
            catch (Exception e) {}
            Check.check(playerType != -1);
            boolean failed = true;
            int slot = message.getSlot();
            // a client that joins again keeps its own entry
            boolean seated = false;
            // First pass: seated becomes true if any remote unit already holds this slot. This
            // keeps a rejoining device from also taking a free seat.
            for (int k = 0; k < this.players.size(); k++)
            {
               Unit unit = (Unit) this.players.elementAt(k);
               seated |= unit.getKind() == 2 && unit.getDeviceSlot() == slot;
            }
            // Second pass: a unit with slot -10 is free and is filled from the request unless the
            // device is seated. Otherwise the unit already on this slot only has its menu entry
            // refreshed. Either case replies with type 1.
            for (int k = 0; k < this.players.size(); k++)
            {
               Unit unit = (Unit) this.players.elementAt(k);
               if (unit.getKind() == 2)
               {
                  if (unit.getDeviceSlot() == -10 && !seated)
                  {
                     unit.setDeviceSlot(slot);
                     unit.setName(name);
                     unit.setPortrait(playerType);
                     CatanCanvas.playerSelectMenu.setOption(name, slot);
                     this.serverHandler.sendTo(1, slot);
                     failed = false;
                     break;
                  }
                  if (unit.getDeviceSlot() == slot)
                  {
                     CatanCanvas.playerSelectMenu.setOption(name, slot);
                     this.serverHandler.sendTo(1, slot);
                     failed = false;
                     break;
                  }
               }
            }
            // No seat was found, so the device is rejected with type 25. onMessageSent removes the
            // slot once that reply has gone out.
            if (failed)
            {
               this.serverHandler.sendTo(25, slot);
            }
            // The menu is enabled only when every remote unit has a real slot that is active. With
            // no remote units this is true.
            CatanCanvas.playerSelectMenu.setEnabled(allPlayersReady());
         }
      }
      else if (type == 1)
      {
         CatanCanvas.lobbyScreen.setState(0);
      }
      else if (type == 22)
      {
         // Pairs with the type 22 broadcast in onClientLost. Type 23 below closes the dialog only
         // if it is still message 7.
         Check.check(!this.isServer);
         if (activeDialog == null) showMessage(7);
      }
      else if (type == 23)
      {
         Check.check(!this.isServer);
         if (activeDialog != null)
         {
            if (shownMessage == 7) dismissDialog();
         }
      }
      else if (type == 24)
      {
         showMessage(2);
      }
      else if (type == 25)
      {
         Check.check(!this.isServer);
         showMessage(5);
      }
      else if (type == 3)
      {
         if (this.isServer && CatanCanvas.getState() == 16)
         {
            CatanCanvas.waitScreen.advanceCount();
         }
      }
      else if (type == 4)
      {
         CatanCanvas.beginClientGame(message);
      }
      else if (type == 2)
      {
         if (this.isServer)
         {
            // A leave during seating frees the slot. When only one connection is allowed, the
            // service is restarted.
            if (CatanCanvas.getState() == 13)
            {
               CatanCanvas.playerSelectMenu.setOption(null, message.getSlot());
               this.serverHandler.removeSlot(message.getSlot());
               if (BluetoothDiscovery.getMaxConnections() == 1)
               {
                  restartService();
               }
            }
            else if (CatanCanvas.getState() == 16)
            {
               CatanCanvas.waitScreen.dismiss();
               if (!CatanCanvas.loading)
               {
                  showMessage(1);
               }
               else
               {
                  this.peerLeft = true;
               }
               broadcast(new Level(2), message.getSlot());
               this.closing = true;
            }
            else if (CatanCanvas.getState() == 9)
            {
               if (!SceneController.isVictoryReached())
               {
                  // The synchronized block makes closing the dialog, setting closing, showing
                  // message 1 and broadcasting one step on this object's lock.
                  synchronized (this)
                  {
                     if (activeDialog != null)
                     {
                        dismissDialog();
                     }
                     this.closing = true;
                     showMessage(1);
                     broadcast(new Level(2), message.getSlot());
                  }
               }
            }
         }
         else
         {
            if (CatanCanvas.getState() == 15)
            {
               if (!CatanCanvas.loading)
               {
                  showMessage(2);
               }
               else
               {
                  this.peerLeft = true;
               }
               this.closing = true;
            }
            else if (CatanCanvas.getState() == 9)
            {
               if (!SceneController.isVictoryReached())
               {
                  if (activeDialog != null)
                  {
                     dismissDialog();
                  }
                  this.closing = true;
                  showMessage(2);
               }
            }
         }
      }
      else
      {
         // All other types are game data. The host hands them to the MessageHandler at once, while
         // a client queues them.
         MessageHandler handler = SceneController.getMessageHandler();
         if (this.isServer)
         {
            handler.handleMessage(message.getData(), false);
         }
         else
         {
            handler.enqueueMessage(message.getData());
         }
      }
   }
   
   /**
    * For example, a host with 3 active slots sets pendingCount to 3 and sends type 2 to all. Each
    * sent leave brings the count down by one. A client uses 1 if it is connected and 0 otherwise.
    */
   public final void sendLeaveAndWait()
   {
      if (this.isServer)
      {
         this.pendingCount = 0;
         for (int i = 0; i < this.serverHandler.getSlotCount(); i++)
         {
            if (this.serverHandler.isSlotActive(i))
            {
               this.pendingCount += 1;
            }
         }
         if (this.pendingCount > 0)
         {
            sendToAll(new Level(2));
         }
      }
      else
      {
         if (this.client == null) return;
         this.pendingCount = this.client.isConnected() ? 1 : 0;
         if (this.client.isConnected())
         {
            sendMessage(2);
         }
      }
      if (this.pendingCount == 0) return;
      long start = System.currentTimeMillis();
      // wait up to 15 seconds for the replies to arrive
      while (this.pendingCount > 0)
      {
         Thread.yield();
         long now = System.currentTimeMillis();
         // Returns silently after 15000 ms even if replies are still pending.
         if (now - start > 15000L) return;
      }
   }
   
   final void restartService()
   {
      // If the service cannot be restarted, any open panel is closed and message 6 is shown.
      boolean success = this.serverHandler.startService();
      if (!success)
      {
         if (activeDialog != null) activeDialog.close();
         showMessage(6);
      }
   }
   
   public final void onMessageSent(Level message)
   {
      if (this.isServer)
      {
         // Each delivered leave message closes that target slot. A delivered rejection (type 25)
         // removes the slot.
         if (message.getType() == 2 && this.pendingCount > 0)
         {
            this.pendingCount -= 1;
            this.closing = true;
            if (this.serverHandler != null)
            {
               this.serverHandler.closeSlot(message.getTarget());
            }
         }
         else if (message.getType() == 25)
         {
            this.serverHandler.removeSlot(message.getTarget());
         }
      }
      else if (message.getType() == 2)
      {
         // A client stops waiting and drops its link as soon as its own leave message has been
         // sent.
         this.pendingCount = 0;
         this.closing = true;
         this.client.disconnectClient();
      }
   }
   
   public final void broadcast(Level message, int exclude)
   {
      this.serverHandler.broadcast(message, exclude);
   }
   
   public final void sendToAll(Level message)
   {
      // Passes -1 as the excluded slot.
      this.serverHandler.broadcast(message, -1);
   }
   
   public final void stopService()
   {
      this.serverHandler.stopService();
   }
   
   public final boolean registerWithHost()
   {
      return client.registerWithHost();
   }
   
   public final void sendToHost(Level message)
   {
      this.client.sendMessage(message);
   }
   
   public final void sendMessage(int messageId)
   {
      System.out.println(" sendMessageToServer "+messageId);
      this.client.sendMessage(new Level(messageId));
   }
   
   public final boolean startClientService()
   {
      return this.client.startClientService();
   }
   
   public static boolean isDialogShowing()
   {
      if (activeDialog != null) return true;
      return false;
   }
   
   public final void setPlayers(Vector list)
   {
      this.players = list;
      Vector knownPeers = new Vector();
      // Starts at index 1, so the first entry is never collected. Only remote units that have a
      // stored device name are kept.
      for (int i = 1; i < this.players.size(); i++)
      {
         Unit unit = (Unit) this.players.elementAt(i);
         if (unit.getKind() == 2 && unit.getDeviceName() != null)
         {
            knownPeers.addElement(unit);
         }
      }
      if (!knownPeers.isEmpty())
      {
         // Each kept unit's device name overwrites the connected-address entry at its own slot.
         // For example, a unit on slot 2 replaces addresses[2]. The array is then installed as the
         // allowed-address list.
         String[] addresses = this.serverHandler.getConnectedAddresses();
         for (int k = 0; k < knownPeers.size(); k++)
         {
            Unit unit = (Unit) knownPeers.elementAt(k);
            addresses[unit.getDeviceSlot()] = unit.getDeviceName();
         }
         this.serverHandler.setAllowedAddresses(addresses);
      }
   }
   
   public final int getLocalSlot()
   {
      return this.client.getAssignedSlot();
   }
   
   private boolean allPlayersReady()
   {
      boolean finished = true;
      for (int i = 0; i < this.players.size(); i++)
      {
         Unit unit = (Unit)this.players.elementAt(i);
         if (unit.getKind() == 2)
         {
            finished &= unit.getDeviceSlot() != -10 && this.serverHandler.isSlotActive(unit.getDeviceSlot());
         }
      }
      return finished;
   }
   
   public final boolean isServerSide()
   {
      return this.isServer;
   }
   
   public final boolean hasPeerLeft()
   {
      return this.peerLeft;
   }
   
   public final void setListener(GameConnection listener)
   {
      if (this.isServer)
      {
         this.serverHandler.setListener(listener);
      }
      else
      {
         this.client.setListener(listener);
      }
   }
   
   public final String[] getPeerAddresses()
   {
      if (this.isServer) return this.serverHandler.getConnectedAddresses();
      return null;
   }
   
   /**
    * Requires activeDialog to be non-null, which the callers check first. Restores the canvas
    * slots that showMessage saved.
    */
   public static void dismissDialog()
   {
      activeDialog.close();
      activeDialog = null;
      shownMessage = -1;
      CatanCanvas.restoreSlots();
   }
   
   public static void showMessage(int type)
   {
      if (activeDialog != null)
      {
         dismissDialog();
      }
      shownMessage = type;
      String title = null;
      String msg = null;
      // Types 3 and any unknown type leave title and msg null. Type 1 in state 9 appends string 89
      // when SceneController.canSaveGame allows it.
      switch (type)
      {
         case 0:
            title = LocaleStrings.getString(85);
            msg = LocaleStrings.getString(86);
            break;
         case 1:
            title = LocaleStrings.getString(87);
            msg = LocaleStrings.getString(88);
            if (CatanCanvas.getState() == 9)
            {
               if (SceneController.canSaveGame())
               {
                  msg = msg+LocaleStrings.getString(89);
               }
            }
            break;
         case 2:
            title = LocaleStrings.getString(87);
            msg = LocaleStrings.getString(90);
            break;
         case 6:
            title = LocaleStrings.getString(70);
            msg = LocaleStrings.getString(94);
            break;
         case 8:
            title = LocaleStrings.getString(70);
            msg = LocaleStrings.getString(97);
            break;
         case 4:
            title = LocaleStrings.getString(87);
            msg = LocaleStrings.getString(91);
            break;
         case 5:
            title = LocaleStrings.getString(92);
            msg = LocaleStrings.getString(93);
            break;
         case 7:
            title = LocaleStrings.getString(95);
            msg = LocaleStrings.getString(96);
            break;
         default:
            break;
      }
      CatanCanvas.saveSlots();
      // Messages 0 and 7 get slots (-1, 1) and every other message gets (0, -1). The pair in place
      // before is saved so that dismissDialog can restore it.
      if (shownMessage != 0 && shownMessage != 7)
      {
         CatanCanvas.setSlots(0, -1);
      }
      else
      {
         CatanCanvas.setSlots(-1, 1);
      }
      activeDialog = MapScreen.createPanel(title, msg, 3);
      activeDialog.open();
   }
   
   public static void handleDialogInput()
   {
      // For messages other than 0 and 7, key 9 closes the dialog and leaves the game or screen.
      // For 0 and 7, the host only forwards input, while a non-host leaves with key 10.
      if (shownMessage != 0 && shownMessage != 7)
      {
         if (KeyHandler.isJustPressed(9))
         {
            resetDialog();
            return;
         }
         activeDialog.handleInput();
      }
      else
      {
         if (SceneController.getMessageHandler().isHost())
         {
            activeDialog.handleInput();
         }
         else
         {
            if (KeyHandler.isJustPressed(10))
            {
               resetDialog();
            }
            else
            {
               activeDialog.handleInput();
            }
         }
      }
   }
   
   private static void resetDialog()
   {
      dismissDialog();
      // In state 9 the game is left through SceneController.leaveGame(false). Elsewhere the canvas
      // switches to state 5.
      if (CatanCanvas.getState() == 9)
      {
         SceneController.leaveGame(false);
      }
      else
      {
         CatanCanvas.setState(5);
      }
   }
   
   /**
    * The payload is the reload flag followed by the serialized game, sent as type 4. It goes only
    * to the slots of remote players, where the client's type 4 branch calls
    * CatanCanvas.beginClientGame.
    */
   public final void sendBoard(GameState board, boolean reload) throws IOException
   {
      ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
      DataOutputStream dStream = new DataOutputStream(bOutput);
      dStream.writeBoolean(reload);
      GameState.writeGame(board, dStream);
      Level out = new Level(bOutput.toByteArray(), 4);
      dStream.close();
      for (int k = 0; k < board.getPlayerCount(); k++)
      {
         if (board.getPlayer(k).getKind() == 2)
         {
            this.serverHandler.sendToSlot(out, board.getPlayer(k).getDeviceSlot());
         }
      }
   }
}
