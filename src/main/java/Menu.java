import java.util.Vector;

/**
 * A box of MenuItems with a selection, two commands and scrolling. List menus stack their items
 * from the top, centred on x (anchor 17) or from x as the left edge (anchor 20), and scroll when
 * they hold more than maxHeight. Free-layout menus (flag 0x200) leave each item where it stands:
 * at its posY when above 0, else after the item before it moved by posY; a sprite where its
 * sprite stands, an image at (posX, posY). Positions are kept relative to x and y, which callers
 * may change after layout().
 */
public final class Menu {
	private static final int MARGIN = 10;

	public int x;
	public int y;
	public int width;
	public int height;
	public int maxHeight;
	public int anchor;
	public int flags;
	public GameBase owner;
	public Vector items = new Vector();
	public MenuItem selected;
	public int selectedIndex;
	public MenuItem leftCommand;
	public MenuItem rightCommand;
	private int scroll;
	private int contentHeight;

	public Menu(int width, int maxHeight) {
		this.width = width;
		this.maxHeight = maxHeight;
	}

	public final void addItem(MenuItem item) {
		items.addElement(item);
	}

	/**
	 * Adds one text line in font per line of text wrapped to the menu's width; "" adds one empty
	 * line.
	 */
	public final void addText(String text, int font) {
		Vector lines = new Vector();
		MainMenuScreen.wrapLines(text, font, width - 2 * MARGIN, lines);
		if (lines.isEmpty()) {
			lines.addElement("");
		}
		for (int i = 0; i < lines.size(); i++) {
			MenuItem line = GameBase.createTextItem(0, (byte)font, null);
			line.text = (String)lines.elementAt(i);
			line.posX = MARGIN;
			addItem(line);
		}
	}

	/**
	 * Adds text as centred heading lines.
	 */
	public final void addTitle(String text) {
		int first = items.size();
		addText(text, 3);
		for (int i = first; i < items.size(); i++) {
			getItem(i).centered = true;
		}
	}

	public final MenuItem getItem(int index) {
		return (MenuItem)items.elementAt(index);
	}

	public final MenuItem getLastItem() {
		return (MenuItem)items.lastElement();
	}

	/**
	 * Word-wraps text (one line, no breaks) to lines no wider than width in font; a word wider
	 * than width stands on a line of its own.
	 */
	public static final String[] wrapText(String text, int width, int font) {
		Vector lines = new Vector();
		String line = "";
		for (int start = 0; start <= text.length(); ) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			String joined = (line.length() == 0) ? word : line.concat(" ").concat(word);
			if (line.length() > 0 && Font.stringWidth(font, joined) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = joined;
			}
			start = end + 1;
		}
		lines.addElement(line);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Places the items, sets height (at most maxHeight for a list), scrolls to the top and selects
	 * the first item that can be chosen (selectedIndex -1 where there is none).
	 */
	public final void layout() {
		place();
		scroll = 0;
		selected = null;
		selectedIndex = -1;
		for (int i = 0; i < items.size(); i++) {
			if (getItem(i).isAction()) {
				selected = getItem(i);
				selectedIndex = i;
				break;
			}
		}
	}

	/**
	 * Places the items again, keeping the selection and the scroll, and repaints.
	 */
	public final void refresh() {
		place();
		Platform.repaint();
	}

