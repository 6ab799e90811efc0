/*
 * Holds a game's state as public fields for direct access: score, lives, level, timers, flags, AI
 * objects, images, per-maze tables and two Vectors. Apart from the constructors, only setLevel and
 * clearEventQueue contain logic. Fields without an initializer start at Java defaults, so arrays,
 * images and AI references are null, counters 0 and flags false until assigned.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameSettings {
    public int score = 0;
    public short level = 0;
    public int levelIndex, houseDots1, flashPhaseTimer, powerDuration, dotsEaten;
    public int flashTimer, modeTime, levelTimer, levelClear, blinkTimer; 
    public int fruitSprite, startFrame;
    public int energizerTimer, houseDots2, ghostEatenCount, bonusValue, scoreImage;
    public boolean showChase, extraLifeGiven, isFlashStage; 
    public long clock;
    public boolean soundFlag, musicFlag;
    public long readyTimer = 0;
    public long demoTime = 0;
    public boolean[] dotPresent;
    public long lastClock = 0;
    public int modeIndex; 

    public int[] energizerTiles, modeSwitchTimes, tileMap;
    public boolean ready, globalDotsOn, paused, elroy2;
    public boolean tileMapBuilt, podOn, firstFruitShown, secondFruitShown;
    
    /**
     * Per maze, two tunnel lines {bound 0, bound 1, line}: a ghost on the line at or beyond
     * either bound moves at tunnel speed. The fruit enters on these lines.
     */
    public byte [][][] tunnelZones = {
            {{0x4,0x1B,0x9},{0x4,0x1B,0x12}},
            {{0x6,0x18,0xF},{0x6,0x18,0xF}}
        };
 
    public Image [] pacFrames;
    public int pacX, stepBit, stepTime, elroy1Dots, elroy2Dots,  releaseDots2;
    public int releaseDots1, releaseDots3, idleLimit, idleTime, globalDots;
    public PuckmanAI pacmanAI;
    public GhostAI[] ghostAIs;
    public int houseDots3;
    public FruitAI fruitAI;
    public Image[] tileSheets;

    public byte lives = 3;
	public byte playState = 1;
    public byte phase = 0;

    /**
     * Field initializers run for each new GameSettings before any constructor body. Every instance
     * therefore allocates two mutable 224 by 248 images up front, and a failed allocation aborts
     * construction.
     */
    public Image screenBuffer = Image.createImage(224, 248), backBuffer = Image.createImage(224, 248);
    public Image mazeImage;

    public byte mode = 1;
    public int powerTime = 0;

    public int caughtGhost;
    /**
     * Starts at -1, which no array index can equal; spriteSet below starts the same way.
     */
    public int mazeIndex = -1;

    public boolean elroy1;
    
    public int ghostsEaten, releasedGhost, eatPauseStep;
    public int fruitScore;
    public int bonusX, bonusY;
    public int spriteSet = -1;
    public int dotCount;
    public  long timeLeft = 0;
        
        /**
         * Like tunnelZones, this is an instance field, so its arrays are rebuilt for every
         * GameSettings. Changes to one instance's copy don't reach another's.
         */
        public byte[][] levelMaps = {
                {64, -2, -48, -46, -46, -46, -46, -44, -2, -38, 2, -36, -2, -2, -2, -2, -2, -2, -38, 2, -36,
                    -2, -2, -2, -48, -46, -46, -46, -46, -46, -46, -46, -44, -2, -38, 5, -36, -2, -38, 2, -36, -2,
                    -2, -2, -2, -2, -2, -38, 2, -36, -2, -2, -2, -38, 8, -36, -2, -38, 2, -30, -26, 2, -29, -46,
                    -25, 2, -29, -46, -46, -46, -46, -46, -46, -25, 2, -29, -46, -46, -46, -25, 2, -30, -28, -28,
                    -28, -26, 2, -36, -2, -38, 2, -34, -32, 21, -34, -6, -6, -6, -32, 2, -36, -2, -38, 2,
                    -34, -32, 2, -14, -28, -28, -28, -28, -12, 2, -14, -28, -28, -28, -12, 2, -14, -12, 2, -14,
                    -12, 2, -34, -6, -6, -6, -32, 2, -36, -2, -38, 2, -29, -25, 2, -13, -27, -27, -27, -15,
                    -32, 2, -34, -17, -27, -27, -11, 2, -34, -32, 2, -34, -32, 2, -29, -27, -27, -27, -25,
                    2, -36, -2, -38, 9, -34, -32, 2, -34, -32, 5, -34, -32, 2, -34, -32, 8, -36, -2,
                    -10, -28, -28, -26, 2, -30, -28, -26, 2, -34, -32, 2, -34, -32, 2, -14, -28, -28, -16,
                    -32, 2, -34, -32, 2, -14, -28, -28, -28, -12, 2, -36, -2, -9, -27, -27, -25, 2, -34,
                    -6, -32, 2, -29, -25, 2, -29, -25, 2, -13, -27, -27, -15, -32, 2, -29, -25, 2, -34, -17,
                    -27, -27, -11, 2, -36, -2, -38, 5, -34, -6, -32, 11, -34, -32, 5, -34, -32, 5, -36, -2,
                    -38, 2, -14, -12, 2, -34, -6, -32, 2, -14, -12, 2, -24, -45, -45, -45, -22, 2, -34, -32, 2,
                    -14, -12, 2, -34, -32, 2, -14, -12, 2, -36, -2, -38, 2, -34, -32, 2, -29, -27, -25, 2, -34,
                    -32, 2, -36, -2, -2, -2, -38, 2, -13, -11, 2, -34, -32, 2, -13, -11, 2, -34, -32, 2, -36,
                    -2, -38, 2, -34, -32, 6, -34, -32, 2, -20, -2, -2, -2, -38, 5, -34, -32, 5, -34, -32,
                    2, -36, -2, -38, 2, -34, -32, 2, -14, -28, -28, -28, -16, -32, 2, -4, -2, -2, -2, -38,
                    2, -14, -28, -28, -16, -32, 2, -14, -28, -28, -16, -32, 2, -36, 0
                },
                {64, -8, -48, -46, -46, -46, -46, -46, -46, -46, -46, -44, -8, -8, -8, -38, 2, -36, -8, -8,
                    -8, -48, -46, -46, -46, -46, -42, -40, -46, -46, -46, -46, -44, -8, -38, 9, -36, -8, -8, -8,
                    -38, 2, -36, -8, -8, -8, -38, 5, -34, -32, 5, -36, -8, -38, 2, -30, -28, -26, 2, -30,
                    -26, 2, -36, -8, -8, -8, -38, 2, -36, -8, -8, -8, -38, 2, -30, -26, 2, -29, -25, 2,
                    -30, -26, 2, -36, -8, -38, 2, -34, -8, -32, 2, -34, -32, 2, -36, -8, -8, -8, -38, 2,
                    -36, -8, -8, -8, -38, 2, -34, -32, 5, -34, -32, 2, -36, -8, -38, 2, -34, -8, -32, 2,
                    -34, -32, 2, -36, -8, -8, -8, -38, 2, -36, -8, -8, -8, -38, 2, -34, -18, -28, -28,
                    -26, 2, -34, -32, 2, -36, -8, -38, 2, -29, -27, -25, 2, -29, -25, 2, -29, -46, -46,
                    -46, -25, 2, -29, -46, -46, -46, -25, 2, -29, -27, -27, -27, -25, 2, -34, -32, 2, -36,
                    -8, -38, 27, -34, -32, 2, -36, -8, -38, 2, -30, -28, -12, 2, -14, -28, -28, -28, -28,
                    -28, -28, -12, 2, -14, -28, -28, -28, -26, 2, -30, -12, 2, -14, -28, -28, -16, -32, 2,
                    -36, -8, -38, 2, -34, -8, -32, 2, -13, -27, -27, -15, -17, -27, -27, -11, 2, -13, -27,
                    -27, -27, -25, 2, -34, -32, 2, -13, -27, -27, -15, -32, 2, -36, -8, -38, 2, -34, -8,
                    -32, 5, -34, -32, 11, -34, -32, 5, -34, -32, 2, -36, -8, -38, 2, -34, -8, -32, 2,
                    -30, -26, 2, -34, -32, 2, -24, -45, -45, -45, -22, 2, -30, -26, 2, -34, -32, 2, -30,
                    -26, 2, -34, -32, 2, -36, -8, -38, 2, -29, -27, -25, 2, -34, -32, 2, -29, -25, 2,
                    -36, -8, -8, -8, -38, 2, -34, -32, 2, -29, -25, 2, -34, -32, 2, -29, -25, 2, -36,
                    -8, -38, 6, -34, -32, 5, -20, -8, -8, -8, -38, 2, -34, -32, 5, -34, -32, 5,
                    -36, -8, -10, -28, -28, -28, -26, 2, -34, -18, -28, -28, -26, 2, -8, -8, -8, -8,
                    -38, 2, -34, -18, -28, -28, -26, 2, -34, -18, -28, -28, -26, 2, -36, 0
                }
            };

        /**
         * Narrows to short, so values past 32767 wrap; 32768 is stored as -32768.
         */
        public void setLevel(int newLevel) {
            this.level = (short) newLevel;
        }
        
        /**
         * Raw Vectors with no element type, so adding elements is not type-checked. Both are
         * created by the no-argument constructor, which the other constructor calls first, so
         * neither is null after construction.
         */
        public Vector eventQueue, pendingMoves;
        
        public GameSettings() {
        	// The diamond creates a generic Vector that is stored in a raw field.
        	pendingMoves = new Vector<>();
        	eventQueue = new Vector<>();
            this.playState = 1;
        }

        public GameSettings(int savedLevel) {
            // Java requires this() to come first. It supplies both vectors and playState before
            // the saved level is applied.
            this();
            setLevel(savedLevel);
        }

        /**
         * Replaces the queue with a new empty Vector instead of emptying it. Code still holding
         * the old reference keeps the old contents and no longer sees events added through this
         * field.
         */
        public void clearEventQueue() {
            eventQueue = new Vector();
        }
}
