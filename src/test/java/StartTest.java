import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The splash plays, then the sound question; the answer sets the sound setting and saves it. */
public class StartTest extends Phone {
	@Test
	public void splashThenSoundQuestionSavesTheAnswer() throws Exception {
		start();
		await("the splash", () -> titleScreenId() == -1 && titleState(3) == 5);
		await("the sound question", () -> titleScreenId() == 29);
		assertEquals("Yes", softKey("left"));
		assertEquals("No", softKey("right"));
		press(SOFT_RIGHT);
		await("the chooser", () -> titleScreenId() == 34);
		assertFalse(SystemData.soundOn);
		// sound off, vibration on, mode EASY (the defaults written at the first start)
		assertArrayEquals(new byte[] {0, 1, 2}, java.util.Arrays.copyOf(record(), 3));
	}
}
