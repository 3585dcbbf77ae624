/*
 * Performs the startup loading sequence on a background thread: fonts, GUI images, the menu
 * painter, screens, splash images, eleven sound tracks and saved settings, in that order. After
 * each step it bumps loadingProgress and yields, and on failure the reported error states how far
 * loading got. Only after every step succeeds does it switch to state 4 and clear the loading
 * flag.
 */
import javax.microedition.lcdui.Image;

final class InitThread extends Thread {
    public final void run() {
        try {
            CatanCanvas.loadFonts();
            ++CatanCanvas.loadingProgress;
            Thread.yield();
            CatanCanvas.loadGuiImages();
            ++CatanCanvas.loadingProgress;
            Thread.yield();
            Image[] images = ImageTools.loadImageArray("/gui_menu.xpak");
            // Needs the fonts and guiSymbols loaded by the two steps above.
            CatanCanvas.layout = new MenuPainter(images, CatanCanvas.font, CatanCanvas.fontGold, CatanCanvas.fontGray, CatanCanvas.fontDim, CatanCanvas.guiSymbols[14], CatanCanvas.guiSymbols[15]);
            ++CatanCanvas.loadingProgress;
            Thread.yield();
            CatanCanvas.initScreens();
            ++CatanCanvas.loadingProgress;
            Thread.yield();
            CatanCanvas.loadSplashImages();
            ++CatanCanvas.loadingProgress;
            Thread.yield();

            // Each of the 11 tracks counts as its own step, so a complete run adds 17 to
            // loadingProgress.
            for(int i = 0; i < 11; ++i) {
                SoundPlayer2.loadTrack(i);
                ++CatanCanvas.loadingProgress;
                Thread.yield();
            }

            CatanCanvas.loadSettings();
            ++CatanCanvas.loadingProgress;
            Thread.yield();

            CatanCanvas.setState(4);
            CatanCanvas.loading = false;
        } catch (Throwable e) {
            e.printStackTrace();
            Catan.reportError(new GameError("initial load - (step: " + CatanCanvas.loadingProgress + " text: " + (String)null + ") error: " + e + "(" + e.getMessage() + ")"));
        }

    }
}
