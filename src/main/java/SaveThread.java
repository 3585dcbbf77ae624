final class SaveThread extends Thread {
    private final GameState data;
    private final boolean flag;

    SaveThread(GameState data, boolean flag) {
        this.data = data;
        this.flag = flag;
    }

    public final void run() {
        try {
            while(Panel.hasActivePanels()) {
                Thread.yield();
            }

            SceneController.connection.setOpponent(SceneController.connection);
            SceneController.connection.cancelPending();
            CatanCanvas.enterGame(this.data, false, this.flag);
            MessageHandler handler = SceneController.getPacketSender();

            byte[] loadGame = {21, 0, this.flag ? (byte)1 : 0};

            handler.handleMessage(loadGame, true);
            CatanCanvas.loading = false;
        } catch (Exception e) {
            CatanCanvas.loading = false;
        }

    }
}
