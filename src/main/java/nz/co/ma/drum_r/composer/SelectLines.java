package nz.co.ma.drum_r.composer;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SelectLines
{


	private final static Paint	whitePaint		= new Paint();
	private final static Paint	blackPaint		= new Paint();
	// margin on the top and bottom of each column to leave room for the
	// highlight column
	private static float		topMargin		= 0;
	private static float		bottomMargin	= 0;


	public static void drawlines(Canvas canvas, float leftPosition, float topPosition, float width, float rowHeight)
	{

		// The shared static paints get their colours set again on every call.
		whitePaint.setARGB(45, 255, 255, 255);

		blackPaint.setARGB(30, 0, 0, 0);
		topMargin = topPosition + 15;
		// rowHeight is used as the bottom y coordinate, not as a height added to topPosition, so
		// both ends are inset by 15 px.
		bottomMargin = rowHeight - 15;
		// line 1 white
		float leftLine = (float)(leftPosition+(width * .25));
		canvas.drawRect(leftLine, topMargin, leftLine + 1, bottomMargin, SelectLines.whitePaint);

		// line 1 black
		canvas.drawRect(leftLine + 1, topMargin, leftLine + 2, bottomMargin, SelectLines.blackPaint);

		// line 2 white
		leftLine = (float)(leftPosition + (width * .73));
		canvas.drawRect(leftLine, topMargin, leftLine + 1, bottomMargin, SelectLines.whitePaint);

		// line 2 black
		canvas.drawRect(leftLine + 1, topMargin, leftLine + 2, bottomMargin, SelectLines.blackPaint);

	}



}
