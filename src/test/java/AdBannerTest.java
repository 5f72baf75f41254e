/*
 * Checks how the activation form's ad banner is fetched and read. Setup runs a local ad service as
 * a separate process, points the MIDlet's HTTP proxy at it, and saves a licence record so that a
 * restart shows the form. serveOnce() answers one request from a one-shot local socket with an
 * image sent in two parts. bannerFrom() calls License.getAd with the proxy port pointed at that
 * socket, so the decoding test controls each response's shape. The second test restarts, checks
 * the banner and its frames, then selects it.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;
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
		// This one-element array lets startAdService hand back the port it picked.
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
		// Reads only the top-left pixel as ARGB, and the frame checks compare frames by this one
		// value.
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		return pixel[0];
	}

	/**
	 * Answers one banner request on a port of this machine with the image, its first half with the
	 * headers and the rest a moment later; with its Content-Length only when told.
	 */
	static String serveOnce(final String type, final BufferedImage image, final boolean withLength) throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		ImageIO.write(image, type, file);
		final byte[] body = file.toByteArray();
		// Port 0 picks a free port, and the backlog is 1 on loopback only, since exactly one
		// request is served.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Skips the request line and headers up to the blank line; a closed connection
				// gives null here and ends the thread through the catch.
				while (!request.readLine().isEmpty())
					;
				ByteArrayOutputStream first = new ByteArrayOutputStream();
				first.write(("HTTP/1.0 200 OK\r\nContent-Type: image/" + type + "\r\n"
						+ (withLength ? "Content-Length: " + body.length + "\r\n" : "") + "\r\n").getBytes());
				first.write(body, 0, body.length / 2);
				s.getOutputStream().write(first.toByteArray());
				// The pause splits the body across two reads, so a reader that stops at the first
				// bytes available gets a cut image.
				Thread.sleep(300);
				s.getOutputStream().write(body, body.length / 2, body.length - body.length / 2);
			} catch (Exception e) {
			} finally {
				try {
					// Closing after the first connection makes each serveOnce call serve exactly
					// one banner.
					server.close();
				} catch (Exception e) {
				}
			}
		}).start();
		return String.valueOf(server.getLocalPort());
	}

	static AnimatedImage bannerFrom(String port) {
		String before = System.getProperty("http.proxyPort");
		// The request goes through the proxy set by Phone.start, so swapping the proxy port aims
		// it at the one-shot server. The old port is put back in finally so that later requests
		// reach the ad service again.
		System.setProperty("http.proxyPort", port);
		try {
			return License.getAd("HEABCDEFGH", 0);
		} finally {
			System.setProperty("http.proxyPort", before);
		}
	}

	@Test
	public void aBannerWithNoLengthIsReadToItsEndAndAGifKeepsItsTransparentPixels() throws Exception {
		BufferedImage red = new BufferedImage(120, 20, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 120; x++)
				red.setRGB(x, y, 0xff0000 + x);
		int[] pixel = new int[1];
		// With no Content-Length, only reading until the server closes gets the second half, which
		// holds this last row.
		bannerFrom(serveOnce("png", red, false)).nextFrame().getRGB(pixel, 0, 1, 119, 19, 1, 1);
		assertEquals("read until the service closed", 0xffff0077, pixel[0]);

		// A 1-bit palette of two entries, where entry 0 is transparent and entry 1 is red; only
		// pixel 1 is set to index 1.
		IndexColorModel clearAndRed = new IndexColorModel(1, 2, new byte[] {0, (byte) 255}, new byte[2], new byte[2], 0);
		BufferedImage gif = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_BINARY, clearAndRed);
		gif.getRaster().setSample(1, 0, 0, 1);
		int[] pixels = new int[2];
		bannerFrom(serveOnce("gif", gif, true)).nextFrame().getRGB(pixels, 0, 2, 0, 0, 2, 1);
		// Pixel 0 must keep alpha 0, and pixel 1 must come out as opaque red.
		assertEquals("transparent", 0, pixels[0] >>> 24);
		assertEquals(0xffff0000, pixels[1]);
	}

	@Test
	public void theBannerShowsAndSelectingItRestartsTheTrialAndEnds() throws Exception {
		// The record saved in setup makes this restart show the form, with the banner as item 0.
		Form form = (Form) Phone.restart();
		ImageItem banner = (ImageItem) form.get(0);
		assertEquals(120, banner.getImage().getWidth());
		// the GIF's two frames, decoded one by one: the form took the first
		assertNotEquals(colour(banner.getImage()), colour(GameAppBase.activation.nextFrame()));
		assertEquals(colour(banner.getImage()), colour(GameAppBase.activation.nextFrame()));
		assertTrue(GameAppBase.activation.name.indexOf("click.php") > 0);

		// Selecting the banner sets the record's count to 0 and ends the MIDlet, so the next
		// licence check reports TRIAL.
		Phone.select(banner);
		Phone.waitFor("the MIDlet to end", 5000, Phone::ended);
		assertEquals("HEABCDEFGH:########-0", Phone.licenceRecord());
		assertEquals("the check at the next start", "TRIAL", License.checkLicense(true));
	}
}
