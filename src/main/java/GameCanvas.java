/*
 * Full-screen canvas that runs the game loop and owns the active BasicScreen. The run thread calls
 * updateState and then repaints synchronously, aiming at one step every 60 ms. Key callbacks only
 * OR bits into pressedKeys and releasedKeys under the canvas lock. updateState moves those bits
 * into SystemData once per step and then updates the screen. Screens change only through
 * setNextScreen, which the loop applies at the start of a step, so a swap happens between steps.
 * paint draws the screen plus a soft-key bar below y 310.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
	private Display display;
	
	private BasicScreen screen = null;
	
	private String leftLabelCopy = null;
	private String rightLabelCopy = null;
	
	/**
	 * Bits pressed since the last step; updateState clears them after copying.
	 */
	private int pressedKeys;
	private int releasedKeys;

	/**
	 * Screen to build at the next step, or -1 for none; 0 is the title screen and 1 the game
	 * screen.
	 */
	private int pendingScreen;
	private int pendingParam;
	
	private boolean transitioning = false;
	public boolean stopped = false;
	private boolean paused = false;
	
	private String leftLabel;
	private String rightLabel;
	
	/**
	 * Drops by 60 each step; at 0 or below it runs System.gc and reloads to 500, so gc runs on the
	 * first step and then every ninth step.
	 */
	private int gcTimer = 0;
	
	/**
	 * While this is between 0 and 100, key events are dropped; while it is nonnegative, the loop
	 * sleeps 250 ms and skips screen updates.
	 */
	public static int transitionProgress = -1;

	/** Progress base that Maze adds the level to when it reports a level load */
	public static final int loadLevel = 0;
	
	private String savedLeftLabel = null;
	private String savedRightLabel = null;
		
	public GameCanvas() {
	
		try {
			SystemData.gameFont = new GameFont();
	
			display = Display.getDisplay(SystemData.demo);
			// Queues the title screen, which the run thread builds on its first step.
			setNextScreen(0, 0);
			display.setCurrent(this);
			setFullScreenMode(true);
			repaint();
			serviceRepaints();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}
	
	public synchronized void keyPressed(int nKeyCode) {
		
		if (transitionProgress >= 0 && transitionProgress <= 100) return;
		if (nKeyCode != 0 && (0 == nKeyCode || 0 == nKeyCode)) return;

		// soft keys with a label are passed on as virtual key codes
		if (nKeyCode == -21 && leftLabel != null) {
			// The virtual codes map to bits 32 and 64. The release is sent at once, so a soft key
			// shows in keysPressed for one step but never stays held.
			keyPressed(10000001);
			keyReleased(10000001);
			return;
		} else if (nKeyCode == -22 && rightLabel != null) {
			keyPressed(10000002);
			keyReleased(10000002);
			return;
		}
		
		// -1 means the key is unmapped. A key matching both switches gets the number-key bit,
		// because the second switch runs last.
		int keyMask = -1;

		int action = 0;
		
		try {
			action = getGameAction(nKeyCode);
		} catch (Exception e) {
		}

		// Bit layout: up 1, down 2, left 4, right 8, soft keys 32 and 64, digit n at 256 << n,
		// star 262144, pound 524288, fire 1048576.
		switch(action) {
			case LEFT:  
				keyMask = 4;
				break;

			case RIGHT:
				keyMask = 8;
				break;
				
			case UP:
				keyMask = 1;
				break;

			case DOWN:  
				keyMask = 2;
				break;
				
			case FIRE:
				keyMask = 1048576;
				break;
		}

		switch(nKeyCode) {
		
			case KEY_NUM0: 
				keyMask = 256;
				break;
                        
			case KEY_NUM1: 
				keyMask = 512;
				break;
                        
			case KEY_NUM2: 
				keyMask = 1024;
				break;
                                
			case KEY_NUM3: 
				keyMask = 2048;
				break;
                        
			case KEY_NUM4: 
				keyMask = 4096;
				break;
                        
			case KEY_NUM5: 
				keyMask = 8192;
				break;
                        
			case KEY_NUM6: 
				keyMask = 16384;
				break;
                        
			case KEY_NUM7: 
				keyMask = 32768;
				break;
                        
			case KEY_NUM8: 
				keyMask = 65536;
				break;
                        
			case KEY_NUM9: 
				keyMask = 131072;
				break;

			case 10000001:
				keyMask = 32;
				break;
				
			case 10000002:
				keyMask = 64;
				break;
					
			case KEY_POUND: 
				keyMask = 524288;
				break;

			case KEY_STAR:  
				keyMask = 262144;
				break;
		}

		if (keyMask >= 0)
			pressedKeys |= keyMask;
	}

	/**
	 * Uses the same mapping as keyPressed, but records the bit in releasedKeys.
	 */
	public synchronized void keyReleased(int nKeyCode) {
		
		if (transitionProgress >= 0 && transitionProgress <= 100) return;
		if (nKeyCode != 0 && (0 == nKeyCode || 0 == nKeyCode)) return;
		
		int keyMask = -1;

		int action = 0;
		
		try {
			action = getGameAction(nKeyCode);
		} catch (Exception e) {
		}

		switch(action) {
			case LEFT:  
				keyMask = 4;
				break;

			case RIGHT:
				keyMask = 8;
				break;
				
			case UP:
				keyMask = 1;
				break;

			case DOWN:  
				keyMask = 2;
				break;
				
			case FIRE:
				keyMask = 1048576;
				break;
		}

		switch(nKeyCode) {
			case KEY_NUM0: 
				keyMask = 256;
				break;
                        
			case KEY_NUM1: 
				keyMask = 512;
				break;
                        
			case KEY_NUM2: 
				keyMask = 1024;
				break;
                                
			case KEY_NUM3: 
				keyMask = 2048;
				break;
                        
			case KEY_NUM4: 
				keyMask = 4096;
				break;
                        
			case KEY_NUM5: 
				keyMask = 8192;
				break;
                        
			case KEY_NUM6: 
				keyMask = 16384;
				break;
                        
			case KEY_NUM7: 
				keyMask = 32768;
				break;
                        
			case KEY_NUM8: 
				keyMask = 65536;
				break;
                        
			case KEY_NUM9: 
				keyMask = 131072;
				break;

			case 10000001:
				keyMask = 32;
				break;
				
			case 10000002:
				keyMask = 64;
				break;

			case KEY_POUND:
				keyMask = 524288;
				break;

			case KEY_STAR:
				keyMask = 262144;
				break;
		}

		if (keyMask >= 0)
			releasedKeys |= keyMask;
	}

	public void run() {
		while (!stopped) {
			long time = System.currentTimeMillis();

			updateState();
			repaint();
			serviceRepaints();

			// The sleep fills out the 60 ms step: a step that took 45 ms sleeps 15.
			long delay = 60L - (int)(System.currentTimeMillis() - time);
				
			gcTimer -= 60;

			if (gcTimer <= 0) {
				gcTimer = 500;
				System.gc();
			}

			if (delay > 0) {
                try {
                    if (transitionProgress >= 0)
            	        Thread.sleep(250);
                    else
					    Thread.sleep(delay);
                } catch (Exception e) {
                }
			}
			
			// timestamp is fixed at 60 whatever the real elapsed time, so screen timers advance 60
			// ms per step.
			SystemData.timestamp = 60L;
		}
		
		try {
			Thread.currentThread().join();
		} catch (Exception e) {}
	}
	
	private void updateState() {
		try {
			// Calls the MIDlet pause or start once per visibility change; the paused flag stops
			// repeats.
			if(!isShown() && !paused) {
				SystemData.demo.pauseApp();
				paused = true;
			} else if(isShown() && paused) {
				SystemData.demo.startApp();
				paused = false;
			}
		
			// A pending switch uses the whole step: no input is copied and no update runs in it.
			if(pendingScreen >= 0 && !transitioning)
				switchScreen();
			else {
				synchronized (this) {
					SystemData.keysPressed = pressedKeys;
					// keysHeld gains this step's presses and loses its releases, so a key pressed
					// and released in one step appears in keysPressed but not in keysHeld.
					SystemData.keysHeld |= pressedKeys;
					SystemData.keysHeld &= ~releasedKeys;
					pressedKeys = 0;
					releasedKeys = 0;
				}
				
				// Updates are skipped while paused, during a transition, or when timestamp reaches
				// 500.
				if (!SystemData.paused &&
					SystemData.timestamp < 500 &&
					screen != null &&
					transitionProgress < 0)           
					screen.update();
			}
		} catch (Exception e) { }
	}
	
	public void onEvent(int p) {}
	
	public void paint(Graphics g) {
		try {
			transitionProgress = -1;
			if (screen != null && transitionProgress < 0) {
				try {
					screen.paint(g);
					drawSoftKeys(g);
				} catch (Exception e) {
					// If painting fails, the 240x310 play area is blanked in black.
					g.setColor(0);
					g.fillRect(0, 0, 240, 310);
				}
			}
		} catch (Exception e) { }
	}

	public boolean hasSoftKeys() {
		if (leftLabel == null && rightLabel == null) return false;
		return true;
	}
	
	public void restoreSoftKeys() {
		setSoftKeys(savedLeftLabel, savedRightLabel);
	}
	
	public void clearSoftKeys() {
		leftLabel = null;
		rightLabel = null;
	}

	public void setSoftKeys(String left, String right){
		leftLabel = left;
		rightLabel = right;
	}

	public synchronized void setNextScreen(int id, int param) {
		pendingScreen = id;
		pendingParam = param;
	}

	private void switchScreen() {
		SystemData.keysPressed = 0;
		SystemData.keysHeld = 0;
		clearSoftKeys();
		// Dropping the old screen and running gc first lets it be collected before the new screen
		// allocates.
		screen = null;
		System.gc();
		try {
			switch(pendingScreen) {
				case 0:
					screen = new TitleScreen(this, pendingParam);
					break;

				case 1:
					screen = new GameScreen(this, pendingParam);
					break;
			}
		} catch (Exception e) {
		} catch (Error e) {
			// An Error during construction, such as running out of memory, leaves screen null.
			System.gc();
		}

		// Cleared even when construction failed, so each request is attempted only once.
		pendingScreen = -1;
		pendingParam = 0;
		transitioning = false;
	}

	public void pause() {
		try {
			if (screen != null) screen.pause();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	public void resume() {
		try {
			if (screen != null) screen.resume();
			repaint();
			serviceRepaints();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	private final void drawSoftKeys(Graphics g) {
		String left, right;
		
		// The bar covers y 310 to the canvas bottom; the clip is set back to the play area at the
		// end.
		g.setClip(0, 310, 240, getHeight() - 310);
		
		g.setColor(0x00FFFFFF);		
		g.fillRect(0, 310, 240, getHeight() - 310);
		
		g.setColor(0);
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(f);

		left = leftLabel;
		right = rightLabel;
		
		g.fillRect(0, 310, 240, getHeight() - 310);

		if (left != null)
			GameFont.drawText(
	    		0, left,
	    		g, 2, 312, 
	    		Graphics.TOP | Graphics.LEFT
	    	);

		if (right != null)
	    	GameFont.drawText(
	    		0, right, 
	    		g, 238, 312, 
	    		Graphics.TOP | Graphics.RIGHT
	    	);	    		    
		    	
		g.setClip(0, 0, 240, 310);	
	}
	
	/**
	 * Pauses only the screen; the MIDlet-level pause comes from updateState seeing isShown return
	 * false.
	 */
	public void hideNotify() {
		try {
			pause();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}
	
	public void showNotify() {
		try {
			resume();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}
}
