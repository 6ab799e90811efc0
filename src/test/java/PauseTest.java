/*
 * In game 0 the right soft key pauses play. It clears the left label, shows Resume and the PAUSED
 * banner, and for a second neither the clock nor the player's x changes. Pressing it again
 * restores both labels, and the clock must drop by more than 200 within 500 ms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The right soft key pauses play (PAUSED banner, clock held) and resumes it. */
public class PauseTest extends Phone {
	@Test
	public void pauseHoldsTheClockAndResumes() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(0);
		press(SOFT_RIGHT);
		assertTrue(game.paused);
		assertNull(softKey("left"));
		assertEquals("Resume", softKey("right"));
		await("the PAUSED banner", () -> field(screen(), "pausedBox") != null);
		long clock = game.timeLeft;
		// The player's pixelX is noted so the test can show that the player, not just the clock,
		// stands still while paused.
		int x = game.pacmanAI.pixelX;
		Thread.sleep(1000);
		assertEquals(clock, game.timeLeft);
		assertEquals(x, game.pacmanAI.pixelX);

		press(SOFT_RIGHT);
		assertFalse(game.paused);
		assertEquals("Pause", softKey("right"));
		assertNotNull(softKey("left"));
		Thread.sleep(500);
		assertTrue("the clock runs again", game.timeLeft < clock - 200);
	}
}
