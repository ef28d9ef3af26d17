/*
 * Gathers beat gaps in milliseconds, together with their hit indexes, and reports the truncated
 * integer mean of the gaps that were added.
 */
package sound;

import java.util.ArrayList;

public class BPMitem {
    public final long gapMilli;
    ArrayList<Long> otherGaps=new ArrayList<Long>();
    private final int id;
    private int similarBeats;
    private final ArrayList<Integer> ids=new ArrayList<Integer>();

    public BPMitem(int hitIndex, long gap) {
        id=hitIndex;
        gapMilli=gap;
    }
    public void addBeatGap(long gap, int hitIndex) {

        otherGaps.add(gap);
        ids.add(hitIndex);


    }
    /**
     * Gaps of 100 and 101 average to 100. With no added gaps, the int division throws
     * ArithmeticException.
     */
    public int average(){
        int total=0;
        for (int i=0;i<otherGaps.size();i++){


            total+=otherGaps.get(i);
        }return total/otherGaps.size();

    }
    public ArrayList<Integer> getIDs(){
        return ids;
    }
}
