import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player moves by the keys and eats dots for points while the clock runs; the HUD shows them. */
public class PlayTest extends Phone {
	@Test
	public void playerMovesEatsDotsAndTheClockRuns() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(0);
		assertEquals("EASY gives 5 lives", 5, game.lives);
		freezeGhosts(game);
		PuckmanAI player = game.pacmanAI;
		await("dots eaten on the way", () -> game.dotsEaten >= 3);
		assertEquals("a dot is worth 1 (shown 10)", game.dotsEaten, game.score);
		long clock = game.timeLeft;
		Thread.sleep(500);
		assertTrue("the clock runs", game.timeLeft <= clock - 300);

		press(RIGHT); // the other way along the row
		int x = player.tileX;
		await("the player to turn back", () -> player.tileX < x - 1);
		press('4'); // and back again by the number key
		int back = player.tileX;
		await("the player to turn again", () -> player.tileX > back + 1);
		assertEquals("no life lost on the way", 5, game.lives);

		int[] score = {224, 25}, clockDigit = {17, 25}, life = {30, 285}, fruit = {205, 285};
		for (int[] p : new int[][] {score, clockDigit, life, fruit})
			assertTrue("HUD drawn at " + p[0] + "," + p[1], pixel(p[0], p[1]) != 0);
	}
}
