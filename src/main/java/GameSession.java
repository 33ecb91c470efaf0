/**
 * The player's progress: loaded from the resource data, saved as records 1 and 2 by the screen.
 *
 * The instance is a PLAIN STAND-IN for the race, which is not part of this program. It shows the
 * tip screen (GameBase.drawTipScreen) until a key is pressed, then each frame the level's name, the
 * running time (50 ms a frame, so it stops while the pause menu shows) and the hint. 14 or 15
 * opens the pause menu; fire finishes the race with the time shown and hands back to the menus.
 */
public final class GameSession extends GameState {
	public static GameSession current;
	public static byte selectedCharacter;
	public static byte difficulty;
	/** Per character: stats 0..2 and 3, which is 1 when it is unlocked. */
	public static byte[][] characterStats;
	public static byte[][] statTargets;
	/** Per level: 0 unlocked, 1 best time, 2 races finished, 3 items collected, 4 record beaten. */
	public static int[][] levelStats;
	public static boolean[] achievements;
	public static boolean[] rewardFlags;
	public static boolean[] tutorialFlags;
	public static boolean[] bonusFlags;
	public static int targetBase;
	public static boolean quickMode;
	public static boolean bonusUnlocked;
	public static boolean earnedFirstStat;
	public static boolean earnedSecondStat;
	public static boolean earnedThirdStat;
	public static int[] levelRecords;
	/** Per level: the record time in ms that levelRecords starts from. */
	public static int[] levelInfo;
	public static int lastLevel;
	private static byte[][] startStats;
	private static boolean[] startUnlocked;

	private boolean showingTip = true;
	private int frames;

	/**
	 * A new session: no news slides and no stat point earned yet.
	 */
	public GameSession() {
		MainMenuScreen.resetSlides();
		earnedFirstStat = false;
	}

	/**
	 * Reads, after the level count: the character count, per character its three stat targets,
	 * its three starting stats and 1 when it starts unlocked; targetBase; per level its record
	 * time in ms, its tip section, its items to collect and 1 when it starts unlocked; then the
	 * sprite ids: the nine buttons, the hint, the level, the count of stat bars and one per
	 * target from targetBase up, the character, the cursor, the character pictures and the level
	 * pictures. Progress and stats start as the data gives them.
	 */
	public static final void load(DataSource source) {
		int characters = CharacterTable.count = source.readInt();
		statTargets = new byte[characters][3];
		startStats = new byte[characters][4];
		for (int c = 0; c < characters; c++) {
			readBytes(source, statTargets[c]);
			readBytes(source, startStats[c]);
		}
		targetBase = source.readInt();
		levelInfo = new int[levelCount];
		TipTable.sections = new int[levelCount];
		MainMenuScreen.extraValues = new byte[levelCount];
		startUnlocked = new boolean[levelCount];
		for (int i = 0; i < levelCount; i++) {
			levelInfo[i] = source.readInt();
			TipTable.sections[i] = source.readInt();
			MainMenuScreen.extraValues[i] = (byte)source.readInt();
			startUnlocked[i] = source.readInt() != 0;
		}
		readBytes(source, MainMenuScreen.spriteIds = new byte[9]);
		MainMenuScreen.hintByte = (byte)source.readInt();
		MainMenuScreen.levelSprite = (byte)source.readInt();
		readBytes(source, MainMenuScreen.digitSprites = new byte[source.readInt()]);
		MainMenuScreen.characterSprite = (byte)source.readInt();
		MainMenuScreen.cursorId = (byte)source.readInt();
		MainMenuScreen.valueSpriteA = (byte)source.readInt();
		MainMenuScreen.valueSpriteB = (byte)source.readInt();
		achievements = new boolean[10];
		rewardFlags = new boolean[levelCount];
		tutorialFlags = new boolean[levelCount];
		bonusFlags = new boolean[characters];
		resetProgress();
		resetStats();
	}

	private static void readBytes(DataSource source, byte[] into) {
		for (int i = 0; i < into.length; i++) {
			into[i] = (byte)source.readInt();
		}
	}

