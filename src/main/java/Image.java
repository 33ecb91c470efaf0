import java.awt.image.BufferedImage;

/**
 * An image as the game draws it: a BufferedImage and its size.
 */
public final class Image {
	public final BufferedImage image;

	public Image(BufferedImage image) {
		this.image = image;
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}
}
