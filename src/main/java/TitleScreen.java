/*
 * Drives the screens shown before gameplay: a timed splash animation, a question about sound, a
 * game chooser, a title screen with a blinking start prompt, and menus for new game, options, help
 * and quit. update() advances a mode held in state[3] once per tick. It loads the images each mode
 * needs and often falls through into handleKey(). paint(Graphics) draws by the same mode on a
 * fixed 240x310 area. handleKey() first handles menu navigation and then acts on the current
 * screenId. changeScreen() rebuilds the menu or message box for an id, and the transitioning flag
 * keeps paint from drawing them while they are rebuilt.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * Renders the demo's own screens - the splash, the menus and the help
 *
 */
public class TitleScreen implements BasicScreen {
    /**
     * Taken from SystemData.demo in the constructor and used for the buy, category page, version
     * property and shutdown calls.
     */
    private CombineDemo midlet;
    private GameCanvas canvas;
    /**
     * The active menu, or null when the title or a message box is shown. paint and handleKey both
     * check it before use, so null here means only the title artwork and prompt are drawn.
     */
    private MenuOverlay menu;
    /**
     * Set only for the sound question (screen 29). Every other screen change clears it to null.
     */
    private TextBox messageBox;
    /**
     * Only ever cleared, in the help case of paint; no code shown here assigns it.
     */
    private TextBox helpBox;
    /**
     * The slots are addressed by the I_ constants below. Each mode loads the slots it draws and
     * sets the ones it is done with to null before calling System.gc(), so at any time most slots
     * may be empty.
     */
    private Image[] images = new Image[16]; // array of images
    /**
     * state[3] holds the current mode (one of the MODE_ values) and has no named constant. The
     * named indexes below hold the splash and blink timers.
     */
    private int[] state = new int[12];
    /**
     * Reset to 0 on every navigation step, so the post-increment check in handleKey always passes
     * while a direction is held.
     */
    private int navCounter; // counter for repeated navigation within menu
    /**
     * Written by changeScreen() before each screen change and read back when a screen is reopened
     * with reset set, so Back returns to the item that was highlighted.
     */
    private int lastMenuIndex; // saves the last selected menu index
    /**
     * Holds the id passed to the last changeScreen() call. handleKey() switches on it to decide
     * what select and back do.
     */
    private int screenId = -1; // -1 = no menu
    /**
     * Only ever set back to 0 when the help text is painted.
     */
    private int helpPage = 0; // help page
    /**
     * Toggled every 500 ms on the title screen once 3000 ms have passed. It starts false again
     * each time changeScreen(-1) runs.
     */
    private boolean blinkOn = false;
    /**
     * True only while changeScreen() runs, so paint skips a menu or message box that is half
     * built.
     */
    private boolean transitioning = false;
    /**
     * Horizontal position of the running characters on the quit screen. It moves 4 px per paint
     * and wraps between -60 and 300.
     */
    private int scrollOffset = 0;
    private boolean reversed = false; // swaps the rows of the running characters
    /**
     * Advanced once per paint on the game chooser (wraps at 3) and on the quit screen (wraps at
     * 6). It picks the 15 px frame shown from each animation strip.
     */
    private int frame; // used for animation in menus

    // indexes for state array
    private static final int TIMER = 2; // elapsed time for blinking
    /**
     * Set to the height of the splash strip. The frames are square, so this value is also the
     * width of one frame.
     */
    private static final int RING = 4; // frame size of the splash animation
    /**
     * Starts at 2000 and drops by SystemData.timestamp each tick. The splash ends once it goes
     * below zero.
     */
    private static final int SPLASH_TIME = 5; // remaining splash time
    /**
     * Frame index 0..3 for the left chaser on the splash.
     */
    private static final int V1 = 7; // used as counter
    /**
     * Frame index 0..1 for the right chaser on the splash.
     */
    private static final int V2 = 8; // used as counter
    /**
     * Step 0..3 that slides the full strip on the splash to the right in quarter-frame steps.
     */
    private static final int V3 = 9; // used as counter
    /**
     * Goes up by exactly one per splash tick, because dtime is 0 and Math.max lifts it to 1.
     */
    private static final int TIME = 10; // frame counter of the splash
    /**
     * Total time on the title screen, reset by changeScreen(-1). It delays the first blink of the
     * prompt by 3000 ms.
     */
    private static final int TOTALTIME = 11; // used to drive timing

    //index of image to use in array
    private static final int I_PACCHASE = 0;
    private static final int I_MSCHASE = 1;

    private static final int I_PACSTART = 2;
    private static final int I_PACCOPYRIGHT = 4;

    private static final int I_PACRIGHT = 7;
    private static final int I_PACLEFT = 8;

    private static final int I_MSSTART = 3;
    private static final int I_MSCOPYRIGHT = 5;

    private static final int I_MOGO = 6;

    private static final int I_MSRIGHT = 9;
    private static final int I_MSLEFT = 10;

    private static final int I_BLINKLEFT = 11;
    private static final int I_PINKRIGHT = 12;
    private static final int I_BLUERIGHT = 13;

    private static final int I_PACTITLE = 14;
    private static final int I_MSTITLE = 15;

    // path for getting images
    private static final String PAC_PREFIX = "/";

