/*
 * Builds a dialog for adding a drum to the current kit. The user names it, picks an image from a
 * horizontal gallery and a sound from a spinner, and sets volume, tuning, pressure and the pitch
 * and random flags. newInstance must run first: it stores the engine data and edit flag in static
 * fields and sizes the image and layout arrays. onCreateDialog then inflates the layout, finds the
 * controls, and fills the spinner and gallery. The OK button only closes the dialog once the name
 * passes its checks. Dismissing it passes the selected sound to the sound player.
 */
package nz.co.ma.drum_r.drums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Random;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.StaticValues;
import nz.co.ma.drum_r.user.NotProDialog;
import nz.co.belrilix.android.newagedrumsBeta.R;

import sound.selectWav;

/**
 * A support-library dialog fragment whose shared state lives in static fields, so each new
 * instance overwrites what an earlier one set.
 */
public class NewDrum extends DialogFragment {

	protected EditText name;
	protected Spinner sounds;
	protected SeekBar volume;
	protected SeekBar tuning;
	protected SeekBar pressure;
	protected CheckBox pitchBol;
	protected CheckBox randomBol;

	protected LinearLayout linearGallery;

	protected Button deleteBtn;

	private ArrayAdapter<String> spinnerArrayAdapter;

	/**
	 * One wrapper view per gallery image, indexed like imageName, so setBackGround can highlight
	 * by index.
	 */
	protected static LinearLayout layout[];

	private TextView noname;

	/**
	 * True when the dialog edits the kit's selected drum; this lets the drum keep its own name.
	 */
	protected static boolean isedit;

	/**
	 * Index into imageName of the highlighted image; save stores that name with the drum.
	 */
	protected static int selectedImage;

	protected static EngineData myEngineData;

	protected static Bitmap[] drumImage;

	private Activity myContext;

	protected View view;

	// A full press until a touch gives its own, as a key or accessibility click has none.
	private MotionEvent myPressEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);

	private Button preiviewBtn;

	private Button customsound;

