// Stand-in for the phone's Mobile Media API (JSR-135), so that SoundPlayer builds and runs here:
// a player that keeps JSR-135's states and plays silently, in real time, for the content's own
// length. It prints one line when it starts, stops or reaches its end.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

final class SilentPlayer implements Player, VolumeControl {
  /** Bytes of speech data after the one-byte header of an AMR frame, by its frame type. */
  private static final int AMR_FRAME_BYTES[] = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };
  private static int players;

  private final int number = ++players;
  private final String type;
  private final InputStream stream;
  private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
  private int state = UNREALIZED;
  private int level = 100;
  private int loopCount = 1;
  private int loopsLeft;
  /** Length of the content and media time while not STARTED, in microseconds. */
  private long length, time;
  /** While STARTED, the clock in milliseconds at media time 0. */
  private long startedAt;
  /** Counts starts and stops, so the thread of a stopped run ends. */
  private int runs;

  SilentPlayer(InputStream stream, String type) {
    this.stream = stream;
    this.type = type;
  }

  public synchronized void realize() throws MediaException {
    // A closed player returns here, where JSR-135 throws IllegalStateException.
    if (state != UNREALIZED) return;
    try (InputStream in = stream) {
      byte data[] = in.readAllBytes();
      if (type.equals("audio/midi")) {
        length = MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
      } else if (type.equals("audio/x-wav")) {
        AudioFileFormat f = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
        length = (long) (f.getFrameLength() * 1000000.0 / f.getFormat().getFrameRate());
      } else {
        if (!new String(data, 0, Math.min(6, data.length), StandardCharsets.ISO_8859_1).equals("#!AMR\n"))
          throw new IOException("no AMR header");
        // Each AMR frame holds 20 ms.
        for (int i = 6; i < data.length; i += 1 + AMR_FRAME_BYTES[data[i] >> 3 & 15]) length += 20000;
      }
    } catch (Exception e) {
      throw new MediaException(this + " cannot read its content: " + e);
    }
    state = REALIZED;
  }

  public synchronized void prefetch() throws MediaException {
    realize();
    if (state == REALIZED) state = PREFETCHED;
  }

  public synchronized void start() throws MediaException {
    prefetch();
    if (state == STARTED) return;
    state = STARTED;
    loopsLeft = loopCount;
    startedAt = System.currentTimeMillis() - time / 1000;
    final int run = ++runs;
    System.out.println(this + ": start, " + length / 1000 + " ms, level " + level + ", loop count " + loopCount);
    new Thread() {
      public void run() {
        play(run);
      }
    }.start();
  }

  private void play(int run) {
    try {
      while (true) {
        synchronized (this) {
          long left;
          while (run == runs && (left = length / 1000 - (System.currentTimeMillis() - startedAt)) > 0) wait(left);
          if (run != runs) return;
          if (loopsLeft == -1 || --loopsLeft > 0) {
            startedAt = System.currentTimeMillis();
          } else {
            time = length;
            state = PREFETCHED;
            runs++;
          }
        }
        System.out.println(this + ": end of media");
        for (PlayerListener listener : listeners) listener.playerUpdate(this, PlayerListener.END_OF_MEDIA, length);
      }
    } catch (InterruptedException e) {
    }
  }

  public synchronized void stop() {
    if (state != STARTED) return;
    time = Math.min(length, (System.currentTimeMillis() - startedAt) * 1000);
    state = PREFETCHED;
    runs++;
    notifyAll();
    System.out.println(this + ": stop");
  }

  public synchronized long setMediaTime(long now) {
    if (state == UNREALIZED || state == CLOSED) throw new IllegalStateException(this + " is not realized");
    time = Math.max(0, Math.min(length, now));
    startedAt = System.currentTimeMillis() - time / 1000;
    notifyAll();
    return time;
  }

  public synchronized void deallocate() {
    stop();
    if (state == PREFETCHED) state = REALIZED;
  }

  public synchronized void close() {
    stop();
    state = CLOSED;
  }

  public synchronized int getState() {
    return state;
  }

  /**
   * No checks here; JSR-135 rejects 0 and calls while STARTED.
   */
  public synchronized void setLoopCount(int count) {
    loopCount = count;
  }

  public void addPlayerListener(PlayerListener playerListener) {
    listeners.add(playerListener);
  }

  public synchronized Control getControl(String controlType) {
    if (state == UNREALIZED || state == CLOSED) throw new IllegalStateException(this + " is not realized");
    // Only the short name matches; JSR-135 also accepts the fully qualified name.
    return controlType.equals("VolumeControl") ? this : null;
  }

  public synchronized int setLevel(int level) {
    return this.level = Math.max(0, Math.min(100, level));
  }

  public String toString() {
    return "player " + number + " " + type;
  }
}
