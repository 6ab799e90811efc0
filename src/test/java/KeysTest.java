/*
 * Stops GameCanvas's loop once, then feeds key codes by hand and reads the private pressedKeys and
 * releasedKeys fields by reflection. Directions give bits 1 to 8, digits give 256 shifted by the
 * digit, and star, pound and fire give high bits. Soft keys give 32 and 64 only while labelled,
 * and a transition in progress drops presses. Calling updateState directly shows keysPressed
 * holding a frame's presses once while keysHeld lasts until release.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameCanvas turns the phone's key codes into bits, and each frame copies them for the screens. */
public class KeysTest extends Phone {
	/**
	 * Set once in the BeforeClass method and shared by every test below.
	 */
	static GameCanvas canvas;

	@BeforeClass
	public static void stopTheLoop() throws Exception {
		start();
		await("the first screen", () -> screen() != null);
		canvas = SystemData.gameCanvas;
		// With the loop stopped, no frame can use up the bits between keyPressed and take. The
		// sleep lets a running frame finish, and clearing the soft keys makes an unlabelled soft
		// press map to 0.
		canvas.stopped = true; // the frames below are run by hand
		Thread.sleep(500);
		canvas.clearSoftKeys();
	}

	/**
	 * Reads a private int field and zeroes it, so each reading starts from no bits.
	 */
	static int take(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		int bits = f.getInt(canvas);
		f.setInt(canvas, 0);
		return bits;
	}

	/**
	 * Also clears releasedKeys, so leftovers don't reach a later frame, and returns only the
	 * pressed bits.
	 */
	static int bit(int code) throws Exception {
		canvas.keyPressed(code);
		take("releasedKeys");
		return take("pressedKeys");
	}

	@Test
	public void keyCodesMapToBits() throws Exception {
		assertEquals(1, bit(UP));
		assertEquals(2, bit(DOWN));
		assertEquals(4, bit(LEFT));
		assertEquals(8, bit(RIGHT));
		assertEquals(1048576, bit(FIRE));
		for (int n = 0; n <= 9; n++)
			assertEquals("key " + n, 256 << n, bit('0' + n));
		assertEquals(262144, bit(STAR));
		assertEquals(524288, bit(POUND));
	}

	@Test
	public void softKeysCountOnlyWithALabelAndTransitionsDropKeys() throws Exception {
		assertEquals(0, bit(SOFT_LEFT));
		canvas.setSoftKeys("Menu", "Pause");
		assertEquals(32, bit(SOFT_LEFT));
		assertEquals(64, bit(SOFT_RIGHT));
		canvas.clearSoftKeys();
		GameCanvas.transitionProgress = 50;
		assertEquals(0, bit(FIRE));
		// Put back to -1 so that presses in the other tests are not dropped.
		GameCanvas.transitionProgress = -1;
	}

	@Test
	public void aFrameKeepsPressesOnceAndHeldKeysUntilReleased() throws Exception {
		Method frame = GameCanvas.class.getDeclaredMethod("updateState");
		frame.setAccessible(true);
		canvas.keyPressed(FIRE);
		canvas.keyReleased(FIRE);
		canvas.keyPressed(DOWN);
		// FIRE was released before this frame yet still counts as pressed, while only DOWN, still
		// down, counts as held.
		frame.invoke(canvas);
		assertEquals("pressed this frame", 1048576 | 2, SystemData.keysPressed);
		assertEquals("held", 2, SystemData.keysHeld);
		frame.invoke(canvas);
		assertEquals(0, SystemData.keysPressed);
		assertEquals(2, SystemData.keysHeld);
		canvas.keyReleased(DOWN);
		frame.invoke(canvas);
		assertEquals(0, SystemData.keysHeld);
	}
}
