package nz.co.ma.drum_r.drums;

import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

import nz.co.ma.drum_r.StaticValues;

import util.SurfaceTouchEvent;

/**
 * Measure performs checks for collisions or movements out of range
 */
public class Measure {
    /**
     * Limits are in dp and are converted to pixels with DPtoPixels on every check.
     */
    private static final int minSize = 40;
    private static final int maxSize = 400;

    /**
     * For classes that need to know collision.
     *
     * @param xpos   X position of the touch event.
     * @param ypos   Y position of the touch event.
     */
    public static boolean pointInsideCircle(float xpos, float ypos,
                                            double centerPointx, double centerPointy, double radius) {
        // Calculate the distance between the point and the centre of the circle

        double distance = Math.sqrt((centerPointx - xpos)
                * (centerPointx - xpos)
                + (centerPointy - ypos)
                * (centerPointy - ypos));

        // Strictly less, so a point exactly on the edge counts as outside.
        if (distance < radius)
            return true;
        else return false;

    }

    /**
     * Used for collision detection.
     *
     * @param centerPointx  X of the first point.
     * @param centerPointy  Y of the first point.
     * @param centerPointx2 X of the second point.
     * @param centerPointy2 Y of the second point.
     */
    public static double twoPointsDistance(double centerPointx,
                                           double centerPointy, double centerPointx2, double centerPointy2) {
        // Calculate the x and y distances between the two points
        double xDis;
        double yDis;
        // Absolute differences per axis. For example, (0,0) to (3,4) gives 5.
        if (centerPointx > centerPointx2) {
            xDis = centerPointx - centerPointx2;
        } else {
            xDis = centerPointx2 - centerPointx;
        }
        if (centerPointy > centerPointy2) {
            yDis = centerPointy - centerPointy2;
        } else {
            yDis = centerPointy2 - centerPointy;
        }
        return Math.sqrt(xDis * xDis + yDis * yDis);
    }

    /**
     * Float version of Math.atan2.
     *
     * @param y        Y value.
     * @param x        X value.
     */
    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    /**
     * Float version of Math.sin.
     *
     * @param x angle in radians.
     */
    public static final float sin(float x) {
        return (float) Math.sin(x);
    }

    /**
     * Float version of Math.cos.
     *
     * @param x angle in radians.
     */
    public static final float cos(float x) {
        return (float) Math.cos(x);
    }

    /**
     * Checks that a size in pixels lies within the minimum and maximum size (given in dp).
     */
    public static boolean noMinOrMax(int size) {
        // Both bounds are inclusive.
        if (size <= StaticValues.DPtoPixels(maxSize) && size >= StaticValues
                .DPtoPixels(minSize)) {

            return true;

        } else {

            Log.d("Measure", "its not ok" + size);
            Log.d("Measure", "min" + StaticValues.DPtoPixels(minSize));

            return false;
        }
    }

    /**
     * Clamps a size in pixels to the minimum and maximum size (given in dp).
     */
    public static double conformSize(double size) {
        // Clamps to the inclusive pixel range. A value already inside is returned unchanged.
        if (size > StaticValues.DPtoPixels(maxSize)) {
            size = StaticValues.DPtoPixels(maxSize);
        }
        if (size < StaticValues.DPtoPixels(minSize)) {
            size = StaticValues.DPtoPixels(minSize);
        }
        return size;
    }

    /**
     * Detects if the resized selected drum collides with another drum.
     *
     * @param drums          ArrayList of drums currently on set.
     * @param selectedDrum   The current drum touched.
     * @param resizeDrumFactor The factor applied to the initial radius of the selected drum.
     */
    public static boolean collision(ArrayList<Drum> drums, int selectedDrum,
                                    double resizeDrumFactor) {
        for (int i = 0; i < drums.size(); i++) {
            // make sure not to compare itself
            if (i != selectedDrum) {

                double distance = twoPointsDistance(
                        drums.get(i).centerPointx,
                        drums.get(i).centerPointy,
                        drums.get(selectedDrum).centerPointx,
                        drums.get(selectedDrum).centerPointy);

                if (distance < drums.get(i).radius
                        + (drums.get(selectedDrum).intialRadius * resizeDrumFactor))
                    return true;
            }
        }
        return false;
    }

