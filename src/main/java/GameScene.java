/*
 * Lets the unit move a cursor over the given settlement vertices and pick one. onShow starts at
 * HexBoard.maxVertex of the list and marks it on the board. update moves the cursor with the
 * Navigator, passes it to SceneController.sendCity on key 4 or 9, and leaves on key 10. The scene
 * is built with drawBoard false, so draw renders the board and table itself.
 */
import java.util.Vector;

/**
 * Scene that lets the unit pick one of its settlements and upgrade it to a city (message 7).
 */
public final class GameScene extends BaseScene {

    private final BoardView board = SceneController.getBoardView();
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
        board.setPieces( settlements, false, false, false );
        board.setSelected( current, unit.getId() );
        board.focusPiece( current );
        CatanCanvas.setLeftSlot( 0 );
        CatanCanvas.setRightSlot( 1 );
    }

    public final void update()
    {
        if( KeyHandler.isJustPressed( 10 ) )
        {
            // clearData runs before back on both exits.
            board.clearData();
            back();
            return;
        }
        if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
        {
            board.clearData();
            SceneController.sendCity( current, unit, true );
            back();
            return;
        }
        Intersection next = SceneController.getNavigator().nearestNode( settlements, current );
        // nearestNode returns current itself when no direction is pressed or no candidate lies
        // that way, so this runs only on a real move.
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
        // The selected piece is drawn after the board so it shows over it.
        board.drawPiece( current, true, true, unit.getId() );
        SceneController.getTableView().render();
    }
}
