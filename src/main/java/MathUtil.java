/**
 * Returns an int's magnitude by negating values below zero.
 */
public final class MathUtil {
	public static final int abs(int value) {
		// Integer.MIN_VALUE negates to itself, so it comes back negative.
		return (value < 0) ? -value : value;
	}
}
