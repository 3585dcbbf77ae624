/*
 * Animates a resource icon from a board cell to a player's seat in the table view over 1.5
 * seconds, then credits the player with the resource. onShow fixes the end point and focuses the
 * board on the cell. draw, called each frame, pauses the timer while the board scrolls and only
 * starts the flight once scrolling stops. finish adds the amount and releases the board hold.
 */
import javax.microedition.lcdui.Graphics;

public final class MoveAnimation extends TimedState {

    private final BoardView board = SceneController.getBoardView();
    private final TableView table = SceneController.getTableView();
    private final Unit player;
    private final Card target;
    private final Intersection source;
    private final int amount;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private String label;
    private static long animTime;

    public MoveAnimation( Card target, Intersection source, Unit player, int amount )
    {
        super( 1500 ); // 1500 ms
        this.target = target;
        this.source = source;
        this.player = player;
        this.amount = amount;
    }

    public final void onShow()
    {
        super.onShow();
        endX = table.getSeatX( player );
        endY = table.getSeatY( player );
        // The count label is only drawn for amounts other than 1.
        if( amount != 1 )
            this.label = Integer.toString( amount );
        board.focusCell( target );
        if( SceneController.getActivePlayer().getKind() == 0 ) board.setHeld( true );
    }

    protected final void draw()
    {
        // The shared clock wraps every 300 s; at 100 ms per frame, the cell cycles through three
        // images every 300 ms.
        animTime = ( animTime + CatanCanvas.frameDelta ) % 300000L;
        waiting = board.isScrolling();
        final int ANIMATION_SPEED = 100; // ms per frame
        CatanCanvas.graphics.drawImage( TableView.activeAnims[ (int) animTime / ANIMATION_SPEED % 3 ],
                board.getColumnX( target.col ), board.getCellY( target.col, target.row ), Graphics.VCENTER | Graphics.HCENTER );
        // A startX of 0 marks the start point as not yet computed; it becomes the midpoint between
        // the source piece and the target cell.
        if( !waiting && startX == 0 )
        {
            startX = ( ( board.getPieceX( source ) ) + ( board.getColumnX( target.col ) ) ) / 2;
            startY = ( ( board.getPieceY( source ) ) + ( board.getCellY( target.col, target.row ) ) ) / 2;
        }
        if( startX != 0 )
        {
            final int MOVE_DURATION = (int) duration;
            long factor = ArrayUtil.easeCubic( elapsed, duration );
            // Linear blend by factor: factor 0 is the start point and factor equal to duration is
            // the end. Example: start 40, end 200, duration 1500 and factor 750 give 120.
            int moveX = (int) ( ( endX * factor ) / MOVE_DURATION + ( startX * ( MOVE_DURATION - factor ) ) / MOVE_DURATION );
            int moveY = (int) ( ( endY * factor ) / MOVE_DURATION + ( startY * ( MOVE_DURATION - factor ) ) / MOVE_DURATION );
            CatanCanvas.graphics.drawImage( TableView.getResourceIcon( target.type ), moveX, moveY, Graphics.VCENTER | Graphics.HCENTER );
            if( label != null ) CatanCanvas.font.drawString( CatanCanvas.graphics, label, moveX, moveY, Graphics.TOP | Graphics.HCENTER );
        }
    }

    protected final void finish()
    {
        super.finish();
        player.addResource( target.type, amount );
        board.setHeld( false );
    }

}
