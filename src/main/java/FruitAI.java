/*
 * Fruit actor built on the ghost movement code. trySpawn makes a fruit appear at 70 and at 170
 * dots eaten, and sets its sprite and score. updateFrame walks the fruit through the waypoints in
 * frameOffsets; after the last one it clears the fruit score and queues event 16. chooseTarget
 * steers toward the current waypoint and tick toggles a bounce frame. The draw methods paint the
 * sprite clipped to the maze edges, erase it, or show the score. With SystemData.flags 0 the fruit
 * sits at a fixed spot and a Task is queued instead of movement.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class FruitAI extends GhostAI {
	/**
	 * Index of the current waypoint in frameOffsets, from 0 to 3.
	 */
	private byte animFrame = 0;
	/**
	 * Milliseconds left before the bounce frame flips.
	 */
	private int timer;
	
	// tile waypoints walked in order; the last one is chosen on spawn
	private final byte[][] frameOffsets = {
	    { 11, 18 }, { 20, 12 }, { 11, 18 }, { 0, 0 }
    };

	/**
	 * The row is picked by 1 - flags, so flags 0 uses row 1 and flags 1 uses row 0; the columns
	 * are fruit sprite, fruit score and score image.
	 */
	public final int[][] spriteIds = {
        { 5, 6, 10 }, { 5, 6, 11 }
    };

	
	public FruitAI(byte mazeId, Maze maze) {
		super(mazeId, maze);
	}
	
	public void reset() {
		mode = 0;
		
		if (SystemData.flags == 0) {	
			posX = 128;
			posY = 148;
		
			// Shifting right by 3 turns pixels into 8-pixel tiles: 128 gives tile 16 and 148 gives
			// tile 18.
			posXInTiles = posX >> 3;
			posYInTiles = posY >> 3;
		} else {
			posX = this.maze.game.settings.tunnelZones[0][0][0];
			posY = this.maze.game.settings.tunnelZones[0][0][2];
		
			posXInTiles = targetX = ((posX - 30) << 3);
			posYInTiles = targetY = ((posX - 32) << 3);
		}
			
		prevDirection = 2;
		curDirection = 2;
		
		timer = 0;
		// Both the step and the pending direction start as the unit vector for direction 2.
		dirX = deltaX = Maze.directions[curDirection][0];
		dirY = deltaY = Maze.directions[curDirection][1];		
	}
	
	public void clearState() {
		mode = 0;
		
		elroy2Mask = 0;
		tunnelMask = 0;
				
		elroy1Mask = 0;
		frightenedMask = 0;
		normalMask = 0;
		state = 0;
		mode = 0;
		
		changingDirection = false;
		isFrightened = false;
	}
	
	public void updateFrame() {
		// Reaching the current waypoint advances to the next one; reaching waypoint 3 wraps to 0,
		// clears fruitScore and queues event 16.
		if (posXInTiles == frameOffsets[animFrame][0] && posYInTiles == frameOffsets[animFrame][1]) {	
			if (animFrame < 3) 
				animFrame ++;
			else {
				animFrame = 0;
				
				maze.game.settings.fruitScore = 0;
				this.maze.game.queueEvent(16, false, null);
			}
		}
		
		// the speed pattern decides on which frames the fruit moves
		if ((this.maze.game.settings.stepBit & 0x22222222) == 0) return;
		
		if (SystemData.flags != 0)
			advance();
	}
	
	public void chooseTarget() {
		int[] result = new int[3];
		
		byte offStartX = this.frameOffsets[this.animFrame][0];
		byte offStartY = this.frameOffsets[this.animFrame][1];
				
		// chooseDirection returns the x step, the y step and the direction index that lead toward
		// the waypoint.
		result = maze.chooseDirection(posXInTiles, posYInTiles, curDirection, offStartX, offStartY);
		dirX = result[0];
		dirY = result[1];
		curDirection = (byte)result[2];
	}
	
	public void trySpawn() {
		// No spawn happens while the pacman state is nonzero or while a fruit is already active,
		// which shows as a nonzero fruitScore.
		if (this.maze.game.settings.pacmanAI.state != 0) return;
		
		if (this.maze.game.settings.fruitScore != 0) return;
				
		boolean spawn = false;
		
		// The shown-flags let each threshold fire only once until they are cleared elsewhere.
		if (this.maze.game.settings.dotsEaten == 70) {
			if (!this.maze.game.settings.firstFruitShown) {
				this.maze.game.settings.firstFruitShown = true;
				spawn = true;
			}
		} else if (this.maze.game.settings.dotsEaten == 170) {
			if (!this.maze.game.settings.secondFruitShown) {
				this.maze.game.settings.secondFruitShown = true;
				spawn = true;
			}
		}
		
		if (spawn) {						
			if (SystemData.flags == 0)
				maze.game.queueTask(new Task(1, 10000));
			else {
				animFrame = 0;
					
				short levelNumber = this.maze.game.settings.level;
					
				Random random = new Random();

				int index;
				if (levelNumber >= 7)
					index = Math.abs(random.nextInt()) % 7;
				index = Math.abs(random.nextInt()) & 0x1;
					
				int dirPref = Math.abs(random.nextInt()) & 0x1;
					
				// dirPref 0 enters at tile 2 (pixel 16) heading in direction 2; otherwise the
				// fruit enters at tile 31 (pixel 252) heading in direction 0.
				if (dirPref == 0) {
					posXInTiles = 2;
        			this.posX = 16;
        			prevDirection = 2;
        			curDirection = 2;
					} else {
						posXInTiles = 31;
        			this.posX = 252;
        			prevDirection = 0;
        			curDirection = 0;
				}
					
				posYInTiles = this.maze.game.settings.tunnelZones[this.maze.game.settings.mazeIndex][index][2];	
				dirX = deltaX = Maze.directions[curDirection][0];
				dirY = deltaY = Maze.directions[curDirection][1];
				// Converts the tile row back to pixels: tile 40 gives (40 - 32) * 8 + 4 = 68,
				// where the + 4 centres the fruit in the tile.
				posY = ((posYInTiles - 32) << 3) + 4;
					
				index = Math.abs(random.nextInt()) & 0x1;
					
				// The exit waypoint is column 0 or 32 on a randomly chosen tunnelZones row.
				if ((Math.abs(random.nextInt()) & 0x1) == 0)
					frameOffsets[3][0] = 0;
				else 
					frameOffsets[3][0] = 32; 
					
				frameOffsets[3][1] = this.maze.game.settings.tunnelZones[this.maze.game.settings.mazeIndex][index][2];		
			}
				
			this.maze.game.settings.fruitSprite = spriteIds[1 - SystemData.flags][0];
			this.maze.game.settings.fruitScore = spriteIds[1 - SystemData.flags][1];
			this.maze.game.settings.scoreImage = spriteIds[1 - SystemData.flags][2];
		}		
	}
	
	public void tick() {
		// Flips currentAnimFrame every 150 ms of frame time, or every third 60 ms frame.
		timer -= SystemData.timestamp;
			
		if (timer <= 0) {
			timer = 150;
			currentAnimFrame ^= 1;
		}
	}
	
	public void draw(Graphics g) {
		int[] pos = this.maze.toPixel(posX, posY);
	
		// delta is how far short of 16 pixels the sprite is. Half of it lifts the sprite, and with
		// nonzero flags bounce frame 1 moves it down by the full delta. For example, height 12
		// gives delta 4: up 2, then down 4 on frame 1.
		int delta = 16 - this.maze.game.settings.pacFrames[this.maze.game.settings.fruitSprite].getHeight();
		pos[1] -= delta >> 1;
	
		if (SystemData.flags != 0)
			pos[1] += delta * currentAnimFrame;
	
		// Top-left corner of a 15x15 box centred on the pixel position.
		drawX = pos[0] - 7;
		drawY = pos[1] - 7;
		
		int delta2 = 0;
    	int cx = drawX;
    		
    	// The clip hides anything left of x 8 or right of x 232. drawX 3 gives delta2 5 and a clip
    	// from 8 with width 10; drawX 225 gives delta2 8 and width 7.
    	if (drawX < 8) {
   			delta2 = 8 - drawX;
    		cx = 8;
    	} else if (drawX > 217) {
    		delta2 = 15 - (232 - drawX);
    	}
    		
    	g.setClip(cx, drawY, 15 - delta2, 15);
		g.drawImage(
		    this.maze.game.settings.pacFrames[this.maze.game.settings.fruitSprite], 
           	drawX, pos[1], Graphics.VCENTER | Graphics.LEFT
        );
	}
	
	public void drawMarker(Graphics g) {
		// Redraws the background under the last 15x15 box, which erases the fruit.
		maze.drawClippedBackground(g, drawX, drawY, 15, 15);
	}
	
	public void drawIcon(Graphics g) {
		int[] pos = this.maze.toPixel(posX, posY);
		
		maze.drawSprite(g, this.maze.game.settings.scoreImage, pos[0], pos[1]);
	}
	
	public void drawHud(Graphics g) {
		int hudWidth = this.maze.game.settings.pacFrames[this.maze.game.settings.scoreImage].getWidth();
		int hudHeight = this.maze.game.settings.pacFrames[this.maze.game.settings.scoreImage].getHeight();

		this.maze.fillCenteredRect(posX, posY, hudWidth, hudHeight);
					
		this.maze.game.queueEvent(0, false, null);
	}
}
