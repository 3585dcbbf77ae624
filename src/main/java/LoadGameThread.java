/*
 * Starts a game received as a message. After closing the lobby and waiting for panels to finish,
 * it reads a leading fromSave flag followed by the serialized game, enters it and sends message 3
 * on the connection. On any failure it leaves the connection, falls back to state 5 and shows an
 * error message.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class LoadGameThread extends Thread {
    private final Level message;

    LoadGameThread(Level message) {
        this.message = message;
    }

    public final void run() {
        try {
            CatanCanvas.lobbyScreen.close();

            while(Panel.hasActivePanels()) {
                Thread.yield();
            }

            byte[] bytes = this.message.getData();
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes));
            boolean fromSave = input.readBoolean();
            GameState game = GameState.readGame(input);
            CatanCanvas.enterGame(game, false, fromSave);
            SceneController.connection.sendMessage(3);
            CatanCanvas.loading = false;
        } catch (Exception e) {
            SceneController.connection.sendLeaveAndWait();
            CatanCanvas.setState(5);
            CatanCanvas.showMessage(LocaleStrings.getString(30), LocaleStrings.getString(31));
            CatanCanvas.loading = false;
        }

    }
}
