import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The options menu turns sound and vibration on and off, saves them, and they are read back. */
public class OptionsTest extends Phone {
	@Test
	public void soundAndVibrationToggleAndAreStored() throws Exception {
		startAndAnswer(true);
		openMainMenu(0);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		await("the options menu", () -> titleScreenId() == 23);
		assertEquals("sound ON", 0, menu().getOptionIndex(0));
		press(RIGHT);
		assertFalse(SystemData.soundOn);
		assertEquals("sound OFF", 1, menu().getOptionIndex(0));
		press(DOWN);
		press(FIRE);
		assertFalse(SystemData.vibrationOn);
		assertEquals("vibration OFF", 1, menu().getOptionIndex(1));
		press(LEFT);
		assertTrue(SystemData.vibrationOn);
		press(FIRE);
		assertEquals(0, record()[0]);
		assertEquals(0, record()[1]);

		SystemData.soundOn = true;
		SystemData.vibrationOn = true;
		SystemData.dataStorage.load(); // as startApp does at the next start
		assertFalse(SystemData.soundOn);
		assertFalse(SystemData.vibrationOn);
		press(SOFT_RIGHT);
		await("the main menu", () -> titleScreenId() == 21);
	}
}
