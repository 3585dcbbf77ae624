/*
 * Runs a scripted tutorial. The stage given to the constructor picks one of six scripts (0 to 5),
 * and each call to onShow plays the next step of that script by queuing dialogs, menus and
 * animations through SceneController, then advancing step. Most steps end by queuing this page
 * itself behind their dialogs, so the page comes round again and the following step runs; the last
 * step of each script queues no page, which ends the sequence. The page shares GameState with the
 * rest of the game: it sets the current player and reads resources, cities, roads and the
 * longest-road holder to choose between branches. Stages 2 and 5 loop back by lowering step before
 * the closing increment.
 */
import java.util.Vector;

public final class TutorialPage extends BaseScene
{
    private final GameState game;
    private final int stage;
    /**
     * Counts failed checks for city resources in stage 2. It is reset at that stage's first step
     * and checked against 2, so at most two retries happen.
     */
    private int attempts = 0;
    /**
     * Index of the next step to run within the stage. onShow reads it and then adds one, and the
     * branches in stages 2 and 5 subtract from it before that addition to jump backwards.
     */
    private int step = 0;

    /**
     * These are the first three entries of the game's player list. Menus are only ever opened for
     * the first one, while the other two act in scripted turns.
     */
    private final Unit firstPlayer;
    private final Unit secondPlayer;
    private final Unit thirdPlayer;

    /**
     * The state must hold at least three players, because Vector.elementAt throws
     * ArrayIndexOutOfBoundsException otherwise. Each of those entries must also be a Unit, or the
     * cast fails.
     */
    public TutorialPage(GameState state, int stageIndex)
    {
        super(true);

        final Vector players = state.getPlayers();
        game = state;
        stage = stageIndex;
        firstPlayer = (Unit) players.elementAt(0);
        secondPlayer = (Unit) players.elementAt(1);
        thirdPlayer = (Unit) players.elementAt(2);
    }

