package com.mivanor.hours.ui.my.activity;

import android.app.Activity;

public class MessageActivity extends Activity {
}
