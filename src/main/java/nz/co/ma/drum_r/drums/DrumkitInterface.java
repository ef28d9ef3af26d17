/*
 * Listener contract notified with a drum id when the drum kit changes.
 */
package nz.co.ma.drum_r.drums;

public interface DrumkitInterface {

    public void drumkitChanged(int drumID);
}
