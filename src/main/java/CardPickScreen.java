/*
 * Lets a player pick one road edge from a set of candidates and sends the pick. The set is either
 * fixed at construction or recomputed from the unit's free adjacent edges each time the screen is
 * shown. onShow must run before update, since it fills choices and current. update cancels,
 * confirms through SceneController.sendRoad with the paid flag, or moves the highlight to the edge
 * the navigator finds nearest, keeping the unit's selected road and the board in step.
 */
import java.util.Vector;

public final class CardPickScreen extends BaseScene {

    private final BoardView board = SceneController.getBoardView();
    private final boolean paid;
    private Vector choices;
    private ScreenSlot current;
    /**
     * True when choices came from the constructor, so onShow leaves them alone.
     */
    private final boolean fixedChoices;
    private final boolean cancellable;

    public CardPickScreen( Unit player, Vector selection, boolean paid, boolean cancellable )
    {
        super( player, true );
        choices = selection;
        fixedChoices = true;
        this.cancellable = cancellable;
        this.paid = paid;
    }

    public CardPickScreen( Unit player, boolean paid, boolean cancellable )
    {
        super( player, true );
        this.paid = paid;
        fixedChoices = false;
        this.cancellable = cancellable;
    }

    public final void onShow()
    {
        if( !fixedChoices )
            choices = HexBoard.adjacentFreeEdges( unit );
        // Reuses the unit's earlier pick if it is still a candidate; otherwise the first candidate
        // is taken and stored back, which needs a non-empty list.
        if( choices.contains( unit.getSelectedRoad() ) )
        {
            current = unit.getSelectedRoad();
        }
        else
        {
            current = (ScreenSlot) choices.elementAt( 0 );
            unit.setSelectedRoad( current );
        }
        board.setLinks( choices );
        board.setSelected( current, unit.getId() );
        board.focusLink( current );
        CatanCanvas.setLeftSlot( 0 );
        CatanCanvas.setRightSlot( cancellable ? 1 : -1 );
    }

    public final void update()
    {
        Navigator cursor = SceneController.getNavigator();
        if( KeyHandler.isJustPressed( 10 ) && cancellable )
        {
            board.clearData();
            back();
            return;
        }
        if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
        {
            board.clearData();
            SceneController.sendRoad( current, unit, paid );
            back();
            return;
        }
        else
        {
            ScreenSlot next = cursor.nearestEdge( choices, current );
            if( next != current )
            {
                current = next;
                unit.setSelectedRoad( current );
                board.focusLink( next );
                board.setSelected( current, unit.getId() );
            }
        }
    }

}
