/*
 * Runs one maze of a maze-chase game. It holds the per-level tables, builds the 32-by-32 tile map
 * in game.settings.tileMap and the maze image, and advances play in fixed-size steps. All state
 * is shared through game.settings, which the player, ghost and fruit objects also read once the
 * constructor or startLevel points them at this instance. startLevel must run first because it
 * allocates the tile map, dot flags and actors. loadLevel then writes speeds and thresholds into
 * those actors, and resetLevel rebuilds the dots. tick consumes SystemData.timestamp each frame,
 * and the draw helpers composite mazeImage, screenBuffer and backBuffer at the play-area origin
 * (8,31).
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Maze
{
	/**
	 * Every piece of shared state and the event queue is reached through game.settings and
	 * game.queueEvent.
	 */
	public GameScreen game;
	
	/* Energizer positions per maze: {tile row, tile column, screen row, screen column} */
	public final int[][][] startPositions = 
	{
		{{3,3,28,28},{3,28,28,228},{28,3,228,28},{28,28,228,228}},
		{{3, 4,28,36},{3,24,28,196},{28,4,228, 36},{28, 24,228,196}}
	};
	
	/* Dot layout per maze. Each value is the step to the next dot's tile index;
	*  the other half of the maze is mirrored from it.
	*/
	private final byte[][] mazeRuns = {
	{98, 2, 1, 19, 1, 1, 1, 2, 1, 4, 3, 19, 6, 4, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
     1, 1, 1, 1, 1, 1, 6, 4, 3, 16, 3, 6, 4, 3, 16, 3, 6, 4, 1, 1, 1, 1, 1, 1, 1, 12, 3, 1, 1, 1, 1, 1, 1, 7, 4,
     12, 3, 6, 7, 4, 12, 3, 6, 4, 1, 1, 1, 4, 12, 1, 1, 1, 3, 1, 1, 1, 4, 3, 4, 15, 3, 3, 4, 3, 4, 15, 3, 3, 4,
     3, 1, 1, 1, 1, 15, 1, 1, 1, 3, 4, 3, 25},
	{98, 1, 2, 1, 1, 1, 1, 12, 1, 1, 4, 1, 1, 1, 4, 4, 3, 12, 3, 3, 3, 4, 4, 3, 12, 3, 1, 1, 1, 3, 4, 4, 3, 12,
     6, 3, 4, 4, 3, 12, 6, 3, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 4,
     4, 15, 3, 6, 4, 4, 15, 3, 6, 4, 4, 1, 1, 1, 12, 3, 1, 1, 1, 3, 4, 4, 3, 12, 3, 3, 3, 4, 4, 3, 12, 3, 3, 3,
     4, 1, 1, 1, 1, 3, 12, 1, 1, 1, 3, 1, 1, 1, 8, 24}
	};
		
	/* Per-level settings */
	private final int[][] levelConfig = 
	{
		/* Speed set, (unused), ghost release limits, dot thresholds, time index, pause time index, maze, sprite set */
		{3,1,1,0,2,0x00,0x00,0x00},
		{3,1,1,0,2,0x00,0x01,0x01},
		{4,1,2,1,3,0x00,0x00,0x00},
		{4,1,3,2,4,0x01,0x01,0x01},
		{4,2,3,2,5,0x01,0x01,0x01},
		{5,0,3,2,6,0x02,0x01,0x01},
		{5,1,3,3,3,0x02,0x02,0x02},
		{5,2,3,3,6,0x02,0x02,0x02},
		{5,2,3,3,6,0x02,0x02,0x02},
		{5,0,3,4,7,0x02,0x02,0x02},
		{5,1,3,4,3,0x02,0x03,0x03},
		{5,2,3,4,6,0x02,0x03,0x03},
		{5,2,3,5,7,0x02,0x03,0x03},
		{5,0,3,5,7,0x02,0x03,0x03},
		{5,2,3,5,5,0x02,0x02,0x04},
		{5,1,3,6,7,0x02,0x02,0x04},
		{5,2,3,6,7,0x02,0x02,0x04},
		{5,2,3,6,8,0x02,0x02,0x04},
		{5,2,3,6,7,0x02,0x03,0x00},
		{5,2,3,7,8,0x02,0x03,0x00},
		{5,2,3,7,8,0x02,0x03,0x00},
		{6,2,3,7,8,0x02,0x03,0x00}
	};
	
	/* Per speed set: movement bit masks, then mode switch times */
	private final int[][][] speedTable = 
	{
		{{710224469,1431655765,710224469,1246925989,623191333,572662306,16843009},{600,1800,2400,3600,4200,6000,6420}},
		{{710224469,1431655765,710224469,1246925989,623191333,572662306,16843009},{600,1800,2400,3600,4200,6000,6420}},
		{{1246925989,715806037,710224469,1246925989,613566757,608735522,16843009},{0,0,0,0,0,0,0}},
		{{710224469,1431655765,715806037,710224469,1246925989,608735522,1143015492},{600,2100,2520,4020,4440,5640,5940}},
		{{1431655765,1792371413,1789580629,1431655765,715806037,613557394,572662306},{420,1620,2040,3240,3540,4740,5040}},
		{{1792371413,1524020653,1524020653,1792371413,1789580629,613566757,608735522},{420,1620,2040,3240,3540,0xFFFE,0xFFFF}},
		{{1835887981,1835887981,1840700269,1835887981,1524020653,623191333,613557394},{300,1500,1800,3000,3300,0xFFFE,0xFFFF}},
		{{1792371413,1792371413,1840700269,1835887981,1524020653,608735522,613557394},{300,1500,1800,3000,3300,0xFFFE,0xFFFF}}
	};
	
	/**
	 * Opposite directions differ by 2, so d^2 gives the reverse (0 and 2, 1 and 3).
	 * chooseDirection and randomDirection use this to forbid turning back.
	 */
	public final static byte[][] directions = {{-1,0},{0,1},{1,0},{0,-1}}; /* Row/column offsets per direction */
	
	/**
	 * Indexed by SystemData.gameMode and compared with stepTime, which grows by timestamp*16 per frame.
	 * For example, a timestamp of 10 adds 160; against 144 one step runs and 16 carries over.
	 */
	private final int[] tickPeriods = {116,144,144}; /* Screen tick period */
	
	/**
	 * The row comes from levelConfig column 2 via setLevelTimers. The values become releaseDots1,
	 * releaseDots2 and releaseDots3, the dot counts that release ghosts 1, 2 and 3 in tick. A 0 releases
	 * that ghost at once, because a counter is always >= 0.
	 */
	private final int[][] speedLimits = {{20,30,70},{0,30,60},{0,0,50},{0,0,0}};
		
	/**
	 * The row comes from levelConfig column 3. The pair is stored in elroy1Dots and elroy2Dots, which
	 * checkDotRelease compares with the dots still left (244 - dotsEaten).
	 */
	private final int[][] dotThresholds = {{20,10},{30,15},{40,20},{50,25},{60,30},{80,40},{100,50},{120,60}};
		
	/**
	 * loadLevel uses this when given mapId 0, turning levelIndex into a levelConfig row.
	 * resetLevel caps levelIndex at 19, which keeps the lookup inside both arrays.
	 */
	private final int[] fruitSpriteIndex = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
		
	/**
	 * Indexed by levelConfig columns 4 and 5. Column 4's value is stored as powerDuration, and column
	 * 5's value times 17 becomes the pause limit idleLimit. For example, index 2 gives 720, and 720*17
	 * = 12240.
	 */
	private final int[] frightenTimes = {960,960-120,960-240,960-360,960-480,960-600,960-720,960-840,1};
	
	/**
	 * addScore uses its argument as an index here, not as points. Callers pass ghostsEaten+1 after
	 * raising the combo, so successive ghosts in one power period read 20, 40, 80 and 160.
	 */
	private int[] scoreValues = {1,5,20,40,80,160,10,20,50,70,100,200,500,1000};
	
	/**
	 * Holds the level drawMapTiles last drew. Both caches start at -1 and are reset in startLevel
	 * so the next drawMapTiles call repaints.
	 */
	public int cachedSprite = -1;
	public boolean needsRedraw;
	/**
	 * Holds the setNumber drawMapTiles last drew. It is paired with cachedSprite to skip
	 * repainting an unchanged map.
	 */
	private int cachedMaze = -1;
	
	/**
	 * Flipped every 167 time units by updateModeTimer; it picks event 19 or event 27.
	 */
	public boolean flashPhase;
	
	/**
	 * Chosen from ghostsEaten: 2 gives 18, 3 gives 19, 4 gives 16, and anything else gives 17.
	 * onGhostEaten uses the same mapping.
	 */
	public int ghostScoreSprite = 0;
    
	/**
	 * tileSheets is kept in settings, so it is loaded only by the first Maze built. Actors that
	 * already exist are pointed at the new instance, and ghostScoreSprite is set only when ghosts
	 * exist.
	 */
	public Maze( GameScreen g, int id)
	{
		game = g;
		if(game.settings.tileSheets == null)
		{
    		SystemData.loadScene(3);
    		game.settings.tileSheets = SystemData.createFrames( id );
		}
    	if(game.settings.pacmanAI != null) game.settings.pacmanAI.maze = this;
    	if(game.settings.fruitAI != null) game.settings.fruitAI.maze = this;
	
		/* Handle ghosts (game objects) */
		if(game.settings.ghostAIs != null)
		{
			for(int g1 = 0; g1 <= 3; g1++)
			{
		     if(game.settings.ghostAIs[g1] != null) game.settings.ghostAIs[g1].maze = this;
			}
			switch( game.settings.ghostsEaten )
			{
				case 2: ghostScoreSprite = 18; break;
				case 3: ghostScoreSprite = 19; break;
				case 4: ghostScoreSprite = 16; break;
				default: ghostScoreSprite = 17;
			}
		}
	}
	/**
	 * Creates new actor objects on every call, replacing earlier ones. It then sizes the shared
	 * arrays: 244 dot flags, 4 energizer states, 7 mode-switch times and a 1024-entry tile map of
	 * 32 by 32. createMazeImage fills the tile map with the empty value 0x40 before the load-level
	 * event is raised.
	 */
	public void startLevel( int level )
	{
    	game.settings.pacmanAI = new PuckmanAI(this);
    	game.settings.ghostAIs = new GhostAI[4];
    	for(byte g1 = 0; g1 <= 3; g1++)
		{
    		game.settings.ghostAIs[g1] = new GhostAI(g1,this);
		}
    	game.settings.fruitAI = new FruitAI((byte) 2, this);
    	game.settings.dotPresent = new boolean[244];
    	game.settings.energizerTiles = new int[4];
        game.settings.modeSwitchTimes = new int[7];
    	// Music is off
    	game.settings.soundFlag = false;
    	game.settings.musicFlag = false;
    	game.settings.tileMap = new int[1024];
    	// stepBit is a single bit shifted left once per step in tick; it must start nonzero for the
    	// every-fourth-step test to work.
    	game.settings.stepBit = 1;
    	game.settings.readyTimer = 750;
    	game.settings.ready = true;
    	
    	// Invalidating both caches forces drawMapTiles to repaint the new level's tiles.
    	cachedSprite=-1;
    	cachedMaze = -1;
        
        createMazeImage(true);
        SystemData.gameCanvas.onEvent( GameCanvas.loadLevel+level );
	}
	/**
	 * Each frame, tick first updates per-frame animation. It then runs as many fixed steps as the
	 * accumulated time allows, covering level end, collisions, movement, the power timer and ghost
	 * release. Last it advances the frame timers and queues the redraw events.
	 */
	public void tick()
	{		
    	try{
		// Animate the ready sign
		game.settings.readyTimer -= SystemData.timestamp;
		if(game.settings.readyTimer <= 0) 
		{
			game.settings.ready = !game.settings.ready;
			game.settings.readyTimer = 750;
		}
		
		// The fruit only advances while the player is in state 0 and no collision is pending.
		if(game.settings.pacmanAI.state == 0 && game.settings.caughtGhost == 0)
		{
			game.settings.fruitAI.tick();
		}
		
		game.settings.pacmanAI.update();
		for(int g = 0; g < 4; g++)
		{
			game.settings.ghostAIs[g].toggleFrame();
		}
		
		/* Move on to the next frame if the current is done */
		game.settings.stepTime += (SystemData.timestamp << 4);
		// The loop catches up when a frame lasts longer than one period; subtracting at the end
		// keeps the remainder for the next frame.
		while( game.settings.stepTime > tickPeriods[SystemData.gameMode] )
		{
			// dotsEaten counts eaten items and dotCount is the total set by buildMazeImage. When
			// they match, the redraw events are queued, playState switches to 12 and the rest of
			// the frame is skipped.
			if(game.settings.dotsEaten == game.settings.dotCount)
			{
			    /* All dots eaten */
			    SystemData.soundEngine.stopAll();
			    game.queueEvent(26,false,null);
                game.queueEvent(25,false,null);
                if(game.settings.fruitScore != 0)
                {
                    game.queueEvent(16,false,null);
                    game.queueEvent(22,false,null);
                }
                game.queueEvent(23,false,null);
                game.queueEvent(24,false,null);
                game.settings.playState = 12;
                return;
			}

			if( game.settings.pacmanAI.state == 0)
			{
				// releasedGhost holds the 1-based ghost number saved by releaseEatenGhost after the eat
				// pause. That ghost gets phase 1 here, and the field is cleared so this happens
				// once.
				if( game.settings.releasedGhost != 0)
				{
					game.settings.ghostAIs[game.settings.releasedGhost-1].state = 1;     // Mark the eaten ghost
					game.settings.releasedGhost = 0;
				}

				for(int g = 0; g < 4; g++)
				{
					game.settings.ghostAIs[g].updateHouseExit();
				}
				
				/* Once collision occurs we move to a different state */
				if( game.settings.caughtGhost <= 0 )
				{
					boolean killed = false;
					/* Check the current tile for the different ghosts */
					for(int g = 3; g >= 0; g--)
					{
						if( (game.settings.ghostAIs[g].state == 0)
								&& (game.settings.pacmanAI.tileX == game.settings.ghostAIs[g].targetX)
								&& (game.settings.pacmanAI.tileY == game.settings.ghostAIs[g].targetY)
							)
						{
							game.settings.caughtGhost = g+1;
							game.settings.pacmanAI.state = 1;
							killed = true;
							break;
						}
					}
					if( killed )
					{
						// Ghost got eaten
						if( game.settings.ghostAIs[game.settings.caughtGhost-1].isFrightened )
						{   
							game.settings.pacmanAI.state = 0;
							game.settings.ghostsEaten++;
							
							addScore(game.settings.ghostsEaten+1);
						}
						else 
						{
							game.settings.pacmanAI.turnPending = true;
							game.settings.pacmanAI.facing	= (byte)(SystemData.flags == 0 ? 3 : 1);
						}
					}
					/* In power mode also check pixel distance */
					if( game.settings.caughtGhost == 0 && game.settings.pacmanAI.powerMode )
					{
						killed = false;
						for(int g = 3; g >= 0; g--)
						{
							if( (game.settings.ghostAIs[g].state == 0) && Math.abs( game.settings.ghostAIs[g].posX - game.settings.pacmanAI.pixelX) < 4 && Math.abs( game.settings.ghostAIs[g].posY - game.settings.pacmanAI.pixelY) < 4)
							{
								game.settings.caughtGhost = g+1;
								game.settings.pacmanAI.state = 1;
								killed = true;
								break;
							}
						}
						/* Ghost got eaten */
						if( killed && game.settings.ghostAIs[game.settings.caughtGhost-1].isFrightened)
						{
							game.settings.pacmanAI.state = 0;
							game.settings.ghostsEaten++;
						    addScore(game.settings.ghostsEaten+1);
						}
					}

					// Movement, timers and house releases advance only while no collision is
					// pending.
					if( game.settings.caughtGhost == 0 )
					{	
						if(game.settings.fruitScore != 0) game.settings.fruitAI.updateFrame();
						
						// Update ghosts and pacman
						game.settings.pacmanAI.move();
						for(int g = 0; g < 4; g++)
						{
							game.settings.ghostAIs[g].update();
						}

						// Lower the power timer for the ghosts
						if( game.settings.pacmanAI.powerMode )
						{
							boolean frightened = false;
							for(int g = 0; g < 4; g++)
							{
								frightened |= game.settings.ghostAIs[g].isFrightened;
							}
							if( frightened )
								 game.settings.powerTime--; 			// Tick down the power pill timer
							
							// Return to normal mode when the timer is up
							if( game.settings.powerTime == 0 )
							{
								for(int g = 0; g < 4; g++)
								{
									if( game.settings.ghostAIs[g].state == 0)
									{
										game.settings.ghostAIs[g].isFrightened = false;
									}
								}
								game.settings.powerTime = 0;
								game.settings.pacmanAI.powerMode = false;
								game.settings.flashTimer = 0;
								game.settings.ghostsEaten = 0; /* Reset the combo */
							}
						}									
						
						// Check the dot limits
						if(game.settings.ghostAIs[1].stateInMode == 0) /* Ghost 1 */
						{
							if(game.settings.globalDotsOn)
							{
								if(game.settings.globalDots == 7) game.settings.ghostAIs[1].stateInMode = 2;
							}
							else if(game.settings.houseDots1 >= game.settings.releaseDots1)
							{
								game.settings.ghostAIs[1].stateInMode = 2;
							}
						}
						if(game.settings.ghostAIs[2].stateInMode == 0) /* Ghost 2 */
						{
							if(game.settings.globalDotsOn)
							{
								if(game.settings.globalDots == 17) game.settings.ghostAIs[2].stateInMode = 3;
							}
							else if(game.settings.houseDots2 >= game.settings.releaseDots2)
							{
								game.settings.ghostAIs[2].stateInMode = 3;
							}
						}
						if(game.settings.ghostAIs[3].stateInMode == 0) /* Ghost 3 */
						{
							if(game.settings.globalDotsOn)
							{
								// At 32 the shared counter is switched off and zeroed rather than
								// releasing ghost 3, so later dots go to the per-ghost counters in
								// countDot.
								if(game.settings.globalDots == 32)
								{
									game.settings.globalDotsOn = false; /* Reset global dot counter */
									game.settings.globalDots = 0;
								}
							}
							else if(game.settings.houseDots3 >= game.settings.releaseDots3)
							{
								game.settings.ghostAIs[3].stateInMode = 3;
							}
						}
					} 	
				}
					else
					{
						// eatPauseStep 0 runs onGhostEaten, which raises it to 1. Value 1 matches
						// no case, so these steps wait until eatPauseStep becomes 2, when the eaten
						// ghost is released.
						switch(game.settings.eatPauseStep)
						{
							case 0:
									onGhostEaten();
									break;
							case 2: /* Ghost eaten pause */
									releaseEatenGhost();
									break;
						}
					}
			}
			
			// The pause timer restarts whenever the player's lastEaten differs from dotsEaten. While
			// they are equal, time builds up in idleTime until it reaches idleLimit (frightenTimes*17).
			// Each time that happens, one house ghost is freed, in the order 1, 2, 3.
			if( game.settings.pacmanAI.lastEaten != game.settings.dotsEaten)
			{
				game.settings.idleTime = 0;
			}
			/* Handle pause timer */
			else
			{
				game.settings.idleTime += SystemData.timestamp;
				if(game.settings.idleTime >= game.settings.idleLimit) /* Pause timer elapsed */
				{
					game.settings.idleTime = 0;
					/* Release the next ghost still in the house */
					if(game.settings.ghostAIs[1].stateInMode == 0)
					{
						game.settings.ghostAIs[1].stateInMode = 2;
					}
					else if(game.settings.ghostAIs[2].stateInMode == 0)
					{
						game.settings.ghostAIs[2].stateInMode = 3;
					}
					else if(game.settings.ghostAIs[3].stateInMode == 0)
					{
						 game.settings.ghostAIs[3].stateInMode = 3;
					}
				}
			}
									
			// stepBit cycles through bits 0 to 31 and the mask has bits 0, 4, ..., 28 set, so
			// updateState runs on 8 of every 32 steps, that is every fourth step.
			if( game.settings.caughtGhost == 0 && (0x11111111 & game.settings.stepBit) != 0 )
			{
				for(int g = 0; g < 4; g++)
				{                             
					game.settings.ghostAIs[g].updateState();
				}
			}
			game.settings.stepBit <<= 1;
			// Shifting out bit 31 gives 0, so the bit restarts at 1 and the cycle stays 32 steps
			// long.
			if(game.settings.stepBit == 0) game.settings.stepBit = 1;
		       
			game.settings.stepTime -= tickPeriods[SystemData.gameMode];
		}
			
		// These timers run once per frame on the frame's timestamp, not once per step.
		updateBlinkTimer();
		updateModeSwitch();
		updateGhostFlash();
		toggleSiren();   
		updateModeTimer();
		game.settings.fruitAI.trySpawn();	

		game.queueEvent(26,false,null);
		game.queueEvent(25,false,null);
        if(game.settings.fruitScore != 0)
        {
            game.queueEvent(16,false,null);
            game.queueEvent(22,false,null);
        }
        game.queueEvent(23,false,null);
        // Event 24 is skipped only while the player is in state 1 with a positive phase.
        if( game.settings.pacmanAI.state != 1 || game.settings.pacmanAI.phase <= 0) game.queueEvent(24,false,null);
    	}catch(Exception e){}
	}
	/* Flags the remaining-dot thresholds once ghost 1 has left the house */
	public void checkDotRelease()
	{
		if(game.settings.ghostAIs[1].stateInMode != 0)
		{
			int count = 244-game.settings.dotsEaten;
			if(!game.settings.elroy1)
			{
				if(count <= game.settings.elroy1Dots) game.settings.elroy1 = true;
			}
			if(!game.settings.elroy2)
			{
				if(count <= game.settings.elroy2Dots) game.settings.elroy2 = true;
			}
		}
	}
	
	/**
	 * Each dot raises exactly one counter. With globalDotsOn that is globalDots; otherwise it is the
	 * counter of the first ghost still home: houseDots1 for ghost 1, houseDots2 for ghost 2, houseDots3 for
	 * ghost 3. Once ghost 3 is out, nothing is counted.
	 */
	public void countDot()
	{								
		if( game.settings.globalDotsOn )
		{
			game.settings.globalDots++;
		}
		// Count for the first ghost still in the house
		else if(game.settings.ghostAIs[3].stateInMode == 0)
		{
			if(game.settings.ghostAIs[2].stateInMode == 0)
			{
				if(game.settings.ghostAIs[1].stateInMode == 0)
				{
					game.settings.houseDots1++;
				}
				else
				{
					game.settings.houseDots2++;
				}
			}
			else
			{
				game.settings.houseDots3++;
			}
		}
	}
	/**
	 * tick calls this when a collision is pending and eatPauseStep is 0. Raising eatPauseStep to 1 keeps it
	 * from running again for the same collision. It queues task 9 with 1000 and plays sound 3.
	 */
	public void onGhostEaten()
	{
		switch(game.settings.ghostsEaten)
		{
			case 2: ghostScoreSprite = 18; break;
			case 3: ghostScoreSprite = 19; break;
			case 4: ghostScoreSprite = 16; break;
		 
			default: ghostScoreSprite = 17;
		}
		game.queueTask( new Task(9, 1000));
		game.settings.eatPauseStep++;  // This state will stick unless the handling code resets it.
		SystemData.soundEngine.play(3);
	}
	/**
	 * Moves the colliding ghost number into releasedGhost so the next step marks it phase 1. Clearing
	 * caughtGhost and eatPauseStep resumes normal play.
	 */
	public void releaseEatenGhost()
	{
		game.settings.releasedGhost = game.settings.caughtGhost;
		game.settings.caughtGhost = 0;
		game.settings.eatPauseStep = 0;
	}
	/**
	 * Subtracting 134 instead of zeroing keeps the remainder. With a timestamp of 100, the bit
	 * flips on the second frame and 66 carries over.
	 */
	private void updateBlinkTimer()
	{
		// Timer to blink the pac-dots
		game.settings.blinkTimer += SystemData.timestamp;
		if(game.settings.blinkTimer >= 134)
		{
			game.settings.blinkTimer -= 134;
			game.settings.energizerTimer ^=1;
		}
	}
	
	/**
	 * Uses the same keep-the-remainder scheme as updateBlinkTimer, with a 167-unit period; the
	 * event is queued with its flag set to true.
	 */
	private void updateModeTimer() // Toggles the flash phase and queues the matching event
	{
		game.settings.flashPhaseTimer += SystemData.timestamp;
		if(game.settings.flashPhaseTimer >= 167)
		{
			game.settings.flashPhaseTimer -= 167;
			flashPhase = !flashPhase;
			game.queueEvent(flashPhase ? 19 : 27,true,null);
		}
	}
	
	private void toggleSiren()
	{
		
	}
	
	/**
	 * flashTimer counts down by timestamp and reloads to 233 when it runs out, and it is frozen
	 * while a collision is pending. On each reload, non-frightened ghosts get sprite g*2+1 (1, 3,
	 * 5, 7). Frightened ghosts alternate between 17 and 18, but only while the power timer powerTime
	 * is below 256.
	 */
	private void updateGhostFlash()
	{
		if(game.settings.caughtGhost == 0)
		{
			if( game.settings.flashTimer <= 0 )
			{
				game.settings.flashTimer = 233;
				for( int g = 0; g < 4; g++)
			    {
					if( game.settings.ghostAIs[g].isFrightened )
					{
						if( game.settings.powerTime < 256)
						{
							 game.settings.ghostAIs[g].mode = (game.settings.ghostAIs[g].mode == 17) ?  18 : 17;
						}
					}
					else
					{
					   game.settings.ghostAIs[g].mode = g*2+1;
					}
			    }
			}
			game.settings.flashTimer -= SystemData.timestamp;
		}
	}
		
	/**
	 * The first time the total goes over 1000, extraLifeGiven latches, one life is added, event 10
	 * is queued and sound 0 plays; the flag stops this from repeating. For example, 990 + 20 =
	 * 1010 triggers it, but exactly 1000 does not.
	 */
	public void addScore(int points)
	{	
		int newScore = game.settings.score+scoreValues[points];
		
		if( !game.settings.extraLifeGiven && newScore > 1000)
		{
		   game.settings.extraLifeGiven = true;
		   game.settings.lives++;
		   game.queueEvent(10,false,null);
		   SystemData.soundEngine.play(0);
		}
		game.queueEvent(2,false,null);
		game.settings.score = newScore;
	}
	/* Read back which dots and energizers are still on the tile map */
	public void updateTileMap()
	{
		int sum = 0, sumMirror = 0;
		int length = mazeRuns[game.settings.mazeIndex].length;
		for(int k = 0; k < length; k++)
		{
			sum += mazeRuns[game.settings.mazeIndex][k];
			sumMirror = (992 + (sum&0x1f)*2) - sum;
			game.settings.dotPresent[k]= game.settings.tileMap[sum] == 0x10;
			/* Mirror */
			game.settings.dotPresent[ game.settings.dotCount-4-k]= game.settings.tileMap[sumMirror] == 0x10;
		}
		/* Energizers */
		for(int k = 0; k < 4; k++)
		{
			// Energizer tiles hold 20 (0x14) until changed, and their values are copied back
			// as-is.
			game.settings.energizerTiles[k] = game.settings.tileMap[ tileIndex(startPositions[game.settings.mazeIndex][k][0],startPositions[game.settings.mazeIndex][k][1]) ];
		}
	}
	/**
	 * modeIndex walks the seven switch times in modeSwitchTimes and stops at 7. Time builds up only
	 * outside power mode, and each switch marks every ghost with changingDirection. At most one switch
	 * happens per frame; a time of 300 fires once modeTime reaches 5100 (17*300).
	 */
	private void updateModeSwitch()
	{
		if(!game.settings.pacmanAI.powerMode && game.settings.modeIndex != 7)
		{
			game.settings.modeTime += SystemData.timestamp;
			if(17*game.settings.modeSwitchTimes[game.settings.modeIndex] <= game.settings.modeTime)
			{
				game.settings.modeIndex++;
				for(int g = 0; g < 4; g++)
				{
					game.settings.ghostAIs[g].changingDirection = true;
				}
			}
		}
	}
	/**
	 * Returns the squared distance, which keeps the same order as true distance without a square
	 * root.
	 */
	public int distanceSquared(int row, int col, int targetRow, int targetCol)
	{
		int dRow = row - targetRow;
		int dCol = col - targetCol;
		return dRow*dRow + dCol*dCol;
	}
	/* Picks the open, non-reversing direction closest to the target; returns {row step, column step, direction} */
	public int[] chooseDirection(int row, int col, byte direction, int targetRow, int targetCol)
	{
		int[] result = new int[3];
		byte reverse = (byte)(direction ^ 2);
		result[2] = direction;
		int best = 65536;
		for(byte d = 0; d <= 3; d++)
		{
			if(d != reverse)
			{
				int nextRow = row + directions[d][0];
				int nextCol = col + directions[d][1];
				if(game.settings.tileMap[tileIndex(nextRow, nextCol)] < 192)
				{
					int distance = distanceSquared(nextRow, nextCol, targetRow, targetCol);
					if(distance < best)
					{
						best = distance;
						result[2] = d;
					}
				}
			}
		}
		result[0] = directions[result[2]][0];
		result[1] = directions[result[2]][1];
		return result;
	}
	/* Picks an open, non-reversing direction starting from a random one */
	public int[] randomDirection(int row, int col, byte direction)
	{
		int[] result = new int[3];
		byte reverse = (byte)(direction ^ 2);
		// Starts at a random direction and tries the next one mod 4, skipping the reverse. For
		// example, with start 2 and current 2 (reverse 0), it tries 2, 3 and then 1. After four
		// failures d is back at its start and is returned.
		byte d = (byte)(new Random().nextInt() & 3);
		for(int k = 0; k < 4; k++)
		{
			if(d != reverse)
			{
				int nextRow = row + directions[d][0];
				int nextCol = col + directions[d][1];
				if(game.settings.tileMap[tileIndex(nextRow, nextCol)] < 192)
				{
					break;
				}
			}
			d = (byte)((d + 1) & 3);
		}
		result[2] = d;
		result[0] = directions[result[2]][0];
		result[1] = directions[result[2]][1];
		return result;
	}
	/**
	 * Division truncates toward zero, so x 100 gives 12, but x -3 gives 0, not -1.
	 */
	public int[] toTile(int x, int y)
	{
		int[] tile = new int[2];
		tile[0] = x / 8;
		tile[1] = y / 8;
		return tile;
	}
	/**
	 * The masks keep every result in 0..1023, so out-of-range input wraps instead of throwing. For
	 * example, (-1,5) gives (255*32+5)&1023 = 997, which is row 31, column 5.
	 */
	public int tileIndex(int row, int col)
	{
		return ((row & 0xff) * 32 + (col & 0xff)) & 0x3ff;
	}
    /**
     * Resets every actor and clears fruitScore. Setting ghost 0's stateInMode to 1 keeps it out of
     * the house checks, which only cover ghosts 1 to 3.
     */
    public final void resetPositions( boolean hard)
    {
    	game.settings.pacmanAI.reset();
    	
    	game.settings.fruitAI.reset();
    	
    	for(int g = 0; g < 4; g++)
    	{
    		game.settings.ghostAIs[g].reset();
    	}    	
    	game.settings.fruitScore = 0;
    	game.settings.ghostEatenCount = 1431655765;
    	
    	game.settings.ghostAIs[0].stateInMode = 1;
    }
    
	/**
	 * Drawing also into mazeImage, offset by (-8,-31), keeps the sprite visible when
	 * drawBackground later blits that image at (8,31).
	 */
	public final void drawSprite(Graphics graphics, int index, int x, int y) // Draws into the maze image and the given graphics
	{
		game.settings.mazeImage.getGraphics().drawImage(game.settings.pacFrames[index],x-8,y-31,Graphics.VCENTER|Graphics.HCENTER);
		graphics.drawImage(game.settings.pacFrames[index],x,y,Graphics.VCENTER|Graphics.HCENTER);
	}
	
	/**
	 * Returns true only for columns below 3 or at 29 and above.
	 */
	public boolean isHouseColumn(int column)
	{
		if( column >= 3 && column < 29 ) 
			return false;
		return true;
	}
	
	/**
	 * Scans indices 64 to 959, rows 2 to 29, and turns dot and energizer values into 0x40, the
	 * same empty value createMazeImage uses.
	 */
	public void clearPellets()
	{
		// Clear all dot and energizer tiles
		for(int k = 64; k != 960; k++)
		{
			int cell = game.settings.tileMap[k];
			if( cell  == 0x10 || cell  == 0x12 || cell  == 0x14) 
				game.settings.tileMap[k] = 0x40;
		}
	}
	
	/**
	 * Capping levelIndex at 19 keeps fruitSpriteIndex and levelConfig lookups in range.
	 * buildMazeImage needs mazeIndex and spriteSet from loadLevel and a drawn screenBuffer.
	 */
	public void resetLevel()
	{
		short level = game.settings.level;
		// Cap at level 19
		if( level >= 20 ) level = 19;
		game.settings.levelIndex = level;
		// Music is off
    	game.settings.soundFlag = false;
    	game.settings.musicFlag = false;
		
		// Clear dot counters
		game.settings.dotsEaten = 0;
		game.settings.houseDots1 = 0;
		game.settings.houseDots2 = 0;
		game.settings.houseDots3 = 0;
		game.settings.globalDotsOn = false;
    	buildMazeImage();
	}
	/**
	 * Zeroes every timer, counter, threshold and latch. Because elroy1Dots, elroy2Dots and the release
	 * limits also become 0, loadLevel must run again before play.
	 */
	public final void resetGame()
	{
        game.settings.pacmanAI.resetState();
        for(int g = 0; g < 4; g++)
        {
            game.settings.ghostAIs[g].clearMasks();
        }
        for(int k = 0; k < 7; k++)
        {
        	game.settings.modeSwitchTimes[k] = 0;
        }
        game.settings.modeIndex = 0;
        game.settings.modeTime = 0;
        game.settings.ghostEatenCount = 0;
        game.settings.blinkTimer = 0;        // Blink counter
        game.settings.energizerTimer = 0;
        game.settings.flashTimer = 0;
        game.settings.energizerTimer = 0;
        game.settings.elroy1 = false;
        game.settings.elroy2 = false;
        game.settings.elroy1Dots = 0;
        game.settings.elroy2Dots = 0;
        game.settings.releaseDots1 = 0;
        game.settings.releaseDots2 = 0;
        game.settings.releaseDots3 = 0;
        game.settings.idleTime = 0;
        game.settings.idleLimit = 0;
        game.settings.globalDots = 0;
        game.settings.powerDuration = 0;
        game.settings.powerTime = 0;             // Power pill time
        game.settings.ghostsEaten = 0;             // Ghost combo counter
        game.settings.fruitScore = 0;
        game.settings.caughtGhost = 0;
        game.settings.releasedGhost = 0;
        game.settings.eatPauseStep = 0;
    }
	public void drawBackground(Graphics graphics)
	{
    	graphics.drawImage(game.settings.mazeImage,8,31,Graphics.TOP|Graphics.LEFT);
    }
    /**
     * The clip matches mazeImage's 224 by 248 size at the play-area origin.
     */
    public void drawForeground( Graphics graphics )
    {
    	graphics.setClip( 8, 31, 224, 248 );
		graphics.drawImage( game.settings.screenBuffer, 8, 31, Graphics.TOP|Graphics.LEFT );
    }
    
    /**
     * toPixel gives screen coordinates, and subtracting (8,31) turns them into mazeImage
     * coordinates. After filling, screenBuffer is redrawn inside the same clip, so only that cell
     * is repainted from it.
     */
    public void fillCell(int row, int col, int width, int height, int color )
    {
    	Graphics g = game.settings.mazeImage.getGraphics();
    	int[] coord = toPixel( row, col);
    	coord[0]-=8;coord[1]-=31;
    	g.setColor( color );
    	g.setClip( coord[0], coord[1], width, height);
    	g.fillRect( coord[0], coord[1], width, height);
    	g.drawImage( game.settings.screenBuffer, 0, 0, Graphics.TOP|Graphics.LEFT );
    }
    /**
     * Works like fillCell, but the black rectangle is centred on the converted point.
     */
    public void fillCenteredRect(int row, int col, int width, int height )
    {
    	Graphics g = game.settings.mazeImage.getGraphics();
    	int[] coord = toPixel( row, col);
    	coord[0]-=8;coord[1]-=31;
    	g.setColor( 0 /* Black */ );
    	g.setClip( coord[0]-width/2, coord[1]-height/2, width, height);
    	g.fillRect( coord[0]-width/2, coord[1]-height/2, width, height);
    	g.drawImage( game.settings.screenBuffer, 0, 0, Graphics.TOP|Graphics.LEFT );
    }
    /**
     * The clip stays set on the caller's graphics after this returns.
     */
    public void drawClippedBackground( Graphics graphics, int x, int y, int width, int height )
    {
    	graphics.setClip( x,y, width,height );
    	graphics.drawImage( game.settings.mazeImage,8,31,Graphics.TOP|Graphics.LEFT );
    }
    /**
     * For small values, (v<<3)>>3 returns v unchanged, so the result is {248 - row, 23 + col}. For
     * example, (28,28) gives (220,51).
     */
    public int[] toPixel(int row, int col)
    {
    	int[] pixel = new int[2];
    	pixel[0] = (8 + ( ( (240-row) << 3) >> 3) );
    	pixel[1] = (31 + ( ( (col-8) << 3) >> 3) );
    	return pixel;
    }
    /**
     * Sprite 30 is drawn in mazeImage coordinates, 2 pixels lower. buildMazeImage's (128,108) maps
     * to (112,102), the horizontal centre of the 224-wide image.
     */
    public void drawFruit(Graphics graphics, int row, int col )
    {
    	int[] iCoord = toPixel(row,col);
    	graphics.drawImage( game.settings.pacFrames[30], iCoord[0]-8, iCoord[1]-31+2, Graphics.HCENTER|Graphics.VCENTER );
    }
	
    /**
     * Fills a black 8 by 8 square at each startPositions entry's screen row plus 4 and column
     * minus 4.
     */
    public void drawGhostHouseMarkers(Graphics g)
    {
    	for(int door = 0; door < 4; door++)
		{
			int[] iCoord = toPixel(startPositions[game.settings.mazeIndex][door][2]+4,startPositions[game.settings.mazeIndex][door][3]-4);
			g.setColor( 0x000000 );
			g.fillRect( iCoord[0], iCoord[1], 8, 8 );
		}
	}
    /**
     * An energizerTiles entry of 20, set in buildMazeImage, means that energizer is shown. Its sprite
     * comes from game.energizerSprites for the current spriteSet.
     */
    public void drawEnergizers(Graphics g)
    {
    	for(int door = 0; door < 4; door++)
		{
    		if( game.settings.energizerTiles[door]  == 20 )
    		{
    			int[] iCoord = toPixel(startPositions[game.settings.mazeIndex][door][2],startPositions[game.settings.mazeIndex][door][3]);
        		g.drawImage( game.settings.pacFrames[game.energizerSprites[game.settings.spriteSet]], iCoord[0], iCoord[1], Graphics.HCENTER|Graphics.VCENTER );
    		}
		}
	}
    /**
     * backBuffer is the image drawMapTiles paints when setNumber is 2.
     */
    public void drawMazeOverlay(Graphics g)
    {
    	g.setClip( 8, 31, 224, 248 );
    	g.drawImage(game.settings.backBuffer, 8, 31, Graphics.TOP|Graphics.LEFT);
    }
    public void drawGhostBodies(Graphics g)
    {
    	for( int k = 0; k < 4; k++ )
		{
    		game.settings.ghostAIs[k].drawBounds(g);
		}
    }
    public void drawPacman(Graphics g )
    {
		game.settings.pacmanAI.repaint(g);
    }
    public void drawGhosts(Graphics g)
    {
    	for( int k = 0; k < 4; k++ )
		{
			game.settings.ghostAIs[k].draw(g);
		}
    }
    public void drawPacmanOverlay(Graphics g)
    {
    	game.settings.pacmanAI.paint(g);
    }

	/**
	 * Clearing tileMapBuilt lets the next drawMapTiles call rebuild the tile map even if the level and
	 * set are cached.
	 */
	public void createMazeImage(boolean quick)
	{		
		game.settings.tileMapBuilt = false;
		
		// Mark every tile empty
		for(int k = 0; k < 1024; k++)
			game.settings.tileMap[k] = 0x40;
	}
	
    /**
     * levelMaps[level] is a byte stream ended by 0. A byte below 0x80 is a skip: it adds value-1 to
     * the position before the tile byte that follows it. Every tile goes into the map, and its
     * mirror index gets tile^1. Painting happens only when level or setNumber changed, filling
     * columns of 31 cells, each mirrored at x = 216 - x.
     */
    public void drawMapTiles( int level, int setNumber )
	{
    	// A cache hit returns only while tileMapBuilt is still true, so createMazeImage can force the
    	// tile map to be rebuilt.
    	if( cachedMaze == setNumber && cachedSprite == level && game.settings.tileMapBuilt )
		{return;}
    	
		int k = 0;
		int thisCol = 0;
		int inRow = 0;
		int inCol = -1;
		int maxInCol = 31-1;
		int tile;
    	
    	Graphics g = null;
    	if(cachedMaze != setNumber || cachedSprite != level) {
			Image target = setNumber == 2 ? game.settings.backBuffer : game.settings.screenBuffer;
			g = target.getGraphics();
    		// Clear screen
			g.setColor( 0 );
			g.fillRect(0,0,target.getWidth(),target.getHeight());
    	}
    	
    	while(true)
		{			
			tile = game.settings.levelMaps[level][k] & 0xff;
			if( tile == 0 ) 
			{
				game.settings.tileMapBuilt = true;
				cachedMaze = setNumber;
				cachedSprite = level;
				return;
			}
			// Values below 0x80 skip forward before the next tile
			if( tile < 0x80 ) 
			{
				thisCol += tile-1;
				inCol += tile-1;
				k++;
				tile = game.settings.levelMaps[level][k] & 0xff;
			}
			// thisCol moves forward before each write, so a skip byte of 5 places the tile five
			// indices past the previous one.
			thisCol++;
			
			if(cachedMaze != setNumber || cachedSprite != level ) {
				if(k == 1)
				{
					inCol = -1;
				}
				if( SystemData.flags == 1 && inCol >= 0 && tile < 0xFC || SystemData.flags == 0 && inCol >= 0 && tile != 0xF8)
				{
					int x = inRow*8;
					int y = inCol*8;
					int[] offset = getTileOffset(tile-0xD0);
					if(g != null) {
						g.setClip(x,y,8,8);
						g.drawImage(game.settings.tileSheets[setNumber], x-offset[0], y-offset[1],Graphics.TOP|Graphics.LEFT );
					}
					// Draw the mirrored tile
					int[] mirrorOffset = getTileOffset((tile^1)-0xD0);
					if(g != null) {
						g.setClip(216-x,y,8,8);
						g.drawImage(game.settings.tileSheets[setNumber], 216-x-mirrorOffset[0], y-mirrorOffset[1],Graphics.TOP|Graphics.LEFT );
					}
				}
				if(++inCol > maxInCol)
				{
					inCol = -1;
					inRow++;
				}
			}
			game.settings.tileMap[ thisCol ] = tile;
			game.settings.tileMap[(992 + (thisCol&0x1f)*2) - thisCol] = tile^1;
			k++;
		}
	}
	/**
	 * Returns a cell's pixel offset in the tile sheet, {column*8, row*8}. The table has 44
	 * entries, so only tiles 0xD0 to 0xFB give a valid index; the flags==1 test tile < 0xFC
	 * matches that range. For example, index 2 reads {2,0} and yields {16,0}.
	 */
	private int[] getTileOffset(int index) {
		int[] offset = new int[2];
		/* Tile sheet offsets, indexed by tile type minus 0xD0 */
		int [][] tileTable = { {0,1},{1,1},{2,0},{3,0},{3,1},{2,1},{7,3},{6,3},{4,3},{5,3},{0,0},{0,0},{1,0},{1,0},{4,0},{4,0},{5,0},{5,0},{0,2},
				{1,2},{7,0},{6,0},{3,2},{2,2},{4,1},{5,1},{7,1},{6,1},{0,4},{1,4},{5,2},{4,2},{6,2},{7,2},{0,2},{1,2},{3,2},{2,2},{1,3},{0,3},{2,3},{3,3},{2,4},{2,4}};
		offset[0] = tileTable[index][0]*8; offset[1] = tileTable[index][1]*8;
		return offset;
	}
    /**
     * Any nonzero mapId is used directly as a levelConfig row. The actors must already exist,
     * because setSpeeds writes into them.
     */
    public void loadLevel( int mapId )
	{
    	if( mapId == 0 ) mapId = fruitSpriteIndex[game.settings.levelIndex]; 
    	
    	setSpeeds(levelConfig[mapId][0]);
		setLevelTimers(levelConfig[mapId][2]);
		int index = levelConfig[mapId][3];
		game.settings.elroy1Dots = dotThresholds[index][0];
		game.settings.elroy2Dots = dotThresholds[index][1];
		game.settings.powerDuration = frightenTimes[levelConfig[mapId][4]];
		game.settings.idleLimit = frightenTimes[levelConfig[mapId][5]]*17;
		game.settings.mazeIndex = levelConfig[mapId][6];
		game.settings.spriteSet = levelConfig[mapId][7];
	}
    /**
     * Mask 0 and mask 1 go to the player, mask 2 to ghost 0's elroy2Mask, mask 3 to ghost 0's
     * elroy1Mask, and masks 4 to 6 to every ghost.
     */
    private void setSpeeds(int index)
    {
        game.settings.pacmanAI.normalMask = speedTable[index][0][0];
        game.settings.pacmanAI.powerMask = speedTable[index][0][1];
        game.settings.ghostAIs[0].elroy1Mask = speedTable[index][0][3];
        game.settings.ghostAIs[0].elroy2Mask = speedTable[index][0][2];
        for(int ghost = 0; ghost < 4; ghost++)
        {
        	game.settings.ghostAIs[ghost].normalMask  = speedTable[index][0][4];
        	game.settings.ghostAIs[ghost].frightenedMask  = speedTable[index][0][5];
        	game.settings.ghostAIs[ghost].tunnelMask  = speedTable[index][0][6];
        }
        /* Mode switch times */
        for(int k = 0; k < 7; k++ )
        {
        	// Halving uses integer math: 600 becomes 300, and 0xFFFF becomes 32767.
        	// updateModeSwitch then multiplies by 17.
        	game.settings.modeSwitchTimes[k] = speedTable[index][1][k] * 50/100;
        }
    }
    private void setLevelTimers(int index)
    {
        game.settings.releaseDots1 = speedLimits[index][0];         /* Release limit: ghost 1 */
        game.settings.releaseDots2 = speedLimits[index][1];      /* Release limit: ghost 2 */
        game.settings.releaseDots3 = speedLimits[index][2];         /* Release limit: ghost 3 */
    }
    /* Builds the maze image with all dots and energizers and fills the tile map with them */
    public void buildMazeImage()
    {
    	try{
    		game.settings.mazeImage = Image.createImage(224, 248);
    		Graphics g = game.settings.mazeImage.getGraphics();
    		g.setClip(0, 0, game.settings.mazeImage.getWidth(), game.settings.mazeImage.getHeight());
    		g.drawImage(game.settings.screenBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
    		// row and column move together with sum, so sum = 32*column + row + 65 always holds.
    		// Each wrap trades 32 rows for one column, which keeps the drawing position tied to
    		// the tile index.
    		int row = -97;
    		int column = 1;
    		int sum = 0;
    		int dotSprite = game.dotSprites[game.settings.spriteSet];
    		int length = mazeRuns[game.settings.mazeIndex].length;
    		game.settings.dotCount = (length << 1) + 4;
    		for(int k = 0; k < length; k++)
    		{
    			game.settings.dotPresent[game.settings.dotCount-4-k] = true;
    			game.settings.dotPresent[k] = true;
    			sum += mazeRuns[game.settings.mazeIndex][k];
    			row += mazeRuns[game.settings.mazeIndex][k];
    			int sumMirror = (992 + (sum&0x1f)*2) - sum;
    			game.settings.tileMap[sum] = 0x10;
    			game.settings.tileMap[sumMirror] = 0x10;
    			// Wrap to the next column
    			if(row >= 30)
    			{
    				column++;
    				row -= 32;
    			}
    			// The image is 28 tiles wide, so column c is mirrored to column 27 - c.
    			g.drawImage(game.settings.pacFrames[dotSprite], (28-column-1)*8+4, row*8+4, Graphics.HCENTER|Graphics.VCENTER);
    			g.drawImage(game.settings.pacFrames[dotSprite], column*8+4, row*8+4, Graphics.HCENTER|Graphics.VCENTER);
    		}
    		drawFruit(g, 128, 108);
    		game.settings.energizerTiles[1] = 20;
    		game.settings.energizerTiles[0] = 20;
    		game.settings.energizerTiles[3] = 20;
    		game.settings.energizerTiles[2] = 20;
    		for(int k = 0; k < 4; k++)
    		{
    			int index = tileIndex(startPositions[game.settings.mazeIndex][k][0], startPositions[game.settings.mazeIndex][k][1]);
    			game.settings.tileMap[index] = game.settings.energizerTiles[k];
    		}
    	}catch(Exception e){}
    }
    /* Writes the remaining dots and energizers back into the tile map */
    public void restoreTileMap()
    {
    	int sum = 0;
    	for(int k = 0; k < mazeRuns[game.settings.mazeIndex].length; k++)
    	{
    		sum += mazeRuns[game.settings.mazeIndex][k];
    		int sumMirror = (992 + (sum&0x1f)*2) - sum;
    		if(game.settings.dotPresent[k])
    		{
    			game.settings.tileMap[sum] = 0x10;
    		}
    		if(game.settings.dotPresent[(mazeRuns[game.settings.mazeIndex].length << 1) - k])
    		{
    			game.settings.tileMap[sumMirror] = 0x10;
    		}
    	}
    	for(int k = 0; k < 4; k++)
    	{
    		game.settings.tileMap[tileIndex(startPositions[game.settings.mazeIndex][k][0], startPositions[game.settings.mazeIndex][k][1])] = game.settings.energizerTiles[k];
    	}
    }
    
}
