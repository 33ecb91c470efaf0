/**
 * A session of the game: the level in play and the count of levels, and the race that runs
 * frame by frame while no menu is shown.
 */
public abstract class GameState {
	public static int currentLevel;
	public static int levelCount;

	/**
	 * Loads each sprite of ids through Sprite.load when load is set.
	 */
	public static final void loadSprites(byte[] ids, boolean load) {
		for (int i = 0; load && i < ids.length; i++) {
			Sprite.load(ids[i]);
		}
	}

	/**
	 * Ends the race without a result.
	 */
	public abstract void stop();

	/**
	 * Advances the race one frame and paints it.
	 */
	public abstract void update();

	/**
	 * Takes a key code 1..20 while the race runs with no menu.
	 */
	public abstract void keyPressed(int key);
}
