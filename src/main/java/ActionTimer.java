public final class ActionTimer extends TimedState {
    private final Unit unit;
    private final BoardView board;
    private Intersection settlement;
    private Intersection city;
    private ScreenSlot road;
    private Card card;
    private boolean deduct;

    public ActionTimer(Unit unit) {
        super(2000L);
        this.settlement = null;
        this.city = null;
        this.road = null;
        this.card = null;
        this.deduct = false;
        this.board = SceneController.getBoardView();
        this.unit = unit;
    }

    public final void start() {
        super.start();
        int hint;
        if (this.settlement != null) {
            this.board.focusPiece(this.settlement);
            this.board.setPendingSettlement(this.settlement, this.unit.getId());
            if (this.settlement.getPort() < 0) {
                hint = 5;
            } else {
                hint = 8;
            }

            SoundPlayer2.playEffect(hint);
            return;
        }

        if (this.city != null) {
            this.board.focusPiece(this.city);
            this.board.setPendingCity(this.city, this.unit.getId());
            hint = 9;
        } else {
            if (this.road != null) {
                this.board.focusLink(this.road);
                this.board.setPendingLink(this.road, this.unit.getId());
                hint = 6;
            } else {
                if (this.card != null) {
                    this.board.focusCell(this.card);
                    hint = 10;
                } else {
                    return;
                }
            }
        }

        SoundPlayer2.playEffect(hint);
    }

    public final void setRoad(ScreenSlot road, boolean deduct) {
        this.road = road;
        this.deduct = deduct;
    }

    public final void setSettlement(Intersection settlement, boolean deduct) {
        this.settlement = settlement;
        this.deduct = deduct;
    }

    public final void setCity(Intersection city, boolean deduct) {
        this.city = city;
        this.deduct = deduct;
    }

    public final void setRobber(Card card) {
        this.card = card;
    }

    protected final void draw() {
        // blink the card every 125 ms
        if ((this.elapsed / 125L) % 2L != 0L) {
            return;
        }

        if (this.card != null) {
            this.board.drawCell(this.card, true, false);
        }
    }

    protected final void finish() {
        GameState game = SceneController.getGame();
        this.board.clearPending();
        if (this.city != null) {
            game.buildCity(this.city, this.unit, this.deduct, false);
        } else if (this.settlement != null) {
            int previous = game.getLongestRoadHolder();
            game.buildSettlement(this.settlement, this.unit, this.deduct, false);
            int current = game.getLongestRoadHolder();
            if (previous != current) {
                ActionTimer.announceChange(game, previous, current);
            }
        } else if (this.road != null) {
            int previous = game.getLongestRoadHolder();
            game.buildRoad(this.road, this.unit, this.deduct);
            int current = game.getLongestRoadHolder();
            if (previous != current) {
                ActionTimer.announceChange(game, previous, current);
            }
        } else if (this.card != null) {
            game.getBoard().setRobber(this.card);
        }

        SceneController.checkVictory(this.unit);
        super.finish();
    }

    private static void announceChange(GameState game, int previous, int current) {
        if (current == -1) {
            Unit previousHolder = game.getPlayer(previous);
            String text = LocaleStrings.wrapString(8, previousHolder.getName());
            SceneController.enqueueDialog(new TimedPopup(previousHolder, LocaleStrings.getString(11), text, true));
        } else {
            Unit holder = game.getPlayer(current);
            if (holder.getKind() == 1 && (SettingsStore.isChatOn())) {
                SceneController.sendRandomLine(holder, LocaleStrings.getString(11), LocaleStrings.getNestedArray(3), false);
            } else {
                String text = LocaleStrings.wrapString(9, holder.getName());
                SceneController.enqueueDialog(new TimedPopup(holder, LocaleStrings.getString(11), text, false));
            }
        }
    }
}
