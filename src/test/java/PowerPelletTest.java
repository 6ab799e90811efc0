/*
 * Plants a power pellet on the player's way, then checks that the ghosts are frightened, the
 * 20-then-40 combo for eaten ghosts, their trip home as eyes, and the flash and end of the fright
 * on ghost 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A power pellet frightens and reverses the ghosts; eaten ghosts score a rising combo and go home. */
public class PowerPelletTest extends Phone {
	@Test
	public void ghostsTurnBlueAreEatenAndTheFrightEndsWithAFlash() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(0);
		Maze maze = (Maze) field(screen(), "maze");
		game.tileMap[maze.tileIndex(20, 24)] = 20; // a power pellet on the player's way
		await("the power pellet", () -> game.pacmanAI.powerMode);
		for (GhostAI ghost : game.ghostAIs)
			assertTrue(ghost.isFrightened);
		assertTrue("a ghost still home keeps its reversal", game.ghostAIs[3].changingDirection);

		// Once the player stands at a wall it eats no more dots, so the score saved here grows
		// only by ghost points.
		await("the player to stop at a wall", () -> isBlocked(game));
		int score = game.score;
		catchPlayer(game, 0);
		await("the first ghost eaten", () -> game.score == score + 20);
		await("the eaten-ghost pause to end", () -> game.caughtGhost == 0);
		assertEquals("back home as eyes", 1, game.ghostAIs[0].state);
		catchPlayer(game, 1);
		// The second ghost adds 40, twice the first 20, which makes 60 over the saved score.
		await("the second ghost eaten for double", () -> game.score == score + 60);

		await("a flash", () -> game.ghostAIs[2].mode == 18);
		await("the fright to end", () -> !game.pacmanAI.powerMode);
		assertTrue(!game.ghostAIs[2].isFrightened);
		await("the eyes to reach the house", () -> game.ghostAIs[0].state == 0);
	}
}
