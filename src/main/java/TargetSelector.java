import java.util.Vector;

/**
 * Scene that lets the unit pick a cell, then a rival piece next to it.
 */
public final class TargetSelector extends BaseScene
{
    private final HexBoard rollSource;
    private final BoardView clock;
    private Vector candidates;
    private int state;
    private Card current;
    private Vector options;
    private Intersection chosen;
    private Panel menu;

    public TargetSelector(Unit unit)
    {
        super(unit, true);
        this.state = 0;
        this.current = null;
        this.clock = SceneController.getBoardView();
        this.rollSource = SceneController.getGame().getBoard();
    }

    public final void onShow()
    {
        enterState(this.state);
    }

    public final void update()
    {
        Navigator nav = SceneController.getNavigator();

        Card selected = null;
        Intersection next = null;

        switch (this.state) {
        case 0:
            if (KeyHandler.isJustPressed(4) ||
                    KeyHandler.isJustPressed(9)) {
                if (this.candidates.contains(current)) {
                    SceneController.sendRobberMove(this.unit, current);
                    SceneController.prependDialog(this);
                    this.state = 1;
                    back();
                    this.clock.setShowSelectionGlow(false);
                }
            } else if ((selected = nav.step(this.current)) != this.current) {
                this.current = selected;
                this.clock.focusCell(selected);
            }

            break;

        case 1:
            if (this.options.isEmpty()) {
                back();
            } else if (KeyHandler.isJustPressed(4) ||
                    KeyHandler.isJustPressed(9)) {
                this.clock.clearData();
                SceneController.stealRandomCard(this.unit,
                    this.chosen.getBuilding());
                back();
            } else if ((next = nav.nearestNode(options, chosen)) != chosen) {
                this.chosen = next;
                this.clock.focusPiece(next);
                this.clock.setSelected(next, this.unit.getId());
            }

            break;

        case 2:
            if (KeyHandler.isJustPressed(4) ||
                    KeyHandler.isJustPressed(9)) {
                this.menu.close();
                SceneController.sendRobberMove(this.unit, current);
                back();
            }
        }
    }

    public final void finish3()
    {
    }

    public final void onEnter()
    {
        switch (this.state) {
        case 0:
            this.clock.drawCell(this.current, this.candidates.contains(this.current),
                true);

        // falls through
        case 1:
            CatanCanvas.setRightSlot(-1);
            CatanCanvas.setLeftSlot(0);
        }
    }

    /**
     * States: 0 = choosing a cell, 1 = choosing a rival piece, 2 = showing a message panel.
     */
    private void enterState(int nextState)
    {
        this.state = nextState;
        Card driver = null;

        switch (this.state) {
        case 0:
            this.options = null;
            this.chosen = null;
            this.current = this.rollSource.getRobber();
            this.clock.focusCell(this.current);

            this.candidates = SceneController.getGame()
                                              .findRobberHexes(this.unit, true);

            if (this.candidates.isEmpty()) {
                enterState(2);

                return;
            }

            break;

        case 1:
            this.clock.setShowSelectionGlow(true);
            this.options = current.collectRivals(this.unit);

            if (this.options.isEmpty()) {
                break;
            }

            this.chosen = (Intersection) this.options.firstElement();
            this.clock.setPieces(this.options, false, true, false);
            this.clock.setSelected(this.chosen, this.unit.getId());

            return;

        case 2:
            this.clock.setShowSelectionGlow(true);

            if (current != this.rollSource.getDesert()) {
                this.menu = MapScreen.createPanel(LocaleStrings.getString(3),
                        LocaleStrings.getString(26), 3);
            } else {
                this.menu = MapScreen.createPanel(LocaleStrings.getString(3),
                        LocaleStrings.getString(27), 3);
            }

            menu.open();
            driver = this.rollSource.getDesert();
            this.current = driver;
            CatanCanvas.setLeftSlot(0);
            CatanCanvas.setRightSlot(-1);
        }
    }
}
