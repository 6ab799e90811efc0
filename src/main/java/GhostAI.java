/*
 * Moves and draws one of four maze actors, each with its own start point, corner and target rule,
 * all read and written through the shared Maze and its game settings. Out in the maze, update runs
 * chooseDirection, which advances the actor by one step only when the active speed mask matches
 * settings.stepBit. At each tile centre stepOnTile commits the direction chosen one tile earlier
 * and asks chooseTarget or the maze for the next one. Inside the house, or on the way back to it,
 * updateState and updateHouseExit move it instead, driven by stateInMode and state. draw records
 * its screen rectangle so that drawBounds can later repaint the background there.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one position in two scales: posX/posY in pixels wrapped to 0..255, and
 * posXInTiles/posYInTiles as the tile being headed into.
 */
public class GhostAI {

    public Maze                  maze;
    public int                   posX;
    public int                   posY;
    /**
     * posXInTiles/posYInTiles jump a whole tile at each tile centre in stepOnTile, so they run one
     * tile ahead of the pixel position.
     */
    public int                   posXInTiles;
    public int                   posYInTiles;
    /**
     * targetX/targetY hold the tile under the pixel position as maze.toTile returns it after every
     * step, not a chase target; chooseDirection tests them against the tunnel zones.
     */
    public int                   targetX;
    public int                   targetY;
    public int                   type;
    public int                   drawX;
    public int                   drawY;
    /**
     * deltaX/deltaY are the per-step movement now in use, while dirX/dirY are the direction picked
     * for the next tile; stepOnTile copies dir into delta at each tile centre.
     */
    public int                   deltaX;
    public int                   deltaY;
    public int                   dirX;
    public int                   dirY;
    public int                   drawWidth;
    public int                   drawHeight;
    /**
     * state 0 means normal maze movement; values 1 to 4 are the stages of the return trip run by
     * updateHouseExit, and draw uses the frames from pacFrames 12 onward for any nonzero state.
     */
    public int                   state;
    /**
     * Directions are indexes into Maze.directions; XOR with 2 reverses one, turning 0 into 2 and 1
     * into 3, and back.
     */
    public byte                  prevDirection;
    public byte                  curDirection;
    /**
     * Speed masks: chooseDirection moves on a call only if the selected mask shares a bit with
     * settings.stepBit; the elroy masks are read only for type 0.
     */
    public int                   elroy1Mask;
    public int                   tunnelMask;
    public int                   frightenedMask;
    public int                   elroy2Mask;
    public int                   normalMask;
    public int                   mode;
    /**
     * stateInMode 0 waits in the house (type 0 rises, the others bounce), 2 rises via stepInHouse,
     * 3 slides sideways toward posX 128, and 1 is the only value under which chooseDirection
     * moves.
     */
    public int                   stateInMode;
    public boolean               isFrightened;
    /**
     * Requests a reversal; stepOnTile applies it at the next tile centre and clears it.
     */
    public boolean               changingDirection;
    /**
     * Set at each tile centre from maze.isHouseColumn; while true, no new direction is picked on
     * that tile.
     */
    public boolean               recalculateTarget;
    public int                   currentAnimFrame;
    /**
     * Base index into settings.pacFrames for the normal sprites; draw adds a heading offset of
     * 0..3.
     */
    private byte                  curAnimOffset;
    /**
     * Selects the corner row of maze.startPositions for the current maze.
     */
    private int                   cornerIndex;
    /**
     * Shared by all instances and used only to pick a random corner in reset.
     */
    private static Random         rand;
    // per ghost: pixel x, pixel y, tile x, tile y, start direction, sprite offset
    private static final byte[][] ghostsParams;

    static {
        // Bytes are signed, so pixel values above 127 are stored as negatives; reset masks them
        // with 0xFF, which turns -128 into 128 and -112 into 144.
        ghostsParams = new byte[][] { { -128, 100, 16, 12, 2, 0 }, { -128, 124, 16, 15, 1, 38 }, { -112, 124, 18, 15, 3, 21 }, { 112, 124, 14, 15, 3, 6 } };
        GhostAI.rand = new Random();
    }

