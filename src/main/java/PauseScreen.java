/*
 * A pause scene with two states. In state 0 the board is shown at a requested zoom and navigator
 * input is allowed. State 1 shows a quit menu, which is built only in the tutorial. setState
 * always calls leave first to undo the current state, either by restoring the zoom saved at
 * construction or by closing the menu. From state 0, key 9 or 4 returns to the previous scene and
 * key 10 opens the quit menu if one exists. From state 1, key 10 goes back to state 0, and
 * choosing the first menu entry leaves the game.
 */
import javax.microedition.lcdui.Graphics;

public final class PauseScreen extends BaseScene {
    /**
     * Zoom read from the board at construction; leaving state 0 restores it.
     */
    private final boolean savedZoom;
    private final boolean zoomed;
    private final Card focusHex;
    private final Panel quitMenu;
    private int state;
    private final BoardView board;

    public PauseScreen(boolean zoomed, Card focusHex) {
        super(true);
        // Starts at -1 so the leave call in the first setState undoes nothing.
        this.state = -1;
        this.board = SceneController.getBoardView();
        this.zoomed = zoomed;
        this.focusHex = focusHex;
        this.savedZoom = this.board.isZoomed();
        Panel quitMenu = null;
        // Outside the tutorial quitMenu stays null, which hides the right slot and keeps state 1
        // unreachable.
        if (SceneController.isTutorial()) {
            Panel created = MainMenu2.createMenu();
            created.addItem(MenuItem.createImageItem(null, LocaleStrings.getString(44)));
            quitMenu = created;
        }

        this.quitMenu = quitMenu;
    }

    public final void onShow() {
        if (this.focusHex != null) {
            this.board.focusCell(this.focusHex);
        }

        this.setState(0);
    }

    private void setState(int newState) {
        this.leave();
        switch (newState) {
            case 0: {
                this.board.setZoomed(this.zoomed);
                CatanCanvas.setLeftSlot(0);
                int rightSlot = -1;
                if (this.quitMenu != null) {
                    rightSlot = 5;
                }

                CatanCanvas.setRightSlot(rightSlot);
                break;
            }
            case 1: {
                CatanCanvas.setLeftSlot(0);
                CatanCanvas.setRightSlot(3);
                this.quitMenu.open();
                break;
            }
            default: {
                break;
            }
        }

        this.state = newState;
    }

    public final void leave() {
        switch (this.state) {
            case 0: {
                this.board.setZoomed(this.savedZoom);
                break;
            }
            case 1: {
                this.quitMenu.close();
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void update() {
        switch (this.state) {
            case 0: {
                if ((KeyHandler.isJustPressed(10)) && (this.quitMenu != null)) {
                    this.setState(1);
                    return;
                }

                if ((!KeyHandler.isJustPressed(9)) && (!KeyHandler.isJustPressed(4))) {
                    SceneController.getNavigator().handleInput();
                    return;
                }

                // Restores the saved zoom before returning to the previous scene.
                this.leave();
                this.back();
                break;
            }
            case 1: {
                if (KeyHandler.isJustPressed(10)) {
                    this.setState(0);
                    return;
                }

                // Only confirming menu index 0 leaves the game; any other choice stays in state 1.
                if ((this.quitMenu.handleInput()) && (this.quitMenu.getSelectedIndex() == 0)) {
                    this.leave();
                    SceneController.leaveGame(false);
                    break;
                }

                break;
            }
        }
    }

    protected final void draw() {
        Graphics graphics = CatanCanvas.graphics;
        // The hint line sits 2 pixels above the player bar at the bottom of the 240-pixel-high
        // screen.
        int y = 240 - CatanCanvas.getPlayerBarHeight() - 2;
        CatanCanvas.font.drawString(graphics, LocaleStrings.getString(276), 160, y, 33);
    }
}
