/* Stand-in for an outside ad SDK that no registry serves (AdWhirl): a layout showing a placeholder banner. */
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdWhirlLayout extends RelativeLayout {
	public static AttributeSet attrs;
	public boolean destroyed;

	public AdWhirlLayout(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		TextView banner = new TextView(activity);
		banner.setText("AdWhirl ad");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(40, 90, 160));
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
