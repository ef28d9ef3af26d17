/*
 * Hosts the composer's drawing surface, a ComposerLoop, in a RelativeLayout, with an advert view
 * on top for non-pro users. The loop, the inflated view and the surfaceCreated flag are static, so
 * every instance shares them. onCreateView builds the first loop; onPause clears the flag, and
 * onResume then builds a fresh loop and starts its thread. setEngineData, reached through the host
 * once the fragment reports itself attached, passes the engine to the loop and registers a
 * callback that rebuilds the loop's canvas when new data loads. onDestroy stops the loop's thread
 * and ends the advert.
 */
package nz.co.ma.drum_r.composer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import interfaces.DataChanged;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.playground.PlaygroundFragment;
import nz.co.belrilix.android.newagedrumsBeta.R;

import util.Advertising;

public class ComposerFragment extends Fragment {
	private PlaygroundFragment.OnAttachedListener mListener;

	public static ComposerLoop myComposerLoop;

	private Advertising myAdvert;

	private Context myContext;

	private FragmentManager fragmentManager;

	private static boolean surfaceCreated = false;

	private static View myFragmentView;

	private EngineData myEngineData;

	public ComposerFragment(EngineData data) {
		myEngineData = data;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener; otherwise attaching fails with a message
			// naming the activity.
			mListener = (PlaygroundFragment.OnAttachedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnAttachedListener");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {

			// Only this result code acts, whatever the request code is; it asks the engine for new
			// data.
			case 1233:

				Log.d("ComposerFragment", "dismissed edit drum");

				myEngineData.newData();
				break;

			default:
				break;
		}

	}

	@Override
	public void onDestroy() {
		Log.d("Composer", "onDestroy");

		myComposerLoop.getThread().setRunning(false);

		if (myAdvert != null) {
			myAdvert.end();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.d("Composer", "onPause");

		surfaceCreated = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Composerfragment", "onResume");

		// After a pause the flag is false, so a new loop is built and its thread is started here.
		// It takes the old loop's place under the advert; taking the old one out ends its thread.
		if (!surfaceCreated) {
			RelativeLayout myRelativeLayout = (RelativeLayout) myFragmentView.findViewById(R.id.relative);
			myRelativeLayout.removeView(myComposerLoop);
			myComposerLoop = new ComposerLoop(getActivity(), myEngineData);
			myComposerLoop.setEngineData(myEngineData);
			myComposerLoop.getThread().setRunning(true);
			surfaceCreated = true;
			myRelativeLayout.addView(myComposerLoop, 0);
		}

		// The advert is reloaded only if one was built and the user is still not pro.
		if (myAdvert != null) {
			if (!EngineData.isPro()) {
				myAdvert.loadMyAdvert();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d("Composer", "onCreateView - view is drawn");

		myFragmentView = inflater.inflate(R.layout.composer, container, false);

		RelativeLayout myRelativeLayout = (RelativeLayout) myFragmentView.findViewById(R.id.relative);

		// The loop must exist before onAttached is called, because the host answers with
		// setEngineData, which calls into myComposerLoop.
		if (!surfaceCreated) {
			myComposerLoop = new ComposerLoop(getActivity(), myEngineData);
			myRelativeLayout.addView(myComposerLoop);
			mListener.onAttached("composer");
			surfaceCreated = true;
		}

		// Because it is added after the loop, the advert view lies above it; onResume inserts new
		// loops at index 0 to keep that order.
		if (!EngineData.isPro()) {
			// advertising
			myAdvert = new Advertising(getActivity().getApplicationContext(), getActivity(), myEngineData);
			myAdvert.loadMyAdvert();
			myRelativeLayout.addView(myAdvert.getView());
		}

		return myFragmentView;

	}

	public void setEngineData(EngineData engine) {
		myEngineData = engine;
		fragmentManager = fragmentManager;
		myContext = myContext;

		myComposerLoop.setEngineData(engine);
		myEngineData.setOnNewDataLoaded(new DataChanged() {

			@Override
			public void onDataLoaded() {
				Log.d("ComposerFragment", "new Data");
				myComposerLoop.reMake(getActivity(), myEngineData);

			}
		});
		Log.d("ComposerFragment", "setEngineData");

	}

}
