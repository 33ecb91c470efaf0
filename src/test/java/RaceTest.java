/*
 * Tests the race path. It covers the difficulty choice, quick races with and without the cheat
 * list, the tip screen before a race, and the pause menu. It also covers the spare stat point
 * granted after a race and the news slides that follow first finishes and the last level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class RaceTest extends GameHarness {
	@Test
	public void difficultySavesAndStartsTheChosenLevel() {
		toMainMenu();
		clickButton(0);
		// Fire picks level 0 and Left goes on with character 0. Down, Down, Fire then chooses
		// difficulty 2, which is saved in record 2 before the race starts with no menu shown.
		key(FIRE, LEFT_COMMAND, DOWN, DOWN, FIRE);
		assertEquals(2, GameSession.difficulty);
		assertNotNull(RecordData.load(2));
		assertNotNull(GameBase.activeGame);
		assertNull(menu());
		assertEquals(0, GameState.currentLevel);
	}

	@Test
	public void quickRaceTakesAnUnlockedLevelOrWithCheatsTheList() {
		toMainMenu();
		clickButton(1);
		key(LEFT_COMMAND, FIRE);
		assertTrue(GameSession.quickMode);
		assertEquals("only level 0 is unlocked", 0, GameState.currentLevel);
		// Two Fire presses end the tip screen and the race. A quick race then returns to the main
		// menu.
		key(FIRE, FIRE);
		assertSame("a quick race ends in the main menu", game.mainMenu, menu());
		// After this press, the quick race shows a list of levels headed by text 1 of section 7
		// followed by " 1". Three Down steps and Fire start level 3.
		game.pressKey(10280);
		clickButton(1);
		key(LEFT_COMMAND, FIRE);
		assertTrue(shown().startsWith(GameBase.texts[7][1] + " 1\n"));
		key(DOWN, DOWN, DOWN, FIRE);
		assertEquals(3, GameState.currentLevel);
		assertNotNull(GameBase.activeGame);
	}

	@Test
	public void tipScreenShowsTheLevelAndATipOfItsSectionUntilAKey() throws Exception {
		startRace();
		// The tip screen's lines hold the level name from section 5, an empty line, and then one
		// tip split over the remaining lines.
		String[] lines = (String[])field("lines");
		assertEquals(GameBase.texts[5][0], lines[0]);
		assertEquals("", lines[1]);
		String tip = "";
		for (int i = 2; i < lines.length; i++) {
			tip = (tip + " " + lines[i]).trim();
		}
		// Joining the remaining lines with spaces must give back one whole text of the section
		// that TipTable gives level 0.
		assertTrue(tip, Arrays.asList(GameBase.texts[TipTable.sections[0]]).contains(tip));
		key(LEFT_COMMAND);
		assertNull("the first key only ends the tip screen", menu());
		key(LEFT_COMMAND);
		assertSame(game.pauseMenu, menu());
	}

	@Test
	public void pauseMenuResumesRestartsHelpsAndQuits() {
		startRace();
		// Fire ends the tip screen and Left pauses the race; Fire on the first item resumes it.
		key(FIRE, LEFT_COMMAND);
		assertSame(game.pauseMenu, menu());
		key(FIRE);
		assertNull("Resume", menu());
		GameSession first = GameSession.current;
		// Going through Restart replaces GameSession.current with a new session.
		key(RIGHT_COMMAND, DOWN, FIRE, LEFT_COMMAND);
		assertNotSame("Restart starts a new session", first, GameSession.current);
		assertNull(menu());
		key(FIRE, LEFT_COMMAND, DOWN, FIRE);
		// The pause menu's Settings holds one choice item, shown as label, colon, value.
		assertEquals("Settings: sound only", GameBase.texts[0][37] + ": " + GameBase.texts[0][36] + "\n", shown());
		key(RIGHT_COMMAND);
		assertSame(game.pauseMenu, menu());
		key(DOWN, FIRE);
		assertSame(GameBase.helpMenu, menu());
		key(RIGHT_COMMAND);
		assertSame(game.pauseMenu, menu());
		// The fourth pause item, Quit, abandons the race. It leaves the level's third stat at 0
		// and lastLevel at 0, and a menu stays open.
		key(DOWN, FIRE, LEFT_COMMAND);
		assertNull("Quit gives the race up", GameBase.activeGame);
		assertEquals(0, GameSession.levelStats[0][2]);
		assertEquals(0, GameSession.lastLevel);
		assertNotNull(menu());
	}

	@Test
	public void sparePointMovesWithUpDownAndConfirmGrantsTheTrophy() {
		// targets of character 0 are 5 4 3: its last two stats are finished
		GameSession.characterStats[0] = new byte[] {4, 4, 3, 1};
		startRace();
		// Fire ends the tip screen and Fire ends the race. The spare point then goes on stat 0,
		// taking it from 4 to 5.
		key(FIRE, FIRE);
		byte[] stats = GameSession.characterStats[0];
		assertEquals("the spare point starts on the first stat", 5, stats[0]);
		// Moving down takes the point back from stat 0, which returns to 4. Stat 1 is already at
		// its target of 4, so it gets nothing and no confirm is offered.
		key(DOWN);
		assertEquals(4, stats[0]);
		assertEquals("a finished stat stays", 4, stats[1]);
		assertNull("no confirm on a finished stat", menu().leftCommand);
		key(UP);
		assertEquals(5, stats[0]);
		key(LEFT_COMMAND);
		assertTrue(GameSession.achievements[8]);
		// After a restart on the same saves, both the stat and the trophy are still there, so
		// confirming saved them.
		restart();
		assertEquals(5, GameSession.characterStats[0][0]);
		assertTrue(GameSession.achievements[8]);
	}

	@Test
	public void aFinishedFirstStatTakesNoSparePoint() {
		GameSession.characterStats[0] = new byte[] {5, 3, 3, 1};
		startRace();
		key(FIRE, FIRE);
		byte[] stats = GameSession.characterStats[0];
		// Stat 0 already meets its target of 5, so the point is not placed on it.
		assertEquals("the first stat stays at its target", 5, stats[0]);
		key(DOWN);
		// Down puts the single point on stat 1, taking it from 3 to 4, so the stats read 5 4 3.
		assertEquals("one point in all", "5 4 3", stats[0] + " " + stats[1] + " " + stats[2]);
	}

	@Test
	public void newsSlidesFollowFirstFinishesAndTheLastLevelOnceTheAbout() {
		// All three stats already meet their targets, so the race leads straight to the news
		// slides.
		GameSession.characterStats[0] = new byte[] {5, 4, 3, 1};
		startRace();
		key(FIRE, FIRE);
		assertTrue(shown().startsWith(GameBase.texts[4][1]));
		assertNull("the first slide has no Back", menu().rightCommand);
		key(LEFT_COMMAND);
		assertTrue(shown().startsWith(GameBase.texts[4][2]));
		key(RIGHT_COMMAND);
		assertTrue(shown().startsWith(GameBase.texts[4][1]));
		key(LEFT_COMMAND, LEFT_COMMAND);
		Menu levels = menu();
		assertEquals(1, GameSession.levelStats[1][0]);
		// Marking level 3 in levelStats makes it selectable, so Left from level 0 wraps to it.
		GameSession.levelStats[3][0] = 1;
		key(LEFT);
		frames(8);
		// Fire picks level 3, Left continues, Fire takes Easy, and two more Fire presses finish
		// the race.
		key(FIRE, LEFT_COMMAND, FIRE, FIRE, FIRE);
		key(LEFT_COMMAND);
		assertTrue(shown().startsWith(GameBase.texts[7][17]));
		key(LEFT_COMMAND);
		assertSame("after the game is complete: the about page", GameBase.aboutMenu, menu());
		assertFalse(MainMenuScreen.gameComplete);
		assertNotSame(levels, menu());
	}
}
