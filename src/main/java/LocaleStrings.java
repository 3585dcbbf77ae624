/*
 * Holds the localized text tables read from a binary resource and hands them out by index. load
 * must run before any getter. It reads five tables in a fixed order. The getters return entries,
 * wrap a string in a stored prefix and suffix, or fill a message template with caller-supplied
 * parts.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LocaleStrings {

    public static String localeCode = "en";

    private static String[] strings; // general table
    private static String[][] pairs; // prefix/suffix pairs for wrapping text
    private static byte[][] argIndex;
    private static String[][] segments;
    private static String[][] arrays;
    private static String[][][] nestedArrays;

    public static final String getString( int index ) // for table 1
    {
        return strings[ index ];
    }

    public static final String wrapString( int index, String center ) // for table 2
    {
        return pairs[ index ][ 0 ] + center + pairs[ index ][ 1 ];
    }

    public static final String buildMessage( int index, String[] parts ) // for table 3
    {
        byte[] indices = argIndex[ index ];
        String[] segs = segments[ index ];
        StringBuffer result = new StringBuffer();

        // Segments and arguments alternate, so segs needs one more entry than indices. Example:
        // segments {"A ", " gave ", "."}, indices {1, 0} and parts {"x", "y"} give "A y gave x.".
        for( int segment = 0; segment < indices.length; segment++ )
        {
            result.append( segs[ segment ] );
            result.append( parts[ indices[ segment ] ] );
        }
        result.append( segs[ segs.length - 1 ] );
        return result.toString();
    }

    private LocaleStrings() { }

    public static String[] getStringArray( int index ) // for table 4
    {
        return arrays[ index ];
    }

    public static String[][] getNestedArray( int index ) // for table 5
    {
        return nestedArrays[ index ];
    }

    public static void load( String localeName ) throws IOException
    {
        // The lookup goes through String's class, so the name resolves from the resource root:
        // "en" opens "/en.tx2".
        InputStream resourceStream = localeName.getClass().getResourceAsStream( "/" + localeName + "." + "tx2" );

        if( resourceStream == null )
            throw new IOException( "locale file \"/" + localeName + "." + "tx2" + "\" was not found!" );

        try
        {
            readTables( new DataInputStream( resourceStream ) );
        }
        finally
        {
            // The stream is closed even when parsing fails, but tables already read by then stay
            // replaced.
            resourceStream.close();
        }
    }

    public static String[] getMonthNames( boolean massive )
    {
        return getStringArray( 66 );
    }

    private static void readTables( DataInputStream in ) throws IOException
    {
        int i;

        // Order: strings, pairs, message templates, arrays, nested arrays, each preceded by an int
        // count.
        strings = new String[ in.readInt() ];
        for( i = 0; i < strings.length; i++ )
            strings[ i ] = in.readUTF();
        pairs = new String[ in.readInt() ][ 2 ];
        for( i = 0; i < pairs.length; i++ )
        {
            pairs[ i ][ 0 ] = in.readUTF();
            pairs[ i ][ 1 ] = in.readUTF();
        }
        segments = new String[ in.readInt() ][];
        argIndex = new byte[ segments.length ][];
        for( i = 0; i < segments.length; i++ )
        {
            // Per-entry counts are single signed bytes, so each is limited to 127, while table
            // sizes are ints.
            int j, count = in.readByte();
            argIndex[ i ] = new byte[ count ];
            for( j = 0; j < count; j++ )
                argIndex[ i ][ j ] = in.readByte();
            segments[ i ] = new String[ count = in.readByte() ];
            for( j = 0; j < count; j++ )
                segments[ i ][ j ] = in.readUTF();
        }
        arrays = new String[ in.readInt() ][];
        for( i = 0; i < arrays.length; i++ )
        {
            arrays[ i ] = new String[ in.readByte() ];
            for( int j = 0; j < arrays[ i ].length; j++ )
                arrays[ i ][ j ] = in.readUTF();
        }
        nestedArrays = new String[ in.readInt() ][][];
        for( i = 0; i < nestedArrays.length; i++ )
        {
            nestedArrays[ i ] = new String[ in.readByte() ][];
            for( int j = 0; j < nestedArrays[ i ].length; j++ )
                nestedArrays[ i ][ j ] = arrays[ in.readByte() ];
        }
    }
}
