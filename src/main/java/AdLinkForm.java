/*
 * Builds a form with an Exit command that shows a clickable ad image, when one is available, above
 * a prompt line. The ad comes from the static GameAppBase.activation and is requested from License
 * only while that field is null, so later forms reuse it. Selecting the image clears the trial
 * record, asks the platform to open the ad's name, and then ends the MIDlet. Exit ends the MIDlet
 * directly.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class AdLinkForm extends Form implements CommandListener, ItemCommandListener {
    private Command adLinkCommand;
    private Command exitCommand;

    public AdLinkForm() {
        super("AdLink");
        this.adLinkCommand = new Command("AdLink", Command.ITEM, 2);
        this.exitCommand = new Command("Exit", Command.EXIT, 1);
        String status;
        // An ad is requested only when the status from checkLicense fails the "OK" test and no ad
        // is held yet.
        if ((status = License.checkLicense(false)) != "OK" && GameAppBase.activation == null) {
            GameAppBase.activation = License.getAd(status, 0);
        }
        if (GameAppBase.activation != null) {
            // Each new form advances the shared animation by one frame and shows only that frame.
            // HYPERLINK mode plus the default command make selecting the image fire adLinkCommand.
            ImageItem item = new ImageItem(null, GameAppBase.activation.nextFrame(), ImageItem.LAYOUT_CENTER, null, ImageItem.HYPERLINK);
            item.setItemCommandListener(this);
            item.setDefaultCommand(this.adLinkCommand);
            append(item);
        }
        append("Want more free try?");
        addCommand(this.exitCommand);
        setCommandListener(this);
    }

    @Override
    public final void commandAction(Command command, Item item) {
        if (command == this.adLinkCommand) {
            try {
                License.clearTrialRecord();
                // A failure in either call is ignored, and the MIDlet is ended either way.
                GameAppBase.midlet.platformRequest(GameAppBase.activation.name);
            } catch (Exception e) {
            }
            GameAppBase.midlet.notifyDestroyed();
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.exitCommand) {
            GameAppBase.midlet.notifyDestroyed();
        }
    }
}
