/*
 * Holds the recorded drum hits and drives recording, looped playback timing and hit editing.
 * Playback position is elapsedTime, which grows by wall-clock deltas each time getElapsedTime runs
 * while playing. currentBeat indexes the next hit, and PlaybackRunnable sleeps until that hit's
 * time and then plays it through EngineData.mySoundPlayer. Editing methods find a hit by its drum
 * row plus its ordinal among that drum's hits, then move it, optionally snapping to the bar
 * subdivisions. Both the playback thread and the editing methods rely on hits staying sorted by
 * time, which reorderStack restores. For non-pro users, lengths past 16000 ms are cut back to
 * 15000 ms.
 */
package sound;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.composer.drumHit;
import nz.co.belrilix.android.newagedrumsBeta.R;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sound.export.AudioExport;

public class HitStack {
	/**
	 * Sorted by start time after reorderStack. currentBeat and the indexes from findHitNumber
	 * point into this list.
	 */
	public ArrayList<Hit> hits=new ArrayList<Hit>();
	//time recording started
	public 	long startTime;
	/**
	 * Loop length in milliseconds; getTotalTime may extend or cap it as a side effect.
	 */
	public long totalTime;
    /**
     * Index of the next hit to play; it equals hits.size() once every hit has been played.
     */
    public int currentBeat;
    /**
     * Wall-clock time of the previous getElapsedTime sample while playing; 0 means no sample yet,
     * so the next delta counts as zero.
     */
    public long lastTime;
    public long origtime;

	/**
	 * Playback position in milliseconds, built from the wall-clock deltas and reset to 0 by stop.
	 */
	private long elapsedTime;
	private boolean playing;
	private boolean recording=false;
	private ProgressDialog p;
    protected boolean alive;
    public final EngineData myEngineData;
    private long timeChange;
    public boolean newRecording;
    public boolean clearRecord;
    private long recordedDuration;
    private static Thread genThread;
    private float origXpos;

    private double nonSnapXpos;
    /**
     * Horizontal drag distance in pixels (currentX minus downX), written by snapToGrid.
     */
    public double totalAlteration=0;
    private double currentOffest;
    private double proposedDistanceAway;
    public ArrayList<File> savedFiles=new ArrayList<File>();
    /**
     * Static, so each new HitStack replaces the export object every instance sees.
     */
    static public AudioExport myAudioExport;


    public HitStack(EngineData aEngineData){
        myEngineData=aEngineData;
        myAudioExport= new AudioExport(this,aEngineData.getApplicationContext());

    }

    /**
     * Reads hits from child item 2; each hit's children 0 to 4 are name, volume, pitch, start time
     * and drum name. Hits with no fifth child are skipped.
     */
    public void loadHits(Node xmlFile){
        if (xmlFile!=null) {
            NodeList mainNodes=xmlFile.getChildNodes();
            Log.d("Hitstack", "this far 1: "+mainNodes.getLength());
            NodeList hitNodes = mainNodes.item(2).getChildNodes();
            // Existing hits are dropped even if the node holds none.
            hits.clear();
            for (int i = 0; i < hitNodes.getLength(); i++) {
                Node hit = hitNodes.item(i);
                NodeList hitAttributes = hit.getChildNodes();


                String name = hitAttributes.item(0).getTextContent();

                float volume = Float.parseFloat(hitAttributes.item(1).getTextContent());


                float pitch = Float.parseFloat(hitAttributes.item(2).getTextContent());


                long starttime = Long.parseLong(hitAttributes.item(3).getTextContent());


                if (hitAttributes.item(4)!=null) {
                    String drumName = hitAttributes.item(4).getTextContent();


                    Hit myHit = new Hit(name, volume, pitch, starttime, drumName);

                    hits.add(myHit);
                }

            }
            if (hits.size()>0) {
                // No sort happens here, so the default length is the time of the last hit read,
                // not necessarily the latest one.
                totalTime=hits.get(hits.size()-1).time();

                if (mainNodes.getLength()>3){

                    Log.d("Hitstack","mainNodes.item(3)"+mainNodes.item(3).getTextContent());

                    // An explicit length in item 3 overrides the default; a value like 12345.7 is
                    // parsed as a double and truncated to 12345.
                    totalTime=(long)Double.parseDouble(mainNodes.item(3).getTextContent());
                }
                // For example, 20000 becomes 15000 for a non-pro user.
                if (totalTime>16000.0&&!EngineData.isPro){
                    totalTime=(long)(16000.0-1000.0);
                }
            }


            myEngineData.finishedPlayback();
            myEngineData.playGroundUpdateThread();
        }
    }




