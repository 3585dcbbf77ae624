/*
 * Runs the robber move for a unit as a small state machine that update, draw and enterState share
 * through the state field. In state 0 the unit steps the cursor over cells until it confirms one
 * of the allowed candidates. In state 1 it picks a rival piece next to that cell, and a random
 * card is taken from that piece's owner. When no cell is allowed, state 2 shows a message panel,
 * and confirming it moves the robber to the desert.
 */
import java.util.Vector;

/**
 * Scene that lets the unit pick a cell, then a rival piece next to it.
 */
public final class TargetSelector extends BaseScene
{
    private final HexBoard hexBoard;
    private final BoardView board;
    /**
     * Cells the robber may move to, filled on entering state 0; a confirmed cell must be one of
     * them.
     */
    private Vector candidates;
    private int state;
    /**
     * Cell under the cursor; after a move it is the cell whose rivals are collected in state 1,
     * and state 2 sets it to the desert.
     */
    private Card current;
    private Vector rivals;
    private Intersection chosen;
    private Panel menu;

    public TargetSelector(Unit unit)
    {
        super(unit, true);
        this.state = 0;
        this.current = null;
        this.board = SceneController.getBoardView();
        this.hexBoard = SceneController.getGame().getBoard();
    }

    public final void onShow()
    {
        // The stored state is entered again here, so state 1's rival setup runs when this scene is
        // next shown.
        enterState(this.state);
    }

    public final void update()
    {
        Navigator nav = SceneController.getNavigator();

        Card selected = null;
        Intersection next = null;

        switch (this.state) {
        case 0:
            // Keys 4 and 9 both confirm; a cell outside candidates is ignored and the cursor stays
            // put.
            if (KeyHandler.isJustPressed(4) ||
                    KeyHandler.isJustPressed(9)) {
                if (this.candidates.contains(current)) {
                    SceneController.sendRobberMove(this.unit, current);
                    SceneController.prependDialog(this);
                    // The state is only stored, not entered; enterState(1) runs through onShow
                    // when this scene is shown again.
                    this.state = 1;
                    back();
                    this.board.setShowRobber(false);
                }
            } else if ((selected = nav.step(this.current)) != this.current) {
                this.current = selected;
                this.board.focusCell(selected);
            }

            break;

        case 1:
            // With no rival next to the chosen cell there is nothing to steal, so the scene
            // closes.
            if (this.rivals.isEmpty()) {
                back();
            } else if (KeyHandler.isJustPressed(4) ||
                    KeyHandler.isJustPressed(9)) {
                this.board.clearData();
                SceneController.stealRandomCard(this.unit,
                    this.chosen.getOwner());
                back();
            } else if ((next = nav.nearestNode(rivals, chosen)) != chosen) {
                this.chosen = next;
                this.board.focusPiece(next);
                this.board.setSelected(next, this.unit.getId());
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

    public final void draw()
    {
        switch (this.state) {
        case 0:
            // The second argument marks whether the focused cell is an allowed target; case 0 then
            // falls through to set the same slots as case 1.
            this.board.drawCell(this.current, this.candidates.contains(this.current),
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

        switch (this.state) {
        case 0:
            this.rivals = null;
            this.chosen = null;
            this.current = this.hexBoard.getRobber();
            this.board.focusCell(this.current);

            this.candidates = SceneController.getGame()
                                              .findRobberHexes(this.unit, true);

            // With no allowed cell the unit cannot choose, so the message state takes over and the
            // return skips the rest of state 0.
            if (this.candidates.isEmpty()) {
                enterState(2);

                return;
            }

            break;

        case 1:
            this.board.setShowRobber(true);
            this.rivals = current.collectRivals(this.unit);

            // An empty list leaves chosen null; update then closes the scene on its next call.
            if (this.rivals.isEmpty()) {
                break;
            }

            this.chosen = (Intersection) this.rivals.firstElement();
            this.board.setPieces(this.rivals, false, true, false);
            this.board.setSelected(this.chosen, this.unit.getId());

            return;

        case 2:
            this.board.setShowRobber(true);

            // current still holds the robber's cell from state 0, so the message differs by
            // whether the robber already stands on the desert.
            if (current != this.hexBoard.getDesert()) {
                this.menu = MapScreen.createPanel(LocaleStrings.getString(3),
                        LocaleStrings.getString(26), 3);
            } else {
                this.menu = MapScreen.createPanel(LocaleStrings.getString(3),
                        LocaleStrings.getString(27), 3);
            }

            menu.open();
            // Set after the panel text is chosen, so confirming in update sends the robber to the
            // desert.
            this.current = this.hexBoard.getDesert();
            CatanCanvas.setLeftSlot(0);
            CatanCanvas.setRightSlot(-1);
        }
    }
}
