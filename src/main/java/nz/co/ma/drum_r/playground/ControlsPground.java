/*
 * Runs the playground's transport bar, which holds record, play/pause, stop, a seek bar, a time
 * readout and an arrow that slides the bar off screen and back. Every control acts on the HitStack
 * held by the shared EngineData. setEngineData must run before onResume or any click, because
 * those paths use myEngineData without a null check. setEngineData also registers the playback
 * callbacks, which post their UI work with runOnUiThread. The slide effect has no animation
 * object: a Handler re-posts a Runnable every 5 ms that moves the layout margins 100 px per tick.
 * Ending a fresh recording calls newRecordingFinished, which aligns the recorded hits to a
 * detected beat.
 */
package nz.co.ma.drum_r.playground;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.user.NotProDialog;
import nz.co.belrilix.android.newagedrumsBeta.R;

import sound.HitStack;
import sound.PlaybackUpdate;
import sound.ProcessAudio;

/**
 * 
 * Used with the playground fragment to create and manage the control interface.
 * Contains code designed to make controls that slide out on differently
 * dimension screens
 * 
 * 
 */

public class ControlsPground extends Fragment {
	/**
	 * Static, so every instance and every listener below shares the engine passed to the most
	 * recent setEngineData call.
	 */
	private static EngineData myEngineData;
	/**
	 * Working margin for the slide. It is seeded on each arrow click and moves by 100 px per tick.
	 */
	private int leftMar;
	/**
	 * Direction flag that onClick flips after posting the first tick, so the Runnable reads the
	 * new value. True means the bar is moving out or is already out.
	 */
	private boolean slideOut = false;
	private TranslateAnimation animOut;
	/**
	 * Gate for the slide Runnable. Ticks do nothing once this is true, which stops the self
	 * re-posting chain.
	 */
	private boolean finishedAnimation;
	private static RelativeLayout myFragmentLayout;
	private static FragmentManager fm;
	private static ImageButton arrow, playPause, stop, record;
	private static SeekBar prog;
	private static AlphaAnimation animation;
	private static TextView time;
	/**
	 * Scratch values rewritten by formatTime on every time update.
	 */
	private static long seconds, minutes, curentTimeMilli, milli;
	private static String timeCode, temp;
	/**
	 * True while a recording started from a cleared or empty stack is in progress. Stop and the
	 * second record press use it to decide whether to align beats.
	 */
	private boolean recordNewData;

	private FrameLayout.LayoutParams lParams;
	/**
	 * Flipped by onPlaybackComplete. The seek listener declares its own field with the same name,
	 * which hides this one there.
	 */
	private static boolean playing;