    public void recordPressed(FragmentActivity fragmentActivity) {
        // The state is read before stop() resets the clock, beat index and recording flag, so
        // each press toggles recording.
        boolean wasRecording = getRecording();
        stop();


        setRecording(!wasRecording);

        // Starting a recording over existing hits also starts their playback so new hits land
        // against them; ending a recording re-sorts.
        if (getRecording()) {

            if (hits.size() > 0)
            {
                // startPlaying only prepares when EngineData.myHitStack reports not playing, so
                // the flag is cleared first.
                setPlaying(false);

                startPlaying(fragmentActivity);
            }


        } else {
            reorderStack();

        }




    }
    //put the hits in order of time
	public void reorderStack()
	{
        if (hits.size()>0)
        Collections.sort(hits, new Comparator<Hit>() {
            public int compare(Hit h1, Hit h2) {
                return (int) h1.time()-(int)  h2.time();
            }
        });
	}
    //Hit method used during recording
    public void hit(String soundName,float aVolume,float aPitch,String drumName ){
         // startTime is a large wall-clock value, so Hit's constructor turns it into
         // currentTimeMillis minus startTime. A hit 2500 ms after recording began gets time 2500.
         // The hit is appended unsorted until the next reorderStack.
         hits.add(new Hit(soundName,aVolume,aPitch,startTime,drumName));
        Log.d("HitStack","Hit size"+hits.size());



    }


    public void clearTotalTime() {
	}

	public double getTotalTime() {
    // While recording and playing, the loop grows to the time recorded so far whenever that
    // exceeds it.
    if (getRecording()&&totalTime<System.currentTimeMillis()-startTime&&getPlaying()){
        totalTime=System.currentTimeMillis()-startTime;

    }
    // With clearRecord set, the length follows the recording clock even if it was longer before.
    if (getRecording()&&clearRecord){
        totalTime=System.currentTimeMillis()-startTime;
        Log.d("Hitstack","totalTime"+totalTime);

    }

// The getter itself caps the length and flags overtime, so callers that only read it can change
// totalTime.
if (totalTime>16000.0&&!EngineData.isPro()){
        totalTime=(long) (16000.0-1000.0);
        myEngineData.setOverTime();

}


		return totalTime;
	}

    /**
     * Sorting runs on every call; switching recording off also clears clearRecord.
     */
    public void setRecording(boolean b) {
    reorderStack();
       recording=b;
       if (!b){
           clearRecord=false;
       }

	}

    public boolean getRecording() {
		return recording;
	}
    public boolean getPlaying(){
    	return playing;
    }

	public void setPlaying(boolean b) {
		playing= b;
        // The engine is notified on every call, including when the value does not change.
        myEngineData.setPlayChange(b);
	}






	public long getElapsedTime() {

        // Samples at wall-clock 1000 and then 1040 add 40 ms; the first sample after stop or pause
        // adds 0, so paused time is not counted.
        if (getPlaying()){

       timeChange=0;
		if (lastTime!=0){
        timeChange=System.currentTimeMillis()-lastTime;

        }

        lastTime=System.currentTimeMillis();


        elapsedTime+=timeChange;


		// Running past the loop end without recording ends playback, and stop resets elapsedTime,
		// so this call returns 0.
		if (elapsedTime>getTotalTime()&&!getRecording()){
            setPlaying(false);
			myEngineData.finishedPlayback();
            stop();
			}
        }

        // This cap applies whether or not playback is running.
        if (elapsedTime>16000.0&&!EngineData.isPro()){
            myEngineData.setOverTime();
            elapsedTime=(long)(16000.0-1000.0);


        }
		return elapsedTime;
	}
	//start playing and start updating playBack view
    public void startPlaying(final FragmentActivity fragmentActivity) {

        // With no hits, only finishedPlayback is reported.
        if (hits.size()>0){
        if (!EngineData.myHitStack.getPlaying() && !myAudioExport.prepare){

            // AudioExport's prepare flag keeps a second preparation from starting while one is
            // underway.
            p = new ProgressDialog(fragmentActivity);
            p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            Log.d("HitStack","time"+getElapsedTime());
            myAudioExport.prepareSong(p,
                    fragmentActivity.getResources().getString(R.string.processing),
                    "null", true,false,false);

        }
        } else {
            myEngineData.finishedPlayback();
        }

    }

