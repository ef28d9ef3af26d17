/* Stand-in for the AdLocus SDK's library resource class (the vendor's code, not served by any
 * registry): the ids of the push notification's layout and icon among the app's resources, pinned
 * in res/values/public.xml. */
package com.pririria.adlocus.AdLocusLib;

public final class R {
	public static final class drawable {
		public static final int al_icon = 0x7f020042;
	}

	public static final class layout {
		public static final int prome_layout = 0x7f030013;
	}

	public static final class id {
		public static final int ProMe_NotificationIcon = 0x7f0a0057;
		public static final int ProMe_NotificationLogo = 0x7f0a0058;
		public static final int ProMe_NotificationText = 0x7f0a0059;
		public static final int ProMe_NotificationImage = 0x7f0a005a;
		public static final int ProMe_NotificationClickIcon = 0x7f0a005b;
	}
}
