/*
 * Runs one timed play session on a MIDP canvas. update steps a numeric play state kept in the
 * shared GameSettings, fires due Task actions from settings.eventQueue, and requests redraws by
 * adding Byte codes to settings.pendingMoves, which paint drains front to back on the next frame.
 * Keys reach handleKey from update; it toggles sound and vibration, moves menu selections and
 * switches between gameplay (screenState -1) and the pause, options, help, confirm and result
 * overlays through setScreen. After the first level, each level loads on a worker thread through
 * run and loadAssets while playState sits at 36. A 30-second countdown, losing every life or
 * clearing the maze each ends in a result dialog offering Buy or Title.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen for one play session. update steps the game state held in settings.playState, and paint
 * drains the byte-coded redraw queue settings.pendingMoves. handleKey drives the pause, options,
 * help and end-of-game overlays.
 */
public class GameScreen implements BasicScreen, Runnable {

   /**
    * Used for the application property lookup on the About page and for buyFullGame.
    */
   private CombineDemo system;
   private GameCanvas canvas;

   /**
    * handleKey switches on this value; the non-gameplay values are the setScreen cases 23, 25, 26,
    * 27, 31, 35, 36 and 37.
    */
   private int screenState = -1;      // -1 = gameplay, otherwise the open menu or dialog
   /**
    * Set to 35 when the countdown runs out, and to 37 by checkLevelEnd or the end-game
    * confirmation. update's state 38 passes it to setScreen once dialogBox is null.
    */
   private int nextState;         // Screen opened once the game has ended
   /**
    * Counts frames while a direction is held on a menu and is reset to 0 each time the selection
    * moves.
    */
   private int keyRepeatCount;
   /**
    * setScreen saves the open menu's selection here and restores the value saved before it, so
    * returning goes back one level. Example: pause menu on row 2 opens Options, saving 2; Options'
    * Back calls setScreen(27, true), which reselects row 2.
    */
   private int savedMenuIndex;
   private int hintScroll = 0;
   /**
    * True while setScreen swaps menu and dialogBox, so paint does not render an overlay that is
    * being replaced.
    */
   private boolean rebuilding = false;
   /**
    * Read and cleared only in state 3, where a true value first queues a full-screen redraw.
    */
   private boolean introPending = false;

   /**
    * The shared SystemData.gameSettings. It holds the play state, both queues, score, lives, the
    * countdown and the sprite frames that every method here reads.
    */
   public GameSettings settings;
   private Maze maze;
   private MenuOverlay menu;
   private TextBox infoBox;
   private TextBox dialogBox;          // Confirmation and end-of-game dialog
   private TextBox pausedBox;          // Pause overlay

   public int dotSprites[] = {36, 37};
   public int energizerSprites[] = {42, 43};
   /**
    * Redraw codes that clearMessages appends: background, score, fruit, both icons, lives, the two
    * overlay layers, energizers and the timer.
    */
   private final byte messageCodes[] = {0, 2, 3, 4, 5, 10, 23, 24, 19, 28};

   /**
    * Set by loadAssets only when no canvas transition is running, and only then does it report
    * loading progress to the canvas.
    */
   public static boolean loading = false;

   // Banner animation state
   private int bannerX = 0;
   /**
    * bannerX and bannerOffset stay 45 px apart. The chasing frames are drawn from bannerOffset
    * leftwards, and the lead character at bannerX.
    */
   private int bannerOffset = 0;
   private int bannerFrame = 0;
   /**
    * Selects which set of banner frames paint draws; update flips it when the banner reaches
    * either edge.
    */
   private boolean bannerReversed = false;
   private boolean pendingReset = false;
   private int[] paletteColors = {
       16693399, 4373949, 15181122, 2171334,
       15189702, 0
   };

   /**
    * startLevel acts as a flag. The value 15 skips lives and level setup; the rest only builds
    * redraws.
    */
   public GameScreen(GameCanvas canvas, int startLevel) {
      try {
         this.canvas = canvas;
         this.system = SystemData.demo;

         // Progress reports to the canvas bracket the setup: 0 here and 100 at the end.
         this.canvas.onEvent(0);
         this.settings = SystemData.gameSettings;
         this.maze = new Maze(this, 20);

         // Frames are created once and kept in the shared settings, so later sessions skip the
         // scene load.
         if (settings.pacFrames == null) {
            SystemData.loadScene(2);
            settings.pacFrames = SystemData.createFrames(40);
         }

         maze.startLevel(10);

         // A start value of 15 skips lives and level setup. Any other value sets lives (5 when
         // SystemData.gameMode is 2, else 3) and builds the level, with progress finishing at 100.
         if (startLevel != 15) {
            if (SystemData.gameMode == 2) {
               settings.lives = 5;
            } else {
               settings.lives = 3;
            }
            // The delay is the progress still needed to reach 100. startLevel adds delay/4 to the
            // current progress three times, then reports start + delay. Example: progress 20 gives
            // delay 80, steps of 20, and a final 100.
            startLevel(100 - GameCanvas.transitionProgress);
         }

         // Front inserts reverse their order: inserting 0 and then 12 at the front makes paint
         // clear the whole screen (12) before drawing the background (0). The codes appended after
         // them then draw over it.
         queueEvent(0, true, null);
         queueEvent(12, true, null);
         queueEvent(2, false, null);
         queueEvent(3, false, null);
         queueEvent(4, false, null);
         queueEvent(5, false, null);
         queueEvent(10, false, null);
         queueEvent(19, false, null);
         queueEvent(28, false, null);
         this.canvas.onEvent(100);
      } catch (Exception ex) {
      }
   }

   /**
    * Body of the thread started in state 32. loadAssets ends by setting playState to 33, which
    * makes update call startRound.
    */
   public void run() {
      try { loadAssets(); } catch (Exception ex) {}
   }