	@Override
	public void onDestroy() {

		// Turns recording off so the HitStack is not left recording after the controls are
		// destroyed.
		if (myEngineData.myHitStack.getRecording()) {
			myEngineData.myHitStack.setRecording(false);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		myEngineData.playGroundUpdateThread();
		super.onResume();

	}

	/**
	 * creates the layout from the layout file. It then sets up the interface
	 * components by linking the visual components to their associated class
	 * variables and setting up their listeners
	 * 
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Static, so a newly created view replaces the layout that earlier instances reference.
		myFragmentLayout = (RelativeLayout) inflater.inflate(
				R.layout.pground_contrls, container, false);
		record = (ImageButton) myFragmentLayout.findViewById(R.id.record);
		playPause = (ImageButton) myFragmentLayout.findViewById(R.id.playpause);
		stop = (ImageButton) myFragmentLayout.findViewById(R.id.stop);
		arrow = (ImageButton) myFragmentLayout.findViewById(R.id.clear);
		time = (TextView) myFragmentLayout.findViewById(R.id.time);
		prog = (SeekBar) myFragmentLayout.findViewById(R.id.prog);

		// blinking record button: alpha pulses between 0.2 and fully visible
		animation = new AlphaAnimation(0.2f, 1.0f);
		// Each fade takes 50 ms and REVERSE plays it back, so the record button blinks about every
		// 100 ms until clearAnimation.
		animation.setDuration(50);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

		// Inflating with the container but without attaching builds these params from the
		// container, so the cast needs a FrameLayout parent.
		lParams = (FrameLayout.LayoutParams) myFragmentLayout.getLayoutParams();

		arrow.setOnClickListener(new View.OnClickListener() {

			private Runnable r;
			private TranslateAnimation animIn;

			public void onClick(View v) {

				if (slideOut) {
					// Uses the flag's value before this click flips it. When the bar is out,
					// movement starts from the slid-out position, for example -940 for a width of
					// 1000.
					leftMar = (-myEngineData.getWidth()) + 60;
				} else {
					leftMar = 0;
				}
				// Cleared again below after the post; both writes happen before the first tick
				// runs on this thread.
				finishedAnimation = true;

				final Handler handler = new Handler();
				r = new Runnable() {

					@Override
					public void run() {

						if (!slideOut) {

							if (!finishedAnimation) {
								// Moving back in from -940 goes -840, -740 and so on up to 60
								// after 11 ticks. Only then is it above -30, and the margins snap
								// to 0.
								leftMar = leftMar + 100;
								lParams.rightMargin = (leftMar * (-1));
								lParams.leftMargin = leftMar;
								myFragmentLayout.requestLayout();

								// The tick re-posts before its end check. The one extra tick after
								// finishing returns at once because finishedAnimation is then
								// true.
								handler.postDelayed(r, 5);

								if (leftMar > -30) {

									finishedAnimation = true;

									lParams.leftMargin = 0;
									lParams.rightMargin = 0;
									myFragmentLayout.requestLayout();
									arrow.setImageResource(R.drawable.arrow_in);

								}
							}
						} else {

							if (!finishedAnimation) {
								// Moving out from 0 with a width of 1000, the right margin grows
								// 100, 200 and on to 1100.
								leftMar = leftMar - 100;
								lParams.rightMargin = (leftMar * (-1));
								myFragmentLayout.requestLayout();
								myFragmentLayout.invalidate();
								Log.d("ControlsPground", "myFragmentLayout leftMar" + leftMar);
								Log.d("ControlsPground", "moving out" + ((-myEngineData.getWidth()) + 60));
								handler.postDelayed(r, 5);

								// Stops once past the full width, then settles at width minus 60.
								// That is the same offset configChanged reapplies.
								if (leftMar < -myEngineData.getWidth()) {

									finishedAnimation = true;

									lParams.rightMargin = (myEngineData
											.getWidth() - 60);
									myFragmentLayout.requestLayout();
									myFragmentLayout.invalidate();

									arrow.setImageResource(R.drawable.out_arrow);
								}

							}
						}

					}
				};
				handler.postDelayed(r, 5);

				// Flipped after posting; the Runnable only runs after this handler returns.
				if (slideOut) {
					slideOut = false;
				} else {
					slideOut = true;
				}
				finishedAnimation = false;

			}
		});

		prog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			boolean playing;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Remembers whether playback was running and pauses it for the drag. It is not
				// resumed in onStopTrackingTouch.
				playing = myEngineData.myHitStack.getPlaying();
				if (playing) {
					myEngineData.myHitStack.pause();
					myEngineData.setPlayChange(false);
					playPause.setImageDrawable(getResources().getDrawable(
							R.drawable.play));
				}

			}

			/**
			 * this is used to process touch on the progress seek bar to control
			 * the time line
			 * 
			 */

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser) {
					Log.d("ControlsPground", "Progress" + progress);
					// Progress is treated as a percentage of total time. For example, progress 25
					// with a total of 8000 ms sets elapsed to 2000 ms.
					myEngineData.myHitStack
							.setElapsedTime((long) ((progress / 100.0) * myEngineData.myHitStack
									.getTotalTime()));
					if (playing) {
						myEngineData.myHitStack.myAudioExport
								.setCurrentBytes();
					}

					// Seeking ends any recording in progress and stops the blink.
					if (myEngineData.myHitStack.getRecording()) {
						myEngineData.myHitStack.setRecording(false);
						record.clearAnimation();
					}

					myEngineData.playGroundUpdateThread();
				}

			}

		});

		playPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!myEngineData.myHitStack.getPlaying()) {
					playPause.setImageDrawable(getResources().getDrawable(
							R.drawable.pause));
					// lastTime is reset before every start, including a resume from pause.
					myEngineData.myHitStack.lastTime = 0;
					myEngineData.myHitStack.startPlaying(getActivity());
				} else {
					playPause.setImageDrawable(getResources().getDrawable(
							R.drawable.play));
					myEngineData.myHitStack.pause();
				}
			}
		});

		stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playPause.setImageDrawable(getResources().getDrawable(
						R.drawable.play));
				myEngineData.myHitStack.pause();
				myEngineData.setPlayChange(false);
				// Stop rewinds to zero and ends recording. Beat alignment runs only once per fresh
				// recording, because the flag is cleared afterwards.
				myEngineData.myHitStack.setElapsedTime(0);
				myEngineData.myHitStack.setRecording(false);
				myEngineData.myHitStack.myAudioExport.setCurrentBytes();
				myEngineData.playGroundUpdateThread();
				record.clearAnimation();
				if (recordNewData) {
					Log.d("ControlsPground", "recorded New Data stop");
					newRecordingFinished();
					recordNewData = false;
				}

			}
		});
		record.setOnClickListener(new View.OnClickListener() {

			private AlertDialog.Builder recordedData;

			public void onClick(View v) {

				Log.d("ControlsPground", "clicked record");

				// A stack that already has hits and is not recording gets a choice: start a new
				// recording or record over the existing hits. Any other state goes straight to the
				// toggle in the else branch.
				if (myEngineData.myHitStack.hits.size() > 0 && !myEngineData.myHitStack.getRecording()) {

					String message = getString(R.string.recorded_msg);
					recordedData = new AlertDialog.Builder(getActivity())
							.setMessage(message)
							.setPositiveButton(getString(R.string.start_new),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// Start new stops playback, resets the times, clears
											// the hits and then toggles recording.
											myEngineData.myHitStack.stop();
											recordNewData = true;
											myEngineData.myHitStack
													.setTotalTime(0);
											myEngineData.myHitStack
													.setElapsedTime(0);
											myEngineData.myHitStack.startTime = System
													.currentTimeMillis();
											myEngineData.myHitStack
													.getTotalTime();
											myEngineData.myHitStack.clear();
											myEngineData.myHitStack
													.recordPressed(getActivity());
											myEngineData.myHitStack.clearRecord = true;
											// The blink follows whatever state recordPressed left,
											// so it only runs while recording is active.
											if (myEngineData.myHitStack
													.getRecording()) {
												record.clearAnimation();
												record.startAnimation(animation);
												
											} else {
												record.clearAnimation();
												
											}

										}
									})
							.setNegativeButton(getString(R.string.overlap),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											
												// Overlap keeps the existing hits and only toggles
												// recording.
												myEngineData.myHitStack
														.recordPressed(getActivity());
												
												if(myEngineData.myHitStack.getRecording()){
													record.clearAnimation();
													record.startAnimation(animation);
													
												}else{
													record.clearAnimation();
												}
										

										}
									});

					recordedData.show();

				} else {

					// Times reset on both presses. If recordPressed turns recording on, a fresh
					// take begins. If it turns recording off, the take is aligned and playback is
					// stopped.
					myEngineData.myHitStack.setTotalTime(0);
					myEngineData.myHitStack.setElapsedTime(0);
					myEngineData.myHitStack.startTime = System
							.currentTimeMillis();
					myEngineData.myHitStack.getTotalTime();
					myEngineData.myHitStack.recordPressed(getActivity());
					myEngineData.myHitStack.clearRecord = true;
					if (myEngineData.myHitStack.getRecording()) {
						record.clearAnimation();
						record.startAnimation(animation);
						

						recordNewData = true;
						Log.d("ControlsPground", "starting to record New Data");
					} else {
						record.clearAnimation();
						
						recordNewData = false;
						Log.d("ControlsPground", "recorded New Data");
						newRecordingFinished();

						myEngineData.myHitStack.stop();
					}
				}
			}

		});

		fm = getFragmentManager();

		return myFragmentLayout.getRootView();

	}

	/**
	 * adds a reference to the main engine data of the application
	 * 
	 * @param data
	 */

	public void setEngineData(EngineData data) {
		myEngineData = data;
		Log.d("ControlsPground", "ControlsPground");

		// Callbacks are handled only while the playground is active. Icon and readout changes are
		// posted to the UI thread.
		myEngineData.setOnPlaybackComplete(new PlaybackListener() {

			@Override
			public void onPlaybackComplete() {
				if (myEngineData.getPlaygroundActive()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							playing = !playing;
							if (playPause != null) {
								playPause.setImageDrawable(getResources()
										.getDrawable(R.drawable.play));
							}
							myEngineData.myHitStack.stop();
							myEngineData.playGroundUpdateThread();
						}
					});
				}
			}

			@Override
			public void onBpmChange(int new_bpm) {

			}

			@Override
			public void onSubDivChange(int new_subdivs) {

			}

			@Override
			public void onPlayChange(boolean playing) {

			}

			@Override
			public void onPlaybackOverRun() {

				// On overrun, recording and playback end, and total time is set directly to 15000
				// ms with elapsed time at zero.
				myEngineData.myHitStack.setRecording(false);
				myEngineData.myHitStack.setPlaying(false);
				Log.d("ControlsPground", "overrun here Controls");
				Log.d("ControlsPground", "Overtime here");

				myEngineData.myHitStack.totalTime = 15000;
				myEngineData.myHitStack.setElapsedTime(0);
				myEngineData.myHitStack.stop();
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast t = Toast.makeText(getActivity()
								.getApplicationContext(),
								getString(R.string.finish_recording),
								Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
						record.clearAnimation();
						Handler handler = new Handler();

						// After a toast, the max-time dialog follows 3000 ms later, but only if
						// the fragment is still resumed.
						handler.postDelayed(new Runnable() {
							public void run() {
								// The screen may have gone in the meantime.
								if (!isResumed())
									return;
								String message = getString(R.string.max_rcd_time);
								NotProDialog myNotPro = NotProDialog
										.newInstance(getActivity(), message);
								myNotPro.show(getFragmentManager(),
										"dialog");
							}
						}, 3000);

					}
				});

			}

		});

		myEngineData.setOnPlaybackUpdate(new PlaybackUpdate() {

			@Override
			public void timeChanged() {
				if (myEngineData.getPlaygroundActive()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							curentTimeMilli = myEngineData.myHitStack
									.getElapsedTime();

							// The readout is elapsed/total. For example, 75230 ms formats as
							// 1:15:23.
							String playedTime = formatTime(curentTimeMilli);
							String totalTime = formatTime((long) myEngineData.myHitStack
									.getTotalTime());
							timeCode = playedTime;
							timeCode = timeCode + "/";
							timeCode = timeCode + totalTime;
							time.setText(timeCode);
							// Elapsed over total, scaled to 0–100. For example, 2000 of 8000 gives
							// 25. A total of 0 with elapsed 0 gives NaN, which the int cast turns
							// into 0.
							prog.setProgress((int) (((double) myEngineData.myHitStack
									.getElapsedTime() / (double) myEngineData.myHitStack
									.getTotalTime()) * 100));

						}

						private String formatTime(long milliSeconds) {
							// The last field is hundredths of a second. For example, 5004 ms
							// becomes milli 0, seconds 5 and minutes 0, which pads to 0:05:00.
							milli = milliSeconds % 1000;
							milli = milli / 10;
							minutes = milliSeconds / 1000 / 60;
							seconds = (milliSeconds / 1000) % 60;

							temp = Long.toString(minutes);
							temp = temp + ":";
							if (seconds < 10) {
								temp = temp + 0;
							}
							temp = temp + Long.toString(seconds);
							temp = temp + ":";
							if (milli < 10) {
								temp = temp + 0;
							}
							temp = temp + milli;

							return temp;
						}

					});
				}

			}

		});

	}

	/**
	 * called if the configuration changes on the device
	 */

	public void configChanged() {
		// After a configuration change, only a slid-out bar needs its margin recomputed from the
		// current width.
		if (slideOut) {
			lParams.rightMargin = myEngineData.getWidth() - 60;
			myFragmentLayout.requestLayout();
			myFragmentLayout.invalidate();
		}
		Log.d("ControlsPground", "called");
	};

	/**
	 * Called to use the bpm algorithm to match and order the tracks after a
	 * recording has been stopped
	 * 
	 */

	private void newRecordingFinished() {
		// Alignment runs only when findBPM returns more than one id. A null or single-entry result
		// leaves the hits as recorded.
		ArrayList<Integer> hitsIDs = myEngineData.myHitStack.findBPM();
		if (hitsIDs != null) {
			if (hitsIDs.size() > 1) {

				// The aligned list replaces the hits, and reorderStack runs before newRecording is
				// flagged.
				myEngineData.myHitStack.hits = ProcessAudio.alignBeats(hitsIDs,
						myEngineData.myHitStack, myEngineData.myPlayback);

				myEngineData.myHitStack.reorderStack();
			
				myEngineData.myHitStack.newRecording = true;
			}
		}

	}

}
