/*
 * Estimates a beat gap from recorded hits and moves hit start times onto a pixel grid. findBPM
 * treats gaps between consecutive hits as candidate tempos and picks the one that the most other
 * gaps match, using findSimilarBeats for the matching. alignBeats shifts every hit by one shared
 * offset, while quantizeBeats snaps each hit on its own.
 */
package sound;

import java.util.ArrayList;

public class ProcessAudio {

    private static BPMitem bpmItem;
    private static double percentAllowance = 0.2;

    public static BPMitem findBPM(ArrayList<Hit> hits ){

        ArrayList<BPMitem> possibleBPM = new ArrayList<BPMitem>();



        for(int i = 0; i < hits.size()-1; i++){

            long gapMilli = hits.get(i+1).startTime - hits.get(i).startTime;
            if(gapMilli > 50){
                BPMitem bpmItem = new BPMitem(i, gapMilli);
                boolean differentBPM = false;

                for(int j = 0; j < possibleBPM.size(); j++){


                    // A gap within 20% of an existing candidate, by ratio, is not a new tempo.
                    // With a 500 ms candidate, a 510 ms gap (1.02) is skipped, but a 1000 ms gap
                    // (2.0) adds a candidate.
                    double percent = ((double) gapMilli/possibleBPM.get(j).gapMilli);
                    if (percent < 1+percentAllowance && percent > 1-percentAllowance){
                        differentBPM = true;
                    }
                }

                if(!differentBPM){
                    bpmItem = findSimilarBeats(bpmItem, hits);
                    possibleBPM.add(bpmItem);
                }
            }
        }

        // get the tempo with the most similars...
        if(possibleBPM.size() > 0){
            int winningBPM = 0;
            // The candidate with the most matched gaps wins; on a tie the earliest stays, because
            // the comparison is strict.
            int mostSimilarBeats = possibleBPM.get(0).otherGaps.size();



            for (int i = 0; i < possibleBPM.size(); i++) {

                if (possibleBPM.get(i).otherGaps.size() > mostSimilarBeats){
                    winningBPM = i;
                    mostSimilarBeats = possibleBPM.get(i).otherGaps.size();}

            }

            bpmItem = possibleBPM.get(winningBPM);

        }

        return bpmItem;
    }



    /**
     * Scans every consecutive gap, including gaps of 50 ms or less, so the candidate's own gap is
     * counted too.
     */
    private static BPMitem findSimilarBeats(BPMitem bpmItem, ArrayList<Hit> hits){
          for(int i = 0; i < hits.size()-1; i++){

              long gapMilli = hits.get(i+1).startTime - hits.get(i).startTime;

              if(gapMilli - bpmItem.gapMilli < bpmItem.gapMilli*percentAllowance && gapMilli - bpmItem.gapMilli > bpmItem.gapMilli*-percentAllowance)
              {
                  bpmItem.addBeatGap(gapMilli, i);
              }
          }
            return bpmItem;
    }

    public static ArrayList<Hit> alignBeats(ArrayList<Integer> hitsIDs, HitStack myHitStack, Playback myPlayback){


        long finalOffset,time;
        int beat = 0;
        int numbeats = 0;

        long totalDistance = 0;
        int back = 0;
        int forward = 0;
        // Pixels between grid lines: subdivs is the spinner's index, getSubDivs() its count.
        double beatDistance = myPlayback.getBarLength()/myPlayback.getSubDivs();
        // Sorts the listed hits, except the last id, by which half of a grid space their pixel
        // remainder falls in. Example: BPM 60 and a 500 px bar give 2 ms/px; with 4 subdivisions
        // the spacing is 125 px, so a hit at 1100 ms sits at 550 px, remainder 50, below 62.5, and
        // counts as back.
        for(;beat < hitsIDs.size()-1;beat++){
            time = myHitStack.hits.get(hitsIDs.get(beat)).startTime;
            long x = (long) (((long) (time/myPlayback.getMilliPerPix())  % beatDistance));
            if(x < (beatDistance/2))
                back++;
            else
                forward ++;
        }

        // Averages only the hits on the majority side; a tie counts as forward.
        for(beat = 0;beat < hitsIDs.size();beat++){

            time = myHitStack.hits.get(hitsIDs.get(beat)).startTime;
            long x = (long) (((long) (time/myPlayback.getMilliPerPix())  % beatDistance));

            if(back > forward){
                if(x < beatDistance/2)
                {totalDistance = totalDistance + (x);
                    numbeats++;}
            }
            else{
                if(x > beatDistance/2)
                {totalDistance = totalDistance + (x);
                    numbeats++;}
            }
        }


        if(numbeats >0){
            finalOffset = totalDistance/numbeats;
            // Back to the previous line, or on to the next one.
            if(back > forward)
            {finalOffset = finalOffset*-1;}
            else
            {finalOffset = (long) (beatDistance - finalOffset);}

            // An average of 50 px on the back side gives -50 px, which is -100 ms at 2 ms/px.
            double finalOffsetTime = finalOffset*myPlayback.getMilliPerPix();


            //apply the offset to every hit
            Hit hit;
            // The offset moves every hit in the stack, not only the ones listed in hitsIDs.
            for(int i = 0; i < myHitStack.hits.size();i++){
                hit = myHitStack.hits.get(i);
                hit.startTime = (long) (hit.startTime + finalOffsetTime);
            }

        }

        return myHitStack.hits;

    }



    public static ArrayList<Hit> quantizeBeats(ArrayList<Hit> hits, Playback myPlayback, int subdivs, int percentageAdjustment){
        // percentage adjustment is a percentage of a beat (0 - 100)
        //we must take each hit stack item
        Hit hit;
        double beatDistance = myPlayback.getBarLength()/subdivs;

        for(int i = 0; i < hits.size();i++){

            //get the modulus from zero
            long x = (long) (((long) (hits.get(i).startTime  / myPlayback.getMilliPerPix()))  % (myPlayback.getBarLength()/subdivs));

            // A hit snaps only when it lies within percentageAdjustment percent of a grid line.
            // With 20% and 125 px spacing, a remainder of 110 (0.88) snaps and 60 (0.48) stays.
            boolean adjust = false;

            //is it within the adjustment percentage after a beat
            if(x /beatDistance < percentageAdjustment/100.0){
                adjust = true;

            }
            else if(x /beatDistance > 1 - percentageAdjustment/100.0){
                adjust = true;
            }

            if(adjust){

                // A remainder of 110 moves the hit forward 15 px, which is +30 ms at 2 ms/px.
                if(x > beatDistance/2){

                    x = ((long) (beatDistance - x));
                    }

                    else {
                    x = (x*-1);
                }

                //apply adjustment
                double finalAdjustment = x*myPlayback.getMilliPerPix();

                hit = hits.get(i);
                hit.startTime = ((long) (hit.startTime + finalAdjustment));

            }
        }
        return  hits;

    }

}
