package sound;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import nz.co.ma.drum_r.EngineData;
import nz.co.belrilix.android.newagedrumsBeta.R;

public class selectWav extends DialogFragment {
	/**
	 * Static fields are set by newInstance and shared by every instance.
	 */
	private static EngineData myEngineData;
	public String wavFile;
	private ListView myListBrowser;
	private View view;
	private static Handler myhandler;
	@Override
	public void onDestroy() {
		// The handler gets message 0 whenever the fragment is destroyed, if newInstance gave one.
		if (myhandler != null)
			myhandler.sendEmptyMessage(0);
		Log.d("SelectWav", "Destroyed");
		super.onDestroy();
	}

	protected boolean selectionValid;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Inflate the view
		view = LayoutInflater.from(getActivity()).inflate(R.layout.select_wav, null);

		// Put the list into a global variable so I can access it later
		myListBrowser = (ListView) view.findViewById(R.id.mylistbrowser);
		myListBrowser.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


		// Browsing starts at the filesystem root.
		getFiles(new File("/").listFiles());

		fStack = new ArrayList<File>();

		// What to do when a user clicks an item in the list
		myListBrowser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private File file;
			private int lastpos;

			public void onItemClick(AdapterView<?> arg0, View v, int position,
									long id) {
				int selectedRow = (int) id;
				// Row 0 is the empty_dir entry getFiles puts first; it acts as "up".
				if (selectedRow == 0) {
					// go up one directory
					if (fStack.size() >= 1)
						fStack.remove(fStack.size() - 1);

					// An empty stack means the root is showing again.
					if (fStack.size() == 0)
					{
						Log.d("MainActivity", "createnewbaseFile");
						getFiles(new File("/").listFiles());
						return;
					} else {
						getFiles(fStack.get(fStack.size() - 1).listFiles());
					}
				} else {
					// getFiles adds the header first, so row i maps to items index i.
					file = new File(items.get(selectedRow));

					if (file.canRead()) {
						// Check if its a sound file
						if (file.getName().contains(".wav")) {
							Log.d("MainActivity", "sucessssssss");
							v.setBackgroundColor(Color.rgb(194, 255, 194));
							// Clears the highlight of the previously chosen row.
							if (arg0.getChildAt(lastpos - arg0.getFirstVisiblePosition()) != null)
								arg0.getChildAt(lastpos - arg0.getFirstVisiblePosition()).setBackgroundColor(
										Color.rgb(255, 255, 255));
							Log.d("MainActivity", "sucessssssss");
							lastpos = position;
							selectionValid = true;
							wavFile = file.getPath();

							Log.d("MainActivity", "path to load" + file.getPath());
						}

						// Just add the file to the stack and continue
						if (file.isDirectory()) {
							selectionValid = false;
							fStack.add(file);
							getFiles(file.listFiles());
						}
					} else {
						Toast t = Toast.makeText(getActivity(),
								"File inaccessable", Toast.LENGTH_LONG);
						t.show();
					}

				}
			}
		});

		return createDialog(view);
	}

	private ArrayList<File> fStack;
	private ArrayList<String> items;

	private void getFiles(File[] listFiles) {
		items = new ArrayList<String>();
		// This entry must stay first; the click handler treats row 0 as "up".
		items.add(getString(R.string.empty_dir));
		// A folder whose listing is refused gives null, and shows only the "up" entry.
		if (listFiles != null)
		for (File file : listFiles) {
			items.add(file.getPath());
		}

		// Once the items have been set up, create the list adapter and show
		// it on the screen
		ArrayAdapter<String> fileList = new ArrayAdapter<String>(getActivity(),
				R.layout.file_list_row, items);

		myListBrowser.setAdapter(fileList);

	}

	private Dialog createDialog(View view) {
		return new AlertDialog.Builder(getActivity()).setTitle("Load Custom Sound")
				.setView(view)
				.setPositiveButton("Select", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// selectionValid is true only while the last chosen item was a .wav file.
						if (selectionValid) { // then they selected
							// something, add to
							// global collections
							EngineData.myCurrentSettings.addSoundFile(wavFile);
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
	}


	/**
	 * Stores the handler and data statically before the fragment exists.
	 */
	public static DialogFragment newInstance(EngineData engineData, Handler handler) {
		myhandler = handler;
		DialogFragment d = new selectWav();
		myEngineData = engineData;
		return d;
	}
}