	/**
	 * Levels, records, achievements and flags back to the start.
	 */
	public static final void resetProgress() {
		levelStats = new int[levelCount][5];
		for (int i = 0; i < levelCount; i++) {
			levelStats[i][0] = startUnlocked[i] ? 1 : 0;
		}
		levelRecords = (int[])levelInfo.clone();
		boolean[][] flags = {achievements, rewardFlags, tutorialFlags, bonusFlags};
		for (int i = 0; i < flags.length; i++) {
			java.util.Arrays.fill(flags[i], false);
		}
		bonusUnlocked = false;
	}

	/**
	 * Characters back to their starting stats and locks.
	 */
	public static final void resetStats() {
		characterStats = new byte[startStats.length][];
		for (int c = 0; c < startStats.length; c++) {
			characterStats[c] = (byte[])startStats[c].clone();
		}
	}

	/**
	 * A time in ms as m:ss.cc.
	 */
	public static final String formatNumber(int ms) {
		int seconds = ms / 1000 % 60;
		int hundredths = ms / 10 % 100;
		return String.valueOf(ms / 60000).concat(seconds < 10 ? ":0" : ":").concat(String.valueOf(seconds)).concat(hundredths < 10 ? ".0" : ".").concat(String.valueOf(hundredths));
	}

	/**
	 * The palette of the level pictures: that of the chosen difficulty.
	 */
	public static final byte levelPalette() {
		return difficulty;
	}

	/**
	 * The palette of the character pictures: that of the chosen difficulty.
	 */
	public static final byte characterPalette() {
		return difficulty;
	}

	public final void update() {
		if (showingTip) {
			GameBase.instance.drawTipScreen();
			return;
		}
		frames++;
		Graphics g = Platform.graphics();
		g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		g.setColor(0x086B60);
		g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		Font.drawString(3, GameBase.texts[5][currentLevel], GameBase.screenWidth / 2, 120, 17);
		Font.drawString(6, formatNumber(frames * 50), GameBase.screenWidth / 2, 160, 17);
		Font.drawString(2, GameBase.texts[0][44], GameBase.screenWidth / 2, GameBase.screenHeight - 1, 33);
	}

	/**
	 * A key ends the tip screen; then 14 or 15 pauses and fire finishes the race.
	 */
	public final void keyPressed(int key) {
		if (showingTip) {
			showingTip = false;
		} else if (key == 14 || key == 15) {
			GameBase.instance.showMenu(GameBase.instance.pauseMenu);
		} else if (key == 6 || key == 16) {
			end(0);
			GameBase.instance.resume();
		}
	}

	/**
	 * The stand-in runs nothing of its own between frames, so a stopped race just ends here with
	 * no result.
	 */
	public final void stop() {
	}

	/**
	 * Records the end of the race. 2 (given up) keeps only the level. 0 (finished) counts the
	 * race, keeps the best time and a record that is beaten; the first finish of a level unlocks
	 * the next level and the next locked character (news slides), and of the last level adds the
	 * game-complete slide. Every finish earns a stat point. Progress is saved (record 1).
	 */
	public final void end(int result) {
		int level = currentLevel;
		lastLevel = level;
		if (result != 0) {
			return;
		}
		int time = frames * 50;
		int[] stats = levelStats[level];
		boolean first = stats[2] == 0;
		stats[2]++;
		if (stats[1] == 0 || time < stats[1]) {
			stats[1] = time;
		}
		if (time < levelRecords[level]) {
			levelRecords[level] = time;
			stats[4] = 1;
		}
		if (first) {
			if (level + 1 < levelCount && levelStats[level + 1][0] == 0) {
				levelStats[level + 1][0] = 1;
				MainMenuScreen.addSlide((byte)1, level + 1);
			}
			for (int c = 0; c < CharacterTable.count; c++) {
				if (characterStats[c][3] == 0) {
					characterStats[c][3] = 1;
					MainMenuScreen.addSlide((byte)0, c);
					break;
				}
			}
			if (level == levelCount - 1) {
				MainMenuScreen.addSlide((byte)3, 0);
				MainMenuScreen.gameComplete = true;
			}
		}
		earnedFirstStat = true;
		GameBase.instance.saveRecord(1);
	}
}
