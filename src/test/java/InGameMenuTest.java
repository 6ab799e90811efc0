/*
 * Starts game 0 with sound on and opens the in-game menu with the left soft key. BUY sends game
 * 0's link while the clock holds, RESUME returns to play and OPTIONS toggles sound and saves it.
 * HELP opens a text and backs out twice, and END GAME asks first, showing GAME OVER on Yes.
 * Backing out keeps the row selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu offers BUY, RESUME, OPTIONS, HELP and END GAME. */
public class InGameMenuTest extends Phone {
	/**
	 * Chooses a row and waits for GameScreen's screenState to match; -1 stands for play with no
	 * overlay.
	 */
	static void select(int row, int screen) throws Exception {
		choose(row);
		await("screen " + screen, () -> gameScreenState() == screen);
	}

	@Test
	public void menuRowsLeadToTheirScreensAndEndGameAsks() throws Exception {
		startAndAnswer(true);
		GameSettings game = newGame(0);
		press(SOFT_LEFT);
		await("the in-game menu", () -> gameScreenState() == 27);
		long clock = game.timeLeft;
		Thread.sleep(500);
		assertEquals("the clock is held", clock, game.timeLeft);
		for (int i = 0; i < 5; i++)
			press(DOWN);
		assertEquals("five rows, wrapping", 0, menu().getSelectedIndex());
		// Five DOWN presses bring the selection back to row 0, so FIRE picks BUY.
		press(FIRE); // BUY
		await("the buy link", () -> requests.contains("http://buy.example/game0"));
		select(1, -1); // RESUME
		press(SOFT_LEFT);
		await("the in-game menu", () -> gameScreenState() == 27);

		select(2, 23); // OPTIONS
		// Sound began on, so RIGHT turns it off, and byte 0 of the record is saved at once.
		press(RIGHT);
		assertFalse(SystemData.soundOn);
		assertEquals(0, record()[0]);
		press(SOFT_RIGHT);
		await("the in-game menu", () -> gameScreenState() == 27);
		assertEquals(2, menu().getSelectedIndex());

		select(3, 25); // HELP
		press(FIRE);
		await("the help text", () -> gameScreenState() == 26 && menu().isClosed());
		press(SOFT_RIGHT);
		await("the help topics", () -> gameScreenState() == 25);
		press(SOFT_RIGHT);
		await("the in-game menu", () -> gameScreenState() == 27);
		assertEquals(3, menu().getSelectedIndex());

		select(4, 31); // END GAME
		press(SOFT_RIGHT); // No
		await("the in-game menu", () -> gameScreenState() == 27);
		select(4, 31);
		press(SOFT_LEFT); // Yes
		assertTrue(dialog(37).startsWith("GAME OVER!"));
	}
}
