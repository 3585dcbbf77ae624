/**
 * Shows a panel titled by locale string 274 with one item per entry of locale array 73. onAction
 * moves the canvas to state 5 on key 10. Otherwise, when the panel's input handling reports a
 * choice, it begins the tutorial for the selected index and closes the panel.
 */
public final class MainMenu {

    private final Panel panel;

    public MainMenu( MenuPainter painter )
    {
        panel = buildPanel( painter );
    }

    public final Panel getPanel()
    {
        return panel;
    }

    private static Panel buildPanel( MenuPainter painter )
    {
        Panel list = new Panel( LocaleStrings.getString( 274 ), 160, 120, 3, painter );
        String[] lessons = LocaleStrings.getStringArray( 73 );
        for( int i = 0; i < lessons.length; i++ )
            list.addItem( MenuItem.createImageItem( null, lessons[ i ] ) );
        return list;
    }

    public final void onAction()
    {
        if( KeyHandler.isJustPressed( 10 ) )
        {
            CatanCanvas.setState( 5 );
            return;
        }
        if( panel.handleInput() )
        {
            int lesson = panel.getSelectedIndex();
            CatanCanvas.beginTutorial( lesson );
            panel.close();
        }
    }

}
