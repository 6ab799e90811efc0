/*
 * Nearly drains the clock, waits for the TIME UP dialog, then checks that the clock sits at 0 and
 * the player no longer moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** When the clock reaches 0 the TIME UP dialog opens. */
public class TimeUpTest extends Phone {
	@Test
	public void clockAtZeroOpensTimeUp() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(0);
		game.timeLeft = 700;
		assertTrue(dialog(35).startsWith("TIME UP!"));
		assertEquals(0, game.timeLeft);
		int x = game.pacmanAI.pixelX;
		Thread.sleep(300);
		assertEquals("play stopped", x, game.pacmanAI.pixelX);
	}
}