   /**
    * update checks each task against SystemData.timestamp every unpaused frame and removes it once
    * its action has run.
    */
   public final void queueTask(Task task) {
      settings.eventQueue.addElement(task);
   }

   /**
    * Runs the action of a due task. Action 0 advances settings.playState by one, which is how the
    * timed waits between states end. Codes 6 and above 9 do nothing.
    */
   private final void handleAction(int action) {
      switch (action) {
         case 0:
            settings.playState++;
            break;
         // Zeroes the fruit score and redraws the fruit marker.
         case 1:
            settings.fruitScore = 0;
            queueEvent(16, false, null);
            break;
         case 2:
            queueEvent(17, false, null);
            break;
         case 3:
            queueEvent(8, false, null);
            break;
         // Code 14 restores the background behind frame 48, which code 8 drew at (120, 167), and
         // gameplay soft keys return.
         case 4:
            queueEvent(14, false, null);
            canvas.setSoftKeys("Menu", "Pause");
            break;
         // Code 15 restores the background behind frame 47, which code 9 drew at (120, 119).
         case 5:
            queueEvent(15, false, null);
            break;
         // Turning podOn off removes the extra icon that drawLevelIndicator adds, and code 10
         // redraws the lives row.
         case 7:
            settings.podOn = false;
            queueEvent(10, false, null);
            break;
         case 8:
            queueEvent(23, false, null);
            queueEvent(24, false, null);
            break;
         case 9:
            settings.eatPauseStep++;
            break;
         default:
            break;
      }
   }

   /**
    * Called once per frame. While a menu or dialog is open only the banner
    * animation advances; otherwise due tasks are fired and the game state
    * machine is stepped.
    */
   public void update() {
      try {
         if (SystemData.paused) return;

         // With an overlay open, tasks are not fired and the state machine is frozen until the
         // early return is no longer reached. Only keys and the banner are processed.
         if (menu != null || dialogBox != null) {
            handleKey(SystemData.keysPressed);
            // The banner runs only after the game has ended, from state 38 on, behind a result
            // dialog.
            if (settings.playState > 37) {
               // The banner bounces between edges. Forward, bannerX grows 4 px per frame until
               // bannerOffset passes 327. Reversed, it moves left until bannerX drops below
               // -(elapsed + 15), for example -15 when elapsed is 0.
               if (bannerOffset - 72 > 255)
               {
                  bannerReversed = true;
               } else if (bannerX < -(SystemData.elapsed + 15))
               {
                  bannerReversed = false;
               }
               int speed = 4;
               if (bannerReversed) {
                  bannerFrame++;
                  bannerOffset -= speed;
                  bannerX = bannerOffset + 45;
               } else {
                  bannerFrame++;
                  bannerX += speed;
                  bannerOffset = bannerX - 45;
               }
               // paint uses bannerFrame % 2 for the chasers and % 3 for the lead character.
               bannerFrame %= 10;
            }
            return;
         }

         if (!settings.paused) {
            // Dropping the box makes drawPausedBanner build a new one the next time the game is
            // paused.
            if (pausedBox != null)
               pausedBox = null;

            // Walk the event queue, fire tasks whose timestamp has passed
            for (int i = 0; i < settings.eventQueue.size(); i++) {
               Task t = (Task) settings.eventQueue.elementAt(i);
               if (t.isDue(SystemData.timestamp)) {
                  handleAction(t.getAction());
                  settings.eventQueue.removeElementAt(i--);
               }
            }

            // State machine — drives the game flow each frame
            switch (settings.playState) {
               case 12: advanceState(); break;
               // State 9 comes from checkLevelEnd with lives left, and 33 from loadAssets after a
               // new level has loaded.
               case 33: case 9: startRound(); break;    // start new round
               case 4: checkLevelEnd(); break;
               case 36: return;                         // next level is loading in run()
               // Both states fall back to 3, the running state that ticks the maze and the
               // countdown.
               case 11: case 35: settings.playState = 3; break;
               // From 14, resetGhosts and playDeathAnimation alternate. Each queues a redraw (20
               // or 21), moves to an odd state, and schedules a 200 ms task 0 to reach the next
               // even state. After 28 comes 29, then 30, which opens the clear dialog.
               case 16: case 20: case 24: case 28: playDeathAnimation(); break;
               case 14: case 18: case 22: case 26: resetGhosts(); break;
               case 30: showClearScreen(); break;
               // Setting 36 before the thread starts makes update return early and paint blank the
               // playfield until loadAssets sets 33.
               case 32: settings.playState = 36; new Thread(this).start(); break;  // load next level on its own thread
               case 38:
                  if (dialogBox == null)
                     setScreen(nextState, false);        // dialog closed, go to next screen
                  break;
               case 3:
                  if (introPending) {
                     introPending = false;
                     queueEvent(12, true, null);
                     queueEvent(0, false, null);
                     clearMessages();
                     if (settings.playState < 14 && settings.playState >= 28)
                        queueEvent(23, false, null);
                     queueEvent(24, false, null);
                  }
                  queueEvent(28, false, null);
                  maze.tick();
                  // While pacmanAI.state is above 0 the countdown stops. Zeroing lastClock means
                  // that time is never charged once it resumes.
                  if (settings.pacmanAI.state > 0) {
                     settings.lastClock = 0L;
                  } else {
                     // lastClock 0 means there is no reference yet; the first running frame only
                     // records the time and subtracts nothing.
                     if (settings.lastClock == 0L) {
                        settings.lastClock = System.currentTimeMillis();
                     } else {
                        settings.clock = System.currentTimeMillis();
                        // Subtract the real milliseconds since the last frame: lastClock 10000
                        // and now 10040 take 40 ms off timeLeft.
                        settings.timeLeft -= settings.clock - settings.lastClock;
                        settings.lastClock = settings.clock;
                     }
                     // On time out, the 2000 ms task 0 moves state 37 to 38. Case 38 then opens
                     // nextState 35, the TIME UP dialog.
                     if (settings.timeLeft <= 0L) {
                        settings.timeLeft = 0L;
                        queueEvent(11, false, null);
                        settings.playState = 37;
                        queueTask(new Task(0, 2000));
                        nextState = 35;
                        canvas.clearSoftKeys();
                     }
                  }
                  break;
               default:
                  break;
            }
         }

         // Soft-key input reaches handleKey here even while settings.paused is true, which is how
         // the Resume key can unpause.
         if (canvas.hasSoftKeys())
            handleKey(SystemData.keysPressed);
      } catch (Exception ex) {}
   }