    /**
     * Detects if moving the touched drum by an offset would collide with another drum.
     *
     * @param drums        is a reference to the current ArrayList of drums created.
     * @param touchedDrum The current drum touched.
     * @param xDiff       offset added to the touched drum's x centre.
     * @param yDiff       offset added to the touched drum's y centre.
     */
    public static boolean collisionMove(ArrayList<Drum> drums, int touchedDrum,
                                        float xDiff, float yDiff) {
        for (int i = 0; i < drums.size(); i++) {
            // make sure not to compare itself
            if (i != touchedDrum) {

                double distance = twoPointsDistance(
                        drums.get(i).centerPointx,
                        drums.get(i).centerPointy,
                        drums.get(touchedDrum).centerPointx + xDiff,
                        drums.get(touchedDrum).centerPointy + yDiff);
                if (distance < drums.get(i).radius + drums.get(touchedDrum).radius)
                    return true;
            }
        }
        return false;
    }

    /**
     * Takes a ArrayList of Drums and checks if a radius exceeds minimum or maximum.
     *
     * @param resizeFactor The factor that has changed the drums size.
     * @param drums        The drums on the set.
     */
    public static boolean anyOverlapDrums(double resizeFactor, ArrayList<Drum> drums) {
        for (int i = 0; i < drums.size(); i++) {

            if (drums.get(i).radius * resizeFactor > StaticValues
                    .DPtoPixels(maxSize)
                    || drums.get(i).radius * resizeFactor < StaticValues
                    .DPtoPixels(minSize)) {
                return true;
            }
        }
        return false;
    }

    /**
     * posX, posY and radius are parallel arrays indexed like drums, and drums must hold at least
     * posX.length entries. On the first overlapping pair both drums animate an error and the
     * search stops.
     */
    public static boolean collisionMoveRotate(ArrayList<Drum> drums,
                                              double[] posX, double[] posY, double[] radius) {

        for (int i = 0; i < posX.length; i++) {
            // make sure not to compare itself
            for (int j = 0; j < posX.length; j++) {

                if (j != i) {

                    double distance = twoPointsDistance(posX[i],
                            posY[i], posX[j],
                            posY[j]);

                    if (distance < radius[i] + radius[j]) {
                        drums.get(j).animateError();
                        drums.get(i).animateError();
                        return true;
                    }
                }

            }

        }
        return false;
    }

    /**
     * Detects if a new drum would overlap an existing drum.
     *
     * @param drums The drums on the set.
     * @param xpos  X touch position.
     * @param ypos  Y touch position.
     * @param r     The radius of the new drum.
     */
    public static boolean collisionCreate(ArrayList<Drum> drums, int xpos,
                                          int ypos, int r) {

        for (int i = 0; i < drums.size(); i++) {

            // The same r / 2 (integer division, e.g. 41 gives 20) is added to both points, so it
            // cancels out of the distance.
            double distance = twoPointsDistance(drums.get(i).xpos
                    + (r / 2), drums.get(i).ypos + (r / 2), (r / 2)
                    + xpos, (r / 2) + ypos);

            // The new drum's radius r is added to the existing drum's radius.
            if (distance < drums.get(i).radius + r) {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns how close the touch is to the drum's centre: 1 at the centre, 0 at the edge.
     *
     * @param event    Touch event over the drums surface.
     * @param selected Drum.
     */
    public static double howCloseCenter(MotionEvent event, Drum selected) {

        // The result goes negative outside the drum. For example, distance 25 and radius 100 give
        // 0.75.
        double distance = twoPointsDistance(event.getX(), event.getY(),
                selected.centerPointx, selected.centerPointy);

        return 1 - (distance / selected.radius);

    }

    /**
     * Returns how close the point is to the drum's centre: 1 at the centre, 0 at the edge.
     *
     * @param drum   The drum to measure against.
     */
    public static double howCloseCenter(float xpos, float ypos, Drum drum) {

        double distance = twoPointsDistance(xpos, ypos,
                drum.centerPointx, drum.centerPointy);

        // A radius of 0 makes the double division yield infinity or NaN.
        return 1 - (distance / drum.radius);

    }

    /**
     * Returns the X midpoint of two touch points.
     *
     * @param touch SurfaceTouchEvent data containing two points X.
     */
    public static float twoPointsCentreX(SurfaceTouchEvent touch) {

        // touch.x must hold at least two points. For example, 100 and 300 give 200.
        return (touch.x[0] + touch.x[1]) / 2;

    }

    /**
     * Returns the Y midpoint of two touch points.
     *
     * @param touch SurfaceTouchEvent data containing two points Y.
     */
    public static float twoPointsCentreY(SurfaceTouchEvent touch) {

        // touch.y must hold at least two points.
        return (touch.y[0] + touch.y[1]) / 2;

    }

}
