/**
 * Runs the exit from a game on its own thread. Once no panel remains active, it frees game
 * resources, reloads the splash images and moves the canvas to the state given at construction.
 */
final class ExitThread extends Thread {
    private final int nextState;

    ExitThread(int nextState) {
        this.nextState = nextState;
    }

    public final void run() {
        try {
            while(Panel.hasActivePanels()) {
                Thread.yield();
            }

            ImageTools.releaseImage(CatanCanvas.sidePanelImage);
            CatanCanvas.sidePanelImage = null;
            SceneController.releaseResources();
            System.gc();
            CatanCanvas.loadSplashImages();
            CatanCanvas.setState(this.nextState);
            System.gc();
            // Cleared only on success; on failure the error is reported instead and the flag stays
            // set.
            CatanCanvas.loading = false;
        } catch (Throwable e) {
            Catan.reportError(new GameError("exit game - (step: " + CatanCanvas.loadingProgress + " text: " + (String)null + ") error: " + e + " (" + e.getMessage() + ")"));
        }

    }
}
