// Stand-in for the phone's Mobile Media API (JSR-135): only what SoundPlayer calls.
package javax.microedition.media;

public interface Player extends Controllable {
  int UNREALIZED = 100;
  int REALIZED = 200;
  int PREFETCHED = 300;
  int STARTED = 400;
  int CLOSED = 0;

  void realize() throws MediaException;

  void prefetch() throws MediaException;

  void start() throws MediaException;

  void stop() throws MediaException;

  long setMediaTime(long now) throws MediaException;

  void deallocate();

  void close();

  int getState();

  void setLoopCount(int count);

  void addPlayerListener(PlayerListener playerListener);
}
