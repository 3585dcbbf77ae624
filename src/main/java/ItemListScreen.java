import java.util.Vector;

public final class ItemListScreen extends BaseScene {

    private final BoardView board = SceneController.getBoardView();
    private final Vector items;
    private final boolean cancellable;
    private final boolean paid;
    private final boolean useSelection;
    private Intersection current;

    public ItemListScreen( Unit player, Vector vertices, boolean paid, boolean useSelMode, boolean cancellable )
    {
        super( player, false );
        items = vertices;
        this.paid = paid;
        useSelection = useSelMode;
        this.cancellable = cancellable;
    }

    public final void onShow()
    {
        current = HexBoard.maxVertex( items );
        board.setPieces( items, false, false, !useSelection );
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
            if( items.contains( current ) && current.canSettle() )
            {
                board.clearData();
                SceneController.sendSettlement( current, unit, paid );
                back();
                return;
            }
            return;
        }
        Intersection next = null;
        if( useSelection )
            next = nav.nearestNode( items, current );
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
