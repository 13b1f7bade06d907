package com.mivanor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.huangyou.baselib.bean.WorkerBean;
import com.mivanor.hours.R;

import java.util.List;

/**
 * One "@name" of an order's worker line ("@A @B  ", built in list order): shown in the button
 * colour, and a tap opens the dialer with that worker's telephone.
 */
public class CustomClickableSpan extends ClickableSpan {
    private final Context context;
    private final int start;
    private final List<WorkerBean> workers;

    /**
     * @param start index of the span's '@' in the worker line
     */
    public CustomClickableSpan(Context context, int start, List<WorkerBean> workers) {
        this.context = context;
        this.start = start;
        this.workers = workers;
    }

    @Override
    public void onClick(View widget) {
        WorkerBean worker = findWorker();
        if (worker != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + worker.getTelephone()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.buttoncolor));
        ds.setUnderlineText(false);
    }

    /**
     * Each entry takes "@" + name + " ", so the worker is the one whose entry begins at start.
     */
    private WorkerBean findWorker() {
        int offset = 0;
        for (WorkerBean worker : workers) {
            if (offset == start) {
                return worker;
            }
            offset += String.valueOf(worker.getName()).length() + 2;
        }
        return null;
    }
}
