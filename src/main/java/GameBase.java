import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.Properties;

/**
 * The base of the game's screen: the state the menus share, the factories of menus and items,
 * saves and languages, the key routing and one step of the frame loop. The screen (MainMenuScreen)
 * implements the hooks declared abstract here; its constructor makes it the instance.
 */
public abstract class GameBase {
	public static String[][] texts;
	public static int screenWidth;
	public static int screenHeight;
	public static GameBase instance;
	/** Vertical arrows, horizontal arrows, unused, logo: the resources ic0 .. ic3. */
	public static Image[] icons = new Image[4];
	public static String[] languageCodes;
	public static int languageCount;
	public static byte languageIndex;
	public static String[] languageLinks;
	public static String[] languageMessages;
	public static String primaryLink;
	public static String secondaryLink;
	public static boolean showBanner;
	public static int presetLevel;
	public static String appInfo;
	public static int[] settings = new int[6];
	public static boolean settingsDirty;
	/** The fixed bytes that start record 0. */
	public static byte[] saveHeader = {'R', 'G', 1};
	public static int profileCode;
	public static int profileScore;
	public static GameState activeGame;
	public static int loadProgress;
	public static Menu aboutMenu;
	public static Menu helpMenu;

	public Menu mainMenu;
	public Menu pauseMenu;
	public Menu currentMenu;
	private boolean intro = true;

	/**
	 * Makes this the instance and reads app.properties: languages (codes, comma separated),
	 * link and link2, link.CODE and message.CODE per language, banner, presetLevel, appInfo.
	 */
	public GameBase() {
		instance = this;
		Properties app = new Properties();
		try {
			Reader in = new InputStreamReader(GameBase.class.getResourceAsStream("/app.properties"), "UTF-8");
			app.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("app.properties can't be read", e);
		}
		languageCodes = app.getProperty("languages").split(",");
		languageCount = languageCodes.length;
		languageLinks = new String[languageCount];
		languageMessages = new String[languageCount];
		for (int i = 0; i < languageCount; i++) {
			languageLinks[i] = app.getProperty("link.".concat(languageCodes[i]));
			languageMessages[i] = app.getProperty("message.".concat(languageCodes[i]));
		}
		primaryLink = app.getProperty("link");
		secondaryLink = app.getProperty("link2");
		showBanner = "true".equals(app.getProperty("banner"));
		presetLevel = Integer.parseInt(app.getProperty("presetLevel", "0"));
		appInfo = app.getProperty("appInfo");
	}

	public abstract boolean handleKey(int key);
	public abstract void handleAction(MenuItem source, Menu sender);
	public abstract void drawItem(Menu m, MenuItem item, int y);
	public abstract void drawArrows(Menu m, boolean top, boolean bottom, boolean left, boolean right);
	/** Called by a Sprite whose animation has ended. */
	public abstract void animationEnded(Sprite s, int animation, int frame);
	/** in is null where record key has not been saved yet. */
	public abstract void readState(int key, RecordData in);
	public abstract void writeState(int key, RecordData out);
	public abstract void loadStrings(DataSource source);
	public abstract void rebuildMenus();
	public abstract void loadData(DataSource source);
	public abstract void loadSprites();
	public abstract void drawScreen(Menu menu);
	/** Paints the tip screen shown before a race. */
	public abstract void drawTipScreen();
	/** Starts a new session and returns it. */
	public abstract GameState reset();
	public abstract void clearIntro();
	/** One step of the intro; true once it is over. */
	public abstract boolean updateIntro();
	public abstract void drawIntro();
	public abstract Menu buildMainMenu();
	/** Shows the first menu. */
	public abstract void openMenu();
	public abstract void pointerPressed(int x, int y);
	public abstract void pointerReleased(int x, int y);

