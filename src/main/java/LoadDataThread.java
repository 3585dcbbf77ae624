/*
 * Rebuilds a game from serialized bytes on a background thread once all panels have closed. If any
 * player has kind 2, the game goes through a Bluetooth player session, and when Bluetooth is
 * unavailable a message is shown and the slot menu moves instead. Otherwise the game is entered
 * directly. A read failure switches to state 5, shows an error message and still clears the
 * loading flag.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class LoadDataThread extends Thread {
    private final byte[] dataBytes;

    LoadDataThread(byte[] dataBytes) {
        this.dataBytes = dataBytes;
    }

    public final void run() {
        while(Panel.hasActivePanels()) {
            Thread.yield();
        }

        DataInputStream input = new DataInputStream(new ByteArrayInputStream(this.dataBytes));

        try {
            GameState game = GameState.readGame(input);
            boolean useBluetooth = false;

            int i;
            // Stops at the first player of kind 2; one such player is enough to require a session.
            for(i = 0; i < game.getPlayerCount(); ++i) {
                if (game.getPlayer(i).getKind() == 2) {
                    useBluetooth = true;
                    break;
                }
            }

            if (useBluetooth) {
                if (BluetoothDiscovery.isBluetoothAvailable()) {
                    CatanCanvas.openPlayerSession(game, null);
                } else {
                    CatanCanvas.slotMenu.goTo(1);
                    CatanCanvas.showMessage(LocaleStrings.getString(69), LocaleStrings.getString(71));
                }
            } else {
                CatanCanvas.enterGame(game, false, true);
            }

            CatanCanvas.loading = false;
        } catch (Exception e) {
            CatanCanvas.setState(5);
            CatanCanvas.showMessage(LocaleStrings.getString(30), LocaleStrings.getString(31));
            CatanCanvas.loading = false;
        }

    }
}
