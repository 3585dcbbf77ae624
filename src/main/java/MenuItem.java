/*
 * Holds one menu entry's data, with one factory per kind that sets only the fields that kind uses.
 */
import javax.microedition.lcdui.Image;

public final class MenuItem {

    public static final int IMAGE = 0,
                            TEXT = 1,
                            LABEL = 3,
                            ICON = 4;

    public final int type;

    public boolean enabled = true;
    public Image icon;
    public Image disabledIcon;
    public String text;
    public String[] params;
    /**
     * Extra per-item objects; a popup's portrait item stores an image array here.
     */
    public Object[] data;
    public int value;
    public int rowY;
    public int rowHeight;

    private MenuItem( int type, String text )
    {
        this.type = type;
        this.text = text;
    }

    public static MenuItem createImageItem( Image image, String s )
    {
        MenuItem item = new MenuItem( IMAGE, s );
        item.icon = image;
        return item;
    }

    public static MenuItem createTextItem( String text, String options[] )
    {
        MenuItem item = new MenuItem( TEXT, text );
        item.icon = null;
        item.params = options;
        return item;
    }

    public static MenuItem createLabel( String text )
    {
        return new MenuItem( LABEL, text );
    }

    public static MenuItem createIcon( Image image )
    {
        MenuItem item = new MenuItem( ICON, null );
        item.icon = image;
        return item;
    }

    public static MenuItem createIconWithValue( Image image, int number )
    {
        MenuItem item = new MenuItem( ICON, null );
        item.icon = image;
        item.value = number;
        return item;
    }

    /**
     * Only a changed value rewrites params, which must hold at least three strings, as a text item
     * created with such options does; items from the other factories have null params. Example:
     * setValue(7) from 0 leaves params starting {"7", "0", "0"}.
     */
    public final void setValue( int v )
    {
        if( v != value )
        {
            value = v;
            params[ 0 ] = String.valueOf( value );
            params[ 1 ] = String.valueOf( 0 );
            params[ 2 ] = String.valueOf( 0 );
        }
    }
   
}
