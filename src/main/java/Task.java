/**
 * A delayed action in GameScreen's event queue. isDue takes each frame's step off the delay and
 * is true once the delay is used up; getAction then tells handleAction what to do.
 */
public class Task {
	private int action;
	private long delay;

	public Task(int action, long delay) {
		this.action = action;
		this.delay = delay;
	}

	public boolean isDue(long step) {
		delay -= step;
		return delay <= 0;
	}

	public int getAction() {
		return action;
	}
}
