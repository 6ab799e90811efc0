/*
 * Adding the JAD line that names Ms. PAC-MAN as Demo-Type skips the chooser and lands on game 1's
 * title. There flags and presetGame are 1 and the left soft key reads Menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Demo-Type selects the game and skips the chooser. */
public class DirectStartTest extends Phone {
	@Test
	public void demoTypeGoesStraightToThatGamesTitle() throws Exception {
		startAndAnswer(true, "Demo-Type: Ms. PAC-MAN");
		await("the title", () -> titleScreenId() == -1 && titleState(3) == 10);
		assertEquals(1, SystemData.flags);
		assertEquals(1, SystemData.presetGame);
		assertEquals("Menu", softKey("left"));
	}
}
