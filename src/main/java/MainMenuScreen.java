/*
 * Builds and runs every front-end screen of the game: the main button grid, the level carousel
 * with its description panel, the character stat editor, the difficulty, settings and pause lists,
 * the post-race slides and the help, about and trophy pages. Commands reach handleAction, which
 * picks the next menu from the source item or the sender menu. Key presses go through keyPressed,
 * which moves focus itself on the main grid, carousel and editor and passes the rest to GameBase.
 * Pointer input becomes key codes in hitTest, using rectangles that the drawing methods record as
 * they paint. Progress is stored under record keys 0, 1 and 2 through readState and writeState,
 * and at startup updateIntro and drawIntro step through timed phases before any menu is shown.
 */
import java.util.Vector;

public final class MainMenuScreen extends GameBase {
	private MenuItem quickRaceItem;
	private MenuItem difficultyLowItem;
	private MenuItem difficultyMidItem;
	private MenuItem difficultyHighItem;
	private MenuItem playItem;
	private MenuItem quitItem;
	private MenuItem helpItem;
	private MenuItem pauseHelpItem;
	private MenuItem aboutItem;
	private MenuItem trophiesItem;
	private MenuItem levelSelectItem;
	private MenuItem editorConfirmItem;
	private MenuItem nextItem;
	private MenuItem prevItem;
	private MenuItem continueItem;
	private MenuItem restartItem;
	private MenuItem backItem;
	private MenuItem aboutNextItem;
	private MenuItem pauseBackItem;
	private MenuItem bannerOkItem;
	private MenuItem bannerExitItem;

	/**
	 * Sprite ids for the nine button slots. createButton and loadSprites use the slot index here,
	 * and that same index selects the position in spriteX and spriteY.
	 */
	public static byte[] spriteIds;
	public static byte hintByte;
	public static byte levelSprite;
	public static boolean cheatEnabled = false;
	public static boolean gameComplete = false;
	public static byte[] digitSprites;
	public static byte characterSprite;
	public static byte cursorId;
	public static byte[] extraValues;
	public static Object[] slideList;
	public static int slideCount;
	public static int slideIndex;
	public static byte valueSpriteA;
	public static byte valueSpriteB;
	public static Sprite hintSprite;
	public static Sprite aboutSprite;
	public static Sprite helpSprite;
	public static Sprite trophiesSprite;
	/**
	 * X positions for the button sprites, indexed by the same slot as spriteIds and spriteY. The
	 * slot order does not match the order of the boxes in menuHitBoxes.
	 */
	public static final int[] spriteX = {
		145,  170,  195,  200,  155,   175,   93,  180,  160
	};
	public static final int[] spriteY = {
		228,  220,  258,  258,  120,   207,  237,  219,  239
	};
	private Menu rootMenu;
	private MenuItem[] levelItems;

	/**
	 * Passed as the index to LinkBuilder.build by buildSaveText, the only reader in this class. It
	 * starts at -1.
	 */
	public static int lastSavedIndex = -1;
	private Menu trophiesMenu;
	private MenuItem pauseExitItem;
	private MenuItem pauseResumeItem;
	private MenuItem exitConfirmItem;
	private MenuItem quitConfirmItem;
	private MenuItem restartConfirmItem;
	private MenuItem settingsItem;
	private MenuItem pauseSettingsItem;
	private Menu settingsMenu;
	private Menu pauseSettingsMenu;
	private MenuItem settingsBackItem;
	private MenuItem secondSettingItem;
	private MenuItem soundItem;
	private MenuItem languageSelectItem;
	private MenuItem resetItem;
	private MenuItem resetConfirmItem;
	private MenuItem fifthSettingItem;
	private MenuItem linkItem;
	private Menu linkConfirmMenu;
	private MenuItem linkConfirmItem;
	private MenuItem secondLinkItem;
	private MenuItem resumeGameItem;

	public static byte[] scratchBytes;

	private MenuItem saveLinkItem;

	private static String[] lines;
	private MenuItem slideLinkItem;
	private MenuItem quitLinkItem;

	/**
	 * Set by each settings change and by reset. The settings Back command saves record 0 only
	 * while it is true, so backing out of an untouched settings screen writes nothing.
	 */
	private boolean dirty;
	/**
	 * Frame counter, advanced once per paintScreen call. drawItem tests its bit of value 4, which
	 * flips every four frames, so the focused item in a 0x800 menu is hidden for four frames and
	 * shown for four.
	 */
	public static int drawFlags;

	private static Image introImage;
	private static Image panelImage;
	private static Image arrowImage;
	private static Image splashImage;
	private static Image frameImage;

	/**
	 * The link that the confirm command of linkConfirmMenu opens. The link buttons, the save-link
	 * button, the banner quit path and banner slides each overwrite it before they show their
	 * menu.
	 */
	private String currentLink;

	/**
	 * Zero-sized placeholder menu. buildMainMenu gives it backItem as its left command.
	 */
	private Menu emptyMenu = new Menu(0, 0);

	private Menu levelsMenu;

	private Menu slotMenu;

	private Menu headerMenu;
	private Menu editorMenu;
	/**
	 * Set by checkDone: each is true when the selected character's stat has reached its target.
	 * buildEditor clamps finished stats, and the editor keys never move the spare point into or
	 * out of a finished stat.
	 */
	private boolean doneZ;
	private boolean doneY;
	private boolean doneX;
	private Menu slideMenu;
	private Menu messageMenu;
	/**
	 * Positions in editorMenu.items of the three digit sprites, the character sprite and the name
	 * title. buildEditor records each one as items.size() - 1 right after adding the item, so they
	 * depend on the order in which items are added.
	 */
	private int xSlot;
	private int ySlot;
	private int zSlot;
	private int characterSlot;
	private int titleSlot;
	/**
	 * True from the press that starts a character turn animation until animationEnded. While it is
	 * set, further turn keys and forwarded keys are ignored and drawEditorMenu keeps the character
	 * sprite animating.
	 */
	private boolean characterTurning;
	/**
	 * True when the editor was built with forceEdit, that is, when an earned point is being placed
	 * on one of the three stats instead of a character being chosen.
	 */
	private boolean editing;
	private Sprite cursorSprite;
	/**
	 * Carousel counterpart of characterTurning. A level turn cannot start again until
	 * animationEnded clears it, and drawSlotMenu advances the level sprite only while it is set.
	 */
	private boolean slotChanged;
	/**
	 * Intro timer start in platform time units, and the intro phase. The phase goes 0, then 1,
	 * then 2 in updateIntro, and drawIntro reads it to pick what to draw.
	 */
	private int startTime;
	private int phase;
	private Image bootImage;
	/**
	 * Per-row colours of the four-line progress bar: drawProgress draws row i of the filled part
	 * in highlightColors[i] and the rest in shadowColors[i].
	 */
	private static final int[] highlightColors = {
		0xBFBBC1, 0xBFBBC1, 0xBFBBC1, 0xBFBBC1
	};
	private static final int[] shadowColors = {
		0, 0, 0, 0
	};
	/**
	 * Main-screen touch boxes as {x, y, width, height}. hitTest maps box 0 to play, 1 quick race,
	 * 2 settings, 3 trophies, 4 help, 5 about, 6 quit, 7 the primary link and 8 the secondary
	 * link.
	 */
	public static int[][] menuHitBoxes = {
		{
			135,  168,  110,  80
		}, {
			65,  232,  60,  55
		}, {
			275,  238,  35,  65
		}, {
			70,  135,  60,  85
		}, {
			275,  168,  40,  45
		}, {
			63,  292,  65,  35
		}, {
			145,  35,  60,  65
		}, {
			180,  299,  40,  50
		}, {
			145,  279,  40,  45
		}
	};
	/**
	 * Key codes that pointer hits send, filled by initHoverCodes. Index 1 selects an item, indexes
	 * 0 and 3 belong to the upper and lower arrow rects, and 2 and 4 to the left and right ones.
	 */
	public static int[] hoverCodes;
	public static int[] topHitRect;
	public static int[] bottomHitRect;
	/**
	 * One hit rect per item of the current menu. hitTest drops the array whenever its length
	 * differs from the current menu's item count, so stale rects from another menu are never used.
	 */
	public static int[][] menuHitRects;
	public static int spareCount;
	/**
	 * Four arrow rects as {x, y, w, h}: 0 and 1 are the upper and lower arrows from drawTop or
	 * drawArrows, and 2 and 3 the left and right markers from drawMarker. Each drawing call
	 * overwrites its entry.
	 */
	public static int[][] editorHitRects;
	public static boolean devMode = false;
	/**
	 * Key code pressed by the last pointer hit. The value -999999 means no key is held, and
	 * hitTest releases the held key and returns to that value on pointer release.
	 */
	public int hoverState = -999999;

	/**
	 * Key 10280 flips cheatEnabled, which enables the level list in quick races and the direct
	 * level items. Every key, 10280 or not, returns true.
	 */
	public final boolean handleKey(int key) {
		switch (key) {
			case 10280: {
				cheatEnabled = !cheatEnabled;
				break;
			}
			default: {
				break;
			}
		}
		return true;
	}

	/**
	 * Bit 1 makes drawScreen paint the logo over this menu.
	 */
	public final Menu createMenu() {
		Menu menu = super.createMenu();
		menu.flags |= 1;
		return menu;
	}

	/**
	 * Banner text comes from texts[19][1] and falls back to texts[0][55] when that entry is null.
	 * The two buttons are created once and reused on later calls, so handleAction can still
	 * recognise them by identity.
	 */
	public final Menu createRootMenu() {
		String msg;
		if ((msg = GameBase.texts[19][1]) == null) {
			msg = GameBase.texts[0][55];
		}
		if (bannerOkItem == null) {
			bannerOkItem = GameBase.createItem(18, GameBase.texts[0]);
		}
		if (bannerExitItem == null) {
			bannerExitItem = GameBase.createItem(5, GameBase.texts[0]);
		}
		Menu root = createButtonMenu(msg, bannerOkItem, bannerExitItem, 1);
		root.layout();
		return root;
	}

	/**
	 * With showBanner set the banner menu comes first, and its OK command leads on to startMenu.
	 */
	public final void openMenu() {
		if (GameBase.showBanner) {
			showMenu(createRootMenu());
		} else {
			showMenu(startMenu());
		}
	}

