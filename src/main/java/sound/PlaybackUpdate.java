/*
 * Declares a single no-argument callback, timeChanged, for implementers to provide.
 */
package sound;

public interface PlaybackUpdate {
    public void timeChanged();
}