   /**
    * Despite its name, this pauses play: it stops sound and vibration, sets settings.paused,
    * offers only Resume, and queues code 18 to draw the banner. Nothing happens during a
    * transition (progress 0 or above) or while any overlay is open.
    */
   private final void resumeGame() {
      try {
         if (GameCanvas.transitionProgress >= 0 || menu != null
             || dialogBox != null || pausedBox != null) return;
         try {
            SystemData.soundEngine.stopAll();
            SystemData.soundEngine.stopVibrate();
         } catch (Exception ex) {}
         settings.paused = true;
         canvas.setSoftKeys(null, "Resume");
         queueEvent(18, false, null);
         // A zero lastClock makes the first running frame after the pause only record the time, so
         // paused time is not subtracted from timeLeft.
         settings.lastClock = 0L;
      } catch (Exception | Error ex) {}
   }

   public void pause() {
      try { resumeGame(); } catch (Exception | Error ex) {}
   }

   /**
    * Does not clear settings.paused. It only queues a full repaint, the standard redraw codes and
    * code 18, which draws the PAUSED box if the game is still paused.
    */
   public void resume() {
      try {
         if (GameCanvas.transitionProgress >= 0)
            return;
         if (menu != null || dialogBox != null || pausedBox != null) {
            queueEvent(12, true, null);
            clearMessages();
         }
         queueEvent(12, true, null);
         clearMessages();
         queueEvent(18, false, null);
      } catch (Exception | Error ex) {}
   }