	/**
	 * Dispatches every menu command. Sender flags are tested first (0x800 for the language
	 * chooser, 4096 for the splash prompt), then the source item by identity. Most branches return
	 * once they have shown the next menu, so the order of the tests decides which branch wins. A
	 * null source does nothing.
	 */
	public final void handleAction(MenuItem source, Menu sender) {
		if (source == null) {
			return;
		}
		// The language is saved under record 0 before the texts are reloaded, so the choice
		// persists even if the rebuild is interrupted. Menus are then rebuilt in the new language
		// and the start is reopened.
		if ((sender.flags & 0x800) != 0) {
			GameBase.languageIndex = source.choiceValue;
			saveRecord(0);
			loadLanguage();
			GameBase.applyLanguage();
			rebuildMenus();
			openMenu();
			return;
		}
		// In the splash prompt a positive choice sets setting 1 to presetLevel when that is
		// positive and to 2 otherwise. Either answer drops splashImage, so drawScreen stops
		// drawing it.
		if ((sender.flags & 4096) != 0) {
			if (source.choiceValue > 0) {
				if (GameBase.presetLevel > 0) {
					GameBase.setSetting(1, GameBase.presetLevel);
				} else {
					GameBase.setSetting(1, 2);
				}
			}
			splashImage = null;
			return;
		}
		// The confirm menu is built anew for each link, with its own prompt text, so that
		// confirming opens currentLink as set just here.
		if (source == linkItem) {
			currentLink = GameBase.primaryLink;
			linkConfirmMenu = buildLinkMenu(linkConfirmItem, mainMenu, GameBase.texts[0][46]);
			showMenu(linkConfirmMenu);
			return;
		}
		if (GameBase.showBanner && slideLinkItem != null && source == slideLinkItem) {
			openLink(currentLink);
			return;
		}
		if (GameBase.showBanner && quitLinkItem != null && source == quitLinkItem) {
			openLink(currentLink);
			Platform.exit();
			return;
		}
		if (source == secondLinkItem) {
			currentLink = GameBase.secondaryLink;
			linkConfirmMenu = buildLinkMenu(linkConfirmItem, mainMenu, GameBase.texts[0][47]);
			showMenu(linkConfirmMenu);
			return;
		}
		// Pending settings are written first so that the text built from GameBase.settings matches
		// what was stored. The confirm menu shown is whichever one the last link branch built.
		if (source == saveLinkItem) {
			if (GameBase.settingsDirty) {
				saveRecord(0);
			}
			currentLink = buildSaveText();
			showMenu(linkConfirmMenu);
			return;
		}
		// The confirm command opens the link chosen by whichever branch set currentLink last.
		if (sender == linkConfirmMenu && source == linkConfirmMenu.leftCommand) {
			openLink(currentLink);
			return;
		}
		if (source == pauseResumeItem) {
			resumeGame();
			return;
		}
		if (source == bannerOkItem) {
			showMenu(startMenu());
		}
		if (source == bannerExitItem) {
			Platform.exit();
		}
		// Stepping back from the first slide stays at slide 0 and rebuilds it.
		if (source == prevItem) {
			if (--slideIndex < 0) {
				slideIndex = 0;
			}
			showMenu(buildSlide(slideIndex));
			return;
		}
		if (source == nextItem) {
			// Past the last slide, the level menu opens unless gameComplete is set. gameComplete is
			// cleared so the about screen shows only once. With showBanner set, no new menu is
			// shown.
			if (++slideIndex >= slideCount) {
				if (!gameComplete) {
					showMenu(buildLevelMenu());
					return;
				}
				gameComplete = false;
				if (!GameBase.showBanner) {
					showMenu(buildAboutMenu(aboutNextItem, (MenuItem)null));
					return;
				}
			} else {
				showMenu(buildSlide(slideIndex));
			}
			return;
		}
		// The back command is chosen by the sender, so leaving help or about returns to the pause
		// menu when it was opened from there and to the main menu otherwise.
		if (source == aboutItem) {
			showMenu(buildSingleMenu((sender != pauseMenu) ? backItem : pauseBackItem));
			return;
		}
		if (source == helpItem || source == pauseHelpItem) {
			showMenu(buildHelpMenu((sender != pauseMenu) ? backItem : pauseBackItem));
			return;
		}
		if (source == quitItem) {
			showMenu(buildConfirmMenu(quitConfirmItem, mainMenu, GameBase.texts[0][30]));
			return;
		}
		// Without the banner, quitting exits at once. With it, a message menu comes first; its
		// link button exists only when the current language has a link, and both of its paths
		// exit.
		if (source == quitConfirmItem) {
			if (GameBase.showBanner) {
				String link = GameBase.languageLinks[GameBase.languageIndex];
				String bannerText;
				if ((bannerText = GameBase.texts[19][0]) == null) {
					bannerText = GameBase.texts[0][55];
				}
				if (link != null) {
					if (quitLinkItem == null) {
						quitLinkItem = GameBase.createItem(18, GameBase.texts[0]);
					}
					currentLink = link;
					messageMenu = createButtonMenu(bannerText, quitLinkItem, bannerExitItem, 1);
				} else {
					messageMenu = createButtonMenu(bannerText, (MenuItem)null, bannerExitItem, 1);
				}
				messageMenu.layout();
				showMenu(messageMenu);
			} else {
				Platform.exit();
			}
			return;
		}
		if (source == pauseExitItem) {
			// The prompt uses text 32 in quick mode and text 31 otherwise.
			showMenu(buildConfirmMenu(exitConfirmItem, pauseMenu, GameBase.texts[0][GameSession.quickMode ? 32 : 31]));
			return;
		}
		if (source == exitConfirmItem) {
			// Ends the current session with code 2. resume then clears the session, reloads the
			// menu images and chooses the next screen.
			GameSession.current.end(2);
			resume();
			return;
		}
		if (source == resetItem) {
			Menu confirm;
			(confirm = buildConfirmMenu(resetConfirmItem, settingsMenu, GameBase.texts[0][52])).y = GameBase.screenHeight / 3;
			showMenu(confirm);
			return;
		}
		// Progress and stats are cleared and record 1 written at once. source is then changed to
		// settingsItem so the next branch reopens settings with refreshed items; that branch also
		// clears dirty.
		if (source == resetConfirmItem) {
			dirty = true;
			GameSession.resetProgress();
			GameSession.resetStats();
			saveRecord(1);
			source = settingsItem;
		}
		// The pause variant is shown while a game is active; it holds only the sound item.
		if (source == settingsItem || source == pauseSettingsItem) {
			syncSettingItems();
			dirty = false;
			if (GameBase.activeGame == null) {
				showMenu(settingsMenu);
				return;
			}
			showMenu(pauseSettingsMenu);
			return;
		}
		// The new value is applied at once through setSetting, but it is written to storage only
		// when Back finds dirty set.
		if (source == soundItem) {
			dirty = true;
			GameBase.setSetting(1, soundItem.selectedIndex);
			return;
		}
		if (source == secondSettingItem) {
			dirty = true;
			GameBase.setSetting(2, secondSettingItem.selectedIndex);
			return;
		}
		// rebuildMenus recreates settingsMenu, so the menu shown here is the new one with the new
		// language's labels and the language item focused.
		if (source == languageSelectItem) {
			dirty = true;
			GameBase.languageIndex = (byte)languageSelectItem.selectedIndex;
			loadLanguage();
			GameBase.applyLanguage();
			rebuildMenus();
			showMenu(settingsMenu);
			return;
		}
		if (source == fifthSettingItem) {
			dirty = true;
			GameBase.setSetting(5, fifthSettingItem.selectedIndex);
			return;
		}
		// posY of the language item is reset to 0 on leaving, and Back returns to the pause menu
		// while a game is active.
		if (source == settingsBackItem) {
			if (dirty) {
				saveRecord(0);
			}
			if (languageSelectItem != null) {
				languageSelectItem.posY = 0;
			}
			if (GameBase.activeGame == null) {
				showMenu(mainMenu);
				return;
			}
			showMenu(pauseMenu);
			return;
		}
		if (source == resumeGameItem) {
			resume();
			return;
		}
		if (source == trophiesItem) {
			showMenu(buildTrophiesMenu());
			return;
		}
		if (source == restartItem) {
			showMenu(buildConfirmMenu(restartConfirmItem, pauseMenu, GameBase.texts[0][50]));
			return;
		}
		// The running game is stopped and every reference to it cleared before a new one starts.
		// buildLines refreshes the tip text shown while it loads.
		if (source == restartConfirmItem) {
			GameBase.activeGame.stop();
			GameSession.current = null;
			GameBase.activeGame = null;
			buildLines();
			startGame();
			return;
		}
		if (source == editorConfirmItem) {
			// Achievement 8 is granted once any single character has reached all three targets;
			// the loop stops at the first such character. The grant queues a type-2 slide for
			// trophy 8.
			if (!GameSession.achievements[8]) {
				boolean allDone = false;
				for (int i = 0; i < CharacterTable.count; i++) {
					if (GameSession.characterStats[i][1] >= GameSession.statTargets[i][1] && GameSession.characterStats[i][0] >= GameSession.statTargets[i][0] && GameSession.characterStats[i][2] >= GameSession.statTargets[i][2]) {
						allDone = true;
						break;
					}
				}
				if (allDone) {
					GameSession.achievements[8] = true;
					addSlide((byte)2, 8);
				}
			}
			// Progress, including the placed point, is saved before moving on. Queued slides come
			// before the level menu.
			saveRecord(1);
			if (slideCount > 0) {
				showMenu(buildSlide(slideIndex));
			} else {
				showMenu(buildLevelMenu());
			}
			return;
		}
		if (source == quickRaceItem) {
			// checkDone must run before buildEditor, because the editor reads the done flags it
			// sets.
			GameSession.quickMode = true;
			checkDone();
			showMenu(buildEditor(false));
			return;
		}
		if (source == playItem) {
			GameSession.quickMode = false;
			showMenu(buildLevelMenu());
			return;
		}
		if (source == continueItem) {
			showMenu(buildDifficultyMenu());
			return;
		}
		// Any command from the level carousel means its select command. It goes on to the editor
		// only when the level's column 0 is non-zero; on a locked level nothing happens.
		if (sender == slotMenu) {
			if (GameSession.levelStats[GameState.currentLevel][0] != 0) {
				checkDone();
				showMenu(buildEditor(false));
			}
			return;
		}
		// Difficulty 0, 1 and 2 match the low, mid and high items, the same order
		// buildDifficultyMenu uses to preselect the current value.
		if (source == difficultyLowItem || source == difficultyMidItem || source == difficultyHighItem) {
			if (source == difficultyLowItem) {
				GameSession.difficulty = 0;
			}
			if (source == difficultyMidItem) {
				GameSession.difficulty = 1;
			}
			if (source == difficultyHighItem) {
				GameSession.difficulty = 2;
			}
			if (GameSession.quickMode) {
				if (cheatEnabled) {
					showMenu(levelsMenu);
					return;
				}
				// quick mode picks a random unlocked level
				Object[] arr = new Object[GameState.levelCount];
				int slot = 0;
				for (int i = 0; i < GameState.levelCount; i++) {
					if (GameSession.levelStats[i][0] != 0) {
						arr = ArrayUtil.put(arr, slot++, new Integer(i));
					}
				}
				GameState.currentLevel = ((Integer)arr[ArrayUtil.random(10) % slot]).intValue();
			} else {
				// Outside quick mode the chosen character and difficulty are stored under record 2
				// before the race starts.
				saveRecord(2);
			}
			buildLines();
			startGame();
			return;
		}
		// With cheats on, each entry in the levels list starts its own level directly; an entry's
		// index is its level number.
		if (cheatEnabled) {
			for (int i = 0; i < levelItems.length; i++) {
				if (source == levelItems[i]) {
					GameState.currentLevel = i;
					buildLines();
					startGame();
					return;
				}
			}
		}
	}

	/**
	 * Splits text at each newline and word-wraps every paragraph to maxWidth in the given font,
	 * appending the wrapped lines to out in order. Example: "ab\ncd" wraps "ab" and then "cd". A
	 * trailing newline adds nothing, because the loop ends once start reaches the text length.
	 */
	public static final void wrapLines(String text, int font, int maxWidth, Vector out) {
		int start = 0;
		int end;
		if ((end = text.indexOf("\n")) < 0) {
			end = text.length();
		}
		while (start < end) {
			String[] chunk = Menu.wrapText(text.substring(start, end), maxWidth, font);
			for (int i = 0; i < chunk.length; i++) {
				out.addElement(chunk[i]);
			}
			start = end + 1;
			if ((end = text.indexOf("\n", start)) < 0) {
				end = text.length();
			}
		}
	}

	/**
	 * Empties the slide queue. Entries stay in slideList but are overwritten, since addSlide
	 * writes at slideCount.
	 */
	public static final void resetSlides() {
		slideCount = 0;
		slideIndex = 0;
	}

	// slide entries pack the parameter above the low type byte
	public static final void addSlide(byte type, int index) {
		// Example: type 2 with index 8 is stored as 8 << 8 | 2 = 2050, and buildSlide recovers
		// 2050 & 255 = 2 and 2050 >> 8 = 8.
		slideList = ArrayUtil.put(slideList, slideCount++, new Integer(index << 8 | type));
	}

	/**
	 * An item is forced into its highlight only when the menu has flag 0x20 and the item is the
	 * selected one. In 0x800 menus that highlighted item is skipped on frames where drawFlags has
	 * bit 4 clear, which makes it blink.
	 */
	public final void drawItem(Menu m, MenuItem item, int y) {
		Graphics g = Platform.graphics();
		boolean forceHighlight = (m.flags & 0x20) != 0 && m.selected == item;
		if ((m.flags & 0x800) != 0) {
			if (forceHighlight && (drawFlags & 4) == 0) {
				return;
			}
			item.paint(g, y, forceHighlight);
		} else {
			item.paint(g, y, forceHighlight);
		}
	}

	public final void drawBottom(int x, int y, boolean flip) {
		drawMarker(GameBase.icons[1], x, y, flip);
	}

	/**
	 * The image holds two frames side by side, hence the half width in the hit rect. Both forms
	 * centre the marker on y. The flipped one starts at x, draws the second frame and records rect
	 * 3. The other centres on x, draws the first frame and records rect 2. clampRect then widens
	 * each rect to a 30 by 30 touch area.
	 */
	public final void drawMarker(Image img, int x, int y, boolean flip) {
		int top = y - (img.getHeight() >> 1);
		if (flip) {
			ensureEditorHitRects();
			editorHitRects[3][0] = x;
			editorHitRects[3][1] = top;
			editorHitRects[3][2] = img.getWidth() / 2;
			editorHitRects[3][3] = img.getHeight() / 1;
			editorHitRects[3] = clampRect(editorHitRects[3]);
			ArrayUtil.drawFrame(img, x, top, 2, 1, 1, 0);
		} else {
			int left = x - (img.getWidth() >> 1);
			ensureEditorHitRects();
			editorHitRects[2][0] = left;
			editorHitRects[2][1] = top;
			editorHitRects[2][2] = img.getWidth() / 2;
			editorHitRects[2][3] = img.getHeight() / 1;
			editorHitRects[2] = clampRect(editorHitRects[2]);
			ArrayUtil.drawFrame(img, left, top, 2, 1, 0, 0);
		}
	}

	/**
	 * The image holds two frames stacked vertically, hence the half height. The flipped form puts
	 * its top edge at y, draws the lower frame and records rect 1. The other is centred on y,
	 * draws the upper frame and records rect 0. Both are centred on x.
	 */
	public final void drawTop(int x, int y, boolean flip) {
		Image ref = GameBase.icons[0];
		int left = x - (ref.getWidth() >> 1);
		if (flip) {
			ensureEditorHitRects();
			editorHitRects[1][0] = left;
			editorHitRects[1][1] = y;
			editorHitRects[1][2] = ref.getWidth() / 1;
			editorHitRects[1][3] = ref.getHeight() / 2;
			editorHitRects[1] = clampRect(editorHitRects[1]);
			ArrayUtil.drawFrame(ref, left, y, 1, 2, 0, 1);
		} else {
			int top = y - (ref.getHeight() >> 1);
			ensureEditorHitRects();
			editorHitRects[0][0] = left;
			editorHitRects[0][1] = top;
			editorHitRects[0][2] = ref.getWidth() / 1;
			editorHitRects[0][3] = ref.getHeight() / 2;
			editorHitRects[0] = clampRect(editorHitRects[0]);
			ArrayUtil.drawFrame(ref, left, top, 1, 2, 0, 0);
		}
	}

