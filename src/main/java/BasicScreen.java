/*
 * Contract the canvas drives: update and paint each step, plus pause and resume when visibility
 * changes.
 */
import javax.microedition.lcdui.Graphics;

public interface BasicScreen {
	public void update();
	public void paint(Graphics g);
	public void pause();
	public void resume();
}
