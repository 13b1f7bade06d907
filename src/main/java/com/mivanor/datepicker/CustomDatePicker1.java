package com.mivanor.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.mivanor.hours.R;

import java.util.Calendar;

/**
 * Time-of-day picker dialog (hour and minute wheels). Only the "HH:mm" parts of the begin and end
 * texts bound it; the date of the begin text is the date of the moment handed to the callback.
 * Without precise time only whole hours are picked.
 */
public class CustomDatePicker1 extends CustomDatePicker {

    /**
     * Receives the chosen moment when the dialog is confirmed.
     */
    public interface Callback extends CustomDatePicker.Callback {
    }

    /**
     * Bounds as minutes of the day, e.g. 08:30 is 510.
     */
    private int mBeginMinutes;
    private int mEndMinutes;

    private NumberPicker mDpvHour, mDpvMinute;

    public CustomDatePicker1(Context context, Callback callback, String beginDateStr, String endDateStr) {
        super(context, callback, beginDateStr, endDateStr);
        mBeginMinutes = minutesOfDay(beginDateStr);
        mEndMinutes = minutesOfDay(endDateStr);
    }

    /**
     * Opens the dialog on the time at the end of the text ("08:30", " 08:30" or
     * "2021-10-17 08:30"), moved into the bounds; a text without a time opens on the begin time.
     */
    @Override
    public void show(String timeStr) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_date_picker, null);
        view.findViewById(R.id.np_year).setVisibility(View.GONE);
        view.findViewById(R.id.np_month).setVisibility(View.GONE);
        view.findViewById(R.id.np_day).setVisibility(View.GONE);
        mDpvHour = view.findViewById(R.id.np_hour);
        mDpvMinute = view.findViewById(R.id.np_minute);
        mDpvHour.setMinValue(0);
        mDpvHour.setMaxValue(23);
        mDpvMinute.setMinValue(0);
        mDpvMinute.setMaxValue(59);
        mDpvHour.setFormatter(CustomDatePicker.TWO_DIGITS);
        mDpvMinute.setFormatter(CustomDatePicker.TWO_DIGITS);
        mDpvHour.setOnValueChangedListener(this);
        mDpvMinute.setOnValueChangedListener(this);
        if (!mCanShowPreciseTime) {
            view.findViewById(R.id.tv_time_colon).setVisibility(View.GONE);
            mDpvMinute.setVisibility(View.GONE);
        }
        int minutes = minutesOfDay(timeStr);
        setPickers(minutes < 0 ? mBeginMinutes : minutes);

        showDialog(view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int minutes = readPickers();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mBeginTime);
                calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
                calendar.set(Calendar.MINUTE, minutes % 60);
                mCallback.onTimeSelected(calendar.getTimeInMillis());
            }
        });
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        setPickers(readPickers());
    }

    /**
     * The wheels' time as minutes of the day, moved into the bounds.
     */
    private int readPickers() {
        int minutes = mDpvHour.getValue() * 60 + (mCanShowPreciseTime ? mDpvMinute.getValue() : 0);
        return Math.max(mBeginMinutes, Math.min(mEndMinutes, minutes));
    }

    private void setPickers(int minutes) {
        minutes = Math.max(mBeginMinutes, Math.min(mEndMinutes, minutes));
        mDpvHour.setValue(minutes / 60);
        mDpvMinute.setValue(minutes % 60);
        // setMaxValue resets the wrapping, so it is applied after the ranges.
        mDpvHour.setWrapSelectorWheel(mScrollLoop);
        mDpvMinute.setWrapSelectorWheel(mScrollLoop);
    }

    /**
     * Minutes of the day of the "HH:mm" at the end of the text, or -1 when there is none.
     */
    private static int minutesOfDay(String text) {
        String time = text.trim();
        time = time.substring(time.lastIndexOf(' ') + 1);
        String[] parts = time.split(":");
        try {
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }
}
