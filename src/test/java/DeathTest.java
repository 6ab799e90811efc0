/*
 * Stops the game 0 player against a wall, puts ghost 0 on it, and follows the death. The clock
 * holds during the animation, lives fall to 4, and the player goes back to tile 16,24 with eaten
 * dots kept. With lives set to 1, a second catch shows GAME OVER and leaves 0 lives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A ghost stops play, the death runs, a life is lost, the round restarts; no lives, GAME OVER. */
public class DeathTest extends Phone {
	/**
	 * Counts the map cells equal to 64; the test compares this count before and after the restart.
	 */
	static int eatenCells(GameSettings game) {
		int n = 0;
		for (int cell : game.tileMap)
			if (cell == 64)
				n++;
		return n;
	}

	@Test
	public void deathCostsALifeAndTheLastEndsTheGame() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(0);
		PuckmanAI player = game.pacmanAI;
		// A player standing at a wall keeps still, so the position catchPlayer copies is still
		// right when the maze next steps.
		await("the player to stop at a wall", () -> isBlocked(game));
		int eaten = eatenCells(game), dots = game.dotsEaten;
		assertTrue(eaten > 0);
		catchPlayer(game, 0);
		await("the death", () -> player.state == 1);
		// The clock is read once the death starts and compared when the animation phase begins,
		// proving play stopped meanwhile.
		long clock = game.timeLeft;
		await("the death animation", () -> player.phase == 1);
		assertEquals("play stopped", clock, game.timeLeft);
		await("a life lost", () -> game.lives == 4);
		await("the round to restart", () -> playState() == 10);
		assertEquals(16, player.tileX);
		assertEquals(24, player.tileY);
		assertEquals("the eaten dots stay eaten", eaten, eatenCells(game));
		assertEquals(dots, game.dotsEaten);
		await("play again", () -> playState() == 3);

		game.lives = 1;
		await("the player to stop at a wall", () -> isBlocked(game));
		catchPlayer(game, 0);
		assertTrue(dialog(37).startsWith("GAME OVER!"));
		assertEquals(0, game.lives);
	}
}
