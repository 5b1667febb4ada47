/*
 * Stands in for the app's backend (the stub server): the image service
 * (/resource/r/image.action?id=...). Each image the seed names is a plain placeholder, one solid
 * colour in the seed's size, drawn as a PNG; a picture the app uploaded is served as it came.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class ImageHandlers {

	private ImageHandlers() {
	}

	static void register(Router router, final State state) {

		router.get(StubServer.IMAGE, call -> {
			byte[] uploaded = state.uploaded(call.query("id") == null ? "" : call.query("id"));
			if (uploaded != null) {
				return new Call.Raw(200, "image/jpeg", uploaded);
			}
			JsonNode image = state.image(call.query("id") == null ? "" : call.query("id"));
			if (!image.isObject()) {
				return new Call.Raw(404, "text/plain;charset=UTF-8",
						"图片不存在".getBytes(StandardCharsets.UTF_8));
			}
			return new Call.Raw(200, "image/png", png(Color.decode(image.path("color").asText("#9E9E9E")),
					image.path("width").asInt(64), image.path("height").asInt(64)));
		});
	}

	private static byte[] png(Color color, int width, int height) {

		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = color.getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				picture.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(picture, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
