/*
 * Callback that EngineData.newData() calls on its single registered listener.
 */
package interfaces;

public interface DataChanged
{
    void onDataLoaded();
}