	/**
	 * Draws the arrows around a scrolling menu and records their hit rects. The arrow called top
	 * goes below the menu's bottom edge in frame row 1, and bottom goes above its top edge in row
	 * 0. Side arrows reuse the y last computed, or 0 when neither vertical arrow is drawn.
	 * Example: with an icon 30 wide and 40 tall, h is 20 and x is screenWidth / 2 - 15.
	 */
	public final void drawArrows(Menu m, boolean top, boolean bottom, boolean left, boolean right) {
		if (!top && !bottom && !left && !right) {
			return;
		}
		Image ref;
		int w = (ref = GameBase.icons[0]).getWidth();
		int h = ref.getHeight() / 2;
		int x = GameBase.screenWidth / 2 - w / 2;
		int y = 0;
		if (top) {
			if (m == headerMenu) {
				y = m.y + m.height + h / 2;
			} else {
				y = m.y + m.height + 2 * h;
			}
			ensureEditorHitRects();
			editorHitRects[1][0] = x;
			editorHitRects[1][1] = y;
			editorHitRects[1][2] = ref.getWidth() / 1;
			editorHitRects[1][3] = ref.getHeight() / 2;
			editorHitRects[1] = clampRect(editorHitRects[1]);
			ArrayUtil.drawFrame(ref, x, y, 1, 2, 0, 1);
		}
		if (bottom) {
			if (m == headerMenu) {
				y = m.y - h / 2;
			} else {
				y = m.y - h - h / 2;
			}
			y -= 2;
			ensureEditorHitRects();
			editorHitRects[0][0] = x;
			editorHitRects[0][1] = y;
			editorHitRects[0][2] = ref.getWidth() / 1;
			editorHitRects[0][3] = ref.getHeight() / 2;
			editorHitRects[0] = clampRect(editorHitRects[0]);
			ArrayUtil.drawFrame(ref, x, y, 1, 2, 0, 0);
		}
		Image sideRef;
		int sw = (sideRef = GameBase.icons[1]).getWidth() / 2;
		if (left) {
			ensureEditorHitRects();
			editorHitRects[2][0] = x;
			editorHitRects[2][1] = y;
			editorHitRects[2][2] = sideRef.getWidth() / 2;
			editorHitRects[2][3] = sideRef.getHeight() / 1;
			editorHitRects[2] = clampRect(editorHitRects[2]);
			ArrayUtil.drawFrame(sideRef, x - sw - sw, y, 2, 1, 0, 0);
		}
		if (right) {
			ensureEditorHitRects();
			editorHitRects[3][0] = x;
			editorHitRects[3][1] = y;
			editorHitRects[3][2] = sideRef.getWidth() / 2;
			editorHitRects[3][3] = sideRef.getHeight() / 1;
			editorHitRects[3] = clampRect(editorHitRects[3]);
			ArrayUtil.drawFrame(sideRef, x + sw, y, 2, 1, 1, 0);
		}
	}

	/**
	 * Builds a main-screen button: the slot picks its sprite and position, and the label is
	 * centred on the bottom line in font 2. Example: on a 360 pixel screen a 100 pixel label gets
	 * posX (360 - 100) / 2 = 130. Every button's label sits on that same line.
	 */
	public static final MenuItem createButton(int messageId, int spriteIdx, String[] strings) {
		Sprite sprite = new Sprite(spriteIds[spriteIdx]);
		sprite.x = spriteX[spriteIdx];
		sprite.y = spriteY[spriteIdx];
		MenuItem item = new MenuItem(0, sprite, messageId, 1, 0);
		item.style = 2;
		item.focusStyle = 2;
		item.texts = strings;
		item.posX = (short)((GameBase.screenWidth - Font.stringWidth(2, strings[messageId])) / 2);
		item.posY = (short)(GameBase.screenHeight - Font.getHeight(2) - 1);
		return item;
	}

	/**
	 * Full-screen menu used by most screens. Flags 544 include 0x20, so drawItem forces the
	 * highlight on the selected item, and the owner is the shared GameBase instance.
	 */
	public static final Menu newMenu() {
		Menu tmp;
		(tmp = new Menu(GameBase.screenWidth, GameBase.screenHeight)).height = tmp.maxHeight;
		tmp.anchor = 17;
		tmp.flags = 544;
		tmp.owner = GameBase.instance;
		return tmp;
	}

	/**
	 * Builds the slide for queue entry index, decoding type and parameter from the packed value.
	 * The next command is always on the left, and prev is left out on the first slide. With the
	 * banner, a type-3 slide returns early as a button menu and gets neither command.
	 */
	public final Menu buildSlide(int index) {
		slideMenu = newMenu();
		slideMenu.width = GameBase.screenWidth;
		slideMenu.flags = 529;
		slideMenu.x = GameBase.screenWidth >> 1;
		slideMenu.y = 0;

		int type = ((Integer)slideList[index]).intValue() & 255;
		int param = ((Integer)slideList[index]).intValue() >> 8;
		Sprite sprite;
		MenuItem item;
		switch (type) {
			// Type 0 shows header text 2, a valueSpriteA sprite in animation param, and name param
			// from texts[1], the table the editor also uses for character names.
			case 0: {
				slideMenu.addText(GameBase.texts[4][2], 2);
				slideMenu.getItem(0).centered = true;
				slideMenu.getItem(0).posY = 70;

				(sprite = new Sprite(valueSpriteA)).setAnimation(param);
				sprite.update();
				sprite.x = 0;
				sprite.y = 170;
				(item = new MenuItem(0, sprite, 0, param, param)).texts = null;
				item.posY = 0;
				item.posX = 0;
				slideMenu.addItem(item);
				slideMenu.getLastItem().centered = true;

				slideMenu.addText(GameBase.texts[1][param], 2);
				slideMenu.getLastItem().centered = true;
				slideMenu.getLastItem().posY = 225;
				break;
			}
			// Type 1 matches type 0 but uses valueSpriteB and its caption comes from texts[6].
			case 1: {
				slideMenu.addText(GameBase.texts[4][1], 2);
				slideMenu.getItem(0).centered = true;
				slideMenu.getItem(0).posY = 70;

				(sprite = new Sprite(valueSpriteB)).setAnimation(param);
				sprite.update();
				sprite.x = 0;
				sprite.y = 170;
				(item = new MenuItem(0, sprite, 0, param, param)).texts = null;
				item.posY = 0;
				item.posX = 0;
				slideMenu.addItem(item);
				slideMenu.getLastItem().centered = true;

				// The size taken before addText is the position of the first item that call adds,
				// so the caption's centring and y apply to the new text and not to an earlier
				// item.
				int base = slideMenu.items.size();
				slideMenu.addText(GameBase.texts[6][param], 2);
				slideMenu.getItem(base).centered = true;
				slideMenu.getItem(base).posY = 225;
				break;
			}
			// Type 2 shows the title and description of trophy param from texts[13] and texts[14],
			// the same tables buildTrophiesMenu reads. The empty text with posY -10 separates the
			// two.
			case 2: {
				slideMenu.addText(GameBase.texts[4][3], 2);
				slideMenu.getItem(0).centered = true;
				slideMenu.getItem(0).posY = 70;

				int startIdx = slideMenu.items.size();
				slideMenu.addText(GameBase.texts[13][param], 2);
				slideMenu.addText("", 1);
				slideMenu.getLastItem().posY = -10;

				slideMenu.addText(GameBase.texts[14][param], 1);

				slideMenu.getItem(startIdx).centered = true;
				slideMenu.getItem(startIdx).posY = 110;
				break;
			}
			// Type 3 shows a fixed three-line message from texts[7] unless the banner is on.
			case 3: {
				if (GameBase.showBanner) {
					String link = GameBase.languageLinks[GameBase.languageIndex];
					String name;
					if ((name = GameBase.languageMessages[GameBase.languageIndex]) == null) {
						name = GameBase.texts[0][55];
					}
					if (link != null) {
						if (slideLinkItem == null) {
							slideLinkItem = GameBase.createItem(18, GameBase.texts[0]);
						}
						currentLink = link;
						slideMenu = createButtonMenu(name, slideLinkItem, backItem, 1);
					} else {
						slideMenu = createButtonMenu(name, (MenuItem)null, backItem, 1);
					}
					slideMenu.layout();
					return slideMenu;
				}
				slideMenu.addText(GameBase.texts[7][17], 2);
				slideMenu.getItem(0).centered = true;
				slideMenu.getItem(0).posY = 70;

				slideMenu.addText(GameBase.texts[7][18], 2);
				slideMenu.addText("", 1);

				slideMenu.addText(GameBase.texts[7][19], 1);
				break;
			}
			default: {
				break;
			}
		}
		slideMenu.leftCommand = nextItem;
		slideMenu.rightCommand = (index == 0) ? null : prevItem;
		slideMenu.layout();
		return slideMenu;
	}

	/**
	 * Computes the three done flags for the selected character as a side effect and returns true
	 * only when all three targets are met. buildEditor and the editor keys read these flags, so
	 * this must run before the editor is built.
	 */
	public final boolean checkDone() {
		byte cur = GameSession.selectedCharacter;
		doneX = GameSession.characterStats[cur][0] >= GameSession.statTargets[cur][0];
		doneY = GameSession.characterStats[cur][1] >= GameSession.statTargets[cur][1];
		doneZ = GameSession.characterStats[cur][2] >= GameSession.statTargets[cur][2];
		if (doneX && doneY && doneZ) {
			return true;
		}
		return false;
	}

	/**
	 * Clamps finished stats to their targets, then adds items in a fixed order: the name title
	 * (choose mode) or the wrapped prompt (edit mode), three label and digit rows, and the
	 * character sprite. Each slot index is recorded just after its item is added.
	 */
	public final Menu buildEditor(boolean forceEdit) {
		byte character = GameSession.selectedCharacter;
		if (doneX) {
			GameSession.characterStats[character][0] = GameSession.statTargets[character][0];
		}
		if (doneY) {
			GameSession.characterStats[character][1] = GameSession.statTargets[character][1];
		}
		if (doneZ) {
			GameSession.characterStats[character][2] = GameSession.statTargets[character][2];
		}
		editorMenu = newMenu();
		editorMenu.flags = 528;

		int titleY = 132;
		// The title is centred using the character name's width in font 6 at y 132. refreshSlots
		// re-centres it with the same formula whenever the character changes.
		if (!forceEdit) {
			String characterName = GameBase.texts[1][character];
			MenuItem titleItem1 = GameBase.createTextItem(character, (byte)6, GameBase.texts[1]);
			titleItem1.posX = (short)((GameBase.screenWidth - Font.stringWidth(6, characterName)) / 2);
			titleItem1.posY = (short)titleY;
			editorMenu.addItem(titleItem1);
			titleSlot = editorMenu.items.size() - 1;
		}

		int prefixY = 121;
		if (forceEdit) {
			MenuItem editItem;
			editItem = GameBase.createTextItem(4, (byte)2, GameBase.texts[4]);
			int textWidth = Font.stringWidth(2, GameBase.texts[4][4]);
			// A prompt wider than the screen is split into centred lines, one font 2 height apart
			// from y 121. A narrower prompt is a single item.
			if (textWidth > GameBase.screenWidth) {
				String[] wrapped = Menu.wrapText(GameBase.texts[4][4], GameBase.screenWidth, 2);
				for (int i = 0; i < wrapped.length; i++) {
					MenuItem line = GameBase.createTextItem(i, (byte)2, wrapped);
					line.posX = (short)((GameBase.screenWidth - Font.stringWidth(2, wrapped[i])) / 2);
					line.posY = (short)prefixY;
					editorMenu.addItem(line);
					prefixY += Font.getHeight(2);
				}
			} else {
				editItem.posX = (short)((GameBase.screenWidth - Font.stringWidth(2, GameBase.texts[4][4])) / 2);
				editItem.posY = 121;
				editorMenu.addItem(editItem);
			}
		}

		MenuItem labelItem = GameBase.createTextItem(13, (byte)4, GameBase.texts[7]);
		int labelPad = 20;
		int labelRowY = 188;
		labelItem.posX = (short)labelPad;
		labelItem.posY = (short)labelRowY;
		editorMenu.addItem(labelItem);

		// Example with a font 4 height of 16: labels sit at 188, 222 and 256, and the digit
		// sprites at 209, 243 and 277. refreshSlots repeats this arithmetic with font 4, so the
		// two must change together.
		int iconRowY = labelRowY + Font.getHeight(labelItem.fontId);
		Sprite iconSpr;
		MenuItem iconItem;
		(iconSpr = new Sprite(digitSprites[GameSession.statTargets[character][0] - GameSession.targetBase])).x = 245;
		iconSpr.y = iconRowY + 5;
		(iconItem = new MenuItem(0, iconSpr, 0, 1, 0)).texts = null;
		iconItem.posY = 0;
		iconItem.posX = 0;
		editorMenu.addItem(iconItem);
		xSlot = editorMenu.items.size() - 1;

		labelRowY = iconRowY + 18;
		labelItem = GameBase.createTextItem(14, (byte)4, GameBase.texts[7]);
		labelItem.posX = (short)labelPad;
		labelItem.posY = (short)labelRowY;
		editorMenu.addItem(labelItem);
		iconRowY = labelRowY + Font.getHeight(labelItem.fontId);
		(iconSpr = new Sprite(digitSprites[GameSession.statTargets[character][1] - GameSession.targetBase])).x = 245;
		iconSpr.y = iconRowY + 5;
		(iconItem = new MenuItem(0, iconSpr, 0, 1, 0)).texts = null;
		iconItem.posY = 0;
		iconItem.posX = 0;
		editorMenu.addItem(iconItem);
		ySlot = editorMenu.items.size() - 1;

		labelRowY = iconRowY + 18;
		labelItem = GameBase.createTextItem(15, (byte)4, GameBase.texts[7]);
		labelItem.posX = (short)labelPad;
		labelItem.posY = (short)labelRowY;
		editorMenu.addItem(labelItem);
		iconRowY = labelRowY + Font.getHeight(labelItem.fontId);
		(iconSpr = new Sprite(digitSprites[GameSession.statTargets[character][2] - GameSession.targetBase])).x = 245;
		iconSpr.y = iconRowY + 5;
		(iconItem = new MenuItem(0, iconSpr, 0, 1, 0)).texts = null;
		iconItem.posY = 0;
		iconItem.posX = 0;
		editorMenu.addItem(iconItem);
		zSlot = editorMenu.items.size() - 1;

		Sprite barSpr;
		MenuItem barItem;
		(barSpr = new Sprite(characterSprite)).x = GameBase.screenWidth >> 1;
		barSpr.y = 75 + ((forceEdit) ? -11 : 0);
		barItem = new MenuItem(0, barSpr, 0, 0, 0);
		barSpr.palette = GameSession.characterPalette();
		barSpr.setAnimation(character);
		barSpr.setFrame(character, 0);
		barItem.texts = null;
		barItem.posY = 0;
		barItem.posX = 0;
		editorMenu.addItem(barItem);
		characterSlot = editorMenu.items.size() - 1;

		editorMenu.layout();
		characterTurning = false;
		editing = forceEdit;
		// Choose mode focuses the character sprite and has no cursor. Edit mode creates the cursor
		// sprite that drawEditorMenu places beside the focused digit.
		if (editing) {
			editorMenu.selectedIndex = xSlot;
			// The spare point starts on the X stat, matching selectedIndex = xSlot, unless X is
			// finished. The arrow handlers in keyPressed then carry it from slot to slot, and
			// confirming keeps it where it is.
			if (!doneX) {
				GameSession.characterStats[character][0]++;
			}
			cursorSprite = new Sprite(cursorId);
			cursorSprite.setAnimation(0);
		} else {
			editorMenu.selectedIndex = characterSlot;
			cursorSprite = null;
		}
		editorMenu.selected = (MenuItem)editorMenu.items.elementAt(editorMenu.selectedIndex);
		refreshEditor();
		return editorMenu;
	}

