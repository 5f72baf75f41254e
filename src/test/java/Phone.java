import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts GameAppBase in MicroEmulator's Headless mode, in this JVM, and presses its
 * keys. Surefire gives each test class a fresh JVM, so each class starts the MIDlet once.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** A port on this machine where nothing listens: the ad banner request then fails at once. */
	static final String NO_AD_SERVICE = "1";

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet and waits until it shows something; ad requests go to adPort here. */
	static Displayable start(String adPort) throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", adPort);
		Thread t = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameAppBase"});
			}
		});
		t.setDaemon(true);
		t.start();
		waitFor("the MIDlet shows a screen", 20000, () -> GameAppBase.display != null && GameAppBase.display.getCurrent() != null);
		watchFrames();
		return GameAppBase.display.getCurrent();
	}

	static Displayable start() throws Exception {
		return start(NO_AD_SERVICE);
	}

	/** Starts the MIDlet again, as the phone does at the next start. */
	static Displayable restart() throws Exception {
		Displayable before = GameAppBase.display.getCurrent();
		MIDletBridge.getMIDletAccess(GameAppBase.midlet).startApp();
		waitFor("a new screen", 20000, () -> GameAppBase.display.getCurrent() != before);
		return GameAppBase.display.getCurrent();
	}

	/** Starts the MIDlet and waits for its menu. */
	static GameCanvas startAtMenu(String adPort) throws Exception {
		start(adPort);
		final GameCanvas canvas = canvas();
		waitFor("the menu", 5000, () -> canvas.currentScreen == canvas.menuScreen);
		return canvas;
	}

	/** Starts the MIDlet, selects Start on the menu and waits for the game. */
	static GameCanvas startGame(String adPort) throws Exception {
		final GameCanvas canvas = startAtMenu(adPort);
		tap(SELECT);
		waitFor("the game", 10000, () -> canvas.currentScreen == canvas.gameScreen);
		frames(2);
		return canvas;
	}

	/** A field of the game's own objects, private ones too. */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static GameLevel level() throws Exception {
		return (GameLevel) field(canvas().gameScreen, "world");
	}

	/** The player's live bullets as {x, y}, in slot order, as the last game frame left them. */
	static volatile Vector liveBullets = new Vector();

	/** Takes the bullets of each game frame once it is painted. */
	static void watchFrames() throws Exception {
		EmulatorContext context = (EmulatorContext) field(DeviceFactory.getDevice().getDeviceDisplay(), "context");
		context.getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
			public void repaintInvoked(MutableImage image) {
				try {
					GameCanvas canvas = canvas();
					if (canvas.currentScreen != canvas.gameScreen)
						return;
					Sprite[] bullets = (Sprite[]) field(level(), "bullets");
					Vector live = new Vector();
					for (int i = 0; i < bullets.length; i++)
						if (bullets[i].alive)
							live.addElement(new int[] {bullets[i].x, bullets[i].y});
					liveBullets = live;
				} catch (Exception e) {
				}
			}
		});
	}

	static GameCanvas canvas() {
		return (GameCanvas) GameAppBase.display.getCurrent();
	}

	static void press(int key) {
		canvas().keyPressed(key);
	}

	static void release(int key) {
		canvas().keyReleased(key);
	}

	static void tap(int key) throws Exception {
		hold(key, 1);
	}

	/** Holds a key for n frames of 70 ms, then waits a frame. */
	static void hold(int key, int n) throws Exception {
		press(key);
		frames(n);
		release(key);
		frames(1);
	}

	static void frames(int n) throws InterruptedException {
		Thread.sleep(70L * n + 35);
	}

	/** The colour of a pixel of the phone's screen, 0xRRGGBB, as it was last painted. */
	static int pixel(int x, int y) {
		MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		return ((BufferedImage) ((J2SEMutableImage) screen).getImage()).getRGB(x, y) & 0xffffff;
	}

	static void waitForPixel(final int x, final int y, final int colour) throws Exception {
		waitFor("colour " + Integer.toHexString(colour) + " at " + x + "," + y, 5000, () -> pixel(x, y) == colour);
	}

	static boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != GameAppBase.midlet;
	}

	static DisplayAccess displayAccess() {
		return MIDletBridge.getMIDletAccess(GameAppBase.midlet).getDisplayAccess();
	}

	/** The current screen's command with this label, or null. */
	static Command findCommand(String label) {
		Vector commands = displayAccess().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label))
				return c;
		}
		return null;
	}

	/** Fires the current screen's command with this label, as its soft key does. */
	static void command(String label) {
		Command c = findCommand(label);
		if (c == null)
			throw new AssertionError("no command " + label);
		displayAccess().commandAction(c, displayAccess().getCurrent());
	}

	/**
	 * Selects a form item, as the phone does when the item has focus. MicroEmulator 2.0.4 never
	 * gives an ImageItem focus, so the test calls the platform's own Item.select.
	 */
	static void select(Item item) throws Exception {
		Method select = Item.class.getDeclaredMethod("select");
		select.setAccessible(true);
		select.invoke(item);
	}

	/** The licence record, "token:key-count". */
	static String licenceRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("GameHero", false);
		try {
			return new String(rs.getRecord(1));
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Starts the ad service's stand-in, stubs/AdServer.java, on a free port of this machine. */
	static Process startAdService(String[] port) throws Exception {
		ServerSocket probe = new ServerSocket(0);
		port[0] = String.valueOf(probe.getLocalPort());
		probe.close();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "stubs/AdServer.java", port[0]).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line = out.readLine();
		if (line == null || !line.startsWith("ad service stand-in"))
			throw new AssertionError("the ad service did not start: " + line);
		return p;
	}

	static void waitFor(String what, long millis, Condition c) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
