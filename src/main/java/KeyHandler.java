/*
 * Tracks per-slot key state for a MIDP canvas and collects typed text. Press and release callbacks
 * set slots indexed by game action (0 to 8) and by raw key code (9 upward). updateKeyStates, run
 * once per frame, ages held keys and clears released ones, and isDown and isJustPressed read the
 * result. For text entry, startTextInput sets the buffer, and applyKeyInput appends or deletes one
 * character based on the last key pressed.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyHandler {

    /**
     * The index is the slot number callers pass: slot 4 is fire, 9 and 10 are codes -6 and -7, 12
     * to 21 are the number keys, 22 is pound, 23 is star and 24 is code 8.
     */
    private static final int[] keyTable =
    {
            // slots 0..8 are filled through the game actions
            Canvas.LEFT,
            Canvas.RIGHT,
            Canvas.UP,
            Canvas.DOWN,
            Canvas.FIRE,
            Canvas.GAME_A,
            Canvas.GAME_B,
            Canvas.GAME_C,
            Canvas.GAME_D,

            -6, -7,
            998,
            Canvas.KEY_NUM0,
            Canvas.KEY_NUM1,
            Canvas.KEY_NUM2,
            Canvas.KEY_NUM3,
            Canvas.KEY_NUM4,
            Canvas.KEY_NUM5,
            Canvas.KEY_NUM6,
            Canvas.KEY_NUM7,
            Canvas.KEY_NUM8,
            Canvas.KEY_NUM9,
            Canvas.KEY_POUND,
            Canvas.KEY_STAR,
            8
    };

    private static final int keyCount = keyTable.length;
    /**
     * A slot is 0 when idle; otherwise its low bits count the frames the key has been held, and
     * bit 0x40000000 flags a release seen since the last update.
     */
    private static int[] keyStates = new int[ keyTable.length ];

    public static final String[] textModes =
    {
        "ABC",
        "abc",
        "Abc",
        "123"
    };

    private static Canvas canvas;

    public static boolean isDown( int i )
    {
        // The mask drops the release flag, so a key pressed and released within one frame still
        // reads as down and just pressed until the next updateKeyStates.
        return ( keyStates[ i ] & 0xBFFFFFFF ) > 0;
    }

    public static boolean isJustPressed( int i )
    {
        return ( keyStates[ i ] & 0xBFFFFFFF ) == 1;
    }

    public static void updateKeyStates()
    {
        for( int i = 0; i < keyStates.length; i++ )
        {
            // Released slots fall back to 0 here, so the flag lasts at most one frame; held slots
            // count up, so 2 or more means held rather than just pressed.
            if( keyStates[ i ] > 0 )
            {
                if( ( keyStates[ i ] & 0x40000000 ) == 0 ) // pressed, not released
                    keyStates[i]++;	// counts how many cycles this key has been pushed
                else
                    keyStates[i] = 0;
            }
        }

        lastKey = 0;
    }

    public static void onKeyPressed( int key )
    {
        int i = gameActionIndex( key );
        if( i != -1 )
        {
            lastSlot = i;
            keyStates[ i ] = 1;
        }
        lastKey = key;
        // One press can set two slots: a number key whose game action is FIRE sets slot 4 and also
        // its own number slot.
        int j = keyIndex( key );
        if( j >= 0 && j < keyCount )
            keyStates[ j ] = 1; // Just pressed
    }

    public static void onKeyReleased( int key )
    {
        int i = gameActionIndex( key );
        if( i != -1 )
            keyStates[ i ] |= 0x40000000; // Just released
        int j = keyIndex( key );
        if( j >= 0 && j < keyCount )
            keyStates[ j ] |= 0x40000000; // Just released
    }

    private static int keyIndex( int i )
    {
        // The search starts at 9 because slots 0 to 8 hold game-action constants, not key codes;
        // code 8, equal to Canvas.FIRE, therefore maps to slot 24 and not to slot 4.
        for( int j = 9; j < keyCount; j++ )
            if( i == keyTable[ j ] )
                return j;

        // letter keys of full keyboards mapped onto the number key slots
        switch( i )
        {
            case 'b': return 20;
            case 'f': return 16;
            case 'g': return 17;
            case 'h': return 18;
            case 'j': return 22;
            case 'm': return 12;
            case 'n': return 21;
            case 'r': return 13;
            case 't': return 14;
            case 'u': return 23;
            case 'v': return 19;
            case 'y':
            case 'z': return 15;
        }

        return -1;
    }

    private static int gameActionIndex( int i )
    {
        int gameAction = -1;

        try
        {
            // getGameAction can throw for a code it rejects; the exception is swallowed and the
            // key counts as having no game action.
            gameAction = canvas.getGameAction( i );
        } catch( Exception e ) { }

        if( -1 != gameAction )
        {
            switch( gameAction )
            {
                case Canvas.UP: gameAction = 2; break;
                case Canvas.LEFT: gameAction = 0; break;
                case Canvas.RIGHT: gameAction = 1; break;
                case Canvas.DOWN: gameAction = 3; break;
                case Canvas.FIRE: gameAction = 4; break;
                case Canvas.GAME_A: gameAction = 5; break;
                case Canvas.GAME_B: gameAction = 6; break;
                case Canvas.GAME_C: gameAction = 7; break;
                case Canvas.GAME_D: gameAction = 8; break;
                default: gameAction = -1; break;
            }
        }

        switch( gameAction )
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return gameAction;
        }

        return -1;
    }

    public static void setCanvas( Canvas c )
    {
        canvas = c;
    }

    private static String text;
    private static int maxLength;
    private static int inputMode;
    private static String pendingText;
    private static int shownMode;
    private static int holdTimeout;
    private static int lastKey = 0,lastSlot = 0;

    public static void startTextInput( String currentText, int maxLen, int hintLen )
    {
        text = currentText;
        maxLength = maxLen;
        // Mode 4 matches none of the cases in applyKeyInput, so key names are appended unchanged.
        inputMode = 4;
        shownMode = 2;
        pendingText = null;
        holdTimeout = 1000;
        lastKey = 0;
        lastSlot = 0;
    }

    public static String getText() { return text; }

    public static String getTextValue()
    {
        return text;
    }

    public static int getShownMode()
    {
        return shownMode;
    }

    public static String getPendingText()
    {
        return null;
    }

    public static boolean applyKeyInput( long elapsed )
    {
        // lastKey is cleared after reading, and also by updateKeyStates, so each press is applied
        // at most once.
        int key = lastKey;
        lastKey = 0;
        lastSlot = 0;
        // the right soft key and backspace delete the last character
        if( key != -7 && key != 8 )
        {
            try
            {
                String newChar = canvas.getKeyName( key );

                if( newChar != null && newChar.length() == 1 && text.length() < maxLength )
                {
                    if( inputMode == 0 )
                        newChar = newChar.toUpperCase();
                    else if( inputMode == 1 )
                        newChar = newChar.toLowerCase();
                    else if( inputMode == 2 )
                    {
                        int textLen = text.length();

                        // Mode 2 capitalises at the start or after a space: with text "ab", a key
                        // named "C" adds "c".
                        if( textLen > 0 && text.charAt( textLen - 1 ) != ' ' )
                            newChar = newChar.toLowerCase();
                        else
                            newChar = newChar.toUpperCase();
                    }
                    else if( inputMode == 3 )
                        newChar = "" + ( key - '0' );

                    text += newChar;

                    return true;
                }
                // A key that appended nothing through its name is only accepted if its code is the
                // space character and there is room.
                if( key != ' ' || text.length() >= maxLength )
                    return false;
                text += ' ';
                return true;
            } catch( Exception e ) { return false; }
        }
        // Deleting from empty text changes nothing but still returns true.
        if( text.length() > 0 )
            text = text.substring( 0, text.length() - 1 );

        return true;
    }
}
