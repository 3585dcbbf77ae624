/**
 * Enters a game on a background thread once all panels have closed. It makes the connection its
 * own listener and stops its service, then enters the game. It then passes the message handler a
 * three-byte message whose last byte carries the fromSave flag. A failure only clears the loading
 * flag.
 */
final class SaveThread extends Thread {
    private final GameState game;
    private final boolean fromSave;

    SaveThread(GameState game, boolean fromSave) {
        this.game = game;
        this.fromSave = fromSave;
    }

    public final void run() {
        try {
            while(Panel.hasActivePanels()) {
                Thread.yield();
            }

            SceneController.connection.setListener(SceneController.connection);
            SceneController.connection.stopService();
            CatanCanvas.enterGame(this.game, false, this.fromSave);
            MessageHandler handler = SceneController.getMessageHandler();

            byte[] loadGame = {21, 0, this.fromSave ? (byte)1 : 0};

            handler.handleMessage(loadGame, true);
            CatanCanvas.loading = false;
        } catch (Exception e) {
            CatanCanvas.loading = false;
        }

    }
}