    /**
     * type must be 0..3 because it indexes ghostsParams; reset then places the actor at its start.
     */
    public GhostAI(final byte type, final Maze maze) {
        this.drawWidth = 0;
        this.drawHeight = 0;
        this.cornerIndex = 0;
        this.isFrightened = false;
        this.changingDirection = false;
        this.recalculateTarget = false;
        this.curAnimOffset = 0;
        this.type = type;
        this.maze = maze;
        this.reset();
        this.currentAnimFrame = 0;
    }

    /**
     * Flips between frame 0 and 1, and draw turns frame 1 into a 15-pixel shift along the sprite
     * strip. The frame is frozen while caughtGhost is nonzero.
     */
    public void toggleFrame() {
        if (this.maze.game.settings.caughtGhost == 0) {
            this.currentAnimFrame ^= 0x1;
        }
    }

    /**
     * Only maze movement runs here; moves inside the house go through updateState and
     * updateHouseExit.
     */
    public void update() {
        this.chooseDirection();
    }

    /**
     * Moves the ghost at most one pixel, and only while state is 0 and stateInMode is 1. It moves
     * on this call only if the chosen mask shares a bit with settings.stepBit. The mask is
     * picked in priority order, and a zero mask, as left by clearMasks, means the ghost never
     * moves.
     */
    public void chooseDirection() {
        // mazeIndex selects the row of tunnelZones used in the tests below.
        final int level = this.maze.game.settings.mazeIndex;
        if (this.state != 0 || this.stateInMode != 1) {
            return;
        }
        // Runs on every eligible call, even when the mask test below ends up not moving the actor.
        this.maze.checkDotRelease();
        switch (this.type) {
            case 0: {
                // Type 0 calls maze.checkDotRelease twice per call; the other types call it once.
                this.maze.checkDotRelease();
                // The first check is whether the current tile lies on one of the two rows in
                // tunnelZones[level], at or beyond column bound [0] or [1]. It comes before the
                // frightened test, so there tunnelMask applies even to a frightened ghost. It is
                // only checked while settings.mode is below 3.
                if (this.maze.game.settings.mode < 3 && ((this.targetY == this.maze.game.settings.tunnelZones[level][0][2] && (this.targetX <= this.maze.game.settings.tunnelZones[level][0][0] || this.targetX >= this.maze.game.settings.tunnelZones[level][0][1])) || (this.targetY == this.maze.game.settings.tunnelZones[level][1][2] && (this.targetX <= this.maze.game.settings.tunnelZones[level][1][0] || this.targetX >= this.maze.game.settings.tunnelZones[level][1][1])))) {
                    // Inside the tunnel zone the tunnel mask alone decides, and returning skips
                    // advance for this call.
                    if ((this.tunnelMask & this.maze.game.settings.stepBit) == 0x0) {
                        return;
                    }
                } else if (this.isFrightened) {
                    if ((this.frightenedMask & this.maze.game.settings.stepBit) == 0x0) {
                        return;
                    }
                } else if (this.maze.game.settings.elroy2) {
                    if ((this.elroy2Mask & this.maze.game.settings.stepBit) == 0x0) {
                        return;
                    }
                } else if (this.maze.game.settings.elroy1) {
                    if ((this.elroy1Mask & this.maze.game.settings.stepBit) == 0x0) {
                        return;
                    }
                } else if ((this.normalMask & this.maze.game.settings.stepBit) == 0x0) {
                    return;
                }
                break;
            }
            default: {
                // Uses the same tunnel, frightened and normal order as type 0, without the elroy
                // masks.
                if (this.maze.game.settings.mode < 3 && ((this.targetY == this.maze.game.settings.tunnelZones[level][0][2] && (this.targetX <= this.maze.game.settings.tunnelZones[level][0][0] || this.targetX >= this.maze.game.settings.tunnelZones[level][0][1])) || (this.targetY == this.maze.game.settings.tunnelZones[level][1][2] && (this.targetX <= this.maze.game.settings.tunnelZones[level][1][0] || this.targetX >= this.maze.game.settings.tunnelZones[level][1][1])))) {
                    if ((this.tunnelMask & this.maze.game.settings.stepBit) == 0x0) {
                        return;
                    }
                } else if (this.isFrightened) {
                    if ((this.frightenedMask & this.maze.game.settings.stepBit) == 0x0) {
                        return;
                    }
                } else if ((this.normalMask & this.maze.game.settings.stepBit) == 0x0) {
                    return;
                }
                break;
            }
        }
        // Reached only when the selected mask matched stepBit.
        this.advance();
    }

