package com.mivanor.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.mivanor.hours.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog: year, month and day wheels, plus hour and minute with precise time,
 * kept between the begin and end times given as "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker implements NumberPicker.OnValueChangeListener {

    /**
     * Receives the chosen moment when the dialog is confirmed.
     */
    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    /**
     * Two-digit wheel labels, so 5 minutes reads "05".
     */
    static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    };

    protected Context mContext;
    protected Callback mCallback;
    protected long mBeginTime;
    private long mEndTime;
    private boolean mCancelable = true;
    protected boolean mCanShowPreciseTime;
    protected boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;

    private NumberPicker mDpvYear, mDpvMonth, mDpvDay, mDpvHour, mDpvMinute;

    public CustomDatePicker(Context context, Callback callback, String beginDateStr, String endDateStr) {
        mContext = context;
        mCallback = callback;
        mBeginTime = DateFormatUtils.str2Long(beginDateStr, true);
        mEndTime = DateFormatUtils.str2Long(endDateStr, true);
    }

    /**
     * Whether a tap outside or the back key closes the dialog.
     */
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * Shows the hour and minute wheels too; without them the date is taken at 00:00.
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
    }

    /**
     * Lets the wheels wrap from their last value to their first.
     */
    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
    }

    /**
     * Keeps the dialog's window animation; false opens and closes it at once.
     */
    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    /**
     * Opens the dialog on the given "yyyy-MM-dd HH:mm" time, moved into the bounds; a text that
     * does not parse opens on the begin time.
     */
    public void show(String dateStr) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_date_picker, null);
        mDpvYear = view.findViewById(R.id.np_year);
        mDpvMonth = view.findViewById(R.id.np_month);
        mDpvDay = view.findViewById(R.id.np_day);
        mDpvHour = view.findViewById(R.id.np_hour);
        mDpvMinute = view.findViewById(R.id.np_minute);

        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(mBeginTime);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(mEndTime);
        mDpvYear.setMinValue(begin.get(Calendar.YEAR));
        mDpvYear.setMaxValue(end.get(Calendar.YEAR));
        mDpvMonth.setMinValue(1);
        mDpvMonth.setMaxValue(12);
        mDpvDay.setMinValue(1);
        mDpvHour.setMinValue(0);
        mDpvHour.setMaxValue(23);
        mDpvMinute.setMinValue(0);
        mDpvMinute.setMaxValue(59);
        NumberPicker[] pickers = {mDpvYear, mDpvMonth, mDpvDay, mDpvHour, mDpvMinute};
        for (NumberPicker picker : pickers) {
            if (picker != mDpvYear) {
                picker.setFormatter(TWO_DIGITS);
            }
            picker.setOnValueChangedListener(this);
        }
        if (!mCanShowPreciseTime) {
            mDpvHour.setVisibility(View.GONE);
            view.findViewById(R.id.tv_time_colon).setVisibility(View.GONE);
            mDpvMinute.setVisibility(View.GONE);
        }
        long time = DateFormatUtils.str2Long(dateStr, true);
        setPickers(time == 0 ? mBeginTime : time);

        showDialog(view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCallback.onTimeSelected(readPickers());
            }
        });
    }

    /**
     * Shows the wheels' view in a dialog whose confirm button calls onConfirm.
     */
    protected void showDialog(View view, DialogInterface.OnClickListener onConfirm) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", onConfirm)
                .create();
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCancelable);
        if (!mCanShowAnim && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(0);
        }
        dialog.show();
    }

    /**
     * A turned wheel can leave the bounds or the month's length, so the wheels are set again from
     * the corrected moment.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        setPickers(readPickers());
    }

    /**
     * The wheels' moment, the day cut to the month's length and the result moved into the bounds.
     */
    private long readPickers() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mDpvYear.getValue(), mDpvMonth.getValue() - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(mDpvDay.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (mCanShowPreciseTime) {
            calendar.set(Calendar.HOUR_OF_DAY, mDpvHour.getValue());
            calendar.set(Calendar.MINUTE, mDpvMinute.getValue());
        }
        return Math.max(mBeginTime, Math.min(mEndTime, calendar.getTimeInMillis()));
    }

    private void setPickers(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.max(mBeginTime, Math.min(mEndTime, time)));
        mDpvYear.setValue(calendar.get(Calendar.YEAR));
        mDpvMonth.setValue(calendar.get(Calendar.MONTH) + 1);
        mDpvDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDpvDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        mDpvHour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        mDpvMinute.setValue(calendar.get(Calendar.MINUTE));
        // setMaxValue resets the wrapping, so it is applied after the ranges.
        for (NumberPicker picker : new NumberPicker[]{mDpvYear, mDpvMonth, mDpvDay, mDpvHour, mDpvMinute}) {
            picker.setWrapSelectorWheel(mScrollLoop);
        }
    }
}
