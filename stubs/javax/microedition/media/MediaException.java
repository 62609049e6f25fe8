// Stand-in for the phone's Mobile Media API (JSR-135): only what SoundPlayer calls.
package javax.microedition.media;

public class MediaException extends Exception {
  public MediaException(String reason) {
    super(reason);
  }
}
