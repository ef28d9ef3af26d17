/*
 * Holds the composer's pencil, marquee and snap toggles, which the toolbar flips and getMode
 * reduces to one edit mode.
 */
package nz.co.ma.drum_r.composer.controls;

public class Controls {
	public boolean pnclON;
	public boolean marqueON;
	public boolean snapOn;
	
	public Controls()
	{
		
	}

	// 0 = neither, 1 = pencil, 2 = marquee; pencil takes priority
	public int getMode()
	{
		int edit_mode = 0;
		if (pnclON)
		{
			edit_mode = 1;
		}
		else if (marqueON)
		{
			edit_mode = 2;
		}
		return edit_mode;
	}
}