    /**
     * Modes stored in state[3]. Splash: CHASE (load) then FILM (animate). MAIN waits on the sound
     * question. GAME (load) then ROLL is the game chooser. EXIT (load) then OPTIONS is the title
     * and its menus. QUIT_MESSAGE (load) then MORE_OPTIONS is the buy or exit screen.
     */
    private static final int MODE_CHASE = 4;
    private static final int MODE_FILM = 5;
    private static final int MODE_MAIN = 6;
    private static final int MODE_GAME = 7;
    private static final int MODE_ROLL = 8;
    private static final int MODE_EXIT = 9;
    private static final int MODE_OPTIONS = 10;
    private static final int MODE_QUIT_MESSAGE = 16;
    private static final int MODE_MORE_OPTIONS = 17;


    /**
     * A code of 0 starts at the splash. Any other code is used directly as the first mode, so it
     * should be one of the MODE_ values.
     */
    public TitleScreen(GameCanvas canvas, int code) {
        try {
            this.canvas = canvas;
            midlet = SystemData.demo;
            screenId = -1;
            // this is the default screen for all modes
            // it will be the splash chaser
            if (code == 0) {
                // With MODE_CHASE the first update() loads the splash images, and the splash runs
                // from the next tick.
                state[3] = MODE_CHASE;
            } else {
                // otherwise display the screen indicated by caller
                state[3] = code;
            }
        } catch (Exception e) {
        }
    }

