/*
 * Runnable that shows a localized error Alert with no timeout over the current screen and attaches
 * an ExitCommandListener. That listener reaches the owning Catan MIDlet through the static
 * getOwner accessor.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

final class ErrorAlertTask implements Runnable
{
  private final Display display;
  private final Catan owner;

  ErrorAlertTask(Catan midlet,Display d)
  {
    owner=midlet;
    display = d;
  }

  public final void run()
  {
    String text=LocaleStrings.getString(190);
    Alert alert=new Alert("Error",text,null,AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    // The current displayable is passed as the screen to show after the alert.
    display.setCurrent(alert,display.getCurrent());
    alert.setCommandListener(new ExitCommandListener(this));
  }

  // gives the alert's command listener access to the owning MIDlet
  static Catan getOwner(ErrorAlertTask task)
  {
    return task.owner;
  }
}
