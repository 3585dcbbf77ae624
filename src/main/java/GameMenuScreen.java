public final class GameMenuScreen extends Unit {

	private PlacementScreen controller;

	public GameMenuScreen(String name, int side) {
		super(name, 0, side);
	}
	@Override
	public final boolean isBlocked() {
		return true;
	}

	@Override
	public final void onAttack() {
		final String mess = LocaleStrings.wrapString(
				18, getName());
		final IntroScreen ma = new IntroScreen(
				this, mess);
		SceneController.enqueueDialog(ma);

		final PlayerListScreen vict = new PlayerListScreen(this);
		SceneController.enqueueDialog(vict);
	}

	@Override
	public final void onUpdate() {
		String mess = null;
		if (SceneController.getGame().getTurnRound() == 0) {
			mess =
				LocaleStrings.wrapString(
					19, getName());
		} else {
			mess =
				LocaleStrings.wrapString(
					20, getName());
		}
		final IntroScreen ma =
			new IntroScreen(this, mess);
		SceneController.enqueueDialog(ma);

		final ListSelectScreen exp = new ListSelectScreen(this);
		SceneController.enqueueDialog(exp);
	}

	@Override
	public final void onDraw() {
		final BuildMenuScreen dev = new BuildMenuScreen(this);
		SceneController.enqueueDialog(dev);
	}

	@Override
	public final void onHit(final int loss) {
		final DiscardPrompt rash = new DiscardPrompt(this, loss);
		SceneController.enqueueDialog(rash);
	}

	@Override
	public final void onEnd() {
		final CountdownScreen stage = new CountdownScreen(this, 1);
		SceneController.enqueueDialog(stage);
	}

	@Override
	public final void onStart() {
		final TargetSelector play = new TargetSelector(this);
		SceneController.enqueueDialog(play);
	}

	@Override
	public final void onEvent(final Offer event) {
		final OptionsScreen game =
			new OptionsScreen(this, event);
		SceneController.enqueueDialog(game);
	}

	public final void onRelease() {
		controller.setStep(1);
	}

	public final void setController(PlacementScreen screen) {
		controller = screen;
	}
}
