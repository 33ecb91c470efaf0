/*
 * Starts MainMenuScreen on a fresh records folder and a 360 by 360 screen. It presses key 16 and
 * steps a frame every 50 ms until a menu appears. Then it checks the intro timing, the load bar,
 * the language chooser flag, and that no game is active.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void introEndsInTheFirstMenu() throws Exception {
		System.setProperty("records.dir", java.nio.file.Files.createTempDirectory("saves").toString());
		GameBase.screenWidth = 360;
		GameBase.screenHeight = 360;
		MainMenuScreen game = new MainMenuScreen();
		MainMenuScreen.initHoverCodes();
		long start = System.currentTimeMillis();
		// The 60 second limit makes a stuck intro fail instead of hanging.
		while (game.currentMenu == null && System.currentTimeMillis() - start < 60000) {
			game.pressKey(16);
			game.nextFrame();
			Thread.sleep(50);
		}
		long took = System.currentTimeMillis() - start;
		assertTrue("the intro lasts 2.5 s + 2.5 s, took " + took, took >= 5000);
		assertTrue("the load bar filled", GameBase.loadProgress >= 20);
		// keys pressed during the intro did nothing: the first start shows the language chooser
		assertEquals(0x800, game.currentMenu.flags & 0x800);
		assertNull(GameBase.activeGame);
	}
}
