/*
 * Starts game 0, pauses the MIDlet so its loop stops, and tests GameScreen's Maze directly. It
 * checks the 32×32 map (walls mirrored, all dots counted), tile and pixel conversions, and the
 * values loadLevel(1) writes. Collisions are checked on single ticks with ghost 0 on the player.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Maze: the decoded map mirrors its halves, the level table sets the speeds, a ghost kills or is eaten. */
public class MazeTest extends Phone {
	/**
	 * Set once in the BeforeClass method; the tests below share and change this one game.
	 */
	static GameSettings game;
	static Maze maze;

	@BeforeClass
	public static void frozenGame() throws Exception {
		startAndAnswer(false);
		game = newGame(0);
		SystemData.demo.pauseApp(); // the tests below step the maze by hand
		Thread.sleep(200);
		maze = (Maze) field(screen(), "maze");
	}

	@Test
	public void mapIsMirroredAndHoldsEveryDot() {
		int dots = 0;
		for (int i = 0; i < 1024; i++) {
			int cell = game.tileMap[i];
			if (cell >= 192)
				assertEquals("wall " + i, cell ^ 1, game.tileMap[992 + (i & 31) * 2 - i]);
			// Only cells 0x10 and 0x14 count as dots not yet eaten.
			if (cell == 0x10 || cell == 0x14)
				dots++;
		}
		assertEquals(game.dotCount, dots + game.dotsEaten);
		assertTrue("the start is open", game.tileMap[maze.tileIndex(16, 24)] < 192);
		// x = −1 wraps to 31, and the index is x*32 + y: 31*32 + 5 = 997.
		assertEquals("indexes wrap", 997, maze.tileIndex(-1, 5));
		// The result matches dividing each coordinate by 8: 100/8 → 12 and 196/8 → 24.
		assertArrayEquals(new int[] {12, 24}, maze.toTile(100, 196));
		assertArrayEquals("the screen mirrors x", new int[] {220, 51}, maze.toPixel(28, 28));
	}

	@Test
	public void levelTableSetsSpeedsTimesAndReleases() {
		maze.loadLevel(1);
		// Each mask is a 32-bit pattern that the speed logic reads against stepBit.
		assertEquals(710224469, game.pacmanAI.normalMask);
		assertEquals(1431655765, game.pacmanAI.powerMask);
		assertEquals(710224469, game.ghostAIs[0].elroy1Mask);
		assertEquals(715806037, game.ghostAIs[0].elroy2Mask);
		assertEquals(1246925989, game.ghostAIs[3].normalMask);
		assertEquals(608735522, game.ghostAIs[3].frightenedMask);
		assertEquals(1143015492, game.ghostAIs[3].tunnelMask);
		assertEquals("switch times halved", 300, game.modeSwitchTimes[0]);
		assertEquals("release counts", 30, game.releaseDots2);
		assertEquals(720, game.powerDuration);
		assertEquals(1, game.mazeIndex);
	}

	/**
	 * Resets the caught ghost, eat pause, ghosts eaten and player state so each case starts fresh.
	 * It then puts ghost 0 on the player, sets its fright and state, and runs one tick.
	 */
	static void ghostOnPlayer(boolean frightened, int state) {
		game.caughtGhost = 0;
		game.eatPauseStep = 0;
		game.ghostsEaten = 0;
		game.pacmanAI.state = 0;
		catchPlayer(game, 0);
		game.ghostAIs[0].isFrightened = frightened;
		game.ghostAIs[0].state = state;
		maze.tick();
	}

	@Test
	public void touchingAGhostKillsUnlessItIsFrightenedOrEyes() {
		ghostOnPlayer(false, 0);
		assertEquals("the player dies", 1, game.pacmanAI.state);
		assertEquals(1, game.caughtGhost);

		int score = game.score;
		ghostOnPlayer(true, 0);
		assertEquals("eaten", 0, game.pacmanAI.state);
		assertEquals(1, game.caughtGhost);
		// The first frightened ghost eaten adds 20 to the score.
		assertEquals(score + 20, game.score);

		// With state 1, which the test calls eyes, caughtGhost stays 0 even on the player.
		ghostOnPlayer(true, 1);
		assertEquals("eyes pass", 0, game.caughtGhost);
	}
}
