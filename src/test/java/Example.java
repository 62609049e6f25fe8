/** Example: the game's part, calling SoundPlayer once a frame (50 ms) for four seconds. */
public class Example {
  public static void main(String[] args) throws InterruptedException {
    SoundPlayer sounds = new SoundPlayer(13, 3, 2);
    // Sound 0 is /1.wav and sound 2 /3.amr, both in slot 0; sound 1 is /2.mid in slot 1, played twice.
    sounds.setSoundData(new byte[] { 1, 0, 2 }, new byte[] { 1, 2, 3 }, new byte[] { 0, 1, 0 }, new byte[] { 1, 2, 1 });
    sounds.setVolumes(new byte[] { 80, 60, 100 });
    // Sound levels scale by this: volume 80 plays at level 40.
    sounds.resetVolume((byte) 50);
    // 80 frames of 50 ms make the four seconds.
    for (int frame = 0; frame < 80; frame++) {
      if (frame == 0) {
        System.out.println("preload the AMR, queue it and the MIDI");
        sounds.preloadSound((byte) 2);
        sounds.enqueue((byte) 2);
        sounds.enqueue((byte) 1);
      } else if (frame == 4) {
        System.out.println("queue entry 64 + 1: stop the MIDI");
        sounds.enqueue((byte) (64 + 1));
      } else if (frame == 6) {
        System.out.println("enqueueIfIdle the AMR (it plays: skipped) and the WAV (queued)");
        sounds.enqueueIfIdle((byte) 2);
        sounds.enqueueIfIdle((byte) 0);
      } else if (frame == 70) {
        System.out.println("stopSound the WAV: stops its slot 0");
        sounds.stopSound((byte) 0);
      }
      // Queued entries start only here, at most one per call.
      sounds.playNext();
      Thread.sleep(50);
    }
    System.out.println("stopAll");
    sounds.stopAll();
  }
}