    /*
     * Main tick method
     */
    public void update() {
        // Each loading mode does its work once and then sets state[3] to its follow-on mode.
        // Several of them fall through so that keys are handled on the same tick.
        try {
            switch (state[3]) {
                case MODE_CHASE:
                    canvas.clearSoftKeys();
                    try {
                        // If either image fails to load, the exception is swallowed and the
                        // getHeight() call below throws. The outer catch then leaves the mode at
                        // CHASE, so loading is tried again on the next tick.
                        images[0] = Image.createImage(PAC_PREFIX + "splash_anim.png");
                        images[1] = Image.createImage(PAC_PREFIX + "splash_logo.png");
                    } catch (Exception e) {
                    }
                    // RING is set before the mode becomes FILM, so paint never draws the splash
                    // without a frame size.
                    state[RING] = images[I_PACCHASE].getHeight();
                    state[SPLASH_TIME] = 2000;
                    state[3] = MODE_FILM;
                    break;
                case MODE_FILM:
                    // dtime is always 0, so each tick adds exactly 1 to TIME.
                    long dtime = 0;
                    state[TIME] += Math.max((long) 1, dtime);
                    // Example: at TIME 7, V1 = 3, V2 = 1 and V3 = 3.
                    state[V1] = state[TIME] % 4;
                    state[V2] = state[TIME] % 2;
                    state[V3] = state[TIME] % 4;
                    // dec the time
                    state[SPLASH_TIME] -= SystemData.timestamp;
                    if (state[SPLASH_TIME] < 0) {
                        // ask for sound once the splash is over
                        changeScreen(29, false);
                        state[3] = MODE_MAIN;
                    }
                    break;
                case MODE_MAIN:
                    handleKey(SystemData.keysPressed);
                    break;
                case MODE_GAME:
                    // Resets the game choice to 0 before the chooser menu is built, so the first
                    // item matches the flags value.
                    SystemData.setFlags(0);
                    // Runs even when handleKey has already opened screen 34, which rebuilds the
                    // chooser menu once more on this tick.
                    changeScreen(34, false);
                    state[3] = MODE_ROLL;
                    try {
                        // These are slots I_MOGO, I_PACRIGHT, I_MSLEFT and I_MSCOPYRIGHT, which
                        // paint reads in MODE_ROLL. They are set to null again when the chooser is
                        // left.
                        images[6] = Image.createImage(PAC_PREFIX + "namco.png");
                        images[7] = Image.createImage(PAC_PREFIX + "pac_right_anim.png");
                        images[10] = Image.createImage(PAC_PREFIX + "ms_left_anim.png");
                        images[5] = Image.createImage(PAC_PREFIX + "ms_copyright.png");
                    } catch (Exception e) {
                    }
                    // fall through
                case MODE_ROLL:
                    handleKey(SystemData.keysPressed);
                    break;
                case MODE_EXIT:
                    try {
                        // The splash images are dropped and collected before the title images are
                        // loaded, which keeps the two sets out of memory at the same time.
                        images[0] = null;
                        images[1] = null;
                        System.gc(); // garbage collect here
                        images[2] = Image.createImage(PAC_PREFIX + "pac_title.png");
                        images[4] = Image.createImage(PAC_PREFIX + "pac_copyright.png");
                        images[3] = Image.createImage(PAC_PREFIX + "ms_title.png");
                        images[5] = Image.createImage(PAC_PREFIX + "ms_copyright.png");
                        images[6] = Image.createImage(PAC_PREFIX + "namco.png");
                        images[14] = Image.createImage(PAC_PREFIX + "pacman_large.png");
                        images[15] = Image.createImage(PAC_PREFIX + "mspacman_large.png");
                    } catch (Exception e) {
                    }
                    // The soft key is set once on entry. MODE_OPTIONS then handles keys only while
                    // canvas.hasSoftKeys() is true.
                    canvas.setSoftKeys("Menu", null);
                    state[3] = MODE_OPTIONS;
                    // fall through
                case MODE_OPTIONS:
                    // The prompt blinks only on the bare title, with no menu or message box open.
                    // Example: the first toggle happens on the tick where TOTALTIME reaches 3000
                    // and TIMER is at least 500, and after that every 500 ms.
                    if ((menu == null) && (messageBox == null)) {
                        state[TIMER] += SystemData.timestamp;
                        state[TOTALTIME] += SystemData.timestamp;
                        if ((state[TOTALTIME] >= 3000) && (state[TIMER] >= 500)) {
                            blinkOn = !blinkOn;
                            state[TIMER] = 0;
                        }
                    }

                    if (canvas.hasSoftKeys()) {
                        handleKey(SystemData.keysPressed);
                    }
                    break;
                case MODE_QUIT_MESSAGE:
                    // The mode is advanced before the images load, so a failed load does not
                    // repeat each tick.
                    state[3] = MODE_MORE_OPTIONS;
                    try {
                        // load the images we need
                        images[7] = Image.createImage(PAC_PREFIX + "pac_right_anim.png");
                        images[8] = Image.createImage(PAC_PREFIX + "pac_left_anim.png");
                        images[9] = Image.createImage(PAC_PREFIX + "ms_right_anim.png");
                        images[10] = Image.createImage(PAC_PREFIX + "ms_left_anim.png");
                        images[11] = Image.createImage(PAC_PREFIX + "blinkyleft_anim.png");
                        images[12] = Image.createImage(PAC_PREFIX + "pinkyright_anim.png");
                        images[13] = Image.createImage(PAC_PREFIX + "blueghost_anim.png");
                    } catch (Exception e) {
                    }
                    // fall through
                case MODE_MORE_OPTIONS:
                    // MODE_QUIT_MESSAGE is set in handleKey together with screen 28, so by now the
                    // buy or exit menu already exists.
                    handleKey(SystemData.keysPressed);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void paint(Graphics g) {
        int x1, x2;
        int y1, y2;
        try {
            // draw bg
            int y = 0;
            int x = 0;

            // The whole 240x310 area is cleared to black each frame. Later draws narrow the clip,
            // so later frames depend on this reset.
            g.setClip(0, 0, 240, 310);
            g.setColor(0);
            g.fillRect(0, 0, 240, 310);

            // Modes not listed here (CHASE, GAME, EXIT, QUIT_MESSAGE) only paint the black
            // background for the tick they last.
            switch (state[3]) {
                case MODE_FILM:
                    try {
                        // splash logo in the center
                        g.drawImage(images[I_MSCHASE], 240 / 2, 155, Graphics.HCENTER | Graphics.VCENTER);

                        y = 78;
                        x = 240 / 2;
                        // x1 is 1.5 frame widths right of the center. Example with RING 20: x =
                        // 120, x1 = 150 and mod = 5.
                        x1 = x + state[RING] + (state[RING] >> 1);
                        x2 = x - state[RING];
                        int mod = state[RING] >> 2;

                        // The clip is 110 px wide from the left edge. The whole strip is drawn
                        // right and bottom aligned at 100 + 5*V3 (RING 20), so it slides right in
                        // 5 px steps.
                        g.setClip(0, y - state[RING], 110, images[I_PACCHASE].getHeight());
                        g.drawImage(images[I_PACCHASE], -10 + x - (state[RING] >> 1) + mod * state[V3], y,
                                Graphics.BOTTOM | Graphics.RIGHT);

                        // single animation frames cut out of the strip
                        int frameX = x - 2 * state[RING] - state[RING] * state[V1];
                        g.setClip(-10 + x - (state[RING] >> 1), (y - state[RING]), state[RING], state[RING] + 0);
                        g.drawImage(images[I_PACCHASE], -10 + frameX - (state[RING] >> 1), y, Graphics.BOTTOM | Graphics.LEFT);

                        // The clip starts at x 130. With RING 20 the strip's left edge is at 130 -
                        // 20*V2, so the clip shows frame V2, which alternates between frames 0 and
                        // 1.
                        frameX = x1 - 0 * state[RING] - state[RING] * state[V2];
                        g.setClip(-10 + x1 - (state[RING] >> 1), (y - state[RING]), state[RING], state[RING] + 0);
                        g.drawImage(images[I_PACCHASE], -10 + frameX - (state[RING] >> 1), y, Graphics.BOTTOM | Graphics.LEFT);
                    } catch (Exception e) {
                    }
                    break;
                case MODE_MAIN:
                    // draw the message
                    if ((messageBox != null) && (!transitioning)) {
                        messageBox.paint(g);
                    }
                    break;
                case MODE_ROLL:
                    if ((menu != null) && (!transitioning)) {
                        menu.render(g);
                        y = 310 - images[I_MSCOPYRIGHT].getHeight() - images[I_MOGO].getHeight() - 2;
                        g.drawImage(images[I_MOGO], 240 / 2, y, Graphics.HCENTER | Graphics.TOP);
                        frame++;
                        frame %= 3;

                        // The two characters sit 45 px apart, at x 90 and 135, halfway down the
                        // space above the menu.
                        x1 = 90;
                        x2 = 90 + 45;
                        y1 = menu.getTop() >> 1;
                        y2 = y1;

                        // animate the character of the selected game
                        if ((images[I_PACRIGHT] != null) && (images[I_MSLEFT] != null)) {
                            // Only the character of the highlighted item animates. Its strip is
                            // shifted by frame*15 inside a 15x15 clip. The other character stays
                            // on frame 1 (offset -15).
                            if (menu.getSelectedIndex() == 0) {
                                g.setClip(x1, y1, 15, 15);
                                g.drawImage(images[I_PACRIGHT], x1 - frame * 15, y1, Graphics.TOP | Graphics.LEFT);
                                g.setClip(x2, y2, 15, 15);
                                g.drawImage(images[I_MSLEFT], x2 - 15, y2, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.setClip(x1, y1, 15, 15);
                                g.drawImage(images[I_PACRIGHT], x1 - 15, y1, Graphics.TOP | Graphics.LEFT);
                                g.setClip(x2, y2, 15, 15);
                                g.drawImage(images[I_MSLEFT], x2 - frame * 15, y2, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        // The two literals differ, so the test always passes and icon 29 is drawn
                        // 10 px above the characters.
                        if (! "font_8x8".equals("font_5x8s")) {
                            GameFont.drawIcon(29, g, 115, y2 - 10);
                        }
                    }
                    break;
                case MODE_OPTIONS:
                    try {
                        // the help text covers the title screen
                        if ((screenId == 26) && (menu != null) && (!transitioning)) {
                            // Opening the help text resets the help page state. The menu then
                            // covers the title, and break skips all the title drawing below.
                            if ((helpBox != null) || (helpPage != 0)) {
                                helpPage = 0;
                                helpBox = null;
                            }
                            menu.render(g);
                            break;
                        }

                        // determine space between the copyrights, the large character
                        // and the title
                        if (SystemData.flags == 0) {
                            y = (310 - images[I_PACCOPYRIGHT].getHeight() - images[I_MOGO].getHeight() - 2
                                    - images[I_PACSTART].getHeight() - images[I_PACTITLE].getHeight()) / 3;
                        } else {
                            y = (310 - images[I_MSCOPYRIGHT].getHeight() - images[I_MOGO].getHeight() - 2
                                    - images[I_MSSTART].getHeight() - images[I_MSTITLE].getHeight()) / 3;
                        }

                        // If the images fill the screen and the gap comes out zero or negative,
                        // the start image is still drawn 3 px from the top.
                        int top = (y > 0) ? y : 3;

                        // draw the pac or ms front and center
                        if ((SystemData.flags) == 0) {
                            // The title image goes one gap below the start image. With the example
                            // numbers that is 49 + 30 + 49 = 128.
                            y1 = top + images[I_PACSTART].getHeight() + y;
                            g.drawImage(images[I_PACTITLE], 240 / 2, y1, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            y1 = top + images[I_MSSTART].getHeight() + y;
                            g.drawImage(images[I_MSTITLE], 240 / 2, y1, Graphics.HCENTER | Graphics.TOP);
                        }

                        // SystemData.flags selects slot 2 or 3 here and slot 4 or 5 below. Any
                        // flags value other than 0 or 1 would read the wrong slot.
                        x = (240 - images[I_PACSTART + (SystemData.flags)].getWidth()) / 2;
                        g.drawImage(images[I_PACSTART + (SystemData.flags)], x, top + 0, Graphics.TOP | Graphics.LEFT);

                        // paint any copyright
                        y1 = 310 - images[I_PACCOPYRIGHT + (SystemData.flags)].getHeight() - 1;
                        x = (240 - images[I_PACCOPYRIGHT + (SystemData.flags)].getWidth()) / 2;
                        g.drawImage(images[I_PACCOPYRIGHT + (SystemData.flags)], x, y1, Graphics.TOP | Graphics.LEFT);

                        y1 = y1 - (images[I_MOGO].getHeight() + 1);
                        x = (240 - images[I_MOGO].getWidth()) / 2;
                        g.drawImage(images[I_MOGO], x, y1, Graphics.TOP | Graphics.LEFT);

                        if ((messageBox != null) && (!transitioning)) {
                            messageBox.paint(g);
                        } else {
                            if ((blinkOn) && (menu == null)) {
                                // does the text fit on 1 line?
                                if (GameFont.measureWidth(0, "PRESS MENU KEY TO START") < 240) {
                                    // give it 5px padding above
                                    y2 = y1 - GameFont.getCharHeight(0) - 5;
                                    g.setColor(0);
                                    g.fillRect(0, y2 - 2, 240, GameFont.getCharHeight(0) + 4);
                                    GameFont.drawText(0, "PRESS MENU KEY TO START", g, 240 / 2, y2, Graphics.HCENTER | Graphics.TOP);
                                } else {
                                    // give it 5px padding above
                                    y2 = y1 - (GameFont.getCharHeight(0) << 1) - 5;
                                    g.setColor(0);
                                    g.fillRect(0, y2 - GameFont.getCharHeight(0) - 2, 240,
                                            (GameFont.getCharHeight(0) * 3) + 4);
                                    GameFont.drawText(0, "PRESS MENU KEY", g, 240 / 2, y2 - GameFont.getCharHeight(0), Graphics.HCENTER | Graphics.TOP);
                                    GameFont.drawText(0, "TO START", g, 240 / 2, y2 + GameFont.getCharHeight(0), Graphics.HCENTER | Graphics.TOP);
                                }
                            }
                        }

                        // The main, options and help menus are drawn last, on top of the title
                        // artwork.
                        if ((menu != null) && (!transitioning)) {
                            menu.render(g);
                        }
                    } catch (Exception e) {
                    }
                    break;
				case MODE_MORE_OPTIONS:
                    if ((menu != null) && (!transitioning)) {
                        menu.render(g);

						// cycle the animation every 6 frames
						if (++frame == 6)
							frame = 0;

						//if we're on selection 2 (zero based) change direction
						if (menu.getSelectedIndex() == 2)
						{
							// With item 2 highlighted the characters run left. When they pass -60
							// they wrap to 300 and reversed flips, which swaps the rows.
							scrollOffset -= 4;

							if (scrollOffset < -60)
							{
								scrollOffset = 300;
								reversed = !reversed;
							}
						}
						else
						{
							scrollOffset += 4;

							if (scrollOffset > 300)
							{
								scrollOffset = -60;
								reversed = !reversed;
							}
						}

						// The chasers are 60 px apart on one row, and the chased pair mirror them
						// from the right edge. Example: offset 100 gives x1 = 70, x = 130, x2 =
						// 170 and x01 = 110.
						x1 = scrollOffset - 30;
						x2 = 240 - scrollOffset + 30;
						x = scrollOffset + 30;
						int x01 = (240 - scrollOffset) - 30;

						// One row is halfway down the space above the menu, and the other is the
						// same distance up from the bottom. reversed decides which row holds the
						// chasers.
						if (reversed)
						{
							y1 = menu.getTop() >> 1;
						}
						else
						{
							y1 = 310 - (menu.getTop() >> 1);
						}

						if (reversed)
						{
							y2 = 310 - (menu.getTop() >> 1);
						}
						else
						{
							y2 = menu.getTop() >> 1;
						}

						// Item 2 uses the left-facing strips from slots I_PACLEFT and I_BLINKLEFT
						// for the chasers. The other items use right-facing ones.
						if (menu.getSelectedIndex() == 2)
						{
							//draw the chasers
							g.setClip(x1, y1, 15, 15);
							g.drawImage(images[I_PACLEFT],
								(x1 - 15 * (frame % 3)), y1, Graphics.TOP | Graphics.LEFT);
							g.setClip(x, y1, 15, 15);
							g.drawImage(images[I_BLINKLEFT],
								x - 15 * (frame % 2), y1, Graphics.TOP | Graphics.LEFT);

							//draw the chased
							g.setClip(x2, y2, 15, 15);
							g.drawImage(images[I_MSRIGHT],
								x2 - 15 * (frame % 4), y2, Graphics.TOP | Graphics.LEFT);
                            g.setClip(x01, y2, 15, 15);
							g.drawImage(images[I_PINKRIGHT],
								x01 - 15 * (frame % 2), y2, Graphics.TOP | Graphics.LEFT);
						}
						else
						{//draw the chasers
							g.setClip(x1, y1, 15, 15);
							g.drawImage(images[I_PACRIGHT],
								(x1 - 15 * (frame % 3)), y1, Graphics.TOP | Graphics.LEFT);
							g.setClip(x, y1, 15, 15);
							g.drawImage(images[I_BLUERIGHT],
								x - 15 * (frame % 2), y1, Graphics.TOP | Graphics.LEFT);

							//draw the chased
							g.setClip(x2, y2, 15, 15);
							g.drawImage(images[I_MSLEFT],
								x2 - 15 * (frame % 4), y2, Graphics.TOP | Graphics.LEFT);
                            g.setClip(x01, y2, 15, 15);
							g.drawImage(images[I_BLUERIGHT],
								x01 - 15 * (frame % 2), y2, Graphics.TOP | Graphics.LEFT);
						}
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /*
     * Handles a user key
     */
    public synchronized void handleKey(int key) {
        int i;
        try {
            // The star and pound shortcuts work only in MODE_OPTIONS. If the options menu is open
            // they also update the shown labels so the labels match the new setting.
            if (state[3] == MODE_OPTIONS) {
                if (key == 262144) {
                    // star key toggles the sound
                    toggleOption(0);
                    // now refresh the menu settings
                    if (screenId == 23) {
                        menu.setOptionIndex(0, SystemData.soundOn ? 0 : 1);
                    }
                } else if (key == 524288) {
                    // pound key toggles the vibration
                    toggleOption(1);
                    // now refresh the menu settings
                    if (screenId == 23) {
                        menu.setOptionIndex(1, SystemData.vibrationOn ? 0 : 1);
                    }
                }
            }

            // invoke the menu keypress handler
            if (menu != null) {
                // Besides a real key code, a held direction (SystemData.keysHeld 1 or 2) repeats on a
                // looping menu. navCounter is reset to 0 each time, so the post-increment test
                // holds on every call while the direction is held.
                if ((key == 2) || ((SystemData.keysHeld == 2) && (menu.isClosed())
                    && ((navCounter++) >= 0))) {
                    navCounter = 0;
                    // On screen 34 each move also adds one to SystemData.flags, so the flags value
                    // follows the highlighted game and the chooser paint animates the matching
                    // character.
                    menu.moveSelection(1);
                    if (screenId == 34) {
                        SystemData.setFlags(SystemData.flags + 1);
                    }
                } else if ((key == 1) || ((SystemData.keysHeld == 1) && (menu.isClosed())
                    && ((navCounter++) >= 0))) {
                    navCounter = 0;
                    menu.moveSelection(-1);
                    if (screenId == 34) {
                        SystemData.setFlags(SystemData.flags + 1);
                    }
                } else if (key == 4) {
                    // move left
                    menu.cycleOption(-1);
                    // now refresh the menu settings
                    if (screenId == 23) {
                        toggleOption(menu.getSelectedIndex());
                    }
                } else if (key == 8) {
                    // move right
                    menu.cycleOption(1);
                    if (screenId == 23) {
                        toggleOption(menu.getSelectedIndex());
                    }
                }
            }

            // handle buttons: 0x100000 and 0x20 select, 0x40 goes back
            switch (screenId) {
                // Select opens the main menu only in MODE_OPTIONS. In other modes this id is only
                // passed through, such as during the splash.
                case -1: // title screen
                    // go to main menu
                    if (state[3] == MODE_OPTIONS) {
                        if (((key & 0x100000) != 0)
                            || ((key & 0x20) != 0)) {
                            changeScreen(21, false);
                        }
                    }
                    break;
                case 21: // main menu

                    // i++ walks the item indexes in order: 0 buy, 1 new game, 2 options, 3 help, 4
                    // switch game, 5 category page. Any other index is quit.
                    if (((key & 0x100000) != 0)
                        || ((key & 0x20) != 0)) {
                        // move ahead according to what's selected
                        i = 0;
                        if (menu.getSelectedIndex() == i++) {
                            // The current flags value is passed, matching the buy label that
                            // changeScreen(21) chose for it.
                            midlet.buyFullGame(SystemData.flags);
                        } else if (menu.getSelectedIndex() == i++) // start a new game
                        {
                            changeScreen(22, false);
                        } else if (menu.getSelectedIndex() == i++) // options
                        {
                            changeScreen(23, false);
                        } else if (menu.getSelectedIndex() == i++) // help
                        {
                            changeScreen(25, false);
                        } else if (menu.getSelectedIndex() == i++) {
                            // switch to the other game
                            SystemData.setFlags(SystemData.flags + 1);
                            // Going back to the bare title rebuilds it from the new flags value,
                            // and the blink timer starts again.
                            changeScreen(-1, false);
                            canvas.setSoftKeys("Menu", null);
                        } else if (menu.getSelectedIndex() == i++) {
                            midlet.openCategoryPage();
                        } else {
                            // The mode is set before the menu is built, so the next update loads
                            // the running characters for the quit screen.
                            state[3] = MODE_QUIT_MESSAGE;
                            changeScreen(28, false);
                        }
                    } else if ((key & 0x40) != 0) {
                        changeScreen(-1, false);
                        canvas.setSoftKeys("Menu", null);
                    }
                    break;
                case 22: // new game
                    if (((key & 0x100000) != 0)
                        || ((key & 0x20) != 0))
                    {
                        if (menu.getSelectedIndex() == 0) // start
                        {
                            // remove the soft keys
                            canvas.setSoftKeys(null, null);
							// The GameSettings argument is the opposite of flags: flags 0 gives 1
							// and any other value gives 0.
							SystemData.gameSettings = new GameSettings(
								(SystemData.flags == 0) ? 1 : 0);
							// Option index 0..2 maps to mode 2..0, the inverse of the 2 - gameMode
							// used in changeScreen(22). Example: EASY (index 0) stores mode 2 and
							// ORIGINAL (index 2) stores mode 0.
							SystemData.gameMode = (byte) (2 - menu.getOptionIndex(1));
							SystemData.dataStorage.save();
							// The soft keys are cleared and the mode is saved before control
							// passes to the next screen.
							canvas.setNextScreen(1,0);

                        } else {
                            // Selecting the mode row cycles it the same way as the right key.
                            menu.cycleOption(1);
                        }
                    }
                    // go back
					else if ((key & 0x40) != 0) 
					{
						// Back also keeps a changed mode, because it is saved before the main menu
						// is rebuilt.
						SystemData.gameMode = (byte) (2 - menu.getOptionIndex(1));
						SystemData.dataStorage.save();
						changeScreen(21, true);
                    }
                    break;
                case 23: // options
                    if (((key & 0x100000) != 0)
                        || ((key & 0x20) != 0)) {
                        // Select cycles the highlighted row and flips its setting. The label and
                        // SystemData stay in step as long as both started in agreement.
                        menu.cycleOption(1);
                        toggleOption(menu.getSelectedIndex());
                    } else if ((key & 0x40) != 0) {
                        // go back
                        changeScreen(21, true);
                    }
                    break;
                case 25: // help
                    if (((key & 0x100000) != 0)
                        || ((key & 0x20) != 0)) {
                        // show the help description
                        changeScreen(26, false);
                    } else if ((key & 0x40) != 0) {
                        changeScreen(21, true);
                        // Called after the reset restore, so the main menu always comes back on
                        // HELP (index 3).
                        menu.selectItem(3);
                    }
                    break;
                case 26: // show the help text
                    // go back to the help menu
                    if ((key & 0x40) != 0) {
                        // With reset, the help menu comes back on the topic that was open.
                        // lastMenuIndex was saved from the help menu when the text was opened.
                        changeScreen(25, true);
                    }
                    break;

                case 28: // buy or exit
                    // When neither select bit is set, only Back is acted on: it returns to the
                    // chooser and releases the seven running-character strips.
                    if (((key & 0x20) == 0) && ((key & 0x100000) == 0)) {
                        // go back to the game choice
                        if ((key & 0x40) != 0) {
                            // MODE_GAME runs changeScreen(34) again on the next update and reloads
                            // the chooser's images.
                            state[3] = MODE_GAME;
                            changeScreen(34, false);
                            images[7] = null;
                            images[8] = null;
                            images[9] = null;
                            images[10] = null;
                            images[11] = null;
                            images[12] = null;
                            images[13] = null;
                            System.gc();
                        }
                    } else if (menu.getSelectedIndex() == 0) {
                        midlet.buyFullGame(0);
                    } else if (menu.getSelectedIndex() == 1) {
                        midlet.buyFullGame(1);
                    } else {
						// The canvas is flagged as stopped before the MIDlet is destroyed.
						canvas.stopped = true;
                        midlet.notifyDestroyed();
                        midlet.destroyApp(false);
                    }
                    break;
                case 29: // yes/no dialog

                    if (((key & 0x100000) != 0)
                        || ((key & 0x20) != 0)) {
                        // Both Yes and No then follow the same path. They differ only in the sound
                        // setting.
                        SystemData.soundEngine.setSoundOn(true);
                        // SystemData.presetGame of -1 leads to the game chooser after the sound
                        // question. Any other value goes straight to the title.
                        if (SystemData.presetGame == -1) {
                            changeScreen(34, false);
                            state[3] = MODE_GAME;
                        } else {
                            changeScreen(-1, false);
                            state[3] = MODE_EXIT;
                        }
                    } else if ((key & 0x40) != 0) {
                        SystemData.soundEngine.setSoundOn(false);

                        if (SystemData.presetGame == -1) {
                            changeScreen(34, false);
                            state[3] = MODE_GAME;
                        } else {
                            changeScreen(-1, false);
                            state[3] = MODE_EXIT;
                        }
                    }
                    break;
                case 34: // pac vs ms selection

                    // Navigation keys are handled above, so this block acts only on keys with bits
                    // 1 and 2 clear.
                    if (((key & 1) == 0) && ((key & 2) == 0)) {
                        if (((key & 0x20) != 0)
                            || ((key & 0x100000) != 0)) {
                            // The chosen game stays in SystemData.flags. MODE_EXIT then loads the
                            // title images and shows that game's title.
                            changeScreen(-1, false);
                            state[3] = MODE_EXIT;

                            images[6] = null;
                            images[7] = null;
                            images[10] = null;
                            images[5] = null;
                            System.gc();
                        } else if ((key & 0x40) != 0) {
                            changeScreen(28, false);
                            state[3] = MODE_QUIT_MESSAGE;

                            images[6] = null;
                            images[7] = null;
                            images[10] = null;
                            images[5] = null;
                            System.gc();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /*
     * Tells the screen to pause
     */
    public void pause() {
    }

    /*
     * Tells the screen to resume
     */
    public void resume() {
    }

    /*
     * Change the screen according to the ID specified
     */
    public synchronized void changeScreen(int ind, boolean reset) {

        // Set for the whole rebuild. It is cleared after the catch, so it ends false even when a
        // case throws.
        transitioning = true;

        try {
            int i = 0;

            // the index to restore when going back
            if (reset) {
                // lastMenuIndex is read before it is overwritten below. Example: leaving the main
                // menu on OPTIONS saves 2, and coming back with reset selects 2 again.
                i = lastMenuIndex;
            }

            // Remember the selected index for when we're going back
            if (menu != null) {
                // The index of the menu being left is saved before the new menu replaces it.
                lastMenuIndex = menu.getSelectedIndex();
            }

            screenId = ind;

            switch (ind) {
                case 21: // main menu
                {
                    // Entries 0 and 4 are filled below from the current game. The codes array
                    // gives one value to MenuOverlay for each of the seven entries.
                    String[] options = new String[]{
                        "",
                        "NEW GAME",
                        "OPTIONS",
                        "HELP",
                        "",
                        "MORE NAMCO GAMES",
                        "QUIT"
                    };

                    int[] codes;
                    if (SystemData.flags == 0) {
                        options[0] = "BUY PAC-MAN";
                        options[4] = "PLAY Ms. PAC-MAN";
                        codes = new int[]{
                            30, 0, 2, 3, 11, 4, 17
                        };
                    } else
                    {
                        options[0] = "BUY Ms. PAC-MAN";
                        options[4] = "PLAY PAC-MAN";
                        codes = new int[]{
                            29, 8, 2, 5, 10, 4, 31
                        };
                    }

                    menu = new MenuOverlay("MAIN MENU", options, codes, 6); // menu
                    messageBox = null;
                    canvas.setSoftKeys("Select", "Back");
                    break;
                }
                case 22: // new game menu
                {
                    // Loads the stored data so SystemData.gameMode reflects the saved mode before the
                    // label is chosen.
                    SystemData.dataStorage.load();

                    String[] options = new String[]{
                        "START", "MODE <ORIGINAL>"
                    };
                    int[] codes = new int[]{
                        -1, 15
                    };
                    String modetext[] = new String[]{
                        "MODE     <EASY>",
                        "MODE   <NORMAL>",
                        "MODE <ORIGINAL>"
                    };


                    if (SystemData.flags == 0) {
                        codes[0] = 10;
                    } else {
                        codes[0] = 11;
                    }

                    // set the menu display

                    menu = new MenuOverlay("NEW GAME", options, codes, 6); // menu
                    // The mode row shows label 2 - gameMode. Example: gameMode 2 shows "<EASY>"
                    // (index 0).
                    menu.addOptions(1, modetext, 2 - SystemData.gameMode);

                    messageBox = null; // remove any messages

                    break;
                }
                case 23: // options
                {
                    String[] options = new String[]{
                        "SOUND  [*]    <OFF>",
                        "VIBRATION [#] <OFF>"
                    };
                    int[] codes;

                    if (SystemData.flags == 0) { // pac
                        codes = new int[]{
                            2, 12
                        };
                    } else { // ms pac
                        codes = new int[]{
                            2, 32
                        };
                    }

                    String soundopt[] = new String[]{
                        "SOUND  [*]     <ON>",
                        "SOUND  [*]    <OFF>"
                    };

                    String vibraopt[] = new String[]{
                        "VIBRATION [#]  <ON>",
                        "VIBRATION [#] <OFF>"
                    };

                    // set the menu display
                    menu = new MenuOverlay("OPTIONS", options, codes, 6); // menu options
                    // Both rows start on ON (index 0). Each row is switched to OFF when its
                    // SystemData flag is false.
                    menu.addOptions(0, soundopt, 0);
                    menu.addOptions(1, vibraopt, 0);

                    messageBox = null; // remove any messages
                    if (!(SystemData.soundOn)) {
                        menu.setOptionIndex(0, 1);
                    }
                    if (!(SystemData.vibrationOn)) {
                        menu.setOptionIndex(1, 1);
                    }
                    break;
                }
                case 25: // help menu
                {
                    // set the options for help
                    String[] options = new String[]{
                        "INTRO",
                        "GOAL",
                        "RULES",
                        "CONTROLS",
                        "HINTS & TIPS",
                        "ABOUT"
                    };
                    int[] codes;
                    if (SystemData.flags == 0) // pac
                    {
                        codes = new int[]{
                            8, 1, 3, 4, 6, 7
                        };
                    } else {
                        codes = new int[]{
                            0, 1, 5, 28, 23, 7
                        };
                    }
                    // set the menu display
                    menu = new MenuOverlay("HELP", options, codes, 6); // menu
                    messageBox = null; // remove any messages

                    canvas.setSoftKeys("Select", "Back");
                    break;
                }
                case 26: // help text
                {
                    // show help on the topic selected in the help menu
                    int selected = menu.getSelectedIndex();

                    String[] options = new String[]{
                        "INTRO",
                        "GOAL",
                        "RULES",
                        "CONTROLS",
                        "HINTS & TIPS",
                        "ABOUT"
                    };

                    // The row is the help topic for the current game. Example: flags 1 with
                    // selection 2 reads helpText[1][2].
                    String[] helpTexts = SystemData.helpText[SystemData.flags][selected];

					try
					{
						// For ABOUT, the last line of the text array is replaced with two breaks
						// and the Internal-Version application property. The array is the one
						// SystemData.helpText refers to, so the change persists there. A missing
						// property leaves the text unchanged.
						if(options[selected].equals("ABOUT"))
						{
							String version =
								midlet.getAppProperty("Internal-Version");
								if (version != null) {
									helpTexts[helpTexts.length - 1] =
										"<BR><BR>" + version;
								}
						}
					}
					catch(Exception  e)
					{
					}

                    // The wrap width of 234 px is 3 px less than the screen on each side.
                    Object[] textArray
                            = GameFont.wrapMarkedText(-3, helpTexts, 234);

                    // set the menu display
                    menu = new MenuOverlay("HELP_TEXT", null, null, 6); // menu
                    // The help text menu has no items. open() gives it the topic title and the
                    // wrapped lines.
                    menu.open(options[selected], textArray);
                    messageBox = null; // remove any messages

                    canvas.setSoftKeys(null, "Back");
                    break;
                }
                case 28: // buy or exit
                {
                    String[] options = new String[]{
                        "BUY PAC-MAN", "BUY MS. PAC-MAN", "EXIT"
                    };
                    int[] codes = new int[]{
                        10, 11, 16
                    };

                    // set the menu display
                    menu = new MenuOverlay("PLEASE CHOOSE", options, codes, 6); // menu
                    messageBox = null; // remove any messages
                    canvas.setSoftKeys("Select", "Back");
                    break;
                }
                case 29: // yes/no popup

                    // The question uses the message box rather than a menu, so handleKey treats
                    // Yes and No only as select and back bits.
                    messageBox = new TextBox("START THE GAME WITH SOUND?");
                    menu = null;
                    canvas.setSoftKeys("Yes", "No");
                    break;

                case 34: {
                    // which game
                    String[] options = new String[]{
                        "PLAY PAC-MAN", "PLAY Ms. PAC-MAN"
                    };
                    int[] codes = new int[]{
                        10, 11
                    };
                    // The current messageBox is not cleared here. The sound question shown before
                    // this screen stays set, and no mode that follows paints it.
                    menu = new MenuOverlay("CHOOSE GAME", options, codes, 6); // menu options
                    canvas.setSoftKeys("Select", "Exit");
                    break;
                }
                case -1: // no menu
                    menu = null;
                    messageBox = null;
                    canvas.setSoftKeys(null, null);
                    // Restarting TOTALTIME and clearing blinkOn keeps the start prompt hidden for
                    // the first 3000 ms of each title visit.
                    state[TOTALTIME] = 0;
                    blinkOn = false;
                    break;
                default:
                    break;
            }

            // restore the last highlighted option if reseting
            if (reset) {
                // Menus that have no items to select, and the screens that clear menu, skip the
                // restore.
                if (menu != null) {
                    menu.selectItem(i);
                }
            }
        } catch (Exception e) {
        }
        transitioning = false;
    }

	/*
	 * All this does is toggle the menu options
	 *
	 * @param toggle 0 for sound, otherwise vibration
	 */
	private void toggleOption(int toggle) {
		try {
			// The setting is flipped from the current SystemData value rather than set to a fixed
			// value. Calling this twice returns it to where it started.
			if (toggle == 0) {
				// Sound is switched to the opposite of SystemData.soundOn. Any nonzero
				// argument is treated as vibration, so the options menu's index 1 maps to it.
				SystemData.soundEngine.setSoundOn((SystemData.soundOn) ? false
						: true);
			} else {
				SystemData.soundEngine.setVibrateOn((SystemData.vibrationOn) ? false
						: true);
			}
		} catch (Exception e) {
		}
	}
}
