// Stand-in for the phone's Mobile Media API (JSR-135), so that SoundPlayer builds and runs here:
// only what SoundPlayer calls.
package javax.microedition.media;

public class MediaException extends Exception {
  public MediaException(String reason) {
    super(reason);
  }
}
