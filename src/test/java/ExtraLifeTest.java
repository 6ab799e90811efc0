import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** One extra life the first time the score passes 1000 (10000 on screen). */
public class ExtraLifeTest extends Phone {
	@Test
	public void extraLifeOnceWhenPassing1000() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(0);
		game.score = 1000;
		await("the score past 1000", () -> game.score > 1000);
		assertEquals(6, game.lives);
		game.score = 1000;
		await("past 1000 again", () -> game.score > 1000);
		Thread.sleep(200);
		assertEquals("only once", 6, game.lives);
	}
}
