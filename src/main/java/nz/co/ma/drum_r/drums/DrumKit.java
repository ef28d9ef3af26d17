/*
 * Holds the on-screen set of drums and edits it by touch: it builds a default seven-drum kit or
 * loads one from a project XML node, places drums in free space, hit-tests touches, drags one drum
 * or the whole kit, pinch-resizes one drum and pinch-rotates and scales the whole kit. Drums live
 * in the public drums list and are addressed by index, with 1000 meaning no drum. Each drum added
 * by the constructors or addDrum has its sound file registered with EngineData.mySoundPlayer.
 * Gesture state is kept in static fields and carried between touch calls, and a caller starts a
 * pinch by setting initialRotate or resizeDrum to true before the first call.
 */
package nz.co.ma.drum_r.drums;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Random;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.StaticValues;
import nz.co.ma.drum_r.user.CurrentSettings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.SurfaceTouchEvent;

public class DrumKit {

    /**
     * Set when a finger lifts so that the next move in moveAllDrums re-anchors on pointer 0
     * instead of jumping by the gap to the old anchor.
     */
    private static boolean fingerUp;
    private static EngineData myEngineData;
    private static Context myContext;
    private static final Paint blackPaint = new Paint();
    private static int uniqueID = 0;
    /**
     * Last touch position and the per-event movement, shared by moveAllDrums and moveDrum.
     */
    private static float initialXpos, initialYpos, xDiff, yDiff;
    /**
     * Finger distance when a whole-kit pinch began; later distances are divided by it to get the
     * scale factor.
     */
    private static double initalDistance;
    /**
     * Finger distance when a single-drum pinch began, used only by resizeDrum.
     */
    private static double initalDistance4ResizeDrum;
    private static double newDistance;
    public ArrayList<Drum> drums = new ArrayList<>();
    public static int kitsize;
    /**
     * Index into drums of the selected drum, or 1000 when none is selected; getSelected treats any
     * value not below drums.size() as none.
     */
    public int selectedDrum;
    /**
     * rotX/rotY are the current pinch midpoint, used as the pivot; previousRotX/previousRotY hold
     * the midpoint from the prior call.
     */
    private static float rotX, rotY, previousRotX, previousRotY;
    /**
     * Angle of the line between the two fingers when the kit pinch began; the rotation applied is
     * the current angle minus this.
     */
    private static double firstRoationAngle;
    private static double mainRotAngle;
    /**
     * Set to true by the caller to make the next resizeRotate call capture the starting pinch
     * state; that call resets it to false.
     */
    public static boolean initialRotate;
    private static boolean rotateCollide;
    /**
     * Set to true by the caller to make the next two-finger resizeDrum call capture the starting
     * distance and radius; that call resets it to false.
     */
    public static boolean resizeDrum;
    public static boolean rotating;

