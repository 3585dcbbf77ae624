/*
 * Lets a player choose a vertex from a given set and sends a settlement there. onShow starts the
 * cursor on HexBoard.maxVertex of the set and marks those sites on the board. update cancels,
 * confirms, or moves the cursor. draw renders the board, a preview of the piece at the cursor, and
 * the table view on top.
 */
import java.util.Vector;

public final class ItemListScreen extends BaseScene {

    private final BoardView board = SceneController.getBoardView();
    private final Vector sites;
    private final boolean cancellable;
    private final boolean paid;
    private final boolean hideArrows;
    private Intersection current;

    public ItemListScreen( Unit player, Vector vertices, boolean paid, boolean hideArrows, boolean cancellable )
    {
        super( player, false );
        sites = vertices;
        this.paid = paid;
        this.hideArrows = hideArrows;
        this.cancellable = cancellable;
    }

    public final void onShow()
    {
        current = HexBoard.maxVertex( sites );
        board.setPieces( sites, false, false, !hideArrows );
        board.setSelected( current, unit.getId() );
        board.focusPiece( current );
        CatanCanvas.setLeftSlot( 0 );
        CatanCanvas.setRightSlot( cancellable ? 1 : -1 );
    }

    public final void update()
    {
        Navigator nav = SceneController.getNavigator();
        if( KeyHandler.isJustPressed( 10 ) && cancellable )
        {
            board.clearData();
            back();
            return;
        }
        if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
        {
            // A paid build is checked against GameState.canBuildSettlementAt; the free path
            // instead needs the cursor to be one of the given sites and settleable. A rejected
            // confirm returns and leaves the screen open.
            if( paid )
            {
                if( GameState.canBuildSettlementAt( current, unit ) )
                {
                    board.clearData();
                    SceneController.sendSettlement( current, unit, paid );
                    back();
                    return;
                }
                return;
            }
            if( sites.contains( current ) && current.canSettle() )
            {
                board.clearData();
                SceneController.sendSettlement( current, unit, paid );
                back();
                return;
            }
            return;
        }
        Intersection next = null;
        // With arrows hidden the cursor jumps between given sites only; otherwise
        // Navigator.advance may land outside the set, which is why the free confirm path checks
        // sites.contains.
        if( hideArrows )
            next = nav.nearestNode( sites, current );
        else
            next = Navigator.advance( unit );
        if( next != current )
        {
            current = next;
            board.focusPiece( next );
            board.setSelected( current, unit.getId() );
        }
    }

    protected final void draw()
    {
        SceneController.getBoardView().render();
        Intersection draw = current;
        board.drawPiece( draw, false, draw.canSettle(),unit.getId() );
        SceneController.getTableView().render();
    }
}
