/**
 * The characters: their count, read from the resource data by GameSession.load.
 */
public final class CharacterTable {
	public static int count;
}
