package com.mivanor.hours.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mivanor.hours.R;
import com.mivanor.hours.base.BaseActivity;
import com.mivanor.hours.ui.order.fragment.OrderNewFragment;

/**
 * Dialog-styled reminder that some finished orders still lack feedback. Its button raises
 * isfeedback and opens MainActivity on the order tab's "unfinished" page.
 */
public class ActDialog extends BaseActivity {
    /**
     * Read and cleared by OrderNewFragment.initData, which then opens the unfinished page.
     */
    public static boolean isfeedback = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_act_dialog;
    }

    @Override
    protected void initView() {
        Button btnFeedback = (Button) findViewById(R.id.btn_feedback);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isfeedback = true;
                // A running MainActivity gets the tab through onNewIntent (itemIndex 4 is the
                // unfinished status); a new one reads isfeedback when the order tab is built.
                Intent intent = new Intent(ActDialog.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("pageIndex", 0);
                intent.putExtra("itemIndex", OrderNewFragment.ORDER_STATUS_UNFEEDBACK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }
}
