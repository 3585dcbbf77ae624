/**
 * Base for scenes that end themselves after a set time. onShow resets elapsed, marks the scene
 * running, sets Catan.skipTiming and sets both slots to -1. tick adds each frame's delta, doubled
 * after setTimeScale gets a nonzero speed, and calls finish once elapsed reaches duration unless
 * waiting is set. Keys 10, 9 or 4 jump elapsed to the end so the next tick finishes. back finishes
 * directly, and finish dismisses through SceneController; subclasses extend it.
 */
public abstract class TimedState extends BaseScene {

    private static long timeScale = 1;
    protected long elapsed;
    protected final long duration;
    protected boolean waiting = false;
    public boolean running = false;

    protected TimedState( long durationMillis )
    {
        super( true );
        duration = durationMillis;
    }

    public static void setTimeScale( int speed )
    {
        if( speed == 0 )
            timeScale = 1;
        else
            timeScale = 2;
    }

    protected abstract void draw();

    protected void finish()
    {
        SceneController.dismissTimedScene();
    }

    public void onShow()
    {
        elapsed = 0;
        running = true;
        Catan.skipTiming = true;
        CatanCanvas.setSlots( -1, -1 );
    }

    public final void update()
    {
        // soft keys or fire skip the remaining time
        if( KeyHandler.isJustPressed( 10 ) || KeyHandler.isJustPressed( 9 ) || KeyHandler.isJustPressed( 4 ) )
        {
            elapsed = duration;
            waiting = false;
        }
    }

    public final void back()
    {
        finish();
    }

    public final void tick()
    {
        if( !waiting )
        {
            elapsed += CatanCanvas.frameDelta * timeScale;
            if( elapsed >= duration )
            {
                finish();
            }
        }
    }

}
