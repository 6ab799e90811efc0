/*
 * Plays short MIDI clips cut from one resource, /sounds.dat, which the constructor reads whole
 * into memory. The data starts with a table of little-endian int offsets. play() turns a sound id
 * into one of two sets of five clips by SystemData.flags, copies that clip into a new array and
 * starts a new Player for it. Only one sound plays at a time, because play() first calls
 * stopAll(), which stops the current player and closes every one held. The sound and vibration
 * switches live in SystemData and are saved through dataStorage.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundEngine implements PlayerListener
{
    private byte[] soundData;
	private int soundDataLength;
    private String soundNames[][] =
    { 
        { "msBonus", "audio/midi" },
        { "msDie", "audio/midi" },
        { "msEatFruit", "audio/midi" },
        { "msEatGhost", "audio/midi" },
        { "msStartGame", "audio/midi" },
        { "pacBonus", "audio/midi" },
        { "pacDie", "audio/midi" },
        { "pacEatFruit", "audio/midi" },
        { "pacEatGhost", "audio/midi" },
        { "pacStartGame", "audio/midi" } 
    };
    private final byte soundCount = 10;
    /**
     * Id as passed to play(), before the flags offset, of the sound playing; -1 when none.
     */
    public int currentSound = -1;
    private Player[] players;
    /**
     * Name of the last event reported to playerUpdate().
     */
    private String playerState = "stopped";
    
    public SoundEngine()
    {
    	players = new Player[ soundNames.length ];
		
        loadSoundData();
        currentSound = -1;
    }
    
    //little-endian int
    private int readInt(byte[] buffer, int offset)
    {
    	// Example: bytes 0x10, 0, 0, 0 read as 16.
    	int value = 0;
    	value |= ((int)(buffer[offset + 3]) & 0x000000FF) << 24;
        value |= ((int)(buffer[offset + 2]) & 0x000000FF) << 16;
        value |= ((int)(buffer[offset + 1]) & 0x000000FF) << 8;
        value |= ((int)(buffer[offset]) & 0x000000FF);
        return value;
    }
    
    //loadSoundData()
    private final void loadSoundData() 
    {
        // Any failure, including a missing resource, is swallowed, leaving soundDataLength at the
        // bytes read so far. A read with no room left returns 0, so anything past 30000 bytes is
        // not read.
        try 
        {
            soundDataLength = 0;
            // The resource is read into a fixed 30000-byte buffer, on to its end, as a read may
            // return fewer bytes. soundDataLength is the count read.
            soundData = new byte[30000];
            
            int pos = 0;
            int len = 0;
            
            InputStream is = 
                this.getClass().getResourceAsStream( "/sounds.dat" );
            while( ( len = is.read( soundData, soundDataLength, soundData.length - soundDataLength ) ) > 0 )
                soundDataLength += len;
            
            is.close();
        } 
        catch( Exception e ) 
        {}
    }
    
    public void playerUpdate( Player player, String event, Object eventData )
    {
    	playerState = event;
    	
        // The player is stopped and deallocated but stays in players until the next stopAll()
        // closes it.
        if( event.equals( "endOfMedia" ) )
        {
            try
            {
                player.stop(); //stop that annoying sound...
                player.deallocate();
            }
            catch( Exception e )
            {}
            
            currentSound = -1;
        }
    }
    
    //play()
    //play a sound from the sound data
    public void play( int id ) 
    {
        // SystemData.soundOn holds the setting stored by setSoundOn, so nothing plays
        // while it is false.
        if( !SystemData.soundOn ) 
        	return;
        
        stopAll(); //stop all current sounds
        currentSound = id;
        // flags 0 adds 5 and picks the second five clips; flags 1 picks the first five.
        id = id + 5 * ( 1 - SystemData.flags );
        
        try
        { 
            try
            {          
            	// The clip start is the int at (id+1)*4, skipping the first int. Its end is the
            	// next entry, or the data end for the last clip (id 9). Example: id 6 reads the
            	// ints at bytes 28 and 32.
            	int start = readInt( soundData, ( id + 1 ) << 2 );
                
                int length = 0;
                
                if( id + 1 > 9 )
                    length = soundDataLength - start;
                else
                    length = ( readInt( soundData, ( id + 1 + 1 ) << 2 ) - start );
                
                try
                {
                    byte[] sound = new byte[ length ];
               
                    System.arraycopy(soundData, start, sound, 0, length);
                    
                    ByteArrayInputStream stream =new ByteArrayInputStream(sound);
                    players[ id ] = Manager.createPlayer( stream, "audio/midi" );
                    players[ id ].addPlayerListener( this );
                }
                catch( Exception e )
                {}
            }
            catch( Exception e )
            {}
            
            // If the player could not be made, players[id] is still null after stopAll(), so
            // start() throws and currentSound goes back to -1.
            players[ id ].start();
        }
        catch( Exception  e )
        { 
            currentSound = -1;
        }
    }
    
    //vibrate2()
    public void vibrate2() 
    {
        if( !SystemData.vibrationOn ) 
        	return;
        
		// Vibrates for 500 ms and blocks the calling thread for the same time.
		if( SystemData.vibrationOn ) 
        	Display.getDisplay( SystemData.demo ).vibrate( 500 );

        try 
        { 
            //wait while vibrating
            Thread.currentThread().sleep( 500 ); 
        } 
        catch(Exception  e )
        {}

    }
    
    //setSoundOn()
    //on/off toggle for audio support
    public void setSoundOn( boolean soundOn ) 
    {
        if( !soundOn ) 
        	stopAll();
        
        SystemData.soundOn = soundOn;
        SystemData.dataStorage.save();
    }
    
    //setVibrateOn()
    //on/off toggle for vibrate support
    public void setVibrateOn( boolean vibeOn ) 
    {
        SystemData.vibrationOn = vibeOn;
        SystemData.dataStorage.save();
    }
    
    //stopAll()
    //stop playing
    public void stopAll() 
    {
            if( currentSound != -1 ) 
            {
                int id = 0;
                // The current flags are used, so flags must be unchanged since play() for the same
                // player to be found.
                id = currentSound + 5 * ( 1 - SystemData.flags );
                try
                {
                players[ id ].stop();
                players[ id ].deallocate();
                }
                catch( Exception e ){}
            }
        
        for( int index = 0; index < players.length; index++ )
        {
            if( players[ index ] != null )
            {
                players[ index ].close();
                players[ index ] = null;
            }
        }
        
        currentSound = -1;
    }
    
    //stopVibrate()
    //stop the phone vibrating
    public void stopVibrate() 
    {
        try
        {
	        if( SystemData.vibrationOn )
	        {
	        	 // A duration of 0 stops any vibration.
	        	 Display.getDisplay( SystemData.demo ).vibrate( 0 );
	        }
 		}
    	catch( Exception e )
    	{}
    }
}
