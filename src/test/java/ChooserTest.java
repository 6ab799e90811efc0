import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With no Demo-Type the chooser switches games, Select goes to the title, Exit to buy-or-exit. */
public class ChooserTest extends Phone {
	@Test
	public void upAndDownSwitchGamesSelectAndExitLeave() throws Exception {
		startAndAnswer(false);
		await("the chooser", () -> titleScreenId() == 34);
		assertEquals(-1, SystemData.presetGame);
		press(DOWN);
		assertEquals(1, SystemData.flags);
		assertEquals(1, menu().getSelectedIndex());
		press(UP);
		assertEquals(0, SystemData.flags);
		assertEquals(0, menu().getSelectedIndex());

		press(SOFT_RIGHT); // Exit
		await("the buy-or-exit menu", () -> titleScreenId() == 28);
		press(SOFT_RIGHT); // Back
		await("the chooser again", () -> titleScreenId() == 34);
		press(DOWN);
		press(SOFT_LEFT); // Select
		await("the title", () -> titleScreenId() == -1 && titleState(3) == 10);
		assertEquals(1, SystemData.flags);
	}
}
