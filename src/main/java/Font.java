import java.awt.FontMetrics;

/**
 * The game's fonts. Each id 0..6 is one AWT font and one colour, readable on the 0x086B60
 * background: body text 1, labels 2, headings 3 and 6; 0, 4 and 5 are dark panel text.
 */
public final class Font {
	private static final java.awt.Font[] faces = {
		new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12),
		new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 13),
		new java.awt.Font("SansSerif", java.awt.Font.BOLD, 13),
		new java.awt.Font("SansSerif", java.awt.Font.BOLD, 15),
		new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12),
		new java.awt.Font("SansSerif", java.awt.Font.ITALIC, 12),
		new java.awt.Font("SansSerif", java.awt.Font.BOLD, 17)
	};
	private static final int[] colors = {
		0x2A1E00, 0xFFFFFF, 0xFFE45C, 0xFFFFFF, 0x2A1E00, 0x5A3A00, 0xFFC840
	};

	/**
	 * Draws text in font id on Platform.graphics(), placed by anchor.
	 */
	public static final void drawString(int id, String text, int x, int y, int anchor) {
		int[] at = MainMenuScreen.alignText(new int[] {x, y}, anchor, id, text);
		Graphics g = Platform.graphics();
		g.setColor(colors[id]);
		g.g.setFont(faces[id]);
		g.g.drawString(text, at[0], at[1] + metrics(id).getAscent());
	}

	public static final int stringWidth(int id, String text) {
		return metrics(id).stringWidth(text);
	}

	public static final int getHeight(int id) {
		return metrics(id).getHeight();
	}

	private static FontMetrics metrics(int id) {
		return Platform.graphics().g.getFontMetrics(faces[id]);
	}
}
