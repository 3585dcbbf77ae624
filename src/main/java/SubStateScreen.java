/*
 * A scene that runs while an AI player takes a turn. One begin method must be called before the
 * scene is shown, because onShow starts the stored SubState, whose mode number is chosen by that
 * method. Showing the scene hides both soft keys and marks the player busy. tick returns to the
 * previous scene once the player is no longer busy. draw shows a status line whose text depends on
 * whether the player is awaiting answers.
 */
import javax.microedition.lcdui.Graphics;

public final class SubStateScreen extends BaseScene {
    protected final AiPlayer player;
    private final BitmapFont font;
    private SubState subState;

    public SubStateScreen(AiPlayer player) {
        super(true);
        this.subState = null;
        this.font = CatanCanvas.font;
        this.player = player;
    }

    public final void beginFreeResource() {
        this.subState = new SubState(this, 3);
    }

    public final void beginDiscard(int count) {
        this.subState = new SubState(this, 4);
        // The count is set after construction, so SubState gets it before onShow starts it.
        this.subState.setDiscardCount(count);
    }

    public final void beginRobber() {
        this.subState = new SubState(this, 2);
    }

    public final void beginSetup() {
        this.subState = new SubState(this, 0);
    }

    public final void beginMainPhase() {
        this.subState = new SubState(this, 1);
    }

    public final void beginOfferReply(Offer offer) {
        this.subState = new SubState(this, 5);
        // The offer is attached the same way, before onShow starts the substate.
        this.subState.setOffer(offer);
    }

    public final void beginTurnStart() {
        this.subState = new SubState(this, 6);
    }

    public final void onShow() {
        CatanCanvas.setRightSlot(-1);
        CatanCanvas.setLeftSlot(-1);
        this.player.setBusy(true);
        this.subState.start();
    }

    public final void update() {
    }

    public final void draw() {
        Graphics graphics = CatanCanvas.graphics;
        String label = this.player.isAwaitingAnswers() ? LocaleStrings.getString(111) : LocaleStrings.getString(15);
        this.font.drawString(graphics, label, 160, 240 - CatanCanvas.getPlayerBarHeight() - 1, 33);
    }

    public final void tick() {
        if (this.player.isBusy()) {
            return;
        }

        this.back();
    }

    public final String toString() {
        String playerName;
        if (this.player == null) {
            playerName = "not defined";
        } else {
            playerName = this.player.getName();
        }

        // Prints "not defined" for a missing player or substate; otherwise it prints the
        // substate's mode number.
        return "" + this.getClass().getName() + " player: " + playerName + ", substate:" + (this.subState == null ? "not defined" : "" + this.subState.mode);
    }
}
