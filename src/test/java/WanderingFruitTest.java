import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** In game 1, the fruit comes in through a tunnel, wanders the maze and leaves through a tunnel. */
public class WanderingFruitTest extends Phone {
	@Test
	public void fruitWandersInAndOutThroughTunnels() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(1);
		freezeGhosts(game); // so the player lives on
		game.dotsEaten = 69;
		await("the fruit at 70 dots", () -> game.fruitScore != 0);
		FruitAI fruit = game.fruitAI;
		assertTrue("enters at a maze edge", fruit.posXInTiles == 2 || fruit.posXInTiles == 31);
		assertTrue("on a tunnel row", fruit.posYInTiles == 9 || fruit.posYInTiles == 18);
		await("the fruit inside the maze", () -> fruit.posXInTiles > 8 && fruit.posXInTiles < 24);
		int score = game.score;
		int[] last = new int[1];
		await("the fruit to leave", 45000, () -> {
			last[0] = fruit.posXInTiles;
			return game.fruitScore == 0;
		});
		assertTrue("left at an edge: " + last[0], last[0] <= 2 || last[0] >= 29);
		assertEquals("not eaten", score, game.score);
	}
}