	/**
	 * Each digit sprite's animation is the character's current stat value, capped at the last
	 * animation. Example: a value of 9 with 6 animations shows animation 5. Palette 1 marks the
	 * focused slot only in edit mode, for an unlocked character, on a stat not yet finished.
	 */
	public final void refreshEditor() {
		boolean unlocked = GameSession.characterStats[GameSession.selectedCharacter][3] != 0;
		int sel = editorMenu.selectedIndex;

		Sprite s = (Sprite)((MenuItem)editorMenu.items.elementAt(xSlot)).content;
		byte cur = GameSession.characterStats[GameSession.selectedCharacter][0];
		s.setAnimation((cur >= s.getAnimationCount()) ? (s.getAnimationCount() - 1) : cur);
		s.update();
		s.palette = (byte)(editing && unlocked && sel == xSlot && !doneX ? 1 : 0);

		s = (Sprite)((MenuItem)editorMenu.items.elementAt(ySlot)).content;
		cur = GameSession.characterStats[GameSession.selectedCharacter][1];
		s.setAnimation((cur >= s.getAnimationCount()) ? (s.getAnimationCount() - 1) : cur);
		s.update();
		s.palette = (byte)(editing && unlocked && sel == ySlot && !doneY ? 1 : 0);

		s = (Sprite)((MenuItem)editorMenu.items.elementAt(zSlot)).content;
		cur = GameSession.characterStats[GameSession.selectedCharacter][2];
		s.setAnimation((cur >= s.getAnimationCount()) ? (s.getAnimationCount() - 1) : cur);
		s.update();
		s.palette = (byte)(editing && unlocked && sel == zSlot && !doneZ ? 1 : 0);

		// In edit mode confirm is offered only while the focused stat is unfinished, that is,
		// while it holds the spare point. In choose mode continue needs an unlocked character, and
		// back leads to the main menu in quick mode and to the level carousel otherwise.
		if (editing) {
			editorMenu.rightCommand = null;
			boolean canConfirm = true;
			if (editorMenu.selectedIndex == xSlot && doneX) {
				canConfirm = false;
			} else if (editorMenu.selectedIndex == ySlot && doneY) {
				canConfirm = false;
			} else if (editorMenu.selectedIndex == zSlot && doneZ) {
				canConfirm = false;
			}
			editorMenu.leftCommand = canConfirm ? editorConfirmItem : null;
		} else {
			editorMenu.leftCommand = unlocked ? continueItem : null;
			editorMenu.rightCommand = GameBase.createNavItem(10, GameSession.quickMode ? mainMenu : slotMenu);
		}
		editorMenu.refresh();
	}

	/**
	 * The carousel is one level sprite item. The description panel is rebuilt for the current
	 * level, and select is offered only if that level is unlocked.
	 */
	public final Menu buildLevelMenu() {
		slotMenu = newMenu();
		Sprite spr;
		MenuItem item;
		(spr = new Sprite(levelSprite)).x = GameBase.screenWidth >> 1;
		spr.y = 75;
		item = new MenuItem(0, spr, 0, 0, 0);
		spr.palette = GameSession.levelPalette();
		spr.setAnimation(GameState.currentLevel);
		spr.setFrame(GameState.currentLevel, 0);
		item.texts = null;
		item.posY = 0;
		item.posX = 0;
		slotMenu.addItem(item);
		slotMenu.rightCommand = GameBase.createNavItem(10, mainMenu);
		slotMenu.layout();
		slotMenu.selectedIndex = 0;
		slotMenu.selected = slotMenu.getItem(0);
		buildHeader(GameState.currentLevel);
		setHeaderPanel(slotMenu, GameState.currentLevel);
		slotMenu.refresh();
		return slotMenu;
	}

	/**
	 * The description panel sits at (40, 205) in a 250 by 85 box. Its flags lack bit 1, so no logo
	 * is drawn over it.
	 */
	public final Menu buildHeader(int level) {
		headerMenu = new Menu(250, 85);
		headerMenu.x = 40;
		headerMenu.y = 205;
		headerMenu.height = headerMenu.maxHeight;
		headerMenu.anchor = 20;
		headerMenu.flags = 264;
		headerMenu.owner = GameBase.instance;
		fillDescription(headerMenu, level);
		headerMenu.layout();
		return headerMenu;
	}

	public final void setHeaderPanel(Menu menu, int level) {
		if (GameSession.levelStats[level][0] == 0) {
			menu.leftCommand = null;
		} else {
			menu.leftCommand = levelSelectItem;
		}
	}

	/**
	 * Column 1 of the level's stats decides whether the lines built from columns 2, 1 and 3 and
	 * from extraValues appear. The record line is always added. Column 4 picks text 7 or text 8
	 * for the status line, the same pair the trophies list uses for earned and not earned.
	 */
	public final void fillDescription(Menu menu, int level) {
		boolean hasPresetScore = GameSession.levelStats[level][1] != 0;
		if (hasPresetScore) {
			menu.addText(GameBase.texts[7][0].concat(": ").concat(String.valueOf(GameSession.levelStats[level][2])), 0);
		}
		menu.addText(GameBase.texts[7][2].concat(": ").concat(GameSession.formatNumber(GameSession.levelRecords[level])), 0);
		if (hasPresetScore) {
			menu.addText(GameBase.texts[7][3].concat(": ").concat(GameSession.formatNumber(GameSession.levelStats[level][1])), 0);
			menu.addText(GameBase.texts[7][4].concat(": ").concat(String.valueOf(GameSession.levelStats[level][3])).concat(" ").concat(GameBase.texts[7][5]).concat(" ").concat(String.valueOf(extraValues[level])), 0);
		}
		int suffix = 8;
		if (GameSession.levelStats[level][4] != 0) {
			suffix = 7;
		}
		menu.addText(GameBase.texts[7][6].concat(": ").concat(GameBase.texts[7][suffix]), 0);
		menu.addText(GameBase.texts[7][6].concat(": ").concat(GameBase.texts[2][level]), 0);
		menu.addText(GameBase.texts[3][level], 0);
	}

	/**
	 * Called after the character changes. The title text and centring follow the new character,
	 * and each digit sprite is switched to the new targets. Positions are reset with the same row
	 * spacing buildEditor uses.
	 */
	private void refreshSlots() {
		byte character = GameSession.selectedCharacter;
		if (!editing) {
			MenuItem title = (MenuItem)editorMenu.items.elementAt(titleSlot);
			title.textId = character;
			String characterName = GameBase.texts[1][character];
			title.posX = (short)((GameBase.screenWidth - Font.stringWidth(6, characterName)) / 2);
		}
		Sprite s = (Sprite)((MenuItem)editorMenu.items.elementAt(xSlot)).content;
		s.setSpriteId(digitSprites[GameSession.statTargets[character][0] - GameSession.targetBase]);
		short axisY = (short)(188 + Font.getHeight(4));
		s.x = 245;
		s.y = axisY + 5;
		s.update();
		s = (Sprite)((MenuItem)editorMenu.items.elementAt(ySlot)).content;
		s.setSpriteId(digitSprites[GameSession.statTargets[character][1] - GameSession.targetBase]);
		axisY += (18 + Font.getHeight(4));
		s.x = 245;
		s.y = axisY + 5;
		s.update();
		s = (Sprite)((MenuItem)editorMenu.items.elementAt(zSlot)).content;
		s.setSpriteId(digitSprites[GameSession.statTargets[character][2] - GameSession.targetBase]);
		axisY += (18 + Font.getHeight(4));
		s.x = 245;
		s.y = axisY + 5;
		s.update();
	}

	public final void animationEnded(Sprite s, int animation, int frame) {
		MenuItem item1;
		// Only the sprite of the character item, kind 8, drives character cycling. An animation below
		// the count steps forward, anything else steps back. Example: with 5 characters, stepping
		// back from 0 gives (0 - 1 + 5) % 5 = 4.
		if (editorMenu != null && (item1 = (MenuItem)editorMenu.items.elementAt(characterSlot)).kind == 8 && s == (Sprite)item1.content) {
			characterTurning = false;
			// The turn animation number encodes its direction: the keys set the current index for
			// forward and index plus count for back.
			if (animation < CharacterTable.count) {
				GameSession.selectedCharacter = (byte)((GameSession.selectedCharacter + 1) % CharacterTable.count);
			} else {
				GameSession.selectedCharacter = (byte)((GameSession.selectedCharacter - 1 + CharacterTable.count) % CharacterTable.count);
			}
			// Only in choose mode is the new choice stored under record 2; in edit mode the
			// confirm command saves progress instead.
			if (!editing) {
				saveRecord(2);
			}
			s.setAnimation(GameSession.selectedCharacter);
			s.update();
			refreshSlots();
			refreshEditor();
		}
		MenuItem item2;
		// The carousel follows the same rule as characters. Example: with 6 levels, stepping
		// forward from level 5 gives (5 + 1) % 6 = 0. The description panel and select command are
		// then rebuilt for the new level.
		if (slotMenu != null && (item2 = slotMenu.getItem(0)).kind == 8 && s == (Sprite)item2.content) {
			slotChanged = false;
			if (animation < GameState.levelCount) {
				GameState.currentLevel = (byte)((GameState.currentLevel + 1) % GameState.levelCount);
			} else {
				GameState.currentLevel = (byte)((GameState.currentLevel - 1 + GameState.levelCount) % GameState.levelCount);
			}
			s.setAnimation(GameState.currentLevel);
			s.update();
			buildHeader(GameState.currentLevel);
			setHeaderPanel(slotMenu, GameState.currentLevel);
			slotMenu.refresh();
		}
	}

