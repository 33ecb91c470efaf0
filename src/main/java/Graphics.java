import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The drawing calls of the game over a Graphics2D, with the phone meaning: colours are 0xRRGGBB
 * ints and positions take an anchor (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32; 0
 * is TOP | LEFT).
 */
public final class Graphics {
	public final Graphics2D g;
	private int translateX;
	private int translateY;

	public Graphics(Graphics2D g) {
		this.g = g;
	}

	public final void setColor(int rgb) {
		g.setColor(new Color(rgb));
	}

	public final void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public final void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public final void translate(int x, int y) {
		translateX += x;
		translateY += y;
		g.translate(x, y);
	}

	public final int getTranslateX() {
		return translateX;
	}

	public final int getTranslateY() {
		return translateY;
	}

	public final void drawImage(Image img, int x, int y, int anchor) {
		int[] at = MainMenuScreen.alignImage(new int[] {x, y}, anchor, img);
		g.drawImage(img.image, at[0], at[1], null);
	}

	/**
	 * Draws the w x h region at (sx, sy) of img. Transform 0 draws it as it is, 1 (MIRROR_ROT180)
	 * flips it upside down.
	 */
	public final void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		int[] at = MainMenuScreen.alignRect(new int[] {x, y}, anchor, w, h);
		int top = at[1];
		int bottom = at[1] + h;
		if (transform == 1) {
			top = bottom;
			bottom = at[1];
		}
		g.drawImage(img.image, at[0], top, at[0] + w, bottom, sx, sy, sx + w, sy + h, null);
	}
}
