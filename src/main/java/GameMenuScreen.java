/**
 * Human player unit that answers game callbacks by enqueueing the matching screens. It queues an
 * intro and the player list on turn start, and an intro and a list choice during setup, using
 * string 19 in round 0 and 20 afterwards. It also queues the build menu in the main phase, and
 * prompts for discards, free cards, robber moves and trade offers. onTradeAnswers moves the
 * PlacementScreen stored by setController to its answers step. For that reason setController must
 * be called first, which PlacementScreen does before sending an offer.
 */
public final class GameMenuScreen extends Unit {

	private PlacementScreen controller;

	public GameMenuScreen(String name, int portrait) {
		super(name, 0, portrait);
	}
	@Override
	public final boolean isHuman() {
		return true;
	}

	@Override
	public final void onTurnStart() {
		final String message = LocaleStrings.wrapString(
				18, getName());
		SceneController.enqueueDialog(new IntroScreen(
				this, message));

		SceneController.enqueueDialog(new PlayerListScreen(this));
	}

	@Override
	public final void onSetupTurn() {
		String message = null;
		if (SceneController.getGame().getTurnRound() == 0) {
			message =
				LocaleStrings.wrapString(
					19, getName());
		} else {
			message =
				LocaleStrings.wrapString(
					20, getName());
		}
		SceneController.enqueueDialog(
			new IntroScreen(this, message));

		SceneController.enqueueDialog(new ListSelectScreen(this));
	}

	@Override
	public final void onMainPhase() {
		SceneController.enqueueDialog(new BuildMenuScreen(this));
	}

	@Override
	public final void onDiscard(final int loss) {
		SceneController.enqueueDialog(new DiscardPrompt(this, loss));
	}

	@Override
	public final void onFreeCard() {
		SceneController.enqueueDialog(new CountdownScreen(this, 1));
	}

	@Override
	public final void onMoveRobber() {
		SceneController.enqueueDialog(new TargetSelector(this));
	}

	@Override
	public final void onTradeOffer(final Offer event) {
		SceneController.enqueueDialog(
			new OptionsScreen(this, event));
	}

	public final void onTradeAnswers() {
		controller.setStep(1);
	}

	public final void setController(PlacementScreen screen) {
		controller = screen;
	}
}
