import java.util.Vector;

/**
 * Scene that lets the unit pick one of its settlements and upgrade it to a city (message 7).
 */
public final class GameScene extends BaseScene {

    private final BoardView state = SceneController.getBoardView();
    private final Vector settlements;
    private Intersection current;

    public GameScene( Unit player, Vector vertices )
    {
        super( player, false );
        settlements = vertices;
    }

    public final void onShow()
    {
        current = HexBoard.maxVertex( settlements );
        state.setPieces( settlements, false, false, false );
        state.setSelected( (Object) current, unit.getId() );
        state.focusPiece( current );
        CatanCanvas.setLeftSlot( 0 );
        CatanCanvas.setRightSlot( 1 );
    }

    public final void update()
    {
        if( KeyHandler.isJustPressed( 10 ) )
        {
            state.clearData();
            back();
            return;
        }
        if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
        {
            state.clearData();
            SceneController.sendCity( current, unit, true );
            back();
            return;
        }
        Intersection next = SceneController.getNavigator().nearestNode( settlements, current );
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
        state.drawPiece( current, true, true, unit.getId() );
        SceneController.getUnitSelector().render();
    }
}
