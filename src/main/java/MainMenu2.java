/*
 * A game menu scene that works as a state machine over seven numbered states: 1 the main button
 * list, 2 the build list, 3 settings, 4 trade choices, 5 standings, 6 the almanac and 7 quit
 * confirmation. The constructor builds the main, build and trade Panels and their items, and
 * stores the starting state without opening it. onShow recomputes which build items are enabled
 * and the hint text for disabled ones, then enters the stored state. update runs each frame and
 * reads KeyHandler presses. It either switches state through enterState, which calls leaveState to
 * close the old state's UI before opening the new one, or hands control to another scene by
 * prepending it to SceneController's dialog list and calling back. The static shortcutKeys array,
 * shared by every instance, records which shortcut slots apply to the current state.
 */
import java.util.Vector;

public final class MainMenu2
extends BaseScene
{

    /**
     * Builds the empty main menu panel, titled with string 43; the constructor adds the buttons
     * afterwards.
     */
    public static Panel createMenu()
    {
        return new Panel(LocaleStrings.getString(43), 320, 240, 40, CatanCanvas.layout);
    }

    /**
     * Sets the shortcut flags for a state, starting from all cleared; in a tutorial they all stay
     * cleared. In state 1 from turn round 2 onward, slots 0, 1 and 3 are set and control falls
     * through to also set slot 6. Before round 2, only slot 3 is set. States 2 and 4 set only slot
     * 6, and every other state leaves all flags false.
     */
    public static void setShortcutsFor(int state)
    {
        clearShortcuts();
        if(!SceneController.isTutorial())
            switch(state)
            {
            case 1:
                if(SceneController.getGame().getTurnRound() >= 2)
                {
                    shortcutKeys[1] = true;
                    shortcutKeys[0] = true;
                    shortcutKeys[3] = true;
                } else
                {
                    shortcutKeys[3] = true;
                    // Returning here keeps the fall-through from also setting slot 6 before round
                    // 2.
                    return;
                }
                // fall through

            case 4:
            case 2:
                shortcutKeys[6] = true;
                return;

            case 3:
            case 5:
            case 6:
            default:
                return;
            }
    }

    public static void clearShortcuts()
    {
        for(int i = 0; i < shortcutKeys.length; i++)
            shortcutKeys[i] = false;

    }

    /**
     * The index of each label in labels is the index of its button. Update dispatches buttons this
     * way: 0 to trade (state 4), 1 to build (state 2), 2 to ActionMenuScreen, 3 to standings (5),
     * 4 to almanac (6), 5 to settings (3), 6 closes the menu and 7 to quit confirmation (7).
     */
    public MainMenu2(Unit player, BaseScene previous, boolean infoOnly, int initialState)
    {
        super(player, true);
        // This value is overwritten by initialState at the end of the constructor; no state is
        // opened until onShow calls enterState.
        state = 1;
        this.previous = previous;
        labels[0] = LocaleStrings.getString(47);
        labels[1] = LocaleStrings.getString(45);
        labels[2] = LocaleStrings.getString(46);
        labels[5] = LocaleStrings.getString(48);
        labels[3] = LocaleStrings.getString(49);
        labels[4] = LocaleStrings.getString(50);
        labels[6] = LocaleStrings.getString(51);
        labels[7] = LocaleStrings.getString(52);
        tradeLabels[0] = LocaleStrings.getString(55);
        tradeLabels[1] = LocaleStrings.getString(56);
        buildLabels[0] = LocaleStrings.getString(57);
        buildLabels[1] = LocaleStrings.getString(58);
        buildLabels[2] = LocaleStrings.getString(59);
        buildLabels[3] = LocaleStrings.getString(60);
        menu = createMenu();
        // Main buttons carry no icon, only their label text.
        MenuItem nullButtons[] = new MenuItem[8];
        for(int i = 0; i < 8; i++)
            nullButtons[i] = MenuItem.createImageItem(null, labels[i]);

        buttons = nullButtons;
        Panel buildMenu = new Panel(LocaleStrings.getString(53), 160, 120, 3, CatanCanvas.layout);
        // Each build item has an enabled and a disabled icon, and carries the cost images built
        // from the matching GameState cost array in its data field.
        roadItem = MenuItem.createImageItem(TableView.getMenuIcon(2, true), buildLabels[0]);
        roadItem.disabledIcon = TableView.getMenuIcon(2, false);
        roadItem.data = CatanCanvas.buildImageArray(GameState.roadCost);
        settlementItem = MenuItem.createImageItem(TableView.getMenuIcon(0, true), buildLabels[1]);
        settlementItem.disabledIcon = TableView.getMenuIcon(0, false);
        settlementItem.data = CatanCanvas.buildImageArray(GameState.settlementCost);
        cityItem = MenuItem.createImageItem(TableView.getMenuIcon(1, true), buildLabels[2]);
        cityItem.disabledIcon = TableView.getMenuIcon(1, false);
        cityItem.data = CatanCanvas.buildImageArray(GameState.cityCost);
        devCardItem = MenuItem.createImageItem(TableView.getMenuIcon(3, true), buildLabels[3]);
        devCardItem.disabledIcon = TableView.getMenuIcon(3, false);
        devCardItem.data = CatanCanvas.buildImageArray(GameState.devCardCost);
        // The order items are added here (road, settlement, city, dev card) gives the selected
        // index that update uses to look up hints.
        buildMenu.addItem(roadItem);
        buildMenu.addItem(settlementItem);
        buildMenu.addItem(cityItem);
        buildMenu.addItem(devCardItem);
        buildList = buildMenu;
        Panel tradeMenu = new Panel(LocaleStrings.getString(54), 160, 120, 3, CatanCanvas.layout);
        for(int i = 0; i < tradeLabels.length; i++)
            tradeMenu.addItem(MenuItem.createImageItem(null, tradeLabels[i]));

        tradeList = tradeMenu;
        // In info-only mode just buttons 3, 4, 5 and 7 are added. Update checks containsItem
        // before acting on a shortcut, so the trade, build and end-turn keys do nothing in this
        // mode.
        if(infoOnly)
        {
            menu.addItem(buttons[3]);
            menu.addItem(buttons[4]);
            menu.addItem(buttons[5]);
            menu.addItem(buttons[7]);
        } else
        {
            menu.addItem(buttons[0]);
            menu.addItem(buttons[1]);
            menu.addItem(buttons[2]);
            menu.addItem(buttons[3]);
            menu.addItem(buttons[4]);
            menu.addItem(buttons[5]);
            menu.addItem(buttons[6]);
            menu.addItem(buttons[7]);
        }
        String quitLabel = null;
        // In a tutorial the quit button shows string 44 instead of its normal label 52.
        if(SceneController.isTutorial())
            quitLabel = LocaleStrings.getString(44);
        else
            quitLabel = labels[7];
        buttons[7].text = quitLabel;
        state = initialState;
    }

    /**
     * Enabled flags come from GameState and the game. Each disabled build item gets the first
     * matching reason as its hint: a piece limit reached (15 roads, 5 settlements, 4 cities), then
     * no place to build, then missing resources. For example, a unit with 15 roads gets wrapped
     * string 23 with "15" even if it also lacks resources. If no reason matches, the hint keeps
     * its earlier value, which starts as null.
     */
    public final void onShow()
    {
        roadItem.enabled = GameState.canBuildRoad(unit);
        settlementItem.enabled = GameState.canBuildSettlement(unit);
        cityItem.enabled = GameState.canBuildCity(unit);
        devCardItem.enabled = SceneController.getGame().canBuyDevCard(unit);
        if(!roadItem.enabled)
        {
            Vector freeroads = HexBoard.adjacentFreeEdges(unit);
            if(unit.getRoads().size() >= 15)
                hints[0] = LocaleStrings.wrapString(23, String.valueOf(15));
            else
            if(freeroads.isEmpty())
                hints[0] = LocaleStrings.getString(62);
            else
            if(!unit.hasResources(GameState.roadCost))
                hints[0] = LocaleStrings.getString(61);
        }
        if(!settlementItem.enabled)
        {
            Vector sites = unit.getSettlementSites();
            if(unit.getSettlements().size() >= 5)
                hints[1] = LocaleStrings.wrapString(24, String.valueOf(5));
            else
            if(sites.isEmpty())
                hints[1] = LocaleStrings.getString(64);
            else
            if(!unit.hasResources(GameState.settlementCost))
                hints[1] = LocaleStrings.getString(63);
        }
        if(!cityItem.enabled)
        {
            Vector settlements = unit.getSettlements();
            // The city limit is checked before settlements; having no settlements at all gives
            // string 66.
            if(unit.getCities().size() >= 4)
                hints[2] = LocaleStrings.wrapString(25, String.valueOf(4));
            else
            if(settlements.isEmpty())
                hints[2] = LocaleStrings.getString(66);
            else
            if(!unit.hasResources(GameState.cityCost))
                hints[2] = LocaleStrings.getString(65);
        }
        if(!devCardItem.enabled)
        {
            // For development cards an empty deck (size 0) takes priority over the resource check.
            int remaining = SceneController.getGame().getDevCardDeck().size();
            if(remaining == 0)
                hints[3] = LocaleStrings.getString(68);
            else
            if(!unit.hasResources(GameState.devCardCost))
                hints[3] = LocaleStrings.getString(67);
        }
        // This must run after the enabled flags above are refreshed, because it picks the left
        // soft-key slot from the build list's selected item.
        resetSelection();
        enterState(state);
    }

    /**
     * The index refers to buttons, 0 to 7, in the mapping given at the constructor.
     */
    public final void setButtonEnabled(int index, boolean flag)
    {
        buttons[index].enabled = flag;
    }

    public final boolean isEndTurnEnabled()
    {
        return buttons[6].enabled;
    }

    /**
     * Called each frame; only the branch for the current state runs, and each handled action
     * returns at once so a single press triggers at most one action.
     */
    public final void update()
    {
        switch(state)
        {
        case 1:
            // Key 10 goes back only when a previous scene exists. That scene is prepended before
            // back removes this menu, matching the right slot that enterState shows only when
            // previous is non-null.
            if(KeyHandler.isJustPressed(10) && previous != null)
            {
                if(previous != null)
                    SceneController.prependDialog(previous);
                back();
                return;
            }
            // Each shortcut fires only if its button is on the menu and enabled. Key 23 closes the
            // menu, 22 opens standings, 12 trade and 19 build.
            if(KeyHandler.isJustPressed(23) && menu.containsItem(buttons[6]) && buttons[6].enabled)
            {
                back();
                return;
            }
            if(KeyHandler.isJustPressed(22) && menu.containsItem(buttons[3]) && buttons[3].enabled)
            {
                enterState(5);
                return;
            }
            if(KeyHandler.isJustPressed(12) && menu.containsItem(buttons[0]) && buttons[0].enabled)
            {
                enterState(4);
                return;
            }
            if(KeyHandler.isJustPressed(19) && menu.containsItem(buttons[1]) && buttons[1].enabled)
            {
                enterState(2);
                return;
            }
            // handleInput returns true when an item is chosen; the choice is matched by object
            // identity against buttons.
            if(menu.handleInput())
            {
                MenuItem select = menu.getSelectedItem();
                if(select == buttons[1])
                    enterState(2);
                else
                if(select == buttons[2])
                {
                    // The action menu receives both this scene and previous and is prepended; back
                    // then closes this menu.
                    ActionMenuScreen actionMenu = new ActionMenuScreen(unit, this, previous);
                    SceneController.prependDialog(actionMenu);
                    back();
                } else
                if(select == buttons[0])
                    enterState(4);
                else
                if(select == buttons[3])
                    enterState(5);
                else
                if(select == buttons[4])
                    enterState(6);
                else
                if(select == buttons[5])
                    enterState(3);
                else
                if(select == buttons[6])
                    back();
                else
                if(select == buttons[7])
                    enterState(7);
                return;
            }
            break;

        case 2:
            // In the build list, key 10 returns to the main list rather than leaving the scene.
            if(KeyHandler.isJustPressed(10))
            {
                enterState(1);
                return;
            }
            if(KeyHandler.isJustPressed(23) && menu.containsItem(buttons[6]) && buttons[6].enabled)
            {
                leaveState();
                back();
                return;
            }
            // Choosing a disabled item only shows its hint. The selected index maps straight into
            // hints because items were added in hint order, so index 2 (city) shows hints[2].
            if(buildList.processInput(true))
            {
                MenuItem select = buildList.getSelectedItem();
                if(!select.enabled)
                {
                    int pick = buildList.getSelectedIndex();
                    CatanCanvas.showMessage(buildList.getSelectedItem().text, hints[pick]);
                    return;
                }
                if(select == roadItem)
                {
                    // Road, settlement and city choices prepend previous, if any, and then the
                    // matching pick screen built from the free edges, settlement sites or
                    // settlements.
                    if(previous != null)
                        SceneController.prependDialog(previous);
                    CardPickScreen pickRoad = new CardPickScreen(unit, HexBoard.adjacentFreeEdges(unit), true, !SceneController.isTutorial());
                    SceneController.prependDialog(pickRoad);
                } else
                if(select == settlementItem)
                {
                    if(previous != null)
                        SceneController.prependDialog(previous);
                    ItemListScreen pickSettlement = new ItemListScreen(unit, unit.getSettlementSites(), true, true, true);
                    SceneController.prependDialog(pickSettlement);
                } else
                if(select == cityItem)
                {
                    if(previous != null)
                        SceneController.prependDialog(previous);
                    GameScene pickCity = new GameScene(unit, unit.getSettlements());
                    SceneController.prependDialog(pickCity);
                } else
                if(select == devCardItem)
                {
                    // A development card needs no pick screen, so this menu itself is prepended
                    // again and the purchase is sent through SceneController.
                    SceneController.prependDialog(this);
                    SceneController.sendDevCardPurchase(unit);
                }
                back();
                return;
            }
            // Reset runs on frames with no choice, so the left soft key follows the current build
            // selection as the player moves through the list.
            resetSelection();
            break;

        case 3:
            if(KeyHandler.isJustPressed(10))
            {
                enterState(1);
                return;
            } else
            {
                // Settings handles its own input until key 10 returns to the main list.
                settings.handleInput();
                return;
            }

        case 4:
            if(KeyHandler.isJustPressed(10))
            {
                enterState(1);
                return;
            }
            if(KeyHandler.isJustPressed(23) && menu.containsItem(buttons[6]))
            {
                leaveState();
                back();
                return;
            }
            if(tradeList.handleInput())
            {
                // Choice 0 opens PlayScreen and choice 1 PlacementScreen, each given this scene.
                // Either way the trade list is closed and this scene leaves.
                int choice = tradeList.getSelectedIndex();
                if(choice == 0)
                {
                    PlayScreen trade = new PlayScreen(unit, this);
                    SceneController.prependDialog(trade);
                } else
                if(choice == 1)
                {
                    PlacementScreen trade = new PlacementScreen(unit, this);
                    SceneController.prependDialog(trade);
                }
                leaveState();
                back();
                return;
            }
            break;

        case 5:
            if(KeyHandler.isJustPressed(10))
            {
                enterState(1);
                return;
            } else
            {
                CatanCanvas.getStandingsScreen().handleInput();
                return;
            }

        case 6:
            // The almanac advances itself each frame, and the menu returns to state 1 once it
            // reports done.
            almanac.update();
            if(almanac.isDone())
            {
                enterState(1);
                return;
            }
            break;

        case 7:
            if(KeyHandler.isJustPressed(10))
            {
                enterState(1);
                return;
            }
            // Key 9 confirms quitting: the quit panel is closed before SceneController.leaveGame
            // is called with false.
            if(KeyHandler.isJustPressed(9))
            {
                leaveState();
                SceneController.leaveGame(false);
            }
            break;
        }
    }

    /**
     * Closes the old state's UI, sets shortcuts, opens the new state's UI and soft-key slots, and
     * only then stores newState. Setting state last is what lets leaveState close the UI of the
     * state being left rather than the new one.
     */
    private void enterState(int newState)
    {
        leaveState();
        setShortcutsFor(newState);
        switch(newState)
        {
        case 1:
            menu.open();
            CatanCanvas.setLeftSlot(0);
            // The right slot is hidden (-1) with no previous scene, because key 10 does nothing in
            // that case.
            CatanCanvas.setRightSlot(previous == null ? -1 : 3);
            setShortcutsFor(newState);
            break;

        case 2:
            CatanCanvas.setRightSlot(3);
            resetSelection();
            buildList.open();
            break;

        case 3:
            settings.enter();
            break;

        case 4:
            tradeList.open();
            CatanCanvas.setLeftSlot(0);
            CatanCanvas.setRightSlot(3);
            break;

        case 5:
            CatanCanvas.getStandingsScreen().setData(unit, false);
            CatanCanvas.getStandingsScreen().setVisible(true);
            break;

        case 6:
            almanac.open();
            break;

        case 7:
            // The quit panel's message is string 41 when the game can be saved and string 42
            // otherwise; a new panel is created on every entry.
            if(SceneController.canSaveGame())
                quitPanel = MapScreen.createPanel(LocaleStrings.getString(40), LocaleStrings.getString(41), 3);
            else
                quitPanel = MapScreen.createPanel(LocaleStrings.getString(40), LocaleStrings.getString(42), 3);
            quitPanel.open();
            CatanCanvas.setLeftSlot(0);
            CatanCanvas.setRightSlot(1);
            break;
        }
        state = newState;
    }

    /**
     * Closes the current state's UI and clears shortcuts before the base scene handles leaving.
     */
    public final void back()
    {
        leaveState();
        super.back();
    }

    /**
     * The left soft key is slot 0 when the selected build item is enabled and slot 2 when it is
     * disabled.
     */
    private void resetSelection()
    {
        if(buildList.getSelectedItem().enabled)
            CatanCanvas.setLeftSlot(0);
        else
            CatanCanvas.setLeftSlot(2);
    }

    /**
     * Undoes what enterState opened for the current state; state 6 opened nothing to close. The
     * state field is left unchanged.
     */
    public final void leaveState()
    {
        clearShortcuts();
        switch(state)
        {
        case 1:
            menu.close();
            break;

        case 2:
            buildList.close();
            break;

        case 3:
            settings.exit();
            break;

        case 4:
            tradeList.close();
            break;

        case 5:
            CatanCanvas.getStandingsScreen().setVisible(false);
            break;

        case 6:
            break;

        case 7:
            quitPanel.close();
            break;
        }
    }

    /**
     * Only the standings state draws anything in this method.
     */
    protected final void draw()
    {
        switch(state)
        {
        default:
            break;

        case 5:
            CatanCanvas.getStandingsScreen().render();
            break;
        }
    }

    /**
     * Static, so the flags are shared by all instances and reflect whichever menu last set them.
     */
    private static final boolean shortcutKeys[] = new boolean[8];
    private final String labels[] = new String[8];
    private final String tradeLabels[] = new String[2];
    private final String buildLabels[] = new String[4];
    /**
     * Hint text for disabled build items, indexed in build list order: road, settlement, city, dev
     * card.
     */
    private final String hints[] = new String[4];
    private final BaseScene previous;
    private final Panel menu;
    private final MenuItem buttons[];
    private final Panel buildList;
    private final Panel tradeList;
    private final SettingsStore settings = CatanCanvas.getSettingsScreen();
    private final AlmanacScreen almanac = CatanCanvas.getAlmanacScreen();
    private Panel quitPanel;
    private MenuItem roadItem;
    private MenuItem settlementItem;
    private MenuItem cityItem;
    private MenuItem devCardItem;
    /**
     * The current state number, 1 to 7, as used by update, enterState and leaveState.
     */
    private int state;
}
