import javax.microedition.lcdui.Image;

public final class MenuItem {

    public static final int IMAGE = 0,
                            TEXT = 1,
                            CARD = 3,
                            ICON = 4;

    public final int type;

    public boolean visible = true;
    public Image icon;
    public Image selectedIcon;
    public String text;
    public String[] params;
    public Object[] data;
    public int value;
    public int style;
    public int align;

    private MenuItem( int type, String text )
    {
        this.type = type;
        this.text = text;
    }

    public static MenuItem createImageItem( Image image, String s )
    {
        MenuItem b = new MenuItem( IMAGE, s );
        b.icon = image;
        return b;
    }

    public static MenuItem createTextItem( String identifier, String data[] )
    {
        String[] opts = data;
        String label = identifier;

        MenuItem b = new MenuItem( TEXT, label );
        b.icon = null;
        b.params = opts;
        return b;
    }

    public static MenuItem createLabel( String text )
    {
        return new MenuItem( CARD, text );
    }

    public static MenuItem createIcon( Image image )
    {
        MenuItem item = new MenuItem( ICON, null );
        item.icon = image;
        return item;
    }

    public static MenuItem createIconWithValue( Image image, int number )
    {
        MenuItem b = new MenuItem( ICON, null );
        b.icon = image;
        b.value = number;
        return b;
    }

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
