/**
 * A player who plays on another device over Bluetooth (Unit kind 2).
 * Its decisions are made on the remote device and arrive here as messages,
 * so this machine only shows a waiting screen while that player has the turn.
 */
public final class NullScene extends Unit {

	public NullScene(String name) {
		super(name, 2, 0);
	}

	public NullScene() {
		this("");
	}

	/** the newest wait; an older one still queued gives way to it (SetupScreen2.tick) */
	SetupScreen2 waiting;

	/** waits for the remote player; the next dialog replaces it when the remote's message arrives */
	private void waitForRemote() {
		// The wait is kept in waiting so SetupScreen2.tick can tell whether it is still the newest
		// one.
		SceneController.enqueueDialog(waiting = new SetupScreen2(getId()));
	}

	public final void onSetupTurn() {
		waitForRemote();
	}

	public final void onMainPhase() {
		waitForRemote();
	}

	public final void onTurnStart() {
		waitForRemote();
	}

	// played on the remote device
	public final void onDiscard(int count) {
	}

	public final void onMoveRobber() {
	}

	public final void onFreeCard() {
	}

	/**
	 * Nothing is queued here; the answer is made on the remote device and arrives as a message.
	 */
	public final void onTradeOffer(Offer event) {
	}

	public final void onTradeAnswers() {
	}
}
