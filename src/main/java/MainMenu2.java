import java.util.Vector;

public final class MainMenu2
extends BaseScene
{

    public static Panel createMenu()
    {
        return new Panel(LocaleStrings.getString(43), 320, 240, 40, CatanCanvas.layout);
    }

    public static void setFlagsFor(int state)
    {
        clearFlags();
        if(!SceneController.isAutomated())
            switch(state)
            {
            case 1: // '\001'
                if(SceneController.getGame().getTurnRound() >= 2)
                {
                    flags[1] = true;
                    flags[0] = true;
                    flags[3] = true;
                } else
                {
                    flags[3] = true;
                    return;
                }
                // fall through

            case 4: // '\004'
            case 2: // '\002'
                flags[6] = true;
                return;

            case 3: // '\003'
            case 5: // '\005'
            case 6: // '\006'
            default:
                return;
            }
    }

    public static void clearFlags()
    {
        for(int i = 0; i < flags.length; i++)
            flags[i] = false;

    }

    public MainMenu2(Unit player, BaseScene previous, boolean deluxe, int initialState)
    {
        super(player, true);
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
        subLabels[0] = LocaleStrings.getString(55);
        subLabels[1] = LocaleStrings.getString(56);
        descriptions[0] = LocaleStrings.getString(57);
        descriptions[1] = LocaleStrings.getString(58);
        descriptions[2] = LocaleStrings.getString(59);
        descriptions[3] = LocaleStrings.getString(60);
        menu = createMenu();
        MenuItem nullButtons[] = new MenuItem[8];
        for(int i = 0; i < 8; i++)
            nullButtons[i] = MenuItem.createImageItem(null, labels[i]);

        buttons = nullButtons;
        Panel itemListMenu = new Panel(LocaleStrings.getString(53), 160, 120, 3, CatanCanvas.layout);
        primaryItem = MenuItem.createImageItem(TableView.getMenuIcon(2, true), descriptions[0]);
        primaryItem.selectedIcon = TableView.getMenuIcon(2, false);
        primaryItem.data = CatanCanvas.buildImageArray(GameState.roadMask);
        secondaryItem = MenuItem.createImageItem(TableView.getMenuIcon(0, true), descriptions[1]);
        secondaryItem.selectedIcon = TableView.getMenuIcon(0, false);
        secondaryItem.data = CatanCanvas.buildImageArray(GameState.settlementMask);
        tertiaryItem = MenuItem.createImageItem(TableView.getMenuIcon(1, true), descriptions[2]);
        tertiaryItem.selectedIcon = TableView.getMenuIcon(1, false);
        tertiaryItem.data = CatanCanvas.buildImageArray(GameState.cityMask);
        quaternaryItem = MenuItem.createImageItem(TableView.getMenuIcon(3, true), descriptions[3]);
        quaternaryItem.selectedIcon = TableView.getMenuIcon(3, false);
        quaternaryItem.data = CatanCanvas.buildImageArray(GameState.devCardMask);
        itemListMenu.addItem(primaryItem);
        itemListMenu.addItem(secondaryItem);
        itemListMenu.addItem(tertiaryItem);
        itemListMenu.addItem(quaternaryItem);
        itemList = itemListMenu;
        Panel choiceMenu = new Panel(LocaleStrings.getString(54), 160, 120, 3, CatanCanvas.layout);
        for(int i = 0; i < subLabels.length; i++)
            choiceMenu.addItem(MenuItem.createImageItem(null, subLabels[i]));

        choiceList = choiceMenu;
        if(deluxe)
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
        String t = null;
        if(SceneController.isAutomated())
            t = LocaleStrings.getString(44);
        else
            t = labels[7];
        buttons[7].text = t;
        state = initialState;
    }

    public final void onShow()
    {
        primaryItem.visible = GameState.canBuildRoad(unit);
        secondaryItem.visible = GameState.canBuildSettlement(unit);
        tertiaryItem.visible = GameState.canBuildCity(unit);
        quaternaryItem.visible = SceneController.getGame().canBuyDevCard(unit);
        if(!primaryItem.visible)
        {
            Vector freeroads = HexBoard.adjacentFreeEdges(unit);
            if(unit.getRoads().size() >= 15)
                hints[0] = LocaleStrings.wrapString(23, String.valueOf(15));
            else
            if(freeroads.isEmpty())
                hints[0] = LocaleStrings.getString(62);
            else
            if(!unit.hasResources(GameState.roadMask))
                hints[0] = LocaleStrings.getString(61);
        }
        if(!secondaryItem.visible)
        {
            Vector items = unit.getSettlementSites();
            if(unit.getSettlements().size() >= 5)
                hints[1] = LocaleStrings.wrapString(24, String.valueOf(5));
            else
            if(items.isEmpty())
                hints[1] = LocaleStrings.getString(64);
            else
            if(!unit.hasResources(GameState.settlementMask))
                hints[1] = LocaleStrings.getString(63);
        }
        if(!tertiaryItem.visible)
        {
            Vector settlements = unit.getSettlements();
            if(unit.getCities().size() >= 4)
                hints[2] = LocaleStrings.wrapString(25, String.valueOf(4));
            else
            if(settlements.isEmpty())
                hints[2] = LocaleStrings.getString(66);
            else
            if(!unit.hasResources(GameState.cityMask))
                hints[2] = LocaleStrings.getString(65);
        }
        if(!quaternaryItem.visible)
        {
            int remaining = SceneController.getGame().getDevCardDeck().size();
            if(remaining == 0)
                hints[3] = LocaleStrings.getString(68);
            else
            if(!unit.hasResources(GameState.devCardMask))
                hints[3] = LocaleStrings.getString(67);
        }
        resetSelection();
        enterState(state);
    }

    public final void setButtonEnabled(int index, boolean flag)
    {
        buttons[index].visible = flag;
    }

    public final boolean isSixthEnabled()
    {
        return buttons[6].visible;
    }

    public final void update()
    {
        switch(state)
        {
        case 1: // '\001'
            if(KeyHandler.isJustPressed(10) && previous != null)
            {
                if(previous != null)
                    SceneController.prependDialog(previous);
                back();
                return;
            }
            if(KeyHandler.isJustPressed(23) && menu.containsItem(buttons[6]) && buttons[6].visible)
            {
                back();
                return;
            }
            if(KeyHandler.isJustPressed(22) && menu.containsItem(buttons[3]) && buttons[3].visible)
            {
                enterState(5);
                return;
            }
            if(KeyHandler.isJustPressed(12) && menu.containsItem(buttons[0]) && buttons[0].visible)
            {
                enterState(4);
                return;
            }
            if(KeyHandler.isJustPressed(19) && menu.containsItem(buttons[1]) && buttons[1].visible)
            {
                enterState(2);
                return;
            }
            if(menu.handleInput())
            {
                MenuItem select = menu.getSelectedItem();
                if(select == buttons[1])
                    enterState(2);
                else
                if(select == buttons[2])
                {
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

        case 2: // '\002'
            if(KeyHandler.isJustPressed(10))
            {
                enterState(1);
                return;
            }
            if(KeyHandler.isJustPressed(23) && menu.containsItem(buttons[6]) && buttons[6].visible)
            {
                leaveState();
                back();
                return;
            }
            if(itemList.processInput(true))
            {
                MenuItem select = itemList.getSelectedItem();
                if(!select.visible)
                {
                    int pick = itemList.getSelectedIndex();
                    CatanCanvas.showMessage(itemList.getSelectedItem().text, hints[pick]);
                    return;
                }
                if(select == primaryItem)
                {
                    if(previous != null)
                        SceneController.prependDialog(previous);
                    CardPickScreen pickRoad = new CardPickScreen(unit, HexBoard.adjacentFreeEdges(unit), true, !SceneController.isAutomated());
                    SceneController.prependDialog(pickRoad);
                } else
                if(select == secondaryItem)
                {
                    if(previous != null)
                        SceneController.prependDialog(previous);
                    ItemListScreen pickSettlement = new ItemListScreen(unit, unit.getSettlementSites(), true, true, true);
                    SceneController.prependDialog(pickSettlement);
                } else
                if(select == tertiaryItem)
                {
                    if(previous != null)
                        SceneController.prependDialog(previous);
                    GameScene pickCity = new GameScene(unit, unit.getSettlements());
                    SceneController.prependDialog(pickCity);
                } else
                if(select == quaternaryItem)
                {
                    SceneController.prependDialog(this);
                    SceneController.sendDevCardPurchase(unit);
                }
                back();
                return;
            }
            resetSelection();
            break;

        case 3: // '\003'
            if(KeyHandler.isJustPressed(10))
            {
                enterState(1);
                return;
            } else
            {
                animator.handleInput();
                return;
            }

        case 4: // '\004'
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
            if(choiceList.handleInput())
            {
                int choice = choiceList.getSelectedIndex();
                if(choice == 0)
                {
                    PlayScreen newGame = new PlayScreen(unit, this);
                    SceneController.prependDialog(newGame);
                } else
                if(choice == 1)
                {
                    PlacementScreen newGame = new PlacementScreen(unit, this);
                    SceneController.prependDialog(newGame);
                }
                leaveState();
                back();
                return;
            }
            break;

        case 5: // '\005'
            if(KeyHandler.isJustPressed(10))
            {
                enterState(1);
                return;
            } else
            {
                CatanCanvas.getGameScreen().handleInput();
                return;
            }

        case 6: // '\006'
            ticker.update();
            if(ticker.isDone())
            {
                enterState(1);
                return;
            }
            break;

        case 7: // '\007'
            if(KeyHandler.isJustPressed(10))
            {
                enterState(1);
                return;
            }
            if(KeyHandler.isJustPressed(9))
            {
                leaveState();
                SceneController.resetScreen(false);
            }
            break;
        }
    }

    private void enterState(int newState)
    {
        leaveState();
        setFlagsFor(newState);
        switch(newState)
        {
        case 1: // '\001'
            menu.open();
            CatanCanvas.setLeftSlot(0);
            CatanCanvas.setRightSlot(previous == null ? -1 : 3);
            setFlagsFor(newState);
            break;

        case 2: // '\002'
            CatanCanvas.setRightSlot(3);
            resetSelection();
            itemList.open();
            break;

        case 3: // '\003'
            animator.enter();
            break;

        case 4: // '\004'
            choiceList.open();
            CatanCanvas.setLeftSlot(0);
            CatanCanvas.setRightSlot(3);
            break;

        case 5: // '\005'
            CatanCanvas.getGameScreen().setData(unit, false);
            CatanCanvas.getGameScreen().setVisible(true);
            break;

        case 6: // '\006'
            ticker.open();
            break;

        case 7: // '\007'
            if(SceneController.isMultiplayerTurn())
                loadingMenu = MapScreen.createPanel(LocaleStrings.getString(40), LocaleStrings.getString(41), 3);
            else
                loadingMenu = MapScreen.createPanel(LocaleStrings.getString(40), LocaleStrings.getString(42), 3);
            loadingMenu.open();
            CatanCanvas.setLeftSlot(0);
            CatanCanvas.setRightSlot(1);
            break;
        }
        state = newState;
    }

    public final void back()
    {
        leaveState();
        super.back();
    }

    private void resetSelection()
    {
        if(itemList.getSelectedItem().visible)
            CatanCanvas.setLeftSlot(0);
        else
            CatanCanvas.setLeftSlot(2);
    }

    public final void leaveState()
    {
        clearFlags();
        switch(state)
        {
        case 1: // '\001'
            menu.close();
            break;

        case 2: // '\002'
            itemList.close();
            break;

        case 3: // '\003'
            animator.exit();
            break;

        case 4: // '\004'
            choiceList.close();
            break;

        case 5: // '\005'
            CatanCanvas.getGameScreen().setVisible(false);
            break;

        case 6: // '\006'
            break;

        case 7: // '\007'
            loadingMenu.close();
            break;
        }
    }

    protected final void onEnter()
    {
        switch(state)
        {
        default:
            break;

        case 5: // '\005'
            CatanCanvas.getGameScreen().render();
            break;
        }
    }

    private static final boolean flags[] = new boolean[8];
    private final String labels[] = new String[8];
    private final String subLabels[] = new String[2];
    private final String descriptions[] = new String[4];
    private final String hints[] = new String[4];
    private final BaseScene previous;
    private final Panel menu;
    private final MenuItem buttons[];
    private final Panel itemList;
    private final Panel choiceList;
    private final SettingsStore animator = CatanCanvas.getRulesScreen();
    private final AlmanacScreen ticker = CatanCanvas.getStatisticsScreen();
    private Panel loadingMenu;
    private MenuItem primaryItem;
    private MenuItem secondaryItem;
    private MenuItem tertiaryItem;
    private MenuItem quaternaryItem;
    private int state;
}
