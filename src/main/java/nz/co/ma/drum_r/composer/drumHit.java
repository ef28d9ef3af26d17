package nz.co.ma.drum_r.composer;

/**
 * One hit on the timeline. The selected flag marks it for selection operations.
 */
public class drumHit
{
	long		time;		// time of hit
	public boolean		selected;	// flag for selected

	public drumHit(long startTime, boolean selected)
	{
		time = startTime;
		this.selected = selected;
	}

}
