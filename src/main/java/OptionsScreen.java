public final class OptionsScreen extends BaseScene {
    private final TableView keys = SceneController.getUnitSelector();
    private final SlotSelectView settings = SceneController.getInputHandler();
    private final Offer owner;

    public OptionsScreen(Unit owner, Offer game) {
        super(owner, false);
        this.owner = game;
    }

    public final void onShow() {
        this.settings.applyTrade(this.unit, this.owner);
        this.updateHint();
    }

    private void updateHint() {

        if ((this.hasSelection())) {
            CatanCanvas.setSlots(0, 1);
        } else {
            CatanCanvas.setSlots(2, 1);
        }
    }

    public final void update() {
        if (KeyHandler.isJustPressed(10)) {

            Offer offer = new Offer(this.unit);
            this.back();
            SceneController.sendTradeAnswer(this.unit, offer);

        } else if (KeyHandler.isJustPressed(4) || KeyHandler.isJustPressed(9)) {
            if ((this.hasSelection())) {

                int[] send = this.settings.getBonus();
                int[] receive = this.settings.getSpent();

                Offer offer = new Offer(this.unit, send, receive);
                this.back();
                SceneController.sendTradeAnswer(this.unit, offer);
            } else {
                CatanCanvas.showMessage(LocaleStrings.getString(2),
                        LocaleStrings.getString(170));
            }
        } else {
            this.settings.handleInput();
            this.updateHint();
        }
    }

    public final void onEnter() {
        this.settings.render();
        this.settings.drawTitle(LocaleStrings.getString(54));
        this.settings.drawRow(this.owner);
        this.settings.drawSubtitle(LocaleStrings.getString(172));
        this.settings.drawAll();
        CatanCanvas.drawPlayerBar(this.unit.getId());
        this.keys.drawActions(this.unit);
    }

    private boolean hasSelection() {

        return (this.settings.getTotalSpent() >= 1 && this.settings.getTotalGained() >= 1);
    }
}
