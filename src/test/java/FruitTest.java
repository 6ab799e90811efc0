import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** In game 0, the fruit stands below the house for 10 s; eating it scores and shows its value for 2 s. */
public class FruitTest extends Phone {
	static final int SCORE_COLOUR = 0x00FFFF;

	@Test
	public void fruitStandsTenSecondsAndScoresWhenEaten() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(0);
		await("the player to stop at a wall", () -> isBlocked(game));
		game.dotsEaten = 69;
		Thread.sleep(300);
		assertEquals("no fruit at 69 dots", 0, game.fruitScore);
		game.dotsEaten = 70;
		await("the first fruit at 70 dots", () -> game.fruitScore != 0);
		long shown = System.currentTimeMillis();
		assertEquals(16, game.fruitAI.posXInTiles);
		assertEquals(18, game.fruitAI.posYInTiles);
		await("the fruit to go", 20000, () -> game.fruitScore == 0);
		assertTrue(System.currentTimeMillis() - shown > 9000);

		press(RIGHT); // back along the row
		game.dotsEaten = 170;
		await("the second fruit at 170 dots", () -> game.fruitScore != 0);
		int score = game.score;
		game.fruitAI.posXInTiles = 18; // on the player's way back
		game.fruitAI.posYInTiles = 24;
		await("the fruit eaten", () -> game.score == score + 10);
		assertEquals(0, game.fruitScore);
		assertEquals("its value shown", SCORE_COLOUR, pixel(120, 171));
		Thread.sleep(1500);
		assertEquals(SCORE_COLOUR, pixel(120, 171));
		await("its value gone", 1500, () -> pixel(120, 171) != SCORE_COLOUR);
	}
}
