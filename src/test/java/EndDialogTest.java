import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** On an end dialog Buy asks the phone to open the buy link and Title returns to the chooser. */
public class EndDialogTest extends Phone {
	@Test
	public void buyOpensTheLinkAndTitleReturnsToTheChooser() throws Exception {
		startAndAnswer(false);
		GameSettings game = newGame(1);
		game.timeLeft = 300;
		await("the TIME UP dialog", () -> gameScreenState() == 35);
		press(SOFT_LEFT);
		await("the buy link", () -> !requests.isEmpty());
		assertEquals(Arrays.asList("http://buy.example/game1"), requests);
		press(SOFT_RIGHT);
		await("the chooser", () -> titleScreenId() == 34);
	}
}
