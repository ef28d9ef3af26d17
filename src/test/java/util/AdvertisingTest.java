/*
 * Checks the ad banner that each store choice puts under the playground and composer surfaces:
 * AdWhirl for CHINA, Amazon for AMAZON, and Smaato with a GPS location for PLAY. It also checks
 * that the Amazon banner reloads on a timer and stops when the screens end. A further case checks
 * that MediationAdvert sizes an AdMob banner for the screen density and loads a test request. The
 * store is chosen by assigning the static AppStoreHelper.appstoreSelected before the screens
 * start.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.amazon.device.ads.AdLayout;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.smaato.soma.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.MainClass;
import promotion.AppStoreHelper;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest extends AppRun {

	/**
	 * These are the values assigned to AppStoreHelper.appstoreSelected for each store.
	 */
	private static final int PLAY = 0, AMAZON = 1, CHINA = 3;

	/** The network's view in the banner under a surface, which is the last child of its layout. */
	private static <T extends View> T banner(Activity screen, Class<T> network) {
		ViewGroup surface = (ViewGroup) screen.findViewById(R.id.relative);
		// Also asserts that the banner is aligned to the bottom of the surface; the network view
		// is searched for among the children of the banner's first child, and a missing one fails
		// the test.
		ViewGroup banner = (ViewGroup) surface.getChildAt(surface.getChildCount() - 1);
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		ViewGroup space = (ViewGroup) banner.getChildAt(0);
		for (int i = 0; i < space.getChildCount(); i++)
			if (network.isInstance(space.getChildAt(i)))
				return network.cast(space.getChildAt(i));
		throw new AssertionError("no " + network.getSimpleName() + " in the banner");
	}

	@Test
	public void theBannerShowsUnderBothScreensForEachStore() {
		AppStoreHelper.appstoreSelected = CHINA;
		banner(playground(), AdWhirlLayout.class);
		banner(composer(), AdWhirlLayout.class);
		endActivities();

		AppStoreHelper.appstoreSelected = AMAZON;
		MainClass main = playground();
		idle();
		// the listener puts the loaded ad back in place of the placeholder text
		AdLayout amazon = banner(main, AdLayout.class);
		// Once the posted onAdLoaded has run, the ad is its container's only child.
		assertEquals(1, ((ViewGroup) amazon.getParent()).getChildCount());
		banner(composer(), AdLayout.class);
		endActivities();

		AppStoreHelper.appstoreSelected = PLAY;
		LocationManager location = (LocationManager) getData().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager gps = shadowOf(location);
		// GPS is enabled with a last known fix, which must reach Smaato's user settings within
		// 0.001 degrees.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-36.85);
		fix.setLongitude(174.76);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		BannerView smaato = banner(playground(), BannerView.class);
		assertEquals(-36.85, smaato.getUserSettings().latitude, 0.001);
		assertEquals(174.76, smaato.getUserSettings().longitude, 0.001);
		banner(composer(), BannerView.class);
	}

	@Test
	public void leavingTheScreenEndsTheBannerAndItsReload() {
		AppStoreHelper.appstoreSelected = AMAZON;
		AdLayout amazon = banner(playground(), AdLayout.class);
		composer(); // a second banner with a reload of its own
		int loads = amazon.loads;
		advance(3000 + 20000);
		// This banner must load twice more within 23 s of clock.
		assertEquals(loads + 2, amazon.loads);

		endActivities();
		// AdLayout.loadAd counts calls even after destroy, so an unchanged count over 60 s means
		// no reload was attempted at all.
		assertTrue(amazon.destroyed);
		loads = amazon.loads;
		advance(60000);
		assertEquals(loads, amazon.loads);
	}

	@Test
	public void mediationHoldsAnAdMobBannerSizedForTheScreenAndLoadsIt() {
		// a phone 1080 px wide at density 3
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		MainClass main = start();
		MediationAdvert mediation = new MediationAdvert(main.getApplicationContext(), main);
		ViewGroup container = (ViewGroup) mediation.getView();
		AdView admob = (AdView) container.getChildAt(0);
		assertEquals(AdSize.BANNER, admob.adSize);
		// BANNER is 320 × 50 dp, which at density 3 gives the 960 × 150 px asserted for the
		// container.
		assertEquals(960, container.getLayoutParams().width);
		assertEquals(150, container.getLayoutParams().height);
		mediation.loadMyAdvert();
		assertNotNull(admob.loaded);
		// The request must name the emulator as a test device, and end() destroys the AdMob view.
		assertTrue(admob.loaded.testDevices.contains(AdRequest.TEST_EMULATOR));
		mediation.end();
		assertTrue(admob.destroyed);
	}
}
