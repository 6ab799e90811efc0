import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Holds various pieces of data used by the demo. Manages scene sprite sets.
 */
public class SystemData
{
	/** Help text, grouped per game and per page */
	public static String[][][] helpText =
	{
		//pac-man

		{
			//introduction
			{
				"Chomp on PAC-Dots and avoid the pesky ghosts in the mobile version of the classic arcade game, PAC-MAN!<BR>",
				"<BR>"
			},
			//objective
			{
				"Guide PAC-MAN through the maze and chomp all the PAC-Dots and Power Pellets to clear each maze. Avoid the pesky ghosts!<BR>",
				"<BR>"
			},
			//scoring and game modes
			{
				"Chomp a Power Pellet to momentarily turn the ghosts blue. When they're blue you can eat them for bonus points. ",
				"Gobble up the fruit for extra bonus points. ",
				"<BR>",
				"<BR>",
				"<C>GAME MODES:<BR><BR>",
				"Original: Just like the arcade version.<BR><BR>",
				"Normal: Tuned for handset play, a little slower.<BR><BR>",
				"Easy: The easiest difficulty level, plus you get 2 extra lives.<BR>",
				"<BR>",
				"<BR><BR>"
			},
			//controls
			{
				"<C>MOVEMENT:<BR><BR>",
				"Up: [Up] / [2]<BR>",
				"Down: [Down] / [8]<BR>",
				"Left: [Left] / [4]<BR>",
				"Right: [Right] / [6]<BR>",
				"<BR>",
				"<C>SOUND ON/OFF:<BR><BR>",
				"Press the [*] key to toggle game sounds ON/OFF. A little music note icon will appear when sound is ON. ",
				"If the sound ON icon appears but you cannot hear sounds, check your phone's sound settings.<BR>",
				"<BR>",
				"<C>VIBRATION ON/OFF:<BR><BR>",
				"Press the [#] key to toggle vibration ON/OFF. ",
				"A small phone icon with \"shake\" lines will appear when vibration is ON. ",
				"If the icon appears and you feel no vibration after playing a complete game, check your phone's vibration settings.<BR>",
				"<BR>"
			},
			//tips
			{
				"In the early rounds, PAC-MAN moves through the tunnels much faster than the ghosts, so use this speed to run away when a ghost is hot on your tail.<BR><BR>",
				"Try turning slightly before you reach the next maze intersection. <BR><BR>",
				"Visit www.arcadiasoft.example for more hints and tips.<BR>",
				"<BR>"
			},
			//legal
			{
				"For more information about this game, Arcadia Soft's other games, or legal information please visit www.arcadiasoft.example.<BR><BR>",
				"PAC-MAN\u00ae \u00a91980, 2007 Arcadia Soft Ltd.<BR>",
				"<BR>",
				"Version 2.1.2",
				"<BR><BR>"
			},
		},
		
		//ms.pac-man
		
		{
			//introduction
			{
				"Chomp on PAC-Dots and avoid the pesky ghosts with the retro queen of the arcades in the mobile version of the classic arcade game, Ms. PAC-MAN!<BR>",
				"<BR>"
			},
			//objective
			{
				"Guide Ms. PAC-MAN through the maze and chomp all the PAC-Dots and Power Pellets to clear each maze. Avoid the pesky ghosts!<BR>",
				"<BR>"
			},
			//scoring and game modes
			{
				"Chomp a Power Pellet to momentarily turn the ghosts blue. When they're blue you can eat them for bonus points. ",
				"Gobble up the fruit for extra bonus points. ",
				"<BR>",
				"<BR>",
				"<C>GAME MODES:<BR><BR>",
				"Original: Just like the arcade version.<BR><BR>",
				"Normal: Tuned for handset play, a little slower.<BR><BR>",
				"Easy: The easiest difficulty level, plus you get 2 extra lives.<BR>",
			},
			//controls
			{
				"<C>MOVEMENT:<BR><BR>",
				"Up: [Up] / [2]<BR>",
				"Down: [Down] / [8]<BR>",
				"Left: [Left] / [4]<BR>",
				"Right: [Right] / [6]<BR>",
				"<BR>",
				"<C>SOUND ON/OFF:<BR><BR>",
				"Press the [*] key to toggle game sounds ON/OFF. A little music note icon will appear when sound is ON. ",
				"If the sound ON icon appears but you cannot hear sounds, check your phone's sound settings.<BR>",
				"<BR>",
				"<C>VIBRATION ON/OFF:<BR><BR>",
				"Press the [#] key to toggle vibration ON/OFF. ",
				"A small phone icon with \"shake\" lines will appear when vibration is ON. ",
				"If the icon appears and you feel no vibration after playing a complete game, check your phone's vibration settings. ",
				"<BR><BR>"
			},
			//tips
			{
				"In the early rounds, Ms. PAC-MAN moves through the tunnels much faster than the ghosts, so use this speed to run away when a ghost is hot on your tail.<BR><BR>",
				"Try turning slightly before you reach the next maze intersection. <BR><BR>",
				"Visit www.arcadiasoft.example for more hints and tips.<BR>",
				"<BR>"
			},
			//legal
			{
				"For more information about this game, Arcadia Soft's other games, or legal information please visit www.arcadiasoft.example.<BR><BR>",
				"MS. PAC-MAN\u00ae \u00a91980, 1982, 2007 Arcadia Soft Ltd.<BR>",
				"<BR>",
				"Version 2.1.2",
				"<BR><BR>"
			}
		}
	};

