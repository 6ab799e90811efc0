/*
 * Drives the player sprite: it latches direction keys, moves one pixel per allowed step through
 * the maze, eats pellets and fruit, runs the death sequence and draws itself. update() reads input
 * and picks the animation frame, or runs updatePhase() once state is DIE. move() turns, stops at
 * walls, advances the pixel position and calls eatCell(). The position is kept twice: as pixels
 * wrapped to 0..255, and as a tile plus cellIndex and four neighbour cell indices that are shifted
 * as tile edges are crossed, so wall tests are plain array reads. repaint() computes the screen
 * position and restores the background it covers; paint() reuses that position when repaint() ran
 * first and otherwise computes it itself.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class PuckmanAI
{
    //constants
    private static final byte ALIVE = 0;
    /**
     * State value that sends update() into the freeze, dying and blank sequence in updatePhase().
     */
    private static final byte DIE = 1;
    /**
     * Time, in SystemData.timestamp units, that a released direction key stays in inputBits, so a
     * turn pressed a little early still happens at the next opening.
     */
    private static final int MAX_TURN_TIME = 66;
    
    //runtime variables
    public int         pixelX, pixelY;
    public int         tileX, tileY;
    public byte        facing;
    public byte        frame = 0;
    public byte        state = ALIVE;
    public int         phase; //0 = freeze, 1 = dying, 2 = off
    public boolean     powerMode; //are you powered?
    /**
     * Both masks are tested against settings.stepBit in move(), and a step whose bit is clear is
     * skipped, so more set bits mean faster movement; powerMask is used while powerMode is set.
     */
    public int         normalMask;
    public int         powerMask;
    public Maze        maze;
    /**
     * Copy of settings.dotsEaten, taken by each move() call that gets past the wait and step
     * checks.
     */
    public int         lastEaten;
    
    private Random     random = new Random();
    private int        homeX, homeY;
	private int        nextDx, nextDy; //dx & dy in effect next turn
    /**
     * Set by move() when the sprite stopped centred against a wall; update() then shows a still
     * frame instead of cycling the mouth.
     */
    private boolean    blocked = false;
    /**
     * Set whenever move() reads a direction key; update() clears it once it has chosen the still
     * frame.
     */
    public boolean     turnPending = false;
    private int        viewX, viewY; //screen position
    private int        lastViewX, lastViewY; //position of last viewpoint
    /**
     * -1 means move freely; any other value is a count that move() decrements once per call,
     * without moving, until it reaches -1.
     */
    private int        waitTicks; //variable time wait when eaten
    private int        inputBits; //direction input bits
    /**
     * Counts down from MAX_TURN_TIME once no key is down; inputBits is cleared only after it has
     * gone below zero.
     */
    private int        turnTimer;
    private int        phaseTimer;
    /**
     * Erase case of the previous pellet, compared in eatCell(); -1 before any pellet is eaten.
     */
    private int        lastDir = -1;
    /**
     * Indexed by the facing codes: 0 left (cellIndex-32), 1 down (+1), 2 right (+32), 3 up (-1).
     */
    private short[]    neighborCells = new short[4];
    /**
     * tileMap index of the current tile, kept in step with tileX and tileY.
     */
    private short      cellIndex;
    private byte       animCount = 0;
    private byte       nextDir;
    /**
     * True from repaint() computing viewX and viewY until paint() uses them.
     */
    private boolean    viewReady;
    private boolean    inTunnel;
    private boolean    frozen;
    /**
     * Per-step pixel delta, taken from Maze.directions for the current facing.
     */
    public int dx, dy; //speed
    
    public PuckmanAI( Maze maze )
    {
        this.maze = maze;
    }

    //resetState()
    //reset on game over...
    public void resetState()
    {
        pixelX = 0;
        pixelY = 0;
        tileX = 0;
        tileY = 0;
        dx = 0;
        dy = 0;
        facing = 2; //right
        nextDir = 2; //right
        // frame starts at 0 when flags is 0 and at 1 otherwise.
        if( SystemData.flags == 0 )
            frame = 0;
        else
            frame = 1;
        homeX = 0;
        homeY = 0;
        nextDx = 0;
        nextDy = 0;
        powerMode = false;
        inTunnel = false;
        frozen = false;
        normalMask = 0;
        powerMask = 0;
        // waitTicks 0, not -1, means the first move() call after this only counts down to -1 and
        // does not move.
        waitTicks = 0;
        lastEaten = 0;
    }
    
    //reset()
    //begin new life
    public void reset()
    {
        viewReady = false;
        state = ALIVE;
        phase = 0;
        // 960 time units of freeze, counted down by updatePhase() before the dying animation
        // begins.
        phaseTimer = 32 * 30;
        // Pixel (128, 196) is tile (16, 24) with y offset 4, so the sprite sits on the centre row
        // of its tile (196 & 7 == 4).
        pixelX = 8 * 16;
        pixelY = 8 * 24 + 4; //puckman
        homeX = 16;
        tileX = homeX;
        homeY = 24;
        tileY = homeY;
        // The neighbours must be rebuilt here because move() only shifts them from tile to tile,
        // starting from these values.
        cellIndex = (short) ( maze.tileIndex( tileX, tileY ) );
        neighborCells[ 3 ] = (short) ( cellIndex - 1 );
        neighborCells[ 2 ] = (short) ( cellIndex + 32 );
        neighborCells[ 0 ] = (short) ( cellIndex - 32 );
        neighborCells[ 1 ] = (short) ( cellIndex + 1 );
        // Start moving right, with the next direction equal to the current one, so no turn is
        // waiting.
        dx = nextDx = Maze.directions[ 2 ][ 0 ];
        dy = nextDy = Maze.directions[ 2 ][ 1 ];
        facing = 2; //right
        nextDir = 2; //right
        turnTimer = 0;
        // Drops any key still latched from the previous life.
        inputBits = 0;
    }
    
    //updatePhase()
    //update freeze or die phase
    public void updatePhase()
    {
        // Three timed phases: freeze, dying animation and blank. Each one subtracts
        // SystemData.timestamp from phaseTimer and reloads it when moving on to the next.
        switch( phase )
        {
            case 0: //freeze
                phaseTimer -= SystemData.timestamp;
                
                if( phaseTimer <= 0 )
                {
                	// Once the freeze ends, the soft keys are cleared and the phone vibrates
                	// (vibrate2 sleeps 500 ms on this thread). Sound 1 then plays, and the dying
                	// animation starts from frame 0.
                	if(SystemData.gameCanvas!=null)SystemData.gameCanvas.setSoftKeys(null, null);
                    SystemData.soundEngine.vibrate2();
                    SystemData.soundEngine.play( 1 ); //die
                    phase = 1;
                    // Each death frame lasts 266 units when flags is 0 and 66 otherwise.
                    phaseTimer = ( SystemData.flags == 0 ) ? 266 : 66;
                    frame = 0;
                    animCount = 0;
                    SystemData.soundEngine.stopVibrate();
                }
                break;
                    
            case 1: //die
                phaseTimer -= SystemData.timestamp;
                
                if( phaseTimer <= 0 )
                {
                    frame++;
                    animCount++;
                    phaseTimer = ( SystemData.flags == 0 ) ? 266 : 66;
                
                    // With flags 1 the death frames cycle 0..3; with flags 0 the frame just counts
                    // up.
                    if( SystemData.flags == 1 && frame == 4 )
                        frame = 0;
                    
                    // The animation ends after 11 frame steps with flags 1, or 5 with flags 0
                    // (frames 1 to 5), and is followed by 500 units of blank.
                    if( ( SystemData.flags == 1 && animCount > 10 ) || 
                        ( SystemData.flags == 0 && animCount > 4 ) )
                    {
                        frame = 0;
                        phase++;
                        phaseTimer = 500;
                    }
                } //end if
                break;
                     
            case 2: //blank
                phaseTimer -= SystemData.timestamp;
                
                if (phaseTimer <= 0) 
                {
                    // After the blank, one life is lost and all four ghosts get state and
                    // animation frame 0. Event 16 is then queued and playState is advanced.
                    maze.game.settings.lives--;
                    
                    for( int i=0; i<4; i++ )
                    {
                        maze.game.settings.ghostAIs[ i ].state = 0;
                        maze.game.settings.ghostAIs[ i ].currentAnimFrame = 0;
                    }
                    
                    maze.game.queueEvent( 16, true, null ); //reset board
                    maze.game.settings.playState++;
                } 
                break;
        } //end switch
    }//end function
    
    //update()
    //update Puckman state
    public void update()
    {
        switch( state )
        {
            // 0x1540f is the union of every direction bit move() tests (1, 2, 4, 8, 1024, 4096,
            // 16384, 65536). SystemData.keysPressed is read before SystemData.keysHeld.
            case ALIVE:
                //read inputs if any
                if( ( SystemData.keysPressed & 0x1540f ) != 0 )
                {
                    // A key pressed this step wins over one held; either one refreshes the turn
                    // timer.
                    turnTimer = MAX_TURN_TIME;
                    inputBits = SystemData.keysPressed;
                }
                else
                {
                    if( ( SystemData.keysHeld & 0x1540f ) != 0 ) 
                    {
                        turnTimer = MAX_TURN_TIME;
                        inputBits = SystemData.keysHeld;
                    }
                    else
                    {
                        // With no key, the old bits stay until turnTimer drops below zero.
                        // Example: with timestamp 33, the timer goes 66, 33, 0, -33, and inputBits
                        // is cleared on the call after that.
                        if( turnTimer < 0 )
                            inputBits = 0;
                        else
                            turnTimer -= SystemData.timestamp;
                    }
                }
                
                //update animation
                if( blocked )
                {
                    // Stopped at a wall after a key press: the still frame is 0, plus 1 when flags
                    // is 0, plus 1 more when facing right or down.
                    if( turnPending )
                    {
                        frame = 0;
                        
                        if( SystemData.flags == 0 )
                            frame++;
                        
                        if( facing == 2 || facing == 1 ) //right or down
                            frame++;
                        
                        turnPending = false;
                    }
                    
                } //end if
                else
                {
                    // While moving, the mouth cycles through frames 0, 1 and 2.
                    frame++;
                
                    if( frame == 3 ) //0, 1, open
                        frame = 0;
                }
                break;
            
            case DIE:
                updatePhase();
                break;
        } //end switch
    } //end update()

    //move()
    public void move()
    {
        //wait n ticks if necessary
        if( waitTicks != -1 )
        {
            // Eating pause: waitTicks 1 skips two calls (1 to 0, 0 to -1) and waitTicks 6 skips
            // seven before movement resumes.
            waitTicks--;
            return;
        }

        int eatMask;
        
        if( powerMode )
            eatMask = powerMask; 
        else
            eatMask = normalMask; 
        
        // A step runs only when the active mask has the current settings.stepBit set.
        if( ( eatMask & maze.game.settings.stepBit ) == 0 ) //skip this tick
            return;
        
        lastEaten = maze.game.settings.dotsEaten;
        // Columns 0-2 and 29 and up are the tunnel, where there are no wall tests and only left or
        // right input counts. There the tile and neighbours are rebuilt from the pixel position
        // after moving.
        inTunnel = ( tileX < 3 || tileX >= 29 );
        blocked = false;
        
        if( inTunnel ) //in the tunnel
        {
            // Key bits: 4 or 4096 right, 8 or 16384 left, 1 or 1024 up, 2 or 65536 down. Right is
            // checked first, so it wins when both are set.
            if( ( inputBits & 4 ) != 0 || ( inputBits & 4096 ) != 0 ) //right
            {
                facing = 2;
                dx = Maze.directions[ 2 ][ 0 ];
                dy = Maze.directions[ 2 ][ 1 ];
            } //end if
            else 
            { 
                if( ( inputBits & 8 ) != 0 || ( inputBits & 16384 ) != 0 ) //left
                {
                    facing = 0;
                    dx = Maze.directions[ 0 ][ 0 ];
                    dy = Maze.directions[ 0 ][ 1 ];
                } 
            } 
        } //end if
        else //not in the tunnel
        {
            //get desired directional input
			boolean moved = false;
            
            // Only one direction is taken per step, tried in the order right, left, up, down.
            if( ( inputBits & 4 ) != 0 || ( inputBits & 4096 ) != 0 ) //right
            {
                nextDir = 2;
                nextDx = Maze.directions[ 2 ][ 0 ];
                nextDy = Maze.directions[ 2 ][ 1 ];
                turnPending = true;
            } 
            else if( ( inputBits & 8 ) != 0 || ( inputBits & 16384 ) != 0 ) //left
            {
                nextDir = 0;
                nextDx = Maze.directions[ 0 ][ 0 ];
                nextDy = Maze.directions[ 0 ][ 1 ];
                turnPending = true;
            } 
            else if( ( inputBits & 1 ) != 0 || ( inputBits & 1024 ) != 0 ) //up
            {
                nextDir = 3;
                nextDx = Maze.directions[ 3 ][ 0 ];
                nextDy = Maze.directions[ 3 ][ 1 ];
                turnPending = true;
            } 
            else if( ( inputBits & 2 ) != 0 || ( inputBits & 65536 ) != 0 ) //down
            {
                nextDir = 1;
                nextDx = Maze.directions[ 1 ][ 0 ];
                nextDy = Maze.directions[ 1 ][ 1 ];
                turnPending = true;
            } 
            else
            { 
                // With no key, the current direction is requested, so the wall test below checks
                // straight ahead.
                nextDx = dx;
                nextDy = dy;
                nextDir = facing;
                moved = true; //no new input, keep current direction
            }
            
            //test for blockage
            if( maze.game.settings.tileMap[ neighborCells[ nextDir ] ] >= 192 )
            { 
                //test current direction too
                if( maze.game.settings.tileMap[ neighborCells[ facing ] ] >= 192 || moved )
                {
                    // Tile codes of 192 and up block. If the wanted cell blocks and either the
                    // cell ahead also blocks or no key was read, the sprite moves on until it is
                    // centred on its travel axis (offset 4), then stops there. If only the wanted
                    // way blocks, it keeps its current direction and tries the turn again next
                    // step. Even facing (left or right) tests x, odd facing tests y.
                    if( ( facing & 1 ) != 1 )
                    { 
                        if( ( pixelX & 7 ) == 4 ) //8x8 grid
                        { 
                            blocked = true;
                            return;
                        } //end if
                    } //end if
                    else
                    { 
                        if( ( pixelY & 7 ) == 4 ) //8x8 grid
                        { 
                            blocked = true;
                            return;
                        } //end if
                    } //end else
                } //end if
            } //end if
            else
            { 
                //puckman switches to new direction
                dx = nextDx;
                // A free turn takes effect at once, even off-centre; the alignment below then
                // nudges the other axis one pixel per step toward offset 4.
                dy = nextDy;
                facing = nextDir;
            }
        } //end else
        
        //update position
        pixelX += dx;
        pixelY += dy;
        // Masking with 255 turns 256 into 0 and -1 into 255, which carries the sprite from one
        // tunnel end to the other.
        pixelX &= 255; //wrap at 256
        pixelY &= 255; //wrap at 256
        
        if( !inTunnel )
        {
        	// Offsets inside the current 8-pixel tile, taken after the step.
        	int xPart = pixelX & 7;
        	int yPart = pixelY & 7;
            //update tile position if necessary
            if( ( facing & 1 ) != 0 )
            { 
                // Odd facing is vertical; bit 2 set means up (3), clear means down (1).
                if( ( facing & 2 ) != 0 )
                { 
                    // Moving up, offset 7 means the sprite has just crossed into the tile above:
                    // the old cell becomes the down neighbour and the other three shift by -1.
                    if( yPart == 7 )
                    { 
                        tileY--;
                        neighborCells[ 1 ] = cellIndex;
                        cellIndex = neighborCells[ 3 ];
                        //update neighbors
                        neighborCells[ 3 ]--;
                        neighborCells[ 2 ]--;
                        neighborCells[ 0 ]--;
                    } //end if
                }
                else
                {
                    // Moving down, offset 0 means a new row was entered: the old cell becomes the
                    // up neighbour and the other three shift by +1.
                    if( yPart == 0 )
                    { 
                        tileY++;
                        neighborCells[ 3 ] = cellIndex;
                        cellIndex = neighborCells[ 1 ];
                        //update neighbors
                        neighborCells[ 1 ]++;
                        neighborCells[ 2 ]++;
                        neighborCells[ 0 ]++;
                    } //end if
                } //end else
            
                //align to 8 x 8 grid?
                if( xPart < 4 )
                    pixelX++;

                if( xPart > 4 )
                    pixelX--;
            }//end if
            else
            { 
                if( ( facing & 2 ) != 0 )
                { 
                    // Moving right, offset 0 means a new column: the old cell becomes the left
                    // neighbour, the right one moves on by 32, and up and down are rebuilt from
                    // the new cell.
                    if( xPart == 0)
                    {
                        tileX++;
                        neighborCells[ 0 ] = cellIndex;
                        cellIndex = neighborCells[ 2 ];
                        //update neighbors
                        neighborCells[ 2 ] += 32;
                        neighborCells[ 3 ] = (short) ( cellIndex - 1 );
                        neighborCells[ 1 ] = (short) ( cellIndex + 1 );
                    } //end if
                }
                else
                {
                    // Moving left, offset 7 means a new column: the old cell becomes the right
                    // neighbour, the left one moves back by 32, and up and down are rebuilt.
                    if( xPart == 7 )
                    { 
                        tileX--;
                        neighborCells[ 2 ] = cellIndex;
                        cellIndex = neighborCells[ 0 ];
                        //update neighbors
                        neighborCells[ 0 ] -= 32;
                        neighborCells[ 3 ] = (short) ( cellIndex - 1 );
                        neighborCells[ 1 ] = (short) ( cellIndex + 1 );
                    } //end if
                } //end else
            
                //align to 8 x 8 grid?
                if( yPart < 4 )
                    pixelY++;

                if( yPart > 4 )
                    pixelY--;
            } 
            // Eating is checked on every step outside the tunnel, not only when the tile changes.
            eatCell();
        } //end if
        else //tunnel
        {
            int tile[];
            // inTunnel is cleared here, and the next move() sets it again from tileX.
            tile = maze.toTile(pixelX, pixelY );
            tileX = tile[ 0 ];
            tileY = tile[ 1 ];
            cellIndex = (short) ( maze.tileIndex( tileX, tileY ) );
            neighborCells[ 3 ] = (short) (cellIndex - 1);
            neighborCells[ 2 ] = (short) (cellIndex + 32);
            neighborCells[ 0 ] = (short) (cellIndex - 32);
            neighborCells[ 1 ] = (short) (cellIndex + 1);
            inTunnel = false;
        }
    } //end function
    
    //eatCell()
    //eat the currently selected cell
    private void eatCell()
    { 
        //check for fruit eaten
        if( maze.game.settings.fruitScore != 0 && 
            tileX == maze.game.settings.fruitAI.posXInTiles && 
            tileY == maze.game.settings.fruitAI.posYInTiles ) //fruit is eaten!
        {
            // The fruit scores settings.fruitScore once; zeroing it stops a second award on the
            // same tile.
            maze.addScore( maze.game.settings.fruitScore );
            maze.game.settings.fruitScore = 0;
            maze.game.queueEvent( 16, false, null );
            maze.game.queueEvent( 7, false, null );
            maze.game.settings.fruitScore = 0;
            maze.game.queueTask( new Task( 2, 2000 ) );
            SystemData.soundEngine.play( 2 ); //eat fruit
        }

        // No pause by default; a pellet eaten below sets a real count.
        waitTicks = -1;
            
        //test for pellet eaten
        int tile = maze.game.settings.tileMap[ cellIndex ];
            
        // 16 is a pellet and 20 a power pellet; either is overwritten with 64 below so it cannot
        // be eaten twice.
        if( tile == 16 || tile == 20 )
        { 
            // These locals shadow the fields, so the erase box can be offset per direction without
            // moving the sprite. The case is chosen by comparing dx, then dy, with the direction
            // table, and the first match wins; dir 0-3 here numbers these cases, not facing codes.
            int pixelX = this.pixelX;
            int pixelY = this.pixelY;
            int spriteSize = 8;
            int lastSprite = -1;
            int dir;

            //erase the pellet forever
            if( dx == Maze.directions[ 0 ][ 0 ] )
            {
                pixelX += 0;
                pixelY -= 4;
                dir = 0;
                maze.fillCell( 
                    pixelX, 
                    pixelY,
                    spriteSize,
                    spriteSize,
                    0 );
            }
            else if( dx == Maze.directions[ 2 ][ 0 ] )
            {
                pixelX += 8;
                pixelY -= 4;
                dir = 1;
                maze.fillCell( 
                    pixelX, 
                    pixelY,
                    spriteSize,
                    spriteSize,
                    0 );
            }
            else if( dy == Maze.directions[ 3 ][ 1 ] )
            {
                pixelX += 4;
                pixelY -= 8;
                dir = 2;
                maze.fillCell( 
                    pixelX, 
                    pixelY,
                    spriteSize,
                    spriteSize,
                    0 );
            } 
            else
            {
                pixelX += 4;
                pixelY += 0;
                dir = 3;
                
                // On row 10 with cachedSprite 2, the first downward pellet in a run clears a wider 12x16
                // area. lastDir keeps later ones in the same run to the 8x8 area.
                if( dir != lastDir && 
                    maze.cachedSprite == 2 && 
                    tileY == 10 )
                {
                    maze.fillCell(
                        pixelX + 4,
                        pixelY - 8,
                        12,
                        16,
                        0 );
                } //end if
                else 
                {
                    maze.fillCell( 
                        pixelX, 
                        pixelY,
                        spriteSize,
                        spriteSize,
                        0 );
                } //end else
            } //end else
            
            // Kept for the next pellet's wide-erase test.
            lastDir = dir;

            maze.game.settings.dotsEaten++;
            maze.game.settings.tileMap[ cellIndex ] = 64; //erase
            // addScore gets 0 for a pellet and 1 for a power pellet.
            maze.addScore( ( tile == 16 ) ? 0 : 1 ); //pellet

            // The pause length also marks the pellet type, and 6 is tested just below to spot a
            // power pellet.
            waitTicks = ( tile == 16 ) ? 1 : 6;
            maze.countDot();
            
            if( waitTicks == 6 ) //power pellet
            { 
                maze.game.queueEvent( 27, true, null );
                // A power pellet restarts the power timer and sets power mode on
                // settings.pacmanAI. It makes all four ghosts frightened and changing direction,
                // sets each ghost's mode to 17, and zeroes ghostsEaten and flashTimer.
                maze.game.settings.powerTime = maze.game.settings.powerDuration;
                
                //power mode
                maze.game.settings.pacmanAI.powerMode = true;
                maze.game.settings.pacmanAI.frozen = true;
                
                //ghosts are vulnerable
                for( int slot = 0; slot < 4; slot++ )
                {
                    maze.game.settings.ghostAIs[ slot ].isFrightened = true;
                    maze.game.settings.ghostAIs[ slot ].changingDirection = true;
                }
                
                maze.game.settings.ghostsEaten = 0;
                maze.game.settings.flashTimer = 0;
                
                for( int slot = 0; slot < 4; slot++ )
                    maze.game.settings.ghostAIs[ slot ].mode = 17;
                
                //copy cells at ghost start positions
                for( int slot = 0; slot < 4; slot++ )
                {
                    // Stores the tile code under each ghost's start position for the current maze
                    // in energizerTiles.
                    int cell = 
                        maze.tileIndex( 
                            maze.startPositions[ maze.game.settings.mazeIndex ][ slot ][ 0 ], 
                            maze.startPositions[ maze.game.settings.mazeIndex ][ slot ][ 1 ] );

                    maze.game.settings.energizerTiles[ slot ] = 
                        maze.game.settings.tileMap[ cell ];
                }
            }
        }
    }
    
    //repaint()
    //screen repainting
    public void repaint( Graphics graphics )
    {
        int viewpoint[];
        // toPixel gives the screen centre; subtracting 7 gives the top-left of a 15x15 box.
        viewpoint = maze.toPixel( pixelX, pixelY );
        viewX = viewpoint[ 0 ] - 7;
        viewY = viewpoint[ 1 ] - 7;
        viewReady = true;

        //repaint last area
        int repaintX, repaintY;
        int repaintW = 15;
        int repaintH = 15;
        
        // The repaint area is the bounding box of the old and new 15x15 boxes. Example: lastViewX
        // 100 and viewX 102 give x 100 and width 17.
        if( viewX == lastViewX )
            repaintX = viewX;
        else if( viewX > lastViewX )
        { 
            repaintX = lastViewX;
            repaintW += ( viewX - lastViewX ); 
        }
        else
        { 
            repaintX = viewX;
            repaintW += ( lastViewX - viewX );
        }
        
        if( viewY == lastViewY )
            repaintY = viewY;
        else if( viewY > lastViewY )
        {
            repaintY = lastViewY;
            repaintH += ( viewY - lastViewY );
        }
        else
        { 
            repaintY = viewY;
            repaintH += ( lastViewY - viewY );
        }
        
        // The area is widened by SystemData.elapsed on every side, matching the margin paint()
        // clips with.
        maze.drawClippedBackground( 
            graphics, 
            repaintX - SystemData.elapsed, repaintY - SystemData.elapsed,
            repaintW + 2 * SystemData.elapsed, 
            repaintH + 2 * SystemData.elapsed );
    } //end function
    
    //paint()
    //screen painting
    public void paint( Graphics g )
    { 
        // Hidden while eatPauseStep is set, and in phase 2 when flags is 0.
        if( maze.game.settings.eatPauseStep != 0 ||
            ( SystemData.flags == 0 && phase == 2 ) ) 
        {
            return; //invisible
        }
        
        // Base image 32 or 26 by flags. While alive or frozen, facing adds left +2, down -1, right
        // +1, up +3; during the dying and blank phases the base image is drawn.
        int bitmap = ( SystemData.flags == 0 ) ? 32 : 26;
        
        //set the modifier
        if( state == ALIVE || phase == 0 )
        {
            switch( facing )
            { 
                case 0: //left
                    bitmap += 2;
                    break;

                case 1: //down
                    bitmap--;
                    break;

                case 2: //right
                    bitmap++;
                    break;

                case 3: //up
                    bitmap += 3;
                    break;
            } //end switch
        } //end if

        // repaint() did not run since the last paint(), so the position is computed here.
        if( !viewReady )
        {
            int[] 
            viewpoint = maze.toPixel( pixelX, pixelY );
            viewX = viewpoint[ 0 ] - 7;
            viewY = viewpoint[ 1 ] - 7;
        }
        
        // Uses up the position and keeps it as the area repaint() must restore next time.
        viewReady = false;
        lastViewX = viewX; 
        lastViewY = viewY;
        
        int clipX = lastViewX;
        int offset = 0;

        // The clip is held to x 8..232. Example: lastViewX 5 starts the clip at 8 with offset 3,
        // width 12; lastViewX 220 gives offset 3 and width 12, ending at 232.
        if( lastViewX < 8 )
        {
            clipX = 8;
            offset = 8 - lastViewX;
        }
        else if( lastViewX > 217 )
        {
            offset = 15 - ( 232 - lastViewX );
        }
        
        //Puckman x position will be one less because of clipping
        if( clipX - SystemData.elapsed < 8 )
        {
            clipX++;
            offset++;
        }
        
        // One more pixel is cut if the clip, with its elapsed margin, would still reach past x
        // 232.
        if( ( clipX - SystemData.elapsed ) +
            ( 15 - offset + 2 * SystemData.elapsed ) > 232 )
        {
            offset++;
        }
        
        g.setClip( 
            clipX - SystemData.elapsed, 
            lastViewY - SystemData.elapsed,
            15 - offset + 2 * SystemData.elapsed,
            15 + 2 * SystemData.elapsed );
        
        // The image is treated as a row of frames, each 15 + 2*elapsed wide. Shifting left by
        // frame widths puts the wanted frame under the clip, and VCENTER at half that size below
        // viewY centres the image on the clipped box.
        g.drawImage( 
            maze.game.settings.pacFrames[ bitmap ], 
            lastViewX - ( frame * ( 15 + 2 * SystemData.elapsed ) ) - 
                SystemData.elapsed, 
            viewY + ( ( ( 15 + 2 * SystemData.elapsed ) >> 1 ) ) - 
                SystemData.elapsed, 
            Graphics.VCENTER | Graphics.LEFT );
    } //end function
    
} //end class PuckmanAI
