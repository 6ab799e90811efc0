import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Six help topics per game; text pages scroll, ABOUT shows Internal-Version, Back returns. */
public class HelpTest extends Phone {
	/**
	 * Reads the overlay's private currentItemIdx, which the test treats as the top visible line.
	 */
	static int firstLine() {
		return (Integer) field(menu(), "currentItemIdx");
	}

	@Test
	public void topicsScrollAndShowTheVersion() throws Exception {
		startAndAnswer(false, "Internal-Version: 9.8.7");
		openMainMenu(1);
		for (int i = 0; i < 3; i++)
			press(DOWN);
		press(FIRE);
		await("the help menu", () -> titleScreenId() == 25);
		for (int i = 0; i < 6; i++)
			press(DOWN);
		assertEquals("six topics, wrapping", 0, menu().getSelectedIndex());

		for (int i = 0; i < 3; i++)
			press(DOWN);
		press(FIRE); // CONTROLS
		await("the help text", () -> titleScreenId() == 26);
		assertTrue(menu().isClosed());
		hold(DOWN, 600);
		assertEquals("a held key repeats, to the last full page", 2, firstLine());
		press(DOWN);
		assertEquals(2, firstLine());
		press(UP);
		assertEquals(1, firstLine());
		hold(UP, 600);
		assertEquals("stops at the top", 0, firstLine());

		press(SOFT_RIGHT);
		await("the topics", () -> titleScreenId() == 25);
		// Back returns with CONTROLS, row 3, still selected, so two DOWN presses reach ABOUT at
		// row 5.
		assertEquals(3, menu().getSelectedIndex());
		press(DOWN);
		press(DOWN);
		press(FIRE); // ABOUT
		await("the about text", () -> titleScreenId() == 26);
		String[] lines = (String[]) field(menu(), "opts");
		assertTrue(Arrays.toString(lines), Arrays.asList(lines).contains("9.8.7"));
	}
}