    /**
     * Restores the start pixel, start tile, start direction and sprite base from this type's
     * ghostsParams row, and picks the corner. It leaves state, stateInMode and the masks
     * untouched; clearMasks resets those.
     */
    public void reset() {

        final byte[] array = GhostAI.ghostsParams[this.type];

        this.posX = (array[0] & 0xFF);
        this.posY = (array[1] & 0xFF);
        this.posXInTiles = (array[2] & 0xFF);
        this.posYInTiles = (array[3] & 0xFF);
        this.targetX = (array[2] & 0xFF);
        this.targetY = (array[3] & 0xFF);
        this.curDirection = array[4];
        this.prevDirection = this.curDirection;
        this.curAnimOffset = array[5];
        // Both the deltas and the dirs start as the start direction's vector, so the actor keeps
        // that heading until its first tile centre.
        this.deltaY = Maze.directions[this.curDirection][1];
        this.dirY = this.deltaY;
        this.deltaX = Maze.directions[this.curDirection][0];
        this.dirX = this.deltaX;
        this.deltaX = Maze.directions[this.curDirection][0];
        this.deltaY = Maze.directions[this.curDirection][1];
        // scatter corner: fixed per ghost, or random in the other variant
        if (SystemData.flags != 0) {
            // nextInt() % 4 lies in -3..3, so its absolute value is 0..3, a valid corner index.
            this.cornerIndex = Math.abs(GhostAI.rand.nextInt() % 4);
        } else {
            switch (this.type) {
                case 0: {
                    this.cornerIndex = 0;
                    break;
                }
                case 1: {
                    this.cornerIndex = 2;
                    break;
                }
                case 2: {
                    this.cornerIndex = 1;
                    break;
                }
                case 3: {
                    this.cornerIndex = 3;
                    break;
                }
            }
        }
    }

    /**
     * Zeroing every speed mask stops chooseDirection from moving this actor until the masks are
     * set again. It also returns it to state 0 and stateInMode 0 with no frightened or reversal
     * flag.
     */
    public void clearMasks() {
        this.elroy2Mask = 0;
        this.tunnelMask = 0;
        this.elroy1Mask = 0;
        this.frightenedMask = 0;
        this.normalMask = 0;
        this.state = 0;
        this.stateInMode = 0;
        this.isFrightened = false;
        this.changingDirection = false;
    }

    /**
     * Moves one step per call. Between tile centres it steps by the deltas; at a centre,
     * stepOnTile takes the step and makes the turn. Only the axis of motion is tested: with deltaY
     * nonzero and posY 100, 100 & 7 is 4, so the turn logic runs.
     */
    public void advance() {
        if (this.deltaY != 0) {
            if ((this.posY & 0x7) == 0x4) {
                this.stepOnTile();
            } else {
                this.posX += this.deltaX;
                this.posY += this.deltaY;
                // The masks wrap the pixel position within 0..255, so 255 plus 1 becomes 0 and 0
                // minus 1 becomes 255.
                this.posX &= 0xFF;
                this.posY &= 0xFF;
                final int[] tile = this.maze.toTile(this.posX, this.posY);
                this.targetX = tile[0];
                this.targetY = tile[1];
            }
        } else if ((this.posX & 0x7) == 0x4) {
            this.stepOnTile();
        } else {
            this.posX += this.deltaX;
            this.posY += this.deltaY;
            this.posX &= 0xFF;
            this.posY &= 0xFF;
            final int[] tile = this.maze.toTile(this.posX, this.posY);
            this.targetX = tile[0];
            this.targetY = tile[1];
        }
    }

    /**
     * Repaints the maze background over the rectangle stored by the last draw, so it has to run
     * before the next draw replaces drawX/drawY; before any draw the rectangle has width and
     * height 0.
     */
    public void drawBounds(final Graphics graphics) {
        this.maze.drawClippedBackground(graphics, this.drawX, this.drawY, this.drawWidth, this.drawHeight);
    }

