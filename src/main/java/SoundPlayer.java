/*
 * Plays short audio resources through a small fixed set of media players, one per slot, with
 * several sounds able to share a slot. Callers push sound indices onto a byte queue, and each
 * playNext call consumes at most one head entry: a stop-all command, a stop-one command, or a
 * sound to prepare, scale in volume and start in its slot. setSoundData must supply the per-sound
 * tables before any sound plays. When a player reports end of media, the listener puts that slot's
 * sound back on the queue, so it plays again on a later playNext.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

  /**
   * Indexed by slot; slotSounds records which sound the slot's player was last preloaded or
   * started with.
   */
  private Player players[];
  
  private static final String MIME_TYPES[] = { "audio/midi", "audio/x-wav", "audio/amr" };
  private static final String FILE_EXTENSIONS[] = { ".mid", ".wav", ".amr" };
  
  private byte _fileTypes[];
  private byte _loopCounts[];
  /**
   * Resource path is "/" plus the decimal byte value plus the extension, e.g. name 5 with type 1
   * gives "/5.wav".
   */
  private byte _fileNames[];
  private byte _playerSlot[];
  private byte slotSounds[];
  /**
   * Head is index 0 and lastQueued is the index of the last filled entry, -1 when empty; unused
   * entries hold -1.
   */
  private byte _queue[];
  private byte lastQueued;
  
  private byte _volumes[];
  private byte volume;
  
  /**
   * Per-sound tables built here are replaced by setSoundData and setVolumes; file types and names
   * stay null until setSoundData runs.
   */
  public SoundPlayer(int numSlots, int numSounds, int queueSize) {
    players = new Player[numSlots];
    slotSounds = new byte[numSlots];
    _playerSlot = new byte[numSounds];
    _loopCounts = new byte[numSounds];
    _volumes = new byte[numSounds];
    
    _queue = new byte[queueSize];
    resetQueue();
  }
  
  public final void setSoundData(byte[] fileTypes, byte[] fileNames, byte[] playerSlots, byte[] loopCounts) {
    _fileTypes = fileTypes;
    _fileNames = fileNames;
    _playerSlot = playerSlots;
    _loopCounts = loopCounts;
  }
  
  public final void setVolumes(byte[] volumes) {
    _volumes = volumes;
  }
  
  public final void resetVolume(byte volume) {
    this.volume = volume;
  }

  public final void enqueue(byte s)
  {
    lastQueued++;
    // Clamp by throwing out excess elements
    if( lastQueued > (_queue.length - 1) ) lastQueued = (byte) (_queue.length - 1);
    _queue[lastQueued] = s;
  }
  
  public final void enqueueIfIdle(byte s)
  {
    
    // Skips only when the slot is started and holds this same sound; another sound playing in the
    // slot does not block it.
    if( isPlaying(s) && (slotSounds[_playerSlot[s]] == s) )
      return;

    enqueue(s);
  }

  public final void playNext()
  {
    // Queue entry 63 stops everything; 64 and above stop the sound (entry - 64)
    if( lastQueued >= 0 && _queue[0] == 63 )
    {
      dequeue();
      stopAll();
      return;
    }
    else if( lastQueued >= 0 && _queue[0] >= 64 )
    {
      // Entry 70 stops the slot of sound 6.
      stopSound( (byte) (dequeue() - 64) );
      return;
    }
    else if( lastQueued >= 0 && !isPlaying(_queue[0]) )
    {
      byte s = dequeue();
      try {
        preparePlayer(s);
        VolumeControl vc = (VolumeControl) players[_playerSlot[s]].getControl("VolumeControl");
        // Integer math, e.g. a sound volume of 80 and a master volume of 50 gives level 40.
        vc.setLevel( _volumes[s] * volume / 100 );
        startPlayer(s);
      } catch (Exception e) {
        System.out.println("playSound: ");
      }

    }
    else
    {
      // Reached when the queue is empty or the head's slot is still started; the head then stays
      // queued for a later call.
      return;
    }
  }

  private void resetQueue()
  {
    for( int i = 0; i < _queue.length; i++ )
      _queue[i] = (byte) -1;
    lastQueued = (byte) -1;
  }

  public final void stopAll()
  {
    for( int i = 0; i < players.length; i++ )
        if( players[i] != null ) stopPlayer(i);
    resetQueue();
  }

  public final void stopSound(byte s)
  {
    stopPlayer(_playerSlot[s]);
  }

  public final void preloadSound(byte s)
  {
    preparePlayer(s);
    slotSounds[_playerSlot[s]] = s;
  }

  private void stopPlayer(int p)
  {
    try {
      if( players[p] != null && players[p].getState() == Player.STARTED )
      {
        players[p].stop();
        // Polls at most eleven times with 1 ms sleeps; setting i to 12 ends the loop early, and
        // release below runs either way.
        for( int i = 0; i <= 10; i++ )
        {
          if( players[p].getState() != Player.STARTED )
          {
            i = 12;
          }
          else
          {
            Thread.sleep(1);
            if( i == 10 )
            {
              System.out.println("stopPlayer failed " + p);
            }
          }
        }
      }
      if (players[p] != null) (players[p]).deallocate();
      if( players[p] != null )
      {
        (players[p]).close();
        // A null slot makes preparePlayer build a fresh player; slotSounds is left unchanged.
        players[p] = null;
      }
      return;
    } catch (Exception e) {
      System.out.println("stopPlayer: ");
    }
  }

  private byte dequeue()
  {
    byte s = _queue[0];
    // Shifts every entry down one, so the freed last entry is refilled with -1.
    for( int i = 0; i < _queue.length - 1; i++ )
    {
      _queue[i] = _queue[i + 1];
    }
    _queue[_queue.length - 1] = (byte) -1;

    lastQueued--;
    // Clamp at -1 to prevent underflow
    if( lastQueued < -1 ) lastQueued = -1;

    return s;
  }

  private boolean preparePlayer(int s)
  {
    try {
      // Rebuilds when the slot is empty or last held another sound; otherwise the existing player
      // is reused and only rewound.
      if( players[_playerSlot[s]] == null || s != slotSounds[_playerSlot[s]] )
      {
        // The slot's old player is stopped and released before its new one is built.
        stopPlayer(_playerSlot[s]);
        players[_playerSlot[s]] = createPlayer("/"+_fileNames[s] + FILE_EXTENSIONS[_fileTypes[s]], MIME_TYPES[_fileTypes[s]]);
        players[_playerSlot[s]].addPlayerListener(this);
        players[_playerSlot[s]].realize();
         // Returns false if the player is not REALIZED after eleven checks, leaving it in the slot
         // unprefetched.
         for( int i = 0; i <= 10; i++ )
         {
           if( players[_playerSlot[s]].getState() == Player.REALIZED )
           {
             players[_playerSlot[s]].prefetch();
             i = 12;
           }
           else
           {
             if( i == 10 )
             {
               return false;
             }
             else
             {
               Thread.sleep(1);
             }
           }
         }
      }
      players[_playerSlot[s]].setMediaTime(0);
      return true;
    } catch (Exception e) {
      System.out.println("preparePlayer: ");
      return false;
    }
  }

  private boolean startPlayer(byte s)
  {
    try {
      // Loop count 1 is the player default, so only other counts are set.
      if( _loopCounts[s] != 1 ) players[_playerSlot[s]].setLoopCount( _loopCounts[s] );
      (players[_playerSlot[s]]).start();
      for( int i = 0; i <= 50; i++ )
      {
        if( players[_playerSlot[s]].getState() != Player.STARTED )
        {
          if( i == 50 )
          {
            return false;
          }
          Thread.sleep(1);
        }
        else
        {
          i = 55;
        }
      }
      // Recorded only once the player has been seen in the STARTED state within about 50 ms.
      slotSounds[_playerSlot[s]] = s;
    } catch (MediaException me) {
      return false;
    } catch (Exception e) {
      System.out.println("startPlayer : " +s+" : ");
      return false;
    }
    return true;
  }

  private Player createPlayer(String fileName, String playerType)
  {
    try {
      // A null return makes preparePlayer's addPlayerListener call throw, which its catch turns
      // into false.
      return Manager.createPlayer(getClass().getResourceAsStream(fileName), playerType);
    } catch (Exception e) {
      System.out.println("createPlayer: ");
      return null;
    }
  }

  private boolean isPlaying(int s)
  {
    if( players[_playerSlot[s]] != null && players[_playerSlot[s]].getState() == Player.STARTED  )
      return true;
    else
      return false;
  }

  public final void playerUpdate(Player player, String event, Object eventData)
  {
    try
    {
      if( event == PlayerListener.END_OF_MEDIA )
      {
        // Get the sound for this player, and just re-add it to the queue...
        byte p = (byte) -1;
        // Finds the slot by identity; if the player is no longer in any slot, nothing is queued.
        for( int i = 0; i < players.length; i++ )
            if( players[i] == player )
            {
                p = (byte) i;
                break;
            }

        if( p != -1) enqueue(slotSounds[p]);
      }
    } catch (Exception e) {
    }
  }
}
