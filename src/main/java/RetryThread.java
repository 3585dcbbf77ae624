final class RetryThread extends Thread
{
    private final int slot;
    private final boolean optional;
    private final GameConnection owner;
    
    RetryThread(final GameConnection owner, final int slot, final boolean optional) {
        this.owner = owner;
        this.slot = slot;
        this.optional = optional;
    }
    
    @Override
    public final void run() {
        boolean b = false;
        for (int i = 0; i < 3; ++i) {
            try {
                Thread.sleep(1500L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (b = this.owner.serverHandler.isSlotOpen(this.slot)) {
                break;
            }
            Thread.yield();
        }
        if (b) {
            if (GameConnection.activeDialog != null) {
                GameConnection.dismissDialog();
                return;
            }
        }
        else {
            if (this.optional) {
                if (GameConnection.activeDialog != null) {
                    GameConnection.dismissDialog();
                }
                GameConnection.showMessage(4);
                return;
            }
            if (!this.optional && BluetoothDiscovery.getMaxConnections() == 1) {
                this.owner.verifyPlayers();
            }
        }
    }
}
