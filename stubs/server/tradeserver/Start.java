// Stands in for the trading server's picture host (ads, games, cards), for the start and home screens.
package tradeserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class Start {
	static void init() {
		TradeServer.on("img/*/*", null, Start::picture);
	}

	/** The picture an ad, game or card names: a PNG in a colour of its own, darkening downwards. */
	static Object picture(TradeServer.Req r) throws Exception {
		String path = String.join("/", r.seg);
		if (TradeServer.find("ads", "icon", path) == null && TradeServer.find("games", "picUrl", path) == null && TradeServer.find("cards", "icon", path) == null)
			return r.fail(404, "no such picture: " + path);
		// Drawn anew for each request rather than stored: every known path gets a 480×200 image
		// differing only in hue.
		BufferedImage img = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
		float hue = (path.hashCode() & 0xff) / 255f;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 480; x++)
				img.setRGB(x, y, Color.HSBtoRGB(hue, 0.45f, 0.95f - y / 800f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