	/**
	 * One step of the frame loop: the intro until updateIntro says it is over, then the load and
	 * the first menu; after that the race while it runs with no menu, or the current menu.
	 */
	public final void nextFrame() {
		if (intro) {
			if (updateIntro()) {
				start();
			} else {
				drawIntro();
			}
		} else if (activeGame != null && currentMenu == null) {
			activeGame.update();
		} else {
			paintScreen(currentMenu);
		}
		Platform.repaint();
	}

	/**
	 * Ends the intro, loads the data, the saves (records 0, 1, 2), the language, the sprites and
	 * the icons, builds the main menu and opens the first menu.
	 */
	final void start() {
		intro = false;
		clearIntro();
		loadData(new DataSource("/data"));
		for (int key = 0; key < 3; key++) {
			readState(key, RecordData.load(key));
		}
		loadLanguage();
		loadSprites();
		for (int i = 0; i < icons.length; i++) {
			icons[i] = Platform.loadImage(0, "/ic".concat(String.valueOf(i)));
		}
		mainMenu = buildMainMenu();
		openMenu();
	}

	/**
	 * The one entry of keys and pointer hits: a code outside 1..20 goes to handleKey; during the
	 * intro nothing happens; a race running with no menu gets the key; otherwise the current menu.
	 */
	public final void pressKey(int code) {
		if (code < 1 || code > 20) {
			handleKey(code);
		} else if (intro) {
			return;
		} else if (activeGame != null && currentMenu == null) {
			activeGame.keyPressed(code);
		} else if (currentMenu != null) {
			keyPressed(currentMenu, code);
		}
	}

	/**
	 * Keys act when pressed: a release changes nothing in the menus or the race.
	 */
	public final void releaseKey(int code) {
	}

	public void keyPressed(Menu menu, int key) {
		menu.handleKey(null, key);
	}

	public void paintScreen(Menu menu) {
		drawScreen(menu);
		menu.paint(Platform.graphics());
	}

	/**
	 * Shows m (null: no menu, the race runs) and drops the hit rectangles of the menu before.
	 */
	public final void showMenu(Menu m) {
		currentMenu = m;
		MainMenuScreen.clearHitRects();
		Platform.repaint();
	}

	/**
	 * The first menu after start: the language chooser (flag 0x800, an item per language with
	 * choiceValue its index) while no settings are saved and there is more than one language;
	 * otherwise the sound question (flag 4096), whose Yes (choiceValue 1) and No (0) go on to the
	 * main menu.
	 */
	public final Menu startMenu() {
		Menu menu = createMenu();
		if (languageCount > 1 && RecordData.load(0) == null) {
			menu.flags |= 0x800;
			for (int i = 0; i < languageCount; i++) {
				MenuItem item = createLabelItem(languageCodes[i]);
				item.choiceValue = (byte)i;
				menu.addItem(item);
			}
		} else {
			menu.flags |= 4096;
			menu.y = screenHeight / 2 + 8;
			menu.addText(texts[0][35], 1);
			menu.addItem(createNavItem(14, mainMenu));
			menu.getLastItem().choiceValue = 1;
			menu.addItem(createNavItem(15, mainMenu));
		}
		menu.layout();
		return menu;
	}

	/**
	 * The base of the dialogs built here: a list menu as createListMenu makes it.
	 */
	public Menu createMenu() {
		return createListMenu();
	}

	/**
	 * A list menu centred on the screen below the logo, highlighting its selection (0x20).
	 */
	public static final Menu createListMenu() {
		Menu menu = new Menu(screenWidth - 40, screenHeight - 140);
		menu.x = screenWidth / 2;
		menu.y = 80;
		menu.anchor = 17;
		menu.flags = 0x20;
		menu.owner = instance;
		return menu;
	}

	/**
	 * A message in font with the two commands (left may be null); the caller lays it out.
	 */
	public final Menu createButtonMenu(String text, MenuItem left, MenuItem right, int font) {
		Menu menu = createMenu();
		menu.addText(text, font);
		menu.leftCommand = left;
		menu.rightCommand = right;
		return menu;
	}

