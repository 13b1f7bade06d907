package com.mivanor.hours.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mivanor.hours.ui.my.activity.SignActivity;

/**
 * Asks the worker to sign in for the day; its button opens SignActivity. It cannot be cancelled by
 * touching outside, only closed by dismissDialog once the sign-in is done.
 */
public class SignDialog extends DialogFragment {

    public static SignDialog newInstance() {
        return new SignDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle("签到提醒")
                .setMessage("您今天还未签到，请先签到")
                .setPositiveButton("去签到", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SignActivity.jumpTo(getActivity());
                    }
                })
                .create();
    }

    /**
     * Closes the dialog if it is showing; does nothing when it was never shown.
     */
    public void dismissDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }
}
