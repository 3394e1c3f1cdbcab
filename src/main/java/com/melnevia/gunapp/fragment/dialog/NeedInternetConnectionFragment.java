/*
 * Builds the dialog shown when a weapon can't be fetched without an internet connection. It has a
 * fixed message and a single OK button.
 */
package com.melnevia.gunapp.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.melnevia.gunapp.R;

public class NeedInternetConnectionFragment extends SherlockDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setMessage(R.string.need_internet_connection)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissing the fragment, rather than only the dialog, removes it from
                        // the fragment manager. Without that, it would be shown again when the
                        // activity is recreated.
                        dismiss();
                    }
                });
        return builder.create();
    }
}
