/*
 * Callback with one method that receives a scale value as a double.
 */
package interfaces;

public interface ZoomListener
{
    void onZoomUpdate(double scale);
}
