/*
 * Runs a fixed scripted opening, one block per call of onShow, chosen by the step counter. Each
 * block sets the current player, places settlements and roads through SceneController, and queues
 * message dialogs plus, in steps 0 and 5, dialogs that offer the first player a vertex and then
 * nearby edges. Steps 0 to 4 add this scene to the dialog queue after their own dialogs, so it
 * comes round again and runs the next step. Step 5 does not, which ends the script.
 */
import java.util.Vector;

/**
 * Scripted sequence that places pieces on the board and queues the
 * accompanying dialogs, one step per call.
 */
public final class SequenceGenerator extends BaseScene {
    private final GameState game;
    private final HexBoard hexBoard;
    /**
     * Index of the block onShow runs next. It starts at 0 and goes up after every call, including
     * calls past the last case, which then do nothing.
     */
    private int step = 0;
    /**
     * Players at indexes 0, 1 and 2 of the state, read once in the constructor and kept for every
     * step.
     */
    private final Unit firstPlayer;
    private final Unit secondPlayer;
    private final Unit thirdPlayer;

    public SequenceGenerator(GameState state) {
        super(true);
        game = state;
        hexBoard = state.getBoard();
        firstPlayer = state.getPlayer(0);
        secondPlayer = state.getPlayer(1);
        thirdPlayer = state.getPlayer(2);
    }

    /**
     * Steps 0 and 5 script the first player's choices through dialogs, while steps 1 to 4 place
     * pieces for the other two players directly.
     */
    public final void onShow() {
        SequenceGenerator scene = this;
        switch (scene.step) {
            case 0:
            {
                scene.game.setCurrentPlayer(scene.firstPlayer);
                // Holds one vertex of cell (3, 1). The same list is first offered by the item
                // dialog and then passed to adjacentFreeEdgesOf.
                Vector targets;
                if (true) {
                    (targets = new Vector()).addElement(scene.hexBoard.cellAt(3, 1)
                            .getVertex(3));
                    // Preselects a vertex for the first player before any dialog is shown.
                    scene.firstPlayer.setSelectedVertex(scene.hexBoard.vertexAt(4, 4, 3));
                }
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(210),
                        LocaleStrings.getString(211)));
                if (true) {
                    SceneController.enqueueDialog(new MapScreen(
                            LocaleStrings.getString(212),
                            LocaleStrings.getString(213)));
                    SceneController.enqueueDialog(
                            new ItemListScreen(scene.firstPlayer, targets, false, false, false));
                }
                if (true) {
                    // Rebinds the local to a new result, so the ItemListScreen queued above still
                    // holds the original one-vertex list, and the card dialog gets the derived
                    // list.
                    targets = HexBoard
                            .adjacentFreeEdgesOf(targets);
                    SceneController.enqueueDialog(new MapScreen(
                            LocaleStrings.getString(214),
                            LocaleStrings.getString(215)));
                    SceneController.enqueueDialog(new CardPickScreen(scene.firstPlayer, targets, false, false));
                }
                if (true) {
                    // Third player first, then second, as the arguments to message 15. The same
                    // order is used for message 16 in step 5.
                    String[] names = new String[2];
                    names[0] = scene.thirdPlayer.getName();
                    names[1] = scene.secondPlayer.getName();
                    SceneController.enqueueDialog(new MapScreen(
                            LocaleStrings.getString(216),
                            LocaleStrings.buildMessage(15, names)));
                }
                // Queued last so the scene returns only after the dialogs above, then runs step 1.
                SceneController.enqueueDialog(scene);
                break;
            }
            case 1:
            {
                scene.game.setCurrentPlayer(scene.secondPlayer);
                Intersection site;
                // The road slot is read from the vertex before the settlement is sent, and then
                // sent right after it for the same player.
                ScreenSlot road = (site = scene.hexBoard.vertexAt(2, 4, 4))
                        .getRoad(0);
                SceneController.sendSettlement((site), scene.secondPlayer, false);
                SceneController.sendRoad(road, scene.secondPlayer, false);
                // Switched before the third player's pieces, so each send happens while its owner
                // is the current player.
                scene.game.setCurrentPlayer(scene.thirdPlayer);
                road = (site = scene.hexBoard.vertexAt(5, 4, 0))
                        .getRoad(1);
                SceneController.sendSettlement((site), scene.thirdPlayer, false);
                SceneController.sendRoad(road, scene.thirdPlayer, false);
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(217),
                        LocaleStrings.getString(218)));
                SceneController.enqueueDialog(scene);
                break;
            }
            case 2:
            {
                scene.game.setCurrentPlayer(scene.thirdPlayer);
                // Resets the turn round to 1 before this step's single settlement.
                scene.game
                        .resetTurnRound(1);
                SceneController.sendSettlement(scene.hexBoard
                        .vertexAt(5, 2, 0), scene.thirdPlayer, false);
                SceneController.enqueueDialog(scene);
                break;
            }
            case 3:
            {
                Intersection site;
                // Uses the same vertex as step 2 but road index 2, so the settlement and its road
                // are placed on two separate calls.
                ScreenSlot road = (site = scene.hexBoard
                        .vertexAt(5, 2, 0)).getRoad(2);
                SceneController.sendRoad(road, scene.thirdPlayer, false);
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(219),
                        LocaleStrings.wrapString(32,
                                                 scene.thirdPlayer.getName())));
                SceneController.enqueueDialog(scene);
                break;
            }
            case 4:
            {
                ScreenSlot road = null;
                Intersection site = null;
                // Same pattern as step 1 at another vertex, this time for the second player alone.
                scene.game.setCurrentPlayer(scene.secondPlayer);
                road = (site = scene.hexBoard.vertexAt(4, 4, 4))
                        .getRoad(1);
                SceneController.sendSettlement((site), scene.secondPlayer, false);
                SceneController.sendRoad(road, scene.secondPlayer, false);
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(219),
                        LocaleStrings.wrapString(33,
                                                 scene.secondPlayer.getName())));
                SceneController.enqueueDialog(scene);
                break;
            }
            case 5:
            {
                Vector targets;
                if (true) {
                    String[] names = new String[2];
                    names[0] = scene.thirdPlayer.getName();
                    names[1] = scene.secondPlayer.getName();
                    scene.game.setCurrentPlayer(scene.firstPlayer);
                    (targets = new Vector(1)).addElement(scene.hexBoard.vertexAt(
                            3, 2, 4));
                    SceneController.enqueueDialog(new MapScreen(
                            LocaleStrings.getString(219),
                            LocaleStrings.buildMessage(16, names)));
                    SceneController.enqueueDialog(
                            new ItemListScreen(scene.firstPlayer, targets, false, false, false));
                }
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(220),
                        LocaleStrings.getString(221)));
                // As in step 0, the item dialog keeps the single-vertex list and the card dialog
                // gets the derived one.
                targets = HexBoard
                        .adjacentFreeEdgesOf(targets);
                SceneController.enqueueDialog(new CardPickScreen(scene.firstPlayer, targets, false, false));
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(222),
                        LocaleStrings.getString(223)));
                // No re-enqueue here, so this is the last block that runs.
                break;
            }
            default:
                break;
        }
        // Runs for every step, including default, so repeated calls keep raising the counter
        // without effect.
        scene.step++;
    }

    /**
     * Empty; the script does nothing when finished.
     */
    public final void finish6() {
    }

    public final void update() {
        // Each update returns through back with no other work.
        back();
    }
}
