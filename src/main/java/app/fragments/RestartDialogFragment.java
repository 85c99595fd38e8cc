/*
 * Asks the user to restart and, on accept, relaunches the hosting activity with the intent that
 * started it; cancelling only closes the dialog.
 */
package app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.xunta.dogmob.R;

public class RestartDialogFragment extends DialogFragment {

    private void restartActivity(DialogInterface dialog, int which) {
        Intent intent = requireActivity().getIntent();
        // The activity is finished before the same intent is started again, so the new instance
        // replaces it.
        requireActivity().finish();
        startActivity(intent);
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.restart_application_text).setPositiveButton(R.string.button_aceptar, this::restartActivity)
                .setNegativeButton(R.string.button_cancelar, RestartDialogFragment::onCancelClicked);

        return builder.create();
    }
}
