/*
 * Shows the player's development cards in two steps. Step 0 lists the five card types with their
 * counts plus a buy entry. Step 1 opens a centred detail panel for the highlighted card, from
 * which it can be played. Playing or buying sends the action through SceneController, queues the
 * follow-up scenes and leaves via back. The optional parent menu can be restored with key 10 and
 * decides whether key 23 may end the turn, while returnTo is queued again after a card is played.
 */
import javax.microedition.lcdui.Image;

public final class ActionMenuScreen extends BaseScene {

	/**
	 * One label per card type; the constructor adds one menu item per label, and onShow treats
	 * items 0 to 4 as the card types.
	 */
	private final String[] labels;

	private final String[] descriptions;

	private final MainMenu2 parent;

	private final BaseScene returnTo;

	private Panel menu;

	private Panel submenu;

	/**
	 * 0 while the card list is open and 1 while the detail panel is open; closePanel reads it to
	 * choose which panel to close.
	 */
	private int step =
		0;

	/**
	 * Card index taken from the list when step 1 opens; every check in step 1 uses it.
	 */
	private int selected;

	public ActionMenuScreen(
			final Unit unit, final MainMenu2 parent, final BaseScene returnTo) {
		super(unit, true);
		labels = LocaleStrings.getStringArray(51);
		descriptions = LocaleStrings.getStringArray(52);
		this.parent = parent;
		this.returnTo = returnTo;

		final Panel panel = new Panel(
				LocaleStrings.getString(46), 160, 120, 3, CatanCanvas.layout);
		for (int index = 0; index < labels.length; ++index) {
			final MenuItem item = MenuItem.createImageItem(null, labels[index]);
			panel.addItem(item);
		}

		// Item index 5 buys a card; its data holds images built from devCardCost, and its icon
		// changes when it is disabled.
		final MenuItem dev = MenuItem.createImageItem(TableView.getMenuIcon(3, true), LocaleStrings
				.getString(39));
		dev.disabledIcon = TableView.getMenuIcon(3, false);
		dev.data = CatanCanvas.buildImageArray(GameState.devCardCost);

		panel.addItem(dev);
		menu = panel;
	}

	public final void onShow() {
		setStep(0);

		MainMenu2.setShortcutsFor(4);

		final int[] bought = SceneController.getGame().getDevCardsBought();
		final int[] cards = player.getDevCards();

		for (int i = 0; i < 5; ++i) {
			final MenuItem item = menu.getItem(i);
			// The shown count adds cards held and cards bought, e.g. 1 held and 1 bought shows "2
			// " followed by the label.
			final int sum = cards[i] + bought[i];
			item.text = new StringBuffer().append(sum).append("  ").append(labels[i]).toString();
		}
		final MenuItem dev = menu.getItem(5);

		dev.enabled =
			SceneController.getGame().canBuyDevCard(player);

	}