    public void resumePlaying() {
        Log.d("Hitstack", "Resume");
        if (hits.size()>0){
            // Marks the wall-clock origin that getTotalTime measures recording length from.
            startTime=System.currentTimeMillis();
            getElapsedTime();
            // First jumps to the first hit at or after the position, then findCurrentBeat moves
            // further past any hit that the still-advancing clock has overtaken.
            currentBeat = findCurrentBeat(elapsedTime);
            findCurrentBeat();
            myAudioExport.playBack();
        }
	}









	private void findCurrentBeat() {
        // This guard keeps hits.get from reading at index hits.size() when every hit has been
        // played.
        if (currentBeat<hits.size())
     do {
		// Each pass calls getElapsedTime, which advances the clock while playing.
		if (hits.get(currentBeat).time()>=getElapsedTime()||currentBeat>=hits.size()){
			break;
			}
            	currentBeat++;
            Log.d("HitStack","increaseing current beat");
		}
     while (currentBeat!=hits.size());
       Log.d("HitStack", "current Beat"+currentBeat);
	}

    public void resumePaused() {
        if (hits.size()>0) {
            getElapsedTime();
            currentBeat = findCurrentBeat(elapsedTime);
        }
    }
    //find the next sound to be played
private int findCurrentBeat (long time){
	
	int beat=0;
	while (beat<hits.size()&&time>hits.get(beat).time()
			
			
			){
		
		beat++;
		
	}
	return beat;
	
	
}

	public void stop() {
        Log.d("Hitstack", "stop");
		// setPlaying notifies the engine and setRecording sorts before the clock fields are
		// zeroed, so the next play starts from the first hit.
		setPlaying(false);
        setRecording(false);
        reorderStack();
        lastTime=0;
        elapsedTime=0;
        currentBeat=0;

        if (myEngineData.getPlaygroundActive()){
            myEngineData.playGroundUpdateThread();
        }

    }
	


	public void pause() {
        // elapsedTime and currentBeat are kept so resuming continues from here; clearing lastTime
        // keeps the paused interval out of the clock.
        lastTime=0;
		setPlaying(false);
		
	}


	public void clear() {

        stop();

        // A new list object is assigned, so any list previously obtained from the hits field keeps
        // the old hits.
        hits= new ArrayList<Hit>();
       totalTime=0;
       myEngineData.finishedPlayback();

	}

    public ArrayList<drumHit> getDrumHits(String drumName) {
        ArrayList<drumHit> drumHitTimes=new ArrayList<drumHit>();

        // The position of each entry in the result matches the per-drum ordinal that removeHit,
        // changeHitTime and findHitNumber count with the same name test.
        for (int i=0;i<hits.size();i++)
        if (hits.get(i).drumName.contentEquals(drumName))
        drumHitTimes.add(new drumHit(hits.get(i).startTime,hits.get(i).selected));
        return drumHitTimes;
    }




    public void removeHit(int typeDrum,int hitNum){
        int numhits=0;
       for (int i=0;i<hits.size();i++){
            if (hits.get(i).drumName.contentEquals(EngineData.currentDrumkit.drums.get(typeDrum).name)) {
               if (numhits==hitNum)
           hits.remove(i);
                numhits++;
           }

        }
    }

    public void changeHitTime(int typeDrum, int hitNum, long alteration,boolean down, float currentX, float downX, long downTime) {
        int numhits=0;
        for (int i=0;i<hits.size();i++){
            if (hits.get(i).drumName.contentEquals(EngineData.currentDrumkit.drums.get(typeDrum).name)) {
                if (numhits==hitNum){

                    // The alteration is added to the current time, unlike the other overload,
                    // which sets an absolute time.
                    hits.get(i).startTime+=alteration;
                    if (myEngineData.myControls.snapOn){
                        snapToGrid(i, down, currentX, downX, downTime);


                    }
                    // getTotalTime is called for the comparison and can itself cap totalTime.
                    if(hits.get(i).startTime>getTotalTime()){

                        totalTime=hits.get(i).startTime;
                        if (!EngineData.isPro&&getTotalTime()>16000.0){
                            totalTime=(long) (16000.0-1000.0);
                        }

                    }
                    // Sorting happens before returning because the moved hit may now sit out of
                    // order.
                    reorderStack();
                    return;
                }

                numhits++;}

        }
    }

