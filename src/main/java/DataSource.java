import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A UTF-8 text resource read as numbers separated by white space (readInt) and as lines
 * (readLine).
 */
public final class DataSource {
	private final BufferedReader in;
	/** The unread rest of the current line, null when the next read starts a new line. */
	private String line;
	private int pos;

	public DataSource(String name) {
		try {
			in = new BufferedReader(new InputStreamReader(DataSource.class.getResourceAsStream(name), "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(name, e);
		}
	}

	/**
	 * The next number, skipping the white space and line ends before it.
	 */
	public final int readInt() {
		while (true) {
			if (line == null) {
				line = nextLine();
				pos = 0;
			}
			while (pos < line.length() && line.charAt(pos) <= ' ') {
				pos++;
			}
			if (pos < line.length()) {
				break;
			}
			line = null;
		}
		int start = pos;
		while (pos < line.length() && line.charAt(pos) > ' ') {
			pos++;
		}
		return Integer.parseInt(line.substring(start, pos));
	}

	/**
	 * The rest of the current line after a number, or else the next line, without its line end.
	 */
	public final String readLine() {
		String rest = (line != null) ? line.substring(pos) : nextLine();
		line = null;
		return rest;
	}

	public final void close() {
		try {
			in.close();
		} catch (IOException e) {
			// nothing is left to read
		}
	}

	private String nextLine() {
		try {
			String next = in.readLine();
			if (next == null) {
				throw new IllegalStateException("the data ends early");
			}
			return next;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
