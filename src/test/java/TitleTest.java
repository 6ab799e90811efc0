/*
 * Starts with sound on, then checks the prompt's delay, the sound and vibration toggles with their
 * saved byte, and both keys into the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The prompt blinks after 3 s, Menu or FIRE opens the main menu, * and # toggle sound and vibration. */
public class TitleTest extends Phone {
	@Test
	public void promptBlinksKeysToggleAndMenuOpens() throws Exception {
		startAndAnswer(true);
		chooseGame(0);
		long shown = System.currentTimeMillis();
		await("the prompt", () -> (Boolean) field(screen(), "blinkOn"));
		// 2500 ms rather than 3000 leaves slack for polling and timing jitter.
		assertTrue(System.currentTimeMillis() - shown >= 2500);

		press(STAR);
		assertFalse(SystemData.soundOn);
		press(POUND);
		assertFalse(SystemData.vibrationOn);
		// Byte 1 of the saved record holds the vibration setting, now 0.
		assertEquals(0, record()[1]);

		press(SOFT_LEFT);
		await("the main menu", () -> titleScreenId() == 21);
		press(SOFT_RIGHT);
		await("the title again", () -> titleScreenId() == -1);
		press(FIRE);
		await("the main menu by FIRE", () -> titleScreenId() == 21);
	}
}
