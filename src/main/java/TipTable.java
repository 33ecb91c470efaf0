/**
 * Per level, the text section that holds its tips, read from the resource data by
 * GameSession.load.
 */
public final class TipTable {
	public static int[] sections;
}