    private void snapToGrid(int i, boolean down, float currentX, float downX, long downTime) {
        Log.d("Hitstack", "pressedx" + downX);
        Log.d("Hitstack", "origtime" + origtime);
        origXpos = downX;
        origtime = downTime;

        // Works in pixels. With milliPerPix 2, barLength 400 and subDivs 4, a subdivision is 100
        // px. A time of 410 ms is at x 205, so pixAway is 5.
        totalAlteration = currentX - origXpos;


        double xpos = hits.get(i).startTime / EngineData.myPlayback.getMilliPerPix();
        double subdivWidth = EngineData.myPlayback.getBarLength() / EngineData.myPlayback.getSubDivs();
        double pixAway = xpos % subdivWidth;


        // With drumWidth 50 the threshold is 15, so in that example pixAway 5 snaps the hit back
        // by 5 px × 2, giving 400 ms.
        if (pixAway < myEngineData.statics.drumWidth * 0.3) {
            //initial snapping
            Hit hit = hits.get(i);
            hit.startTime -= pixAway * EngineData.myPlayback.getMilliPerPix();
        } else if (subdivWidth - pixAway < myEngineData.statics.drumWidth * 0.3) {

            Hit hit = hits.get(i);

            hit.startTime += (subdivWidth - pixAway) * EngineData.myPlayback.getMilliPerPix();
        }

        // Recomputed as the raw drag target in pixels: the press-time position plus the drag
        // distance.
        pixAway = origtime / EngineData.myPlayback.getMilliPerPix();
        pixAway += totalAlteration;
        currentOffest = hits.get(i).startTime / EngineData.myPlayback.getMilliPerPix();
        //want currentoffset to be current location time divided by millpix
        currentOffest = currentOffest % subdivWidth;

       // A hit resting on or near a grid line is moved to the raw drag target when that target is
       // more than 40% of drumWidth past a line and more than 30% before the next one, so a drag
       // can pull a hit off the grid.
       if (currentOffest < myEngineData.statics.drumWidth * 0.3 ||
               subdivWidth - currentOffest < myEngineData.statics.drumWidth * 0.3) {
            proposedDistanceAway = pixAway % subdivWidth;
            if (proposedDistanceAway > myEngineData.statics.drumWidth * 0.4
                    && subdivWidth - proposedDistanceAway > myEngineData.statics.drumWidth * 0.3) {

               hits.get(i).startTime = (long) (pixAway * EngineData.myPlayback.getMilliPerPix());

            }
        }
    }

    public void changeTimming(double percentageAdjustment) {
        for (int i=0;i<hits.size();i++){
            // Compound assignment casts back to long and truncates; a factor of 1.5 turns 1000
            // into 1500 and 333 into 499.
            hits.get(i).startTime*=percentageAdjustment;

        }
        // getTotalTime runs before the scaling and may cap the length first.
        totalTime=(long) (getTotalTime()*percentageAdjustment);
    }

    public ArrayList<Integer> findBPM() {
        if (hits.size()>1){
            BPMitem item=ProcessAudio.findBPM(hits);
            // For example, an average gap of 150 ms gives 400 BPM.
            int BPM=(60000/item.average());
            // Each halving doubles the bar length and adds a subdivision, and it stops once
            // subdivs reaches 4. With subdivs 3, 400 becomes 200 and subdivs becomes 4.
            while (BPM>300){
            if(EngineData.myPlayback.subdivs!=4){
                BPM/=2;
                EngineData.myPlayback.setBarLength(EngineData.myPlayback.getBarLength()*2);
                EngineData.myPlayback.subdivs++;
            } else
                break;
            }
            EngineData.myPlayback.BPM=BPM;




            return item.getIDs();
        }
        // With fewer than two hits there are no gaps to measure.
        return null;
    }

