import java.util.Vector;

public final class CardPickScreen extends BaseScene {

    private final BoardView state = SceneController.getBoardView();
    private final boolean singleSelect;
    private Vector choices;
    private ScreenSlot current;
    private final boolean fixedChoices;
    private final boolean autoConfirm;

    public CardPickScreen( Unit player, Vector selection, boolean single, boolean useOldValue )
    {
        super( player, true );
        choices = selection;
        fixedChoices = true;
        autoConfirm = useOldValue;
        singleSelect = single;
    }

    public CardPickScreen( Unit player, boolean single, boolean useOldValue )
    {
        super( player, true );
        singleSelect = single;
        fixedChoices = false;
        autoConfirm = useOldValue;
    }

    public final void onShow()
    {
        if( !fixedChoices )
            choices = HexBoard.adjacentFreeEdges( unit );
        if( choices.contains( unit.getCurrentCommand() ) )
        {
            current = unit.getCurrentCommand();
        }
        else
        {
            current = (ScreenSlot) choices.elementAt( 0 );
            unit.setCurrentCommand( current );
        }
        state.setLinks( choices );
        state.setSelected( (Object) current, unit.getId() );
        state.focusLink( current );
        CatanCanvas.setLeftSlot( 0 );
        CatanCanvas.setRightSlot( autoConfirm ? 1 : -1 );
    }

    public final void update()
    {
        Navigator cursor = SceneController.getNavigator();
        if( KeyHandler.isJustPressed( 10 ) && autoConfirm )
        {
            state.clearData();
            back();
            return;
        }
        if( KeyHandler.isJustPressed( 4 ) || KeyHandler.isJustPressed( 9 ) )
        {
            state.clearData();
            SceneController.sendRoad( current, unit, singleSelect );
            back();
            return;
        }
        else
        {
            ScreenSlot next = cursor.nearestEdge( choices, current );
            if( next != current )
            {
                current = next;
                unit.setCurrentCommand( current );
                state.focusLink( next );
                state.setSelected( (Object) current, unit.getId() );
            }
        }
    }

}
