package pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import pickerview.listener.OnOptionsSelectListener;

/**
 * Option pickers shown as plain list dialogs.
 */
public class PickerUils {

    /**
     * Lists the options; a tap closes the dialog and reports the tapped position, with the list
     * view as v. Dismissing it reports nothing.
     */
    public static void showOptionsPicker(Context context, List<String> options, final OnOptionsSelectListener listener) {
        new AlertDialog.Builder(context)
                .setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOptionsSelect(which, 0, 0, ((AlertDialog) dialog).getListView());
                    }
                })
                .show();
    }
}
