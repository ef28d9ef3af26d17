package nz.co.ma.drum_r.playground;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import nz.co.ma.drum_r.EngineData;
import nz.co.belrilix.android.newagedrumsBeta.R;

import util.Advertising;

/**
 * Implements the fragment that serves to display the 'playground' audio for
 * building up beat loops. The playground is itself a surface whose updates
 * are handled on its own thread, with an advert shown for non-pro users.
 * 
 * 
 */
public class PlaygroundFragment extends Fragment {
	/**
	 * These are static, so the loop and its flag outlive a fragment instance. While the flag is
	 * set, no second PlaygroundLoop is built.
	 */
	private static PlaygroundLoop myPlaygroundLoop;
	public static EngineData myEngineData;
	private View myFragmentView;
	private static boolean surfaceCreated;
	private static Advertising myAdvert;

	private RelativeLayout myRelativeLayout;

	private OnAttachedListener mListener;

	public interface OnAttachedListener {
		public void onAttached(String fragmentString);
	}

	/**
	 * Used so that the main activity can know when we are attached to the main
	 * activity
	 * 
	 */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnAttachedListener, because onCreateView calls it.
			mListener = (OnAttachedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAttachedListener");
		}
	}

	@Override
	public void onDestroy() {
		surfaceCreated = false;
		myRelativeLayout.removeAllViews();
		if(myAdvert != null){
			myAdvert.end();
		}
		super.onDestroy();
	}

	/**
	 * marks the playground surface as needing to be recreated when the
	 * fragment is resumed
	 * 
	 */
	@Override
	public void onPause() {
		// Clearing the flag makes onResume build a fresh loop.
		surfaceCreated = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!surfaceCreated) {
			// The new loop takes the old one's place under the advert.
			myRelativeLayout.removeView(myPlaygroundLoop);
			myPlaygroundLoop = new PlaygroundLoop(getActivity()
					.getApplicationContext());
			myPlaygroundLoop.getThread().setRunning(true);
			surfaceCreated = true;
			myRelativeLayout.addView(myPlaygroundLoop, 0);
			myPlaygroundLoop.setEngineData(myEngineData);
		}
		// An advert reloads on resume only if one was created and the user is still not pro.
		if(myAdvert!=null){
			if(!myEngineData.isPro()){
			myAdvert.loadMyAdvert();
			}
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		myFragmentView = inflater.inflate(R.layout.playground, container, false);
		myRelativeLayout = (RelativeLayout) myFragmentView
				.findViewById(R.id.relative);

		if (!surfaceCreated) {

			myPlaygroundLoop = new PlaygroundLoop(getActivity()
					.getApplicationContext());
			myPlaygroundLoop.getThread().setRunning(true);
			surfaceCreated = true;
		}
		// A loop that setEngineData built before this view is added here too.
		myRelativeLayout.addView(myPlaygroundLoop);

		mListener.onAttached("PlaygroundFragment");
		if (!myEngineData.isPro()) {
			if (myAdvert != null) {
				myAdvert.end();
			}
			myAdvert = new Advertising( getActivity()
					.getApplicationContext(), getActivity(), myEngineData);
			myAdvert.loadMyAdvert();
			myRelativeLayout.addView(myAdvert.getView());
		}

		return myFragmentView;
	}

	/**
	 * adds a reference to the main engine data of the application
	 * 
	 * @param engine
	 */

	public void setEngineData(EngineData engine) {
		// The fragment must be attached, since a loop may be built from getActivity here.
		// onCreateView reads the engine, so this call must come before it, on this or an earlier
		// instance.
		myEngineData = engine;
		if (!surfaceCreated) {

			myPlaygroundLoop = new PlaygroundLoop(getActivity()
					.getApplicationContext());
			myPlaygroundLoop.getThread().setRunning(true);
			surfaceCreated = true;
		}

		myPlaygroundLoop.setEngineData(engine);

	}

}
