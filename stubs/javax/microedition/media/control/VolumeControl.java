// Stand-in for the phone's Mobile Media API (JSR-135): only what SoundPlayer calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
  int setLevel(int level);
}