    /**
     * Builds the default kit: three drums on a top row and four on a bottom row, each registered
     * with the sound player right after it is added, then reLayoutDrums replaces these positions
     * and radii with an auto-placed layout.
     */
    public DrumKit(Context context, EngineData engineData) {
        myEngineData = engineData;
        myContext = context;
        blackPaint.setDither(true);
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(Color.BLACK);

        //top notes
        int xborder = (engineData.getWidth() - StaticValues.DPtoPixels(715)) / 2;
        if (xborder < 0) xborder = 0;

        int yborder = (engineData.getHeight() - StaticValues.DPtoPixels(515)) / 2;
        if (yborder < 0) yborder = 0;

        // The trailing Drum arguments are tuning, pitch variation, random variation, volume and
        // sensitivity; the sound path comes from the user's customLocations list at a fixed index
        // per drum type.
        drums.add(new Drum(context, "CYMBAL", xborder + StaticValues.DPtoPixels(100), yborder + StaticValues.DPtoPixels(100), StaticValues.DPtoPixels(100), CurrentSettings.imageName[0], EngineData.myCurrentSettings.customLocations.get(3), 0.5, true, false, 1, 0));
        EngineData.mySoundPlayer.addSound(drums.get(drums.size() - 1).soundFile);
        uniqueID = 0;
        drums.add(new Drum(context, "SNARE", xborder + StaticValues.DPtoPixels(305), yborder + StaticValues.DPtoPixels(100), StaticValues.DPtoPixels(100), CurrentSettings.imageName[3], EngineData.myCurrentSettings.customLocations.get(11), 0.5, true, false, 1, 0.5));
        EngineData.mySoundPlayer.addSound(drums.get(drums.size() - 1).soundFile);
        uniqueID = 0;
        drums.add(new Drum(context, "TOM 1", xborder + StaticValues.DPtoPixels(510), yborder + StaticValues.DPtoPixels(100), StaticValues.DPtoPixels(100), CurrentSettings.imageName[4], EngineData.myCurrentSettings.customLocations.get(14), 0.5, true, true, 1, 0.6));
        EngineData.mySoundPlayer.addSound(drums.get(drums.size() - 1).soundFile);
        uniqueID = 0;

        //bottom notes
        drums.add(new Drum(context, "RIDE", xborder, yborder + StaticValues.DPtoPixels(300), StaticValues.DPtoPixels(100), CurrentSettings.imageName[0], EngineData.myCurrentSettings.customLocations.get(8), 0.5, true, false, 1, 0));
        EngineData.mySoundPlayer.addSound(drums.get(drums.size() - 1).soundFile);
        uniqueID = 0;

        drums.add(new Drum(context, "HIHAT", xborder + StaticValues.DPtoPixels(205), yborder + StaticValues.DPtoPixels(300), StaticValues.DPtoPixels(100), CurrentSettings.imageName[1], EngineData.myCurrentSettings.customLocations.get(6), 0.5, false, false, 0.7, 0.0));
        EngineData.mySoundPlayer.addSound(drums.get(drums.size() - 1).soundFile);
        uniqueID = 0;
        drums.add(new Drum(context, "KICK", xborder + StaticValues.DPtoPixels(410), yborder + StaticValues.DPtoPixels(300), StaticValues.DPtoPixels(100), CurrentSettings.imageName[2], EngineData.myCurrentSettings.customLocations.get(0), 0.35, true, false, 1, 0));
        EngineData.mySoundPlayer.addSound(drums.get(drums.size() - 1).soundFile);
        uniqueID = 0;
        drums.add(new Drum(context, "TOM 2", xborder + StaticValues.DPtoPixels(615), yborder + StaticValues.DPtoPixels(300), StaticValues.DPtoPixels(100), CurrentSettings.imageName[4], EngineData.myCurrentSettings.customLocations.get(15), 0.5, true, true, 1, 0.6));
        EngineData.mySoundPlayer.addSound(drums.get(drums.size() - 1).soundFile);
        uniqueID = 0;
        // No drum is selected yet.
        selectedDrum = 1000;
        reLayoutDrums();
    }

