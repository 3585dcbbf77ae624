/*
 * Shows a text panel, optionally with a player's portrait, for a time that grows with the message
 * length, opening it on show and closing it on finish.
 */
import javax.microedition.lcdui.Image;

public final class TimedPopup extends TimedState {

    private final Panel panel;

    public TimedPopup( String header, String info )
    {
        super( durationFor( info ) );
        panel = MapScreen.createPanel( header, info, 3 );
        panel.textAlign = 1;
    }

    public TimedPopup( Unit player, String playerName, String message, boolean losing )
    {
        super( durationFor( message ) );
        panel = Panel.createFloating( playerName, 160, 120, 304, 3, CatanCanvas.layout );
        panel.textAlign = 1;

        // A losing player gets the special portrait; others get the regular one.
        Image image = losing ? CatanCanvas.getSpecialPortrait( player.getPortrait() ) : CatanCanvas.getPortrait( player.getPortrait(), true );
        MenuItem portrait = MenuItem.createIcon( image );
        portrait.data = new Image[]{ CatanCanvas.getGuiSymbol( 25 ) };
        panel.addItem( portrait );
        panel.addItem( MenuItem.createLabel( message ) );
    }

    protected final void draw() { }
    public final void onShow()
    {
        super.onShow();
        panel.open();
    }

    protected final void finish()
    {
        panel.close();
        super.finish();
    }

    private static long durationFor( String info )
    {
        // 2 s plus 25 ms per character, so a 40-character text stays 3000 ms; null text throws.
        return 2000 + info.length() * 25;
    }
}
