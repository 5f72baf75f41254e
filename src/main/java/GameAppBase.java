import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Boot MIDlet that either starts the game canvas directly or shows an activation form first,
 * depending on the result of License.checkLicense.
 */
public class GameAppBase extends MIDlet implements CommandListener,
		ItemCommandListener {
	private GameCanvas gameCanvas;
	public static Display display;
	public static MIDlet midlet;
	private Form form;
	private TextField codeField;
	private static String pid;
	public static AnimatedImage activation = null;
	private Command adLinkCommand = new Command("AdLink", Command.ITEM, 2);
	private Command activateCommand = new Command("Activate", Command.ITEM, 2);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);

	protected void pauseApp() {
	}

	protected void startApp() {
		midlet = this;
		display = Display.getDisplay(this);
		// License.checkLicense returns the status string; any value other than "OK" or "TRIAL" is shown
		// to the user as the PID and used to derive the expected code.
		pid = License.checkLicense(true);

		gameCanvas = new GameCanvas(this);
		if (pid == "OK" || pid == "TRIAL") {
			display.setCurrent(gameCanvas);
			gameCanvas.startThread();
		} else {
			// The ad image is optional; when getAd returns null the form has no image and the
			// AdLink command can never fire.
			activation = License.getAd(pid, 0);
			form = new Form("Activation");
			if (activation != null) {
				ImageItem imageItem = new ImageItem(null, activation.nextFrame(), ImageItem.LAYOUT_CENTER, null, ImageItem.HYPERLINK);
				imageItem.setItemCommandListener(this);
				imageItem.setDefaultCommand(adLinkCommand);
				form.append(imageItem);
			}

			// The field holds at most 8 characters and accepts only digits, which matches the
			// length check in commandAction.
			codeField = new TextField("Activation Code: ", "", 8,
					TextField.NUMERIC);
			form.append(codeField);
			form.append(new StringItem(null, "PID: " + pid + "\n"));
			form
					.append("Like this product? Buy the activation code $0.99 from http://www.activation.example");
			form.addCommand(activateCommand);
			form.addCommand(exitCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
		}
	}

	/**
	 * Handles only the ad image link; after the platform request the app exits whether or not the
	 * request threw.
	 */
	public void commandAction(Command c, Item item) {
		if (c == adLinkCommand) {
			try {
				License.clearTrialRecord();
				platformRequest(activation.name);
			} catch (Exception e) {
			}

			destroyApp(true);
			notifyDestroyed();
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == activateCommand) {
			// Rejecting anything but exactly 8 characters avoids computing and comparing codes for
			// partial input.
			if (codeField.size() != 8) {
				Alert alert = new Alert("Activation Code",
						"Activation Code should be 8 digits", null,
						AlertType.ERROR);
				alert.setTimeout(3000);
				display.setCurrent(alert);
				return;
			}

			boolean success = false;
			String CODE = codeField.getString();
			String REAL = License.getKey(pid);
			if (CODE.equals(REAL)) {
				success = true;
				// Persisting the code happens only on an exact string match with the code derived
				// from the same pid.
				License.saveRecord(pid, REAL, 50);
			}

			if (success) {
				display.setCurrent(gameCanvas);
				gameCanvas.startThread();
			} else {
				Alert alert = new Alert("Activation Code",
						"Invalid activation code", null, AlertType.ERROR);
				alert.setTimeout(2000);
				display.setCurrent(alert);
				return;
			}

		} else if (c == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		}

	}

	/**
	 * Only drops the canvas reference; the canvas is not stopped here.
	 */
	protected void destroyApp(boolean unconditional) {
		gameCanvas = null;
	}
}