    /**
     * Picks the sprite for the current state, centres its box on the pixel from maze.toPixel,
     * stores that box for drawBounds and clips drawing to it.
     */
    public void draw(final Graphics graphics) {
        int lastX = 0;
        // Maps the heading to an offset added to a pacFrames base index; the mapping swaps
        // headings 0 and 1 into offsets 2 and 0, and heading 2 into offset 1.
        switch (this.curDirection) {
            case 1: {
                lastX = 0;
                break;
            }
            case 0: {
                lastX = 2;
                break;
            }
            case 2: {
                lastX = 1;
                break;
            }
            case 3: {
                lastX = 3;
                break;
            }
        }
        Image image;
        int width;
        int height;
        int frameOffset;
        // A nonzero state uses a 10-pixel-wide frame with no animation shift.
        if (this.state != 0) {
            image = this.maze.game.settings.pacFrames[12 + lastX];
            width = 10;
            height = image.getHeight();
            frameOffset = 0;
        } else if (this.maze.game.settings.caughtGhost != 0 && this.type + 1 == this.maze.game.settings.caughtGhost) {
            image = this.maze.game.settings.pacFrames[this.maze.ghostScoreSprite];
            width = image.getWidth();
            height = image.getHeight();
            frameOffset = 0;
        } else {
            if (this.isFrightened) {
                // While frightened, a powerTime below 256 gives frame 4 only to mode 18 and frame
                // 50 to the others; from 256 up, frame 4 is used for all.
                if (this.maze.game.settings.powerTime < 256) {
                    if (this.mode == 18) {
                        image = this.maze.game.settings.pacFrames[4];
                    } else {
                        image = this.maze.game.settings.pacFrames[50];
                    }
                } else {
                    image = this.maze.game.settings.pacFrames[4];
                }
            } else {
                image = this.maze.game.settings.pacFrames[this.curAnimOffset + lastX];
            }
            width = 15;
            height = 15;
            // Frames sit side by side 15 pixels apart, so frame 1 is drawn 15 pixels further left
            // and the clip shows only its window.
            frameOffset = this.currentAnimFrame * 15;
        }
        final int[] screenPos = this.maze.toPixel(this.posX, this.posY);
        // The shift halves the size to centre the box: with width 15, drawX is the centre x minus
        // 7.
        this.drawX = screenPos[0] - (width >> 1);
        this.drawY = screenPos[1] - (height >> 1);
        this.drawWidth = width;
        this.drawHeight = height;
        int clipCut = 0;
        int clipX = this.drawX;
        // keep the sprite inside the visible maze columns
        if (this.drawX < 8) {
            // Example: drawX 3 gives clipCut 5 and a 10-pixel-wide clip starting at x 8 for a
            // 15-pixel sprite.
            clipCut = 8 - this.drawX;
            clipX = 8;
        } else if (this.drawX > 232 - width) {
            clipCut = width - (232 - this.drawX);
        }
        graphics.setClip(clipX, this.drawY, width - clipCut, height);
        // In MIDP Graphics, anchor 0x4|0x2 is LEFT|VCENTER, so the image's left edge sits at drawX
        // - frameOffset and its vertical centre at screenPos[1].
        graphics.drawImage(image, this.drawX - frameOffset, screenPos[1], 0x4 | 0x2);
    }

