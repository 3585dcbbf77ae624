/**
 * Shows a waiting dialog that counts how many of the players returned by
 * SetupScreen.filterRemotePlayers have been counted. Once advanceCount brings that count to
 * exactly the total, it starts the hosted game through CatanCanvas.beginHostGame. Every change
 * rebuilds the dialog through showDialog, which closes any open panel first, so at most one panel
 * is open. handleInput runs a two-phase flow. In phase 0, key 10 switches to a confirmation dialog
 * in phase 1. There, key 9 closes it, sends a leave request through the connection and waits, then
 * sets canvas state 5, while key 10 brings back the progress dialog. The game starts only on the
 * call where doneCount equals totalCount.
 */
public final class ProgressScreen
{

    public ProgressScreen(GameState gameState, boolean fromSave)
    {
        doneCount = 0;
        phase = 0;
        game = gameState;
        reload = fromSave;
        totalCount = SetupScreen.filterRemotePlayers(game.getPlayers()).size();
        String args[] = {
            String.valueOf(doneCount), String.valueOf(totalCount)
        };
        String str = LocaleStrings.buildMessage(11, args);
        showDialog(LocaleStrings.getString(98), str);
    }

    public final void dismiss()
    {
        if(dialog != null)
            dialog.close();
    }

    private void showDialog(String title, String msg)
    {
        if(dialog != null)
            dialog.close();
        dialog = MapScreen.createPanel(title, msg, 3);
        dialog.open();
    }

    public final void handleInput()
    {
        if(phase == 0)
        {
            if(KeyHandler.isJustPressed(10))
            {
                phase = 1;
                showDialog(LocaleStrings.getString(99), LocaleStrings.getString(100));
                CatanCanvas.setLeftSlot(0);
                CatanCanvas.setRightSlot(1);
                return;
            }
            dialog.handleInput();
        } else
        if(phase == 1)
        {
            if(KeyHandler.isJustPressed(9))
            {
                dialog.close();
                SceneController.connection.sendLeaveAndWait();
                CatanCanvas.setState(5);
                return;
            }
            if(KeyHandler.isJustPressed(10))
            {
                phase = 0;
                String args[] = {
                    String.valueOf(doneCount), String.valueOf(totalCount)
                };
                String str = LocaleStrings.buildMessage(11, args);
                showDialog(LocaleStrings.getString(98), str);
                CatanCanvas.setLeftSlot(-1);
                CatanCanvas.setRightSlot(1);
                return;
            }
            dialog.handleInput();
        }
    }

    public final void advanceCount()
    {
        doneCount++;
        String args[] = {
            String.valueOf(doneCount), String.valueOf(totalCount)
        };
        String str = LocaleStrings.buildMessage(11, args);
        showDialog(LocaleStrings.getString(98), str);
        if(doneCount == totalCount)
        {
            dialog.close();
            CatanCanvas.beginHostGame(game, reload);
        }
    }

    private final GameState game;
    private final boolean reload;
    private Panel dialog;
    private final int totalCount;
    private int doneCount;
    private int phase;
}
