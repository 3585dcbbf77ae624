/*
 * Starts a new game on a background thread once all panels have closed. With no remote players it
 * creates and enters a local game from the player list. Otherwise it opens a player session for
 * that list. Any failure is reported as a GameError that includes the loading progress.
 */
import java.util.Vector;

final class StartGameThread extends Thread {
    private final Vector remotePlayers;
    private final Vector players;

    StartGameThread(Vector remotePlayers, Vector players) {
        this.remotePlayers = remotePlayers;
        this.players = players;
    }

    public final void run() {
        try {
            while(Panel.hasActivePanels()) {
                Thread.yield();
            }

            if (this.remotePlayers.isEmpty()) {
                GameState game = CatanCanvas.createGame(players);
                CatanCanvas.enterGame(game, false, false);
            } else {
                CatanCanvas.openPlayerSession(null, this.players);
            }

            CatanCanvas.loading = false;
        } catch (Throwable e) {
            Catan.reportError(new GameError("initialize game - (step: " + CatanCanvas.loadingProgress + (String)null + " text: " + (String)null + ") error: " + e + "(" + e.getMessage() + ")"));
        }

    }
}