    /**
     * Builds a kit from a saved project node: child 1 holds one node per drum, and each drum's
     * children are read by position as name, x, y, radius, graphic, sound file, tuning, pitch
     * variation, random variation, volume and sensitivity. A non-numeric coordinate, radius,
     * tuning, volume or sensitivity makes Float.parseFloat or Double.parseDouble throw. With a
     * null node the kit stays empty.
     */
    public DrumKit(Context context, EngineData engineData, Node projectNodeToload) {

        selectedDrum = 1000;

        if (projectNodeToload != null) {
            NodeList mainNodes = projectNodeToload.getChildNodes();
            NodeList drumNodes = mainNodes.item(1).getChildNodes();
            Log.d("Drumkit", "drumNodes" + drumNodes.getLength());
            Log.d("Drumkit", "mainNodes" + mainNodes.getLength());
            for (int i = 0; i < mainNodes.getLength(); i++)
                Log.d("Drumkit", "mainNodes" + i + mainNodes.item(i).getNodeName());
            drums.clear();

            for (int i = 0; i < drumNodes.getLength(); i++) {
                Node drum = drumNodes.item(i);
                NodeList drumDetailsNodes = drum.getChildNodes();

                String name = drumDetailsNodes.item(0).getTextContent();
                Log.d("Drumkit", "textContent" + drumDetailsNodes.item(0).getTextContent());

                float xpos = Float.parseFloat(drumDetailsNodes.item(1).getTextContent());
                float ypos = Float.parseFloat(drumDetailsNodes.item(2).getTextContent());
                float radius = Float.parseFloat(drumDetailsNodes.item(3).getTextContent());
                String myGraphic = drumDetailsNodes.item(4).getTextContent();
                String soundFIle = drumDetailsNodes.item(5).getTextContent();
                double tunning = Double.parseDouble(drumDetailsNodes.item(6).getTextContent());
                boolean pitchVariation = Boolean.parseBoolean(drumDetailsNodes.item(7).getTextContent());
                boolean randomVariation = Boolean.parseBoolean(drumDetailsNodes.item(8).getTextContent());
                double volume = Double.parseDouble(drumDetailsNodes.item(9).getTextContent());
                double sensitivity = Double.parseDouble(drumDetailsNodes.item(10).getTextContent());

                drums.add(new Drum(myContext, name, xpos, ypos, radius, myGraphic, soundFIle, tunning, pitchVariation, randomVariation, volume, sensitivity));
                Log.d("Drumkit", "adding Drum");
                EngineData.mySoundPlayer.addSound(drums.get(drums.size() - 1).soundFile);
            }
            boolean reLayout = false;
            for (int i = 0; i < drums.size(); i++) {
                // Any loaded radius that Measure.noMinOrMax rejects makes the whole kit be re-laid
                // out rather than only that drum.
                if (!Measure.noMinOrMax((int) drums.get(i).radius)) {
                    Log.d("DrumKit", "load Drumkit layout error");
                    reLayout = true;
                }
            }
            Log.d("Drumkit", "Loading" + projectNodeToload.getFirstChild().getTextContent());

            // The project's first child holds its name; the built-in "default-settings" and
            // "demo-song" projects are always re-laid out to fit the current screen.
            if (reLayout || projectNodeToload.getFirstChild().getTextContent().contentEquals("default-settings") || projectNodeToload.getFirstChild().getTextContent().contentEquals("demo-song")) {
                reLayoutDrums();
            }
        } else Log.d("Drumkit", "node null");
    }

    /**
     * Re-places every drum at one suggested radius while keeping each drum's name, sound and
     * playback settings and its order in the list. The list is cleared first so each placement is
     * checked only against drums already re-added, not against the old positions. Because it goes
     * through addDrum, each sound file is registered with the sound player again.
     */
    private void reLayoutDrums() {
        ArrayList<Drum> tempDrumKit = (ArrayList<Drum>) drums.clone();
        drums.clear();

        int radius = getSugestedRadius();

        for (int i = 0; i < tempDrumKit.size(); i++) {
            Point tempPoint = findNewDrumSpace(radius);
            addDrum(tempDrumKit.get(i).name, tempPoint.x, tempPoint.y, radius, tempDrumKit.get(i).myGraphic, tempDrumKit.get(i).soundFile, (float) tempDrumKit.get(i).tuning, tempDrumKit.get(i).pitchVariation, tempDrumKit.get(i).randomVariation, (float) tempDrumKit.get(i).volume, (float) tempDrumKit.get(i).sensitivity);
        }
        tempDrumKit.clear();
    }

    /**
     * Sizes drums so that about eight fit across the width in landscape or four in portrait, after
     * a 50 dp margin is taken off, then passes the value through Measure.conformSize. For example,
     * a width of 1230 px with a 150 px margin gives (1230 - 150) / 8 = 135 before conforming.
     */
    private int getSugestedRadius() {
        int radius;

        if (myEngineData.getLandscape()) {
            float tempRadius = myEngineData.getWidth();
            tempRadius = (tempRadius - StaticValues.DPtoPixels(50)) / 8;
            tempRadius = (float) Measure.conformSize(tempRadius);
            Log.d("Drumkit", "New DrumRadius" + tempRadius);
            radius = (int) tempRadius;
        } else {
            float tempRadius = myEngineData.getWidth();
            tempRadius = (tempRadius - StaticValues.DPtoPixels(50)) / 4;
            tempRadius = (float) Measure.conformSize(tempRadius);
            radius = (int) tempRadius;
        }
        return radius;
    }