	private void place() {
		int next = 0;
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = getItem(i);
			if (item.kind != 8 && item.kind != 9) {
				item.top = (item.posY > 0) ? item.posY : next + item.posY;
				next = item.top + item.height();
			}
		}
		contentHeight = next;
		if ((flags & 0x200) == 0) {
			height = Math.min(contentHeight, maxHeight);
		}
	}

	/**
	 * Draws the visible items through owner.drawItem, the scroll arrows through
	 * owner.drawArrows and the commands at the bottom corners, and records their hit rectangles:
	 * the commands in topHitRect (left) and bottomHitRect (right), one per item in menuHitRects
	 * while this is the current menu (an item that can't be chosen gets an empty one).
	 */
	public final void paint(Graphics g) {
		boolean free = (flags & 0x200) != 0;
		int centre = ((anchor & 1) != 0) ? x : x + width / 2;
		int left = centre - width / 2;
		int[][] rects = new int[items.size()][];
		g.translate(0, y - scroll);
		if (!free) {
			g.setClip(0, scroll, GameBase.screenWidth, height);
		}
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = getItem(i);
			boolean centred = item.centered || !free && (anchor & 1) != 0;
			if (item.kind == 8) {
				item.drawX = item.centered ? centre : 0;
			} else {
				item.drawX = centred ? centre : (free ? 0 : left) + item.posX;
			}
			item.align = centred ? 17 : 20;
			rects[i] = new int[] {0, 0, -1, -1};
			if (free || item.top + item.height() > scroll && item.top < scroll + height) {
				owner.drawItem(this, item, item.top);
				if (item.kind == 8) {
					Sprite s = (Sprite)item.content;
					rects[i] = new int[] {s.x + item.drawX - s.getWidth() / 2, y + s.y - s.getHeight() / 2, s.getWidth(), s.getHeight()};
				} else if (item.isAction()) {
					rects[i] = new int[] {left, y + item.top - scroll, width, item.height()};
				}
			}
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		if (owner.currentMenu == this) {
			MainMenuScreen.menuHitRects = rects;
		}
		if (!free) {
			owner.drawArrows(this, scroll + height < contentHeight, scroll > 0, false, false);
		}
		if (leftCommand != null) {
			MainMenuScreen.ensureTopHitRect();
			drawCommand(leftCommand, 4, 36, MainMenuScreen.topHitRect);
		}
		if (rightCommand != null) {
			MainMenuScreen.ensureBottomHitRect();
			drawCommand(rightCommand, GameBase.screenWidth - 4, 40, MainMenuScreen.bottomHitRect);
		}
	}

	private static void drawCommand(MenuItem command, int x, int anchor, int[] rect) {
		String text = command.getText();
		Font.drawString(2, text, x, GameBase.screenHeight - 1, anchor);
		rect[0] = x;
		rect[1] = GameBase.screenHeight - 1;
		MainMenuScreen.alignText(rect, anchor, 2, text);
		rect[2] = Font.stringWidth(2, text);
		rect[3] = Font.getHeight(2);
		MainMenuScreen.clampRect(rect);
	}

	/**
	 * Up and down move the selection over the items that can be chosen, or scroll a list that
	 * has none; left and right step a choice item and report it; fire and 14 report the item
	 * (a choice steps first), or the left command where the item can't be chosen; 15 reports the
	 * right command. item null means the selected one.
	 */
	public final void handleKey(MenuItem item, int key) {
		if (item == null) {
			item = selected;
		}
		switch (key) {
			case 3:
			case 17: {
				move(-1);
				break;
			}
			case 9:
			case 18: {
				move(1);
				break;
			}
			case 5:
			case 19:
			case 7:
			case 20: {
				if (item != null && item.kind == 2) {
					item.step((key == 5 || key == 19) ? -1 : 1);
					report(item);
				}
				break;
			}
			case 6:
			case 14:
			case 16: {
				if (item != null && item.isAction()) {
					if (item.kind == 2) {
						item.step(1);
					}
					report(item);
				} else {
					report(leftCommand);
				}
				break;
			}
			case 15: {
				report(rightCommand);
				break;
			}
		}
	}

	private void move(int step) {
		boolean choices = false;
		for (int i = 0; i < items.size(); i++) {
			choices |= getItem(i).isAction();
		}
		if (choices) {
			for (int i = selectedIndex + step; i >= 0 && i < items.size(); i += step) {
				MenuItem item = getItem(i);
				if (item.isAction()) {
					selected = item;
					selectedIndex = i;
					if (item.top < scroll) {
						scroll = item.top;
					} else if (item.top + item.height() > scroll + height) {
						scroll = item.top + item.height() - height;
					}
					return;
				}
			}
		} else if ((flags & 0x200) == 0) {
			scroll = Math.max(0, Math.min(contentHeight - height, scroll + step * Font.getHeight(1)));
		}
	}

	/**
	 * Reports item to the owner and then, for a navigation item, shows its target.
	 */
	private void report(MenuItem item) {
		if (item != null) {
			owner.handleAction(item, this);
			if (item.target != null) {
				owner.showMenu(item.target);
			}
		}
	}
}
