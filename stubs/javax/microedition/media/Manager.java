// Stand-in for the phone's Mobile Media API (JSR-135): only what SoundPlayer calls.
package javax.microedition.media;

import java.io.InputStream;
import java.util.Arrays;

public final class Manager {
  public static Player createPlayer(InputStream stream, String type) throws MediaException {
    if (stream == null) throw new IllegalArgumentException("no stream");
    if (!Arrays.asList("audio/midi", "audio/x-wav", "audio/amr").contains(type))
      throw new MediaException("unsupported type " + type);
    return new SilentPlayer(stream, type);
  }
}
