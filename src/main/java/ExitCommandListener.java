/*
 * Ends the application through the alert task's owner by calling destroyApp(false) when an EXIT,
 * OK or CANCEL command arrives; any other command type is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ExitCommandListener implements CommandListener {

	private final ErrorAlertTask alertTask;

	ExitCommandListener(ErrorAlertTask alertTask) {
		this.alertTask = alertTask;
	}

	public final void commandAction(final Command command, final Displayable disp) {
		final int type = command.getCommandType();
		if (type == Command.EXIT ||
			type == Command.OK ||
			type == Command.CANCEL) {
			ErrorAlertTask.getOwner(alertTask).destroyApp(false);
		}
	}
}
