import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * One save record in memory, read and written with the DataInput and DataOutput meaning of its
 * calls, and stored as the file "record" + key in the folder named by the system property
 * records.dir (default: .racing-game in the user's home).
 */
public final class RecordData {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private byte[] data;
	private int pos;

	public RecordData() {
	}

	private RecordData(byte[] data) {
		this.data = data;
	}

	private static File file(int key) {
		String dir = System.getProperty("records.dir", new File(System.getProperty("user.home"), ".racing-game").getPath());
		return new File(dir, "record".concat(String.valueOf(key)));
	}

	/**
	 * Record key as it was stored, or null where it has not been stored yet.
	 */
	public static final RecordData load(int key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			return new RecordData(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			throw new IllegalStateException(file.getPath(), e);
		}
	}

	/**
	 * Stores what was written as record key.
	 */
	public final void store(int key) {
		File file = file(key);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), out.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(file.getPath(), e);
		}
	}

	public final void readBytes(byte[] b, int off, int len) {
		System.arraycopy(data, pos, b, off, len);
		pos += len;
	}

	public final byte readByte() {
		return data[pos++];
	}

	public final boolean readBoolean() {
		return readByte() != 0;
	}

	public final int readInt() {
		return (readByte() & 255) << 24 | (readByte() & 255) << 16 | (readByte() & 255) << 8 | readByte() & 255;
	}

	/**
	 * An int array stored with its length.
	 */
	public final int[] readSettings() {
		int[] values = new int[readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = readInt();
		}
		return values;
	}

	public final void writeBytes(byte[] b, int off, int len) {
		out.write(b, off, len);
	}

	public final void writeByte(int v) {
		out.write(v);
	}

	public final void writeBoolean(boolean v) {
		out.write(v ? 1 : 0);
	}

	public final void writeInt(int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	public final void writeSettings(int[] values) {
		writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			writeInt(values[i]);
		}
	}
}