	/**
	 * Routes keys by menu. Slides take keys directly. The editor and carousel interpret the arrow
	 * codes themselves, where 3 and 17 move up, 9 and 18 down, 5 and 19 left and 7 and 20 right,
	 * matching the codes the arrow hit rects send. The main menu moves along its button grid, and
	 * other menus use GameBase.
	 */
	public final void keyPressed(Menu menu, int key) {
		if (menu == slideMenu) {
			slideMenu.handleKey((MenuItem)null, key);
			return;
		}
		if (menu == editorMenu) {
			int sel = editorMenu.selectedIndex;
			// Up cycles focus z, y, x, z and down cycles x, y, z, x. Each move takes the spare
			// point from the old stat and gives it to the new one, except that a finished stat
			// never holds it. Example: at x with stats (3, 2, 4), down gives (2, 3, 4) with y
			// focused.
			if (editing && (sel == xSlot || sel == ySlot || sel == zSlot)) {
				switch (key) {
					case 3:
					case 17: {
						if (editorMenu.selectedIndex == zSlot) {
							editorMenu.selectedIndex = ySlot;
							if (!doneZ) {
								GameSession.characterStats[GameSession.selectedCharacter][2]--;
							}
							if (!doneY) {
								GameSession.characterStats[GameSession.selectedCharacter][1]++;
							}
							refreshEditor();
						} else if (editorMenu.selectedIndex == ySlot) {
							if (!doneY) {
								GameSession.characterStats[GameSession.selectedCharacter][1]--;
							}
							if (!doneX) {
								GameSession.characterStats[GameSession.selectedCharacter][0]++;
							}
							editorMenu.selectedIndex = xSlot;
							refreshEditor();
						} else if (editorMenu.selectedIndex == xSlot) {
							if (!doneX) {
								GameSession.characterStats[GameSession.selectedCharacter][0]--;
							}
							if (!doneZ) {
								GameSession.characterStats[GameSession.selectedCharacter][2]++;
							}
							editorMenu.selectedIndex = zSlot;
							refreshEditor();
						}
						editorMenu.selected = (MenuItem)editorMenu.items.elementAt(editorMenu.selectedIndex);
						return;
					}
					case 9:
					case 18: {
						if (editorMenu.selectedIndex == xSlot) {
							editorMenu.selectedIndex = ySlot;
							if (!doneX) {
								GameSession.characterStats[GameSession.selectedCharacter][0]--;
							}
							if (!doneY) {
								GameSession.characterStats[GameSession.selectedCharacter][1]++;
							}
							refreshEditor();
						} else if (editorMenu.selectedIndex == ySlot) {
							editorMenu.selectedIndex = zSlot;
							if (!doneY) {
								GameSession.characterStats[GameSession.selectedCharacter][1]--;
							}
							if (!doneZ) {
								GameSession.characterStats[GameSession.selectedCharacter][2]++;
							}
							refreshEditor();
						} else if (editorMenu.selectedIndex == zSlot) {
							editorMenu.selectedIndex = xSlot;
							if (!doneZ) {
								GameSession.characterStats[GameSession.selectedCharacter][2]--;
							}
							if (!doneX) {
								GameSession.characterStats[GameSession.selectedCharacter][0]++;
							}
							refreshEditor();
						}
						editorMenu.selected = (MenuItem)editorMenu.items.elementAt(editorMenu.selectedIndex);
						return;
					}
					// Other keys reach the menu only for an unlocked character and while no turn
					// is running.
					default: {
						boolean unlocked = GameSession.characterStats[GameSession.selectedCharacter][3] != 0;
						if (!characterTurning && unlocked) {
							editorMenu.handleKey((MenuItem)null, key);
						}
						return;
					}
				}
			}
			if (!editing && editorMenu.selectedIndex == characterSlot) {
				Sprite s = (Sprite)editorMenu.selected.content;
				switch (key) {
					case 3:
					case 17: {
						boolean unlocked = GameSession.characterStats[GameSession.selectedCharacter][3] != 0;
						if (editing && !characterTurning && unlocked && editorMenu.selectedIndex == characterSlot) {
							editorMenu.selectedIndex = zSlot;
							editorMenu.selected = (MenuItem)editorMenu.items.elementAt(editorMenu.selectedIndex);
							return;
						}
						break;
					}
					case 5:
					case 19: {
						// characterTurning works like slotChanged for the character sprite. One press
						// starts the animation, and animationEnded re-arms it.
						if (!characterTurning) {
							s.setAnimation(GameSession.selectedCharacter + CharacterTable.count);
							characterTurning = true;
							return;
						}
						break;
					}
					case 7:
					case 20: {
						if (!characterTurning) {
							s.setAnimation(GameSession.selectedCharacter);
							characterTurning = true;
							return;
						}
						break;
					}
					default: {
						if (!characterTurning) {
							editorMenu.handleKey((MenuItem)null, key);
						}
						break;
					}
				}
			}
			return;
		}
		if (menu == mainMenu) {
			navigateButtons(key);
			return;
		}
		// Up and down scroll the description panel, not the carousel. Left steps back one level
		// and right steps forward, as animationEnded decodes the animation number.
		if (menu == slotMenu) {
			Sprite s = (Sprite)slotMenu.getItem(0).content;
			switch (key) {
				case 3:
				case 9:
				case 17:
				case 18: {
					super.keyPressed(headerMenu, key);
					return;
				}
				case 5:
				case 19: {
					// The first arrow press starts the turn animation, numbered currentLevel +
					// levelCount for one direction. Later presses are ignored until animationEnded
					// clears slotChanged.
					if (!slotChanged) {
						s.setAnimation(GameState.currentLevel + GameState.levelCount);
						slotChanged = true;
						return;
					}
					break;
				}
				case 7:
				case 20: {
					if (!slotChanged) {
						s.setAnimation(GameState.currentLevel);
						slotChanged = true;
						return;
					}
					break;
				}
				default: {
					super.keyPressed(slotMenu, key);
					break;
				}
			}
			return;
		}
		super.keyPressed(menu, key);
	}

	/**
	 * Moves focus around the main screen by a fixed neighbour table for each arrow direction. The
	 * table changes with which link buttons exist: the secondary link only under language code
	 * "en", the primary link whenever it is set. Any button with no neighbour listed keeps focus,
	 * and the index is resynced from the selected item at the end.
	 */
	private final void navigateButtons(int key) {
		switch (key) {
			case 3:
			case 17: {
				String lang = GameBase.languageCodes[GameBase.languageIndex].toLowerCase();
				if (mainMenu.selected == playItem) {
					mainMenu.selected = quitItem;
				} else if (mainMenu.selected == settingsItem) {
					mainMenu.selected = helpItem;
				} else if (mainMenu.selected == helpItem) {
					mainMenu.selected = aboutItem;
				} else if (mainMenu.selected == quickRaceItem) {
					mainMenu.selected = trophiesItem;
				} else if (GameBase.primaryLink != null && mainMenu.selected == trophiesItem) {
					mainMenu.selected = linkItem;
				} else if (lang.equals("en") && GameBase.secondaryLink != null && GameBase.primaryLink == null && mainMenu.selected == trophiesItem) {
					mainMenu.selected = secondLinkItem;
				} else if (mainMenu.selected == trophiesItem) {
					mainMenu.selected = playItem;
				} else if (mainMenu.selected == quitItem) {
					mainMenu.selected = settingsItem;
				} else if (mainMenu.selected == aboutItem) {
					mainMenu.selected = quickRaceItem;
				} else if (lang.equals("en") && GameBase.secondaryLink != null) {
					if (GameBase.primaryLink != null) {
						if (mainMenu.selected == linkItem) {
							mainMenu.selected = secondLinkItem;
						} else if (mainMenu.selected == secondLinkItem) {
							mainMenu.selected = playItem;
						}
					} else if (mainMenu.selected == secondLinkItem) {
						mainMenu.selected = playItem;
					}
				} else if (GameBase.primaryLink != null && mainMenu.selected == linkItem) {
					mainMenu.selected = playItem;
				}
				break;
			}
			case 5:
			case 19: {
				String lang = GameBase.languageCodes[GameBase.languageIndex].toLowerCase();
				if (mainMenu.selected == playItem) {
					mainMenu.selected = quickRaceItem;
				} else if (mainMenu.selected == settingsItem) {
					mainMenu.selected = playItem;
				} else if (GameBase.primaryLink != null && mainMenu.selected == aboutItem) {
					mainMenu.selected = linkItem;
				} else if (mainMenu.selected == aboutItem) {
					mainMenu.selected = helpItem;
				} else if (mainMenu.selected == trophiesItem) {
					mainMenu.selected = settingsItem;
				} else if (mainMenu.selected == quitItem) {
					mainMenu.selected = trophiesItem;
				} else if (mainMenu.selected == helpItem) {
					mainMenu.selected = quitItem;
				} else if (GameBase.primaryLink != null && mainMenu.selected == linkItem) {
					mainMenu.selected = helpItem;
				} else if (lang.equals("en") && GameBase.secondaryLink != null) {
					if (mainMenu.selected == quickRaceItem) {
						mainMenu.selected = secondLinkItem;
					} else if (mainMenu.selected == secondLinkItem) {
						mainMenu.selected = aboutItem;
					}
				} else if (mainMenu.selected == quickRaceItem) {
					mainMenu.selected = aboutItem;
				}
				break;
			}
			case 7:
			case 20: {
				String lang = GameBase.languageCodes[GameBase.languageIndex].toLowerCase();
				if (mainMenu.selected == playItem) {
					mainMenu.selected = settingsItem;
				} else if (mainMenu.selected == settingsItem) {
					mainMenu.selected = trophiesItem;
				} else if (mainMenu.selected == trophiesItem) {
					mainMenu.selected = quitItem;
				} else if (mainMenu.selected == quitItem) {
					mainMenu.selected = helpItem;
				} else if (GameBase.primaryLink != null && mainMenu.selected == helpItem) {
					mainMenu.selected = linkItem;
				} else if (mainMenu.selected == helpItem) {
					mainMenu.selected = aboutItem;
				} else if (mainMenu.selected == quickRaceItem) {
					mainMenu.selected = playItem;
				} else if (lang.equals("en") && GameBase.secondaryLink != null && mainMenu.selected == aboutItem) {
					mainMenu.selected = secondLinkItem;
				} else if (mainMenu.selected == aboutItem) {
					mainMenu.selected = quickRaceItem;
				} else if (lang.equals("en") && GameBase.secondaryLink != null) {
					if (GameBase.primaryLink != null) {
						if (mainMenu.selected == secondLinkItem) {
							mainMenu.selected = quickRaceItem;
						} else if (mainMenu.selected == linkItem) {
							mainMenu.selected = aboutItem;
						}
					} else if (mainMenu.selected == secondLinkItem) {
						mainMenu.selected = quickRaceItem;
					}
				} else if (GameBase.primaryLink != null && mainMenu.selected == linkItem) {
					mainMenu.selected = aboutItem;
				}
				break;
			}
			case 9:
			case 18: {
				String lang = GameBase.languageCodes[GameBase.languageIndex].toLowerCase();
				if (mainMenu.selected == settingsItem) {
					mainMenu.selected = quitItem;
				} else if (mainMenu.selected == helpItem) {
					mainMenu.selected = settingsItem;
				} else if (mainMenu.selected == quickRaceItem) {
					mainMenu.selected = aboutItem;
				} else if (mainMenu.selected == trophiesItem) {
					mainMenu.selected = quickRaceItem;
				} else if (mainMenu.selected == quitItem) {
					mainMenu.selected = playItem;
				} else if (mainMenu.selected == aboutItem) {
					mainMenu.selected = helpItem;
				} else if (GameBase.primaryLink != null && mainMenu.selected == linkItem) {
					mainMenu.selected = trophiesItem;
				} else if (lang.equals("en") && GameBase.secondaryLink != null) {
					if (GameBase.primaryLink != null) {
						if (mainMenu.selected == playItem) {
							mainMenu.selected = secondLinkItem;
						} else if (mainMenu.selected == secondLinkItem) {
							mainMenu.selected = linkItem;
						}
					} else if (mainMenu.selected == playItem) {
						mainMenu.selected = secondLinkItem;
					} else if (mainMenu.selected == secondLinkItem) {
						mainMenu.selected = trophiesItem;
					}
				} else if (GameBase.primaryLink != null) {
					if (mainMenu.selected == playItem) {
						mainMenu.selected = linkItem;
					}
				} else if (mainMenu.selected == playItem) {
					mainMenu.selected = trophiesItem;
				}
				break;
			}
			default: {
				// Codes 14 and 15, which the top and bottom hit rects send, are ignored on the
				// main screen.
				if (key != 14 && key != 15) {
					super.keyPressed(mainMenu, key);
				}
				break;
			}
		}
		mainMenu.selectedIndex = mainMenu.items.indexOf(mainMenu.selected);
	}

	/**
	 * Creates the shared command items once, then the buttons and settings through buildItems,
	 * then the pause menu, the info root menu and the cheat level list. buildItems must run before
	 * buildSettingsMenu(true), because that menu adds soundItem, which buildItems creates. The
	 * play button is focused.
	 */
	public final Menu buildMainMenu() {
		Menu main = newMenu();
		levelSelectItem = GameBase.createItem(16, GameBase.texts[0]);
		continueItem = GameBase.createItem(18, GameBase.texts[0]);
		difficultyLowItem = GameBase.createItem(19, GameBase.texts[0]);
		difficultyMidItem = GameBase.createItem(21, GameBase.texts[0]);
		difficultyHighItem = GameBase.createItem(20, GameBase.texts[0]);
		editorConfirmItem = GameBase.createItem(18, GameBase.texts[0]);
		nextItem = GameBase.createItem(23, GameBase.texts[0]);
		prevItem = GameBase.createItem(10, GameBase.texts[0]);
		pauseSettingsItem = GameBase.createItem(24, GameBase.texts[0]);
		pauseHelpItem = GameBase.createItem(3, GameBase.texts[0]);
		main.rightCommand = quitItem;
		linkConfirmItem = GameBase.createItem(18, GameBase.texts[0]);
		buildItems(main);
		pauseResumeItem = GameBase.createItem(34, GameBase.texts[0]);
		restartItem = GameBase.createItem(43, GameBase.texts[0]);
		pauseExitItem = GameBase.createItem(5, GameBase.texts[0]);
		exitConfirmItem = new MenuItem(0, 14);
		quitConfirmItem = new MenuItem(0, 14);
		restartConfirmItem = new MenuItem(0, 14);
		// backItem and aboutNextItem both lead back to the menu being built, and pauseBackItem
		// leads back to the pause menu.
		backItem = GameBase.createNavItem(10, main);
		aboutNextItem = GameBase.createNavItem(23, main);
		pauseMenu = GameBase.createListMenu();
		pauseMenu.flags |= 1;
		pauseMenu.addItem(pauseResumeItem);
		pauseMenu.addItem(restartItem);
		pauseMenu.addItem(pauseSettingsItem);
		pauseMenu.addItem(pauseHelpItem);
		pauseMenu.addItem(pauseExitItem);
		pauseMenu.layout();
		pauseBackItem = GameBase.createNavItem(10, pauseMenu);
		rootMenu = GameBase.createListMenu();
		rootMenu.flags |= 1;
		rootMenu.rightCommand = backItem;
		rootMenu.owner = this;
		pauseSettingsMenu = buildSettingsMenu(true);
		levelsMenu = GameBase.createListMenu();
		levelsMenu.flags |= 1;
		levelItems = new MenuItem[GameState.levelCount];
		for (int i = 0; i < GameState.levelCount; i++) {
			levelItems[i] = GameBase.createLabelItem(GameBase.texts[7][1] + " " + (i + 1));
			levelsMenu.addItem(levelItems[i]);
		}
		levelsMenu.rightCommand = GameBase.createNavItem(10, main);
		levelsMenu.leftCommand = null;
		levelsMenu.owner = this;
		levelsMenu.layout();
		emptyMenu.leftCommand = backItem;
		main.layout();
		main.selected = playItem;
		main.selectedIndex = main.items.indexOf(playItem);
		return main;
	}

