/**
 * Answers a trade offer. The offer is loaded into the shared resource picker, the player adjusts
 * amounts, and the answer is sent back through SceneController. Key 10 replies with an offer built
 * from the unit alone. Keys 4 or 9 send the picked amounts, but only when something is both spent
 * and gained; otherwise a message is shown.
 */
public final class OptionsScreen extends BaseScene {
    private final TableView table = SceneController.getTableView();
    private final SlotSelectView picker = SceneController.getResourcePanel();
    private final Offer offer;

    public OptionsScreen(Unit unit, Offer offer) {
        super(unit, false);
        this.offer = offer;
    }

    public final void onShow() {
        this.picker.applyTrade(this.unit, this.offer);
        this.updateHint();
    }

    private void updateHint() {

        if ((this.hasSelection())) {
            // Slot hints depend on whether the current picks could be sent.
            CatanCanvas.setSlots(0, 1);
        } else {
            CatanCanvas.setSlots(2, 1);
        }
    }

    public final void update() {
        // The screen is left before the answer is sent, in this branch and the next.
        if (KeyHandler.isJustPressed(10)) {

            Offer reply = new Offer(this.unit);
            this.back();
            SceneController.sendTradeAnswer(this.unit, reply);

        } else if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
            if ((this.hasSelection())) {

                // Gained amounts fill the send side and spent amounts the receive side of the
                // reply.
                int[] send = this.picker.getGained();
                int[] receive = this.picker.getSpent();

                Offer reply = new Offer(this.unit, send, receive);
                this.back();
                SceneController.sendTradeAnswer(this.unit, reply);
            } else {
                CatanCanvas.showMessage(LocaleStrings.getString(2),
                        LocaleStrings.getString(170));
            }
        } else {
            this.picker.handleInput();
            this.updateHint();
        }
    }

    public final void draw() {
        this.picker.render();
        this.picker.drawTitle(LocaleStrings.getString(54));
        this.picker.drawRow(this.offer);
        this.picker.drawSubtitle(LocaleStrings.getString(172));
        this.picker.drawAll();
        CatanCanvas.drawPlayerBar(this.unit.getId());
        this.table.drawActions(this.unit);
    }

    private boolean hasSelection() {

        // Needs at least one on each side; for example spending 2 and gaining 0 fails.
        return (this.picker.getTotalSpent() >= 1 && this.picker.getTotalGained() >= 1);
    }
}