	/**
	 * The laid-out question with yes as left command and a No that goes back as right command.
	 */
	public final Menu buildConfirmMenu(MenuItem yes, Menu back, String question) {
		Menu menu = createButtonMenu(question, yes, createNavItem(15, back), 1);
		menu.layout();
		return menu;
	}

	public final Menu buildLinkMenu(MenuItem yes, Menu back, String question) {
		return buildConfirmMenu(yes, back, question);
	}

	/**
	 * A scrolling page of left-aligned text lines below the screen's heading.
	 */
	public final Menu newMenuForLevels() {
		Menu menu = createMenu();
		menu.anchor = 20;
		menu.x = 20;
		return menu;
	}

	public static final MenuItem createItem(int textId, String[] texts) {
		MenuItem item = new MenuItem(0, textId);
		item.texts = texts;
		return item;
	}

	/**
	 * An action item that opens target once it has been reported.
	 */
	public static final MenuItem createNavItem(int textId, Menu target) {
		MenuItem item = new MenuItem(0, textId);
		item.target = target;
		return item;
	}

	/**
	 * A text line showing texts[textId] in font; it can't be chosen.
	 */
	public static final MenuItem createTextItem(int textId, byte font, String[] texts) {
		MenuItem item = new MenuItem(0, textId);
		item.kind = 0;
		item.fontId = font;
		item.texts = texts;
		return item;
	}

	/**
	 * An action item showing text as it is.
	 */
	public static final MenuItem createLabelItem(String text) {
		MenuItem item = new MenuItem(0, 0);
		item.text = text;
		return item;
	}

	public static final void setSetting(int index, int value) {
		settings[index] = value;
		settingsDirty = true;
	}

	public static final int getSetting(int index) {
		return settings[index];
	}

	/**
	 * Reads one text section: a count, the rest of its line, then that many lines; an empty line
	 * is a missing text (null) and \n inside a line a line break. old is refilled in place when
	 * it has the count's length, so items that hold it show the new texts.
	 */
	public static final String[] readTexts(String[] old, DataSource source) {
		int count = source.readInt();
		source.readLine();
		String[] result = (old != null && old.length == count) ? old : new String[count];
		for (int i = 0; i < count; i++) {
			String line = source.readLine();
			result[i] = (line.length() == 0) ? null : line.replace("\\n", "\n");
		}
		return result;
	}

	/**
	 * Re-fits the menus held here to the texts of the new language.
	 */
	public static final void applyLanguage() {
		Menu[] held = {instance.mainMenu, instance.pauseMenu, aboutMenu, helpMenu};
		for (int i = 0; i < held.length; i++) {
			if (held[i] != null) {
				held[i].refresh();
			}
		}
	}

	/**
	 * Stores what writeState writes for key as record key.
	 */
	public final void saveRecord(int key) {
		RecordData record = new RecordData();
		writeState(key, record);
		record.store(key);
	}

	/**
	 * Loads the strings of the current language from the resource lang_CODE.
	 */
	public final void loadLanguage() {
		DataSource source = new DataSource("/lang_".concat(languageCodes[languageIndex]));
		loadStrings(source);
		source.close();
	}

	/**
	 * Opens url in the desktop's browser where there is one, else prints it on standard output.
	 */
	public final void openLink(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			// no browser: the address is printed below
		}
		System.out.println(url);
	}

	/**
	 * Starts a session (reset()) and leaves the menus: the race shows its tip screen first.
	 */
	public final void startGame() {
		activeGame = reset();
		showMenu(null);
	}

	/**
	 * Closes the pause menu: the race runs on.
	 */
	public final void resumeGame() {
		showMenu(null);
	}

	/**
	 * The race is over: no session, no menu. The screen then shows what follows.
	 */
	public void resume() {
		activeGame = null;
		showMenu(null);
	}
}
