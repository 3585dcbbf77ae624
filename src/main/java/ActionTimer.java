/**
 * A timed state that previews one board action for a unit and commits it when the timer ends.
 * Before start, the caller sets a settlement, city or road target with a deduct flag, or a robber
 * hex. start focuses the board on that target, marks it pending for the unit where it is a piece
 * or link, and plays a sound. While the timer runs, draw blinks the robber hex. finish clears the
 * pending mark, applies the action through GameState, announces any change of the longest-road
 * holder, checks for victory and ends the state.
 */
public final class ActionTimer extends TimedState {
    private final Unit unit;
    private final BoardView board;
    private Intersection settlement;
    private Intersection city;
    private ScreenSlot road;
    private Card robberHex;
    /**
     * Shared by the road, settlement and city setters, so the last of them called decides it;
     * setRobber leaves it unchanged, and finish passes it to the matching build call.
     */
    private boolean deduct;

    public ActionTimer(Unit unit) {
        super(2000L);
        this.settlement = null;
        this.city = null;
        this.road = null;
        this.robberHex = null;
        this.deduct = false;
        this.board = SceneController.getBoardView();
        this.unit = unit;
    }

    public final void start() {
        super.start();
        int effect;
        if (this.settlement != null) {
            this.board.focusPiece(this.settlement);
            this.board.setPendingSettlement(this.settlement, this.unit.getId());
            // A negative port value selects effect 5; any other value selects effect 8.
            if (this.settlement.getPort() < 0) {
                effect = 5;
            } else {
                effect = 8;
            }

            SoundPlayer2.playEffect(effect);
            // Returns at once because the effect has already been played; the remaining branches
            // apply only when no settlement is set.
            return;
        }

        if (this.city != null) {
            this.board.focusPiece(this.city);
            this.board.setPendingCity(this.city, this.unit.getId());
            effect = 9;
        } else {
            if (this.road != null) {
                this.board.focusLink(this.road);
                this.board.setPendingLink(this.road, this.unit.getId());
                effect = 6;
            } else {
                if (this.robberHex != null) {
                    this.board.focusCell(this.robberHex);
                    effect = 10;
                } else {
                    // With no target set there is nothing to focus, and no sound is played.
                    return;
                }
            }
        }

        SoundPlayer2.playEffect(effect);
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

    public final void setRobber(Card robberHex) {
        this.robberHex = robberHex;
    }

    protected final void draw() {
        // blink the robber's hex every 125 ms
        if ((this.elapsed / 125L) % 2L != 0L) {
            return;
        }

        if (this.robberHex != null) {
            this.board.drawCell(this.robberHex, true, false);
        }
    }

    protected final void finish() {
        GameState game = SceneController.getGame();
        // Clears the pending marks that start set before the real piece is built.
        this.board.clearPending();
        if (this.city != null) {
            game.buildCity(this.city, this.unit, this.deduct, false);
        } else if (this.settlement != null) {
            // The holder is read before and after the build because a new settlement can change
            // it; the two reads are compared to decide whether to announce.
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
        } else if (this.robberHex != null) {
            game.getBoard().setRobber(this.robberHex);
        }

        // Runs for every branch, including the robber move and the case where nothing was set.
        SceneController.checkVictory(this.unit);
        super.finish();
    }

    private static void announceChange(GameState game, int previous, int current) {
        // A holder of -1 means nobody holds the title any more, so the popup names the previous
        // holder instead.
        if (current == -1) {
            Unit previousHolder = game.getPlayer(previous);
            String text = LocaleStrings.wrapString(8, previousHolder.getName());
            SceneController.enqueueDialog(new TimedPopup(previousHolder, LocaleStrings.getString(11), text, true));
        } else {
            Unit holder = game.getPlayer(current);
            // A holder of kind 1 speaks a random chat line when chat is on; otherwise a popup is
            // queued.
            if (holder.getKind() == 1 && (SettingsStore.isChatOn())) {
                SceneController.showRandomChatLine(holder, LocaleStrings.getString(11), LocaleStrings.getNestedArray(3), false);
            } else {
                String text = LocaleStrings.wrapString(9, holder.getName());
                SceneController.enqueueDialog(new TimedPopup(holder, LocaleStrings.getString(11), text, false));
            }
        }
    }
}
