/*
 * Builds a titled single-choice list dialog from a list of strings and reports the tapped row to a
 * callback as an index only, so the caller maps that index back to its own list.
 */
package mp.bhulekh.khasra.khatoni.SpinnerDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * Lists one level's names under the level's name as title. Tapping a name hands its index in the
 * given list back to the listener.
 */
public class SpinnerDialogFragment extends DialogFragment {
    private ArrayList<String> list;
    private OnItemSelectedListener listener;
    private String title;

    public SpinnerDialogFragment(ArrayList<String> list, OnItemSelectedListener listener, String title) {
        this.list = list;
        this.listener = listener;
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row's index in list, since the items array keeps the list's
                        // order; AlertDialog dismisses itself after an item tap, so the listener
                        // need not.
                        listener.onItemSelected(which);
                    }
                })
                .create();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
