/*
 * Builds a bottom-centred banner strip for the store that AppStoreHelper reports: Amazon ads for
 * "amazon", Smaato banners for "play" and an AdWhirl layout for "china". The constructor sizes the
 * slot in density pixels, adds a placeholder label, creates the store's ad view and puts a close
 * button to its right inside mainLayout. For Smaato or Amazon it also hooks GPS location into ad
 * targeting. Callers add getView() to their layout and call loadMyAdvert() to request ads. end()
 * destroys the ad view, stops the Amazon reload chain and drops location updates.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.kii.cloud.cncollector.CnAgent;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.AdType;
import com.smaato.soma.BannerView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.internal.requests.settings.UserSettings;

import nz.co.ma.drum_r.EngineData;
import nz.co.belrilix.android.newagedrumsBeta.R;

import promotion.AppStoreHelper;

public class Advertising {
	/**
	 * Bound to the looper of the thread that constructs this object; it runs the Amazon reload
	 * chain started in loadMyAdvert.
	 */
	private final Handler handler = new Handler(); 
	  /**
	   * Advert size in dp, either 320 by 50 or 728 by 90; width and height hold the same size in
	   * pixels.
	   */
	  private int advertWidth = 0; 
	  private final int height; 
	  private int width; 
	  private double advertHeight ; 
	  private final RelativeLayout advertLinearLayout; 
	  private AdLayout amazonAdView; 
	  private AdTargetingOptions targetOpt;
	  private RelativeLayout mainLayout; 
	  private final  ImageButton mycloseAdBtn; 
	  private final float pixelSize; 
	  private final static boolean loggingEnabled =true; 
	  private final static boolean closeEnabled =false; 
	  /**
	   * Set when the Amazon reload chain starts and cleared by end(), so loadMyAdvert posts at
	   * most one chain between those calls.
	   */
	  private boolean reloading; 
	  private Runnable r ; 
	  private final float scale; 
	  private boolean largeAdvert; 
	  private  final RelativeLayout.LayoutParams advertParams;
	  private final TextView myTextView; 
	  /**
	   * Stays empty unless the store is "play" (smaato) or "amazon"; the location setup at the end
	   * of the constructor keys off this value.
	   */
	  private String advertisingAgency = ""; 
	  private final int screenWidth;  // display metric in dp, not getWidth. 
	  private final int screenHeight;
	  private final String store;
	  /**
	   * Registered for GPS updates only in the smaato case; for the play store it writes each fix
	   * into userSettings, the same object handed to the banner, so later banner requests carry
	   * the position.
	   */
	  private final LocationListener networkLocationListener = new LocationListener() {

		    public void onStatusChanged(String provider, int status, Bundle extras) {
		      switch (status) {

		      }
		    }

		    public void onProviderEnabled(String provider) {
		    }

		    public void onProviderDisabled(String provider) {
		    }

		    public void onLocationChanged(Location location) 

		    {
		      {
		        if (store.contentEquals("play")){
		      userSettings.setLatitude(location.getLatitude() );
		      userSettings.setLongitude( location.getLongitude() ); 
		        }
		        if(store.contentEquals("amazon")){
		        	
		        }
		        
		        if(store.contentEquals("china")){
			        	
			        }
		        Log.d("LOCATION", "Location ChangedLocation latitude" + location.getLatitude() ); 
		        
		        Log.d("LOCATION", "Location ChangedLocation latitude" + location.getLongitude() ); 
		      }

		    }
		  };
		  
		  private final LocationManager locationManager; // reference to loc. serv.
		  private AdWhirlLayout chinaAdView; 
		  private BannerView adView;
		  private AdSettings adSettings;
		  private UserSettings userSettings;
		  /**
		   * Used as the minimum time between GPS updates requested for smaato.
		   */
		  private final long adRefresh = 1000 *60 *5+1000; // five min and one second
		  private final Activity myActivity; 
	
	
	public  Advertising(Context baseContext,Activity myActivity,  EngineData myEngineData){
	 
		
		Log.d("Advertising", "This Far"); 
		
		
		
		locationManager = (LocationManager) baseContext.getSystemService(Context.LOCATION_SERVICE); 
		
		
		this.myActivity = myActivity; 
		
		// Screen size in dp: 1536 px wide at density 1.5 gives 1024 dp, which passes the 900 dp
		// test for the large banner.
		screenWidth =   (int) (baseContext.getResources().getDisplayMetrics().widthPixels/ baseContext.getResources().getDisplayMetrics().density);
		 screenHeight =  (int) (baseContext.getResources().getDisplayMetrics().heightPixels/ baseContext.getResources().getDisplayMetrics().density);
		
		Log.d("Advertising", "This Far2"); 
		// the store decides which advertising agency is used
		String tempStore = AppStoreHelper.getStoreSimpleName(); 
		// Any store other than play and amazon leaves advertisingAgency empty.
		store = AppStoreHelper.getStoreSimpleName(); 
		if(tempStore.contentEquals("play"))		advertisingAgency = "smaato"; 

		
		if(tempStore.contentEquals("amazon"))
			{	advertisingAgency = "amazon"; 
			}
		
		
		 advertWidth = 320; 
		  advertHeight = 50.00; 
		 // wide screens get the leaderboard size, except for the china store
		 if(  screenWidth >900 &&   !store.contentEquals("china"))
			{
				advertWidth = 728; 
				advertHeight = 90.00; 
				largeAdvert = true; 
				Log.d("Advertising", "creating large advert"); 
			}
		 	
			scale = baseContext.getResources().getDisplayMetrics().density;
			// Converts dp to pixels with rounding: at density 1.5 the small banner is 480 by 75
			// px, and at density 2 the large one is 1456 by 180 px.
			width = (int) (advertWidth * scale + 0.5f); 
			height =  (int) (advertHeight * scale + 0.5);
		
		// Holds the placeholder label and then the ad view; its id 500 is later used to place the
		// close button to its right.
		advertLinearLayout = new RelativeLayout(baseContext);
		
	
		
		 advertParams = new RelativeLayout.LayoutParams//
				(width, height);
		
		advertParams.addRule(RelativeLayout.CENTER_HORIZONTAL); // 
		
		advertLinearLayout.setLayoutParams(advertParams); // parent
		
	
		
		
		// Placeholder shown until an ad arrives; the Amazon load callback removes it.
		myTextView = new TextView(baseContext); 
		myTextView.setText("ADVERTISING SPACE"); 
		myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		myTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		pixelSize = (int) scale * baseContext.getResources().getDisplayMetrics().scaledDensity; 
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				width,
				
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		advertLinearLayout.addView(myTextView,textParams);// 
	// first set up the listener 
		
		if(store.contentEquals("amazon")){
	      AdRegistration.enableTesting(true);  // must come first 
			
			AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY"); 
			
			AdRegistration.enableLogging(loggingEnabled); // for debugging only end
			
			
			  // The Amazon view is always requested at 320 by 50, even when largeAdvert sized the
			  // slot for a leaderboard.
			  amazonAdView = new AdLayout( myActivity, AdSize.SIZE_320x50 );

			  advertLinearLayout.addView(amazonAdView);
			  
			      targetOpt = new AdTargetingOptions();
			      
			      amazonAdView.loadAd( targetOpt );
			      
	
			      
			      amazonAdView.setListener(new AdListener() {
			          @Override
			          public void onAdFailedToLoad( AdLayout view, AdError error ) {

			          }

			          @Override
			          public void onAdLoaded( AdLayout view, AdProperties adProperties ) {
			              Log.d( "Advertising", "onAdloaded" );
			              // Clearing the container drops the placeholder label and the earlier
			              // copy of amazonAdView, so the view is attached once when it is
			              // re-added.
			              advertLinearLayout.removeAllViews(); 
			              // Add the AdLayout to the View Hierarchy only after it has loaded
			              // an ad.
			              advertLinearLayout.addView( amazonAdView );
			              // mainLayout is assigned further down the constructor, so this callback
			              // depends on running after construction has finished.
			              mainLayout.invalidate();
			              
			              
			          }

			          @Override
			          public void onAdExpanded( AdLayout view ) {
			          }

			          @Override
			          public void onAdCollapsed( AdLayout view ) {

			          }
			      } );
			      
		
		}
	else if (store.contentEquals("play")){ 
		
		adView = new BannerView( baseContext  ); // banner 
		
		
	
	    // networkLocationListener also updates userSettings; the banner is given this same
	    // instance.
	    userSettings = new UserSettings(); 
		adSettings = new AdSettings(); 
		// The banner settings take the pixel size computed above, not dp.
		adSettings.setBannerHeight(height); 
		adSettings.setBannerWidth(width); 
		adSettings.setPublisherId(923873525); 
		adSettings.setAdspaceId(65817414); 
		if(largeAdvert) 		adSettings.setAdDimension(AdDimension.LEADERBOARD);	else
		adSettings.setAdDimension(AdDimension.DEFAULT); 
		
		adSettings.setAdType(AdType.ALL);
		adSettings.setDimensionStrict(true); // won't accept advert that doesn't fill space
		
		adView.setAdSettings(adSettings); 
		adView.setUserSettings(userSettings); 
		adView.setAutoReloadFrequency(20);
		adView.asyncLoadNewBanner();
		advertLinearLayout.addView(adView); 
		adView.addAdListener(new AdListenerInterface(){
			
			
			
			// On an error code, with myActivity set, a new banner is requested at once; otherwise
			// mainLayout is invalidated so the received banner is redrawn.
			public void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner)
					throws AdReceiveFailed {

				// Handling the case when the ad is not loaded successfully.
				if (receivedBanner.getErrorCode() != ErrorCode.NO_ERROR && myActivity != null) {
					Log.d("Advertising", "Error Loading banner" ); 
					adView.asyncLoadNewBanner();

				} else {
					
					Log.d("Advertising", " Loaded banner, try to show" ); 
					mainLayout.invalidate();
					
				}
			}
			
		}); // end of listener
		
		
	} // end if play
	
	else if ( store.contentEquals("china"))
	{
		Log.d("Advertising", "This Far3");
			 // Registers the application context with CnAgent before the AdWhirl layout is built.
			 CnAgent.register(myActivity.getApplicationContext());
		Log.d("Advertising", "This Far4");
	
			AttributeSet attrs = AdWhirlLayout.attrs;
			
				 chinaAdView = new AdWhirlLayout(myActivity, AdWhirlLayout.attrs);
				 chinaAdView.setGravity(Gravity.BOTTOM);
				
				advertLinearLayout.addView(chinaAdView);
				Log.d("Advertising", "This Far6");
		
			}	
		 
	
		advertLinearLayout.setId(500); // as a way of connecting to the button for a proper view 
		
		 mycloseAdBtn = new ImageButton(baseContext);
		 // Despite the names, iconheight (60 dp) becomes the button's width and iconwidth (30 dp)
		 // its height, giving a 60 by 30 dp box; at density 2 that is 120 by 60 px.
		 int iconheight = (int)  (60 * scale); 
		int iconwidth  = (int) (30 * scale); 
		mycloseAdBtn.setBackgroundDrawable(baseContext.getResources().getDrawable(R.drawable.button_selector));
		RelativeLayout closeButtonLayout = new RelativeLayout(baseContext);
		
		closeButtonLayout.addView(mycloseAdBtn, new RelativeLayout.LayoutParams(iconheight, iconwidth));
		
		RelativeLayout.LayoutParams closeParams =(
				new  RelativeLayout.LayoutParams(iconheight,iconwidth));
		closeParams.height = iconwidth; 
		closeParams.width = iconheight; 
		
		
		closeButtonLayout.setLayoutParams(closeParams);
		
		// Places the close button box right of the view with id 500, the advert container.
		closeParams.addRule(RelativeLayout.RIGHT_OF,500); 
		 // The outer strip is widened by the button width: a 640 px small banner at density 2
		 // becomes 760 px.
		 width  += iconheight; 
		 mainLayout = new RelativeLayout(baseContext);
		 RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
					width,height);
		 
		 mainLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 // The strip is centred and pinned to the bottom of the parent that getView() is added to.
		 mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		  mainLayout.setLayoutParams(mainLayoutParams);
			
		  mainLayout.addView(advertLinearLayout);
		  mainLayout.addView(closeButtonLayout);
		
		
		// now setup the close button 
		  mycloseAdBtn.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				// The strip is hidden only when the app is pro and closeEnabled is true; with
				// closeEnabled declared false, the click leaves it visible.
				if(EngineData.isPro()){
					if(closeEnabled){	
					mainLayout.setVisibility(View.GONE); 
					mainLayout.invalidate(); 
					
					}
					
					
					}
				
				}
	
			}); // end listener 
			
	
		
			   {
					  // Location is wired only when GPS is enabled; the network provider is not
					  // consulted here.
					  if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){	
						  Log.d("Advertising", "setup GPS location"); 
				      
				      if(advertisingAgency.contentEquals("smaato"))
				      {
				    	  // GPS fixes arrive at most every adRefresh ms and after 50 m of
				    	  // movement; the last known fix, if any, seeds the banner straight away.
				    	  locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  adRefresh, 50, networkLocationListener);
				    	  if ( locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)!= null)
				    	  {
				    		  updateLocation ( locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)); 
				    	
				    	  
				      }
				    
				      }
				      if(advertisingAgency.contentEquals("amazon"))
				      {
				      	// Turns on geolocation in targetOpt, the same object passed to every
				      	// Amazon loadAd call.
				      	targetOpt.enableGeoLocation( true );
				      }
					  }
			   }
		} // end of constructor 
	
	/**
	 * Copies a fix into the smaato banner's user settings; for other agencies, or without a
	 * banner, it only logs.
	 */
	private void updateLocation(Location location) {
		
		
		Log.d("Advertising", "NEW LOCATION") ; 	
		 if ( advertisingAgency.contains("smaato") && adView != null){ 
		
		adView.getUserSettings().setLatitude(location.getLatitude()); 
		adView.getUserSettings().setLongitude(location.getLongitude()); 
		
					
		Log.d("Advertising", "updated location") ; 	
		 }
		// china does not use location
		
		
		Log.d("LOCATION", "Location ChangedLocation latitude" + location.getLatitude() ); 
        Log.d("LOCATION", "Location ChangedLocation latitude" + location.getLongitude() ); 
	}

	/**
	 * Returns the outer strip holding the advert container and the close button.
	 */
	public View getView() {
		
		return mainLayout;
	}
	
	/**
	 * For amazon, loads an ad at once and, on the first call, posts a chain that reloads after 3 s
	 * and then every 20 s; for play it requests a new banner; china does nothing here.
	 */
	public void loadMyAdvert(){ 
		if(store.contentEquals("amazon")) {	amazonAdView.loadAd(targetOpt);
		
		
		Log.d("Advertising", "Load advert"); 
		// now set a timer for each 20 seconds. reloading is set as the chain starts, so later
		// calls, such as onResume's right after onCreateView's, do not start a second chain.
		if (!reloading) { reloading = true;
		 r=new Runnable()
        {

            // Reposts itself after each load, so the chain runs until end() removes r from the
            // handler.
            public void run()
            {
                {
                    reloading = true;
                    amazonAdView.loadAd(targetOpt);
                    // now wait 20 seconds until restart again 
                    handler.postDelayed( this, 1000 * 20 ); 
                    Log.d("Advertising", "loading Banner"); 
                }
            }
        };
        handler.postDelayed( r, 3000 ); }
        
		
		}
		
		 if(store.contentEquals("play"))	
	     {
	     	adView.asyncLoadNewBanner(); 
	     }
		
		
		
		}
	
	
	/**
	 * Destroys the store's ad view, stops the Amazon chain and clears reloading, then removes the
	 * location listener whatever the store.
	 */
	public void end(){
		
		
	if(store.contains("amazon")){
		
		  amazonAdView.destroy();
		 
	    // Removing r cancels the pending post, which ends the self-reposting chain.
	    handler.removeCallbacks( r );		
		 reloading = false; 
		}
	  if(store.contentEquals("china")) chinaAdView.destroy();
	   
	  locationManager.removeUpdates(networkLocationListener);
	}



}
