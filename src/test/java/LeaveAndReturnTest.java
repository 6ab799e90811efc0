/*
 * hideNotify and pauseApp each pause game 0, and while the MIDlet is paused the clock stays put.
 * After startApp, SystemData.paused clears but the game stays paused, showing Resume and the
 * PAUSED banner until that key is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** When the phone hides the canvas or pauses the MIDlet, play pauses; startApp shows it paused. */
public class LeaveAndReturnTest extends Phone {
	@Test
	public void hidingOrPausingPausesPlay() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(0);
		SystemData.gameCanvas.hideNotify();
		assertTrue(game.paused);
		press(SOFT_RIGHT); // Resume
		assertFalse(game.paused);

		SystemData.demo.pauseApp();
		assertTrue(game.paused);
		long clock = game.timeLeft;
		Thread.sleep(500);
		assertEquals(clock, game.timeLeft);
		SystemData.demo.startApp();
		assertFalse(SystemData.paused);
		assertTrue("still paused on return", game.paused);
		assertEquals("Resume", softKey("right"));
		await("the PAUSED banner", () -> field(screen(), "pausedBox") != null);
		press(SOFT_RIGHT);
		assertFalse(game.paused);
	}
}