    /**
     * Keeps drawing until uniqueID is non-zero, so a draw of 0 is retried as well as a draw that
     * is already taken.
     */
    private int createUniqueID() {
        while (uniqueID == 0) {
            tryUniqueID();
        }
        return uniqueID;
    }

    /**
     * Draws a number from 0 to 99 and stores it in uniqueID only if no drum has that id: the loop
     * breaks on a match and assigns only after reaching the last drum without one. On a match
     * uniqueID is left unchanged.
     */
    void tryUniqueID() {
        int test = new Random().nextInt(100);

        if (drums.size() == 0) uniqueID = test;
        else
            for (int i = 0; i < drums.size(); i++) {
                if (drums.get(i).id == test) break;
                if (i == drums.size() - 1) uniqueID = test;
            }
        return;
    }

    /**
     * The diameter argument is passed to Drum in the same position that the constructors use for
     * radius.
     */
    public void addDrum(String name, int xpos, int ypos, int diameter, String myGraphic, String soundFIle, float tunning, boolean pitchVariation, boolean randomVariation, float volume, float sensitivity) {
        drums.add(new Drum(myContext, name, xpos, ypos, diameter, myGraphic, soundFIle, tunning, pitchVariation, randomVariation, volume, sensitivity));
        EngineData.mySoundPlayer.addSound(drums.get(drums.size() - 1).soundFile);
    }

    /**
     * Removes by list index, not by drum id, so every later drum shifts down one and stored
     * indices such as selectedDrum may then point at a different drum.
     */
    public void removeDrum(int id) {
        drums.remove(id);
    }

    public ArrayList<Drum> getDrums() {
        return drums;
    }

    public void drawDrums(Canvas canvas) {
        for (int i = 0; i < drums.size(); i++) {
            drums.get(i).draw(canvas);
        }
    }


    /**
     * Returns the index of the first drum whose circle contains the touch, or 1000 if none does;
     * setting i to the size ends the loop early.
     */
    public int checkTouchDrum(MotionEvent event) {
        int touchingDrum = 1000;
        for (int i = 0; i < drums.size(); i++) {
            if (Measure.pointInsideCircle(event.getX(), event.getY(), drums.get(i).centerPointx, drums.get(i).centerPointy, drums.get(i).radius)) {
                touchingDrum = i;
                i = drums.size();
            }
        }
        return touchingDrum;
    }

    /**
     * Pans every drum by how far pointer 0 moved since the last call. A finger going down or up
     * resets the anchor, and fingerUp forces one more re-anchor on the next move or down event so
     * that a change of pointer 0 gives a zero step instead of a jump.
     */
    public void moveAllDrums(MotionEvent event, SurfaceTouchEvent myTouchData) {


        if (myTouchData.down[0]) {
            initialXpos = myTouchData.x[0];
            initialYpos = myTouchData.y[0];
        }
        if (myTouchData.up[1] || myTouchData.up[0]) {
            fingerUp = true;
            initialXpos = myTouchData.x[0];
            initialYpos = myTouchData.y[0];
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            if (fingerUp) {
                initialXpos = myTouchData.x[0];
                initialYpos = myTouchData.y[0];
                fingerUp = false;
            }

            // Moving the anchor to the current point after each step makes the movement
            // incremental, so the steps add up to the total drag.
            xDiff = myTouchData.x[0] - initialXpos;
            yDiff = myTouchData.y[0] - initialYpos;

            initialXpos = myTouchData.x[0];
            initialYpos = myTouchData.y[0];

            for (int i = 0; i < drums.size(); i++) {
                drums.get(i).xpos += xDiff;
                drums.get(i).ypos += yDiff;
                drums.get(i).findCenter();
            }


        }
    }

