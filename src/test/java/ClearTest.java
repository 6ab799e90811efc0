import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Eating the last dot flashes the maze and opens the CLEAR TIME dialog. */
public class ClearTest extends Phone {
	@Test
	public void lastDotFlashesAndShowsTheClearTime() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(1);
		game.dotsEaten = game.dotCount - 1;
		await("the maze to stop", () -> playState() == 12 || playState() == 13);
		await("the flash", () -> playState() >= 14 && playState() < 30);
		String text = dialog(36);
		assertTrue(text, text.matches("(?s)CLEAR TIME: \\d+\\.\\d sec\n.*"));
	}
}