    /**
     * Appends copies to the given list; the selected flag is not copied.
     */
    public ArrayList<Hit> getHits(ArrayList<Hit> copies){

        for (int i=0;i<hits.size();i++){
           Hit myHit= new Hit(hits.get(i).soundName,
                   hits.get(i).volume, hits.get(i).pitch, hits.get(i).startTime, hits.get(i).drumName);
           copies.add(myHit);

        }
        return copies;
    }

    public void loadNewHits(ArrayList<Hit> tempHits) {
        hits.clear();
        // Copies are built from the stored fields, so every loaded hit starts unselected.
        for (int i=0;i<tempHits.size();i++){
            Hit myHit= new Hit(tempHits.get(i).soundName,
                    tempHits.get(i).volume, tempHits.get(i).pitch, tempHits.get(i).startTime, tempHits.get(i).drumName);
            hits.add(myHit);

        }
    }

    public void newDrum(int typeDrum,long timeForNewDrum) {
        // 1000 is the "not found" value returned by findHitNumber and getRowNum; for it, nothing
        // is added.
        if (typeDrum!=1000){

       Hit newHit=new Hit(EngineData.currentDrumkit.drums.get(typeDrum).soundFile,0.8f,1f,
                timeForNewDrum,EngineData.currentDrumkit.drums.get(typeDrum).name);
        hits.add(newHit);
        reorderStack();
        }

    }

    public void setTotalTime(long newTotal) {

        // Stored without capping; only the overtime flag is raised.
        totalTime=newTotal;
        if (newTotal>16000.0&&!EngineData.isPro()){
            myEngineData.setOverTime();

        }
    }

    /**
     * Turns a drum row and a per-drum ordinal into an index into hits. It returns 1000 when
     * typeDrum is out of range or that drum has fewer hits.
     */
    public int findHitNumber(int typeDrum, int selectedDrum) {
        int numhits=0;

        for (int i=0;i<hits.size();i++){
            if (hits.get(i)!=null){
            if (typeDrum < EngineData.currentDrumkit.drums.size()){
            if (hits.get(i).drumName.contentEquals(EngineData.currentDrumkit.drums.get(typeDrum).name)) {
                if (numhits == selectedDrum) {
                    return i;

                }
                numhits++;
            }}
        }
    }
        return 1000;
    }

    public void setElapsedTime(long l) {
        // Negative positions and positions at or beyond the loop length are ignored.
        if (l>=0&&l<getTotalTime())
        elapsedTime=l;
    }

    public void changeHitTime(int hitNumber, long newTime, boolean down, float downX, float pressedX, long downTime) {
        // Non-positive times are ignored.
        if (newTime>0){

        hits.get(hitNumber).startTime=newTime;
        if (myEngineData.myControls.snapOn){
            snapToGrid(hitNumber,down,downX,pressedX,downTime);
            Log.d("Hitstack","downX"+downX);

        }
        if(hits.get(hitNumber).startTime>getTotalTime()){

            totalTime=hits.get(hitNumber).startTime;
            // For a non-pro user, a hit moved past 16000 ms is removed and the length is set to
            // 15000. The list is not re-sorted here, so order waits for the next reorderStack
            // call.
            if (!EngineData.isPro&&getTotalTime()>16000.0){
                totalTime=(long) (16000.0-1000.0);
                myEngineData.setOverTime();
                hits.remove(hitNumber);
            }
        }
        }
    }

    public void deselectAll() {
        for (int i=0;i<hits.size();i++){
            hits.get(i).selected=false;
        }
    }

    /**
     * Returns the count of selected hits, not the hits.
     */
    public int getSelectedHits() {
        int hitNum=0;

        for (int i=0;i<hits.size();i++){
            if (hits.get(i).selected){
                hitNum++;
            }
        }
        return hitNum;
    }

    public void removeSelectedHits() {
        Log.d("hitstack","totalNum"+hits.size());
        int numDeleted=0;
        for (int i=0;i<hits.size();i++){
            if (hits.get(i).selected==true){
                hits.remove(i);
                // Stepping back re-examines the element that shifted into slot i; without it, two
                // adjacent selected hits would leave the second one in place.
                i--;
                numDeleted++;

            }
        }
        Log.d("hitstack","numDeleted"+numDeleted);

    }

