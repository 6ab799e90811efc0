/*
 * From the chooser, Exit opens the buy-or-exit menu, and two DOWN presses reach its third row.
 * FIRE there must set the canvas loop's stopped flag and make the emulator drop the MIDlet.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** EXIT on the buy-or-exit menu ends the MIDlet. */
public class ExitTest extends Phone {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		startAndAnswer(false);
		await("the chooser", () -> titleScreenId() == 34);
		press(SOFT_RIGHT);
		await("the buy-or-exit menu", () -> titleScreenId() == 28);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertTrue("the canvas loop stops", SystemData.gameCanvas.stopped);
		// Polls until MIDletBridge reports a current MIDlet other than SystemData.demo.
		await("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != SystemData.demo);
		assertNotSame(SystemData.demo, MIDletBridge.getCurrentMIDlet());
	}
}
