import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the game headless as Platform.main does, past the intro, with its saves in a temporary
 * folder, and drives it through the calls the window makes: frames, keys and pointer presses.
 */
public abstract class GameHarness {
	static final int LEFT_COMMAND = 14;
	static final int RIGHT_COMMAND = 15;
	static final int FIRE = 16;
	static final int UP = 17;
	static final int DOWN = 18;
	static final int LEFT = 19;
	static final int RIGHT = 20;

	@Rule
	public TemporaryFolder saves = new TemporaryFolder();
	protected MainMenuScreen game;

	@Before
	public void startProgram() {
		System.setProperty("records.dir", saves.getRoot().getPath());
		restart();
	}

	/**
	 * Starts the program anew on the same saves: the static state as a new JVM has it, then the
	 * load that follows the intro, and one frame.
	 */
	protected void restart() {
		GameBase.screenWidth = 360;
		GameBase.screenHeight = 360;
		GameBase.languageIndex = 0;
		GameBase.settings = new int[6];
		GameBase.activeGame = null;
		GameSession.current = null;
		GameSession.selectedCharacter = 0;
		GameSession.difficulty = 0;
		GameSession.quickMode = false;
		GameState.currentLevel = 0;
		MainMenuScreen.cheatEnabled = false;
		MainMenuScreen.gameComplete = false;
		MainMenuScreen.resetSlides();
		Platform.exited = false;
		game = new MainMenuScreen();
		MainMenuScreen.initHoverCodes();
		game.start();
		frame();
	}

	protected void frame() {
		game.nextFrame();
	}

	protected void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/**
	 * Presses and releases each key, with a frame after each.
	 */
	protected void key(int... codes) {
		for (int i = 0; i < codes.length; i++) {
			game.pressKey(codes[i]);
			game.releaseKey(codes[i]);
			frame();
		}
	}

	protected void click(int x, int y) {
		game.pointerPressed(x, y);
		game.pointerReleased(x, y);
		frame();
	}

	/**
	 * Clicks the middle of the main menu's hit box: 0 Play, 1 Quick race, 2 Settings, 3 Trophies,
	 * 4 Help, 5 About, 6 Exit, 7 and 8 the links.
	 */
	protected void clickButton(int box) {
		int[] r = MainMenuScreen.menuHitBoxes[box];
		click(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	/**
	 * On a first start: English, No to the sound question, and so the main menu.
	 */
	protected void toMainMenu() {
		key(FIRE, DOWN, FIRE);
	}

	protected Menu menu() {
		return game.currentMenu;
	}

	/**
	 * The texts of the current menu's items, one string, for a quick look at what it shows.
	 */
	protected String shown() {
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < menu().items.size(); i++) {
			MenuItem item = menu().getItem(i);
			if (item.kind != 8 && item.kind != 9) {
				all.append(item.getText()).append('\n');
			}
		}
		return all.toString();
	}

	/**
	 * The main menu's selected label.
	 */
	protected String mainLabel() {
		return GameBase.texts[0][game.mainMenu.selected.textId >> 16];
	}

	/**
	 * From a first start: Play, level 0, Continue with the first character, Easy: the race's tip
	 * screen.
	 */
	protected void startRace() {
		toMainMenu();
		clickButton(0);
		key(FIRE, LEFT_COMMAND, FIRE);
	}

	/**
	 * What runs print on standard output.
	 */
	protected static String printed(Runnable run) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			run.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/**
	 * A private field of the screen (static or of the game).
	 */
	protected Object field(String name) throws Exception {
		Field f = MainMenuScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}
}
