/*
 * Opens game 0's main menu and checks that its seven entries wrap. NEW GAME, OPTIONS and HELP each
 * open and Back returns to screen 21 with the row kept. PLAY switches flags to 1, and the left
 * soft key comes back to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu's entries lead to their screens and Back returns. */
public class MainMenuTest extends Phone {
	/**
	 * Chooses a row and waits for TitleScreen's screenId; -1 means the title with no menu open.
	 */
	static void openEntry(int index, int screen) throws Exception {
		choose(index);
		await("screen " + screen, () -> titleScreenId() == screen);
	}

	@Test
	public void entriesOpenTheirScreensAndBackReturns() throws Exception {
		startAndAnswer(false);
		openMainMenu(0);
		for (int i = 0; i < 7; i++)
			press(DOWN);
		assertEquals("seven entries, wrapping", 0, menu().getSelectedIndex());

		openEntry(1, 22); // NEW GAME
		press(SOFT_RIGHT);
		await("the main menu", () -> titleScreenId() == 21);
		openEntry(2, 23); // OPTIONS
		press(SOFT_RIGHT);
		await("the main menu", () -> titleScreenId() == 21);
		openEntry(3, 25); // HELP
		press(SOFT_RIGHT);
		await("the main menu", () -> titleScreenId() == 21);
		assertEquals(3, menu().getSelectedIndex());

		openEntry(4, -1); // PLAY the other game
		assertEquals(1, SystemData.flags);
		press(SOFT_LEFT);
		await("the main menu", () -> titleScreenId() == 21);
	}
}
