import java.util.Random;

public final class ArrayUtil {
	private static final Random random = new Random();

	/**
	 * Stores value at index, growing array as needed (null is an empty array), and returns the
	 * array that holds it.
	 */
	public static final Object[] put(Object[] array, int index, Object value) {
		if (array == null || index >= array.length) {
			Object[] grown = new Object[index + 1];
			if (array != null) {
				System.arraycopy(array, 0, grown, 0, array.length);
			}
			array = grown;
		}
		array[index] = value;
		return array;
	}

	/**
	 * A random int in 0..n-1.
	 */
	public static final int random(int n) {
		return random.nextInt(n);
	}

	/**
	 * Draws cell (col, row) of img, cut into cols x rows equal cells, with its top-left at x, y.
	 */
	public static final void drawFrame(Image img, int x, int y, int cols, int rows, int col, int row) {
		int w = img.getWidth() / cols;
		int h = img.getHeight() / rows;
		Platform.graphics().drawRegion(img, col * w, row * h, w, h, 0, x, y, 20);
	}
}
