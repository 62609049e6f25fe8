/*
 * Checks SoundPlayer by queueing sounds and calling playNext as a game frame would, then reading
 * the lines the silent media players print into a captured System.out. Each test starts from the
 * same six sounds loaded in setUp. The helpers pull the player number and content type out of
 * every line that reports an event, so the assertions can compare which players started or
 * stopped, and in what order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives SoundPlayer as a game does; what the media stand-in prints shows what plays. */
public class SoundPlayerTest {

  // /1.wav lasts 100 ms, /2.mid 500 ms, /3.amr 1 s; /9.wav is missing and /4.wav unreadable.
  private static final byte WAV = 0, MIDI = 1, AMR = 2, AMR_IN_WAV_SLOT = 3, MISSING = 4, UNREADABLE = 5;

  /**
   * Kept so tearDown can put the real console back after the capture.
   */
  private final PrintStream console = System.out;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final SoundPlayer sounds = new SoundPlayer(14, 6, 3);

  @Before
  public void setUp() {
    // Autoflush makes each println land in out before the assertions read it.
    System.setOut(new PrintStream(out, true));
    // The columns per sound index are type, file number, slot and loop count, so WAV and
    // AMR_IN_WAV_SLOT share slot 0, and MISSING and UNREADABLE both sit in slot 13.
    sounds.setSoundData(new byte[] { 1, 0, 2, 2, 1, 1 }, new byte[] { 1, 2, 3, 3, 9, 4 },
        new byte[] { 0, 1, 2, 0, 13, 13 }, new byte[] { 1, 2, 1, 1, 1, 1 });
    sounds.setVolumes(new byte[] { 80, 60, 100, 100, 100, 100 });
    sounds.resetVolume((byte) 50);
  }

  @After
  public void tearDown() {
    // Runs while output is still captured, so any stop lines it prints stay out of the console.
    sounds.stopAll();
    System.setOut(console);
  }

  private void play(byte s) {
    sounds.enqueue(s);
    sounds.playNext();
  }

  /** The number and type of each player that printed the event so far. */
  private List<String> players(String event) {
    List<String> players = new ArrayList<>();
    // For "player 3 audio/x-wav: start, …", the substring from index 7 (just past "player ") up to
    // the colon gives "3 audio/x-wav".
    for (String line : out.toString().split("\n"))
      if (line.contains(": " + event)) players.add(line.substring(7, line.indexOf(':')));
    return players;
  }

  private String types(String event) {
    // Dropping "3 " and the like turns "[3 audio/x-wav]" into "[audio/x-wav]".
    return players(event).toString().replaceAll("\\d+ ", "");
  }

  @Test
  public void playsQueuedWavMidiAndAmrAtTheirLevelAndLoopCount() {
    play(WAV);
    play(MIDI);
    play(AMR);
    assertEquals("[audio/x-wav, audio/midi, audio/amr]", types("start"));
    // Level 40 is half of volume 80, just as 30 is half of 60, after resetVolume(50).
    assertTrue(out.toString().contains("audio/x-wav: start, 100 ms, level 40, loop count 1"));
    assertTrue(out.toString().contains("audio/midi: start, 500 ms, level 30, loop count 2"));
  }

  @Test
  public void headWaitsWhileItsSlotPlaysAndAFullQueueOfThreeOverwritesItsLastEntry() {
    play(AMR);
    sounds.enqueue(AMR);
    sounds.enqueue(MIDI);
    sounds.enqueue(WAV);
    sounds.enqueue(AMR_IN_WAV_SLOT);
    sounds.playNext();
    assertEquals("[audio/amr]", types("start"));
    sounds.stopSound(AMR);
    sounds.playNext();
    sounds.playNext();
    sounds.playNext();
    // The third enqueued entry, WAV, was replaced by AMR_IN_WAV_SLOT, so the last start is an AMR.
    assertEquals("[audio/amr, audio/amr, audio/midi, audio/amr]", types("start"));
  }

  @Test
  public void enqueueIfIdleSkipsOnlyTheSoundThatOwnsItsPlayingSlot() {
    play(AMR_IN_WAV_SLOT);
    // Only AMR_IN_WAV_SLOT owns the playing slot 0, so only it is skipped; WAV is queued.
    sounds.enqueueIfIdle(AMR_IN_WAV_SLOT);
    sounds.enqueueIfIdle(WAV);
    sounds.stopSound(WAV);
    sounds.playNext();
    sounds.playNext();
    assertEquals("[audio/amr, audio/x-wav]", types("start"));
  }

  @Test
  public void entry64PlusSAndStopSoundStopOnlyThatSound() {
    play(MIDI);
    play(AMR);
    sounds.enqueue((byte) (64 + MIDI));
    sounds.playNext();
    assertEquals("[audio/midi]", types("stop"));
    sounds.stopSound(AMR);
    assertEquals("[audio/midi, audio/amr]", types("stop"));
  }

  @Test
  public void entry63StopsEverySlotAndEmptiesTheQueue() {
    play(MIDI);
    play(AMR);
    sounds.enqueue((byte) 63);
    sounds.enqueue(WAV);
    sounds.playNext();
    sounds.playNext();
    assertEquals("[audio/midi, audio/amr]", types("stop"));
    // The WAV queued behind entry 63 never starts.
    assertEquals("[audio/midi, audio/amr]", types("start"));
  }

  @Test
  public void aPreloadedSoundIsReusedAndASlotHoldingAnotherSoundIsRebuiltAndReleased() {
    play(MIDI);
    sounds.preloadSound(AMR);
    play(AMR);
    sounds.preloadSound(WAV);
    play(AMR_IN_WAV_SLOT);
    assertEquals("[audio/midi, audio/amr, audio/amr]", types("start"));
    // The AMR player that played is the one built right after the MIDI player: the preloaded one.
    List<String> started = players("start");
    assertEquals(Integer.parseInt(started.get(0).split(" ")[0]) + 1, Integer.parseInt(started.get(1).split(" ")[0]));
    sounds.preloadSound(WAV);
    // Preloading WAV again rebuilds slot 0 and releases the AMR player there, which prints its
    // stop.
    assertEquals("[audio/amr]", types("stop"));
  }

  @Test
  public void aSoundThatEndsIsQueuedAndPlayedAgain() throws InterruptedException {
    play(WAV);
    // At most 100 frames of 20 ms, about 2 s, for a 100 ms WAV to end and start again.
    for (int frame = 0; frame < 100 && players("start").size() < 2; frame++) {
      Thread.sleep(20);
      sounds.playNext();
    }
    assertEquals("[audio/x-wav, audio/x-wav]", types("start"));
  }

  @Test
  public void aMissingOrUnreadableSoundInSlot13PrintsAMessageAndTheQueueGoesOn() {
    sounds.enqueue(MISSING);
    sounds.enqueue(UNREADABLE);
    sounds.playNext();
    sounds.playNext();
    play(WAV);
    // With limit -1, splitting leaves one more piece than there are messages, so 3 pieces means
    // one message per bad sound.
    assertEquals(2, out.toString().split("playSound: ", -1).length - 1);
    assertEquals("[audio/x-wav]", types("start"));
  }
}
