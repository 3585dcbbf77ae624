import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class LoadGameThread extends Thread {
    private final Level saveSource;

    LoadGameThread(Level saveSource) {
        this.saveSource = saveSource;
    }

    public final void run() {
        try {
            CatanCanvas.lobbyScreen.close();

            while(Panel.hasActivePanels()) {
                Thread.yield();
            }

            byte[] bytes = this.saveSource.getData();
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes));
            boolean flag = input.readBoolean();
            GameState game = GameState.readGame(input);
            CatanCanvas.enterGame(game, false, flag);
            SceneController.connection.sendMessage(3);
            CatanCanvas.loading = false;
        } catch (Exception e) {
            SceneController.connection.awaitReplies();
            CatanCanvas.setState(5);
            CatanCanvas.showMessage(LocaleStrings.getString(30), LocaleStrings.getString(31));
            CatanCanvas.loading = false;
        }

    }
}
