import java.util.Vector;

final class StartGameThread extends Thread {
    private final Vector queuedScreens;
    private final Vector startData;

    StartGameThread(Vector queuedScreens, Vector startData) {
        this.queuedScreens = queuedScreens;
        this.startData = startData;
    }

    public final void run() {
        try {
            while(Panel.hasActivePanels()) {
                Thread.yield();
            }

            if (this.queuedScreens.isEmpty()) {
                GameState game = CatanCanvas.createGame(startData);
                CatanCanvas.enterGame(game, false, false);
            } else {
                CatanCanvas.openPlayerSession((GameState)null, this.startData);
            }

            CatanCanvas.loading = false;
        } catch (Throwable e) {
            Catan.reportError(new GameError("initialize game - (step: " + CatanCanvas.loadingProgress + (String)null + " text: " + (String)null + ") error: " + e + "(" + e.getMessage() + ")"));
        }

    }
}
