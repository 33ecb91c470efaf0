/*
 * Drives the settings, trophies, help and about pages through harness clicks and keys, then checks
 * what is saved to the record files or shown on screen. Record files live in the harness's save
 * folder and are named "record" plus the key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SettingsTest extends GameHarness {
	private File record(int key) {
		return new File(saves.getRoot(), "record" + key);
	}

	@Test
	public void backSavesTheSettingsOnlyWhenChanged() {
		toMainMenu();
		// Record 0 is removed first, so its presence afterwards shows whether Back wrote it.
		assertTrue(record(0).delete());
		clickButton(2);
		key(RIGHT_COMMAND);
		assertFalse("nothing changed, nothing written", record(0).exists());
		clickButton(2);
		key(UP, RIGHT, RIGHT_COMMAND); // the sound row is the top one
		restart();
		// One RIGHT step on the sound row is the value 1 that must come back after restart.
		assertEquals(1, GameBase.settings[1]);
	}

	@Test
	public void languageChoiceSwitchesTheMenusToGerman() {
		toMainMenu();
		clickButton(2);
		key(UP, DOWN, RIGHT); // the language row is the second one
		String[] de = GameBase.readTexts(null, new DataSource("/lang_de"));
		// The main menu item keeps its text index in the upper 16 bits of textId.
		assertEquals(de[game.mainMenu.selected.textId >> 16], mainLabel());
		for (int i = 0; i < game.pauseMenu.items.size(); i++) {
			MenuItem item = game.pauseMenu.getItem(i);
			assertEquals(de[item.textId], item.getText());
		}
		assertTrue(shown(), shown().contains(de[41] + ": " + de[42] + "\n" + de[51]));
	}

	@Test
	public void confirmedResetRestoresTheStartAndIsSaved() {
		toMainMenu();
		GameSession.levelStats[1][0] = 1;
		GameSession.levelRecords[0] = 1000;
		GameSession.characterStats[1][3] = 1;
		game.saveRecord(1);
		clickButton(2);
		// Two rows down is the reset row; FIRE asks and LEFT_COMMAND confirms.
		key(DOWN, DOWN, FIRE, LEFT_COMMAND);
		restart();
		assertEquals(0, GameSession.levelStats[1][0]);
		// The reset puts the level record back to its start value in levelInfo.
		assertEquals(GameSession.levelInfo[0], GameSession.levelRecords[0]);
		assertEquals(0, GameSession.characterStats[1][3]);
	}

	@Test
	public void trophiesPageMarksEarnedOnesAndScrolls() {
		GameSession.achievements[2] = true;
		toMainMenu();
		clickButton(3);
		Menu page = menu();
		// Ten trophies of six items each; the title is item 6*i and the status is item 6*i+2.
		assertEquals(60, page.items.size());
		for (int i = 0; i < 10; i++) {
			assertEquals(GameBase.texts[13][i], page.getItem(6 * i).getText());
			// Only trophy 2 was earned, so only it gets text 7; the others get text 8.
			assertEquals(GameBase.texts[7][i == 2 ? 7 : 8], page.getItem(6 * i + 2).getText());
		}
		// the scroll arrows: rect 1 (more below) and rect 0 (more above)
		assertTrue("longer than the screen", MainMenuScreen.editorHitRects[1][2] > 0);
		// A zero width in column 2 means that arrow is hidden.
		assertEquals(0, MainMenuScreen.editorHitRects[0][2]);
		key(DOWN);
		assertTrue("scrolled down", MainMenuScreen.editorHitRects[0][2] > 0);
		key(RIGHT_COMMAND);
		assertSame(game.mainMenu, menu());
	}

	@Test
	public void helpPageShowsItsLinesAndGoesBack() {
		toMainMenu();
		clickButton(4);
		String page = shown().replace('\n', ' ');
		for (int i = 0; i < GameBase.texts[15].length; i++) {
			assertTrue(GameBase.texts[15][i], page.contains(GameBase.texts[15][i]));
		}
		key(RIGHT_COMMAND);
		assertSame(game.mainMenu, menu());
	}

	@Test
	public void aboutPageShowsTheVersion() {
		toMainMenu();
		clickButton(5);
		assertTrue(shown(), shown().contains("1.0.32"));
	}
}