    /**
     * Runs on a tile centre. It applies any pending reversal, commits dirX/dirY as the new step,
     * moves the tile coordinates one tile ahead and the pixel one step, then picks the direction
     * for leaving the tile just entered, so each turn is decided one tile early.
     */
    private void stepOnTile() {
        final int index = 0;
        this.recalculateTarget = false;
        // wrap the column index at the maze edges
        if (this.posXInTiles == -1) {
            this.posXInTiles = 31;
        }
        if (this.posXInTiles == 0x20) {
            this.posXInTiles = 0;
        }
        // On a house column the choice is frozen: both the frightened branch and chooseTarget
        // leave dirX/dirY unchanged on such tiles.
        this.recalculateTarget = this.maze.isHouseColumn(this.posXInTiles);
        boolean canTurn = false;
        if (!this.recalculateTarget) {
            if (this.isFrightened) {
                canTurn = true;
            } else if ((this.posYInTiles != 12 && this.posYInTiles != 24) || this.posXInTiles < 13 || this.posXInTiles > 18) {
                canTurn = true;
            }
        }
        // The reversal is applied here rather than when requested, so it always takes effect on a
        // tile centre; XOR 2 flips the previous heading.
        if (this.changingDirection) {
            this.changingDirection = false;
            this.curDirection = (byte)(this.prevDirection ^ 0x2);
            this.dirX = Maze.directions[this.curDirection][0];
            this.dirY = Maze.directions[this.curDirection][1];
        }
        // The tile coordinates advance by the committed direction before the pixel reaches that
        // tile.
        this.posXInTiles += this.dirX;
        this.posYInTiles += this.dirY;
        this.deltaX = this.dirX;
        this.deltaY = this.dirY;
        this.prevDirection = this.curDirection;
        this.posX += this.deltaX;
        this.posY += this.deltaY;
        this.posX &= 0xFF;
        this.posY &= 0xFF;
        final int[] tile = this.maze.toTile(this.posX, this.posY);
        this.targetX = tile[0];
        this.targetY = tile[1];
        // In state 0 a frightened actor turns at random; with a nonzero state it heads for tile
        // (16, 12), the tile on which stepInHouse releases actors into the maze.
        if (this.isFrightened) {
            final int[] array = new int[3];
            if (!this.recalculateTarget) {
                int[] turn;
                if (this.state == 0) {
                    turn = this.maze.randomDirection(this.posXInTiles, this.posYInTiles, this.curDirection);
                } else {
                    turn = this.maze.chooseDirection(this.posXInTiles, this.posYInTiles, this.curDirection, 16, 12);
                }
                this.dirX = turn[0];
                this.dirY = turn[1];
                this.curDirection = (byte)turn[2];
            }
        } else {
            // When not frightened, a chase or corner target and the turn toward it come from
            // chooseTarget.
            this.chooseTarget();
        }
    }

