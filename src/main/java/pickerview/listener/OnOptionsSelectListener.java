package pickerview.listener;

import android.view.View;

/**
 * Receives the option chosen in PickerUils.showOptionsPicker. options1 is the position in the
 * list; option2 and options3 are always 0 for a single list.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3, View v);
}
