package com.mivanor.hours.ui.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivanor.hours.R;

/**
 * Messages screen opened from "my" page. The IM client keeps no conversations, so it shows only
 * its title.
 */
public class MessageActivity extends Activity {

    public static void jumpTo(Context context) {
        context.startActivity(new Intent(context, MessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }
}
