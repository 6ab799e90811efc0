/*
 * MIDlet entry point that wires up the shared SystemData globals on first start. It builds the
 * canvas, loads stored settings, creates the sound engine and picks a preset game from the
 * Demo-Type property. It then runs the canvas on its own maximum-priority thread. Later startApp
 * calls only clear the paused flag and resume the canvas. The canvas loop itself also calls
 * pauseApp and startApp when the canvas is hidden or shown again.
 */
import javax.microedition.midlet.MIDlet;

public class CombineDemo extends MIDlet {
	
	public void startApp() {
	
		try {
			if (SystemData.gameCanvas == null) {
				// demo must be set before the canvas is built, because the GameCanvas constructor
				// gets its Display from SystemData.demo.
				SystemData.demo = this;
				SystemData.gameCanvas = new GameCanvas();
			
				SystemData.dataStorage.load();
				SystemData.soundEngine = new SoundEngine();

				try {
					String parameter = getAppProperty("Demo-Type");

					// An absent or empty property gives presetGame -1; an unrecognized value
					// leaves presetGame as it was.
					if (parameter == null || parameter.equals("")) 
						SystemData.presetGame = -1;
					else if (parameter.equals("PAC-MAN")) {
						// setFlags selects the game first, and presetGame then copies the flags
						// value it produced.
						SystemData.setFlags(0);
						SystemData.presetGame = SystemData.flags;
					}
					else if (parameter.equals("Ms. PAC-MAN")) {
						SystemData.setFlags(1);
						SystemData.presetGame = SystemData.flags;
					}
					
				} catch (Exception e) {
					SystemData.presetGame = -1;
				}
					
				Thread t = new Thread(SystemData.gameCanvas);
				t.setPriority(Thread.MAX_PRIORITY);
				t.start();
			} else {
				SystemData.paused = false;
				SystemData.gameCanvas.resume();
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}
	
	/**
	 * Clears held keys and sets paused, which stops screen updates until startApp clears it.
	 */
	public void pauseApp() {
		try {
			// Zeroing keys here keeps a key held at pause time from still counting as held after
			// resume.
			SystemData.keysPressed = 0;
			SystemData.keysHeld = 0;
			SystemData.paused = true;
			SystemData.gameCanvas.pause();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	public void destroyApp(boolean u) {}

	public void openCategoryPage() {
		try {
			// platformRequest returns true when the MIDlet must exit before the request can be
			// served, and only then does the app close.
			if (platformRequest("http://wap.store.example/enduser/endUserWMLDir?categoryID=2210")) {
				notifyDestroyed();
				destroyApp(false);		
			}
		} catch (Exception e) { }
	}
	
	// 0 = PAC-MAN, 1 = Ms. PAC-MAN
	public void buyFullGame(int gameNumber) {
		String purchaseLink = null;
		
		// gameNumber 0 picks the PAC-MAN link; any other value picks the Ms. PAC-MAN link.
		if (gameNumber == 0)
			try {
				purchaseLink = getAppProperty("Buy-Full-PAC-URL");
			} catch (Exception e) {
				if (purchaseLink == null) return;
			}
		else
			try {
				purchaseLink = getAppProperty("Buy-Full-Ms-PAC-URL");
			} catch (Exception e) {
				if (purchaseLink == null) return;
			}
				
		try {
			if (platformRequest(purchaseLink)) {
				// Setting stopped ends the canvas run loop before the MIDlet is destroyed.
				SystemData.gameCanvas.stopped = true;
				notifyDestroyed();
				destroyApp(false);
			}	
		} catch (Exception e) { }
	}
}
