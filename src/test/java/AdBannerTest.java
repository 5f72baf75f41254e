import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The activation form's ad banner, served by the ad service's stand-in on this machine. */
public class AdBannerTest {
	static Process adService;

	@BeforeClass
	public static void startBehindTheGate() throws Exception {
		String[] port = new String[1];
		adService = Phone.startAdService(port);
		Phone.start(port[0]);
		License.saveRecord("HEABCDEFGH", "########", 50);
	}

	@AfterClass
	public static void stopAdService() {
		adService.destroy();
	}

	static int colour(Image image) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		return pixel[0];
	}

	@Test
	public void theBannerShowsAndSelectingItRestartsTheTrialAndEnds() throws Exception {
		Form form = (Form) Phone.restart();
		ImageItem banner = (ImageItem) form.get(0);
		assertEquals(120, banner.getImage().getWidth());
		// the GIF's two frames, decoded one by one: the form took the first
		assertNotEquals(colour(banner.getImage()), colour(GameAppBase.activation.nextFrame()));
		assertEquals(colour(banner.getImage()), colour(GameAppBase.activation.nextFrame()));
		assertTrue(GameAppBase.activation.name.indexOf("click.php") > 0);

		Phone.select(banner);
		Phone.waitFor("the MIDlet to end", 5000, Phone::ended);
		assertEquals("HEABCDEFGH:########-0", Phone.licenceRecord());
		assertEquals("the check at the next start", "TRIAL", License.checkLicense(true));
	}
}