    /**
     * Moves an actor that is not yet out in the maze, one step per call, according to stateInMode;
     * once stateInMode is 1 it does nothing.
     */
    public void updateState() {
        if (this.stateInMode == 1) {
            return;
        }
        switch (this.type) {
            case 0: {
                // Type 0 has no bounce: in stateInMode 0 it rises straight out via stepInHouse.
                if (this.stateInMode == 0) {
                    this.stepInHouse();
                    break;
                }
                break;
            }
            case 1: {
                if (this.stateInMode == 0) {
                    // Types 1 to 3 bounce in stateInMode 0: the heading reverses whenever posY
                    // reaches 120 or 128, so from the start row 124 they swing between those two
                    // rows.
                    if (this.posY == 120 || this.posY == 128) {
                        this.curDirection = (byte)(this.prevDirection ^ 0x2);
                        this.dirX = Maze.directions[this.curDirection][0];
                        this.dirY = Maze.directions[this.curDirection][1];
                    }
                    this.prevDirection = this.curDirection;
                    this.posX += this.dirX;
                    this.posY += this.dirY;
                    break;
                }
                if (this.stateInMode == 2) {
                    this.stepInHouse();
                    break;
                }
                // Cases 1 and 2 fall through when stateInMode is 3, so types 1 to 3 all reach the
                // sideways code in case 3, where type 1 is then excluded.
                if (this.stateInMode != 3) {
                    break;
                }
            }
            case 2: {
                if (this.stateInMode == 0) {
                    if (this.posY == 120 || this.posY == 128) {
                        this.curDirection = (byte)(this.prevDirection ^ 0x2);
                        this.dirX = Maze.directions[this.curDirection][0];
                        this.dirY = Maze.directions[this.curDirection][1];
                    }
                    this.prevDirection = this.curDirection;
                    this.posX += this.dirX;
                    this.posY += this.dirY;
                    break;
                }
                if (this.stateInMode == 2) {
                    this.stepInHouse();
                    break;
                }
                if (this.stateInMode != 3) {
                    break;
                }
            }
            case 3: {
                if (this.stateInMode == 0) {
                    if (this.posY == 120 || this.posY == 128) {
                        this.curDirection = (byte)(this.prevDirection ^ 0x2);
                        this.dirX = Maze.directions[this.curDirection][0];
                        this.dirY = Maze.directions[this.curDirection][1];
                    }
                    this.prevDirection = this.curDirection;
                    this.posX += this.dirX;
                    this.posY += this.dirY;
                    break;
                }
                if (this.stateInMode == 2) {
                    this.stepInHouse();
                    break;
                }
                // Type 2 steps along directions[0] and type 3 along directions[2] until posX
                // reaches 128; it then switches to stateInMode 2 and rises.
                if (this.stateInMode == 3 && this.type != 1) {
                    int exitDirection = 0;
                    if (this.type == 2) {
                        exitDirection = 0;
                    } else {
                        exitDirection = 2;
                    }
                    this.posX += Maze.directions[exitDirection][0];
                    this.posY += Maze.directions[exitDirection][1];
                    int newDirection;
                    this.curDirection = (byte)(newDirection = exitDirection);
                    this.prevDirection = (byte)newDirection;
                    if (this.posX == 128) {
                        this.stateInMode = 2;
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Takes an actor with a nonzero state back into the house. State 1 follows the maze via
     * advance until pixel (128, 100); state 2 descends along directions[1] until posY 128; types 2
     * and 3 then take a side step in states 3 and 4. Each arrives on tile row 15 with state 0 and
     * frightened cleared.
     */
    public void updateHouseExit() {
        if (this.state == 0) {
            return;
        }
        if (this.state == 1) {
            this.advance();
            // Pixel (128, 100) is the point where stepInHouse puts actors on tile (16, 12).
            if (this.posX == 128 && this.posY == 100) {
                this.state = 2;
            }
            return;
        }
        // This runs before the type switch, so on the call that moves state 2 to 3 or 4 the
        // descending step has already been taken.
        if (this.state == 2) {
            this.posX += Maze.directions[1][0];
            this.posY += Maze.directions[1][1];
            this.prevDirection = 1;
            this.curDirection = 1;
        }
        switch (this.type) {
            case 0:
            case 1: {
                // Types 0 and 1 end on tile (16, 15) with stateInMode 0; after that, type 0 rises
                // again via stepInHouse and type 1 bounces.
                if (this.state == 2 && this.posY == 128) {
                    this.posXInTiles = 16;
                    this.targetX = 16;
                    this.posYInTiles = 15;
                    this.targetY = 15;
                    this.state = 0;
                    this.stateInMode = 0;
                    this.isFrightened = false;
                    break;
                }
                break;
            }
            case 2: {
                if (this.state == 2) {
                    if (this.posY == 128) {
                        this.state = 3;
                    }
                }
                else if (this.state == 3) {
                    this.posX += Maze.directions[2][0];
                    this.posY += Maze.directions[2][1];
                    this.prevDirection = 2;
                    this.curDirection = 2;
                    if (this.posX == 144) {
                        this.posXInTiles = 18;
                        this.targetX = 18;
                        this.posYInTiles = 15;
                        this.targetY = 15;
                        this.state = 0;
                        this.stateInMode = 0;
                        this.isFrightened = false;
                    }
                    // This is set on every state-3 call, including the arrival call that just set
                    // it to 0, so type 2 arrives with stateInMode 3 and updateState walks it back
                    // to posX 128.
                    this.stateInMode = 3;
                    break;
                }
                break;
            }
            case 3: {
                if (this.state == 2) {
                    if (this.posY == 128) {
                        this.state = 4;
                    }
                }
                else if (this.state == 4) {
                    this.posX += Maze.directions[0][0];
                    this.posY += Maze.directions[0][1];
                    this.prevDirection = 0;
                    this.curDirection = 0;
                    if (this.posX == 112) {
                        this.posXInTiles = 14;
                        this.targetX = 14;
                        this.posYInTiles = 15;
                        this.targetY = 15;
                        this.state = 0;
                        this.stateInMode = 0;
                        this.isFrightened = false;
                    }
                    // As with type 2, type 3 arrives with stateInMode 3.
                    this.stateInMode = 3;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Rises along directions[3] until posY reaches 100. It then places the actor on tile (16, 12)
     * heading in direction 2 with matching deltas and sets stateInMode 1, which hands it to
     * chooseDirection and stops updateState.
     */
    private void stepInHouse() {
        this.posX += Maze.directions[3][0];
        this.posY += Maze.directions[3][1];
        this.prevDirection = 3;
        this.curDirection = 3;
        if (this.posY == 100) {
            this.posXInTiles = 16;
            this.posYInTiles = 12;
            this.deltaX = this.dirX = Maze.directions[2][0];
            this.deltaY = this.dirY = Maze.directions[2][1];
            this.prevDirection = 2;
            this.curDirection = 2;
            this.stateInMode = 1;
        }
    }

    /**
     * Picks a chase or scatter tile and turns toward it; an odd modeIndex means chase. Targets
     * can fall outside the maze and are passed on unclamped. In the tunnel the target is computed
     * but the direction is kept.
     */
    public void chooseTarget() {
        final int[] array = new int[3];
        int targetX = 0;
        int targetY = 0;
        // The corner comes from startPositions for the current maze, at row cornerIndex as set in
        // reset.
        final int cornerX = this.maze.startPositions[this.maze.game.settings.mazeIndex][this.cornerIndex][0];
        final int cornerY = this.maze.startPositions[this.maze.game.settings.mazeIndex][this.cornerIndex][1];
        switch (this.type) {
            case 0: {
                // Type 0 also chases during scatter phases while elroy1 is set.
                if ((this.maze.game.settings.modeIndex & 0x1) == 0x1 || this.maze.game.settings.elroy1) {
                    targetX = this.maze.game.settings.pacmanAI.tileX;
                    targetY = this.maze.game.settings.pacmanAI.tileY;
                    break;
                }
                targetX = cornerX;
                targetY = cornerY;
                break;
            }
            case 1: {
                if ((this.maze.game.settings.modeIndex & 0x1) == 0x1) {
                    // Type 1 aims four tiles ahead along settings.pacmanAI's dx/dy: pacmanAI on
                    // (10, 20) with dx 1 and dy 0 gives (14, 20).
                    targetX = this.maze.game.settings.pacmanAI.tileX + (this.maze.game.settings.pacmanAI.dx << 2);
                    targetY = this.maze.game.settings.pacmanAI.tileY + (this.maze.game.settings.pacmanAI.dy << 2);
                    break;
                }
                targetX = cornerX;
                targetY = cornerY;
                break;
            }
            case 2: {
                if ((this.maze.game.settings.modeIndex & 0x1) == 0x1) {
                    final int aheadX = this.maze.game.settings.pacmanAI.tileX + (this.maze.game.settings.pacmanAI.dx << 1);
                    final int aheadY = this.maze.game.settings.pacmanAI.tileY + (this.maze.game.settings.pacmanAI.dy << 1);
                    // Type 2 doubles the vector from ghostAIs[0]'s tile to the point two tiles
                    // ahead of pacmanAI. pacmanAI on (10, 20) with dx 1 gives (12, 20), and
                    // ghostAIs[0] on (16, 12) then yields (8, 28).
                    targetX = (aheadX << 1) - this.maze.game.settings.ghostAIs[0].posXInTiles;
                    targetY = (aheadY << 1) - this.maze.game.settings.ghostAIs[0].posYInTiles;
                    break;
                }
                targetX = cornerX;
                targetY = cornerY;
                break;
            }
            case 3: {
                if ((this.maze.game.settings.modeIndex & 0x1) == 0x1) {
                    // Type 3 chases only while maze.distanceSquared to pacmanAI's tile is at least
                    // 64, and falls back to its corner when closer.
                    if (this.maze.distanceSquared(this.posXInTiles, this.posYInTiles, this.maze.game.settings.pacmanAI.tileX, this.maze.game.settings.pacmanAI.tileY) >= 64) {
                        targetX = this.maze.game.settings.pacmanAI.tileX;
                        targetY = this.maze.game.settings.pacmanAI.tileY;
                        break;
                    }
                    targetX = cornerX;
                    targetY = cornerY;
                    break;
                }
                else {
                    targetX = cornerX;
                    targetY = cornerY;
                    break;
                }
            }
        }
        if (!this.recalculateTarget) {
            // The maze gets the tile just entered and the heading, and returns dirX, dirY and the
            // new direction index.
            final int[] turn = this.maze.chooseDirection(this.posXInTiles, this.posYInTiles, this.curDirection, targetX, targetY);
            this.dirX = turn[0];
            this.dirY = turn[1];
            this.curDirection = (byte)turn[2];
        }
    }
}