    public final void onShow()
    {
        SplashScreen splash;

        // The table and board flags are switched on at every showing, not only the first, so they
        // are on again at each step even if something turned them off between steps.
        BoardView board = SceneController.getBoardView();
        TableView table = SceneController.getTableView();
        table.setShowActions(true);
        table.setEnabled(true);
        board.setShowHarbors(true);
        board.setShowNumbers(true);
        board.setShowRobber(true);

        // The stage selects the script. An unknown stage, or a step past a script's last case,
        // matches nothing and only increments step.
        switch (stage) {
        case 0:
            switch (step) {
            case 0:
                // Step 0 of each script sets whose turn it is before any of its dialogs are
                // queued.
                game.setCurrentPlayer(firstPlayer);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(225), LocaleStrings.getString(226)));
                SceneController.enqueueDialog(new PauseScreen(false, game.getBoard().cellAt(3, 3)));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(227), LocaleStrings.getString(228)));
                SceneController.enqueueDialog(this);
                break;
            case 1:
                // The 4 given to the splash here is the same value that produceResources receives
                // in step 2, so keep the two equal when changing either.
                SceneController.enqueueDialog(new SplashScreen(DiceRoll.pick(4)));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(229), LocaleStrings.getString(230)));
                SceneController.enqueueDialog(this);
                break;
            case 2:
                // This is the final step: no page is queued afterwards, so stage 0 ends with these
                // two dialogs.
                SceneController.produceResources(4);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(231), LocaleStrings.buildMessage(17, 
                        new String[] { secondPlayer.getName(), thirdPlayer.getName() })));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(232), LocaleStrings.getString(233)));
                break;
            }
            break;

        case 1:
            switch (step) {
            case 0:
                game.setCurrentPlayer(firstPlayer);
                // Queues one dialog per entry of string array 72, all under the same title, so the
                // number of dialogs follows the array length.
                String[] msg = LocaleStrings.getStringArray(72);
                for (int i = 0; i < msg.length; i++)
                    SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(234), msg[i]));
                SceneController.enqueueDialog(this);
                break;
            case 1:
                // Here the menu gets null as its second argument, whereas stage 2 passes the page
                // itself. The loop clears indices 0 to 7, and only buttons 1 and 7 are then
                // re-enabled.
                MainMenu2 menu = new MainMenu2(firstPlayer, null, false, 1);
                // disable every button, then enable only the ones this step allows
                for (int i = 0; i < 8; i++)
                    menu.setButtonEnabled(i, false);
                menu.setButtonEnabled(1, true);
                menu.setButtonEnabled(7, true);
                SceneController.enqueueDialog(menu);
                SceneController.enqueueDialog(this);
                break;
            case 2:
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(235), LocaleStrings.getString(236)));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(237), LocaleStrings.getString(238)));
                SceneController.enqueueDialog(this);
                break;
            // simulate other players
            case 3:
                game.setCurrentPlayer(secondPlayer);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(239), LocaleStrings.getString(240)));
                SceneController.enqueueDialog(this);
                break;
            case 4:
                // The 5 here matches produceResources(5) in step 5, just as the 8 in step 6
                // matches step 7.
                SceneController.enqueueDialog(new SplashScreen(DiceRoll.pick(5)));
                SceneController.enqueueDialog(this);
                break;
            case 5:
                SceneController.produceResources(5);
                Card cell = game.getBoard().cellAt(2, 4);
                // Places a road for the second player on edge 5 of the cell at (2, 4).
                SceneController.sendRoad(cell.getEdge(5), secondPlayer, true);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(239), 
                        LocaleStrings.wrapString(34, secondPlayer.getName())));
                SceneController.enqueueDialog(this);
                break;
            case 6:
                game.setCurrentPlayer(thirdPlayer);
                SceneController.enqueueDialog(new SplashScreen(DiceRoll.pick(8)));
                SceneController.enqueueDialog(this);
                break;
            case 7:
                // This is the last step of stage 1. It queues no page, so the script stops after
                // the two dialogs.
                SceneController.produceResources(8);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(239), 
                        LocaleStrings.wrapString(35, thirdPlayer.getName())));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(241), LocaleStrings.getString(242)));
                break;
            }
            break;

        case 2:
            switch (step) {
            case 0:
                // Resetting the counter here lets a replay of stage 2 start with a full set of
                // retries.
                attempts = 0;
                game.setCurrentPlayer(firstPlayer);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(258), LocaleStrings.getString(259)));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(258), LocaleStrings.wrapString(
                        43, firstPlayer.getName())));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(258), LocaleStrings.getString(260)));
                SceneController.enqueueDialog(this);
                break;
            case 1:
                MainMenu2 menu = new MainMenu2(firstPlayer, this, false, 1);
                // disable every button, then enable only the ones this step allows
                for (int i = 0; i < 8; i++)
                    menu.setButtonEnabled(i, false);
                menu.setButtonEnabled(0, true);
                menu.setButtonEnabled(7, true);
                SceneController.enqueueDialog(menu);
                SceneController.enqueueDialog(this);
                break;
            case 2:
                // This step only re-queues the page. As a result, the resource check in step 3
                // runs one pass later, after the menu queued in step 1 has been shown.
                SceneController.enqueueDialog(this);
                break;
            case 3:
                // If the player can pay GameState.cityCost, the script continues to step 4.
                // Otherwise, with attempts at 0 or 1, step goes from 3 to 0 and the closing
                // increment makes it 1, so the menu of step 1 is offered again. On the third
                // failure, step goes to 4 and then to 5, skipping the menu of step 4.
                if (firstPlayer.hasResources(GameState.cityCost)) {
                    SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(261), LocaleStrings.getString(262)));
                } else if (attempts < 2) {
                    SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(261), LocaleStrings.getString(263)));
                    step -= 3; // try again
                    attempts++;
                } else {
                    SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(261), LocaleStrings.getString(273)));
                    // skip over remaining attempts
                    step++;
                }
                SceneController.enqueueDialog(this);
                break;
            case 4:
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(261), LocaleStrings.getString(264)));
                // This reuses the menu variable declared in case 1, which shares the switch
                // block's scope, but builds a new menu here that enables only buttons 1 and 7.
                menu = new MainMenu2(firstPlayer, this, false, 1);
                // disable every button, then enable only the ones this step allows
                for (int i = 0; i < 8; i++)
                    menu.setButtonEnabled(i, false);
                menu.setButtonEnabled(1, true);
                menu.setButtonEnabled(7, true);
                SceneController.enqueueDialog(menu);
                SceneController.enqueueDialog(this);
                break;
            case 5:
                // Either branch continues to step 6; the message only reports whether the first
                // player now has a city.
                if (!firstPlayer.getCities().isEmpty()) {
                    SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(261), LocaleStrings.getString(265)));
                } else {
                    SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(261), LocaleStrings.getString(266)));
                }
                SceneController.enqueueDialog(this);
                break;
            case 6:
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(267), LocaleStrings.getString(268)));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(269), LocaleStrings.getString(270)));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(271), LocaleStrings.getString(272)));
                break;
            }
            break;

        case 3:
            // The texts array needs at least five entries, since the steps read indices 0 to 4. It
            // is fetched again at each showing of stage 3.
            String[] texts = LocaleStrings.getStringArray(71);
            switch (step) {
            case 0:
                game.setCurrentPlayer(firstPlayer);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(224), texts[0]));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(224), texts[1]));
                String[] titles = LocaleStrings.getStringArray(51);
                String[] descriptions = LocaleStrings.getStringArray(52);
                // The five screens pair entry i of string arrays 51 and 52 with index i into
                // TableView.devCardData, for i from 0 to 4, so both string arrays need at least
                // five entries.
                SceneController.enqueueDialog(new MapScreen(
                                        titles[0],
                                        TableView.devCardData, 0, 
                                        descriptions[0]));
                SceneController.enqueueDialog(new MapScreen(
                                        titles[1],
                                        TableView.devCardData, 1, 
                                        descriptions[1]));
                SceneController.enqueueDialog(new MapScreen(
                                        titles[2],
                                        TableView.devCardData, 2, 
                                        descriptions[2]));
                SceneController.enqueueDialog(new MapScreen(
                                        titles[3],
                                        TableView.devCardData, 3, 
                                        descriptions[3]));
                SceneController.enqueueDialog(new MapScreen(
                                        titles[4],
                                        TableView.devCardData, 4, 
                                        descriptions[4]));
                SceneController.enqueueDialog(this);
                break;
            case 1:
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(10), texts[2]));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(224), texts[3]));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(224), texts[4]));
                break;
            }
            break;

        case 4:
            switch (step) {
            case 0:
                game.setCurrentPlayer(thirdPlayer);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(243), LocaleStrings.getString(244)));
                SceneController.enqueueDialog(this);
                break;
            case 1:
                // Unlike the other splash steps, no produceResources call follows this one in the
                // script.
                splash = new SplashScreen(DiceRoll.pick(7));
                SceneController.enqueueDialog(splash);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(243), 
                        LocaleStrings.wrapString(36, thirdPlayer.getName())));

                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(243), LocaleStrings.getString(245)));
                SceneController.enqueueDialog(this);
                break;
            case 2:
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(243), 
                        LocaleStrings.wrapString(37, thirdPlayer.getName())));
                SceneController.enqueueDialog(this);
                break;
            case 3:
                // The change array is passed to ResultAnimation for the third player alone. Step 5
                // reassigns this same variable with a new array for the animation involving the
                // second and third players.
                int[] change = new int[] { 0, 1, 0, 2, 1 };
                SceneController.enqueueDialog(new ResultAnimation(change, thirdPlayer, null, false, true));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(243), 
                        LocaleStrings.wrapString(38, secondPlayer.getName())));
                SceneController.enqueueDialog(this);
                break;
            case 4:
                Card cell = game.getBoard().cellAt(2, 5);
                ActionTimer action = new ActionTimer(thirdPlayer);
                // Sets the robber move to the cell at (2, 5) as the third player's action. The
                // move is carried out through the queued ActionTimer.
                action.setRobber(cell);
                SceneController.enqueueDialog(action);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(243),
                        LocaleStrings.buildMessage(18, new String[] { thirdPlayer.getName() })));
                SceneController.enqueueDialog(this);
                break;
            case 5:
                change = new int[] { 1, 0, 0, 0, 0 };
                SceneController.enqueueDialog(new ResultAnimation(change, secondPlayer, thirdPlayer, false, false));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(243), 
                        LocaleStrings.buildMessage(19, new String[] { thirdPlayer.getName(), secondPlayer.getName() })));
                // This is the last step of stage 4: the closing dialogs are queued without the
                // page, so the script ends here.
                SceneController.enqueueDialog(new PauseScreen(false, null));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(246), LocaleStrings.getString(247)));
                break;
            }
            break;

        case 5:
            // This array is built at every showing of stage 5, but only step 0 uses it.
            String[] names = { thirdPlayer.getName() };
            switch (step) {
            case 0:
                game.setCurrentPlayer(thirdPlayer);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(248), LocaleStrings.getString(249)));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(248), LocaleStrings.buildMessage(20, names)));
                SceneController.enqueueDialog(this);
                break;
            case 1:
                ActionTimer anim = new ActionTimer(thirdPlayer);
                Card cell = game.getBoard().cellAt(5, 3);
                // Queues the third player's road on edge 4 of the cell at (5, 3) as an animated
                // action, followed by a pause.
                anim.setRoad(cell.getEdge(4), true);
                SceneController.enqueueDialog(anim);
                SceneController.enqueueDialog(new PauseScreen(false, null));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(248), LocaleStrings.wrapString(39, thirdPlayer.getName())));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(248), LocaleStrings.getString(250)));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(248), LocaleStrings.getString(251)));
                SceneController.enqueueDialog(this);
                break;
            case 2:
                // From here on, turns return to the first player, who drives the menu in step 5.
                game.setCurrentPlayer(firstPlayer);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(248), LocaleStrings.wrapString(40, thirdPlayer.getName())));
                SceneController.enqueueDialog(this);
                break;
            case 3:
                // The 5 here matches produceResources(5) in step 4.
                splash = new SplashScreen(DiceRoll.pick(5));
                SceneController.enqueueDialog(splash);
                SceneController.enqueueDialog(this);
                break;
            case 4:
                SceneController.produceResources(5);
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(248), LocaleStrings.wrapString(41, thirdPlayer.getName())));
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(252), LocaleStrings.getString(253)));
                SceneController.enqueueDialog(this);
                break;
            case 5:
                // Only buttons 1, 2 and 7 stay enabled in this menu.
                MainMenu2 menu = new MainMenu2(firstPlayer, null, false, 1);
                // disable every button, then enable only the ones this step allows
                for (int i = 0; i < 8; i++)
                    menu.setButtonEnabled(i, false);
                menu.setButtonEnabled(1, true);
                menu.setButtonEnabled(2, true);
                menu.setButtonEnabled(7, true);
                SceneController.enqueueDialog(menu);
                SceneController.enqueueDialog(this);
                break;
            case 6:
                // back to the menu step until seven roads are built
                if (firstPlayer.getRoads().size() < 7)
                    step -= 2;
                // With fewer than seven roads, step goes from 6 to 4 and the closing increment
                // makes it 5, so the menu step repeats. Unlike stage 2, there is no limit on how
                // often this happens.
                SceneController.enqueueDialog(this);
                break;
            case 7:
                // Compares the longest-road holder with each player's id. If it matches neither
                // player, only the closing dialog is shown.
                if (game.getLongestRoadHolder() == firstPlayer.getId()) {
                    SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(254), LocaleStrings.getString(255)));
                } else if (game.getLongestRoadHolder() == thirdPlayer.getId()) {
                    SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(248), LocaleStrings.wrapString(
                            42, thirdPlayer.getName())));
                }
                SceneController.enqueueDialog(new MapScreen(LocaleStrings.getString(256), LocaleStrings.getString(257)));
                break;
            }
            break;
        }
        // This increment runs after every branch, which is why each backward jump subtracts one
        // more than the distance it moves.
        step++;
    }

    /**
     * Does nothing, so step and attempts keep their values if the page is cancelled.
     */
    public final void cancel() { }

    /**
     * On every update, the page leaves through the inherited back().
     */
    public final void update()
    {
        back();
    }
}
