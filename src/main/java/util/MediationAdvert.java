/*
 * Shows one AdMob banner in a bottom-centred layout and keeps the shared AdRequest's location
 * current. The constructor picks a banner size from the screen width in dp and creates the AdView
 * and its layout. It then seeds the request with the last known network or GPS fix and registers
 * for updates from the same provider. loadMyAdvert loads the banner with that request, so a fix
 * received later applies to the next load; end() stops updates and destroys the view. Most state
 * is static, so a second instance replaces the first one's view and layout while reusing the
 * request.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MediationAdvert implements AdListener {
	private static RelativeLayout advertLinearLayout; 
	private static int height; 
	private static int width;
	private static float scale; 
	private static double advertHeight; 
	private static int advertWidth; 
	private static AdRequest adRequest;
	private static String unitID; 
	private static AdView adView; 
	private static final long adRefresh = 1000 *30; // location update interval of 30 seconds
	
	private static int screenWidth;  // display metric not getWidth. 
	 private static int screenHeight;
	
	 private final static boolean loggingEnabled =false; 
	 
	 private static Activity onlyActivity ;
	 private final LocationManager locationManager; // reference to loc. serv.
	 private final LocationListener networkLocationListener = new LocationListener() {

		    public void onStatusChanged(String provider, int status, Bundle extras) {
		      switch (status) {
		        case LocationProvider.AVAILABLE:
				// When a provider reports AVAILABLE, the request takes the last known network fix,
				// or the GPS fix if only GPS is enabled.
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					adRequest.setLocation(locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
				else if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER))
					adRequest.setLocation(locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			
				break;
		      }
		    }

		    public void onProviderEnabled(String provider) {
		    }

		    public void onProviderDisabled(String provider) {
		    }

		    public void onLocationChanged(Location location) 

		    {
		      {
		        // Each new fix replaces the request's location, which is sent with the next
		        // loadAd.
		        adRequest.setLocation(location ); 
		      }

		    }
		  };
	
		  
		  public View getView(){
			  
			  
			  return advertLinearLayout;
		  }
		  
	public MediationAdvert(Context baseContext, Activity myActivity ){
		
		locationManager = (LocationManager) baseContext.getSystemService(Context.LOCATION_SERVICE); 
		
		// In dp, as the banners are: a 1080 px phone at density 3 is 360 dp wide.
		screenWidth =(int) (baseContext.getResources().getDisplayMetrics().widthPixels / baseContext.getResources().getDisplayMetrics().density) ;
		// Unlike screenWidth, screenHeight stays in pixels.
		screenHeight = baseContext.getResources().getDisplayMetrics().heightPixels;
		
		
		AdSize advertSize;
		// Screens over 1000 dp wide get the 468-wide IAB banner; others get the 320-wide banner.
		if(screenWidth >1000)
		{
			advertSize = AdSize.IAB_BANNER; 
		unitID = "YOUR_ADMOB_UNIT_ID_LARGE";
		 advertWidth = 468; 
		 // 0.15625 keeps the 32:5 banner ratio: 320 gives 50 dp and 468 gives 73.125 dp.
		 advertHeight = advertWidth * 0.15625; 
			}
		else{
			advertSize = AdSize.BANNER;
			unitID = "YOUR_ADMOB_UNIT_ID";
			 advertWidth = 320; 
			advertHeight = advertWidth * 0.15625; 
			
		}
		
		scale = baseContext.getResources().getDisplayMetrics().density;
	
		
		// At density 2 the large banner becomes 936 by 146 px: 73.125 × 2 + 0.5 = 146.75,
		// truncated to 146.
		width = (int) (advertWidth * scale + 0.5f); 
		height =  (int) (advertHeight * scale + 0.5);
		
	
		// Create the adView
	    adView = new AdView(myActivity, advertSize, unitID);
	    
	    advertLinearLayout = new RelativeLayout(baseContext);
		RelativeLayout.LayoutParams advertParams = new RelativeLayout.LayoutParams(
						
						width,height );
		advertParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		advertParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		advertLinearLayout.setLayoutParams(advertParams);
		advertLinearLayout.addView(adView);
		
		 // Initiate a generic request to load it with an ad
	      if( adRequest == null )
	          adRequest = new AdRequest();
	      
	      // The request is static and created only by the first instance. The network provider is
	      // preferred over GPS here and again in the update registration below.
	      if ( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
	    	  adRequest.setLocation(locationManager
	    			  .getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
	      
	      }else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){ 
	    	  adRequest.setLocation(locationManager
	    			  .getLastKnownLocation(LocationManager.GPS_PROVIDER));
	      }
	      
	      // the emulator receives test adverts
	      adRequest.addTestDevice( AdRequest.TEST_EMULATOR );

	      // Updates come every 30000 ms with no minimum distance, from the provider chosen above;
	      // end() removes the listener.
	      if ( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
	    	  locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					30000, 0,
					networkLocationListener);
	      
	      }else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){ 
	    	  locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
	    			  30000, 0,
						networkLocationListener);
	      }
	      
	  } // end of constructor 
	      
	 
	// Request an ad from the server and load the ad into the view
	  public void loadMyAdvert(){
		
		  // Uses the shared request, so the location from the latest fix is included.
		  adView.loadAd(adRequest);
		  
		  
	  }
	  
	  public void pause(){
		  
		  
		    
	  }
	  
	  public void end(){
		  
	
		  locationManager.removeUpdates(networkLocationListener);
		  adView.destroy();	// releases the advert 
		  
	}
	  
		public void onDismissScreen(final Ad arg0) {
		}

		public void onFailedToReceiveAd(final Ad arg0, final AdRequest.ErrorCode arg1) {
		}

		public void onLeaveApplication(final Ad arg0) {
		}

		public void onPresentScreen(final Ad arg0) {
		}

		public void onReceiveAd(final Ad arg0) {
			// Logs each received ad; the other AdListener callbacks are left empty.
			Log.d("BannerSample", "AdListener on receive ad: " + arg0.toString());
		}

}