	/**
	 * Rebuilds the main-screen buttons in the current language, which also re-creates the settings
	 * menu and the cheat level list; rebuildMenus calls it on a language change. Link buttons are
	 * added before the fixed buttons, and the logo is the last item, with kind 9.
	 */
	public final void buildItems(Menu main) {
		if (main == null) {
			return;
		}
		main.items.removeAllElements();
		quickRaceItem = createButton(1, 0, GameBase.texts[0]);
		playItem = createButton(0, 5, GameBase.texts[0]);
		trophiesItem = createButton(2, 1, GameBase.texts[0]);
		settingsItem = createButton(24, 2, GameBase.texts[0]);
		helpItem = createButton(3, 3, GameBase.texts[0]);
		aboutItem = createButton(4, 6, GameBase.texts[0]);
		quitItem = createButton(5, 4, GameBase.texts[0]);
		String lang = GameBase.languageCodes[GameBase.languageIndex].toLowerCase();
		if (lang.equals("en")) {
			if (GameBase.primaryLink != null) {
				linkItem = createButton(49, 7, GameBase.texts[0]);
				main.addItem(linkItem);
			}
			if (GameBase.secondaryLink != null) {
				if (secondLinkItem == null) {
					secondLinkItem = createButton(48, 8, GameBase.texts[0]);
				}
				main.addItem(secondLinkItem);
			}
		} else if (GameBase.primaryLink != null) {
			linkItem = createButton(49, 7, GameBase.texts[0]);
			main.addItem(linkItem);
		}
		main.addItem(playItem);
		main.addItem(quickRaceItem);
		main.addItem(settingsItem);
		main.addItem(trophiesItem);
		main.addItem(helpItem);
		main.addItem(aboutItem);
		main.addItem(quitItem);
		Image img = GameBase.icons[3];
		MenuItem logoItem;
		(logoItem = new MenuItem(4, img)).posX = 180;
		logoItem.posY = 2;
		logoItem.kind = 9;
		main.addItem(logoItem);
		main.layout();
		main.selected = playItem;
		main.selectedIndex = main.items.indexOf(playItem);
		resetItem = GameBase.createItem(51, GameBase.texts[0]);
		resetConfirmItem = GameBase.createItem(14, GameBase.texts[0]);
		// soundItem is created only once, so its state survives rebuilds; only its selection is
		// refreshed. The language item is rebuilt each time with one option per language, every
		// option using label 42.
		if (soundItem == null) {
			soundItem = new MenuItem(0, new int[] {
				36, 38, 39, 40
			});
			soundItem.labelId = 37;
			soundItem.style = 3;
			soundItem.focusStyle = 2;
		}
		soundItem.setSelected(GameBase.getSetting(1));
		if (GameBase.languageCount > 1) {
			int[] arr = new int[GameBase.languageCount];
			for (int i = 0; i < GameBase.languageCount; i++) {
				arr[i] = 42;
			}
			languageSelectItem = new MenuItem(0, arr);
			languageSelectItem.labelId = 41;
			languageSelectItem.style = 3;
			languageSelectItem.focusStyle = 2;
		}
		settingsMenu = buildSettingsMenu(false);
		levelsMenu = GameBase.createListMenu();
		levelsMenu.flags |= 1;
		levelItems = new MenuItem[GameState.levelCount];
		for (int i = 0; i < GameState.levelCount; i++) {
			levelItems[i] = GameBase.createLabelItem(GameBase.texts[7][1] + " " + (i + 1));
			levelsMenu.addItem(levelItems[i]);
		}
		levelsMenu.rightCommand = GameBase.createNavItem(10, mainMenu);
		levelsMenu.leftCommand = null;
		levelsMenu.owner = this;
		levelsMenu.layout();
	}

	/**
	 * Preselects the stored difficulty, relying on the low, mid, high order matching values 0 to
	 * 2. Back returns to the stat editor.
	 */
	public final Menu buildDifficultyMenu() {
		Menu menu;
		(menu = GameBase.createListMenu()).flags |= 1;
		menu.addItem(difficultyLowItem);
		menu.addItem(difficultyMidItem);
		menu.addItem(difficultyHighItem);
		menu.leftCommand = GameBase.createItem(0, GameBase.texts[0]);
		menu.rightCommand = GameBase.createNavItem(10, editorMenu);
		menu.owner = this;
		menu.layout();
		menu.selectedIndex = GameSession.difficulty;
		menu.selected = (MenuItem)menu.items.elementAt(menu.selectedIndex);
		return menu;
	}

	/**
	 * The pause variant holds only the sound item. The main variant adds the language item when
	 * there is more than one language, together with flag 64, and the reset item. Both share one
	 * Back item.
	 */
	private Menu buildSettingsMenu(boolean pauseMode) {
		Menu menu;
		(menu = GameBase.createListMenu()).flags |= 1;
		menu.addItem(soundItem);
		if (!pauseMode && GameBase.languageCount > 1) {
			menu.addItem(languageSelectItem);
			menu.flags |= 64;
		}
		if (!pauseMode) {
			menu.addItem(resetItem);
		}
		if (settingsBackItem == null) {
			settingsBackItem = new MenuItem(0, 10);
		}
		menu.rightCommand = settingsBackItem;
		menu.owner = this;
		menu.layout();
		return menu;
	}

	/**
	 * Brings the option items in line with the stored language and sound setting before settings
	 * are shown or rebuilt.
	 */
	private void syncSettingItems() {
		if (languageSelectItem != null) {
			languageSelectItem.setSelected(GameBase.languageIndex);
		}
		soundItem.setSelected(GameBase.getSetting(1));
	}

	/**
	 * Reads one record in exactly the field order writeState uses for the same key; any change
	 * must be made in both. A null record leaves all current values, typically the defaults, in
	 * place.
	 */
	public final void readState(int key, RecordData in) {
		if (in == null) {
			return;
		}
		switch (key) {
			case 0: {
				in.readBytes(GameBase.saveHeader, 0, GameBase.saveHeader.length);
				GameBase.languageIndex = in.readByte();
				GameBase.settings = in.readSettings();
				GameBase.profileCode = in.readInt();
				GameBase.profileScore = in.readInt();
				break;
			}
			// Record 1 holds five ints per level, four bytes per character, the four flag arrays,
			// one int per entry of levelInfo and the bonus flag. levelRecords is reallocated to
			// that size before it is filled.
			case 1: {
				for (int i = 0; i < GameState.levelCount; i++) {
					for (int j = 0; j < 5; j++) {
						GameSession.levelStats[i][j] = in.readInt();
					}
				}
				for (int i = 0; i < CharacterTable.count; i++) {
					for (int j = 0; j < 4; j++) {
						GameSession.characterStats[i][j] = in.readByte();
					}
				}
				for (int i = 0; i < GameSession.achievements.length; i++) {
					GameSession.achievements[i] = in.readBoolean();
				}
				for (int i = 0; i < GameSession.rewardFlags.length; i++) {
					GameSession.rewardFlags[i] = in.readBoolean();
				}
				for (int i = 0; i < GameSession.tutorialFlags.length; i++) {
					GameSession.tutorialFlags[i] = in.readBoolean();
				}
				for (int i = 0; i < GameSession.bonusFlags.length; i++) {
					GameSession.bonusFlags[i] = in.readBoolean();
				}
				GameSession.levelRecords = new int[GameSession.levelInfo.length];
				for (int i = 0; i < GameSession.levelInfo.length; i++) {
					GameSession.levelRecords[i] = in.readInt();
				}
				GameSession.bonusUnlocked = in.readBoolean();
				break;
			}
			case 2: {
				GameSession.selectedCharacter = in.readByte();
				GameSession.difficulty = in.readByte();
				break;
			}
		}
	}

	/**
	 * Key 0 stores the save header, language, settings and profile values, and clears
	 * settingsDirty because the settings are being written. Key 1 stores progress and key 2 the
	 * chosen character and difficulty.
	 */
	public final void writeState(int key, RecordData out) {
		switch (key) {
			case 0: {
				out.writeBytes(GameBase.saveHeader, 0, GameBase.saveHeader.length);
				out.writeByte(GameBase.languageIndex);
				GameBase.settingsDirty = false;
				out.writeSettings(GameBase.settings);
				out.writeInt(GameBase.profileCode);
				out.writeInt(GameBase.profileScore);
				break;
			}
			case 1: {
				for (int i = 0; i < GameState.levelCount; i++) {
					for (int j = 0; j < 5; j++) {
						out.writeInt(GameSession.levelStats[i][j]);
					}
				}
				for (int i = 0; i < CharacterTable.count; i++) {
					for (int j = 0; j < 4; j++) {
						out.writeByte(GameSession.characterStats[i][j]);
					}
				}
				for (int i = 0; i < GameSession.achievements.length; i++) {
					out.writeBoolean(GameSession.achievements[i]);
				}
				for (int i = 0; i < GameSession.rewardFlags.length; i++) {
					out.writeBoolean(GameSession.rewardFlags[i]);
				}
				for (int i = 0; i < GameSession.tutorialFlags.length; i++) {
					out.writeBoolean(GameSession.tutorialFlags[i]);
				}
				for (int i = 0; i < GameSession.bonusFlags.length; i++) {
					out.writeBoolean(GameSession.bonusFlags[i]);
				}
				for (int i = 0; i < GameSession.levelInfo.length; i++) {
					out.writeInt(GameSession.levelRecords[i]);
				}
				out.writeBoolean(GameSession.bonusUnlocked);
				break;
			}
			case 2: {
				out.writeByte(GameSession.selectedCharacter);
				out.writeByte(GameSession.difficulty);
				break;
			}
		}
	}

	/**
	 * Fills twenty text tables from the source. The link confirm menu is discarded because its
	 * prompt was built from the old texts; the link branches build it again before use.
	 */
	public final void loadStrings(DataSource source) {
		if (GameBase.texts == null) {
			GameBase.texts = new String[20][];
		}
		for (int i = 0; i < GameBase.texts.length; i++) {
			GameBase.texts[i] = GameBase.readTexts(GameBase.texts[i], source);
		}
		linkConfirmMenu = null;
	}

	/**
	 * Nothing happens before the main menu exists. Afterwards the language item is focused so that
	 * settings reopen on it after a language switch.
	 */
	public final void rebuildMenus() {
		if (mainMenu != null) {
			buildItems(mainMenu);
			syncSettingItems();
			settingsMenu.selected = languageSelectItem;
			settingsMenu.selectedIndex = settingsMenu.items.indexOf(languageSelectItem);
		}
	}

	/**
	 * The reading order is fixed: level count first, then the session data, then the menu images,
	 * and the source is closed at the end.
	 */
	public final void loadData(DataSource source) {
		GameState.levelCount = source.readInt();
		GameSession.load(source);
		introImage = loadImage(9);
		panelImage = loadImage(8);
		frameImage = loadImage(10);
		arrowImage = loadImage(6);
		splashImage = loadImage(7);
		source.close();
	}

	/**
	 * Every sprite needed by the menus is queued before Sprite.finishLoading, which comes last.
	 * The about, help and trophy sprites reuse the button sprites of slots 6, 3 and 1.
	 */
	public final void loadSprites() {
		GameState.loadSprites(spriteIds, true);
		Sprite.load(valueSpriteA);
		Sprite.load(valueSpriteB);
		Sprite.load(levelSprite);
		GameState.loadSprites(digitSprites, true);
		Sprite.load(characterSprite);
		Sprite.load(cursorId);
		Sprite.load(hintByte);
		hintSprite = new Sprite(hintByte);
		hintSprite.setAnimation(0);
		aboutSprite = new Sprite(spriteIds[6]);
		Sprite.load(spriteIds[6]);
		helpSprite = new Sprite(spriteIds[3]);
		Sprite.load(spriteIds[3]);
		trophiesSprite = new Sprite(spriteIds[1]);
		Sprite.load(spriteIds[1]);
		Sprite.finishLoading();
	}

