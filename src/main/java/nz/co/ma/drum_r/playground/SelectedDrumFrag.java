/*
 * A panel that shows the selected drum's name with settings and delete buttons. It starts hidden,
 * and the drumkit-change callback that setEngineData registers shows it only when the kit has
 * drums and the playground is unlocked. Settings opens an EditDrum dialog built from the engine
 * data. Delete asks for confirmation, then removes the selected drum and selects index 0. The
 * callback and the delete handler change myFragmentView, so they rely on onCreateView having run,
 * and settings relies on setEngineData having been called.
 */
package nz.co.ma.drum_r.playground;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.drums.DrumkitInterface;
import nz.co.ma.drum_r.drums.EditDrum;
import nz.co.belrilix.android.newagedrumsBeta.R;

public class SelectedDrumFrag extends Fragment {
	private static Activity myActivity;
	private EngineData myEngineData;
	private View myFragmentView;
	private TextView selectedDrumText;
	private Button removeDrum;
	private ImageButton drumSettings;


	@Override
	public void onAttach(Activity activity) {
		myActivity=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.selected_drum, container, false);
		// The view stays hidden until drumkitChanged decides to show it.
		myFragmentView.setVisibility(View.INVISIBLE);
		selectedDrumText = (TextView) myFragmentView.findViewById(R.id.selected_drum);
		removeDrum = (Button) myFragmentView.findViewById(R.id.delete);
		drumSettings = (ImageButton) myFragmentView.findViewById(R.id.settings);

		drumSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditDrum editDrm = (EditDrum) EditDrum.newInstance(myEngineData, true);
				editDrm.show(getActivity().getSupportFragmentManager(),
						"dialog");

			}
		});
		removeDrum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String message = getActivity()
						.getString(R.string.confirm_delete_drum_warning);


				// The drum's name is appended directly to the warning text, with no separator
				// added here.
				message += EngineData.currentDrumkit.drums
						.get(EngineData.currentDrumkit.selectedDrum).name;


				AlertDialog.Builder delDrumc = new AlertDialog.Builder(
						getActivity())
				.setTitle(
						getActivity().getString(R.string.confirm_delete_drum))
						.setMessage(message)
						.setPositiveButton(
								getActivity().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// The size check keeps removeDrum from running on an empty
										// kit. After a removal, selection moves to the first drum.
										if (EngineData.currentDrumkit.drums.size() > 0) {
											EngineData.currentDrumkit.removeDrum(EngineData.currentDrumkit.selectedDrum);
											EngineData.currentDrumkit.selectedDrum(0);
										}

										// Once the last drum is removed, the view that drumkitChanged
										// shows is hidden.
										if (EngineData.currentDrumkit.drums.size() == 0) {
											myFragmentView.setVisibility(View.INVISIBLE);
										}

									}
								})
						.setNegativeButton(
								getActivity().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});


				delDrumc.show();
			}



		});





		return myFragmentView;
	}

	public void setEngineData(EngineData engineData) {
		myEngineData = engineData;

		myEngineData.onDrumkitChanged(new DrumkitInterface() {

			@Override
			public void drumkitChanged(int selectedDrum) {
				// The name shown is read from the kit's selectedDrum field, not from the
				// callback's selectedDrum argument.
				if (EngineData.currentDrumkit.drums.size() > 0 && !myEngineData.getPlaygroundLocked()) {
					myFragmentView.setVisibility(View.VISIBLE);
					selectedDrumText
					.setText(EngineData.currentDrumkit.drums
							.get(EngineData.currentDrumkit.selectedDrum)
							.getName());

				} else {
					myFragmentView.setVisibility(View.INVISIBLE);
				}

			}

		});
	}
}
