import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** SystemData reads a sprite pack: a count, an offset per sprite, then the pictures back to back. */
public class SpritePackTest extends Phone {
	@Test
	public void packsAreCutIntoTheirSprites() throws Exception {
		start();
		SystemData.loadScene(2);
		Image[] game = SystemData.createFrames(40);
		assertEquals(51, game.length);
		assertEquals(30, game[0].getWidth());
		assertEquals(80, game[46].getWidth());
		assertEquals(7, game[46].getHeight());
		assertEquals("the last runs to the end of the pack", 15, game[50].getHeight());
		assertNull(SystemData.createFrame(51));

		SystemData.loadScene(3);
		Image[] maze = SystemData.createFrames(20);
		assertEquals(5, maze.length);
		assertEquals(64, maze[4].getWidth());
		SystemData.loadScene(4); // no such scene: the loaded one stays
		assertEquals(40, SystemData.createFrame(0).getHeight());
		SystemData.reset();
		assertNull(SystemData.createFrame(0));
	}
}
