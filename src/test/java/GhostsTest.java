import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Ghosts leave the house by dot counters and the idle timer, switch from scatter to chase,
 * are slow in the tunnel, and the first ghost speeds up as the dots run low.
 */
public class GhostsTest extends Phone {
	/** How many of 32 ticks let the ghost move from the given pixel. */
	static int moves(GameSettings game, GhostAI ghost, int x, int y) {
		ghost.posX = x;
		ghost.posY = y;
		ghost.targetX = x / 8;
		ghost.targetY = y / 8;
		int moved = 0;
		for (int bit = 0; bit < 32; bit++) {
			game.stepBit = 1 << bit;
			int before = ghost.posX * 256 + ghost.posY;
			ghost.chooseDirection();
			if (ghost.posX * 256 + ghost.posY != before)
				moved++;
		}
		return moved;
	}

	@Test
	public void ghostsLeaveChaseAndChangeSpeed() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(0);
		GhostAI[] ghosts = game.ghostAIs;
		await("the second ghost to leave at once", () -> ghosts[1].stateInMode != 0);
		assertEquals("the third waits for 30 dots", 0, ghosts[2].stateInMode);
		game.houseDots2 = 29;
		await("the third ghost to leave by its dot counter", () -> ghosts[2].stateInMode != 0);
		assertTrue(game.houseDots2 >= 30);
		assertEquals(0, ghosts[3].stateInMode);

		await("the player to stop at a wall", () -> isBlocked(game));
		await("the fourth ghost to leave by the idle timer", () -> ghosts[3].stateInMode != 0);
		assertTrue("before its 60 dots", game.houseDots3 < 60);
		await("chase after the first scatter", () -> game.modeIndex == 1);

		SystemData.demo.pauseApp(); // stops the loop; the ghost is stepped by hand below
		Thread.sleep(200);
		int normal = moves(game, ghosts[0], 132, 100);
		int tunnel = moves(game, ghosts[0], 36, 124);
		assertTrue("slow in the tunnel: " + tunnel + " < " + normal, tunnel < normal);
		game.dotsEaten = 244 - game.elroy1Dots;
		int elroy = moves(game, ghosts[0], 132, 100);
		assertTrue(game.elroy1);
		assertTrue("faster with few dots left: " + elroy + " > " + normal, elroy > normal);
	}
}
