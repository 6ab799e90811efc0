/*
 * Calls GameFont directly, with no emulator. Font 0 measures 8 px a character and font 1 14 px,
 * and null measures 0. wrapText splits at newlines and at the last space that fits, and returns
 * null for null text. wrapMarkedText strips the BR and C tags and returns the lines plus a
 * per-line centre flag.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** GameFont measures the bitmap fonts and wraps text into lines, honouring the help text's tags. */
public class GameFontTest {
	@Test
	public void bitmapFontsAreFixedPitch() {
		// 3 characters × 8 px = 24 and 2 × 14 px = 28.
		assertEquals(24, GameFont.measureWidth(0, "ABC"));
		assertEquals(28, GameFont.measureWidth(1, "AB"));
		assertEquals(0, GameFont.measureWidth(1, null));
	}

	@Test
	public void wrapBreaksAtTheLastSpaceAndAtNewlines() {
		// 8 px a character: 64 px hold 8 characters
		assertArrayEquals(new String[] {"ONE TWO", "THREE"}, GameFont.wrapText(0, "ONE TWO THREE", 64));
		assertArrayEquals(new String[] {"ABCDEFGHIJ", "KL"}, GameFont.wrapText(0, "ABCDEFGHIJ\nKL", 100));
		assertArrayEquals("a word too long breaks before the overflow",
				new String[] {"ABCDEFGH", "IJ"}, GameFont.wrapText(0, "ABCDEFGHIJ", 64));
		// At 16 px only two characters fit, so each space-separated pair becomes its own line.
		assertArrayEquals("more lines than a tenth of the characters",
				new String[] {"AB", "CD", "EF", "GH"}, GameFont.wrapText(0, "AB CD EF GH", 16));
		assertNull(GameFont.wrapText(0, null, 64));
	}

	@Test
	public void markedTextHonoursBreakAndCentreTags() {
		// The flag array gives 1 for the line tagged C and 0 for the plain one.
		Object[] wrapped = GameFont.wrapMarkedText(0, new String[] {"<C>TITLE<BR>", "LEFT TEXT<BR>"}, 200);
		assertArrayEquals(new String[] {"TITLE", "LEFT TEXT"}, (String[]) wrapped[0]);
		assertArrayEquals(new int[] {1, 0}, (int[]) wrapped[1]);
		// "ABCDEFGHIJ KLMNOP" needs 136 px, over 100, so it breaks at the space after ten
		// characters (80 px).
		Object[] long1 = GameFont.wrapMarkedText(0, new String[] {"ABCDEFGHIJ KLMNOP"}, 100);
		assertArrayEquals(new String[] {"ABCDEFGHIJ", "KLMNOP"}, (String[]) long1[0]);
		// 100 px fits twelve characters (96 px), yet the spaceless line breaks after eleven.
		Object[] long2 = GameFont.wrapMarkedText(0, new String[] {"AB CD<BR>", "ABCDEFGHIJKLMNOP"}, 100);
		assertArrayEquals("a line with no space breaks before its last character",
				new String[] {"AB CD", "ABCDEFGHIJK", "LMNOP"}, (String[]) long2[0]);
	}
}
