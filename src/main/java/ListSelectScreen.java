import java.util.Vector;

public final class ListSelectScreen extends BaseScene {

    private final BoardView commands = SceneController.getBoardView();
    private final SettingsStore menu = CatanCanvas.getRulesScreen();
    private Intersection selected;
    private boolean confirmed;
    private Vector selection = null;
    private ScreenSlot current;
    private final Vector stack = new Vector();
    private static final int MENU_SELECT_LENGTH = 1;
    private static final int MENU_SELECT_STREETS = 2;
    private static final int MENU_SELECT_WIDTH = 3;
    private static final int MENU_GAME_SCREEN = 4;
    private final boolean singleChoice;

    public ListSelectScreen( Unit player )
    {
        super( player, false );
        stack.addElement( new Integer( MENU_SELECT_LENGTH ) );
        Vector choices = ArrayUtil.union( unit.getSettlements(), unit.getCities() );
        GameState game = SceneController.getGame();
        singleChoice = choices.size() == 1 ? game.isExtendedRules() : false;
    }

    public final void onShow()
    {
        refresh();
    }

    private void push( int next )
    {
        hideState();
        stack.addElement( new Integer( next ) );
    }

    private void goToState( int next )
    {
        push( MENU_GAME_SCREEN );
        refresh();
    }

    private void refresh()
    {
        MainMenu2.setFlagsFor( 1 );

        switch( currentState() )
        {
            case MENU_SELECT_LENGTH:
            {
                if( !confirmed )
                {
                    GameState game = SceneController.getGame();
                    Vector candidates = game.getBoard().getOpenVertices();
                    selected = HexBoard.maxVertex( candidates );
                    confirmed = true;
                }
                unit.setTarget( selected );
                selection = null;
                current = null;
                commands.focusPiece( selected );
                CatanCanvas.setSlots( 0, 5 );
                return;
            }
            case MENU_SELECT_STREETS:
            {
                Vector owned = new Vector( 1 );
                owned.addElement( selected );
                selection = HexBoard.adjacentFreeEdgesOf( owned );
                current = (ScreenSlot) selection.elementAt( 0 );
                unit.setCurrentCommand( current );
                commands.setLinks( selection );
                commands.setSelected( (Object) current, unit.getId() );
                commands.focusPiece( selected );
                CatanCanvas.setSlots( 0, 5 );
                return;
            }
            case MENU_SELECT_WIDTH:
                menu.enter();
                return;
            case MENU_GAME_SCREEN:
                CatanCanvas.getGameScreen().setData( unit, false );
                CatanCanvas.getGameScreen().setVisible( true );
                return;
        }
    }

    public final void back()
    {
        hideState();
        super.back();
    }

    public final void hideState()
    {
        MainMenu2.clearFlags();

        switch( currentState() )
        {
            case MENU_SELECT_LENGTH:
                return;
            case MENU_SELECT_STREETS:
                selection = null;
                current = null;
                commands.clearData();
                return;
            case MENU_SELECT_WIDTH:
                menu.exit();
                return;
            case MENU_GAME_SCREEN:
                CatanCanvas.getGameScreen().setVisible( false );
                return;
        }
    }

    private void popState()
    {
        hideState();
        stack.removeElementAt( stack.size() - 1 );
        refresh();
    }

    private int currentState()
    {
        return ( (Integer) stack.elementAt( stack.size() - 1 ) ).intValue();
    }

    public final void update()
    {
        Navigator cursor = SceneController.getNavigator();
        switch( currentState() )
        {
            case MENU_SELECT_LENGTH:
                if( KeyHandler.isJustPressed( 10 ) )
                {
                    MainMenu2 menu2 = new MainMenu2( unit, this, true, 1 );
                    SceneController.enqueueDialog( menu2 );

                    back();
                    return;
                }
                else if( KeyHandler.isJustPressed( 22 ) )
                {
                    goToState( MENU_GAME_SCREEN );
                    return;
                }
                else if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
                {
                    if( selected.canSettle() )
                    {
                        if( singleChoice )
                            SceneController.sendCity( selected, unit, false );
                        else
                            SceneController.sendSettlement( selected, unit, false );
                        SceneController.enqueueDialog( this );
                        push( MENU_SELECT_STREETS );
                        back();
                        return;
                    }
                }
                else
                {
                    Intersection next = Navigator.advance( unit );
                    if( next != selected )
                    {
                        selected = next;
                        commands.focusPiece( next );
                    }
                }
                return;
            case MENU_SELECT_STREETS:
                if( KeyHandler.isJustPressed( 10 ) )
                {
                    MainMenu2 menu2 = new MainMenu2( unit, this, true, 1 );
                    SceneController.enqueueDialog( menu2 );

                    back();
                    return;
                }
                else if( KeyHandler.isJustPressed( 22 ) )
                {
                    goToState( MENU_GAME_SCREEN );
                    return;
                }
                else if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
                {
                    SceneController.sendRoad( current, unit, false );
                    back();
                    return;
                }
                else
                {
                    ScreenSlot next = cursor.nearestEdge( selection, current );
                    if( next != current )
                    {
                        current = next;
                        unit.setCurrentCommand( current );
                        commands.setSelected( (Object) current, unit.getId() );
                    }
                }
                return;
            case MENU_SELECT_WIDTH:
                if( KeyHandler.isJustPressed( 10 ) )
                {
                    popState();
                    return;
                }
                menu.handleInput();
                return;
            case MENU_GAME_SCREEN:
                if( KeyHandler.isJustPressed( 10 ) )
                {
                    popState();
                    return;
                }
                CatanCanvas.getGameScreen().handleInput();
                return;
        }
    }

    public final void onEnter()
    {
        SceneController.getBoardView().render();
        if( currentState() != MENU_SELECT_LENGTH && currentState() != MENU_SELECT_STREETS )
        {
            SceneController.getUnitSelector().render();
        }

        switch( currentState() )
        {
            case MENU_SELECT_LENGTH:
                commands.drawPiece( selected, singleChoice, selected.canSettle(), unit.getId() );
                // falls through
            case MENU_SELECT_STREETS:
                SceneController.getUnitSelector().render();
                return;
            case MENU_SELECT_WIDTH:
                return;
            case MENU_GAME_SCREEN:
                CatanCanvas.getGameScreen().render();
                return;
        }
    }
}
