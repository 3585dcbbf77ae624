import java.util.Vector;

public final class ItemListScreen extends BaseScene {

    private final BoardView state = SceneController.getBoardView();
    private final Vector items;
    private final boolean confirmable;
    private final boolean returnsToParent;
    private final boolean useSelection;
    private Intersection current;

    public ItemListScreen( Unit player, Vector vertices, boolean path, boolean useSelMode, boolean singleMode )
    {
        super( player, false );
        items = vertices;
        returnsToParent = path;
        useSelection = useSelMode;
        confirmable = singleMode;
    }

    public final void onShow()
    {
        current = HexBoard.maxVertex( items );
        state.setPieces( items, false, false, !useSelection );
        state.setSelected( (Object) current, unit.getId() );
        state.focusPiece( current );
        CatanCanvas.setLeftSlot( 0 );
        CatanCanvas.setRightSlot( confirmable ? 1 : -1 );
    }

    public final void update()
    {
        Navigator nav = SceneController.getNavigator();
        if( KeyHandler.isJustPressed( 10 ) && confirmable )
        {
            state.clearData();
            back();
            return;
        }
        if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
        {
            if( returnsToParent )
            {
                if( GameState.canBuildSettlementAt( current, unit ) )
                {
                    state.clearData();
                    SceneController.sendSettlement( current, unit, returnsToParent );
                    back();
                    return;
                }
                return;
            }
            if( items.contains( current ) && current.canSettle() )
            {
                state.clearData();
                SceneController.sendSettlement( current, unit, returnsToParent );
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
            state.focusPiece( next );
            state.setSelected( (Object) current, unit.getId() );
        }
    }

    protected final void onEnter()
    {
        SceneController.getBoardView().render();
        Intersection draw = current;
        state.drawPiece( draw, false, draw.canSettle(),unit.getId() );
        SceneController.getUnitSelector().render();
    }
}
