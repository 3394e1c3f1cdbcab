/*
 * Shows a non-cancelable alert telling the user that external media is unavailable. Callers use
 * the static show method with their fragment manager, which builds the dialog through
 * onCreateDialog, and its single OK button dismisses the fragment.
 */
package com.melnevia.gunapp.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.melnevia.gunapp.R;

public class ExternalMemoryUnavailbleFragment extends SherlockDialogFragment {
    private static final String FRAGMENT_TAG = "ExternalMemoryUnavailable";

    public static void show(FragmentManager fragmentManager) {
        ExternalMemoryUnavailbleFragment fragment = new ExternalMemoryUnavailbleFragment();
        // Every call shows a fresh instance under the same tag, and nothing here checks whether
        // one is already on screen.
        fragment.show(fragmentManager, FRAGMENT_TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setMessage(R.string.external_media_unavailable)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        return builder.create();
    }
}
