/*
 * Runs the introductory walkthrough as queued dialogs in four steps. Each onShow queues the
 * dialogs for the current step, usually queues itself again, and advances step. update calls
 * back() at once, so the queued dialogs run and this scene comes back for the next step. Step 3
 * does not re-queue itself, which ends the series.
 */
import java.util.Vector;

public final class SetupMenu extends BaseScene {

    private final HexBoard hexBoard;
    /**
     * Next step to show; it starts at 0 and rises by one on every onShow.
     */
    private int step;
    private final Unit firstPlayer;

    public SetupMenu( GameState game )
    {
        super( true );
        Vector players = game.getPlayers();
        hexBoard = game.getBoard();
        // The first element of the players list is the player whose name and piece images the
        // pages use.
        this.firstPlayer = (Unit) players.elementAt( 0 );
    }

    public final void onShow()
    {
        // No player is marked current during the walkthrough.
        SceneController.getTableView().setCurrentPlayer( null );
        TableView table = SceneController.getTableView();
        BoardView board = SceneController.getBoardView();
        switch( step )
        {
            // Step 0 hides harbors, numbers and robber while the terrain pages run, centring on
            // cell (3, 3).
            case 0:
                board.focusCell( hexBoard.cellAt( 3, 3 ) );
                table.setShowActions( false );
                table.setEnabled( false );
                board.setShowHarbors( false );
                board.setShowNumbers( false );
                board.setShowRobber( false );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 191 ),
                                                                     LocaleStrings.wrapString( 31, firstPlayer.getName() ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 192 ), LocaleStrings.getString( 193 ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 194 ), LocaleStrings.getString( 195 ) ) );
                // A pause screen sits between the pages, given cell (3, 3) and a flag that is true
                // here and false in step 1.
                SceneController.enqueueDialog( new PauseScreen( true, hexBoard.cellAt( 3, 3 ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 196 ), LocaleStrings.getString( 197 ) ) );
                String[] hints = LocaleStrings.getStringArray( 69 );
                String[] details = LocaleStrings.getStringArray( 70 );
                final int FIELD_COUNT = 5;
                // One page per field image 0 to 4, then a sixth using image -1, so arrays 69 and
                // 70 need at least six entries each.
                for( int i = 0; i < FIELD_COUNT; i++ )
                {
                    SceneController.enqueueDialog( new MapScreen( hints[ i ], BoardView.getFieldImage( i, true ), details[ i ] ) );
                }
                SceneController.enqueueDialog( new MapScreen( hints[ FIELD_COUNT ],
                                                                     BoardView.getFieldImage( -1, true ), details[ FIELD_COUNT ] ) );
                // Queued after the pages above, to bring this scene back for step 1.
                SceneController.enqueueDialog( this );
                break;
            case 1:
                table.setShowActions( false );
                table.setEnabled( false );
                // Step 1 turns harbors on, the only step that shows them.
                board.setShowHarbors( true );
                board.setShowNumbers( false );
                board.setShowRobber( false );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 198 ), LocaleStrings.getString( 199 ) ) );
                SceneController.enqueueDialog( new PauseScreen( false, hexBoard.cellAt( 3, 3 ) ) );
                SceneController.enqueueDialog( this );
                break;
            case 2:
                table.setShowActions( false );
                table.setEnabled( false );
                board.setShowHarbors( false );
                board.setShowNumbers( false );
                board.setShowRobber( false );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 200 ), LocaleStrings.getString( 201 ) ) );
                // The settlement, city and road pages use the first player's own piece images.
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 202 ),
                                                                     BoardView.getSettlementImage( firstPlayer.getId() ),
                                                                     LocaleStrings.getString( 203 ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 204 ),
                                                                     BoardView.getCityImage( firstPlayer.getId() ),
                                                                     LocaleStrings.getString( 205 ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 206 ),
                                                                     BoardView.getRoadImage( firstPlayer.getId() ),
                                                                     LocaleStrings.getString( 207 ) ) );
                SceneController.enqueueDialog( this );
                break;
            case 3:
                table.setShowActions( false );
                table.setEnabled( false );
                board.setShowHarbors( false );
                board.setShowNumbers( false );
                board.setShowRobber( false );
                // Final step: one page and no re-queue.
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 208 ), LocaleStrings.getString( 209 ) ) );
                break;
        }
        step++;
    }

    public final void update()
    {
        // Leaving at once hands control to the dialogs queued in onShow.
        back();
    }

}
