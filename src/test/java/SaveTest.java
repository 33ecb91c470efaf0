/*
 * Checks that saved state survives a restart or a reload. It drives the menus with keys and button
 * clicks, restarts, and checks the restored language, sound level, character and difficulty. It
 * writes progress record 1, wipes memory and reads the record back. It also checks how readTexts
 * refills or replaces arrays, and the share text built from settings and profile values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest extends GameHarness {
	@Test
	public void restartBringsBackLanguageSettingsCharacterAndDifficulty() {
		key(DOWN, FIRE, DOWN, FIRE); // German, then No to the sound question
		clickButton(2);
		key(UP, LEFT, RIGHT_COMMAND); // sound level 3 (top row), Back saves
		GameSession.characterStats[1][3] = 1;
		clickButton(0);
		key(FIRE, RIGHT); // Select the level, turn to the next character
		// Waits at most 20 frames for the turn to the next character to take effect, so the later
		// keys reach the menu that follows.
		for (int i = 0; i < 20 && GameSession.selectedCharacter == 0; i++) {
			frame();
		}
		key(LEFT_COMMAND, DOWN, DOWN, FIRE); // Continue, Hard, start
		assertNotNull(GameBase.activeGame);
		// restart reloads only from saved records, so each value below passes only if it was
		// written to disk.
		restart();
		assertEquals(1, GameBase.languageIndex);
		assertEquals(3, GameBase.settings[1]);
		assertEquals(1, GameSession.selectedCharacter);
		// Hard is two rows down from row 0, giving difficulty 2.
		assertEquals(2, GameSession.difficulty);
	}

	@Test
	public void progressRecordReadsBackWhatWasWritten() {
		GameSession.levelStats[2][1] = 61234;
		GameSession.characterStats[1][0] = 5;
		GameSession.achievements[9] = true;
		GameSession.tutorialFlags[3] = true;
		GameSession.levelRecords[3] = 4321;
		GameSession.bonusUnlocked = true;
		game.saveRecord(1);
		// Both resets clear memory, so the checks below can only pass if readState restores the
		// values from the loaded record.
		GameSession.resetProgress();
		GameSession.resetStats();
		game.readState(1, RecordData.load(1));
		assertEquals(61234, GameSession.levelStats[2][1]);
		assertEquals(5, GameSession.characterStats[1][0]);
		assertTrue(GameSession.achievements[9]);
		assertTrue(GameSession.tutorialFlags[3]);
		assertEquals(4321, GameSession.levelRecords[3]);
		assertTrue(GameSession.bonusUnlocked);
	}

	@Test
	public void readTextsReadsSectionsAndRefillsArraysOfTheSameLength() {
		DataSource in = new DataSource("/texts");
		String[] old = {"a", "b", "c"};
		// Three entries match the old array's length, so it is refilled in place and returned; the
		// middle entry comes back null.
		assertSame(old, GameBase.readTexts(old, in));
		assertArrayEquals(new String[] {"first", null, "two\nlines"}, old);
		String[] other = {"x"};
		// Reading continues in the same stream; the next section has two entries, not one, so a
		// new array is returned.
		String[] second = GameBase.readTexts(other, in);
		assertNotSame(other, second);
		assertArrayEquals(new String[] {"alpha", "beta"}, second);
		in.close();
	}

	@Test
	public void saveTextIsTheShareAddress() {
		GameBase.languageIndex = 1;
		GameBase.settings = new int[] {0, 3, 0, 0, 0, 1};
		GameBase.profileCode = 77;
		GameBase.profileScore = 1234;
		MainMenuScreen.lastSavedIndex = 5;
		// Language index 1 becomes "de", and the settings are joined with commas.
		assertEquals("http://localhost:8080/share?lang=de&index=5&settings=0,3,0,0,0,1&code=77&score=1234", game.buildSaveText());
	}
}