	/** Demo instance */
	public static CombineDemo         demo          = null;

	/** GameCanvas instance */
	public static GameCanvas          gameCanvas     = null;

	/** SoundEngine instance */
	public static SoundEngine         soundEngine    = null;

	/** DataStorage instance */
	public static DataStorage         dataStorage    = new DataStorage();

	/** GameFont instance */
	public static GameFont            gameFont;

	/** GameSettings instance */
    public static GameSettings        gameSettings   = null;

	/** Time measurement */
	public static long          timestamp;
	
	
	/** Key bits pressed this frame */
	public static int	        keysPressed;

	/** Key bits held down */
	public static int	        keysHeld;
	
	/** Extra pixels on each side of a sprite cell, reset by setFlags() */
	public static int	        elapsed   = 0;
	
	/** The game played: 0 = PAC-MAN, 1 = Ms. PAC-MAN */
	public static int           flags          = 0;

	/** Game mode: 0 = Original, 1 = Normal, 2 = Easy */
	public static byte                gameMode;

	/** true if sound is enabled */
	public static boolean             soundOn      = false;

	/** true if vibration is enabled */
	public static boolean             vibrationOn   = true;

	/** true while the MIDlet is paused */
	public static boolean             paused  = false;

	/** The game named by the JAD's Demo-Type, -1 if none */
	public static int                 presetGame;
     
	/** Resource name */
	private static String resourceName = null;

	/** Total number of bytes in spriteData array */
	private static int byteCount = 0;
	
	/** Number of sprites in the loaded scene */
	private static int spriteCount = 0;

	/** Index of currently loaded scene, -1 when none */
	private static int currentIndex = 0;

	/** Sprite data: sprite count, offset table and encoded images */
	private static byte[] spriteData;

	/** true when scene sprites are loaded */
	private static boolean            loaded;

	/** Scene names used to compose resource names */
	private static final String[]     sceneNames    = {"attract",
		"coffeebreak",
		"game", "maze"};
	
	/** Buffer sizes used to read the scene sprite data */ 
	private static final int[]     sceneSizes    =  {30000, 20000, 40000, 20000};

	/** Reads a little-endian 32-bit integer. */
	private final static int readInt(byte data[], int offset)
	{
		// Byte 3 is the most significant, so bytes 01 02 00 00 at the offset give 0x0201 = 513.
		// Masking each byte with 0xff keeps negative Java bytes from sign-extending across the
		// higher bits.
		return (((data[offset + 3] & 0xff) << 24) |
				((data[offset + 2] & 0xff) << 16) |
				((data[offset + 1] & 0xff) << 8) |
				((data[offset + 0] & 0xff)));
	}

	/**
	 * Sets demo flags and resets the elapsed counter.
	 * 
	 * @param f flag bits, only the lowest bit is kept
	 */
	public static void setFlags(int f)
	{
		// Only bit 0 survives, so setFlags(3) stores 1 and setFlags(2) stores 0.
		flags = (f & 1);
		elapsed = 0;
	}

