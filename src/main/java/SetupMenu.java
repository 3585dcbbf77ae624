import java.util.Vector;

public final class SetupMenu extends BaseScene {

    private final HexBoard model;
    private int step;
    private final Unit owner;

    public SetupMenu( GameState owner )
    {
        super( true );
        Vector players = owner.getPlayers();
        model = owner.getBoard();
        this.owner = (Unit) players.elementAt( 0 );
    }

    public final void onShow()
    {
        final SetupMenu self = this;
        SceneController.getUnitSelector().setCurrentPlayer( null );
        TableView units = SceneController.getUnitSelector();
        BoardView state = SceneController.getBoardView();
        switch( step )
        {
            case 0:
                state.focusCell( model.cellAt( 3, 3 ) );
                units.setShowActions( false );
                units.setEnabled( false );
                state.setShowOwnerBadges( false );
                state.setShowBadges( false );
                state.setShowSelectionGlow( false );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 191 ),
                                                                     LocaleStrings.wrapString( 31, owner.getName() ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 192 ), LocaleStrings.getString( 193 ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 194 ), LocaleStrings.getString( 195 ) ) );
                SceneController.enqueueDialog( new PauseScreen( true, model.cellAt( 3, 3 ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 196 ), LocaleStrings.getString( 197 ) ) );
                String[] hints = LocaleStrings.getStringArray( 69 );
                String[] details = LocaleStrings.getStringArray( 70 );
                final int FIELD_COUNT = 5;
                for( int i = 0; i < FIELD_COUNT; i++ )
                {
                    SceneController.enqueueDialog( new MapScreen( hints[ i ], BoardView.getFieldImage( i, true ), details[ i ] ) );
                }
                SceneController.enqueueDialog( new MapScreen( hints[ FIELD_COUNT ],
                                                                     BoardView.getFieldImage( -1, true ), details[ FIELD_COUNT ] ) );
                SceneController.enqueueDialog( self );
                break;
            case 1:
                units.setShowActions( false );
                units.setEnabled( false );
                state.setShowOwnerBadges( true );
                state.setShowBadges( false );
                state.setShowSelectionGlow( false );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 198 ), LocaleStrings.getString( 199 ) ) );
                SceneController.enqueueDialog( new PauseScreen( false, model.cellAt( 3, 3 ) ) );
                SceneController.enqueueDialog( self );
                break;
            case 2:
                units.setShowActions( false );
                units.setEnabled( false );
                state.setShowOwnerBadges( false );
                state.setShowBadges( false );
                state.setShowSelectionGlow( false );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 200 ), LocaleStrings.getString( 201 ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 202 ),
                                                                     BoardView.getTokenBase( owner.getId() ),
                                                                     LocaleStrings.getString( 203 ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 204 ),
                                                                     BoardView.getTokenAlt( owner.getId() ),
                                                                     LocaleStrings.getString( 205 ) ) );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 206 ),
                                                                     BoardView.getTokenMarked( owner.getId() ),
                                                                     LocaleStrings.getString( 207 ) ) );
                SceneController.enqueueDialog( self );
                break;
            case 3:
                units.setShowActions( false );
                units.setEnabled( false );
                state.setShowOwnerBadges( false );
                state.setShowBadges( false );
                state.setShowSelectionGlow( false );
                SceneController.enqueueDialog( new MapScreen( LocaleStrings.getString( 208 ), LocaleStrings.getString( 209 ) ) );
                break;
        }
        step++;
    }

    public final void update()
    {
        back();
    }

}
