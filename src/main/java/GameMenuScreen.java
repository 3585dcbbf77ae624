public final class GameMenuScreen extends Player {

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
		final String mess = Strings.wrapString(
				18, getName());
		final MessageScreen ma = new MessageScreen(
				this, mess);
		Engine.enqueueDialog(ma);

		final VictoryScreen vict = new VictoryScreen(this);
		Engine.enqueueDialog(vict);
	}

	@Override
	public final void onUpdate() {
		String mess = null;
		if (Engine.getGame().getTurnRound() == 0) {
			mess =
				Strings.wrapString(
					19, getName());
		} else {
			mess =
				Strings.wrapString(
					20, getName());
		}
		final MessageScreen ma =
			new MessageScreen(this, mess);
		Engine.enqueueDialog(ma);

		final RoundStartScreen exp = new RoundStartScreen(this);
		Engine.enqueueDialog(exp);
	}

	@Override
	public final void onDraw() {
		final BuildMenuScreen dev = new BuildMenuScreen(this);
		Engine.enqueueDialog(dev);
	}

	@Override
	public final void onHit(final int loss) {
		final DiscardScreen rash = new DiscardScreen(this, loss);
		Engine.enqueueDialog(rash);
	}

	@Override
	public final void onEnd() {
		final StageScreen stage = new StageScreen(this, 1);
		Engine.enqueueDialog(stage);
	}

	@Override
	public final void onStart() {
		final PlayScreen play = new PlayScreen(this);
		Engine.enqueueDialog(play);
	}

	@Override
	public final void onEvent(final TradeOffer event) {
		final TradeOfferScreen game =
			new TradeOfferScreen(this, event);
		Engine.enqueueDialog(game);
	}

	public final void onRelease() {
		controller.setStep(1);
	}

	public final void setController(PlacementScreen screen) {
		controller = screen;
	}
}
