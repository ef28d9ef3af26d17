/*
 * A dialog saying that a feature needs the pro version, with a caller-supplied message.
 * newInstance stores the message and the activity in static fields that onCreateDialog and the OK
 * handler later read. OK opens the store URL from AppStoreHelper, or shows a toast when there is
 * none. Cancel only closes the dialog.
 */
package nz.co.ma.drum_r.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import nz.co.belrilix.android.newagedrumsBeta.R;

import promotion.AppStoreHelper;

public class NotProDialog extends DialogFragment {
	private static Activity myContext;
	public Dialog myDialog;
	private static String myMessage;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		myDialog = createDialog();
		// Together with setCancelable(false) on the builder, this means only the two buttons close
		// the dialog.
		myDialog.setCanceledOnTouchOutside(false);
		return myDialog;
	}

	private Dialog createDialog() {




		return new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.pro_feature))
		.setMessage(myMessage)
		.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This uses the activity stored by newInstance, not getActivity().
				goToPro(myContext);

			}

		})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		}).setCancelable(false).create();
	}


	public static NotProDialog newInstance(Activity context, String message) {
		NotProDialog expro = new NotProDialog();
		// The fields are static, so a later newInstance call overwrites the message and activity
		// for any dialog not yet built.
		myMessage = message;
		myContext=context;
		return expro;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void goToPro( Context myContext2) {
		String myStore  = AppStoreHelper.getProURL();
		// When the URL is null, the no_pro toast is shown instead of a browser intent.
		if (myStore!=null) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(myStore));
			myContext2.startActivity(browserIntent);
		}else{
			Toast.makeText(myContext2, getString(R.string.no_pro), Toast.LENGTH_LONG).show();
		}
	}

}
