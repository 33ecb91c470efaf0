/*
 * Tests the menu flow from a fresh start on empty saves: the language chooser, the sound question,
 * banner mode, the main menu's ring of buttons under arrow keys and pointer clicks, and the
 * confirmations behind Exit and the link button. Printed output is captured to check which address
 * a confirmed link or banner opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

public class MenuFlowTest extends GameHarness {
	@Test
	public void languageChooserSavesTheChoiceAndGoesOnInIt() {
		// With no record 0 the first menu has flag 0x800. Down then Fire picks the second
		// language, which is stored in record 0, and the German texts are loaded at once.
		assertEquals(0x800, menu().flags & 0x800);
		key(DOWN, FIRE);
		assertEquals(1, GameBase.languageIndex);
		assertTrue(new File(saves.getRoot(), "record0").exists());
		assertEquals("Spielen", GameBase.texts[0][0]);
		// The next menu, flag 4096, already shows its first item in the new language.
		assertEquals(4096, menu().flags & 4096);
		assertTrue(shown().startsWith(GameBase.texts[0][35]));
		assertEquals("Spielen", mainLabel());
	}

	@Test
	public void soundQuestionYesSetsTheLevelThenTheMainMenu() {
		// Fire takes the first language and Fire again the first answer, which sets setting 1 to
		// 2.
		key(FIRE, FIRE);
		assertEquals(2, GameBase.getSetting(1));
		assertSame(game.mainMenu, menu());
		// Restarting on the same saves skips the language chooser because record 0 exists.
		restart();
		assertEquals("the language is known: the question comes first", 4096, menu().flags & 4096);
		key(DOWN, FIRE);
		assertEquals("No leaves the sound off", 0, GameBase.getSetting(1));
		assertSame(game.mainMenu, menu());
	}

	@Test
	public void bannerModeShowsTheBannerFirstOnAboutAndOnQuit() {
		GameBase.showBanner = true;
		game.openMenu();
		frame();
		// In banner mode the first screen shows only text 1 of section 19.
		assertEquals(GameBase.texts[19][1] + "\n", shown());
		key(LEFT_COMMAND);
		assertEquals(0x800, menu().flags & 0x800);
		key(FIRE, LEFT_COMMAND, DOWN, FIRE);
		assertSame(game.mainMenu, menu());
		clickButton(5);
		assertTrue(shown().startsWith(GameBase.texts[0][55] + "\n"));
		key(RIGHT_COMMAND);
		// Exit, once confirmed, shows text 0 of section 19 first. The program ends only when Left
		// is pressed on that screen.
		clickButton(6);
		key(LEFT_COMMAND);
		assertEquals(GameBase.texts[19][0] + "\n", shown());
		String out = printed(new Runnable() {
			public void run() {
				key(LEFT_COMMAND);
			}
		});
		// The printed line must be the full address with the English language tag.
		assertEquals("http://localhost:8080/full-edition?lang=en", out.trim());
		assertTrue(Platform.exited);
	}

	@Test
	public void arrowsAndPointerMoveRoundTheMainMenu() {
		toMainMenu();
		assertEquals(GameBase.texts[0][0], mainLabel());
		// Nine Right steps come back to Play, and text 48 is among them in English.
		String ring = ringLabels(9);
		assertTrue("English holds News in the ring: " + ring, ring.contains(GameBase.texts[0][48] + ","));
		assertTrue(ring.endsWith(GameBase.texts[0][0] + ","));
		key(RIGHT);
		assertEquals(GameBase.texts[0][24], mainLabel());
		key(LEFT, UP);
		assertEquals(GameBase.texts[0][5], mainLabel());
		// Clicking the middle of editorHitRects[3] works like the Right key and moves the
		// selection on to text 3.
		int[] rightArrow = MainMenuScreen.editorHitRects[3];
		click(rightArrow[0] + rightArrow[2] / 2, rightArrow[1] + rightArrow[3] / 2);
		assertEquals(GameBase.texts[0][3], mainLabel());
		clickButton(3);
		assertNotSame(game.mainMenu, menu());
		assertTrue(shown().startsWith(GameBase.texts[13][0]));
	}

	@Test
	public void inGermanRightGoesRoundTheRingWithoutNews() {
		// German, then No to the sound question.
		key(DOWN, FIRE, DOWN, FIRE);
		// In German, eight steps make the full round, one fewer than in English.
		String ring = ringLabels(8);
		assertTrue(ring, ring.endsWith("Spielen,"));
	}

	@Test
	public void inGermanWithoutTheFirstLinkUpFromTrophiesGoesToPlay() {
		// With no primary link set, Up from Trophies lands on Play.
		GameBase.primaryLink = null;
		key(DOWN, FIRE, DOWN, FIRE);
		key(RIGHT, RIGHT);
		assertEquals("Trophäen", mainLabel());
		key(UP);
		assertEquals("Spielen", mainLabel());
	}

	/**
	 * Presses Right count times on the main menu, each step on a button that the menu holds: the
	 * labels, each followed by a comma.
	 */
	private String ringLabels(int count) {
		String labels = "";
		for (int i = 0; i < count; i++) {
			key(RIGHT);
			// Each step must rest on a button that the menu still holds, so the ring never selects
			// a removed button.
			assertTrue("step " + i + " after " + labels, game.mainMenu.items.contains(game.mainMenu.selected));
			labels += mainLabel() + ",";
		}
		return labels;
	}

	@Test
	public void exitAsksAndOnlyYesEndsTheProgram() {
		toMainMenu();
		clickButton(6);
		// Right declines the Exit question and goes back to the main menu with the program still
		// running.
		key(RIGHT_COMMAND);
		assertSame(game.mainMenu, menu());
		assertFalse(Platform.exited);
		clickButton(6);
		key(LEFT_COMMAND);
		assertTrue(Platform.exited);
	}

	@Test
	public void linkButtonAsksThenOpensTheAddress() {
		toMainMenu();
		clickButton(7);
		// Only the first four characters of text 46 are compared.
		assertTrue(shown().startsWith(GameBase.texts[0][46].substring(0, 4)));
		String out = printed(new Runnable() {
			public void run() {
				key(LEFT_COMMAND);
			}
		});
		assertEquals("http://localhost:8080/more-games", out.trim());
		// After the address is printed, Right leaves the question and returns to the main menu.
		key(RIGHT_COMMAND);
		assertSame(game.mainMenu, menu());
	}
}
