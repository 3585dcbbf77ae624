import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The dice roll, shown to every player: records the roll in the game when it
 * comes up and draws the two dice over the board until its time runs out.
 */
public final class SplashScreen extends TimedState {

    private final DiceRoll roll;

    public SplashScreen( DiceRoll roll )
    {
        super( 1500 ); // 1500 ms
        this.roll = roll;
    }

    public final void onShow()
    {
        super.onShow();
        // The roll is recorded when the screen comes up, not when it is queued.
        SceneController.getGame().setLastRoll( roll );
    }

    protected final void draw()
    {
        Graphics graphics = CatanCanvas.graphics;
        Image[] dice = TableView.getDiceImages();
        // one image per face, 1 to 6; the two dice side by side at the centre
        graphics.drawImage( dice[ roll.firstDie - 1 ], 158, 120, Graphics.VCENTER | Graphics.RIGHT );
        graphics.drawImage( dice[ roll.secondDie - 1 ], 162, 120, Graphics.VCENTER | Graphics.LEFT );
    }
}