	/**
	 * Draws the background for a menu. The main screen gets the intro image and arrows beside the
	 * focused label. Other menus get the panel image over a fill, and the editor and description
	 * panel get a framed box. Overlays follow: the logo for flag 1, the splash for flag 4096, and
	 * titles with sprites for the about, help and trophy pages.
	 */
	public final void drawScreen(Menu menu) {
		Graphics g;
		(g = Platform.graphics()).setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		if (introImage != null && menu == mainMenu) {
			g.drawImage(introImage, 0, 0, 20);
			if (GameBase.showBanner) {
				Font.drawString(1, GameBase.texts[0][55], 5, 5, 20);
			}
			// The label's text index is kept above bit 16 of textId. Example: a 100 pixel label on
			// a 360 pixel screen starts at 130; with 30 pixel wide arrows the left marker is
			// centred at 110 and the flipped right one starts at 250.
			int textId = mainMenu.selected.textId >> 16;
			int startW = Font.stringWidth(2, GameBase.texts[0][textId]);
			int startX = (GameBase.screenWidth - startW) / 2;
			int arrowY = GameBase.screenHeight - Font.getHeight(2) / 2 - 1;
			int arrowW = GameBase.icons[1].getWidth();
			drawBottom(startX - (arrowW / 3) * 2, arrowY, false);
			drawBottom(startX + startW + (arrowW / 3) * 2, arrowY, true);
		} else if (menu != headerMenu && menu != editorMenu) {
			g.setColor(551776);
			if (panelImage != null) {
				g.fillRect(0, panelImage.getHeight(), GameBase.screenWidth, GameBase.screenHeight - panelImage.getHeight());
				g.drawImage(panelImage, panelImage.getWidth() >> 1, 0, 17);
			} else {
				g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			}
		} else {
			if (menu == editorMenu) {
				g.setColor(551776);
				if (panelImage != null) {
					g.fillRect(0, panelImage.getHeight(), GameBase.screenWidth, GameBase.screenHeight - panelImage.getHeight());
					g.drawImage(panelImage, panelImage.getWidth() >> 1, 0, 17);
				} else {
					g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
				}
			}
			// ox, oy and sw are fixed at zero, so the box spans 300 pixels centred on the screen
			// from y 175 to 293. The halves of frameImage are drawn as the four corners, and the
			// edges are filled and lined in between.
			if (frameImage != null) {
				int ox = 0;
				int oy = 0;
				int sw = 0;
				int halfW = frameImage.getWidth() / 2;
				int frameH = frameImage.getHeight();
				int fg = 0xF7E865;
				int mid = 0xF8E983;
				int dark = 0xF2D14C;
				int centerX = GameBase.screenWidth >> 1;
				g.setColor(fg);
				g.fillRect(centerX - 150 + ox, 175 + oy, 300 - sw, 118);
				g.fillRect(centerX - 150 + ox, 175 + oy - frameH + 1, 300 - sw, frameH - 1 - oy);
				g.fillRect(centerX - 150 + ox, 293 + oy, 300 - sw, frameH - 1 - oy);
				g.setColor(dark);
				g.drawLine(centerX - 150 + ox, 175 + oy - frameH, centerX - 150 + ox + 300 - sw - 1, 175 + oy - frameH);
				g.drawLine(centerX - 150 + ox, 293 + oy + frameH - 1, centerX - 150 + ox + 300 - sw - 1, 293 + oy + frameH - 1);
				g.setColor(fg);
				g.fillRect(centerX - 150 + ox + 300 - sw, 175 + oy, halfW - (3 - sw), 118);
				g.fillRect(centerX - 150 + ox - halfW + (3 - sw), 175 + oy, halfW - (3 - sw), 118);
				g.setColor(dark);
				g.drawLine(centerX - 150 + ox + 300 - sw + halfW - 1, 175 + oy, centerX - 150 + ox + 300 - sw + halfW - 1, 175 + oy + 118 - 1);
				g.drawLine(centerX - 150 + ox - halfW, 175 + oy, centerX - 150 + ox - halfW, 175 + oy + 118 - 1);
				g.setColor(mid);
				g.fillRect(centerX - 150 + ox + 300 - sw + halfW - 3, 175 + oy, 2 - oy, 118);
				g.fillRect(centerX - 150 + ox - halfW + 1, 175 + oy, 2 - oy, 118);
				g.drawRegion(frameImage, 0, 0, halfW - sw, frameH - oy, 0, centerX - 150 + ox - halfW, 175 + oy - frameH, 20);
				g.drawRegion(frameImage, halfW, 0, halfW - sw, frameH - oy, 0, centerX - 150 + ox + 300 - sw, 175 + oy - frameH, 20);
				g.drawRegion(frameImage, halfW, 0, halfW - sw, frameH - oy, 1, centerX - 150 + ox + 300 - sw, 175 + oy + 118, 20);
				g.drawRegion(frameImage, 0, 0, halfW - sw, frameH - oy, 1, centerX - 150 + ox - halfW, 175 + oy + 118, 20);
			}
			// The level's name is wrapped to 250 pixels in font 4 from y 160, and text 6 of the
			// level is drawn on the line after it.
			if (menu == headerMenu) {
				String text = GameBase.texts[5][GameState.currentLevel];
				int totalY = 160;
				String[] wrapped = Menu.wrapText(text, 250, 4);
				for (int i = 0; i < wrapped.length; i++) {
					Font.drawString(4, wrapped[i], GameBase.screenWidth >> 1, totalY, 17);
					totalY += Font.getHeight(4);
				}
				Font.drawString(5, GameBase.texts[6][GameState.currentLevel], GameBase.screenWidth >> 1, totalY, 17);
			}
		}
		if ((menu.flags & 1) != 0) {
			drawLogo(menu);
		}
		if ((menu.flags & 4096) != 0) {
			int cx = GameBase.screenWidth >> 1;
			if (splashImage != null) {
				int totalY = GameBase.screenHeight / 2 - splashImage.getHeight();
				g.drawImage(splashImage, cx, totalY, 17);
			}
		}
		if (menu == GameBase.aboutMenu) {
			int pad = 20;
			int menuY = Font.getHeight(2);
			Font.drawString(2, GameBase.texts[0][4], pad, menuY, 20);
			aboutSprite.setPosition(250, -30);
			aboutSprite.setAnimation(0);
			aboutSprite.update();
		}
		if (menu == GameBase.helpMenu) {
			int pad = 20;
			int menuY = Font.getHeight(2);
			Font.drawString(2, GameBase.texts[0][3], pad, menuY, 20);
			if (GameSession.current == null) {
				helpSprite.setPosition(170, 110);
				helpSprite.setAnimation(0);
				helpSprite.update();
			}
		}
		if (menu == trophiesMenu) {
			int pad = 20;
			int menuY = Font.getHeight(2);
			Font.drawString(2, GameBase.texts[0][2], pad, menuY, 20);
			trophiesSprite.setPosition(330, 110);
			trophiesSprite.setAnimation(0);
			trophiesSprite.update();
		}
	}

	public final void drawLogo(Menu menu) {
		Graphics g = Platform.graphics();
		g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		g.drawImage(GameBase.icons[3], 180, 2, 17);
	}

	public final void paintScreen(Menu menu) {
		// The counter is advanced before the null check, so the blink timing in drawItem
		// keeps running on empty frames.
		drawFlags++;
		if (menu == null) {
			return;
		}
		Graphics g;
		(g = Platform.graphics()).setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		if (menu == editorMenu) {
			drawEditorMenu();
			return;
		}
		if (menu == slotMenu) {
			drawSlotMenu();
			super.paintScreen(headerMenu);
		} else {
			super.paintScreen(menu);
		}
	}

	/**
	 * The carousel sprite is painted after translation and clip are reset, so it lands at absolute
	 * screen coordinates whatever slotMenu.paint left behind. It advances only while a turn is
	 * running, and the arrow markers are placed 85 pixels to either side.
	 */
	private final void drawSlotMenu() {
		drawScreen(slotMenu);
		Graphics g;
		(g = Platform.graphics()).setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		clearBottomBar();
		slotMenu.paint(g);
		MenuItem item = slotMenu.getItem(0);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		item.paint(g, 20, false);
		if (slotChanged) {
			((Sprite)item.content).update();
		}
		Sprite spr = (Sprite)item.content;
		drawMarker(arrowImage, spr.x + 85, spr.y + 58, true);
		drawMarker(arrowImage, spr.x - 85, spr.y + 58, false);
	}

	/**
	 * Each kind-8 sprite advances every frame, except the character sprite, which advances only
	 * while turning. The side markers appear in choose mode, and the cursor with up and down
	 * arrows sits at the right edge beside the focused digit in edit mode.
	 */
	private final void drawEditorMenu() {
		int sel = editorMenu.selectedIndex;
		drawScreen(editorMenu);
		Graphics g;
		(g = Platform.graphics()).setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		clearBottomBar();
		editorMenu.paint(g);
		for (int i = 0; i < editorMenu.items.size(); i++) {
			MenuItem item = (MenuItem)editorMenu.items.elementAt(i);
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
			item.paint(g, 20, false);
			if (item.kind == 8 && (i != characterSlot || characterTurning)) {
				((Sprite)item.content).update();
			}
		}
		if (!editing && sel == characterSlot) {
			Sprite spr = (Sprite)((MenuItem)editorMenu.items.elementAt(editorMenu.selectedIndex)).content;
			drawMarker(arrowImage, spr.x + 85, spr.y + 58, true);
			drawMarker(arrowImage, spr.x - 85, spr.y + 58, false);
		}
		if (editing && (sel == xSlot || sel == ySlot || sel == zSlot)) {
			Sprite spr = (Sprite)((MenuItem)editorMenu.items.elementAt(sel)).content;
			int ax = GameBase.screenWidth - cursorSprite.getWidth();
			int ay = spr.y;
			cursorSprite.setPosition(ax, ay);
			int offset = (spr.getHeight() >> 1) + 2;
			drawTop(ax, ay - offset, false);
			drawTop(ax, ay + offset, true);
		}
	}

	/**
	 * Fills lines with the current level's name (wrapped only when too wide), a blank line, and a
	 * random tip from the level's section. Example: a raw draw of -12 with 5 tips gives 12 % 5 =
	 * 2. drawTipScreen paints these lines.
	 */
	public static final void buildLines() {
		int section = TipTable.sections[GameState.currentLevel];
		int idx = MathUtil.abs(ArrayUtil.random(10)) % GameBase.texts[section].length;
		Vector vec = new Vector();
		// The 40 pixels leave a 20 pixel margin on each side, matching the x of 20 used in
		// drawTipScreen.
		if (Font.stringWidth(1, GameBase.texts[5][GameState.currentLevel]) > GameBase.screenWidth - 40) {
			wrapLines(GameBase.texts[5][GameState.currentLevel], 1, GameBase.screenWidth - 40, vec);
		} else {
			vec.addElement(GameBase.texts[5][GameState.currentLevel]);
		}
		vec.addElement("");
		wrapLines(GameBase.texts[section][idx], 1, GameBase.screenWidth - 40, vec);
		lines = new String[vec.size()];
		for (int j = 0; j < vec.size(); j++) {
			lines[j] = (String)vec.elementAt(j);
		}
	}

	/**
	 * Paints the tip lines from y 90 at x 20 and then centres text 44 on the bottom line, with the
	 * hint sprite placed at its lower right corner.
	 */
	public final void drawTipScreen() {
		Graphics ga;
		(ga = Platform.graphics()).setColor(551776);
		ga.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		int sw = GameBase.screenWidth;
		int sh = GameBase.screenHeight;
		ga.setClip(0, 0, sw, sh);
		ga.drawImage(GameBase.icons[3], 180, 2, 17);
		int y = 90;
		for (int j = 0; j < lines.length; j++) {
			Font.drawString(1, lines[j], 20, y, 20);
			y += Font.getHeight(1);
		}
		String hint = GameBase.texts[0][44];
		int w = Font.stringWidth(2, hint);
		int fh = Font.getHeight(2);
		int hx = (sw - w) / 2;
		int hy = sh - fh - 1;
		hintSprite.setPosition(hx + w, hy + fh);
		hintSprite.update();
		Font.drawString(2, hint, hx, hy, 0);
	}

	/**
	 * Clears the five menu images and starts a new session. resume reloads four of them but not
	 * the splash image.
	 */
	public final GameState reset() {
		arrowImage = null;
		splashImage = null;
		frameImage = null;
		panelImage = null;
		introImage = null;
		GameSession.current = new GameSession();
		return GameSession.current;
	}

	/**
	 * After a race: quick mode returns to the main screen. A race that earned no stat point, or a
	 * character already at all targets, leads to queued slides or the carousel. Otherwise the
	 * editor opens in edit mode; checkDone here has already set the flags it needs.
	 */
	public final void resume() {
		super.resume();
		GameSession.current = null;
		introImage = loadImage(9);
		panelImage = loadImage(8);
		frameImage = loadImage(10);
		arrowImage = loadImage(6);
		GameState.currentLevel = GameSession.lastLevel;
		if (GameSession.quickMode) {
			showMenu(mainMenu);
		} else if (!GameSession.earnedFirstStat && !GameSession.earnedSecondStat && !GameSession.earnedThirdStat || checkDone()) {
			if (slideCount > 0) {
				showMenu(buildSlide(slideIndex));
			} else {
				showMenu(buildLevelMenu());
			}
		} else {
			showMenu(buildEditor(true));
		}
	}

	/**
	 * Copies the current app info, settings and profile values into LinkBuilder before building,
	 * so the text reflects the latest state.
	 */
	public final String buildSaveText() {
		int idx = lastSavedIndex;
		String languageCode = GameBase.languageCodes[GameBase.languageIndex];
		LinkBuilder.appInfo = GameBase.appInfo;
		LinkBuilder.settings = GameBase.settings;
		LinkBuilder.profileCode = GameBase.profileCode;
		LinkBuilder.profileScore = GameBase.profileScore;
		return LinkBuilder.build(idx, languageCode);
	}

	public final void clearIntro() {
		bootImage = null;
	}