   /**
    * Rebuilds the overlay for newState and sets matching soft keys. Passing -1 closes every
    * overlay. makeResult restores the menu row saved one screen earlier.
    */
   public void setScreen(int newState, boolean makeResult) {
      rebuilding = true;
      try {
         int savedIdx = savedMenuIndex;

         // When leaving an open overlay, a full repaint is queued so the next gameplay frame
         // erases it.
         if (menu != null || dialogBox != null) {
            queueEvent(12, true, null);
            queueEvent(0, false, null);
            clearMessages();
            if (settings.playState < 14 && settings.playState >= 28)
               queueEvent(23, false, null);
            queueEvent(24, false, null);
            if (menu != null)
               savedMenuIndex = menu.getSelectedIndex();
         }

         screenState = newState;

         switch (newState) {
            case 23: { // Options
               String[] labels = {
                  "SOUND  [*]    <OFF>",
                  "VIBRATION [#] <OFF>"
               };
               int[] actions = (SystemData.flags == 0)
                  ? new int[]{2, 12}
                  : new int[]{2, 32};
               String[] soundOn = {"SOUND  [*]     <ON>", "SOUND  [*]    <OFF>"};
               String[] vibeOn = {"VIBRATION [#]  <ON>", "VIBRATION [#] <OFF>"};
               menu = new MenuOverlay("OPTIONS", labels, actions, 6);
               menu.addOptions(0, soundOn, 0);
               menu.addOptions(1, vibeOn, 0);
               dialogBox = null;
               // Option index 0 is the "<ON>" label and 1 is "<OFF>", so a disabled feature starts
               // on 1.
               if (!SystemData.soundOn) menu.setOptionIndex(0, 1);
               if (!SystemData.vibrationOn) menu.setOptionIndex(1, 1);
               break;
            }
            case 27: { // Pause menu
               String[] labels = {"", "RESUME", "OPTIONS", "HELP", "END GAME"};
               int[] actions;
               if (SystemData.flags == 0) {
                  labels[0] = "BUY PAC-MAN";
                  actions = new int[]{30, 0, 2, 3, 17};
               } else {
                  labels[0] = "BUY Ms. PAC-MAN";
                  actions = new int[]{29, 8, 2, 5, 31};
               }
               menu = new MenuOverlay("PAUSED", labels, actions, 6);
               dialogBox = null;
               canvas.setSoftKeys("Select", "Back");
               break;
            }
            case 31: { // Confirm end
               dialogBox = new TextBox("END CURRENT GAME?");
               menu = null;
               canvas.setSoftKeys("Yes", "No");
               break;
            }
            case 26: { // Help text
               // Reads the row from the still-open help menu before it is replaced, so this case
               // needs the help menu (screen 25) open.
               int itemIdx = menu.getSelectedIndex();
               String[] itemNames = {"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
               String[] bodyLines = SystemData.helpText[SystemData.flags][itemIdx];
               try {
                  // For ABOUT, when the app property exists, the last body line is overwritten in
                  // the array held in SystemData.helpText.
                  if (itemNames[itemIdx].equals("ABOUT")) {
                     String ver = system.getAppProperty("Internal-Version");
                     if (ver != null)
                        bodyLines[bodyLines.length - 1] = "<BR><BR>" + ver;
                  }
               } catch (Exception ex) {}
               // Wraps the marked-up body to 234 px for the scrolling help view.
               Object[] wrapped = GameFont.wrapMarkedText(-3, bodyLines, 234);
               menu = new MenuOverlay("HELP_TEXT", null, null, 6);
               menu.open(itemNames[itemIdx], wrapped);
               dialogBox = null;
               canvas.setSoftKeys(null, "Back");
               break;
            }
            case 25: { // Help menu
               String[] labels = {"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
               int[] actions;
               if (SystemData.flags == 0) {
                  actions = new int[]{8, 1, 3, 4, 6, 7};
               } else {
                  actions = new int[]{0, 1, 5, 28, 23, 7};
               }
               menu = new MenuOverlay("HELP", labels, actions, 6);
               dialogBox = null;
               canvas.setSoftKeys("Select", "Back");
               break;
            }
            case 37: { // Game Over
               String msg = "GAME OVER!\n\nPRESS THE BUY BUTTON TO GO TO THE DOWNLOAD PAGE AND GET THE FULL VERSION OF "
                  + ((SystemData.flags == 0) ? "PAC-MAN!" : "MS. PAC-MAN!");
               dialogBox = new TextBox(msg);
               menu = null;
               canvas.setSoftKeys("Buy", "Title");
               break;
            }
            case 36: { // Win
               // Example: demoTime 30000 and timeLeft 17650 give 12350 ms, shown as "12.3 sec". The
               // tenth digit is truncated, not rounded.
               long elapsed = settings.demoTime - settings.timeLeft;
               long sec = elapsed / 1000L;
               long frac = (elapsed % 1000L) / 100L;
               String msg = "CLEAR TIME: " + sec + "." + frac + " sec\n\n"
                  + "PRESS THE BUY BUTTON TO GO TO THE DOWNLOAD PAGE AND GET THE FULL VERSION OF "
                  + ((SystemData.flags == 0) ? "PAC-MAN!" : "MS. PAC-MAN!");
               dialogBox = new TextBox(msg);
               menu = null;
               canvas.setSoftKeys("Buy", "Title");
               break;
            }
            case 35: { // Time up
               String msg = "TIME UP!\n\nPRESS THE BUY BUTTON TO GO TO THE DOWNLOAD PAGE AND GET THE FULL VERSION OF "
                  + ((SystemData.flags == 0) ? "PAC-MAN!" : "MS. PAC-MAN!");
               dialogBox = new TextBox(msg);
               menu = null;
               canvas.setSoftKeys("Buy", "Title");
               break;
            }
            case -1: // Gameplay
               menu = null;
               dialogBox = null;
               canvas.setSoftKeys("Menu", "Pause");
               break;
            default:
               break;
         }

         // Only menus restore a row; the dialog screens leave savedIdx unused.
         if (makeResult && menu != null)
            menu.selectItem(savedIdx);
      } catch (Exception ex) {}
      // Reached even after an exception, because the catch swallows it; otherwise paint would stop
      // drawing overlays.
      rebuilding = false;
   }

   /**
    * Index 0 flips sound; any other index flips vibration. Each reads the current SystemData flag
    * and calls the sound engine with its opposite.
    */
   private void toggleOption(int idx) {
      try {
         if (idx == 0) SystemData.soundEngine.setSoundOn(!SystemData.soundOn);
         else      SystemData.soundEngine.setVibrateOn(!SystemData.vibrationOn);
      } catch (Exception ex) {}
   }

   /**
    * addLast true inserts at the front, so the code runs before everything already queued.
    * Example: queueEvent(12, true, null) on [2, 3] gives [12, 2, 3]. Otherwise the code is
    * appended.
    */
   public final void queueEvent(int code, boolean addLast, Object[] data) {
      int pos = addLast ? 0 : settings.pendingMoves.size();
      settings.pendingMoves.insertElementAt(new Byte((byte) code), pos);
      if (data != null)
         settings.pendingMoves.insertElementAt(data, pos + 1);
   }

   public void paint(Graphics g) {
      if (settings == null) return;
      int ev;
      // Sound is stopped on every frame painted while paused.
      if (settings.paused) {
         SystemData.soundEngine.currentSound = 0;
         SystemData.soundEngine.stopAll();
      }
      // The help-text view draws only its menu and returns. Queued redraws wait until the screen
      // changes.
      if (screenState == 26 && menu != null && !rebuilding) {
         if (infoBox != null || hintScroll != 0) {
            hintScroll = 0;
            infoBox    = null;
         }
         menu.render(g);
         return;
      }
      // While a level loads, only the 224 x 248 playfield is blanked. The redraw queue is kept for
      // later.
      if (settings.playState == 32 || settings.playState == 36) {
         g.setColor(0);
         g.fillRect(8, 31, 224, 248);
         return;
      }
      // Each pass removes one code from the front. continue skips the lives redraw at the bottom
      // of the loop.
      while (settings.pendingMoves.size() != 0) {
         g.setClip(0, 0, 240, 310);
         ev = ((Byte) settings.pendingMoves.firstElement()).byteValue();
         settings.pendingMoves.removeElementAt(0);
         try {
            // Only events 9 and 10 fall through to the lives redraw below
            switch (ev) {
               // Clears the whole 240 x 310 screen and redraws both icons, which the clear would
               // otherwise wipe.
               case 12: {
                  g.setClip(0, 0, 240, 310);
                  g.setColor(0);
                  g.fillRect(0, 0, 240, 310);
                  drawSoundIcon(g);
                  drawVibrationIcon(g);
                  continue;
               }
               case 0:  maze.drawBackground(g); continue;
               case 2:
                  int items = ("" + settings.score).length();
                  items++;
                  int numx  = 8 * items;
                  // The score row sits just above y 31: digit strip height plus 1 px higher.
                  int numy  = 31 - settings.pacFrames[46].getHeight() - 1 + 0 + 0;
                  // drawNumber draws right to left from x 224, so the score is right-aligned
                  // there.
                  drawNumber(g, 224, numy, settings.score);
                  continue;
               case 3:  drawFruit(g); continue;
               case 4:  drawSoundIcon(g);  continue;
               case 5:  drawVibrationIcon(g);  continue;
               case 6:  maze.drawSprite(g, settings.bonusValue, settings.bonusX, settings.bonusY);  continue;
               case 7:  settings.fruitAI.drawIcon(g);  continue;
               case 8:  drawSprite(g, 48, 120, 167, Graphics.TOP | Graphics.HCENTER); continue;
               // Draws the message frame and breaks, so the lives row is redrawn too.
               case 9:  drawSprite(g, 47, 120, 119, Graphics.TOP | Graphics.HCENTER); break;
               case 10: break;
               case 11: drawSprite(g, 45, 120, 167, Graphics.TOP | Graphics.HCENTER); continue;
               // Restores the maze area under frame 48 centred at x 120, erasing what code 8 drew.
               case 14:
                  int ghostW = settings.pacFrames[48].getWidth();
                  int ghostH = settings.pacFrames[48].getHeight();
                  maze.drawClippedBackground(g, 120 - (ghostW >> 1), 167, ghostW, ghostH);
                  continue;
               case 15:
                  int iw = settings.pacFrames[47].getWidth();
                  int ih = settings.pacFrames[47].getHeight();
                  maze.drawClippedBackground(g, 120 - (iw >> 1), 119, iw, ih);
                  continue;
               case 16:  settings.fruitAI.drawMarker(g);  continue;
               case 17:  settings.fruitAI.drawHud(g);  continue;
               case 18:
                  if (settings.paused && menu == null && dialogBox == null)
                     drawPausedBanner(g);
                  continue;
               case 19: maze.drawEnergizers(g); continue;
               case 20: maze.drawMazeOverlay(g); continue;
               case 21: maze.drawForeground(g); continue;
               case 22: settings.fruitAI.draw(g); continue;
               case 23: maze.drawPacmanOverlay(g);  continue;
               case 24: maze.drawGhosts(g);  continue;
               case 25: maze.drawPacman(g);  continue;
               case 26: maze.drawGhostBodies(g);  continue;
               case 27: maze.drawGhostHouseMarkers(g);  continue;
               case 28:
                  // The timer box is 24 px of digits plus the dot width; it is cleared before
                  // drawing so old digits vanish.
                  int letterH = settings.pacFrames[46].getHeight();
                  int dotW = GameFont.measureWidth(-1, ".");
                  int scoreW = 24 + dotW;
                  int numx1  = 8;
                  int numy1  = 31 - letterH - 1 + 0 + 0;
                  // Example: timeLeft 9870 gives sec 9 and tenth 8, drawn as "9.8". The tens digit is
                  // drawn only from 10 s up; below that the fillRect leaves its slot blank.
                  int sec = (int)(settings.timeLeft / 1000L);
                  int tenth = (int)((settings.timeLeft % 1000L) / 100L);
                  g.setColor(0);
                  g.fillRect(numx1 - 1, numy1, scoreW + 1, letterH);
                  g.setColor(0x00FFFFFF);
                  if (sec >= 10) drawDigit(g, sec / 10, numx1, numy1);
                  numx1 += 8;
                  drawDigit(g, sec % 10, numx1, numy1);
                  numx1 += 8;
                  g.setFont(GameFont.getFont(-1));
                  // The dot uses the text font, so its top is placed from that font's height
                  // rather than from the digit strip.
                  int dotY = 31 - g.getFont().getHeight() + 1 + 0 + 0 + 2;
                  g.setColor(0x00FFFFFF);
                  g.drawString(".", numx1, dotY, Graphics.TOP | Graphics.LEFT);
                  // The tenth digit starts just after the dot, overlapping it by 1 px.
                  drawDigit(g, tenth, numx1 + (GameFont.measureWidth(-1, ".") - 1), numy1);
                  continue;
               default:
                  continue;
            }
            drawLevelIndicator(g);
         } catch (Exception ex) {
         } catch (Error ex) {}
      }

      if (settings.playState > 37) {
         g.setClip(0, 0, 240, 310);
         g.setColor(0);
         g.fillRect(0, 0, 240, 310);
         // The banner is placed at half the dialog's y, above the dialog.
         int bannerY = dialogBox.y >> 1;
         if (bannerReversed) {
            // Reversed run: four 15 px frames spaced 18 px leftwards from bannerOffset. At the
            // left edge the clip is trimmed: scanX -5 clips from 0 with width 10, and below -15
            // the width is 0.
            int scanX = bannerOffset;
            for (int i = 0; i < 4; i++) {
               int clipL = scanX, clipW = 15;
               if (clipL < 0) { clipL = 0; clipW = (scanX < -15) ? 0 : (scanX + 15); }
               g.setClip(clipL, bannerY, clipW, 15);
               // The image is a strip of 15 px cells. Shifting it by (bannerFrame % 2) * 15 under
               // the one-cell clip shows the second cell on odd frames.
               g.drawImage(settings.pacFrames[4],
                     scanX - (bannerFrame % 2) * 15,
                  bannerY + 7, Graphics.LEFT | Graphics.VCENTER);
               scanX -= 18;
            }
            // The lead character's cell width is 15 + 2 * elapsed, and bannerFrame % 3 picks one
            // of three cells. The frame index depends on SystemData.flags.
            Image charImg = (SystemData.flags == 0) ? settings.pacFrames[33] : settings.pacFrames[27];
            int clipL = bannerX;
            int clipW = 15 + 2 * SystemData.elapsed;
            if (clipL < 0) { clipL = 0; clipW = (bannerX < -clipW) ? 0 : (bannerX + clipW); }
            g.setClip(clipL, bannerY - SystemData.elapsed,
                     clipW,
                  15 + 2 * SystemData.elapsed);
            g.drawImage(charImg,
                  bannerX - (bannerFrame % 3) * (15 + 2 * SystemData.elapsed),
                  bannerY + (15 + 2 * SystemData.elapsed >> 1) - SystemData.elapsed,
                  Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, 240, 310);
         } else {
            int scanX = bannerOffset;
            for (int i = 0; i < 4; i++) {
               // The forward run draws a different frame for each of the four chasers.
               Image ghostImg = (i == 1) ? settings.pacFrames[40]
                  : (i == 2) ? settings.pacFrames[23]
                  : (i == 3) ? settings.pacFrames[8]
                  : settings.pacFrames[2];
               int clipL = scanX, clipW = 15;
               if (clipL < 0) { clipL = 0; clipW = (scanX < -15) ? 0 : (scanX + 15); }
               g.setClip(clipL, bannerY, clipW, 15);
               g.drawImage(ghostImg,
                     scanX - (bannerFrame % 2) * 15,
                  bannerY + 7, Graphics.LEFT | Graphics.VCENTER);
               scanX -= 18;
            }
            Image charImg = (SystemData.flags == 0) ? settings.pacFrames[34] : settings.pacFrames[28];
            int clipL = bannerX;
            int clipW = 15 + 2 * SystemData.elapsed;
            if (clipL < 0) { clipL = 0; clipW = (bannerX < -clipW) ? 0 : (bannerX + clipW); }
            g.setClip(clipL, bannerY - SystemData.elapsed,
                     clipW,
                  15 + 2 * SystemData.elapsed);
            g.drawImage(charImg,
                  bannerX - (bannerFrame % 3) * (15 + 2 * SystemData.elapsed),
                  bannerY + (15 + 2 * SystemData.elapsed >> 1) - SystemData.elapsed,
                  Graphics.LEFT | Graphics.VCENTER);
            g.setClip(0, 0, 240, 310);
         }
      }
      // Menus or dialogs are drawn last, over everything from the queue and banner.
      if (menu != null && !rebuilding) menu.render(g);
      else if (dialogBox != null && !rebuilding) dialogBox.paint(g);
   }

   /**
    * pacFrames[46] is a strip of 8 px digit cells. Clipping to one cell and shifting the image
    * left by digit * 8 shows that digit: digit 7 draws the strip at x - 56. The cell is cleared
    * first, and the full clip is restored afterwards.
    */
   private final void drawDigit(Graphics g, int digit, int x, int y) {
      int numW = 8;
      int fontH = settings.pacFrames[46].getHeight();
      int tx = digit * numW;
      g.setClip(x, y, numW, fontH);
      g.setColor(0);
      g.fillRect(x, y, numW, fontH);
      g.drawImage(settings.pacFrames[46], x - tx, y, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, 240, 310);
   }

   /**
    * Draws right to left starting with a fixed 0 at startX, then the value's digits. Example: 120
    * at 224 gives 0 at 224, 0 at 216, 2 at 208 and 1 at 200, reading "1200". A value of 0 shows a
    * single 0.
    */
   private void drawNumber(Graphics g, int startX, int y, int value)
   {
      int x = startX, step = -8;
      drawDigit(g, 0, x, y);
      x += step;
      while(value != 0)
      {
         int digit = value % 10;
         value /= 10;
         drawDigit(g, digit, x, y);
         x += step;
      }
   }

   /**
    * Clears room for five icons at y 281, then draws lives - 1 icons (capped at 5), plus one when
    * podOn. Example: 3 lives and no pod gives icons at x 24 and 40, from lx = (2 + 2i) * 8 + 8.
    */
   private final void drawLevelIndicator(Graphics g) {
      g.setColor(0);
      g.setClip(0, 0, 240, 310);
      g.fillRect(24, 281, 5 * (15 + 2 * SystemData.elapsed) + 0,
            15 + 2 * SystemData.elapsed);
      int shown = settings.lives - 1;
      if (shown > 5) shown = 5;
      if (settings.podOn) shown++;
      Image lifeImg = settings.pacFrames[SystemData.flags == 0 ? 33 : 27];
      int lifeImgW = 15 + 2 * SystemData.elapsed;
      for (int i = 0; i < shown; i++) {
         int lx = (2 + i * 2) * 8 - 0;
         lx += 8;
         g.setClip(lx, 281, 15 + 2 * SystemData.elapsed, lifeImg.getHeight());
         // Drawing at lx minus one cell width shows the strip's second cell through the clip.
         g.drawImage(lifeImg, lx - lifeImgW, 281,
                     Graphics.TOP | Graphics.LEFT);
      }
      g.setClip(0, 0, 240, 310);
   }

   /**
    * Clears a 15 x 15 box at x 202 on the bottom row and draws the current level's fruit frame
    * over it.
    */
   private final void drawFruit(Graphics g) {
      g.setColor(0);
      g.setClip(0, 0, 240, 310);
      int fruitX = 202;
      int fruitY = 281 + SystemData.elapsed;
      g.fillRect(fruitX, fruitY, 15, 15);
      // spriteIds[level][0] is an index into pacFrames.
      g.drawImage(settings.pacFrames[settings.fruitAI.spriteIds[settings.level][0]],
                  fruitX, fruitY, Graphics.TOP | Graphics.LEFT);
   }

   private final void drawSoundIcon(Graphics g) {
      // The Options menu shows index 0, "<ON>", when SystemData.soundOn is true.
      if (SystemData.soundOn) {
         drawSprite(g, 44, 0, 1, Graphics.TOP | Graphics.LEFT);
      } else {
         g.setColor(0);
         g.fillRect(0, 1, settings.pacFrames[44].getWidth(), 9);
      }
   }

   /**
    * Right-aligned to x 240. When vibration is off, a 9 px tall black box of the icon's width
    * erases it.
    */
   private final void drawVibrationIcon(Graphics g) {
      try {
         if (SystemData.vibrationOn) {
            drawSprite(g, 49, 240 - settings.pacFrames[49].getWidth(),
                  1, Graphics.TOP | Graphics.LEFT);
         } else {
            g.setColor(0);
            g.fillRect(240 - settings.pacFrames[49].getWidth(), 1,
                       settings.pacFrames[49].getWidth(), 9);
         }
      } catch (Exception ex) {}
   }

   /**
    * key is a bitmask. The 262144 and 524288 codes toggle sound and vibration on any screen.
    * Directional codes move the menu, and the screenState switch handles confirm (0x20 or
    * 0x100000) and back (0x40).
    */
   public synchronized void handleKey(int key) {
      try {
         if (key == 262144) {
            toggleOption(0);
            // Keeps the Options row label in step with a toggle made by the shortcut key.
            if (screenState == 23)
               menu.setOptionIndex(0, SystemData.soundOn ? 0 : 1);
            queueEvent(4, false, null);
         } else if (key == 524288) {
            toggleOption(1);
            if (screenState == 23)
               menu.setOptionIndex(1, SystemData.vibrationOn ? 0 : 1);
            queueEvent(5, false, null);
         }

         if (menu != null) {
            // Code 2 moves down and 1 moves up. While the key is held and menu.isClosed() is true,
            // the move repeats each frame.
            if (key == 2 || (SystemData.keysHeld == 2 && menu.isClosed() && keyRepeatCount++ >= 0)) {
               keyRepeatCount = 0;
               menu.moveSelection(1);
            } else if (key == 1 || (SystemData.keysHeld == 1 && menu.isClosed() && keyRepeatCount++ >= 0)) {
               keyRepeatCount = 0;
               menu.moveSelection(-1);
            } else if (key == 4) {
               menu.cycleOption(-1);
               if (screenState == 23) {
                  toggleOption(menu.getSelectedIndex());
                  queueEvent(4, false, null);
                  queueEvent(5, false, null);
               }
            } else if (key == 8) {
               menu.cycleOption(1);
               if (screenState == 23) {
                  toggleOption(menu.getSelectedIndex());
                  queueEvent(4, false, null);
                  queueEvent(5, false, null);
               }
            }
         }

         switch (screenState) {
            case -1:
               // Opening the pause menu drops all queued redraws and stops sound. Zeroing
               // lastClock keeps the time spent in the menu off the countdown.
               if ((key & 0x20) != 0 && !settings.paused) {
                  settings.pendingMoves.removeAllElements();
                  clearMessages();
                  SystemData.soundEngine.stopAll();
                  SystemData.soundEngine.stopVibrate();
                  settings.lastClock = 0L;
                  setScreen(27, false);
               } else if ((key & 0x40) != 0) {
                  if (settings.paused) {
                     settings.paused = false;
                     canvas.setSoftKeys("Menu", "Pause");
                     queueEvent(12, true, null);
                     clearMessages();
                  } else {
                     resumeGame();
                  }
               }
               break;
            case 23:
               // Confirm cycles and toggles the selected option; Back returns to the pause menu
               // with its saved row.
               if ((key & 0x100000) == 0 && (key & 0x20) == 0) {
                  if ((key & 0x40) != 0) setScreen(27, true);
               } else {
                  menu.cycleOption(1);
                  toggleOption(menu.getSelectedIndex());
                  queueEvent(4, false, null);
                  queueEvent(5, false, null);
               }
               break;
            case 25:
               if ((key & 0x100000) == 0 && (key & 0x20) == 0) {
                  // Back reopens the pause menu and then forces row 3, HELP, over the restored
                  // row.
                  if ((key & 0x40) != 0) {
                     setScreen(27, true);
                     menu.selectItem(3);
                  }
               } else
                  setScreen(26, false);
               break;
            case 26:
               // Restores the help row saved when the text was opened.
               if ((key & 0x40) != 0) setScreen(25, true);
               break;
            // Every result dialog: confirm opens the purchase flow and Back goes to the title
            // screen.
            case 35:
            case 36:
            case 37:
               if ((key & 0x20) != 0 || (key & 0x100000) != 0)
                  system.buyFullGame(SystemData.flags);
               else if ((key & 0x40) != 0)
                  canvas.setNextScreen(0, 7);
               break;
            case 27:
               if ((key & 0x100000) == 0 && (key & 0x20) == 0) {
                  if ((key & 0x40) != 0) setScreen(-1, false);
                  break;
               }
               // Rows follow the labels: buy, resume, options, help, end game. The actions arrays
               // built in setScreen are not consulted here.
               switch (menu.getSelectedIndex()) {
                  case 0: system.buyFullGame(SystemData.flags); break;
                  case 1: setScreen(-1, false); break;
                  case 2: setScreen(23, false); break;
                  case 3: setScreen(25, false); break;
                  case 4: setScreen(31, false); break;
                  default: break;
               }
               break;
            case 31:
               // Yes sets state 38 and shows GAME OVER at once. Case 38 in update then waits until
               // dialogBox becomes null.
               if ((key & 0x20) != 0) {
                  settings.playState = 38;
                  nextState = 37;
                  setScreen(37, false);
               } else if ((key & 0x40) != 0)
                  setScreen(27, true);
               break;
            default:
               break;
         }
      } catch (Exception ex) {}
   }

   /**
    * Builds the first level, moving canvas progress by delay/4 at each of three stages. The level
    * used for loading is capped at 19. Scheduled tasks: at 2000 ms, 5 clears the frame 47 message,
    * 7 drops the pod icon and 8 redraws overlays; at 4000 ms, 0 advances the state and 4 clears
    * the frame 48 message and restores soft keys.
    */
   private final void startLevel(int delay) {
      int start = GameCanvas.transitionProgress;
      maze.resetGame();
      short level = settings.level;
      if (level >= 20) level = 19;
      maze.loadLevel(level);
      canvas.onEvent(GameCanvas.transitionProgress + delay / 4);

      maze.drawMapTiles(settings.mazeIndex, 2);
      canvas.onEvent(GameCanvas.transitionProgress + delay / 4);

      maze.drawMapTiles(settings.mazeIndex, settings.spriteSet);
      canvas.onEvent(GameCanvas.transitionProgress + delay / 4);

      maze.resetLevel();
      queueEvent(10, false, null);

      maze.needsRedraw = true;
      queueEvent(0, false, null);
      queueEvent(19, false, null);
      queueEvent(2, false, null);
      queueEvent(9, false, null);
      queueEvent(8, false, null);
      maze.resetPositions(false);

      settings.ghostEatenCount = 0x55555555;
      settings.ghostAIs[0].stateInMode = 1;
      queueEvent(3, false, null);

      queueTask(new Task(0, 4000));
      queueTask(new Task(5, 2000));
      queueTask(new Task(4, 4000));
      queueTask(new Task(7, 2000));
      queueTask(new Task(8, 2000));
      SystemData.soundEngine.play(4);
      // Countdown in milliseconds, decremented in update. demoTime keeps the starting value so the
      // win dialog can compute the clear time.
      settings.timeLeft = 30000L;
      settings.demoTime = 30000L;
      settings.playState++;
      canvas.onEvent(start + delay);
   }

   /**
    * Rebuilds the maze for settings.levelIndex, restores pellets and positions, and queues a full
    * set of redraws. Task 0 after 2000 ms advances past this state, and task 4 then clears the
    * start message.
    */
   private void startRound() {
      maze.createMazeImage(true);
      maze.needsRedraw = true;
      maze.loadLevel(settings.levelIndex);

      maze.drawMapTiles(settings.mazeIndex, settings.spriteSet);
      queueEvent(0, false, null);
      queueEvent(2, false, null);

      maze.resetGame();
      maze.loadLevel(settings.levelIndex);
      maze.clearPellets();
      maze.restoreTileMap();

      maze.resetPositions(false);

      settings.pacmanAI.reset();
      settings.ghostEatenCount = 0x55555555;
      settings.ghostAIs[0].stateInMode = 1;

      queueEvent(3, false, null);
      queueEvent(19, false, null);
      queueEvent(8, false, null);

      queueTask(new Task(0, 2000));

      queueEvent(10, false, null);

      queueTask(new Task(4, 2000));

      queueEvent(3, false, null);
      queueEvent(4, false, null);
      queueEvent(5, false, null);
      settings.playState++;
   }

   /**
    * Holds the next state for 2 seconds: task 0 adds one more when it fires.
    */
   private void advanceState() {
      queueTask(new Task(0, 2000));
      settings.playState++;
   }

   /**
    * Resets the maze for the cleared level and opens the win dialog. State 38 lets update start
    * the banner.
    */
   private void showClearScreen() {
      maze.createMazeImage(true);
      maze.resetGame();
      maze.clearPellets();
      maze.resetPositions(true);

      settings.ghostEatenCount = 0x55555555;

      settings.playState = 38;
      canvas.clearSoftKeys();
      setScreen(36, false);
   }

   /**
    * Runs on the worker thread. Progress is reported only when no transition is active
    * (transitionProgress below 0). It raises the level, reloads the maze and dot counters, and
    * sets state 33 so update calls startRound.
    */
   private void loadAssets() {
      loading = false;
      if (GameCanvas.transitionProgress < 0) {
         loading = true;
         canvas.onEvent(0);
      }

      settings.setLevel((short)(settings.level + 1));
      if (loading)
         canvas.onEvent(10);

      // levelIndex stops at 20.
      if (settings.levelIndex != 20) {
         ++settings.levelIndex;
      }
      maze.loadLevel(0);

      if (loading)
         canvas.onEvent(30);

      settings.soundFlag = false;
      settings.musicFlag = false;
      settings.dotsEaten = 0;
      settings.houseDots1 = 0;
      settings.houseDots2 = 0;
      settings.houseDots3 = 0;
      settings.globalDotsOn = false;

      if (loading)
         canvas.onEvent(40);

      maze.drawMapTiles(settings.mazeIndex, 2);
      if (loading)
         canvas.onEvent(60);

      maze.drawMapTiles(settings.mazeIndex, settings.spriteSet);

      if (loading)
         canvas.onEvent(80);

      maze.resetLevel();

      settings.playState = 33;

      if (loading)
         canvas.onEvent(100);

      loading = false;
   }

   /**
    * Queues redraw 20 at the front, resets all four ghosts' animation and state, and moves to an
    * odd wait state that a 200 ms task 0 ends.
    */
   private void resetGhosts() {
      queueEvent(20, true, null);
      queueEvent(23, false, null);
      queueTask(new Task(0, 200));

      for (int i = 0; i < 4; i++) {
         settings.ghostAIs[i].currentAnimFrame = 0;
         settings.ghostAIs[i].state = 0;
      }
      settings.playState++;
   }

   /**
    * Like resetGhosts but queues redraw 21, so the two alternate every 200 ms.
    */
   private void playDeathAnimation() {
      queueEvent(21, true, null);
      queueEvent(23, false, null);
      queueTask(new Task(0, 200));
      settings.playState++;
   }

   /**
    * Clears all pending tasks. With lives left it goes to state 9 for startRound; otherwise it
    * shows the game-over message and, 2 seconds later, reaches state 38, which opens dialog 37.
    */
   private void checkLevelEnd() {
      settings.clearEventQueue();
      settings.globalDotsOn = true;
      maze.updateTileMap();
      clearMessages();
      if (settings.lives > 0) {
         settings.playState = 9;
         canvas.restoreSoftKeys();
      } else {
         queueEvent(11, false, null);
         queueEvent(19, false, null);
         settings.playState = 37;
         queueTask(new Task(0, 2000));
         nextState = 37;
      }
   }

   private final void drawSprite(Graphics g, int frame, int x, int y,
                                  int anchor) {
      g.drawImage(settings.pacFrames[frame], x, y, anchor);
   }

   /**
    * Appends every code in messageCodes, redrawing the whole HUD and playfield over a previous
    * overlay.
    */
   private final void clearMessages() {
      for (int i = 0; i < messageCodes.length; i++)
         queueEvent((int) messageCodes[i], false, null);
   }

   /**
    * The box is created on the first paused frame and kept until update sees the game unpaused.
    */
   private final void drawPausedBanner(Graphics g) {
      if (pausedBox == null)
         pausedBox = new TextBox("PAUSED");
      g.setClip(0, 0, 240, 310);
      pausedBox.paint(g);
   }
}