//---------------------------------------------------------------
//	override and create
//---------------------------------------------------------------
	
	@Override
	public void onResume() {
		Log.d("newDrum", "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("newDrum", "onStart");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Dialog);

	}
	
	//call this to create a new drumdialog
	
	public static DialogFragment newInstance(EngineData newEngineData,
			boolean createEditDelete) {
		// Static fields are set here rather than on the instance, so onCreateDialog can read them
		// on whatever instance the framework builds.
		DialogFragment f = new NewDrum();

		isedit = createEditDelete;
		myEngineData = newEngineData;
		// Both arrays take imageName's length, so image, wrapper and name share index i.
		drumImage = new Bitmap[myEngineData.myCurrentSettings.imageName.length];
		layout = new LinearLayout[drumImage.length];
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater factory = LayoutInflater.from(getActivity());
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Dialog);
		view = factory.inflate(R.layout.newdrum, null);

		// Controls must be found before defaults and listeners are applied, since those read the
		// fields filled here.
		getControls();

		// default drumkit values

		deleteBtn.setVisibility(View.INVISIBLE);

		pressure.setProgress(30);
		tuning.setProgress(50);
		volume.setProgress(100);

		createAdapters();

		// This also stores the activity in myContext, which addGallery needs, so it has to run
		// before addGallery.
		createListeners();

		linearGallery = (LinearLayout) view.findViewById(R.id.gallery);

		volume.setMax(100);
		tuning.setMax(100);
		pressure.setMax(100);

		// Fills drumImage and layout, which setBackGround below indexes; at least one image name
		// is needed, since it highlights index 0.
		addGallery(linearGallery);

		// Show selected
		setBackGround(0);

		final Dialog myDialog = createDialog(view);

		myDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button b = ((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_POSITIVE);
				// Replacing the positive button's listener after showing stops AlertDialog from
				// closing on every click, so a bad name leaves the dialog open with a message.
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// An empty name shows the no-name message, a taken name shows the
						// name-in-use message, and only a valid name saves and dismisses.
						if (name.getText().length() != 0) {
							if (nameAvailible()) {
								Log.d("New Drum", "name not in use");
								save();
								myDialog.dismiss();
							} else {
								Log.d("New Drum", "name in use");
								noname.setText(getString(R.string.name_in_use));
								noname.setVisibility((View.VISIBLE));
							}

						} else {

							noname.setText(getString(R.string.export_no_file_name));
							noname.setVisibility((View.VISIBLE));
						}

					}

					private boolean nameAvailible() {

						// A new drum, or an edited drum whose name changed, must be unique in the
						// kit. An edited drum keeping its name passes: renaming "Kick" to "Kick"
						// skips the uniqueness check.
						if (!isedit
								|| !myEngineData.currentDrumkit.drums
										.get(myEngineData.currentDrumkit.selectedDrum).name
										.contentEquals(name.getText().toString())) {

							return myEngineData.currentDrumkit
									.uniqueName(name.getText().toString());

						} else
							return true;

					}
				});
			}
		});

		return myDialog;

	}

	void save() {
		// Finds a free spot for an 82 dp drum; the same 82 is converted to pixels as the drum's
		// size.
		Point tempPoint = myEngineData.currentDrumkit
				.findNewDrumSpace(82);

		// Slider values become fractions of 100: tuning 50 gives 0.5, volume 100 gives 1.0,
		// pressure 30 gives 0.3.
		myEngineData.currentDrumkit.addDrum(name.getText().toString(),
				tempPoint.x, tempPoint.y,
				StaticValues.DPtoPixels(82),
				myEngineData.myCurrentSettings.imageName[selectedImage],

				sounds.getSelectedItem().toString(),
				(float) tuning.getProgress() / 100,
				pitchBol.isChecked(),
				randomBol.isChecked(),
				(float) (volume.getProgress() / (double) 100),
				(float) pressure.getProgress() / 100
				);
	}

	protected Dialog createDialog(View view) {

		// Both buttons' handlers are empty. OK is rewired in onShow, and Cancel relies on
		// AlertDialog closing itself.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.add_new_drum))
				.setView(view)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// overridden in onshow
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// dismiss handled by default
							}
						}).create();
	}


	protected void addGallery(LinearLayout gallery) {

		int i;

		for (i = 0; i < drumImage.length; i++) {
			// Each name resolves as "drawable/<name>" in the app package; the decoded bitmap
			// becomes gallery entry i.
			String location = "drawable/";
			location += myEngineData.myCurrentSettings.imageName[i];

			final int id;
			id = myContext.getResources().getIdentifier(location, null,
					myContext.getPackageName());

			drumImage[i] = BitmapFactory.decodeResource(
					myContext.getResources(), id);

			gallery.addView(insertPhoto(drumImage[i], i));
		}

	}

	protected void setBackGround(int i) {

		// All wrappers reset to grey first, so only the clicked one ends up blue.
		for (int j = 0; j < layout.length; j++) {
			layout[j].setBackgroundColor(Color.rgb(230, 230, 230));
		}

		layout[i].setBackgroundColor(Color.rgb(63, 169, 245));
		selectedImage = i;

		Log.d("New Drum", "selected" + i);
	}

	View insertPhoto(Bitmap bitmap, int i) {

		// Each image sits in a padded, centred wrapper; the wrapper's background colour shows
		// whether it is selected.
		layout[i] = new LinearLayout(getActivity().getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(1, 1, 1, 1);
		layout[i].setLayoutParams(layoutParams);
		layout[i].setPadding(10, 10, 10, 10);
		layout[i].setBackgroundColor(Color.rgb(230, 230, 230));
		layout[i].setGravity(Gravity.CENTER);

		ImageView imageView = new ImageView(getActivity().getApplicationContext());

		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);

		layout[i].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The click selects by the index this wrapper was built with, not by its position
				// in the gallery.
				setBackGround(i);

			}
		});

		layout[i].addView(imageView);

		return layout[i];
	}

	/**
	 * Passed to the custom-sound dialog; when that dialog reports back, the spinner jumps to its
	 * last entry.
	 */
	public class DialogFragmentDismissHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Log.d("EditDrum", "dialog dismissed");
			sounds.setSelection(spinnerArrayAdapter.getCount() - 1);
		}
	}

	private void getControls() {
		preiviewBtn = (Button) view.findViewById(R.id.previewBtn);
		deleteBtn = (Button) view.findViewById(R.id.deleteBtn);
		name = (EditText) view.findViewById(R.id.edt_name);
		noname = (TextView) view.findViewById(R.id.no_drum_name);

		volume = (SeekBar) view.findViewById(R.id.volume_seek);
		tuning = (SeekBar) view.findViewById(R.id.tuning_seek);
		pressure = (SeekBar) view.findViewById(R.id.presure_seek);

		pitchBol = (CheckBox) view.findViewById(R.id.pitch_check);
		randomBol = (CheckBox) view.findViewById(R.id.random_check);

		customsound = (Button) view.findViewById(R.id.customsound);

	}

	private void createAdapters() {
		sounds = (Spinner) view.findViewById(R.id.sound_spinner);

		// The spinner lists the settings' customLocations strings, and save and preview use the
		// selected string as the sound.
		spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,
				myEngineData.myCurrentSettings.customLocations);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerArrayAdapter.setNotifyOnChange(true);

		sounds.setAdapter(spinnerArrayAdapter);

		sounds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Reapplies the position the user chose; the log records the index.
				sounds.setSelection(position);
				Log.d("EditDrum", "ItemSelected" + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void createListeners() {
		myContext = getActivity();

		// Clearing focus and hiding the keyboard keeps the soft keyboard from covering the dialog
		// as it opens.
		name.clearFocus();

		InputMethodManager in = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(
				name.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		customsound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// Only pro users reach the custom-sound picker; others get a dialog with the
				// pro-feature message.
				if (EngineData.isPro()) {
					DialogFragment myCustomSoundDialog = selectWav
							.newInstance(myEngineData,
									new DialogFragmentDismissHandler());
					myCustomSoundDialog.show(getFragmentManager(), "dialog");

				} else {

					final String message = getString(R.string.pro_feature);
					NotProDialog myNotPro = NotProDialog.newInstance(
							myContext, message);
					myNotPro.show(getActivity().getSupportFragmentManager(),
							"dialog");

				}
				
			}
		});

		// This keeps a copy of the latest touch, which the system recycles, so that the click
		// handler can read its pressure and size. Returning false leaves the event unconsumed, so
		// the click listener still fires.
		preiviewBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				myPressEvent = MotionEvent.obtain(event);
				return false;
			}
		});

		preiviewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				double previewVolume;

				previewVolume = volume.getProgress();
				previewVolume = previewVolume / 100;

				// Sliders map to fractions as in save: volume 80 previews at 0.8.
				double pitch = ((double) tuning.getProgress() / 100);

				double pressureAmount = pressure.getProgress();

				pressureAmount = pressureAmount / 100;

				// only pitch shift if pitch
				Random rand = new Random();

				// Without pitch the centre stays 0; with it, a random value from 0.7 up to 1.0 is
				// drawn each click, so repeated previews vary.
				double center = 0;
				if (pitchBol.isChecked()) {
					center = 0.7 + rand.nextFloat() * (0.3);
				}

				Log.d("New Drum", "sounds.getSelectedItem().toString()"
						+ sounds.getSelectedItem().toString());

				// Touch pressure and size come from the last stored press event, or the default
				// press for non-touch clicks.
				myEngineData.mySoundPlayer.playSound(
						sounds.getSelectedItem().toString(),
						myPressEvent.getPressure(), myPressEvent.getSize(),

						(float) center, pitchBol.isChecked(),
						randomBol.isChecked(), (float) previewVolume,
						(float) pressureAmount, (float) pitch, null);

			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// A target fragment, if set, is told the dialog closed, with result code 1233 and the
		// activity's intent.
		if (getTargetFragment() != null) {

			getTargetFragment().onActivityResult(getTargetRequestCode(),
					1233, getActivity().getIntent());
			Log.d("QuantizeDialog", "onDismiss");
		}

		// This runs on every dismissal, Cancel included, so the selected sound is always passed to
		// the player.
		myEngineData.mySoundPlayer.addSound(sounds.getSelectedItem()
				.toString());
		
		super.onDismiss(dialog);

	}

}
