import javax.microedition.lcdui.Image;

public final class ActionMenuScreen extends Screen {

	private final String[] labels;

	private final String[] descriptions;

	private final TurnScreen parent;

	private final Screen returnTo;

	private Panel menu;

	private Panel submenu;

	private int step =
		0;

	private int selected;

	public ActionMenuScreen(
			final Player unit, final TurnScreen parent, final Screen gotoScreen) {
		super(unit, true);
		labels = Strings.getStringArray(51);
		descriptions = Strings.getStringArray(52);
		this.parent = parent;
		this.returnTo = gotoScreen;

		final Panel panel = new Panel(
				Strings.getString(46), 160, 120, 3, GameCanvas.layout);
		for (int index = 0; index < labels.length; ++index) {
			final MenuItem item = MenuItem.createImageItem(null, labels[index]);
			panel.addItem(item);
		}

		final MenuItem dev = MenuItem.createImageItem(TableView.getMenuIcon(3, true), Strings
				.getString(39));
		dev.selectedIcon = TableView.getMenuIcon(3, false);
		dev.data = GameCanvas.formatCost(Costs.devCardMask);

		panel.addItem(dev);
		menu = panel;
	}

	public final void show() {
		setStep(0);

		TurnScreen.setFlagsFor(4);

		final int[] used = Engine.getGame().getDevCardsUsed();
		final int[] cards = player.getDevCards();
		int total = 0;

		for (int i = 0; i < 5; ++i) {
			final MenuItem item = menu.getItem(i);
			final int sum = cards[i] + used[i];
			item.text = new StringBuffer().append(sum).append("  ").append(labels[i]).toString();
		}
		final MenuItem dev = menu.getItem(5);

		dev.visible =
			Engine.getGame().canBuyDevCard(player);

	}

	public final void update() {
		switch (step) {

			case 0: {

				if (Input.isJustPressed(10) && parent != null) {
					menu.close();
					Engine.prependDialog(parent);
					back();
					return;
				}

				if (Input.isJustPressed(23) && parent != null && parent.isSixthEnabled()) {
					closeSubmenu();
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
						if (item.visible) {
							closeSubmenu();
							Engine.prependDialog(this);
							Engine.prependDialog(player);
							back();
							break;
						}
						String message = null;
						final int total = Engine.getGame()
								.getDevCardDeck().size();
						if (total == 0) {
							message = Strings.getString(68);
						}
						else {
							message = Strings.getString(67);

						}
						GameCanvas.showMessage(Strings
								.getString(39), message);
					}
					return;
				}
				final MenuItem item = menu
						.getSelectedItem();
				if (item.visible) {
					GameCanvas.setLeftSlot(0);
				}
				else {
					GameCanvas.setLeftSlot(2);

				}
				break;
			}

			case 1: {

				if (Input.isJustPressed(10)) {
					setStep(0);
					return;
				}

				if (Input.isJustPressed(23) && parent != null && parent.isSixthEnabled()) {
					closeSubmenu();
					back();
					return;
				}

				if (Input.isJustPressed(9)) {
					if (player.hasCounter(selected) &&
							player.needsRefresh() &&
							selected != 3) {

						switch (selected) {

							case 0: {
								final StageScreen screen =
									new StageScreen(player, 2);
								Engine.
									sendUnitCounter(player, selected);
								if (returnTo != null) {
									Engine.prependDialog(returnTo);
								}
								Engine.prependDialog(screen);
								break;
							}
							case 1: {
								final FreeBuildScreen screen2 =
									new FreeBuildScreen(player,
										false, false);
								Engine.sendUnitCounter(player, selected);
								if (returnTo != null) {
									Engine.prependDialog(returnTo);
								}

								final int max = 15 - player.
									getCommands().size();

								final int volume = Math.min(2, max);
								if (volume < 2) {
									final String sub = Strings.getString(7);
									final String mess = Strings.wrapString(
											23, String.valueOf(15));
									final NoticeScreen invalid = new NoticeScreen(
											sub, mess);
									Engine.prependDialog(invalid);
								}
								for (int i = 0; i < volume; ++i) {
									Engine.prependDialog(screen2);
								}
								back();
								return;
							}
							case 2: {
								final SummaryScreen screen =
									new SummaryScreen(player);
								Engine.sendUnitCounter(player, selected);
								if (returnTo != null) {
									Engine.prependDialog(returnTo);
								}
								Engine.prependDialog(screen);
								break;
							}
							case 3:
								return;
							case 4:
								Engine.sendUnitDone(player);
								if (returnTo != null) {
									Engine.enqueueDialog(returnTo);
								}
								break;
							default:
								return;
						}
						back();
						return;
					}
					else if (selected == 3) {
						final String mess = Strings.getString(
								16);
						GameCanvas.showMessage(Strings
								.getString(2), mess);
					}
					else if (!player.hasCounter(selected)) {
						final String mess = Strings.getString(
								17);
						GameCanvas.showMessage(Strings
								.getString(2), mess);
					}
					else {
						final String mess = Strings.getString(
								18);
						GameCanvas.showMessage(Strings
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
		closeSubmenu();
		switch (next) {

			case 0:
				menu.open();
				GameCanvas.setLeftSlot(0);
				GameCanvas.setRightSlot(parent != null ? 3 : -1);
				break;

			case 1: {
				selected = menu.
					getSelectedIndex();

				final Image image = ImageTools.createImageFromXpak(
						TableView.devCardData, selected);
				int width = image.getWidth();
				final int padding = TableView.cardRenderer.getBorder() * 3;
				width +=
					padding;

				submenu = Panel.createFixed(labels[selected],
						160 - width / 2, 4, width,

						240 - GameCanvas.getPlayerBarHeight() - 8,
						TableView.cardRenderer);
				submenu.addItem(MenuItem.createIcon(image));
				submenu.addItem(MenuItem.createLabel(descriptions[selected]));

				submenu.padding = 1;
				submenu.open();

				if (player.hasCounter(selected) && player.needsRefresh() && selected != 3) {
					GameCanvas.setSlots(0, 3);
				}
				else {
					GameCanvas.setSlots(2, 3);
				}
				break;
			}
		}
		step = next;
	}

	public final void closeSubmenu() {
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
		closeSubmenu();
		super.back();
	}
}