	/**
	 * Returns true once the intro is finished. Phase 0 loads the first image and starts the timer.
	 * Phase 1 waits 2500 ms, loads the second image when the language index is valid, and restarts
	 * the timer. Phase 2 advances loadProgress on every call and ends after another 2500 ms.
	 */
	public final boolean updateIntro() {
		int elapsed = (int)Platform.currentTime() - startTime;
		switch (phase) {
			case 0: {
				phase = 1;
				loadIntroImage();
				Platform.repaint();
				startTime = (int)Platform.currentTime();
				return false;
			}
			case 1: {
				if (elapsed > 2500) {
					if (GameBase.languageCodes != null && GameBase.languageIndex >= 0 && GameBase.languageIndex < GameBase.languageCodes.length) {
						bootImage = null;
						bootImage = Platform.loadImage(0, "/splash");
					}
					phase = 2;
					Platform.repaint();
					startTime = (int)Platform.currentTime();
				}
				return false;
			}
			case 2: {
				GameBase.loadProgress++;
				Platform.repaint();
				if (elapsed > 2500) {
					return true;
				}
				return false;
			}
			default: {
				return true;
			}
		}
	}

	public final void drawIntro() {
		if (bootImage == null) {
			return;
		}
		Graphics g;
		(g = Platform.graphics()).setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		switch (phase) {
			case 1: {
				drawIntroLogo();
				break;
			}
			case 2: {
				if (bootImage != null) {
					g.setColor(0);
					g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
					g.drawImage(bootImage, GameBase.screenWidth >> 1, 0, 17);
				}
				// The bar is 80 percent of the screen width and fills over 20 progress steps.
				// Example: on a 360 pixel screen it is 288 wide, and at progress 5 it fills 288 *
				// 5 / 20 = 72 pixels.
				int maxBar = (80 * GameBase.screenWidth) / 100;
				int fill = Math.min(maxBar, (maxBar * GameBase.loadProgress) / 20);
				drawProgress(GameBase.screenWidth / 2, GameBase.screenHeight - 4, maxBar, fill);
				break;
			}
		}
	}

	private void loadIntroImage() {
		bootImage = Platform.loadImage(0, "/br0");
	}

	private void drawIntroLogo() {
		if (bootImage == null) {
			return;
		}
		Graphics g;
		(g = Platform.graphics()).setColor(16777215);
		g.setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		g.drawImage(bootImage, GameBase.screenWidth / 2, GameBase.screenHeight / 2, 3);
	}

	/**
	 * Draws a 4-line bar centred on x inside a dark 6-pixel border, ending 6 pixels above y.
	 * Example: x 180 with width 288 starts at 180 - 145 = 35. The filled part is drawn only when
	 * it is wider than one pixel, and the rest only when something remains.
	 */
	public static final void drawProgress(int x, int y, int barWidth, int filled) {
		Graphics g;
		(g = Platform.graphics()).setClip(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		int startX = x - (barWidth + 2) / 2;
		y -= 6;
		g.setColor(0);
		g.fillRect(startX - 1, y - 1, barWidth + 2, 6);
		for (int i = 0; i < 4; i++) {
			if (filled > 1) {
				g.setColor(highlightColors[i]);
				g.drawLine(startX, y, startX + filled - 1, y);
			}
			if (filled < barWidth) {
				g.setColor(shadowColors[i]);
				g.drawLine(startX + filled, y, startX + barWidth - 1, y);
			}
			y++;
		}
	}

	/**
	 * Lists ten trophies. Each has six text items: the title, a status text that is 7 when earned
	 * and 8 otherwise, the description, and a blank after each.
	 */
	public final Menu buildTrophiesMenu() {
		trophiesMenu = newMenuForLevels();
		trophiesMenu.rightCommand = backItem;
		trophiesMenu.leftCommand = null;
		trophiesMenu.owner = this;
		for (int i = 0; i < 10; i++) {
			int starSlot = (GameSession.achievements[i]) ? 7 : 8;
			trophiesMenu.addText(GameBase.texts[13][i], 3);
			trophiesMenu.addText("", 3);
			trophiesMenu.addText(GameBase.texts[7][starSlot], 6);
			trophiesMenu.addText("", 6);
			trophiesMenu.addText(GameBase.texts[14][i], 1);
			trophiesMenu.addText("", 1);
		}
		trophiesMenu.layout();
		return trophiesMenu;
	}

	public final Menu buildHelp() {
		Menu menu = newMenuForLevels();
		for (int i = 0; i < GameBase.texts[15].length; i++) {
			menu.addText(GameBase.texts[15][i], 1);
			menu.addText("", 1);
		}
		return menu;
	}

	/**
	 * Builds the help page into GameBase.helpMenu so drawScreen can recognise it. nextItem becomes
	 * the right command, which handleAction sets to the back item of the calling menu.
	 */
	public final Menu buildHelpMenu(MenuItem nextItem) {
		GameBase.helpMenu = newMenuForLevels();
		GameBase.helpMenu.rightCommand = nextItem;
		GameBase.helpMenu.leftCommand = null;
		GameBase.helpMenu.owner = this;
		for (int i = 0; i < GameBase.texts[15].length; i++) {
			GameBase.helpMenu.addText(GameBase.texts[15][i], 1);
			GameBase.helpMenu.addText("", 1);
		}
		GameBase.helpMenu.layout();
		return GameBase.helpMenu;
	}

	public final Menu buildAbout() {
		Menu menu = newMenuForLevels();
		if (GameBase.showBanner) {
			menu.addTitle(GameBase.texts[0][55]);
		}
		for (int i = 0; i < GameBase.texts[18].length; i++) {
			menu.addText(GameBase.texts[18][i], 1);
		}
		menu.addText(GameBase.texts[0][29].concat(": ").concat("1.0.32"), 1);
		return menu;
	}

	public final Menu buildSingleMenu(MenuItem prevItem) {
		return buildAboutMenu((MenuItem)null, prevItem);
	}

	/**
	 * Builds into GameBase.aboutMenu so drawScreen can recognise it. The banner title appears only
	 * with showBanner, and a version line follows the texts.
	 */
	public final Menu buildAboutMenu(MenuItem nextItem, MenuItem prevItem) {
		GameBase.aboutMenu = newMenuForLevels();
		GameBase.aboutMenu.rightCommand = prevItem;
		GameBase.aboutMenu.leftCommand = nextItem;
		GameBase.aboutMenu.owner = this;
		if (GameBase.showBanner) {
			GameBase.aboutMenu.addTitle(GameBase.texts[0][55]);
		}
		for (int i = 0; i < GameBase.texts[18].length; i++) {
			GameBase.aboutMenu.addText(GameBase.texts[18][i], 1);
		}
		GameBase.aboutMenu.addText(GameBase.texts[0][29].concat(": ").concat("1.0.32"), 1);
		GameBase.aboutMenu.layout();
		return GameBase.aboutMenu;
	}

	public static final Image loadTexture(int id) {
		return Platform.loadImage(0, "/tx".concat(String.valueOf(id)));
	}

	public static final Image loadImage(int id) {
		return Platform.loadImage(0, "/im".concat(String.valueOf(id)));
	}

	/**
	 * True only while the main button screen is the current menu; hitTest uses this to enable
	 * menuHitBoxes.
	 */
	public static final boolean isShowingMain() {
		if (GameBase.instance.currentMenu != null && GameBase.instance.currentMenu == GameBase.instance.mainMenu) {
			return true;
		}
		return false;
	}

	public static final boolean isDevMode() {
		return devMode;
	}

	public static final void clearBottomBar() {
		Graphics g = Platform.graphics();
		g.setColor(551776);
		g.fillRect(0, GameBase.screenHeight - 0, GameBase.screenWidth, 0);
	}

	/**
	 * Shifts an anchor point in place to the rectangle's top-left and returns the same array. Bit
	 * 8 or 1 moves x left by the full or half width, and bit 32 or 2 moves y up by the full or
	 * half height. Example: {100, 50} with bits 1 and 2 for a 40 by 20 box gives {80, 40}.
	 */
	public static final int[] alignRect(int[] coords, int alignFlags, int width, int height) {
		if ((alignFlags & 8) != 0) {
			coords[0] -= width;
		} else if ((alignFlags & 1) != 0) {
			coords[0] -= width >> 1;
		}
		if ((alignFlags & 32) != 0) {
			coords[1] -= height;
		} else if ((alignFlags & 2) != 0) {
			coords[1] -= height >> 1;
		}
		return coords;
	}

	public static final int[] alignText(int[] coords, int alignFlags, int font, String text) {
		return alignRect(coords, alignFlags, Font.stringWidth(font, text), Font.getHeight(font));
	}

	public static final int[] alignImage(int[] coords, int alignFlags, Image img) {
		return alignRect(coords, alignFlags, img.getWidth(), img.getHeight());
	}

	// widens a hit rectangle to at least 30x30 around its centre
	public static final int[] clampRect(int[] r) {
		if (r[2] < 30) {
			// Subtraction binds tighter than the shift, so this is (30 - r[2]) >> 1. Example: a
			// width of 20 moves x left by 5 and becomes 30.
			r[0] -= 30 - r[2] >> 1;
			r[2] = 30;
		}
		if (r[3] < 30) {
			r[1] -= 30 - r[3] >> 1;
			r[3] = 30;
		}
		return r;
	}

	public static final void initHoverCodes() {
		hoverCodes = new int[5];
		hoverCodes[2] = 19;
		hoverCodes[4] = 20;
		hoverCodes[1] = 16;
		hoverCodes[3] = 18;
		hoverCodes[0] = 17;
	}

	/**
	 * Edges are inclusive, so a rect of width w accepts w + 1 columns.
	 */
	private boolean inside(int x, int y, int[] r) {
		if (x >= r[0] && x <= r[0] + r[2] && y >= r[1] && y <= r[1] + r[3]) {
			return true;
		}
		return false;
	}

	/**
	 * On release the held key is released first. The point is then tested against the top and
	 * bottom rects, the menu item rects, the main-screen boxes and the arrow rects, with later
	 * matches overwriting hoverState. A press sends the resulting code and keeps it, and a release
	 * sends its release and clears it.
	 */
	private void hitTest(int x, int y, boolean press) {
		if (!press && hoverState != -999999) {
			releaseKey(hoverState);
		}
		if (topHitRect != null && inside(x, y, topHitRect)) {
			hoverState = 14;
		} else if (bottomHitRect != null && inside(x, y, bottomHitRect)) {
			hoverState = 15;
		} else {
			// Rects from another menu would select the wrong items, so a count mismatch discards
			// them.
			if (menuHitRects == null || currentMenu == null || currentMenu.items == null || currentMenu.items.size() != menuHitRects.length) {
				menuHitRects = null;
			}

			if (menuHitRects != null) {
				for (int i = 0; i < menuHitRects.length; i++) {
					if (inside(x, y, menuHitRects[i])) {
						if (press) {
							currentMenu.selectedIndex = i;
							currentMenu.selected = currentMenu.getItem(i);
						}
						hoverState = hoverCodes[1];
					}
				}
			}

			if (menuHitBoxes != null && isShowingMain()) {
				for (int i = 0; i < menuHitBoxes.length; i++) {
					if (inside(x, y, menuHitBoxes[i])) {
						boolean used = true;
						if (press) {
							MenuItem target = null;
							switch (i) {
								case 0: target = playItem; break;
								case 1: target = quickRaceItem; break;
								case 2: target = settingsItem; break;
								case 3: target = trophiesItem; break;
								case 4: target = helpItem; break;
								case 5: target = aboutItem; break;
								case 6: target = quitItem; break;
								case 7: target = linkItem; break;
								case 8: target = secondLinkItem; break;
								default: break;
							}
							// A box whose button does not exist, such as an absent link button,
							// does not count as a hit.
							if (target != null) {
								currentMenu.selected = target;
								currentMenu.selectedIndex = currentMenu.items.indexOf(target);
							} else {
								used = false;
							}
						}
						if (used) {
							hoverState = hoverCodes[1];
						}
					}
				}
			}

			// In dev mode every point that misses the top and bottom rects counts as an item hit.
			if (isDevMode()) {
				hoverState = hoverCodes[1];
			}

			if (editorHitRects != null) {
				for (int i = 0; i < editorHitRects.length; i++) {
					if (inside(x, y, editorHitRects[i])) {
						switch (i) {
							case 0: hoverState = hoverCodes[0]; break;
							case 1: hoverState = hoverCodes[3]; break;
							case 2: hoverState = hoverCodes[2]; break;
							case 3: hoverState = hoverCodes[4]; break;
							default: break;
						}
					}
				}
			}
		}

		if (hoverState != -999999) {
			if (press) {
				pressKey(hoverState);
			} else {
				releaseKey(hoverState);
				hoverState = -999999;
			}
		}
	}

	public final void pointerPressed(int x, int y) {
		hitTest(x, y, true);
	}

	public final void pointerReleased(int x, int y) {
		hitTest(x, y, false);
	}

	/**
	 * Forgets every recorded hit rect; the drawing methods re-create the arrow rects on their next
	 * call.
	 */
	public static final void clearHitRects() {
		topHitRect = null;
		bottomHitRect = null;
		menuHitRects = null;
		editorHitRects = null;
	}

	public static final void ensureTopHitRect() {
		if (topHitRect == null) {
			topHitRect = new int[4];
		}
	}

	public static final void ensureBottomHitRect() {
		if (bottomHitRect == null) {
			bottomHitRect = new int[4];
		}
	}

	public static final void ensureEditorHitRects() {
		if (editorHitRects == null) {
			editorHitRects = new int[4][4];
		}
	}
}
