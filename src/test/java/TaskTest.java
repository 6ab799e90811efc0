import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Task times GameScreen's waits: each frame's step comes off the delay until it is used up. */
public class TaskTest {
	@Test
	public void dueOnceTheDelayIsUsedUp() {
		Task task = new Task(4, 150);
		assertFalse(task.isDue(60));
		assertFalse(task.isDue(60));
		assertTrue("due when the step reaches the delay", task.isDue(30));
		assertEquals(4, task.getAction());
		assertTrue("an overrun is due at once", new Task(0, 50).isDue(60));
	}
}
