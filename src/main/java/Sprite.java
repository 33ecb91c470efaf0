import java.util.Vector;

/**
 * An animated sprite: an id into the table resource "sprites" (a count, then per entry its id,
 * animations, frames per animation, frame width and height, palettes) and its sheet sp<id>.png
 * (frames across, animations down, one block of animations per palette). update() draws the
 * current frame centred on (x, y) and advances it; after an animation's last frame the sprite
 * goes back to that animation's frame 0 and calls GameBase.instance.animationEnded.
 */
public final class Sprite {
	/** Per id: animations, frames, width, height, palettes. */
	private static int[][] table;
	private static final Image[] sheets = new Image[256];
	private static final Vector pending = new Vector();

	public int x;
	public int y;
	public byte palette;
	private int id;
	private int animation;
	private int frame;

	public Sprite(int id) {
		this.id = id;
	}

	/**
	 * Reads the table on first use and keeps id for finishLoading, which loads its sheet.
	 */
	public static final void load(int id) {
		if (table == null) {
			table = new int[256][];
			DataSource source = new DataSource("/sprites");
			for (int n = source.readInt(); n > 0; n--) {
				int[] entry = table[source.readInt()] = new int[5];
				for (int i = 0; i < entry.length; i++) {
					entry[i] = source.readInt();
				}
			}
			source.close();
		}
		pending.addElement(new Integer(id));
	}

	/**
	 * Loads the sheets of the ids given to load since the last call.
	 */
	public static final void finishLoading() {
		for (int i = 0; i < pending.size(); i++) {
			int id = ((Integer)pending.elementAt(i)).intValue();
			if (sheets[id] == null) {
				sheets[id] = Platform.loadImage(0, "/sp".concat(String.valueOf(id)));
			}
		}
		pending.removeAllElements();
	}

	public final int getAnimationCount() {
		return table[id][0];
	}

	public final int getWidth() {
		return table[id][2];
	}

	public final int getHeight() {
		return table[id][3];
	}

	/**
	 * Starts animation a at its frame 0; the running animation goes on unchanged.
	 */
	public final void setAnimation(int a) {
		if (a != animation) {
			animation = a;
			frame = 0;
		}
	}

	public final void setFrame(int a, int f) {
		animation = a;
		frame = f;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setSpriteId(int id) {
		this.id = id;
	}

	public final void update() {
		draw(x, y);
		if (++frame >= table[id][1]) {
			frame = 0;
			GameBase.instance.animationEnded(this, animation, frame);
		}
	}

	/**
	 * Draws the current frame, in the palette, centred on (cx, cy) without advancing it.
	 */
	final void draw(int cx, int cy) {
		int[] entry = table[id];
		if (sheets[id] != null) {
			ArrayUtil.drawFrame(sheets[id], cx - entry[2] / 2, cy - entry[3] / 2, entry[1], entry[0] * entry[4], frame, palette * entry[0] + animation);
		}
	}
}