	public final void update() {
		switch (step) {

			case 0: {

				if (KeyHandler.isJustPressed(10) && parent != null) {
					menu.close();
					SceneController.prependDialog(parent);
					back();
					return;
				}

				if (KeyHandler.isJustPressed(23) && parent != null && parent.isEndTurnEnabled()) {
					closePanel();
					back();
					return;
				}
				if (menu.processInput(true)) {
					final int index = menu.getSelectedIndex();
					if (index >= 0 && index < 5) {
						setStep(1);
						break;
					}
					else if (index == 5) {

						final MenuItem item = menu
								.getSelectedItem();
						if (item.enabled) {
							closePanel();
							// This screen is prepended again before the purchase is sent, so it
							// stays queued after back removes it.
							SceneController.prependDialog(this);
							SceneController.sendDevCardPurchase(player);
							back();
							break;
						}
						String message = null;
						final int deckSize = SceneController.getGame()
								.getDevCardDeck().size();
						// For a disabled buy entry, an empty deck gives string 68 and any other
						// case gives string 67.
						if (deckSize == 0) {
							message = LocaleStrings.getString(68);
						}
						else {
							message = LocaleStrings.getString(67);

						}
						CatanCanvas.showMessage(LocaleStrings
								.getString(39), message);
					}
					return;
				}
				final MenuItem item = menu
						.getSelectedItem();
				// The left slot is recomputed every frame from whether the highlighted item is
				// enabled.
				if (item.enabled) {
					CatanCanvas.setLeftSlot(0);
				}
				else {
					CatanCanvas.setLeftSlot(2);

				}
				break;
			}

			case 1: {

				if (KeyHandler.isJustPressed(10)) {
					setStep(0);
					return;
				}

				if (KeyHandler.isJustPressed(23) && parent != null && parent.isEndTurnEnabled()) {
					closePanel();
					back();
					return;
				}

				if (KeyHandler.isJustPressed(9)) {
					// This is the same test that setStep uses to set the slot buttons; changing
					// one without the other makes the buttons disagree with what the key does.
					if (player.hasDevCard(selected) &&
							player.canPlayCard() &&
							selected != 3) {

						switch (selected) {

							case 0: {
								final CountdownScreen screen =
									new CountdownScreen(player, 2);
								SceneController.
									sendDevCardPlay(player, selected);
								if (returnTo != null) {
									SceneController.prependDialog(returnTo);
								}
								SceneController.prependDialog(screen);
								break;
							}
							case 1: {
								final CardPickScreen roadPicker =
									new CardPickScreen(player,
										false, false);
								SceneController.sendDevCardPlay(player, selected);
								if (returnTo != null) {
									SceneController.prependDialog(returnTo);
								}

								// Index 1 queues at most two road pickers, limited by 15 minus the
								// roads already built. For example, with 14 roads built roadsLeft
								// is 1, so an info screen is queued and only one picker follows
								// it.
								final int roadsLeft = 15 - player.
									getRoads().size();

								final int roadCount = Math.min(2, roadsLeft);
								if (roadCount < 2) {
									final String sub = LocaleStrings.getString(7);
									final String mess = LocaleStrings.wrapString(
											23, String.valueOf(15));
									final MapScreen invalid = new MapScreen(
											sub, mess);
									SceneController.prependDialog(invalid);
								}
								for (int i = 0; i < roadCount; ++i) {
									SceneController.prependDialog(roadPicker);
								}
								back();
								return;
							}
							case 2: {
								final SummaryScreen screen =
									new SummaryScreen(player);
								SceneController.sendDevCardPlay(player, selected);
								if (returnTo != null) {
									SceneController.prependDialog(returnTo);
								}
								SceneController.prependDialog(screen);
								break;
							}
							case 3:
								return;
							case 4:
								SceneController.sendKnight(player);
								if (returnTo != null) {
									SceneController.enqueueDialog(returnTo);
								}
								break;
							default:
								return;
						}
						back();
						return;
					}
					else if (selected == 3) {
						// Failure messages: index 3 gives string 16, a card not held gives 17, and
						// a held card that canPlayCard refuses gives 18.
						final String mess = LocaleStrings.getString(
								16);
						CatanCanvas.showMessage(LocaleStrings
								.getString(2), mess);
					}
					else if (!player.hasDevCard(selected)) {
						final String mess = LocaleStrings.getString(
								17);
						CatanCanvas.showMessage(LocaleStrings
								.getString(2), mess);
					}
					else {
						final String mess = LocaleStrings.getString(
								18);
						CatanCanvas.showMessage(LocaleStrings
								.getString(2), mess);
					}
					return;
				}
				submenu.handleInput();

				break;
			}
		}
	}

	private void setStep(final int next) {
		closePanel();
		switch (next) {

			case 0:
				menu.open();
				CatanCanvas.setLeftSlot(0);
				CatanCanvas.setRightSlot(parent != null ? 3 : -1);
				break;

			case 1: {
				selected = menu.
					getSelectedIndex();

				final Image image = ImageTools.createImageFromXpak(
						TableView.devCardData, selected);
				int width = image.getWidth();
				// The panel is the card image plus three left margins wide, centred on x 160. For
				// example, a 100-wide image with margin 4 gives width 112 at x 104. Its height
				// fills the screen above the player bar, less 8.
				final int padding = TableView.cardRenderer.getMarginLeft() * 3;
				width +=
					padding;

				submenu = Panel.createFixed(labels[selected],
						160 - width / 2, 4, width,

						240 - CatanCanvas.getPlayerBarHeight() - 8,
						TableView.cardRenderer);
				submenu.addItem(MenuItem.createIcon(image));
				submenu.addItem(MenuItem.createLabel(descriptions[selected]));

				submenu.textAlign = 1;
				submenu.open();

				if (player.hasDevCard(selected) && player.canPlayCard() && selected != 3) {
					CatanCanvas.setSlots(0, 3);
				}
				else {
					CatanCanvas.setSlots(2, 3);
				}
				break;
			}
		}
		// step changes only after closePanel has run, so the panel of the old step is the one that
		// gets closed.
		step = next;
	}

	public final void closePanel() {
		switch (step) {
			case 0:
				menu.close();
				break;
			case 1:
				submenu.close();
				break;
		}
	}

	public final void back() {
		closePanel();
		super.back();
	}
}
