/*
 * Builds and starts a scenario on a background thread. levelIndex selects both the ScenarioFactory
 * game and the first dialog scene. Indices 0 and 1 share the base game but get different scenes,
 * and 2 to 7 each have their own game plus a TutorialPage numbered levelIndex minus 2. After
 * entering the game it loads a side panel image and moves the canvas to state 9.
 */
import javax.microedition.lcdui.Image;

final class LoadLevelThread extends Thread {
    private final int levelIndex;

    LoadLevelThread(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public final void run() {
        try {
            while(Panel.hasActivePanels()) {
                Thread.yield();
            }

            GameState game = null;
            // An index outside 0 to 7 leaves game null, and that null is still passed on to
            // enterGame.
            switch(this.levelIndex) {
            case 0:
            case 1:
                game = ScenarioFactory.createBase();
                break;
            case 2:
                game = ScenarioFactory.createSetup();
                break;
            case 3:
                game = ScenarioFactory.createStart();
                break;
            case 4:
                game = ScenarioFactory.createSecond();
                break;
            case 5:
                game = ScenarioFactory.createThird();
                break;
            case 6:
                game = ScenarioFactory.createFourth();
                break;
            case 7:
                game = ScenarioFactory.createFinal();
            }

            CatanCanvas.enterGame(game, true, false);
            BaseScene scene;
            // Example: levelIndex 5 builds the third scenario and queues TutorialPage page 3.
            switch(this.levelIndex) {
            case 0:
                scene = new SetupMenu(game);
                break;
            case 1:
                scene = new SequenceGenerator(game);
                break;
            case 2:
                scene = new TutorialPage(game, 0);
                break;
            case 3:
                scene = new TutorialPage(game, 1);
                break;
            case 4:
                scene = new TutorialPage(game, 2);
                break;
            case 5:
                scene = new TutorialPage(game, 3);
                break;
            case 6:
                scene = new TutorialPage(game, 4);
                break;
            case 7:
                scene = new TutorialPage(game, 5);
                break;
            default:
                scene = null;
            }

            SceneController.enqueueDialog(scene);

            // A failed image load does not stop the level: the side panel image stays null and
            // memory is collected before continuing.
            try {
                CatanCanvas.sidePanelImage = Image.createImage("/easy.png");
            } catch (Throwable e) {
                CatanCanvas.sidePanelImage = null;
                System.gc();
            }

            CatanCanvas.setState(9);
            CatanCanvas.loading = false;
        } catch (Throwable e) {
            Catan.reportError(new GameError("initialize tutorial - (step: " + CatanCanvas.loadingProgress + " text: " + (String)null + ") error: " + e + e.getMessage()));
        }

    }
}
