package com.mivanor.hours.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.mivanor.entity.WorkerCallLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the phone's call log through the CallLog content provider (needs READ_CALL_LOG).
 */
public class TelphoneContactHelper {
    private static TelphoneContactHelper instance;

    private static final String[] COLUMNS = new String[]{
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
    };

    private TelphoneContactHelper() {
    }

    public static synchronized TelphoneContactHelper getInstance() {
        if (instance == null) {
            instance = new TelphoneContactHelper();
        }
        return instance;
    }

    /**
     * Returns the calls matching the selection (a CallLog.Calls where clause built by the caller),
     * newest first. Time is "yyyy-MM-dd HH:mm:ss" and duration whole minutes. A provider that
     * answers no cursor gives an empty list.
     */
    public List<WorkerCallLog> getCallLogListWithQuery(Context context, String selection) {
        List<WorkerCallLog> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, COLUMNS,
                selection, null, CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return list;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            while (cursor.moveToNext()) {
                WorkerCallLog callLog = new WorkerCallLog();
                callLog.setTelephone(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                callLog.setTime(format.format(new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)))));
                callLog.setDuration(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION)) / 60);
                list.add(callLog);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
