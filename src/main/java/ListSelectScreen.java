/*
 * Runs a player's initial placement as a stack of states: placing a settlement or city at an open
 * vertex, then a road next to it. Standings and settings views can be pushed on top and popped
 * with key 10. refresh sets up the state on top and hideState tears it down; push and popState
 * call them so only the top state is shown. Confirming a piece sends it through SceneController
 * and calls back(), re-queuing this scene first when a road must still follow.
 */
import java.util.Vector;

public final class ListSelectScreen extends BaseScene {

    private final BoardView board = SceneController.getBoardView();
    private final SettingsStore settings = CatanCanvas.getSettingsScreen();
    private Intersection site;
    private boolean hasSite;
    private Vector roads = null;
    private ScreenSlot road;
    /**
     * Stack of state constants whose top is the current state; it must never be empty, since
     * currentState reads the last element.
     */
    private final Vector stack = new Vector();
    private static final int PLACE_SETTLEMENT = 1;
    private static final int PLACE_ROAD = 2;
    private static final int SHOW_SETTINGS = 3;
    private static final int SHOW_STANDINGS = 4;
    private final boolean placesCity;

    public ListSelectScreen( Unit player )
    {
        super( player, false );
        stack.addElement( new Integer( PLACE_SETTLEMENT ) );
        Vector choices = ArrayUtil.union( unit.getSettlements(), unit.getCities() );
        GameState game = SceneController.getGame();
        // A city is placed instead of a settlement only when the unit owns exactly one settlement
        // or city in total and the game uses extended rules.
        placesCity = choices.size() == 1 ? game.isExtendedRules() : false;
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
        // Pushes the standings view on top, hiding the current state first, and then shows it.
        push( SHOW_STANDINGS );
        refresh();
    }

    private void refresh()
    {
        MainMenu2.setShortcutsFor( 1 );

        switch( currentState() )
        {
            case PLACE_SETTLEMENT:
            {
                // The starting vertex is chosen once, so later refreshes, such as after closing
                // standings, keep the cursor where it was left.
                if( !hasSite )
                {
                    GameState game = SceneController.getGame();
                    Vector candidates = game.getBoard().getOpenVertices();
                    site = HexBoard.maxVertex( candidates );
                    hasSite = true;
                }
                unit.setSelectedVertex( site );
                roads = null;
                road = null;
                board.focusPiece( site );
                CatanCanvas.setSlots( 0, 5 );
                return;
            }
            case PLACE_ROAD:
            {
                Vector owned = new Vector( 1 );
                owned.addElement( site );
                // Road candidates are the free edges at the just-placed site; the first is
                // preselected, so at least one must exist.
                roads = HexBoard.adjacentFreeEdgesOf( owned );
                road = (ScreenSlot) roads.elementAt( 0 );
                unit.setSelectedRoad( road );
                board.setLinks( roads );
                board.setSelected( road, unit.getId() );
                board.focusPiece( site );
                CatanCanvas.setSlots( 0, 5 );
                return;
            }
            case SHOW_SETTINGS:
                settings.enter();
                return;
            case SHOW_STANDINGS:
                CatanCanvas.getStandingsScreen().setData( unit, false );
                CatanCanvas.getStandingsScreen().setVisible( true );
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
        MainMenu2.clearShortcuts();

        switch( currentState() )
        {
            case PLACE_SETTLEMENT:
                return;
            case PLACE_ROAD:
                roads = null;
                road = null;
                board.clearData();
                return;
            case SHOW_SETTINGS:
                settings.exit();
                return;
            case SHOW_STANDINGS:
                CatanCanvas.getStandingsScreen().setVisible( false );
                return;
        }
    }

    private void popState()
    {
        hideState();
        // hideState runs before the removal, so it tears down the state being left and not the one
        // beneath.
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
            case PLACE_SETTLEMENT:
                if( KeyHandler.isJustPressed( 10 ) )
                {
                    // Key 10 opens the in-game menu as a queued dialog, handing it this scene, and
                    // then leaves this scene.
                    MainMenu2 menu = new MainMenu2( unit, this, true, 1 );
                    SceneController.enqueueDialog( menu );

                    back();
                    return;
                }
                else if( KeyHandler.isJustPressed( 22 ) )
                {
                    goToState( SHOW_STANDINGS );
                    return;
                }
                else if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
                {
                    // On a vertex that cannot be settled, the confirm is ignored and the cursor
                    // stays.
                    if( site.canSettle() )
                    {
                        if( placesCity )
                            SceneController.sendCity( site, unit, false );
                        else
                            SceneController.sendSettlement( site, unit, false );
                        // Order matters: this scene is queued again and PLACE_ROAD pushed before
                        // back(), so when it next shows, the refresh in onShow enters the road
                        // step.
                        SceneController.enqueueDialog( this );
                        push( PLACE_ROAD );
                        back();
                        return;
                    }
                }
                else
                {
                    Intersection next = Navigator.advance( unit );
                    // Vertices are compared by identity; a new vertex only moves the board focus
                    // here.
                    if( next != site )
                    {
                        site = next;
                        board.focusPiece( next );
                    }
                }
                return;
            case PLACE_ROAD:
                if( KeyHandler.isJustPressed( 10 ) )
                {
                    MainMenu2 menu = new MainMenu2( unit, this, true, 1 );
                    SceneController.enqueueDialog( menu );

                    back();
                    return;
                }
                else if( KeyHandler.isJustPressed( 22 ) )
                {
                    goToState( SHOW_STANDINGS );
                    return;
                }
                else if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
                {
                    SceneController.sendRoad( road, unit, false );
                    back();
                    return;
                }
                else
                {
                    // The road cursor stays within the candidate edges by asking the navigator for
                    // the nearest one.
                    ScreenSlot next = cursor.nearestEdge( roads, road );
                    if( next != road )
                    {
                        road = next;
                        unit.setSelectedRoad( road );
                        board.setSelected( road, unit.getId() );
                    }
                }
                return;
            case SHOW_SETTINGS:
                if( KeyHandler.isJustPressed( 10 ) )
                {
                    popState();
                    return;
                }
                settings.handleInput();
                return;
            case SHOW_STANDINGS:
                if( KeyHandler.isJustPressed( 10 ) )
                {
                    popState();
                    return;
                }
                CatanCanvas.getStandingsScreen().handleInput();
                return;
        }
    }

    public final void draw()
    {
        SceneController.getBoardView().render();
        // Overlay states get the table view drawn under their content; placement states draw it
        // after the piece preview instead.
        if( currentState() != PLACE_SETTLEMENT && currentState() != PLACE_ROAD )
        {
            SceneController.getTableView().render();
        }

        switch( currentState() )
        {
            case PLACE_SETTLEMENT:
                // The preview shows a city when placesCity holds, along with whether the site can
                // be settled.
                board.drawPiece( site, placesCity, site.canSettle(), unit.getId() );
                // falls through
            case PLACE_ROAD:
                SceneController.getTableView().render();
                return;
            case SHOW_SETTINGS:
                return;
            case SHOW_STANDINGS:
                CatanCanvas.getStandingsScreen().render();
                return;
        }
    }
}
