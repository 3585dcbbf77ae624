import java.util.Vector;

/**
 * Scripted sequence that places pieces on the board and queues the
 * accompanying dialogs, one step per call.
 */
public final class SequenceGenerator extends BaseScene {
    private final GameState host;
    private final HexBoard builder;
    private int step = 0;
    private final Unit dataBuffer;
    private final Unit firstRegister;
    private final Unit secondRegister;

    public SequenceGenerator(GameState state) {
        super(true);
        host = state;
        builder = state.getBoard();
        dataBuffer = state.getPlayer(0);
        firstRegister = state.getPlayer(1);
        secondRegister = state.getPlayer(2);
    }

    public final void onShow() {
        SequenceGenerator scene = this;
        switch (scene.step) {
            case 0:
            {
                scene.host.setCurrentPlayer(scene.dataBuffer);
                Vector targets;
                if (true) {
                    (targets = new Vector()).addElement(scene.builder.cellAt(3, 1)
                            .getVertex(3));
                    scene.dataBuffer.setTarget(scene.builder.vertexAt(4, 4, 3));
                }
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(210),
                        LocaleStrings.getString(211)));
                if (true) {
                    SceneController.enqueueDialog(new MapScreen(
                            LocaleStrings.getString(212),
                            LocaleStrings.getString(213)));
                    SceneController.enqueueDialog(
                            new ItemListScreen(scene.dataBuffer, targets, false, false, false));
                }
                if (true) {
                    targets = HexBoard
                            .adjacentFreeEdgesOf(targets);
                    SceneController.enqueueDialog(new MapScreen(
                            LocaleStrings.getString(214),
                            LocaleStrings.getString(215)));
                    SceneController.enqueueDialog(new CardPickScreen(scene.dataBuffer, targets, false, false));
                }
                if (true) {
                    String[] printData = new String[2];
                    printData[0] = scene.secondRegister.getName();
                    printData[1] = scene.firstRegister.getName();
                    SceneController.enqueueDialog(new MapScreen(
                            LocaleStrings.getString(216),
                            LocaleStrings.buildMessage(15, printData)));
                }
                SceneController.enqueueDialog(scene);
                break;
            }
            case 1:
            {
                scene.host.setCurrentPlayer(scene.firstRegister);
                Intersection placer;
                ScreenSlot road = (placer = scene.builder.vertexAt(2, 4, 4))
                        .getRoad(0);
                SceneController.sendSettlement((placer), scene.firstRegister, false);
                SceneController.sendRoad(road, scene.firstRegister, false);
                scene.host.setCurrentPlayer(scene.secondRegister);
                road = (placer = scene.builder.vertexAt(5, 4, 0))
                        .getRoad(1);
                SceneController.sendSettlement((placer), scene.secondRegister, false);
                SceneController.sendRoad(road, scene.secondRegister, false);
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(217),
                        LocaleStrings.getString(218)));
                SceneController.enqueueDialog(scene);
                break;
            }
            case 2:
            {
                scene.host.setCurrentPlayer(scene.secondRegister);
                scene.host
                        .resetTurnRound(1);
                SceneController.sendSettlement(scene.builder
                        .vertexAt(5, 2, 0), scene.secondRegister, false);
                SceneController.enqueueDialog(scene);
                break;
            }
            case 3:
            {
                Intersection placer;
                ScreenSlot road = (placer = scene.builder
                        .vertexAt(5, 2, 0)).getRoad(2);
                SceneController.sendRoad(road, scene.secondRegister, false);
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(219),
                        LocaleStrings.wrapString(32,
                                                 scene.secondRegister.getName())));
                SceneController.enqueueDialog(scene);
                break;
            }
            case 4:
            {
                ScreenSlot road = null;
                Intersection placer = null;
                scene.host.setCurrentPlayer(scene.firstRegister);
                road = (placer = scene.builder.vertexAt(4, 4, 4))
                        .getRoad(1);
                SceneController.sendSettlement((placer), scene.firstRegister, false);
                SceneController.sendRoad(road, scene.firstRegister, false);
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(219),
                        LocaleStrings.wrapString(33,
                                                 scene.firstRegister.getName())));
                SceneController.enqueueDialog(scene);
                break;
            }
            case 5:
            {
                Vector targets;
                if (true) {
                    String[] printData = new String[2];
                    printData[0] = scene.secondRegister.getName();
                    printData[1] = scene.firstRegister.getName();
                    scene.host.setCurrentPlayer(scene.dataBuffer);
                    (targets = new Vector(1)).addElement(scene.builder.vertexAt(
                            3, 2, 4));
                    SceneController.enqueueDialog(new MapScreen(
                            LocaleStrings.getString(219),
                            LocaleStrings.buildMessage(16, printData)));
                    SceneController.enqueueDialog(
                            new ItemListScreen(scene.dataBuffer, targets, false, false, false));
                }
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(220),
                        LocaleStrings.getString(221)));
                targets = HexBoard
                        .adjacentFreeEdgesOf(targets);
                SceneController.enqueueDialog(new CardPickScreen(scene.dataBuffer, targets, false, false));
                SceneController.enqueueDialog(new MapScreen(
                        LocaleStrings.getString(222),
                        LocaleStrings.getString(223)));
                break;
            }
            default:
                break;
        }
        scene.step++;
    }

    public final void finish6() {
    }

    public final void update() {
        back();
    }
}
