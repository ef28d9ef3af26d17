/*
 * Dialog click listener whose onClick does nothing for any button.
 */
package interfaces;

import android.content.DialogInterface;

public class CustomListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
