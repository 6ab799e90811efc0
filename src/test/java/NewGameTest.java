/*
 * In game 1's new game menu, row 1 cycles the mode with wrap both ways. Back saves it as byte 2 of
 * the record, and reopening reads NORMAL back. START then begins play at level 0 with 3 lives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** MODE cycles EASY / NORMAL / ORIGINAL and is saved; START builds the game screen. */
public class NewGameTest extends Phone {
	@Test
	public void modeCyclesIsSavedAndStartBuildsTheGame() throws Exception {
		startAndAnswer(false);
		openNewGameMenu(1);
		assertEquals("EASY at first", 0, menu().getOptionIndex(1));
		press(DOWN);
		press(LEFT);
		assertEquals("ORIGINAL", 2, menu().getOptionIndex(1));
		// FIRE steps forward like RIGHT, so ORIGINAL (2) wraps to EASY (0).
		press(FIRE);
		assertEquals("EASY again", 0, menu().getOptionIndex(1));
		press(RIGHT);
		assertEquals("NORMAL", 1, menu().getOptionIndex(1));
		press(SOFT_RIGHT);
		await("the main menu", () -> titleScreenId() == 21);
		assertEquals("NORMAL is stored as 1", 1, record()[2]);

		press(FIRE);
		await("the new game menu", () -> titleScreenId() == 22);
		assertEquals("NORMAL read back", 1, menu().getOptionIndex(1));
		press(SOFT_LEFT); // START
		await("the game screen", () -> playState() >= 2);
		assertEquals(3, SystemData.gameSettings.lives);
		assertEquals(0, SystemData.gameSettings.level);
	}
}
