import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives SoundPlayer as a game does, on the media stand-in in stubs/: the lines that the stand-in
 * prints when a player starts, stops or ends show what plays.
 */
public class SoundPlayerTest {

  // /1.wav lasts 100 ms, /2.mid 500 ms, /3.amr 1 s; /9.wav is missing and /4.wav unreadable.
  private static final byte WAV = 0, MIDI = 1, AMR = 2, AMR_IN_WAV_SLOT = 3, MISSING = 4, UNREADABLE = 5;

  private final PrintStream console = System.out;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final SoundPlayer sounds = new SoundPlayer(13, 6, 2);

  @Before
  public void setUp() {
    System.setOut(new PrintStream(out, true));
    sounds.setSoundData(new byte[] { 1, 0, 2, 2, 1, 1 }, new byte[] { 1, 2, 3, 3, 9, 4 },
        new byte[] { 0, 1, 2, 0, 3, 3 }, new byte[] { 1, 2, 1, 1, 1, 1 });
    sounds.setVolumes(new byte[] { 80, 60, 100, 100, 100, 100 });
    sounds.resetVolume((byte) 50);
  }

  @After
  public void tearDown() {
    System.setOut(console);
  }

  private void play(byte s) {
    sounds.enqueue(s);
    sounds.playNext();
  }

  /** The lines printed so far that hold the text. */
  private List<String> printed(String text) {
    List<String> lines = new ArrayList<>();
    for (String line : out.toString().split("\n"))
      if (line.contains(text)) lines.add(line);
    return lines;
  }

  /** The same lines without their players' numbers. */
  private String withoutNumbers(String text) {
    return printed(text).toString().replaceAll("player \\d+ ", "");
  }

  @Test
  public void playsQueuedWavMidiAndAmrAtTheirLevelAndLoopCount() {
    play(WAV);
    play(MIDI);
    play(AMR);
    assertEquals("[audio/x-wav: start, 100 ms, level 40, loop count 1, "
        + "audio/midi: start, 500 ms, level 30, loop count 2, "
        + "audio/amr: start, 1000 ms, level 50, loop count 1]", withoutNumbers(": start"));
  }

  @Test
  public void headWaitsWhileItsSlotPlaysAndAFullQueueOverwritesItsLastEntry() {
    play(AMR);
    sounds.enqueue(AMR);
    sounds.enqueue(WAV);
    sounds.enqueue(MIDI);
    sounds.playNext();
    assertEquals(1, printed(": start").size());
    sounds.stopSound(AMR);
    sounds.playNext();
    sounds.playNext();
    assertEquals("[audio/amr: start, 1000 ms, level 50, loop count 1, "
        + "audio/amr: start, 1000 ms, level 50, loop count 1, "
        + "audio/midi: start, 500 ms, level 30, loop count 2]", withoutNumbers(": start"));
  }

  @Test
  public void enqueueIfIdleSkipsOnlyTheSoundThatOwnsItsPlayingSlot() {
    play(AMR_IN_WAV_SLOT);
    sounds.enqueueIfIdle(AMR_IN_WAV_SLOT);
    sounds.enqueueIfIdle(WAV);
    sounds.stopSound(WAV);
    sounds.playNext();
    sounds.playNext();
    assertEquals("[audio/amr: start, 1000 ms, level 50, loop count 1, "
        + "audio/x-wav: start, 100 ms, level 40, loop count 1]", withoutNumbers(": start"));
  }

  @Test
  public void entry64PlusSAndStopSoundStopOnlyThatSound() {
    play(MIDI);
    play(AMR);
    sounds.enqueue((byte) (64 + MIDI));
    sounds.playNext();
    assertEquals("[audio/midi: stop]", withoutNumbers(": stop"));
    sounds.stopSound(AMR);
    assertEquals("[audio/midi: stop, audio/amr: stop]", withoutNumbers(": stop"));
  }

  @Test
  public void aPreloadedSoundIsReusedAndASlotHoldingAnotherSoundIsRebuilt() {
    play(MIDI);
    sounds.preloadSound(AMR);
    play(AMR);
    sounds.preloadSound(WAV);
    play(AMR_IN_WAV_SLOT);
    List<String> started = printed(": start");
    // The preloaded AMR player is the one built right after the MIDI player.
    assertEquals(Integer.parseInt(started.get(0).split(" ")[1]) + 1, Integer.parseInt(started.get(1).split(" ")[1]));
    assertEquals("[audio/midi: start, 500 ms, level 30, loop count 2, "
        + "audio/amr: start, 1000 ms, level 50, loop count 1, "
        + "audio/amr: start, 1000 ms, level 50, loop count 1]", withoutNumbers(": start"));
  }

  @Test
  public void aMissingOrUnreadableSoundPrintsAMessageAndTheQueueGoesOn() {
    sounds.enqueue(MISSING);
    sounds.enqueue(UNREADABLE);
    sounds.playNext();
    sounds.playNext();
    play(WAV);
    assertEquals(2, printed("playSound: ").size());
    assertEquals("[audio/x-wav: start, 100 ms, level 40, loop count 1]", withoutNumbers(": start"));
  }
}
