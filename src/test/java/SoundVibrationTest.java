import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Clips play through MMAPI while sound is on; a death vibrates while vibration is on. */
public class SoundVibrationTest extends Phone {
	@Test
	public void clipsPlayWhileSoundIsOnAndDeathVibrates() throws Exception {
		startAndAnswer(true);
		recordVibrations();
		GameSettings game = newGame(0);
		assertEquals("the start clip", Arrays.asList(4), clips);

		press(STAR); // sound off
		await("the player to stop at a wall", () -> isBlocked(game));
		catchPlayer(game, 0);
		await("the death to vibrate", () -> vibrations.contains(500));
		await("the life to be lost", () -> game.lives == 4);
		assertEquals("no death clip with the sound off", Arrays.asList(4), clips);
	}
}
