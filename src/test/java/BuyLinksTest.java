/*
 * Drives game 1 from its main menu through BUY and MORE GAMES, then QUIT into the buy-or-exit
 * menu, and picks that menu's first two rows. It checks that the four links reach platformRequest
 * in the order they were picked.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** BUY, MORE GAMES and the buy-or-exit menu hand their links to platformRequest. */
public class BuyLinksTest extends Phone {
	/**
	 * Notes how many requests have arrived before choosing, then waits for the count to grow, so
	 * the next pick cannot run before this row's link lands in the list.
	 */
	static void pick(int row) throws Exception {
		int asked = requests.size();
		choose(row);
		await("a link", () -> requests.size() > asked);
	}

	@Test
	public void linksGoToPlatformRequest() throws Exception {
		startAndAnswer(false);
		openMainMenu(1);
		pick(0); // BUY
		pick(5); // MORE GAMES
		choose(6); // QUIT
		await("the buy-or-exit menu", () -> titleScreenId() == 28);
		for (int i = 0; i < 3; i++)
			press(DOWN);
		assertEquals("three entries, wrapping", 0, menu().getSelectedIndex());
		pick(0);
		pick(1);
		assertEquals(Arrays.asList("http://buy.example/game1",
				"http://wap.store.example/enduser/endUserWMLDir?categoryID=2210",
				"http://buy.example/game0", "http://buy.example/game1"), requests);
	}
}
