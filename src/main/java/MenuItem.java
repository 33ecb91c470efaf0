/**
 * One entry of a Menu. kind says what it is: 0 a text line, 1 an action showing texts[textId]
 * or a literal text, 2 a choice (texts[labelId] and the option texts[options[selectedIndex]]),
 * 8 a sprite, 9 an image. Actions, choices and sprites whose texts are set are reported to the
 * menu's owner when chosen; text lines, images and decorations are not.
 */
public final class MenuItem {
	public short posX;
	public short posY;
	public boolean centered;
	public Object content;
	public int selectedIndex;
	public int style = 1;
	public int focusStyle = 2;
	public int fontId = 1;
	public int textId;
	public int labelId;
	public int kind;
	public byte choiceValue;
	public String[] texts;
	/** A literal text, shown instead of texts[textId]. */
	public String text;
	/** The menu that a navigation item opens after its action is reported. */
	public Menu target;
	/** Placed by the menu: the top relative to the menu's content, the x and anchor to draw at. */
	int top;
	int drawX;
	int align = 20;

	/**
	 * A sprite item drawn where s stands, on frame of anim; textId is kept in the high 16 bits
	 * and its label texts[textId >> 16] shows at (posX, posY) while highlighted.
	 */
	public MenuItem(int flags, Sprite s, int textId, int anim, int frame) {
		kind = 8;
		content = s;
		this.textId = textId << 16;
		texts = GameBase.texts[0];
		s.setFrame(anim, frame);
	}

	public MenuItem(int flags, int textId) {
		kind = 1;
		this.textId = textId;
		texts = GameBase.texts[0];
	}

	public MenuItem(int flags, int[] options) {
		kind = 2;
		content = options;
		texts = GameBase.texts[0];
	}

	/**
	 * An image item, drawn centred on posX with its top at posY.
	 */
	public MenuItem(int flags, Image img) {
		kind = 9;
		content = img;
	}

	public final void setSelected(int index) {
		selectedIndex = index;
	}

	final boolean isAction() {
		return kind == 1 || kind == 2 || kind == 8 && texts != null;
	}

	/**
	 * Steps a choice item's option by delta, wrapping round.
	 */
	final void step(int delta) {
		int count = ((int[])content).length;
		selectedIndex = (selectedIndex + delta + count) % count;
	}

	final String getText() {
		if (text != null) {
			return text;
		}
		if (kind == 2) {
			return texts[labelId].concat(": ").concat(texts[((int[])content)[selectedIndex]]);
		}
		return texts[textId];
	}

	/**
	 * The room the item takes in a flowing menu; sprites and images take none.
	 */
	final int height() {
		if (kind == 0) {
			return Font.getHeight(fontId);
		}
		if (kind == 1 || kind == 2) {
			return Math.max(Font.getHeight(style), Font.getHeight(focusStyle)) + 4;
		}
		return 0;
	}

	/**
	 * Paints the item with y the top of its row; an item with posY above 0 stands at posY. Text
	 * lines use fontId, other texts focusStyle when highlighted and style otherwise.
	 */
	public final void paint(Graphics g, int y, boolean highlighted) {
		if (kind == 8) {
			Sprite s = (Sprite)content;
			s.draw(s.x + drawX, s.y);
			if (highlighted && texts != null) {
				Font.drawString(focusStyle, texts[textId >> 16], posX, posY, 20);
			}
		} else if (kind == 9) {
			g.drawImage((Image)content, posX, posY, 17);
		} else {
			Font.drawString((kind == 0) ? fontId : (highlighted ? focusStyle : style), getText(), drawX, (posY > 0) ? posY : y, align);
		}
	}
}