    public int getRowNum(String drumName) {
        for (int i=0;i<EngineData.currentDrumkit.drums.size();i++){
            if (drumName.contentEquals(EngineData.currentDrumkit.drums.get(i).name)){
                return i;
            }

        }
        return 1000;
    }

    public void changeRowType(int hitNum, int rowDiff) {
        // drumName is updated first, so the second line looks up the sound of the new row; a row
        // outside the kit makes drums.get throw.
        hits.get(hitNum).drumName=EngineData.currentDrumkit.drums.get(getRowNum(hits.get(hitNum).drumName)+rowDiff).name;
        hits.get(hitNum).soundName=EngineData.currentDrumkit.drums.get(getRowNum(hits.get(hitNum).drumName)).soundFile;
    }

    public void changeDrumName(String Oldname, String newName, String newdrumSound) {
        for (int i=0;i<hits.size();i++){
            // Every hit of the old drum is renamed and given the new sound.
            if (hits.get(i).drumName.contentEquals(Oldname)){
                hits.get(i).drumName=newName;
                hits.get(i).soundName=newdrumSound;
            }
        }

    }

    public void removeHits(String name) {
        for (int i=0;i<hits.size();i++){

            Log.d("Hitstack","name"+name);
            if (hits.get(i).drumName.contentEquals(name)){

                Log.d("Hitstack","hits.get(i).drumName"+ hits.get(i).drumName);
            hits.remove(i);
            // Stepping back re-checks the element shifted into slot i.
            i--;
            }
            // Inside the loop, so the sort and the newData notice run once per examined hit, not
            // once per call.
            reorderStack();
            myEngineData.newData();
        }
    }
    public void deleteTempFiles() {

        for (int i=0;i<savedFiles.size();i++){
            try {
                // The boolean returned by delete is not checked. An IOException from resolving the
                // path is printed and the loop goes on, and the list is cleared either way.
                savedFiles.get(i).getCanonicalFile().delete();
                Log.d("MainActivity", "Deleted Temp File");


            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        savedFiles.clear();
    }



    public void startPlaying() {

        startTime=System.currentTimeMillis();

        setPlaying(true);
        // alive keeps PlaybackRunnable's outer loop running; resumePlaying below resets startTime
        // again.
        alive=true;
        myEngineData.playGroundUpdateThread();
        if (hits.size()>0) {

            reorderStack();
            findCurrentBeat();
            resumePlaying();

        }
    }

    public class PlaybackRunnable implements Runnable {
        @Override
        public void run() {

                // While not playing, the loop polls every 100 ms. While playing, it sleeps until
                // the next hit's time, then plays that hit only if playback is still on, so a
                // pause during the sleep skips the sound.
                while (alive){
                    while (getPlaying()){
                        if (currentBeat < hits.size()){
                            // Zero or negative means the clock has already reached the hit, so it
                            // is played at once without sleeping.
                            long waitTime=hits.get(currentBeat).time()-getElapsedTime();
                            if (waitTime>0){
                                try {
                                    Thread.sleep(waitTime);
                                    if (getPlaying()){
                                    // The played volume is the hit volume times the master volume
                                    // of the hit's drum; a hit at 0.8 on a drum at 0.5 plays at
                                    // 0.4.
                                    EngineData.mySoundPlayer.playSound(hits.get(currentBeat).soundName,
                                            hits.get(currentBeat).volume * EngineData.currentDrumkit.getDrumMasterVolume(hits.get
                                                    (currentBeat).drumName), hits.get(currentBeat).pitch);
                                    }
                                    // The index advances even when the sound was skipped by a
                                    // pause.
                                    currentBeat++;
                                    // Playback ends once the position passes the loop length,
                                    // unless recording is on, which lets the loop grow.
                                    if (!getRecording()&&(getElapsedTime()>getTotalTime())){

                                            stop();
                                            myEngineData.finishedPlayback();
                                    }

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                Log.d("Hitstack", "waitime =0" + currentBeat);
                                if (getPlaying()){
                                EngineData.mySoundPlayer.playSound(hits.get(currentBeat).soundName,
                                        hits.get(currentBeat).volume* EngineData.currentDrumkit.getDrumMasterVolume(hits.get
                                                        (currentBeat).drumName), hits.get(currentBeat).pitch);}

                                currentBeat++;
                            }
                        }

                    }try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

        }
    }
}