    /**
     * Selects the touched drum and drags it: a down event sets the anchor and each move shifts the
     * drum by the step since the last event. A step that Measure.collisionMove reports as a
     * collision is not applied and the drum plays its error animation, so the drum stays put until
     * a step without a collision arrives.
     */
    public void moveDrum(int touchedDrum, MotionEvent event) {
        for (int i = 0; i < drums.size(); i++) drums.get(i).selectedDrum = false;
        drums.get(touchedDrum).selectedDrum = true;
        selectedDrum = touchedDrum;
        selectedDrum(touchedDrum);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialXpos = event.getX();
            initialYpos = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            xDiff = event.getX() - initialXpos;
            yDiff = event.getY() - initialYpos;

            initialXpos = event.getX();
            initialYpos = event.getY();
            if (!Measure.collisionMove(drums, touchedDrum, xDiff, yDiff)) {
                drums.get(touchedDrum).xpos += xDiff;
                drums.get(touchedDrum).ypos += yDiff;
                drums.get(touchedDrum).findCenter();
            } else drums.get(touchedDrum).animateError();


        }

    }

    /**
     * Pinch-rotates and scales the whole kit about the midpoint of the two fingers. The first call
     * after initialRotate is set stores, for each drum, its angle and distance from the midpoint
     * and its conformed radius. Later calls scale those by current over initial finger distance
     * and rotate them by the change in finger angle around the current midpoint, which follows the
     * fingers. For example, fingers 200 px apart moving to 300 px give a factor of 1.5, so a drum
     * 100 px from the pivot moves to 150 px.
     */
    public void resizeRotate(SurfaceTouchEvent myTouchData) {
        if (initialRotate) {

            initalDistance = Measure.twoPointsDistance(myTouchData.x[0], myTouchData.y[0], myTouchData.x[1], myTouchData.y[1]);
            previousRotX = (myTouchData.x[1] + myTouchData.x[0]) / 2;
            previousRotY = (myTouchData.y[1] + myTouchData.y[0]) / 2;
            rotX = previousRotX;
            rotY = previousRotY;


            firstRoationAngle = Measure.atan2(myTouchData.y[0] - myTouchData.y[1], myTouchData.x[0] - myTouchData.x[1]);
            for (int i = 0; i < drums.size(); i++) {
                drums.get(i).rotAngle = Measure.atan2((float) (drums.get(i).ypos - previousRotY), (float) (drums.get(i).xpos - previousRotX));
                drums.get(i).intialRadius = Measure.conformSize((int) drums.get(i).radius);
                drums.get(i).intialDistance = Measure.twoPointsDistance(previousRotX, previousRotY, drums.get(i).xpos, drums.get(i).ypos);
                drums.get(i).previousDrumRadius = drums.get(i).radius;

            }

            initialRotate = false;
        } else {
            double newDistance = Measure.twoPointsDistance(myTouchData.x[0], myTouchData.y[0], (int) myTouchData.x[1], (int) myTouchData.y[1]);
            double resizeFactor = newDistance / initalDistance;
            previousRotX = rotX;
            previousRotY = rotY;

            rotX = (myTouchData.x[1] + myTouchData.x[0]) / 2;
            rotY = (myTouchData.y[1] + myTouchData.y[0]) / 2;

            // Work is redone only when the finger angle differs from the last one handled, so a
            // pure pinch with no change in angle does not rescale the kit.
            if (!(mainRotAngle == Measure.atan2(myTouchData.y[0] - myTouchData.y[1], myTouchData.x[0] - myTouchData.x[1]))) {
                mainRotAngle = Measure.atan2(myTouchData.y[0] - myTouchData.y[1], myTouchData.x[0] - myTouchData.x[1]);
                double delta = (mainRotAngle - firstRoationAngle);

                rotateCollide = false;
                double[] tempX = new double[drums.size()];
                double[] tempY = new double[drums.size()];
                double[] tempRadius = new double[drums.size()];

                for (int j = 0; j < drums.size(); j++) {

                    // Candidate radius and position of each drum are built in temporary arrays
                    // first, so nothing moves unless the whole new layout is free of collisions.
                    tempRadius[j] = Measure.conformSize((int) (drums.get(j).intialRadius * resizeFactor));
                    // If a drum's scaled radius is out of range, the factor is cut back to what
                    // its conformed radius allows, and drums after it in the loop use the reduced
                    // factor.
                    if (!Measure.noMinOrMax((int) (drums.get(j).intialRadius * resizeFactor))) {
                        drums.get(j).animateError();
                        resizeFactor = (float) (Measure.conformSize((int) (drums.get(j).intialRadius * resizeFactor)) / drums.get(j).intialRadius);
                        Log.d("Drumkit", "adjusted resize: " + resizeFactor);
                    }

                    drums.get(j).newDistanceFrompivot = drums.get(j).intialDistance * resizeFactor;
                    tempX[j] = Measure.cos((float) (drums.get(j).rotAngle + delta)) * drums.get(j).newDistanceFrompivot;
                    tempY[j] = Measure.sin((float) (drums.get(j).rotAngle + delta)) * drums.get(j).newDistanceFrompivot;
                    tempX[j] += rotX;
                    tempY[j] += rotY;
                }
                rotateCollide = Measure.collisionMoveRotate(drums, tempX, tempY, tempRadius);
                // The layout is applied only when Measure.collisionMoveRotate reports no
                // collision; otherwise every drum keeps its last position and size.
                if (!rotateCollide) {
                    for (int i = 0; i < drums.size(); i++) {
                        drums.get(i).radius = Measure.conformSize((int) (drums.get(i).intialRadius * resizeFactor));
                        drums.get(i).newDistanceFrompivot = drums.get(i).intialDistance * resizeFactor;
                        double newX, newY;
                        newX = Measure.cos((float) (drums.get(i).rotAngle + delta)) * drums.get(i).newDistanceFrompivot;
                        newY = Measure.sin((float) (drums.get(i).rotAngle + delta)) * drums.get(i).newDistanceFrompivot;
                        newX += rotX;
                        newY += rotY;
                        // Positions are truncated to whole pixels before findCenter recomputes
                        // each drum's centre.
                        drums.get(i).xpos = (int) newX;
                        drums.get(i).ypos = (int) newY;
                        drums.get(i).findCenter();
                    }
                } else Log.d("DrumKit", "RotateCollide");
            }
        }
    }

    /**
     * Returns the index of the first drum whose circle contains both pointer 0 and pointer 1, and
     * only when more than one pointer is down and twoPressed is set; otherwise it returns 1000.
     */
    public int checkTwoFingerDrum(SurfaceTouchEvent myTouchData) {
        int touchedDrum = 1000;
        for (int i = 0; i < drums.size(); i++) {
            if (myTouchData.numPointers > 1) {
                if (myTouchData.twoPressed) {
                    if (Measure.pointInsideCircle(myTouchData.x[0], myTouchData.y[0], drums.get(i).centerPointx, drums.get(i).centerPointy, drums.get(i).radius)) {
                        if (Measure.pointInsideCircle(myTouchData.x[1], myTouchData.y[1], drums.get(i).centerPointx, drums.get(i).centerPointy, drums.get(i).radius)) {
                            touchedDrum = i;
                            i = drums.size();
                            break;
                        }
                    }
                }
            }
        }
        return touchedDrum;
    }


    /**
     * Selects a drum and resizes it by a two-finger pinch. The first call after resizeDrum is set
     * stores the finger distance and the drum's radius; later calls scale that radius by the
     * distance ratio. For example, a start of 100 px and a radius of 80 with fingers now 150 px
     * apart give 120. A size that Measure.noMinOrMax rejects, or one that Measure.collision
     * reports as a collision, is not applied and the drum plays its error animation.
     */
    public void resizeDrum(int selectedDrum, SurfaceTouchEvent myTouchData) {
        for (int i = 0; i < drums.size(); i++) drums.get(i).selectedDrum = false;
        drums.get(selectedDrum).selectedDrum = true;
        selectedDrum(selectedDrum);
        this.selectedDrum = selectedDrum;
        if (myTouchData.twoPressed) {
            if (resizeDrum) {
                resizeDrum = false;
                initalDistance4ResizeDrum = Measure.twoPointsDistance(myTouchData.x[0], myTouchData.y[0], myTouchData.x[1], myTouchData.y[1]);
                drums.get(selectedDrum).intialRadius = drums.get(selectedDrum).radius;

            } else {

                newDistance = Measure.twoPointsDistance(myTouchData.x[0], myTouchData.y[0], myTouchData.x[1], myTouchData.y[1]);
                double resizeDrumFactor = (newDistance) / initalDistance4ResizeDrum;
                if (Measure.noMinOrMax((int) (drums.get(selectedDrum).intialRadius * resizeDrumFactor)) && !Measure.collision(drums, selectedDrum, resizeDrumFactor)) {
                    drums.get(selectedDrum).radius = (int) (drums.get(selectedDrum).intialRadius * resizeDrumFactor);
                } else
                    drums.get(selectedDrum).animateError();
            }
        }
    }

    /**
     * Moves the selection to sDrum and passes its index to EngineData.changeDrumkit. The emptiness
     * check is made on the global EngineData.currentDrumkit, not on this instance. The old flag is
     * cleared only when the previous index is in range, so the 1000 sentinel is skipped.
     */
    public void selectedDrum(int sDrum) {
        if (EngineData.currentDrumkit.drums.size() > 0) {
            if (selectedDrum < drums.size()) drums.get(selectedDrum).selectedDrum = false;
            drums.get(sDrum).selectedDrum = true;
            selectedDrum = sDrum;

            myEngineData.changeDrumkit(sDrum);
        }
    }

    /**
     * Opens the NewDrum dialog under the tag "dialog"; edit is passed through to choose between
     * creating and editing.
     */
    public void addNewDrum(FragmentManager fm, boolean edit) {
        NewDrum.newInstance(myEngineData, edit).show(fm, "dialog");
    }

    public Drum getSelected() {
        if (selectedDrum < drums.size()) return drums.get(selectedDrum);
        else return null;
    }

    /**
     * Searches for a free spot for a drum of the given radius, starting near the top-left (10 dp
     * and 40 dp in, plus half the radius) and stepping right 15 dp at a time. When the right edge
     * would be passed, it returns to the left, one radius plus 5 dp further in when in landscape,
     * and moves down one radius plus 2 dp. The loop ends only when Measure.collisionCreate reports
     * no collision, and ypos has no lower limit.
     */
    public Point findNewDrumSpace(int radius) {

        int xpos = StaticValues.DPtoPixels(10) + radius / 2;
        int ypos = StaticValues.DPtoPixels(40) + radius / 2;
        Log.d("DrumKit", "radius:" + radius);

        Point myPoint = new Point();

        while (Measure.collisionCreate(drums, xpos, ypos, radius)) {
            xpos += StaticValues.DPtoPixels(15);

            if (xpos + radius > myEngineData.getWidth()) {
                xpos = StaticValues.DPtoPixels(10) + radius / 2;
                if (myEngineData.getLandscape()) xpos += StaticValues.DPtoPixels(5) + radius;
                ypos += StaticValues.DPtoPixels(2) + radius;
            }
            Log.d("Drumkit", "xpos" + xpos);
            Log.d("Drumkit", "Ypos" + ypos);
            Log.d("Drumkit", "radius" + radius);

        }

        myPoint.x = xpos;
        myPoint.y = ypos;

        return myPoint;
    }

    /**
     * Coordinate form of the MotionEvent hit test: it returns the first drum containing (x, y), or
     * 1000.
     */
    public int checkTouchDrum(float x, float y) {
        int touchingDrum = 1000;
        for (int i = 0; i < drums.size(); i++) {
            if (Measure.pointInsideCircle(x, y, drums.get(i).centerPointx, drums.get(i).centerPointy, drums.get(i).radius)) {
                touchingDrum = i;
                i = drums.size();
            }
        }

        return touchingDrum;
    }


    /**
     * Returns the volume of the first drum whose name matches exactly and case-sensitively, or 1
     * when none matches.
     */
    public float getDrumMasterVolume(String drumName) {
        for (int i = 0; i < drums.size(); i++) {
            if (drumName.contentEquals(drums.get(i).name)) {
                return (float) drums.get(i).volume;
            }
        }
        return 1;
    }

    /**
     * Returns the list index of the first drum with exactly this name, not its random id, or 1000
     * when none matches.
     */
    public int getDrumID(String drumName) {

        for (int i = 0; i < drums.size(); i++) {

            if (drumName.contentEquals(drums.get(i).name)) {

                return i;
            }
        }
        return 1000;
    }

    /**
     * True only when no drum has exactly this name, with case counted; an empty kit accepts any
     * name.
     */
    public boolean uniqueName(String name) {

        for (int i = 0; i < drums.size(); i++) {
            if (name.contentEquals(drums.get(i).name)) {
                return false;
            }
        }
        return true;
    }


}
