/**
 * One decision of a computer player, run on its own thread while its SubStateScreen shows.
 * The mode is the Unit callback that started it (see the begin... methods of SubStateScreen).
 */
public final class SubState extends Thread {

	private final SubStateScreen screen;
	public final int mode;
	private int discardCount;
	private Offer offer;

	public SubState(SubStateScreen screen, int mode) {
		this.screen = screen;
		this.mode = mode;
	}

	/**
	 * Set before start() for mode 4. setOffer does the same for mode 5, and the thread only reads
	 * the values.
	 */
	public final void setDiscardCount(int discardCount) {
		this.discardCount = discardCount;
	}

	public final void setOffer(Offer offer) {
		this.offer = offer;
	}

	public final void run() {
		AiPlayer ai = screen.player;
		// A mode outside 0..6 runs nothing but still clears busy.
		switch (mode) {
			case 0:
				ai.placeSetupPieces();
				break;
			case 1:
				ai.playTurn();
				break;
			case 2:
				ai.moveRobber();
				break;
			case 3:
				ai.takeFreeCard();
				break;
			case 4:
				ai.discardCards(discardCount);
				break;
			case 5:
				ai.answerOffer(offer);
				break;
			case 6:
				ai.startTurn();
				break;
		}
		// no longer busy: the screen moves on
		ai.setBusy(false);
	}
}
