/*
 * Tests the level and character carousels reached through Play. Left and Right start a turn that
 * takes effect only over the following frames. Turning past either end wraps round. The forward
 * command is offered only on an unlocked entry. Turning the character carousel also writes a save
 * record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

public class CarouselTest extends GameHarness {
	/**
	 * Reads headerMenu by reflection and joins its item texts with a space after each, so a test
	 * can look for part of the shown level description.
	 */
	private String description() throws Exception {
		Menu header = (Menu)field("headerMenu");
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < header.items.size(); i++) {
			all.append(header.getItem(i).getText()).append(' ');
		}
		return all.toString();
	}

	@Test
	public void levelCarouselTurnsAndTheDescriptionFollows() throws Exception {
		toMainMenu();
		clickButton(0);
		assertNotNull("level 0 is unlocked: Select", menu().leftCommand);
		key(RIGHT);
		assertEquals("the turn runs first", 0, GameState.currentLevel);
		// Eight frames let the turn finish; only then does currentLevel move from 0 to 1.
		frames(8);
		assertEquals(1, GameState.currentLevel);
		assertTrue(description().contains(GameBase.texts[3][1].substring(0, 10)));
		assertNull("level 1 is locked: no Select", menu().leftCommand);
		key(LEFT);
		frames(8);
		// From level 1, two Left turns pass level 0 and wrap to level 3.
		key(LEFT);
		frames(8);
		assertEquals("back past the first level to the last", 3, GameState.currentLevel);
	}

	@Test
	public void characterCarouselTurnsAndContinuesOnlyOnUnlocked() throws Exception {
		toMainMenu();
		clickButton(0);
		// Fire on level 0 opens the character editor.
		key(FIRE);
		Menu editor = menu();
		assertNotNull("character 0 is unlocked: Continue", editor.leftCommand);
		key(RIGHT);
		frames(8);
		assertEquals(1, GameSession.selectedCharacter);
		assertNull("character 1 is locked", editor.leftCommand);
		// Turning the carousel alone writes record2 in the temporary saves folder.
		assertTrue("the choice is saved", new File(saves.getRoot(), "record2").exists());
		key(LEFT);
		frames(8);
		key(LEFT);
		frames(8);
		// From character 1, two Left turns reach 0 and then wrap to 2.
		assertEquals(2, GameSession.selectedCharacter);
		key(RIGHT_COMMAND);
		assertSame("Back to the level menu", field("slotMenu"), menu());
	}
}
