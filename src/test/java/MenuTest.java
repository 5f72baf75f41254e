import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	@Test
	public void startShowsTheMenuOnTheGameCanvas() throws Exception {
		assertTrue(GameAppBase.display.getCurrent() instanceof GameCanvas);
		final GameCanvas canvas = Phone.canvas();
		Phone.waitFor("the menu", 5000, () -> canvas.currentScreen == canvas.menuScreen);
	}
}
