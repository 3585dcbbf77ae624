/**
 * Retries a dropped connection slot in the background, making up to three attempts. Each attempt
 * sleeps 1.5 seconds, then asks the owner's server handler to reconnect the slot. On success it
 * dismisses any open dialog. On failure with reportFailure set, it replaces any dialog with
 * message 4. Without that flag, it restarts the owner's service when discovery allows only one
 * connection. An interrupted sleep is printed, and that attempt still goes ahead.
 */
final class RetryThread extends Thread
{
    private final int slot;
    private final boolean reportFailure;
    private final GameConnection owner;
    
    RetryThread(final GameConnection owner, final int slot, final boolean reportFailure) {
        this.owner = owner;
        this.slot = slot;
        this.reportFailure = reportFailure;
    }
    
    @Override
    public final void run() {
        boolean connected = false;
        for (int i = 0; i < 3; ++i) {
            try {
                Thread.sleep(1500L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (connected = this.owner.serverHandler.reconnectSlot(this.slot)) {
                break;
            }
            Thread.yield();
        }
        if (connected) {
            if (GameConnection.activeDialog != null) {
                GameConnection.dismissDialog();
                return;
            }
        }
        else {
            if (this.reportFailure) {
                if (GameConnection.activeDialog != null) {
                    GameConnection.dismissDialog();
                }
                GameConnection.showMessage(4);
                return;
            }
            if (!this.reportFailure && BluetoothDiscovery.getMaxConnections() == 1) {
                this.owner.restartService();
            }
        }
    }
}