	/** 
	 * Resets all fields for the current sprite set.
	 */
	public static void reset()
	{
		// The value -1 marks "no scene" and makes createFrame return null until loadScene sets a
		// real index.
		currentIndex = -1;
		loaded = false;
		byteCount = 0;
		spriteData = null;
		spriteCount = 0;
	}

	/**
	 * Loads the sprite data of the given scene.
	 * @param index scene index
	 */
	public final static void loadScene(int index)
	{
		// Negative indexes pass this check and fail at the sceneSizes lookup below. That exception
		// is swallowed, so the scene still ends up marked loaded with an empty buffer.
		if (index >= sceneNames.length)
			return;
			
		// Free current graphics data
		if (loaded)
			reset();

		// Set the current scene index
		currentIndex = index;

		try
		{
			byteCount = 0;
			// The buffer has a fixed size per scene. A file larger than the buffer is cut short,
			// and the last sprite's length is computed from the bytes actually read.
			spriteData = new byte[sceneSizes[index]];
			InputStream inputStream = demo.getClass()
					.getResourceAsStream("/" + sceneNames[index] + "_sprites.dat");
			// The byte count is the end point used for the last sprite's length in createFrame.
			// A read may return fewer bytes than the file holds, so reading goes on to its end.
			int read;
			while ((read = inputStream.read(spriteData, byteCount, spriteData.length - byteCount)) > 0)
				byteCount += read;
			inputStream.close();
			
			// The first int is the sprite count. It is followed by one little-endian offset per
			// sprite, starting at byte 4.
			spriteCount = readInt(spriteData, 0);
		}
		catch (Exception ex)
		{}
		// This is set even when the read failed. createFrames and createFrame then rely on
		// spriteCount being zero or garbage rather than on this flag.
		loaded = true;
	}

	/**
	 * Creates an array of all sprites used by the current scene.
	 * @param usedTime progress span reported while creating the sprites
	 * @return an array of Images, null if no sprites are loaded
	 */
	public final static Image[] createFrames(int usedTime)
	{
		Image[] frames = null;
		// Progress is reported relative to the value at entry, so a scene load adds usedTime on
		// top of whatever transition progress already exists.
		int start = gameCanvas.transitionProgress;
		
		try
		{
			if (!loaded)
				return null;
			if (spriteCount == 0)
				return null;
			
			frames = new Image[spriteCount];
			for (int i = 0; i < spriteCount; i++)
			{
				frames[i] = createFrame(i);
				
				// Update the progress transition
				gameCanvas.onEvent(start + (usedTime * (i + 1)) / spriteCount);
			}
			// This final report guarantees the full span is reached even when the loop exits early
			// on an exception.
			gameCanvas.onEvent(start + usedTime);
		}
		catch (Exception ex)
		{}
		// After a failure partway through, the returned array can be partly filled with nulls.
		return frames;
	}

	/**
	 * Creates the specified sprite. The frame index is relative to the current
	 * scene.
	 * 
	 * @param frameIndex sprite index within the scene
	 * @return the sprite image, or null if it cannot be created
	 */
	public final static Image createFrame(int frameIndex)
	{
		// Require valid data to load sprite from
		if (!loaded)
			return null;
		if (frameIndex >= spriteCount)
			return null;
		if (currentIndex == -1)
			return null;

		Image image = null;
		try
		{
			// Get sprite data
			int spriteIndex = frameIndex + 1;
			// Sprite i's offset sits at byte 4*(i+1), because slot 0 holds the count. Frame 0, for
			// example, reads its offset at byte 4.
			int spriteOffset = readInt(spriteData, spriteIndex << 2);
			int spriteLength;
			// The last sprite has no following offset, so its length runs to the end of the bytes
			// read.
			if (spriteIndex == spriteCount)
			{
				spriteLength =byteCount - spriteOffset;
			}
			else
			{
				// Every other sprite ends where the next sprite's offset begins. Offsets 40 and
				// 140 give a length of 100.
				spriteLength = readInt(spriteData, (spriteIndex + 1) << 2)
						- spriteOffset;
			}

			// Image.createImage decodes an encoded image, such as PNG, from the slice. A bad slice
			// throws an exception, which leaves null.
			image = Image.createImage(spriteData, spriteOffset, spriteLength);
		}
		catch (Exception ex)
		{}
		return image;
	}
}
